/*
 * Resets a forgotten password in two steps through RegisterService. getVcode validates the phone,
 * starts a 120-second countdown on the code button and requests a verification code with
 * "resetPwd" set. doFindPassword then validates the phone, the code and two matching new
 * passwords, and sends the password hashed with Utils.getMD5Pass. The handler routes each reply: a
 * successful code request sets isGet, which doFindPassword requires, and a successful reset stops
 * the countdown and closes the screen. The timer is shared by processButton, the handler, the back
 * button and onDestroy.
 */
package calnoren.niustore.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.RegisterService;
import calnoren.niustore.view.ClearEditText;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	RegisterService service = null;
	/**
	 * Null until the first code request; processButton replaces it on each request.
	 */
	CountDownTimer timer = null;
	Button btnGetNo;
	ClearEditText etSalesPhone, etVailNo, etNewPwd, etConfirmNewPwd;
	View llSalesPhone, llVailNo, llNewPwd, llConfirmNewPwd;
	View view;
	// 是否有获取验证码
	boolean isGet;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();

			// The progress dialog is dismissed for every message before the switch runs.
			dismissProgressDialog();
			switch (msg.what) {
			case BaseService.NO_INTERNET: // 信息失败
				dismissProgressDialog();
				showToast(data.getString("msg"));
				break;
			case BaseService.GET_DATA_SUCCESS: // 获取校验码成功
				isGet = true;
				processSalesManInfo();
				break;
			case BaseService.GET_DATA_FAILD: // 获取校验码失败
				// On a failed code request, onFinish restores the button at once, so the user can
				// retry without waiting out the countdown.
				if (timer != null)
					timer.onFinish();
				showToast(data.getString("msg"));
				break;
			case BaseService.RESET_PASSWORD_SUCCESS:
				doFoundPassword();
				break;
			case BaseService.RESET_PASSWORD_FAILD:
				showToast(data.getString("msg"));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = RegisterService.getInstance(this);
		setContentView(R.layout.activity_find_password);
		initViews();
	}

	private void initViews() {
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);

		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		btnGetNo = (Button) findViewById(R.id.btnGetNo);
		btnGetNo.setOnClickListener(this);

		llSalesPhone = findViewById(R.id.llSalesPhone);
		llVailNo = findViewById(R.id.llVailNo);
		llNewPwd = findViewById(R.id.llNewPwd);
		llConfirmNewPwd = findViewById(R.id.llConfirmNewPwd);

		etSalesPhone = (ClearEditText) findViewById(R.id.etSalesPhone);
		etSalesPhone.setBoundView(llSalesPhone);

		etVailNo = (ClearEditText) findViewById(R.id.etVailNo);
		etVailNo.setBoundView(llVailNo);

		etNewPwd = (ClearEditText) findViewById(R.id.etNewPwd);
		etNewPwd.setBoundView(llNewPwd);

		etConfirmNewPwd = (ClearEditText) findViewById(R.id.etConfirmNewPwd);
		etConfirmNewPwd.setBoundView(llConfirmNewPwd);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from updating the button after the activity is destroyed.
		if (timer != null)
			timer.cancel();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ivBack:
			// Restores the code button before leaving.
			if (timer != null)
				timer.onFinish();
			finishThis();
			break;
		case R.id.btnGetNo:
			getVcode();
			break;
		case R.id.btnNext:
			doFindPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * 校验判断
	 */
	private void getVcode() {
		if (etSalesPhone.getText() == null
				|| etSalesPhone.getText().toString().equals("")) {
			showToast(R.string.text_chk_phone); 
		} else if (!Utils.checkPhone(etSalesPhone.getText().toString() )) {
			showToast(R.string.text_chk_phone_err);
		}  else { // 验证通过，进行请求
			showProgressDialog();
			// The countdown starts before the request is sent, so the button is disabled while
			// waiting; a failure reply re-enables it.
			processButton();
			Map<String, String> params = new TreeMap<String, String>();
			params.put("phone", etSalesPhone.getText().toString().trim());
			params.put("resetPwd", "true");
			service.getVcode(params, handler, true);
		}
	}

	private void processSalesManInfo() {
	}

	/*获取找回密码字段*/
	private void doFindPassword() {
		// Checks run in order and stop at the first failure; this path checks the phone by exact
		// length 11, not with Utils.checkPhone.
		if (etSalesPhone.getText() == null
				|| etSalesPhone.getText().toString().equals(""))
			showToast(R.string.text_chk_phone);
		else if ( etSalesPhone.getText().length() != 11 )
			showToast(R.string.text_chk_phone_err);
		else if (etVailNo.getText() == null
				|| etVailNo.getText().toString().equals(""))
			showToast(R.string.text_chk_empty_vailcode);
		else if (!isGet) {
			showToast(R.string.text_chk_vailcode);
		} else if (etNewPwd.getText() == null
				|| etNewPwd.getText().toString().equals(""))
			showToast(R.string.msg_new_password);
		else if (etConfirmNewPwd.getText() == null
				|| etConfirmNewPwd.getText().toString().equals(""))
			showToast(R.string.msg_confirm_new_password);
		else if (!etNewPwd.getText().toString()
				.equals(etConfirmNewPwd.getText().toString())) {
			// On a mismatch, both password fields are cleared so the user retypes them.
			etNewPwd.setText("");
			etConfirmNewPwd.setText("");
			showToast(R.string.msg_double_pwd_diff);
		} else if (!Utils.checkPwd(etNewPwd.getText().toString())) {
			showToast(R.string.text_chk_pwd);
		} else {
			showProgressDialog();
			Map<String, String> params = new TreeMap<String, String>();
			params.put("phone", etSalesPhone.getText().toString().trim());
			params.put("vcode", etVailNo.getText().toString().trim());
			// Only the MD5 hash from Utils.getMD5Pass is sent, never the plain password.
			params.put("password", Utils.getMD5Pass(etNewPwd.getText().toString()));
			service.resetPassword(params, handler); 
		}
	}

	/*用户请求后返回结果跳转*/
	private void doFoundPassword() {
		if (timer != null)
			timer.onFinish();

		showToast(R.string.text_find_pwd_success);

		finishThis();
	}

	/**
	 * 按钮状态
	 */
	private void processButton() {
		// Runs for 120000 ms and ticks every 1000 ms; for example, 45300 ms left shows 45, because
		// integer division drops the remainder.
		timer = new CountDownTimer(120 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnGetNo.setText(getString(R.string.text_get_vailcode,
						millisUntilFinished / 1000));
				btnGetNo.setEnabled(false);
				btnGetNo.setBackgroundResource(R.drawable.back_vail_code_gray);
			}

			@Override
			public void onFinish() {
				// Calls cancel so that a manual onFinish call also stops the running countdown.
				timer.cancel();
				btnGetNo.setBackgroundResource(R.drawable.back_vail_code_yellow);
				btnGetNo.setText(getString(R.string.text_get_vailcode_short));
				btnGetNo.setEnabled(true);
			}
		};
		timer.start();
	}
}
