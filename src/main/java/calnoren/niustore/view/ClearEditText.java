/*
 * Adds a clear icon to an EditText in the right compound-drawable slot, shown only while the field
 * has focus and non-empty text. Focus changes and text changes both go through updateClearIcon. A
 * tap released over the icon empties the text, and that text change in turn hides the icon. An
 * optional bound view mirrors the focus as its selected state.
 */
package calnoren.niustore.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容且获得焦点时在右侧显示清除图标，点击图标清空内容。
 * setBoundView 绑定的外框随焦点切换 selected 状态（外框背景可按 state_selected 高亮）。
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;

    private View boundView;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 布局中设置了右侧图标就用它，否则用系统的删除图标
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
        }
        // Bounds are needed because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws a drawable at its own bounds.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        updateClearIcon();
    }

    /**
     * 绑定外框，焦点变化时外框跟着变为 selected / 非 selected
     */
    public void setBoundView(View view) {
        this.boundView = view;
        if (boundView != null) {
            boundView.setSelected(isFocused());
        }
    }

    private void updateClearIcon() {
        // The EditText constructor can set text, and so reach this method, before init has
        // assigned clearDrawable.
        if (clearDrawable == null) {
            return;
        }
        boolean visible = isFocused() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = visible ? clearDrawable : null;
        // Comparing by identity skips setCompoundDrawables when nothing changes, which would
        // otherwise run on every keystroke.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
        if (boundView != null) {
            boundView.setSelected(focused);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起点落在清除图标上时清空内容
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit zone is the icon's width measured inward from the right padding; only the x
            // position is checked, so a tap anywhere on that vertical strip counts.
            int left = right - clearDrawable.getBounds().width();
            if (event.getX() >= left && event.getX() <= right) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
