/*
 * Shows the app version with back and logout buttons. Logout drops the saved password and restarts
 * at LoginActivity in a fresh task.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.SharedPreferenceUtil;

/**
 * 更多：显示当前版本，退出登录
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.btnLogout).setOnClickListener(this);

        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        // Expects AppCache to already hold the app info, because its version name is read as the
        // screen opens.
        tvVersion.setText(getString(R.string.text_more_version_value,
                AppCache.getInstance().getAppInfo().getVersionLocalname()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finishThis();
                break;
            case R.id.btnLogout:
                logout();
                break;
        }
    }

    /**
     * 退出登录：清除保存的密码（保留用户名），关闭已打开的界面并回到登录界面
     */
    private void logout() {
        SharedPreferenceUtil.remove(this, SharedPreferenceUtil.KEY_PWD_RECORD);
        Intent i = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the whole back stack, so back from the login screen
        // cannot reach any screen opened while logged in. The finish() below also ends this one.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
}
