/*
 * Lets the signed-in user choose counts of bottle items and submit them for exchange. onCreate
 * creates MyHandler and the MessageService, binds the views, then requests the bottle list. Every
 * service reply comes back through MyHandler, which renders the list, shows errors, or after a
 * successful submit opens a dialog that closes the screen. Counts live in bottleList, are updated
 * by each row's NumberView callback, and are read from there by the submit click.
 */
package calnoren.niustore.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.base.MyApplication;
import calnoren.niustore.pojo.BottleBean;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.MessageService;
import calnoren.niustore.view.NumberView;

public class BottleExchangeActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvSubmit;
    private LinearLayout llTopContain;
    private List<BottleBean> bottleList;
    /**
     * Receives every service reply and the delayed MSG_TIME_UP message; it is created in onCreate
     * before any request, so it is non-null when passed to the service.
     */
    MyHandler myHandler = null;
    private MessageService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bottle_exchange);
        super.onCreate(savedInstanceState);
        myHandler = new MyHandler();
        service = MessageService.getInstance(this);
        initView();
        loadRemoteData();
    }

    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    private void initView() {
        View ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);
        llTopContain = (LinearLayout) findViewById(R.id.llTopContain);

    }

    private void loadRemoteData() {
        // Sends an empty parameter map; the answer arrives in MyHandler as GET_DATA_SUCCESS or
        // GET_DATA_FAILD.
        Map<String, String> params = new TreeMap<>();
        service.getBottleInfo(params, myHandler);
    }

    private void loadedRemoteData() {
        // Clearing first means a repeated GET_DATA_SUCCESS replaces the rows rather than stacking
        // them.
        llTopContain.removeAllViews();
        if (bottleList == null || bottleList.size() == 0) {
            return;
        }
        for (int i = 0; i < bottleList.size(); i++) {
            BottleBean bottleBean = bottleList.get(i);
            ViewGroup contain = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.list_bottle_item, null);
            TextView textView = (TextView) contain.findViewById(R.id.tvName);
            ImageView ivPic = (ImageView) contain.findViewById(R.id.ivPic);
            NumberView nvQuantity = (NumberView) contain.findViewById(R.id.nvQuantity);
            // The tag holds the row position so the callback updates bottleList at that same
            // index.
            nvQuantity.setTag(i);
            nvQuantity.setOnClickListener(this);
            nvQuantity.setNumberExecuteEvent(new NumberView.NumberExecuteEvent() {

                @Override
                public void onNumberChanger(View v) {
                    int posti = (Integer) v.getTag();
                    NumberView nv = (NumberView) v;
                    bottleList.get(posti).setQunality(nv.getCurNumber());
                }
            });
            // Each bean is reset to zero on every render, so a freshly loaded list cannot be
            // submitted until some count is raised.
            bottleBean.setQunality(0);
            // Rows with a null or empty picture keep the layout's default image and skip Picasso.
            if (bottleBean.getPicture() != null && !"".equals(bottleBean.getPicture())) {
                Picasso.with(this).load(bottleBean.getPicture()).into(ivPic);
            }
            textView.setText(bottleBean.getContent());
            textView.setTag(i);
            llTopContain.addView(contain);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finishThis();
        } else if (v.getId() == R.id.tvSubmit) {
            // Relies on a user bean being set on MyApplication; its consumer id is sent as a
            // string.
            String consumerId = String.valueOf(MyApplication.getInstance().getUserBean().getConsumerId());
            Map<String, String> params = new TreeMap<>();
            params.put("consumerId", consumerId);
            boolean canSubmit = false;

            try {
                List record = new ArrayList();
                // Only positive counts become records, each a map of quantity and eid; for
                // quantities 0, 3 and 1 on ids 7, 8 and 9 the list holds {quantity 3, eid 8} and
                // {quantity 1, eid 9}.
                for (int i = 0; bottleList != null && i < bottleList.size(); i++) {
                    HashMap<String, String> recordItem = new HashMap<>();
                    BottleBean bean = bottleList.get(i);
                    if (bean.getQunality() > 0) {
                        canSubmit = true;
                        recordItem.put("quantity", String.valueOf(bean.getQunality()));
                        recordItem.put("eid", String.valueOf(bean.getId()));
                        record.add(recordItem);
                    }
                }
                // The record list is wrapped under the key record and sent alongside params.
                HashMap<String, List> records = new HashMap<String, List>();

                records.put("record", record);
                // If no count is above zero, no request is sent and a toast is shown instead.
                if (canSubmit) {
                    service.addBottleInfo(params, records, myHandler);
                } else {
                    showToast(R.string.text_bottle_submit_fale);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the success text in a translucent dialog, then posts MSG_TIME_UP after 2000 ms; the
     * screen finishes when that message arrives or when the user cancels the dialog, for instance
     * by touching outside it.
     */
    private void showMyDialog(String text) {
        View view = LayoutInflater.from(BottleExchangeActivity.this)
                .inflate(R.layout.selector_dialog, null);
        TextView info = (TextView) view.findViewById(R.id.tvInfo);
        info.setText(text);
        final Dialog selectorDialog = new Dialog(BottleExchangeActivity.this,
                R.style.selectorDialog);
        selectorDialog.setContentView(view);
        selectorDialog.show();
        selectorDialog.setCanceledOnTouchOutside(true);
        selectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                finishThis();
            }
        });
        WindowManager windowManager = this.getWindowManager(); // 获得窗口管理对象
        Display display = windowManager.getDefaultDisplay(); // 获得屏幕尺寸信息
        WindowManager.LayoutParams lp = selectorDialog.getWindow()
                .getAttributes(); // 获得窗口属性
        // Width is 90% of the display width, truncated; a 1080-pixel display gives 972.
        lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
        lp.alpha = 0.8f;
        selectorDialog.getWindow().setAttributes(lp);
        Message msg = new Message();
        msg.what = BaseService.MSG_TIME_UP;
        myHandler.sendMessageDelayed(msg, 2000);
    }

    /**
     * Dispatches on msg.what; codes other than the five handled here are ignored.
     */
    private class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == BaseService.GET_DATA_SUCCESS) {
                // msg.obj is cast unchecked to a list of BottleBean, which the rendering and
                // submit code rely on.
                bottleList = (List<BottleBean>) msg.obj;
                loadedRemoteData();
            } else if (what == BaseService.GET_DATA_FAILD) {
                showToast(msg.getData().getString("msg"));
            } else if (what == BaseService.ADD_BOTTLE_SUCCESS) {
                showMyDialog(getString(R.string.text_integral_success));
            } else if (what == BaseService.ADD_BOTTLE_FAILD) {
                showToast(R.string.msg_request_iserr);
            } else if (what == BaseService.MSG_TIME_UP) {
                finishThis();
            }
        }

    }

}
