/*
 * Shows the logged-in user's profile: name, remaining integral, contact phone, area staff phone,
 * license number and license picture. onCreate only gets the address service and wires the views.
 * Each onResume shows a progress dialog and asks the service for the consumer record, and the
 * handler field fills the views when a success reply arrives. Tapping the staff phone opens the
 * dialer with the number kept in that view's tag. Tapping the license image opens a dialog that
 * loads the same picture and is sized to 90% of the screen width.
 */
package calnoren.niustore.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.pojo.UserBean;
import calnoren.niustore.service.AddressManageService;
import calnoren.niustore.service.BaseService;

/**
 * 我的信息届面
 */
public class MyInfoActivity extends BaseActivity {

    TextView tvName, tvIntegral, tvPhoneNum, tvSalesmanNo, tvBusiLicNo; //tvIntegral为我的积分
    ImageView ivBusiLic, ivBack;
    AddressManageService service;
    /**
     * Stays null until the first success reply; zoomPicture checks for null before reading it.
     */
    UserBean userBean; //存放从服务器获取的用户数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myinfo);
        super.onCreate(savedInstanceState);

        initEnv();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the fields show the server's current record each time the
        // screen comes back to the front.
        loadRemoteData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化环境数据
     */
    private void initEnv() {
        service = AddressManageService.getInstance(this);
    }

    /**
     * 初始化视图组件
     */
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishThis();
            }
        });

        tvName = (TextView) findViewById(R.id.tvName);
        tvIntegral = (TextView) findViewById(R.id.tvIntegral);
        tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
        tvSalesmanNo = (TextView) findViewById(R.id.tvSalesmanNo);
        tvBusiLicNo = (TextView) findViewById(R.id.tvBusiLicNo);
        ivBusiLic = (ImageView) findViewById(R.id.ivBusiLic);
        ivBusiLic.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomPicture();
            }
        });
    }

    /**
     * 加载服务器上的用户信息,用户地址等信息
     */
    public void loadRemoteData() {
        // The dialog opened here is closed at the start of handleMessage, which runs for any reply
        // code.
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        // Sends an empty parameter map, as MyFragment does; the reply is delivered to the handler
        // field declared below.
        service.getConsumerFromServerData(params, handler);
    }

    /**
     * The field initializer runs when the activity object is built, before onCreate, so the
     * handler exists by the first onResume; since it is created on the main thread, its messages
     * can touch the views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each handled case, success included, shows the "msg" string from this bundle as a
            // toast.
            Bundle data = msg.getData();

            dismissProgressDialog();

            // Reply codes other than these three only close the progress dialog.
            switch (msg.what) {
                case BaseService.GET_CONSUMER_DATA_SUCCESS: //用户数据
                    // The bean is stored in the field first because loadedRemoteData reads it from
                    // there, not from a parameter.
                    userBean = (UserBean) msg.obj;
                    loadedRemoteData();

                    dismissProgressDialog();
                    showToast(data.getString("msg")); //存放的是msg字段的信息数据
                    break;

                case BaseService.NO_INTERNET:
                    dismissProgressDialog();
                    showToast(data.getString("msg"));

                    break;

                case BaseService.GET_CONSUMER_DATA_PARSE_FAILD:
                    dismissProgressDialog();
                    showToast(data.getString("msg"));
                    break;
            }
        }
    };


    /**
     * 设置视图组件的数据内容属性
     */
    private void loadedRemoteData() {
        tvName.setText(userBean.getName());
        tvIntegral.setText(String.valueOf(userBean.getLeftIntegral()));
        tvPhoneNum.setText(userBean.getContactTel());
        tvSalesmanNo.setText(userBean.getAreaStaffPhone());
        // Keeps the number on the view as its tag, so the click listener reads it from the view
        // rather than from userBean.
        tvSalesmanNo.setTag(userBean.getAreaStaffPhone());

        // A new listener is set on each reload and replaces the previous one.
        tvSalesmanNo.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = (String) view.getTag();
                // A null, empty or blank tag does nothing; a tag of " 123 " is trimmed and dials
                // "tel:123".
                if (mobile != null && !"".equals(mobile.trim())) {
                    // DIAL only fills in the number in the dialer, so no call permission is
                    // needed.
                    Intent myIntentDial = new Intent("android.intent.action.DIAL"); // "android.intent.action.CALL"为直接拨号
                    Uri data = Uri.parse("tel:" + mobile.trim());
                    myIntentDial.setData(data);
                    startActivity(myIntentDial);
                }
            }
        });

        tvBusiLicNo.setText(userBean.getLicenseNo());
        // A null or empty picture URL leaves ivBusiLic as it was.
        if (userBean.getPicture() != null && !userBean.getPicture().equals("")) {
            //设置Image的网络url数据集
            Picasso.with(this).load(userBean.getPicture()).into(ivBusiLic);
        }
    }

    /**
     * 设置Dialog的窗口视图,显示放大的图片
     */
    private void zoomPicture() {
        // A new dialog is built on every tap, and nothing keeps a reference to it after it is
        // shown.
        Dialog selectorDialog = new Dialog(MyInfoActivity.this, R.style.zoomPictureDialog); //设置主题
        selectorDialog.setCancelable(true); //返回键可以关闭

        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, //params.MATCH_PARENT相当于ViewGroup.LayoutParams.FILL_PARENT
                ViewGroup.LayoutParams.MATCH_PARENT);

        // A separate ImageView that Picasso fills from the same URL, so ivBusiLic itself is not
        // moved into the dialog.
        ImageView img = new ImageView(MyInfoActivity.this);
        img.setLayoutParams(param);
        // Reads the userBean stored by the last 111 reply; before that reply the image stays empty.
        if (userBean != null && userBean.getPicture() != null && !userBean.getPicture().equals("")) {
            //设置Image的网络url数据集
            Picasso.with(this).load(userBean.getPicture()).into(img);
        }

        selectorDialog.setContentView(img); //将窗口内容设置为此包装视图，由dialogview创建

        selectorDialog.show(); //显示此对话框,假如已显示则无效
        // Cancelling, for example with the back key allowed by setCancelable(true), then dismisses
        // the dialog.
        selectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        //以下代码为重置外框此时的大小设置,屏幕总宽度的90%
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getWidth() is in pixels; a display 1080 px wide gives lp.width = (int)(1080 * 0.9) =
        // 972. Only the width is changed, and the height keeps its attribute value.
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.9); //设置宽度
        // Applying the attributes after show() resizes the dialog window that is already on
        // screen.
        selectorDialog.getWindow().setAttributes(lp);
    }


}
