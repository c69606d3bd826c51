/*
 * Wraps SwipeRefreshLayout so a start request is deferred by one post and a stop is delayed by 500
 * ms; a start during that delay cancels it and keeps the indicator up. The refreshingAsked flag
 * lets a later stop void an earlier start that has not run yet. The RefreshingTimeout runnable
 * calls stopRefreshingImmediately, which clears the flag and hides the indicator at once. It also
 * has the same scroll lock as BCScrollView.
 */
package com.selsanex.view.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selsanex.R;

/**
 * Custom SwipeRefreshLayout implementation with 
 * pull-to-referesh stop timeout and the same as
 * for BCScrollView possibility to lock scrolling.
 */
public class BCSwipeRefreshLayout extends SwipeRefreshLayout {

	private Handler handler = new Handler();
	private RefreshingTimeout currentTimeout = null;
	// the state last asked for; a posted start that a later stop overtook does nothing
	private boolean refreshingAsked = false;

	// Color scheme is set only on the first setRefreshing call.
	private boolean colorSchemeSet = false;


	public BCSwipeRefreshLayout(Context context) {
		super(context, null);
		initialize();
	}

	public BCSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		currentTimeout = new RefreshingTimeout(this);
	}

	@Override
	public void setRefreshing(boolean state) {
		// Cancels any pending delayed stop, so a start within 500 ms of a stop keeps the indicator
		// showing.
		handler.removeCallbacks(currentTimeout);
		refreshingAsked = state;
		if (!colorSchemeSet) {
			this.setColorScheme(
					R.color.accented_analogic_1,
					R.color.accented_analogic_2,
					R.color.accented_analogic_3,
					R.color.accented_analogic_4
			);
			colorSchemeSet = true;
		}
		if (state) {
			// Defers the start to the view's message queue; if setRefreshing(false) comes before
			// this runs, refreshingAsked is false and the start is skipped.
			this.post(new Runnable() {
				@Override
				public void run() {
					if (refreshingAsked) {
						BCSwipeRefreshLayout.super.setRefreshing(true);
					}
				}
			});
		} else if (super.isRefreshing()) {
			// Delayed stop; if the indicator is not showing, nothing is scheduled, and the cleared
			// flag alone voids any pending start.
			handler.postDelayed(currentTimeout, 500);
		}
	}

	private class RefreshingTimeout implements Runnable {

		private BCSwipeRefreshLayout swipeRefreshLayout = null;

		RefreshingTimeout(BCSwipeRefreshLayout s) {
			swipeRefreshLayout = s;
		}

		@Override
		public void run() {
			swipeRefreshLayout.stopRefreshingImmediately();
		}
	}

	public void stopRefreshingImmediately() {
		refreshingAsked = false;
		super.setRefreshing(false);
	}

	private boolean scrollable = true;

	public void setScrollingEnabled(boolean s) {
		scrollable = s;
	}

	public boolean isScrollable() {
		return scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollable) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}	
}
