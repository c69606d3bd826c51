/*
 * Shows the summaries screen: it sets the header caption and adds one entry per BCUserContent in
 * the shared list, using each item's summary text.
 */
package com.selsanex.view.discover;

import android.os.Bundle;

import com.selsanex.R;
import com.selsanex.api.BCUserContent;

import java.util.List;

public class SummariesActivity extends UserContentsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		textHeader.setCaption(R.string.summaries);
		
		@SuppressWarnings("unchecked")
		List<BCUserContent> summaries = (List<BCUserContent>) navigationManager.getSharedObject();

		for (BCUserContent summary : summaries) {
			addUserContent(summary, summary.getSummary());
		}
	}		
	
}
