/*
 * Draws a horizontal rule as a plain View whose background is the line colour. The gray default is
 * applied only when the layout gave no background.
 */
package calnoren.niustore.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import calnoren.niustore.commons.Utils;

/**
 * 分割线：撑满父容器宽度、高 1dp 的浅灰色横线
 */
public class SplitLineView extends View {

    public SplitLineView(Context context) {
        super(context);
        init();
    }

    public SplitLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The max keeps the height at least one pixel even if dip2px gives 0.
        int lineHeight = Math.max(1, Utils.dip2px(getContext(), 1));
        // Any bounded width spec, AT_MOST included, is taken in full, so wrap_content still spans
        // the parent.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(lineHeight, heightMeasureSpec));
    }
}
