/*
 * Lists the checked-out items that are coming due, using the renew-all screen. getBCList supplies
 * the data for startUpdate: it loads up to 100 checked-out items in one request, keeps the
 * COMING_DUE ones as a single page, and passes them to setCheckedItems (null when there are none).
 * Resuming reloads without forcing; finishing an action forces a reload.
 */
package com.selsanex.view.borrowing;

import android.os.Bundle;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCCheckedOutItem;
import com.selsanex.api.BCList;
import com.selsanex.api.ItemStatus;
import com.selsanex.view.widget.TextHeader;

public class BorrowingNextDueActivity extends BorrowingRenewAllActivity {
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TextHeader(this).setCaption(R.string.next_due_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startUpdate(false);
    }

    @Override
    public BCList<BCCheckedOutItem> getBCList(int page) throws Exception {
        final BCApi api = new BCApi();

        /**
         * Always fetch fresh data, bypassing the cache
         */
        api.cacheIfPossible = false;
        // The page argument is ignored and the result reports one page, so the list holds the
        // coming-due items found among the first 100 checked-out items.
        BCList<BCCheckedOutItem> checkedOutItems = api.getCheckedOutItems(sessionManager.getSessionId(), 0, 100);
        BCList<BCCheckedOutItem> comingDueItems = new BCList<BCCheckedOutItem>();
        comingDueItems.setTotalPages(1);
        for (BCCheckedOutItem checkedOutItem : checkedOutItems.getBcObjects()) {
            if (checkedOutItem.getStatus() == ItemStatus.COMING_DUE) {
                comingDueItems.addBcObject(checkedOutItem);
            }
        }

        //Set the check items
        if (comingDueItems.getBcObjects().size() != 0)
            setCheckedItems(comingDueItems.getBcObjects());
        else
            setCheckedItems(null);

        return comingDueItems;
    }

    @Override
    public String getPageName() {
        return "/NextDue";
    }

    @Override
    public void executeAfterAction(boolean forceUpdate) {
        // Reloads with force after any action, whatever the forceUpdate argument says.
        startUpdate(true);
    }
}
