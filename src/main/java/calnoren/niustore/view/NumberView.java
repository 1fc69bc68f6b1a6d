/*
 * A quantity stepper that inflates a layout with plus and minus images and a number label, and
 * keeps the label text in step with curNumber. Plus and minus clicks move the value by one within
 * minValue and maxValue, while a tap on the label opens a dialog for typed input. The plus, minus
 * and confirm paths call the optional NumberExecuteEvent, passing this view so the listener can
 * read getCurNumber. All clicks are ignored while isEnable is false.
 */
package calnoren.niustore.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import calnoren.niustore.R;

public class NumberView extends LinearLayout implements View.OnClickListener {

    private Context context;

    /**
     * The value shown in content; each path that changes it also rewrites the label text.
     */
    private int curNumber;

    private int minValue = 0;

    private int maxValue = 999;

    ImageView tvAdd, tvSub;

    TextView content;

    private boolean isEnable;

    private TextView resultTextView;

    private NumberExecuteEvent eventExec;

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated without a parent and attached with addView at the end of the constructor.
        View view = LayoutInflater.from(context).inflate(R.layout.num_modi_item, null);
        tvAdd = (ImageView) view.findViewById(R.id.tvAdd);
        tvAdd.setOnClickListener(this);
        tvSub = (ImageView) view.findViewById(R.id.tvSub);
        tvSub.setOnClickListener(this);
        content = (TextView) view.findViewById(R.id.tvNumber);
        content.setOnClickListener(this);
        this.isEnable = true;
        this.curNumber = 0;
        this.content.setText(String.valueOf(this.curNumber));
        this.addView(view);
    }

    /**
     * Also resets the current value to the new minimum, so calling it after setCurNumber
     * overwrites that earlier value.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        this.setCurNumber(minValue);
    }

    /**
     * Only stores the bound; a current value already above it is left as is.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    @Override
    public void onClick(View v) {
        if (this.isEnable) {
            if (v == tvAdd) {
                // At maxValue the value stays the same, but the listener below is still called.
                if (curNumber < maxValue) {
                    curNumber++;
                    this.content.setText(String.valueOf(curNumber));
                }
                if (eventExec != null) {
                    eventExec.onNumberChanger(NumberView.this);
                }
            } else if (v == tvSub) {
                // Stops only when the value equals minValue, and the listener is called only after
                // a real step down.
                if (curNumber != this.minValue) {
                    curNumber--;
                    this.content.setText(String.valueOf(curNumber));
                    if (eventExec != null) {
                        eventExec.onNumberChanger(NumberView.this);
                    }
                }
            } else if (v == content) {
                View view = LayoutInflater.from(context).inflate(R.layout.nv_input, null);
                final ClearEditText etNumber = (ClearEditText) view.findViewById(R.id.etNumber);
                etNumber.setText(String.valueOf(curNumber));
                Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
                Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

                final Dialog selectorDialog = new Dialog(context, R.style.selectorDialog);
                selectorDialog.setCancelable(true);
                selectorDialog.setContentView(view);
                selectorDialog.show();
                selectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectorDialog.dismiss();
                    }
                });
                btnConfirm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty or whitespace-only input returns early and leaves the dialog open.
                        if (etNumber.getText() == null || etNumber.getText().toString().trim().equals("")) {
                            return;
                        }
                        // 隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etNumber.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        String value = etNumber.getText().toString();
                        // The untrimmed text is parsed, so parseInt throws NumberFormatException
                        // for anything that is not a plain integer.
                        int num = Integer.parseInt(value);
                        // A number below the minimum is formatted into the message resource and
                        // shown as a toast, and the dialog stays open. A number above the maximum
                        // is clamped, so with maxValue 999 an input of 1500 becomes 999.
                        if (num < minValue) {
                            String str = context.getResources().getString(R.string.msg_input_quanlity_err);
                            str = String.format(str, (num));
                            Toast
                                    .makeText(context, str, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        } else if (num > maxValue) {
                            num = maxValue;
                        }
                        if (value != null && !"".equals(value)) {
                            // setCurNumber only updates the value and label, so the listener is
                            // called explicitly right after it.
                            NumberView.this.setCurNumber(num);
                            if (eventExec != null) {
                                eventExec.onNumberChanger(NumberView.this);
                            }
                        }
                        selectorDialog.dismiss();
                    }
                });
                // 设置Dialog的Window宽度
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                android.view.WindowManager.LayoutParams lp = selectorDialog.getWindow()
                        .getAttributes();
                // Applied after show(). For example, a 1080-pixel-wide display gives a dialog 972
                // pixels wide.
                lp.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9
                selectorDialog.getWindow().setAttributes(lp);
            }
        }
    }

    /**
     * Neither checks minValue and maxValue nor calls the listener, so a caller can set any value
     * silently.
     */
    public void setCurNumber(int curNumber) {
        this.curNumber = curNumber;
        this.content.setText(String.valueOf(curNumber));
    }

    public int getCurNumber() {
        return this.curNumber;
    }

    /**
     * Only stored here and returned by the getter; nothing else in this class reads it.
     */
    public void setResultTextView(TextView resultTextView) {
        this.resultTextView = resultTextView;
    }

    public TextView getResultTextView() {
        return this.resultTextView;
    }

    public void setNumberExecuteEvent(NumberExecuteEvent eventExec) {
        this.eventExec = eventExec;
    }

    /**
     * 数量变化时的回调
     */
    public interface NumberExecuteEvent {
        /**
         * Receives the NumberView whose value changed.
         */
        void onNumberChanger(View nv);
    }

}
