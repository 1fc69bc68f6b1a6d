/*
 * Shows the registration user agreement as a themed dialog built from dialog_user_guid; its agree
 * button only closes the dialog and records no answer.
 */
package calnoren.niustore.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import calnoren.niustore.R;

/**
 * 用户注册协议
 */
public class UserGuidDialog extends Dialog {

    /**
     * themeResId goes straight to Dialog to style the window.
     */
    public UserGuidDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_guid);

        findViewById(R.id.btnUserGuidAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
