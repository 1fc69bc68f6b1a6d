/*
 * Lets the user change their password. The three fields are checked in order (old, new,
 * confirmation), and the new value must match its confirmation and pass Utils.checkPwd. Only then
 * do the old and new values go through Utils.getMD5Pass before RegisterService.modifyPassword is
 * called. The reply arrives on handler: success shows a toast and closes the screen, failure shows
 * the server's message and keeps the form.
 */
package calnoren.niustore.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.RegisterService;
import calnoren.niustore.view.ClearEditText;

public class ModiPasswordActivity extends BaseActivity implements View.OnClickListener {
    View view;

    View llOldPwd;
    View llNewPwd;
    View llConfirmNewPwd;

    ClearEditText etOldPwd;
    ClearEditText etNewPwd;
    ClearEditText etConfirmNewPwd;

    RegisterService service = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = RegisterService.getInstance(ModiPasswordActivity.this);

        setContentView(R.layout.activity_modi_password);

        initViews();
    }

    private void initViews() {
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        ImageView btnNext = (ImageView) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        llOldPwd = findViewById(R.id.llOldPwd);
        llNewPwd = findViewById(R.id.llNewPwd);
        llConfirmNewPwd = findViewById(R.id.llConfirmNewPwd);

        etOldPwd = (ClearEditText) findViewById(R.id.etOldPwd);
        etNewPwd = (ClearEditText) findViewById(R.id.etNewPwd);
        etConfirmNewPwd = (ClearEditText) findViewById(R.id.etConfirmNewPwd);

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
            finishThis();
            break;

        case R.id.btnNext:

            doModiPassword();
            break;
        }
    }

    /**
     * Stops at the first empty field with that field's hint toast, so an empty old password is
     * reported even when the other two fields are also empty.
     */
    private void doModiPassword() {
        if (etOldPwd.getText() == null || etOldPwd.getText().toString().equals("")) {
            showToast(R.string.text_modipwd_oldpwd);
            return;
        }
        if (etNewPwd.getText() == null ||
                etNewPwd.getText().toString().equals("")) {
            showToast(R.string.text_modipwd_newpwd);
            return;
        }
        if (etConfirmNewPwd.getText() == null ||
                etConfirmNewPwd.getText().toString().equals("")) {
            showToast(R.string.text_modipwd_confirm_newpwd);
            return;
        }

        // A mismatch clears both new-password fields so the user retypes both; Utils.checkPwd is
        // applied only once they match.
        if (!etNewPwd.getText().toString()
                .equals(etConfirmNewPwd.getText().toString())) {
            etNewPwd.setText("");
            etConfirmNewPwd.setText("");

            showToast(R.string.msg_double_pwd_diff);
        } else if (!Utils.checkPwd(etNewPwd.getText().toString())) {
            showToast(R.string.text_chk_pwd);
        } else {
            // Only the old and new values are sent; the confirmation serves just the equality
            // check above.
            String oldPwd = etOldPwd.getText().toString();
            String newPwd = etNewPwd.getText().toString();

            // 提交到服务器
            showProgressDialog();
            Map<String, String> params = new TreeMap<String, String>();
            // The params hold only the getMD5Pass results, not the typed text.
            params.put("oldPwd", Utils.getMD5Pass(oldPwd));
            params.put("newPwd", Utils.getMD5Pass(newPwd));
            service.modifyPassword(params, handler);
        }
    }

    /**
     * Reuses the find-password success string, then closes the screen.
     */
    private void doModiPasswordOk() {
        showToast(R.string.text_find_pwd_success);
        finishThis();
    }

    /**
     * Password change replies arrive as the RESET_PASSWORD codes. The dialog is closed before any
     * case, so a failure leaves the typed fields as they were for another try.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            dismissProgressDialog();
            switch (msg.what) {
            case BaseService.NO_INTERNET: { // 连接失败
                dismissProgressDialog();
                showToast(data.getString("msg"));
                break;
            }
            case BaseService.RESET_PASSWORD_SUCCESS: { // 修改密码成功
                doModiPasswordOk();
                break;
            }
            case BaseService.RESET_PASSWORD_FAILD: { // 修改密码失败
                showToast(data.getString("msg"));
                break;
            }

            }
        }
    };

}
