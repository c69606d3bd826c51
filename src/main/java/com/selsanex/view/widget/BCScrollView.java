/*
 * Wraps ScrollView so drag scrolling can be switched off at runtime. The flag is read on each
 * touch interception, so a change applies to the next gesture.
 */
package com.selsanex.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Custom ScrollView implementation allowing
 * to enable/disable scrolling.
 */
public class BCScrollView extends ScrollView {

	private boolean scrollable = true;

	public BCScrollView(Context context) {
		super(context);
	}

	public BCScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BCScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}

	public void setScrollingEnabled(boolean s) {
		scrollable = s;
	}

	public boolean isScrollable() {
		return scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false means the view never claims a drag from its children, so touches go to
		// the child views.
		if (!scrollable) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
