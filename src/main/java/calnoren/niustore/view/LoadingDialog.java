/*
 * Progress dialog that shows a looping frame animation and a message label from
 * dialog_processdialog, using loaddingStyleTheme unless a theme is passed in. The animation
 * drawable and label are looked up in onCreate, which runs when the dialog is first shown. show
 * and dismiss check isShowing, so repeated calls are ignored and the animation starts and stops
 * once per visible period.
 */
package calnoren.niustore.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.TextView;

import calnoren.niustore.R;

/** 数据加载等待Dialog*/
public class LoadingDialog extends ProgressDialog {
	private AnimationDrawable animationDrawable;
	private TextView customFrameMsg;

	public LoadingDialog(Context context) {
		super(context, R.style.loaddingStyleTheme);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_processdialog);

		animationDrawable = (AnimationDrawable) findViewById(R.id.progress).getBackground();
		customFrameMsg = (TextView) findViewById(R.id.customFrameMsg);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * The label is only found in onCreate, so this works only after the dialog has been shown or
	 * created once.
	 */
	public void setLoading(String text) {
		customFrameMsg.setText(text);
	}

	public static LoadingDialog getDialog(Context context) {
		return new LoadingDialog(context);
	}

	@Override
	public void show() {
		if (!isShowing()) {
			super.show();
			// Started after super.show, because the drawable is only fetched in onCreate during
			// the first show.
			animationDrawable.start();
		}
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
			animationDrawable.stop();
		}

	}

}
