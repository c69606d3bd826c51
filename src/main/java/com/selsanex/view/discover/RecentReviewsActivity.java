package com.selsanex.view.discover;

import android.os.Bundle;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCList;
import com.selsanex.api.Bib;
import com.selsanex.api.Format;
import com.selsanex.view.BibListMenuActivity;
import com.selsanex.view.widget.TextHeader;

/**
 * Shows a paged list of recently reviewed bibs under a caption header. getBCList supplies each
 * page from the API with caching allowed, and onCreate starts loading only when the list is still
 * empty.
 */
public class RecentReviewsActivity extends BibListMenuActivity<Bib>
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        shouldRemoveItems = false;
        
        TextHeader textHeader = new TextHeader(this);
        textHeader.setCaption(R.string.recent_reviews);
        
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
		setContentView(R.layout.recent_reviews);
	}

	@Override
	public BCList<Bib> getBCList(int page) throws Exception
	{
		BCApi api = new BCApi();
		api.cacheIfPossible=true;
		// Same request as the main menu gallery, but paged 10 at a time, always allowing the
		// cache, and keeping bibs even when they have no cover.
		return api.getRecentlyReviewedBibs(Format.ANY, page, 10);
	}

	@Override
	public String getPageName() {
		return "/RecentReviews";
	}
}
