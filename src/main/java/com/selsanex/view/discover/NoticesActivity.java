/*
 * Lists notices for a set of user contents handed over through navigationManager's shared object.
 * Each content advisory becomes one entry, paired with the content it belongs to.
 */
package com.selsanex.view.discover;

import android.os.Bundle;

import com.selsanex.R;
import com.selsanex.api.BCContentAdvisory;
import com.selsanex.api.BCUserContent;

import java.util.List;

public class NoticesActivity extends UserContentsActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		textHeader.setCaption(R.string.notices);

		@SuppressWarnings("unchecked")
		List<BCUserContent> userContents = (List<BCUserContent>) navigationManager.getSharedObject();

		// A content with no advisories adds nothing, and one with three advisories adds three
		// entries.
		for (BCUserContent userContent : userContents)
		{
			for(BCContentAdvisory ca : userContent.getContentAdvisories()) {
				addUserContent(userContent, ca.getFormattedValue());
			}
		}
	}
}
