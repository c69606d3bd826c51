/*
 * Shows a paged list of recently added bibs that the user can narrow with refine filters.
 * getBCList is called with a page number; it fetches 10 bibs with the current filters, logs each
 * active filter, and stores the returned fields for the refine screen. It also posts the total
 * count to the refine bar through a Handler. Tapping refine opens RefineActivity with those fields
 * and closes this screen.
 */
package com.selsanex.view.discover;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCField;
import com.selsanex.api.BCList;
import com.selsanex.api.Bib;
import com.selsanex.api.Format;
import com.selsanex.manager.RefineManager;
import com.selsanex.utils.TrackersWrapper;
import com.selsanex.view.BibListMenuActivity;
import com.selsanex.view.widget.RefineBar;
import com.selsanex.view.widget.TextHeader;

import java.util.List;

public class RecentArrivalsActivity extends BibListMenuActivity<Bib> implements View.OnClickListener
{
    /**
     * Null until the first page has loaded, and onClick ignores taps until then.
     */
    private List<BCField> fields;
    private RefineBar refineBar;
    
    /**
     * Created together with the activity, so posted runnables run on that thread's looper.
     */
    private Handler handler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        shouldRemoveItems = false;
        
        TextHeader textHeader = new TextHeader(this);
        textHeader.setCaption(R.string.recent_arrivals);
        
        refineBar = new RefineBar(this);
        refineBar.setOnRefineListener(this);
        
        // Loads only when the list is empty, so bibs that are already present are not fetched
        // again.
        if(bibs.isEmpty())
        	startUpdate(false);
    }
    
    @Override
    public int getActionDialogTemplate(){
        return R.layout.action_dialog;
    }

	@Override
	protected void setView()
	{
		setContentView(R.layout.recent_arrivals);
	}
	
	@Override
	public void onClick(View v)
	{
    	if (fields == null)
    		return;

    	navigationManager.startActivity(this, RefineActivity.class, fields);
    	// This screen is closed after opening the refine screen, so it is not left behind it.
    	finish();
	}

	@Override
	public BCList<Bib> getBCList(int page) throws Exception 
	{
		BCApi api = new BCApi();
		api.cacheIfPossible=true;

		final BCList<Bib> bcList = api.getRecentlyAddedBibs(Format.ANY, false, page, 10, refineManager.getRefineFilters());

        // Tracking refine
        for (RefineManager.RefineFilter refineFilter : refineManager.getRefineFilters())
        {
            // Each active filter is logged as a tracking event, labelled with its screen name or,
            // when that is empty, with its field id.
            TrackersWrapper.trackEvent(this, "Refine", (refineFilter.screenName.equals("") ? refineFilter.fieldId : refineFilter.screenName), refineFilter.filterValue, 0);
        }
		
		fields = bcList.getFields();
		
		// The count is set through the handler so the refine bar is updated on the handler's
		// thread, whichever thread called getBCList.
		handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				refineBar.setItemsFound(bcList.getTotalCount());
			}
		});

		return bcList;
	}
	
	@Override
	public String getPageName() {
		return "/RecentArrivals";
	}
}
