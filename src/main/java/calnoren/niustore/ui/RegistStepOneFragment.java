/*
 * Runs the first registration step inside RegisterActivity: the user enters a sales phone number,
 * requests a verification code, then submits that code. Button taps reach onClick, which calls
 * getSalesManInfo or getCheckVcode; both validate the input and call RegisterService with the
 * shared handler, which receives the results. isGet gates the check: a successful code request
 * sets it and the end of the 120-second countdown clears it. A successful code request stores rid
 * and areaId in a fresh RegisterBean in AppCache, and a successful check moves the activity on
 * with next().
 */
package calnoren.niustore.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseFragment;
import calnoren.niustore.base.IRegisterInterface;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.RegisterBean;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.RegisterService;
import calnoren.niustore.view.ClearEditText;

public class RegistStepOneFragment extends BaseFragment implements View.OnClickListener,IRegisterInterface {
    View view;
    RegisterActivity activity;

    ClearEditText etSalesPhone, etVailNo;
    Button btnGetNo;
    View llSalesPhone, llVailNo;

    RegisterService service = null;

    //已经获得过
    boolean isGet ;

    /**
     * Latest countdown, null until the first code request; onFinish is called on it directly to
     * stop it early.
     */
    CountDownTimer timer = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (RegisterActivity) getActivity();
        service = RegisterService.getInstance(getContext());
        view = inflater.inflate(R.layout.activity_register_step_one, container, false);
        initViews();
        return view;
    }

    private void initViews() {
        //子布局
        llSalesPhone = view.findViewById(R.id.llSalesPhone);
        llVailNo = view.findViewById(R.id.llVailNo);

        //后退
        ImageView ivBack = (ImageView) view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        //下一步
        Button btnNext = (Button) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        //获取注册码
        btnGetNo = (Button) view.findViewById(R.id.btnGetNo);
        btnGetNo.setOnClickListener(this);

        //输入销售员手机号码
        etSalesPhone = (ClearEditText) view.findViewById(R.id.etSalesPhone);
        etSalesPhone.setBoundView(llSalesPhone);

        //输入验证码
        etVailNo = (ClearEditText) view.findViewById(R.id.etVailNo);
        etVailNo.setBoundView(llVailNo);
        // A new RegisterBean replaces any earlier registration data each time the views are built.
        AppCache.getInstance().registData = new RegisterBean();
        isGet = false;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ivBack:
                // Calling onFinish resets isGet and the button before leaving, and it also cancels
                // the timer so no tick runs afterwards.
                if (timer!=null)
                    timer.onFinish();
                activity.finish();
                break;
            case R.id.btnGetNo:
                getSalesManInfo();
                break;
            case R.id.btnNext:
                //校验验证码
                getCheckVcode();
                break;
        }
    }

    /**
     * 功能：获取销售员信息
     */
    private void getSalesManInfo() {
        // Empty input is reported before format errors, so each case gets its own message.
        if (etSalesPhone.getText() == null || etSalesPhone.getText().toString().equals("")) {
            showToast(R.string.text_chk_phone);
        } else if (!Utils.checkPhone(etSalesPhone.getText().toString())) {
            showToast(R.string.text_chk_phone_err);
        } else {
            activity.showProgressDialog();
            // Countdown starts before the reply arrives, disabling the button at once; a failure
            // reply ends it early through onFinish.
            processButton();

            Map<String, String> params = new TreeMap<>();
            // TreeMap keeps the parameters sorted by key.
            params.put("phone", etSalesPhone.getText().toString().trim());
            params.put("isOper", "true");
            service.getVcode(params, handler, true);
        }
    }

    /**
     * 功能：处理销售员信息
     */
    private void processSalesManInfo(List<String> info) {
        if (info == null || info.size() <= 0) {
        } else {
            // The first element is read as rid and the second as areaId; an empty or null list
            // leaves the bean unchanged.
            String rid = info.get(0);
            String areaId = info.get(1);
            AppCache.getInstance().registData.setRid(rid);
            AppCache.getInstance().registData.setAreaId(areaId);
        }
    }

    /**
     * 功能：验证
     */
    private void getCheckVcode() {
        if (etSalesPhone.getText() == null || etSalesPhone.getText().toString().equals("")) {
            showToast(R.string.text_chk_phone);
        } else if (!Utils.checkPhone(etSalesPhone.getText().toString())) {
            showToast(R.string.text_chk_phone_err);
        } else if (etVailNo.getText() == null || etVailNo.getText().toString().equals("")) {
            showToast(R.string.text_chk_empty_vailcode);
        } else if (!isGet) {                      //验证码没有得
            showToast(R.string.text_chk_vailcode);
        } else {
            activity.showProgressDialog();

            Map<String, String> params = new TreeMap<>();
            params.put("phone", etSalesPhone.getText().toString().trim());
            params.put("vcode", etVailNo.getText().toString().trim());
            service.getCheckVcode(params, handler);
        }
    }

    /**
     * 功能： 处理验证码
     */
    private void processCheckVcode() {
        activity.next();
    }

    private void processButton()
    {
        // 120000 ms in steps of 1000 ms; the label shows whole seconds left, for example 119500 ms
        // gives 119.
        timer = new CountDownTimer(120000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetNo.setText(getString(R.string.text_get_vailcode,(millisUntilFinished/1000)));
                btnGetNo.setEnabled(false);
                btnGetNo.setBackgroundResource(R.drawable.back_vail_code_gray);
            }

            @Override
            public void onFinish() {
                // Clearing isGet makes a code from an expired countdown unusable; cancel stops the
                // ticks when onFinish is called by hand.
                isGet = false;
                timer.cancel();
                btnGetNo.setBackgroundResource(R.drawable.back_vail_code_yellow);
                btnGetNo.setText(getString(R.string.text_get_vailcode_short));
                btnGetNo.setEnabled(true);
            }
        };
        timer.start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();

            // Dialog is dismissed for every reply before dispatch, so no branch leaves it showing.
            activity.dismissProgressDialog();
            switch (msg.what) {
                case BaseService.NO_INTERNET:// 错误
                    activity.dismissProgressDialog();
                    activity.showToast(data.getString("msg"));
                    break;
                case BaseService.GET_DATA_SUCCESS: //获取验证码OK
                    // Marks that a code was sent, which lets getCheckVcode go ahead; msg.obj holds
                    // the sales person's data list.
                    isGet = true;
                    List<String> dataList = (List<String>) msg.obj;
                    processSalesManInfo(dataList);
                    break;
                case BaseService.GET_DATA_FAILD: //获取验证码失败
                    //停止定时器
                    if (timer!=null) {
                        // Ending the countdown by hand re-enables the button at once so the user
                        // can retry.
                        timer.onFinish();
                    }
                    activity.showToast(data.getString("msg"));
                    break;
                case BaseService.CHECK_VCODE_SUCCESS: //验证成功
                    processCheckVcode();
                    break;
                case BaseService.CHECK_VCODE_PARSE_FAILD:   //验证码错
                    activity.showToast(data.getString("msg"));
                    break;
            }
        }
    };

    @Override
    public void closeTime() {
        if (timer!=null) {
            timer.onFinish();
        }
    }
}
