/*
 * Shows the signed-in user's recently returned items as a paged list, ten per page. Each page
 * comes straight from BCApi for the current session, with caching turned off. The list reloads on
 * every resume and again after an action taken from an item's dialog.
 */
package com.selsanex.view.borrowing;

import android.os.Bundle;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCList;
import com.selsanex.api.BCReturnedItem;
import com.selsanex.view.BibListMenuActivity;
import com.selsanex.view.widget.TextHeader;

public class BorrowingRecentReturnsActivity extends BibListMenuActivity<BCReturnedItem> {

	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextHeader header = new TextHeader(this);
		header.setCaption(R.string.recent_returns_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes false here, while executeAfterAction passes true, so returning to the screen and
		// finishing an action reload the list in different ways.
		startUpdate(false);
	}

	@Override
	public BCList<BCReturnedItem> getBCList(int page) throws Exception {
		BCApi api = new BCApi();
		api.cacheIfPossible = false;
		String sessionId = sessionManager.getSessionId();
		// Page numbers come from the base list activity. The page size of 10 matches the other
		// borrowing lists.
		return api.getReturnedItems(sessionId, page, 10);
	}

	@Override
	protected void setView() {
		// Reuses the holds layout, so that layout must contain every view the base list activity
		// looks up.
		setContentView(R.layout.borrowing_holds);
	}

	@Override
	public int getActionDialogTemplate() {
		return R.layout.action_dialog;
	}

	@Override
	public String getPageName() {
		return  "/RecentReturns";
	}

    @Override
    public void executeAfterAction(boolean forceUpdate) {
        startUpdate(true);
    }
}
