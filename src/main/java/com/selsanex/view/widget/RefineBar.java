/*
 * Drives the bar that shows the result count and a refine button. The constructor registers the
 * activity with the shared RefineManager. It also marks the button when any refine filters already
 * exist. Clicks are passed straight to the listener set with setOnRefineListener.
 */
package com.selsanex.view.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.RefineManager;

import java.text.MessageFormat;

/**
 * Refine segment bar.
 */
public class RefineBar implements View.OnClickListener {

	private Activity refineActivity;
	private View refineView;
	private TextView itemsFound;
	private Button refineButton;

	private View.OnClickListener refineListener;

	public RefineBar(Activity activity) {
		this.refineActivity = activity;
		refineView = activity.findViewById(R.id.refine_bar);

		itemsFound = (TextView) activity.findViewById(R.id.items_found);		
		refineButton = (Button) activity.findViewById(R.id.refine_button);
		refineButton.setOnClickListener(this);		

		RefineManager refineManager = ApplicationManager.getInstance().getRefineManager();
		refineManager.setRefineActivity(refineActivity);

		// Marked background when at least one filter is active, plain when the filter collection
		// is empty.
		int refineRsId = (refineManager.getRefineFilters().size() != 0) ? R.drawable.img_refine_mark : R.drawable.img_refine_common;
		refineButton.setBackgroundResource(refineRsId);
	}	

	/**
	 * Lets callers override the mark state set at construction, for example after filters change.
	 */
	public void setMark(Boolean marked) {
		int refineRsId = (marked) ? R.drawable.img_refine_mark : R.drawable.img_refine_common;
		refineButton.setBackgroundResource(refineRsId);
	}

	public void setItemsFound(int itemsCount) {
		String msg = refineActivity.getString(R.string.items_found);
		// The count is formatted as a locale number, so in an English locale 1234 shows as
		// "1,234".
		msg = MessageFormat.format(msg, itemsCount);
		itemsFound.setText(msg);
	}

	public void setOnRefineListener(View.OnClickListener l) {
		refineListener = l;
	}

	@Override
	public void onClick(View view) {
		// The listener must be set before the first click, because it is called without a check.
		refineListener.onClick(view);
	}

	public void setVisibility(int visibility) {
		refineView.setVisibility(visibility);
	}

}
