/*
 * Signs a user in with a username and an MD5-hashed password and keeps both in shared preferences
 * so that later visits log in on their own. onResume restores the saved name with a placeholder
 * password and clears isInput; the text watcher sets isInput again on any edit. In doLogin,
 * isInput decides whether to hash the typed text or reuse the stored hash. LoginService replies
 * through handler, which saves the credentials and opens MainActivity on success.
 */
package calnoren.niustore.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.SharedPreferenceUtil;
import calnoren.niustore.commons.StringUtils;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.LoginService;
import calnoren.niustore.view.ClearEditText;

/**
 * 登录的 activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * 用户名
	 */
	private ClearEditText etUsername;
	/**
	 * 密码
	 */
	private ClearEditText etPassword;

	/**
	 * 登录按钮
	 */
	private Button loginButton;


	/**
	 * 请求服务
	 */
	private LoginService service;

	private View llUsername,llPassword;

	/**
	 * 用户名
	 */
	private String loginName;

	/**
	 * 密码
	 */
	private String pwd;

	/**
	 * 配置文件
	 */
	private SharedPreferences config;

	private View tvRegist;
	private View restPassword;

	/**
	 * True when the password field holds text the user typed and must be hashed; false while it
	 * shows the restored placeholder.
	 */
	private boolean isInput;

	/**
	 * Created along with the activity, so it exists before onCreate passes it to LoginService.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();
			switch (msg.what)
			{
				case BaseService.GET_DATA_SUCCESS:// 登录成功
					dismissProgressDialog();
					//采用SharedPreferences保存登陆信息，以判断是否执行数据清理
					String info = SharedPreferenceUtil.getString(LoginActivity.this,"login_info",null);
					// A different user than the one saved last time: the previous search history
					// is removed.
					if(info != null && !info.equals(loginName)){
						SharedPreferenceUtil.remove(LoginActivity.this,"search_history");
					}
					SharedPreferenceUtil.putString(LoginActivity.this,"login_info",loginName);
					// Stores the hash that was sent, not the typed text; doLogin reuses it when
					// isInput is false.
					SharedPreferenceUtil.putString(LoginActivity.this,"login_pwd",pwd);
					goActivity(MainActivity.class);
					break;
				case BaseService.GET_DATA_FAILD:// 登录失败
                    dismissProgressDialog();
					showToast(data.getString("msg"));
					break;
                //显示进度框
                case BaseService.SHOW_PROGRESS_DIALOG:
                    showProgressDialog();
                    break;
                case BaseService.CLOSE_PROGRESS_DIALOG:
                    dismissProgressDialog();
                    break;
				default:
					break;
			}
		}
	};
	private TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			//如果是输入了用户名，密码清空
			if(etUsername.getEditableText() == s){
				if(!isInput)
					etPassword.setText("");
			}
			// Any edit to either field marks the password as typed input.
			isInput = true;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		ButterKnife.bind(this);
		config = getSharedPreferences("calnoren_config", Context.MODE_PRIVATE);
		service = LoginService.getInstance(this, handler);
		initViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		String str=SharedPreferenceUtil.getString(this,"login_info",null);
		// Watchers are detached while the fields are filled from code, so these setText calls do
		// not set isInput.
		etUsername.removeTextChangedListener(textWatcher);
		etPassword.removeTextChangedListener(textWatcher);
		isInput = true;
		if(str != null){
			isInput = false;
			etUsername.setText(str);
            // Placeholder only: while isInput stays false, doLogin sends the saved hash instead of
            // this text.
            etPassword.setText("***********************");
		}
		etUsername.addTextChangedListener(textWatcher);
		etPassword.addTextChangedListener(textWatcher);

		String strPwd = SharedPreferenceUtil.getString(this,"login_pwd",null);
		// The watchers are attached again here, so clearing the field fires afterTextChanged and
		// sets isInput true; with a saved name but no saved hash the user must type a password.
		if(strPwd==null||"".equals(strPwd))
		{
			etPassword.setText("");
		}
        // Auto-login runs whenever both keys exist. An empty saved hash leaves the password field
        // empty, so doLogin stops at its password check and shows the prompt.
        if(str!=null && strPwd!=null) {
            doLogin();
        }
	}

	/**
	 * 初始化界面
	 */
	private void initViews()
	{
		etUsername = (ClearEditText) findViewById(R.id.et_username);
		etPassword = (ClearEditText) findViewById(R.id.et_password);
		loginButton = (Button) findViewById(R.id.login_loginbutton);

		loginButton.setOnClickListener(this);

		llUsername = findViewById(R.id.ll_username);
		llPassword = findViewById(R.id.ll_password);

		etUsername.setBoundView(llUsername);
		etPassword.setBoundView(llPassword);

		tvRegist = findViewById(R.id.tvRegist);
		restPassword = findViewById(R.id.restPassword);
		tvRegist.setOnClickListener(this);
		restPassword.setOnClickListener(this);

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.login_loginbutton:
				doLogin();
				break;
			case R.id.tvRegist:
				doRegist();
				break;
			case R.id.restPassword: //找回密码
				doRestPwd();
				break;
		}
	}

	private void doRegist() {
		Intent i = new Intent(this, RegisterActivity.class);
		startActivity(i);
	}

	private void doRestPwd() {
		Intent i = new Intent(this, FindPasswordActivity.class);
		startActivity(i);
	}

	/**
	 * 用户登录
	 */
	private void doLogin()
	{
		String username = etUsername.getText().toString();
		String password = etPassword.getText().toString();

		if (StringUtils.isEmpty(username))
		{
			showToast(R.string.text_username);
			etUsername.requestFocus();
			return;
		} else if (StringUtils.isEmpty(password))
		{
			showToast(R.string.msg_password);
			etPassword.requestFocus();
			return;
		}
		loginName = username;
		// Typed text is hashed; otherwise the stored hash is read, with the current pwd as the
		// fallback if the key is missing.
		if(isInput) {
			pwd = Utils.getMD5Pass(password);
		}else{
			pwd=SharedPreferenceUtil.getString(this,"login_pwd",pwd);
		}
		Map<String, String> params = new TreeMap<String, String>();
		params.put("username", username);
		params.put("password", pwd);

		// The reply comes back through handler as GET_DATA_SUCCESS or GET_DATA_FAILD.
		service.doLogin(params);
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key brings up the home screen and finishes this activity.
			quitApp();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void quitApp()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
