/*
 * Lists the quotations of user contents passed in through navigationManager's shared object,
 * adding one entry per quotation string paired with its content.
 */
package com.selsanex.view.discover;

import android.os.Bundle;

import com.selsanex.R;
import com.selsanex.api.BCUserContent;

import java.util.List;

public class QuotationsActivity extends UserContentsActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		textHeader.setCaption(R.string.quotations);

		@SuppressWarnings("unchecked")
		List<BCUserContent> userContents = (List<BCUserContent>) navigationManager.getSharedObject();

		// A content with several quotations adds one entry for each; one with no quotations adds
		// none.
		for (BCUserContent userContent : userContents)
		{
			for (String q : userContent.getQuotations())
				addUserContent(userContent, q);
		}
	}
}
