/*
 * Fills the inherited user-content list with age entries, using each entry's formatted age as its
 * text. The entries come from the navigation manager's shared object, which must be a List of
 * BCUserContent.
 */
package com.selsanex.view.discover;

import android.os.Bundle;

import com.selsanex.R;
import com.selsanex.api.BCUserContent;

import java.util.List;

public class AgesActivity extends UserContentsActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		textHeader.setCaption(R.string.age);

		@SuppressWarnings({"unchecked"})
		List<BCUserContent> ages = (List<BCUserContent>)navigationManager.getSharedObject();

		for (BCUserContent age : ages)
		{
			addUserContent(age, age.getFormattedAge());
		}
	}
}
