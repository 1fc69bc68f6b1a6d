/*
 * Splash screen that checks for an app update and then tries an automatic login. It goes full
 * screen and runs SyncDataProcess.updateApp. When the update check finishes, it waits one second
 * and logs in with the username and password saved in shared preferences. If either is missing, it
 * goes to LoginActivity instead. LoginService reports through `handler`: success opens
 * MainActivity, while failure deletes the saved password and opens LoginActivity. When the storage
 * permission is granted, SyncDataProcess starts the APK download; when it is refused, a message is
 * shown.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.base.MyApplication;
import calnoren.niustore.commons.Constants;
import calnoren.niustore.commons.SharedPreferenceUtil;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.LoginService;
import calnoren.niustore.service.SyncDataProcess;

/**
 * 应用启动欢迎页面
 */
public class StartupActivity extends BaseActivity {
	LoginService service;
	SyncDataProcess syncDataProcess = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_startup);

		syncDataProcess = new SyncDataProcess(this);
		// `handler` is a field initializer, so it already exists when the service is built here
		// during onCreate.
		service = LoginService.getInstance(this, handler);
		initView();

		MyApplication.getInstance().pushActivity(this);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		startup();
	}

	/**开始启动*/
	private void startup() {
		syncDataProcess.updateApp(new SyncDataProcess.OnStartupListener() {

			@Override
			public void onFinished() {
				// The 1000 ms delay keeps the splash visible for at least a second after the
				// update step reports it is done.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						login();
					}
				}, 1000);
			}

			@Override
			public void onAbort() {
				// Aborting the update sends the user to the launcher's home screen and closes the
				// splash, leaving the app.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	private void login() {
		String username = SharedPreferenceUtil.getString(StartupActivity.this, "login_info", null);
		String password = SharedPreferenceUtil.getString(StartupActivity.this, "login_pwd", null);

		// Without both saved values no request is sent, and the user goes straight to the manual
		// login screen.
		if (username == null || password == null) {
			goActivity(LoginActivity.class);
			finishThis();
		} else {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("username", username);
			params.put("password", password);
			service.doLogin(params);
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle data = msg.getData();

			switch (msg.what) {
			case BaseService.GET_DATA_SUCCESS:
				goActivity(MainActivity.class);
				finishThis();
				break;
			case BaseService.GET_DATA_FAILD:
				// Only the password is removed, so the username survives; on the next launch
				// login() sees a null password and skips auto-login.
				SharedPreferenceUtil.remove(StartupActivity.this, "login_pwd");
				goActivity(LoginActivity.class);
				finishThis();
				break;
			case BaseService.SHOW_PROGRESS_DIALOG:
				showProgressDialog();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case Constants.REQUEST_EXTERNAL_STORAGE: {
			// An empty grantResults array counts as a refusal, just like an explicit denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				syncDataProcess.downloadApkThread();
			} else {
				showToast(R.string.msg_fetch_sdp);
			}
			break;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		}

	}
}
