/*
 * A ViewPager whose onTouchEvent always returns false, so it never consumes touches itself; pages
 * change only through code such as setCurrentItem.
 */
package calnoren.niustore.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 自定义禁用滑动的ViewPager，只屏蔽自身触摸事件**/

public class DisableTouchScrollViewPager extends ViewPager {

	public DisableTouchScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public DisableTouchScrollViewPager(Context context){
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
