/*
 * Shelves menu that shows one row per shelf with its item count and opens the matching shelf list
 * when a row is tapped. A background task gets the counts from three one-item queries and posts
 * the result to the UI thread, which redraws the rows through a data set observer. A tap stores
 * the target shelf in state. When no session exists, the login dialog opens, and once login
 * finishes and the counts reload, the stored shelf is opened. A shelf with no items shows a toast
 * instead.
 */
package com.selsanex.view.shelves;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selsanex.R;
import com.selsanex.adapter.ShelvesMenuListAdapter;
import com.selsanex.api.BCApi;
import com.selsanex.api.UserContentStatus;
import com.selsanex.listeners.OnLoggedInListener;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.RefineManager;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.ImageHeaderActivity;
import com.selsanex.view.WebActivity;
import com.selsanex.view.dialog.LoginDialog;
import com.selsanex.view.widget.BCSwipeRefreshLayout;

import java.util.List;

public class ShelvesMenuActivity extends ImageHeaderActivity implements OnLoggedInListener, SwipeRefreshLayout.OnRefreshListener {

	private LoginDialog loginDialog;
	private BCSwipeRefreshLayout swipeRefreshLayout;
	private ShelvesMenuListAdapter shelvesAdapter;
	/**
	 * Each row pairs a title string with an icon. The row order (completed, in progress, for
	 * later) matches the count indexes 0, 1 and 2 that updateShelves fills.
	 */
	private int[][] shelvesMenuTexts = new int[][] { { R.string.completed, R.drawable.img_borrowing_holds_available },
			{ R.string.in_progress, R.drawable.img_borrowing_totalitems },
			{ R.string.for_later, R.drawable.img_borrowing_totalitems } };
	private int[][] shelvesMenuTextsNypl = new int[][] { { R.string.my_ebooks_shelve, R.drawable.img_borrowing_holds_available },
			{ R.string.completed, R.drawable.img_borrowing_holds_available },
			{ R.string.in_progress, R.drawable.img_borrowing_totalitems },
			{ R.string.for_later, R.drawable.img_borrowing_totalitems } };
	private List<RefineManager.RefineFilter> filters;
	private static final int EBOOKS = 0;
	private static final int COMPLETED = 1;
	private static final int IN_PROGRESS = 2;
	private static final int FOR_LATER = 3;
	/**
	 * The shelf chosen by the last tap, or -1 when no shelf is waiting to be opened.
	 */
	private int state = -1;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeRefreshLayout = (BCSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);

		LinearLayout shelves = (LinearLayout) findViewById(R.id.shelves_menu_list);
		boolean isEBooksEnabled = false;
		shelvesAdapter = new ShelvesMenuListAdapter(this);
		shelvesAdapter.setMenuItems(shelvesMenuTexts, isEBooksEnabled);
		shelvesAdapter.registerDataSetObserver(new ShelvesDataSetObserver());
		// Rows are built once here from the adapter; later updates rebind these same views instead
		// of adding new ones.
		for (int i = 0; i < shelvesMenuTexts.length; i++) {
			View shelfView = shelvesAdapter.getView(i, null, shelves);
			shelfView.setOnClickListener(new ShelvesMenuOnClickListener(i));
			shelves.addView(shelfView);
		}
		loginDialog = new LoginDialog(this);
		loginDialog.setOnLoggedInListener(this);
	}
	
	@Override
	public void onRefresh() {
		swipeRefreshLayout.stopRefreshingImmediately();
		if (shelvesAdapter != null) {
			// Every count goes back to -1 until the fresh counts arrive, and invalidating redraws
			// the rows at once through the observer.
			shelvesAdapter.setShelvesData(new int[] { -1, -1, -1 });
			shelvesAdapter.notifyDataSetInvalidated();
		}
		updateData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateData(false);
	}

	private void updateData(boolean forceRefresh) {
		if (ApplicationManager.getInstance().getNetworkManager().isInternetAvailable()) {
			if (StringUtils.isNullOrEmpty(sessionManager.getSessionId())) {
				// With no session, the login dialog opens, and onLoggedIn starts the update after
				// login.
				loginDialog.show();
			} else {
				showProgress();
				new ShelvesMenuUpdateTask(forceRefresh).execute();
			}
		} else {
			Context context = getApplicationContext();
			CharSequence text = getString(R.string.phone_offline);
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.shelves_menu);
	}

	@Override
	public void onLoggedIn() {
		showProgress();
		new ShelvesMenuUpdateTask(true).execute();
	}

	private class ShelvesMenuUpdateTask extends AsyncTask<Void, Void, Void>{
		boolean useCached = false;
		public ShelvesMenuUpdateTask(boolean forceRefresh){
			// Pull-to-refresh and login ask for fresh data, so caching is turned off for them,
			// while onResume uses cached counts when it can.
			useCached = !forceRefresh;
		}
		@Override
		protected Void doInBackground(Void... params) {
			// A false result means the session was invalid and the login dialog has already been
			// posted, so no UI update follows.
			if (updateShelves(useCached)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						shelvesAdapter.notifyDataSetChanged();
						dismissProgress();
						showError();
						// Opens a shelf that was tapped before login; when state is still -1,
						// navigate matches no case and only clears it. Example: tapping For later
						// without a session sets state to 3, login reloads the counts, and this
						// opens the for-later list if its count is above 0.
						if (state != EBOOKS) {
							navigate();
						}
					}
				});
			}
			return null;
		}
	}

	private void navigate() {
		if (StringUtils.isNullOrEmpty(sessionManager.getSessionId())) {
			loginDialog.show();
		} else {
			switch (state) {
				case EBOOKS:
					Intent i = new Intent(this, WebActivity.class);
					i.putExtra("url", "https://ebooks.example/read");
					startActivity(i);
					break;

				case COMPLETED:
					if (shelvesAdapter.shelvesData[0] > 0) {
						this.navigationManager.startActivity(this, ShelvesCompletedActivity.class);
					} else {
						Toast toast = Toast.makeText(this, R.string.empty_completed_shelf, Toast.LENGTH_SHORT);
						toast.show();
					}
					break;

				case IN_PROGRESS:
					if (shelvesAdapter.shelvesData[1] > 0) {
						this.navigationManager.startActivity(this, ShelvesInProgressActivity.class);
					} else {
						Toast toast = Toast.makeText(this, R.string.empty_in_progress_shelf, Toast.LENGTH_SHORT);
						toast.show();
					}
					break;

				case FOR_LATER:
					if (shelvesAdapter.shelvesData[2] > 0) {
						this.navigationManager.startActivity(this, ShelvesForLaterActivity.class);
					} else {
						Toast toast = Toast.makeText(this, R.string.empty_for_later_shelf, Toast.LENGTH_SHORT);
						toast.show();
					}
					break;
			}
			// Cleared after any attempt, but kept while the login dialog is shown, so the tap
			// survives login.
			state = -1;
		}
	}

	/**
	 * Returns true after a load, after a caught error, which is passed to setError, and when
	 * offline, where the counts are left as they were.
	 */
	private boolean updateShelves(boolean useCached) {
		try {
			if (ApplicationManager.getInstance().getNetworkManager().isInternetAvailable()) {
				BCApi api = new BCApi();
				api.cacheIfPossible = useCached;
				String sessionId = sessionManager.getSessionId();
				if (api.sessionInvalid(sessionId)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							loginDialog.show();
						}
					});
					return false;
				} else {
					// Page 1 with a page size of 1 only reads the total count. Index 0 is PAST, 1
					// is PRESENT and 2 is FUTURE, which navigate reads as completed, in progress
					// and for later.
					int[] shelvesData = new int[3];
					shelvesData[0] = api.getShelfItems(sessionId, UserContentStatus.PAST, 1, 1, null).getTotalCount();
					shelvesData[1] = api.getShelfItems(sessionId, UserContentStatus.PRESENT, 1, 1, null).getTotalCount();
					shelvesData[2] = api.getShelfItems(sessionId, UserContentStatus.FUTURE, 1, 1, null).getTotalCount();
					shelvesAdapter.setShelvesData(shelvesData);
				}
			}
		} catch (Exception e) {
			LogUtils.d("update shelves", e);
			setError(e);
		}
		return true;

	}

	@Override
	public String getPageName() {
		return "/Shelves";
	}

	private class ShelvesDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			LinearLayout shelves = (LinearLayout) findViewById(R.id.shelves_menu_list);
			for (int i = 0; i < shelves.getChildCount(); i++) {
				// Each existing row is handed back to the adapter as the view to reuse, so the
				// counts refresh in place; invalidation goes through the same path.
				shelvesAdapter.getView(i, shelves.getChildAt(i), shelves);
			}
		};

		@Override
		public void onInvalidated() {
			onChanged();
		}
	}

	private class ShelvesMenuOnClickListener implements android.view.View.OnClickListener {

		public int position;

		public ShelvesMenuOnClickListener(int menuPosition) {
			position = menuPosition;
		}

		@Override
		public void onClick(View v) {
			// menu positions are offset by one, state 0 is the ebooks shelf
			state = position + 1;
			navigate();
		}

	}
}
