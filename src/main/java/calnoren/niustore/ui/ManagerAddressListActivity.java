/*
 * Shows the consumer's delivery addresses in a list and offers an entry for adding a new one. The
 * list starts empty and is reloaded on every resume. loadRemoteData asks AddressManageService for
 * the consumer data with handler as the callback. The success message carries a UserBean whose
 * address list replaces both the adapter's data and AppCache.tmpConsumerAddressList. Because the
 * reload happens in onResume, coming back from EditDeliveryAddrActivity shows the updated list.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.adaptor.ConsumerAddressListAdaptor;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.pojo.ConsumerAddressBean;
import calnoren.niustore.pojo.UserBean;
import calnoren.niustore.service.AddressManageService;
import calnoren.niustore.service.BaseService;

public class ManagerAddressListActivity extends BaseActivity implements
        View.OnClickListener {
    private View rlAddAddr;
    private ListView listView;
    private ConsumerAddressListAdaptor adapter;
    /**
     * Replaced by the UserBean's list after each successful load, so onClick checks the latest
     * server result.
     */
    private List<ConsumerAddressBean> consumerAddressList;

    private AddressManageService service;

    private UserBean userBean; // 服务器返回的user对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_address_manage);
        super.onCreate(savedInstanceState);

        initEnv();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadRemoteData(); // 刷新用户数据
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initEnv() {
        service = AddressManageService.getInstance(ManagerAddressListActivity.this);
    }

    private void initView() {
        rlAddAddr = findViewById(R.id.rlAddAddr);
        rlAddAddr.setOnClickListener(this);

        View ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThis();
            }
        });

        listView = (ListView) findViewById(R.id.listview);

        // The adapter starts on an empty list so the screen can render before the request returns.
        consumerAddressList = new ArrayList<ConsumerAddressBean>();

        adapter = new ConsumerAddressListAdaptor(this, consumerAddressList);
        listView.setAdapter(adapter);
    }

    /**
     * Sends an empty parameter map; the reply comes back through handler, which closes the
     * progress dialog whatever the outcome.
     */
    public void loadRemoteData() {
        showProgressDialog();
        Map<String, String> params = new TreeMap<String, String>();
        service.getConsumerFromServerData(params, handler);
    }

    /**
     * Does nothing if no UserBean has arrived; otherwise the adapter is handed the new list
     * reference before it is told to redraw.
     */
    private void loadedRemoteData() {
        if (userBean != null) {
            consumerAddressList = userBean.getAddressList();
            adapter.setDataList(consumerAddressList);
            adapter.notifyDataSetChanged();
            AppCache.getInstance().tmpConsumerAddressList = consumerAddressList;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlAddAddr) {
            // 如果该地址列表为空，新增标志isFirst
            Intent i = new Intent(ManagerAddressListActivity.this,
                    EditDeliveryAddrActivity.class);
            // isFirst is also set before the first load finishes, because the list is then still
            // the empty placeholder from initView.
            if (null == consumerAddressList || consumerAddressList.size() == 0) {
                i.putExtra("isFirst", true);
            }
            startActivity(i);
        }
    }

    /**
     * The progress dialog is closed before the switch for every message, so unknown what values
     * still close it; only the three service codes below are acted on.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            dismissProgressDialog();

            switch (msg.what) {
                case BaseService.NO_INTERNET: { // 连接失败
                    dismissProgressDialog();
                    showToast(data.getString("msg"));
                    break;
                }

                case BaseService.GET_CONSUMER_DATA_SUCCESS: { // 请求成功
                    userBean = (UserBean) msg.obj;
                    loadedRemoteData();
                    dismissProgressDialog();
                    showToast(data.getString("msg"));
                    break;
                }
                case BaseService.GET_CONSUMER_DATA_PARSE_FAILD: { // 请求失败
                    dismissProgressDialog();
                    showToast(data.getString("msg"));
                    break;
                }
            }
        }
    };
}
