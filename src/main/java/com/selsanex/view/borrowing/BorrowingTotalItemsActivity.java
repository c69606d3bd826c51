/*
 * Loads the checked-out items of the current session from BCApi, ten per page, for the renew-all
 * screen inherited from BorrowingRenewAllActivity. Each non-empty page it fetches becomes the set
 * that the renew button will renew. The list reloads on resume and after an action.
 */
package com.selsanex.view.borrowing;

import android.os.Bundle;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCCheckedOutItem;
import com.selsanex.api.BCList;
import com.selsanex.view.widget.TextHeader;

public class BorrowingTotalItemsActivity extends BorrowingRenewAllActivity {
	
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextHeader header = new TextHeader(this);
		header.setCaption(R.string.total_items_title);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		startUpdate(false);
	}

	@Override
	public BCList<BCCheckedOutItem> getBCList(int page) throws Exception {
		BCApi api = new BCApi();
		api.cacheIfPossible = false;
		String sessionId = sessionManager.getSessionId();
		BCList<BCCheckedOutItem> items = api.getCheckedOutItems(sessionId, page, 10);
		// An empty page leaves the previous set in place, which may still be null. A later page
		// replaces an earlier one rather than adding to it, so renew-all covers only the last
		// non-empty page loaded.
		if (items.getBcObjects().size() != 0) {
			setCheckedItems(items.getBcObjects());
		}
		return items;
	}

	@Override
	public String getPageName() {
		return "/TotalItems";
	}

    @Override
    public void executeAfterAction(boolean forceUpdate) {
        startUpdate(true);
    }
}
