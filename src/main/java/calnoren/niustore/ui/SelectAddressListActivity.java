/*
 * Lists the consumer's delivery addresses fetched from the server so one can be picked, with a
 * link to address management. onCreate builds the list over an empty backing list and creates
 * MyHandler. Each onResume asks AddressManageService for consumer data and passes MyHandler as the
 * callback. On success, MyHandler stores the returned UserBean and calls loadedRemoteData, which
 * refreshes the adapter and the shared AppCache address list. back(position) hands a chosen index
 * back to the calling screen with result code 1001 and closes this one.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.adaptor.SelectAddressListAdaptor;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.pojo.ConsumerAddressBean;
import calnoren.niustore.pojo.UserBean;
import calnoren.niustore.service.AddressManageService;
import calnoren.niustore.service.BaseService;

/**
 * 地址列表
 */
public class SelectAddressListActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	private SelectAddressListAdaptor adapter;
	/**
	 * Backing list for the adapter; it starts as an empty list and is replaced by the UserBean's
	 * list once addresses arrive.
	 */
	private List<ConsumerAddressBean> consumerAddressList;

	private AddressManageService service;

	private MyHandler myHandler = null;
	private UserBean userBean;

	private TextView tvManager;
	private View rlAddAddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_address_manage);
		super.onCreate(savedInstanceState);
		initEnv();
		initView();

		// Created at the end of onCreate; onResume always runs after onCreate, so loadRemoteData
		// never passes a null handler.
		myHandler = new MyHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means addresses added or edited in ManagerAddressListActivity
		// or EditDeliveryAddrActivity appear when the user comes back.
		loadRemoteData();
	}

	public void loadRemoteData() {
		showProgressDialog();
		// Left empty: this screen sends no request parameters of its own.
		Map<String, String> params = new TreeMap<String, String>();

		service.getConsumerFromServerData(params, myHandler);
	}

	public void loadedRemoteData() {

		// With no addresses, the list the adapter already holds is cleared in place, so rows from
		// an earlier load disappear instead of lingering.
		if (userBean.getAddressList() == null || userBean.getAddressList().size() == 0) {
			consumerAddressList.clear();
			adapter.notifyDataSetChanged();
		} else {
			// The adapter and AppCache.tmpConsumerAddressList are both given this same list
			// object, so they stay in step.
			consumerAddressList = userBean.getAddressList();
			adapter.setDataList(consumerAddressList);
			adapter.notifyDataSetChanged();
			AppCache.getInstance().tmpConsumerAddressList = consumerAddressList;
		}
	}

	/**
	 * Created on the UI thread in onCreate, so its callbacks run there and may touch the adapter
	 * and dialogs directly.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();

			switch (msg.what) {
			case BaseService.GET_CONSUMER_DATA_SUCCESS:
				// On success the service puts the UserBean in msg.obj; it must be stored before
				// loadedRemoteData reads it.
				userBean = (UserBean) msg.obj;
				loadedRemoteData();
				dismissProgressDialog();
				showToast(data.getString("msg"));
				break;
			// On parse failure or no network, only the dialog and a toast are handled, and the
			// list keeps whatever it showed before.
			case BaseService.GET_CONSUMER_DATA_PARSE_FAILD:
				dismissProgressDialog();
				showToast(data.getString("msg"));
				break;
			case BaseService.NO_INTERNET:
				dismissProgressDialog();
				showToast(data.getString("msg"));
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initEnv() {
		service = AddressManageService.getInstance(this);
	}

	private void initView() {
		// In select mode the add-address row is hidden, and the manage link is shown in its place.
		findViewById(R.id.rlAddAddr).setVisibility(View.GONE);
		tvManager = (TextView) findViewById(R.id.tvManager);
		tvManager.setVisibility(View.VISIBLE);

		tvManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SelectAddressListActivity.this, ManagerAddressListActivity.class);
				startActivity(i);
			}
		});

		findViewById(R.id.rlAddAddr).setOnClickListener(this);

		View ivBack = findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThis();
			}
		});

		listView = (ListView) findViewById(R.id.listview);

		consumerAddressList = new ArrayList<ConsumerAddressBean>();
		adapter = new SelectAddressListAdaptor(this, consumerAddressList);
		listView.setAdapter(adapter);

	}

	/**
	 * The position goes in as a long extra named "index", so the caller must read it with
	 * getLongExtra and check for result code 1001.
	 */
	public void back(long position) {
		Intent i = new Intent();
		i.putExtra("index", position);
		setResult(1001, i);
		finishThis();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlAddAddr) {
			goActivity(EditDeliveryAddrActivity.class);
		}
	}
}
