/*
 * Lists the holds that are ready for pickup. After a refresh, when online, it reads every page of
 * the user's holds and keeps only the READY_FOR_PICKUP ones. Otherwise it shows the holds the
 * previous screen passed through the navigation manager. In both cases the result is given to the
 * list as one page.
 */
package com.selsanex.view.borrowing;

import android.os.Bundle;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCHold;
import com.selsanex.api.BCList;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.view.BibListMenuActivity;
import com.selsanex.view.widget.TextHeader;

import java.util.ArrayList;
import java.util.List;

public class BorrowingAvailableNowActivity extends BibListMenuActivity<BCHold> {

    /**
     * Set on refresh and never reset, so later loads also query the server when online.
     */
    private boolean updateRequired = false;
    private List<BCHold> holds = new ArrayList<BCHold>();
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TextHeader(this).setCaption(R.string.ready_for_pickup);
    }

    @Override
    protected void onResume() {
        super.onResume();
            startUpdate(false);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.borrowing_holds);
    }

    public int getActionDialogTemplate() {
        return R.layout.action_dialog5;
    }

    public BCList<BCHold> getBCList(int page) throws Exception {
        if (updateRequired && ApplicationManager.getInstance().getNetworkManager().isInternetAvailable()) {
            BCApi api = new BCApi();
            api.cacheIfPossible = false;
            String sessionId = sessionManager.getSessionId();
            holds.clear();
            // Pages are counted from 0 and fetched ten at a time until the count reaches the
            // server's total. With totalPages 3, pages 0, 1 and 2 are read; a total of 0 still
            // reads page 0 once.
            int pages = 0;
            int totalPages = 0;
            do {
                BCList<BCHold> holdsList = api.getHolds(sessionId, true, pages, 10);
                for (BCHold hold : holdsList.getBcObjects()) {
                    // Holds with any other status are skipped.
                    switch (hold.getStatus()) {
                        case READY_FOR_PICKUP:
                            holds.add(hold);
                            break;
                    }
                }
                pages++;
                totalPages = holdsList.getTotalPages();
            } while (pages < totalPages);
        } else {
            holds = (List<BCHold>) navigationManager.getSharedObject();
        }
        BCList<BCHold> holdsList = new BCList<BCHold>();
        // After filtering, the server's page counts no longer fit, so all kept holds go into one
        // page.
        holdsList.setTotalPages(1);
        for (BCHold hold : holds) {
            holdsList.addBcObject(hold);
        }
        return holdsList;
    }

    @Override
    public String getPageName() {
        return "/ReadyForPickup";
    }

    @Override
    public void executeAfterAction(boolean forceUpdate) {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        updateRequired = true;
        startUpdate(true);
    }
}
