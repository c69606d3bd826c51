/*
 * Fills the inherited user-content list with comment entries, using each entry's comment text. The
 * entries come from the navigation manager's shared object, which must be a List of BCUserContent.
 */
package com.selsanex.view.discover;

import android.os.Bundle;

import com.selsanex.R;
import com.selsanex.api.BCUserContent;

import java.util.List;

public class CommentsActivity extends UserContentsActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		textHeader.setCaption(R.string.comments);

		@SuppressWarnings({"unchecked"})
		List<BCUserContent> comments = (List<BCUserContent>)navigationManager.getSharedObject();

		for (BCUserContent comment : comments)
		{
			addUserContent(comment, comment.getComment());
		}
	}
}
