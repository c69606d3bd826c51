// Stand-in for android.support.v4.widget.SwipeRefreshLayout (support-v4 r19+, served by no registry):
// only the members the app calls. No progress bar is drawn; pulling the content down
// (a downward drag farther than 120dp while the child is scrolled to its top) starts a refresh
// and calls the OnRefreshListener, as the real layout does.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

	private static final int DISTANCE_TO_TRIGGER_SYNC_DP = 120;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY;
	private final int touchSlop;
	private final float distanceToTriggerSync;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		distanceToTriggerSync = DISTANCE_TO_TRIGGER_SYNC_DP * getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Colours of the progress bar; this stand-in draws none. */
	public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
	}

	private boolean canPull() {
		View child = getChildAt(0);
		return isEnabled() && !refreshing && (child == null || !child.canScrollVertically(-1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				return ev.getY() - downY > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (ev.getY() - downY > distanceToTriggerSync) {
					setRefreshing(true);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				break;
		}
		return true;
	}
}
