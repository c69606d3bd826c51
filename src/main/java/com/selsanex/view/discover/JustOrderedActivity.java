/*
 * Shows a paged list of recently added bibs, 10 per page, narrowed by the refine manager's active
 * filters. Loaded items are not removed from the list. Each fetch tracks every active filter,
 * keeps the response's refine fields and posts the total count to the RefineBar. Clicking the bar
 * opens RefineActivity with those fields and finishes this screen.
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

public class JustOrderedActivity extends BibListMenuActivity<Bib> implements View.OnClickListener
{
	private Handler handler = new Handler();
	private RefineBar refineBar;
	private List<BCField> fields;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		shouldRemoveItems = false;

		new TextHeader(this).setCaption(R.string.just_ordered);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The RefineBar is recreated and relinked on every resume. The first page is fetched only
		// when no bibs are loaded yet.
		refineBar = new RefineBar(this);
		refineBar.setOnRefineListener(this);
		if (bibs.isEmpty()) startUpdate(false);
	}

	@Override
	public int getActionDialogTemplate()
	{
		return R.layout.action_dialog;
	}

	@Override
	protected void setView()
	{
		setContentView(R.layout.just_ordered);
	}

	@Override
	public void onClick(View v)
	{
		// fields stays null until a fetch has returned, so clicks before then are ignored.
		if (fields != null)
		{
			navigationManager.startActivity(this, RefineActivity.class, fields);
			finish();
		}
	}

	@Override
	public BCList<Bib> getBCList(int page) throws Exception
	{
		BCApi api = new BCApi();
		api.cacheIfPossible = true;
		// The same filter list is sent with the request and tracked below; the page size is fixed
		// at 10.
		final BCList<Bib> bcList = api.getRecentlyAddedBibs(Format.ANY, true, page, 10, refineManager.getRefineFilters());

		for (RefineManager.RefineFilter filter : refineManager.getRefineFilters())
		{
			// Each active filter is logged as a Refine event on every page fetch. It is labelled
			// with its screen name, or with its field id when the screen name is empty.
			TrackersWrapper.trackEvent(this, "Refine",
				filter.screenName.equals("") ? filter.fieldId : filter.screenName,
				filter.filterValue,
				0);
		}

		fields = bcList.getFields();

		// The count update goes through the handler so the RefineBar is changed on the UI thread.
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
	public String getPageName()
	{
		return "/JustOrdered";
	}
}
