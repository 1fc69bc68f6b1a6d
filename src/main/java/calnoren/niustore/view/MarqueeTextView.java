/*
 * Turns a TextView into a single-line marquee that repeats without limit (repeat limit -1). It
 * scrolls without holding real focus, because isFocused always answers true.
 */
package calnoren.niustore.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：始终视为获得焦点，单行文字超出宽度时循环滚动
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /**
     * 设置新内容后重新开始滚动
     */
    public void startScroll() {
        setSelected(false);
        setSelected(true);
    }

    @Override
    public boolean isFocused() {
        // Answering true lets the marquee run even while another view holds focus.
        return true;
    }
}
