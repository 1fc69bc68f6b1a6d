/*
 * Handles the phone-verification step of registration: requesting an SMS code, checking it, and
 * storing phone and password for the later step. Requesting a code starts a 120-second countdown
 * that locks the request button. A successful request sets isGet, and the countdown's finish
 * clears it again. The Next button validates all inputs and sends phone and code for checking. On
 * CHECK_VCODE_SUCCESS it writes contact phone, username and the MD5 of the password into
 * AppCache.getInstance().registData, then moves the activity to the next step.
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
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseFragment;
import calnoren.niustore.base.IRegisterInterface;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.RegisterService;
import calnoren.niustore.view.ClearEditText;

public class RegistStepTwoFragment extends BaseFragment implements View.OnClickListener, IRegisterInterface {

    RegisterActivity activity;
    View view;
    View llSalesPhone, llVailNo, llPassword, llCheck;
    ImageView ivBack;
    Button btnGetNo;
    TextView tvUserGuid;

    ClearEditText etSalesPhone, etVailNo, etPassword;
    ImageView ivCheck;

    /**
     * isGet becomes true when a code request succeeds and false when the countdown finishes;
     * isChecked follows the agreement checkbox.
     */
    boolean isGet, isChecked;
    CountDownTimer timer = null;
    RegisterService service = null;
    /**
     * Password captured when the check request is sent, then hashed in processCheckVcode once the
     * server confirms the code.
     */
    String pwd = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.activity = (RegisterActivity)getActivity();
        this.service = RegisterService.getInstance(getContext());

        view = inflater.inflate(R.layout.activity_register_step_two, container, false);
        initViews();

        // Each new view starts without a requested code, so a code must be requested again after
        // the view is rebuilt.
        isGet = false;

        return view;

    }

    private void initViews() {

        tvUserGuid = (TextView)view.findViewById(R.id.tvUserGuid);
        tvUserGuid.setOnClickListener(this);

        llCheck = view.findViewById(R.id.llCheck);
        llCheck.setOnClickListener(this);

        ivCheck = (ImageView)view.findViewById(R.id.ivCheck);

        Button btnNext = (Button)view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        btnGetNo = (Button)view.findViewById(R.id.btnGetNo);
        btnGetNo.setOnClickListener(this);
        btnGetNo.setText(getString(R.string.text_get_vailcode_short));

        ivBack = (ImageView)view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        llSalesPhone = view.findViewById(R.id.llSalesPhone);
        llVailNo = view.findViewById(R.id.llVailNo);
        llPassword = view.findViewById(R.id.llPassword);

        etSalesPhone = (ClearEditText)view.findViewById(R.id.etSalesPhone);
        etSalesPhone.setBoundView(llSalesPhone);
        etVailNo = (ClearEditText)view.findViewById(R.id.etVailNo);
        etVailNo.setBoundView(llVailNo);
        etPassword = (ClearEditText)view.findViewById(R.id.etPassword);
        etPassword.setBoundView(llPassword);
    }

    @Override
    public void onResume() {

        super.onResume();
        // The agreement box is reset to ticked on every resume, replacing any untick made before
        // leaving.
        isChecked = true;
        ivCheck.setImageResource(R.drawable.icon_reg_checked);

    }

    //获取验证码
    private void getVcode() {
        if (etSalesPhone.getText() == null || etSalesPhone.getText().toString().equals("")) {
            this.showToast(R.string.text_chk_phone);
        } else if (!Utils.checkPhone(etSalesPhone.getText().toString())) {
            showToast(R.string.text_chk_phone_err);
        } else {
            this.activity.showProgressDialog();


            // The countdown starts before the request is sent and keeps running even if the
            // request fails, locking the button for the full period.
            this.processButton();

            // TreeMap keeps parameters sorted by key, so "phone" comes before "register" when
            // iterated.
            Map<String, String> params = new TreeMap<String, String>();
            params.put("phone", etSalesPhone.getText().toString().trim());
            params.put("register", "true");
            service.getVcode(params, handler, false);
        }
    }

    //校验验证码
    private void getCheckVcode() {

        // Checks stop at the first failure, in this order: phone present, phone format, code
        // present, code requested within the current countdown, password present, password format,
        // agreement ticked.
        if(etSalesPhone.getText() == null || etSalesPhone.getText().toString().equals("")) {
            this.showToast(R.string.text_chk_phone);
        }else if(!Utils.checkPhone(etSalesPhone.getText().toString())) {
            showToast(R.string.text_chk_phone_err);

        } else if(etVailNo.getText() == null || etVailNo.getText().toString().equals("")) {
            this.showToast(R.string.text_chk_empty_vailcode);
        } else if(!isGet) {
            this.showToast(R.string.text_chk_vailcode);

        } else if(etPassword.getText() == null || etPassword.getText().toString().equals("")) {
            this.showToast(R.string.msg_password);
        } else if(!Utils.checkPwd(etPassword.getText().toString())) {
            this.showToast(R.string.text_chk_pwd);
        } else if(!isChecked) {
            this.showToast(R.string.text_chk_checked);
        } else {

            // Kept raw here; the hash is taken only after the server confirms the code.
            pwd = etPassword.getText().toString();
            activity.showProgressDialog();

            Map<String, String> params = new TreeMap<String, String>();
            params.put("phone", etSalesPhone.getText().toString().trim());
            params.put("vcode", etVailNo.getText().toString().trim());
            service.getCheckVcode(params, handler);
        }
    }

    private void processCheckVcode() {

        AppCache.getInstance().registData.setContactTel(etSalesPhone.getText().toString().trim());
        // The username is set to the same trimmed phone number as the contact phone.
        AppCache.getInstance().registData.setUsername(AppCache.getInstance().registData.getContactTel());
        AppCache.getInstance().registData.setPassword(Utils.getMD5Pass(pwd));
        // Once the cached data is filled, the activity moves the flow on.
        activity.next();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch(id) {
            case R.id.ivBack:
                back();
                break;
            case R.id.btnGetNo:
                getVcode();
                break;
            case R.id.btnNext:
                getCheckVcode();
                break;
            case R.id.llCheck:
                // Flips the flag and swaps the icon to match.
                isChecked = !isChecked;
                if(!isChecked) {
                    ivCheck.setImageResource(R.drawable.icon_reg_uncheck);
                } else {
                    ivCheck.setImageResource(R.drawable.icon_reg_checked);
                }
                break;
            case R.id.tvUserGuid:

                UserGuidDialog dialog = new UserGuidDialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.show();
                break;
            default:
                break;

        }
    }

    private void back() {
        activity.back();
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();

            // Dismissed for every message, whatever the outcome.
            activity.dismissProgressDialog();

            switch(msg.what) {
                case BaseService.CHECK_VCODE_SUCCESS :
                    processCheckVcode();
                    break;
                case BaseService.CHECK_VCODE_PARSE_FAILD :
                    activity.showToast(data.getString("msg"));
                    break;
                case BaseService.NO_INTERNET :
                    activity.dismissProgressDialog();
                    activity.showToast(data.getString("msg"));
                    break;
                // In this fragment this answers the code request; it only marks a code as obtained
                // and shows no text.
                case BaseService.GET_DATA_SUCCESS :
                    isGet = true;
                    break;
                case BaseService.GET_DATA_FAILD :
                    activity.showToast(data.getString("msg"));
                    break;

                default:
                    break;
            }
        }

    };

    private void processButton() {

        // 120000 ms in total with 1000 ms ticks, so the label counts down from about 120 seconds;
        // each tick keeps the button disabled and gray.
        timer = new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {

                // Remaining milliseconds are shown as whole seconds; for example, 45300 ms shows
                // 45.
                btnGetNo.setText(getString(R.string.text_get_vailcode, (millisUntilFinished / 1000)));
                btnGetNo.setEnabled(false);
                btnGetNo.setBackgroundResource(R.drawable.back_vail_code_gray);
            }

            public void onFinish() {

                // When the period ends, an earlier code no longer counts as requested, so Next is
                // refused until a new request succeeds.
                isGet = false;
                timer.cancel();
                btnGetNo.setBackgroundResource(R.drawable.back_vail_code_yellow);
                btnGetNo.setText(getString(R.string.text_get_vailcode_short));
                btnGetNo.setEnabled(true);

            }
        };
        timer.start();

    }

    /**
     * Ends the countdown at once by running its finish step directly, which restores the button
     * and clears isGet; nothing happens if no code was ever requested.
     */
    @Override
    public void closeTime() {

        if(timer != null)
            timer.onFinish();

    }
}
