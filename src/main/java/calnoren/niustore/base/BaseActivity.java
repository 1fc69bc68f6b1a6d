/*
 * Shared base for the app's screens. On creation each one builds its own LoadingDialog and
 * registers itself in the AppCache singleton, so the cache points at the most recently created
 * screen. Subclasses inherit toast, progress-dialog and navigation-title helpers, plus slide
 * animations on back and on finishThis. goActivity first asks MyApplication to finish the
 * StartupActivity entry and drop it from its list, then launches the target.
 */
package calnoren.niustore.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import calnoren.niustore.R;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.StringUtils;
import calnoren.niustore.ui.StartupActivity;
import calnoren.niustore.view.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {

    protected LoadingDialog loadingDialog;
    protected TextView rightBtn;

    protected ImageButton rightMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化网络加载进度条控件
        initProgressDialog();
        //将当前Activity放入AppCache
        AppCache.getInstance().setMyActivity(this);
    }

    private TextView titleTv;

    /**
     * Looks the title view up in the current layout, so call it after setContentView. A layout
     * without navbar_title_text is left unchanged.
     */
    protected void setNavTitle(int title)
    {
        titleTv = (TextView) findViewById(R.id.navbar_title_text);
        if (titleTv != null)
        {
            titleTv.setText(getString(title));
        }
    }

    public void goActivity(Class<?> activityClass) {
        MyApplication.getInstance().removeActivity(StartupActivity.class);
        Intent i = new Intent();
        i.setClass(this, activityClass);
        startActivity(i);
    }

    public void showToast(String msg) {
        // Skips text that StringUtils.isNotEmpty rejects and also the word "null" in any letter
        // case, such as "NULL".
        if (!StringUtils.isNotEmpty(msg) || msg.toLowerCase().equals("null")) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    public void initProgressDialog() {
        loadingDialog = new LoadingDialog(this);
    }

    public void showProgressDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // finish comes first so that the right-push animation set next applies to this exit.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void finishThis() {
        // Here the left-push animation is set before finish, the reverse order of onBackPressed.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

}
