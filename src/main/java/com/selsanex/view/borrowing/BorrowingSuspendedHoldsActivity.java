/*
 * Lists the user's suspended holds. The first load uses the hold list handed over by the previous
 * screen through navigationManager and shows it as a single page. Once the user refreshes, or an
 * action finishes, loads go to BCApi for fresh pages whenever the network manager reports internet
 * access.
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

public class BorrowingSuspendedHoldsActivity extends BibListMenuActivity<BCHold> {

	private TextView emptyView;
	/**
	 * Stays false until onRefresh runs, so the first loads never reach the network.
	 */
	private boolean updateRequired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextHeader header = new TextHeader(this);
        header.setCaption(R.string.suspended_holds_title);
		setSuspended(true);
    }
    
	@Override
	public BCList<BCHold> getBCList(int page) throws Exception {
		BCList<BCHold> holds = null;
		
		// Even after a refresh, having no internet falls back to the shared list. That list must
		// therefore still be a List of BCHold, or the cast on the next branch fails.
		if(updateRequired && ApplicationManager.getInstance().getNetworkManager().isInternetAvailable()){
			BCApi api = new BCApi();
			api.cacheIfPossible = false;
			String sessionId = sessionManager.getSessionId();
			holds = api.getHolds(sessionId, false, page, 10);
		}else{
			List<BCHold> cachedHolds = (List<BCHold>) navigationManager.getSharedObject();
			holds = new BCList<BCHold>();
			// The cached holds are shown as a single page so that paging stops after them.
			holds.setTotalPages(1);
			for(BCHold hold : cachedHolds){
				holds.addBcObject(hold);
			}
		}		
		return holds;
	}

	@Override
	protected void setView() {
		setContentView(R.layout.borrowing_holds);
	}
	
	@Override
	public int getActionDialogTemplate() {
		// Also sets applicationManager as a side effect whenever the base activity asks for the
		// template.
		applicationManager = ApplicationManager.getInstance();
		return R.layout.action_dialog3;
	}

	@Override
	public String getPageName() {
		return "/SuspendedHolds";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startUpdate(false);
	}

    @Override
    public void executeAfterAction(boolean forceUpdate) {
        onRefresh();
    }
    
    @Override
    public void onRefresh() {
    	// Set before startUpdate so that the reload triggered here fetches from the server.
    	updateRequired = true;
    	startUpdate(true);
    }
}
