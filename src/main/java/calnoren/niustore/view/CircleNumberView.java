/*
 * Plus/minus counter widget. It inflates a layout with add and subtract buttons around a number
 * label and keeps curNumber between minValue and maxValue as the user taps. Each handled tap
 * refreshes the label through getShowNumber and notifies the registered NumberExecuteEvent.
 * setEnable(false) makes taps do nothing. setCurNumber and setMinValue change the number in code
 * without notifying the listener. A caller can also store a TextView here and read it back later.
 */
package calnoren.niustore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnoren.niustore.R;

public class CircleNumberView extends LinearLayout implements View.OnClickListener {
    ImageView tvAdd;
    ImageView tvSub;
    TextView content;

    /**
     * Lower bound for subtract taps; defaults to 0 and can be changed with setMinValue.
     */
    private int minValue = 0;

    /**
     * Upper bound for add taps; defaults to 999.
     */
    private int maxValue = 999;

    private int curNumber;

    private boolean isEnable;

    private TextView resultTextView;

    private NumberExecuteEvent eventExec;

    private Context context;

    public CircleNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.num_modi_item_circle, null);
        tvAdd = (ImageView) view.findViewById(R.id.tvAdd);
        tvAdd.setOnClickListener(this);
        tvSub = (ImageView) view.findViewById(R.id.tvSub);
        tvSub.setOnClickListener(this);
        content = (TextView) view.findViewById(R.id.tvNumber);

        isEnable = true;
        curNumber = 0;
        content.setText(String.valueOf(curNumber));
        this.addView(view);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Changing the minimum also resets the count to that minimum.
        setCurNumber(minValue);
    }

    public void setAddButtonImageGray() {
        tvAdd.setImageResource(R.drawable.icon_circle_add_gray);
    }

    public void setAddButtonImage() {
        tvAdd.setImageResource(R.drawable.icon_circle_add);
    }

    public void setSubButtonImageGray() {
        tvSub.setImageResource(R.drawable.icon_circle_sub_gray);
    }

    public void setSubButtonImage() {
        tvSub.setImageResource(R.drawable.icon_circle_sub);
    }


    public void setMaxValue(int maxValue) {
        // Only the bound is stored; the current count is not adjusted to it.
        this.maxValue = maxValue;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    private String getShowNumber() {
        String value = String.valueOf(curNumber);

        // Numbers of four or more digits show only their first digit plus "..", so 1234 is shown
        // as "1..".
        if (curNumber >= 1000) {
            value = value.substring(0, 1) + "..";
        }
        return value;
    }

    @Override
    public void onClick(View v) {
        if (isEnable) {
            if (v == tvAdd) {
                // At maxValue the count stays unchanged, but the listener below is still notified.
                if (curNumber < maxValue) {
                    curNumber++;
                    content.setText(getShowNumber());
                }
                if (eventExec != null)
                    eventExec.onNumberChanger(this);
            } else if (v == tvSub && curNumber != minValue) {
                curNumber--;
                content.setText(getShowNumber());
                if (eventExec != null)
                    eventExec.onNumberChanger(this);
            }
        }
    }

    public void setCurNumber(int curNumber) {
        // The value is taken as given, with no range check and no listener call.
        this.curNumber = curNumber;
        content.setText(getShowNumber());
    }

    public int getCurNumber() {
        return curNumber;
    }

    public void setResultTextView(TextView resultTextView) {
        this.resultTextView = resultTextView;
    }

    public TextView getResultTextView() {
        return resultTextView;
    }

    public void setNumberExecuteEvent(NumberExecuteEvent eventExec) {
        this.eventExec = eventExec;
    }

    public interface NumberExecuteEvent {
        public void onNumberChanger(View thisView);
    }
}
