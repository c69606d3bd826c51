/*
 * Lists the user's active holds, ten per page. Data comes from the server only after a refresh or
 * after an action on a hold. Before that, for example on each resume, the screen shows the holds
 * the previous screen passed through the navigation manager's shared object.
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

import java.util.List;

public class BorrowingActiveHoldsActivity extends BibListMenuActivity<BCHold> {

    /**
     * Set by onRefresh and never cleared, so every load after the first refresh goes to the server
     * when online.
     */
    private boolean updateRequired = false;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TextHeader(this).setCaption(R.string.active_holds_title);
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
        return R.layout.action_dialog2;
    }

    /**
     * When a refresh is pending and the device is online, this fetches page `page` from the API
     * with caching off. Otherwise it wraps the shared holds in a single page, so offline the
     * passed list is shown even after a refresh.
     */
    public BCList<BCHold> getBCList(int page) throws Exception {
        BCList<BCHold> holdsList;
        if (updateRequired && ApplicationManager.getInstance().getNetworkManager().isInternetAvailable()) {
            BCApi api = new BCApi();
            api.cacheIfPossible = false;
            String sessionId = sessionManager.getSessionId();
            holdsList = api.getHolds(sessionId, true, page, 10);
        } else {
            List<BCHold> holds = (List<BCHold>) navigationManager.getSharedObject();
            holdsList = new BCList<BCHold>();
            holdsList.setTotalPages(1);
            for (BCHold hold : holds) {
                holdsList.addBcObject(hold);
            }
        }
        return holdsList;
    }

    @Override
    public String getPageName() {
        return "/ActiveHolds";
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
