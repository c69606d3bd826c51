/*
 * Shows a bib's table of contents under a header. Each entry gets its own inflated text row, and
 * 1-pixel gray dividers separate the rows. The bib comes from the navigation manager's shared
 * object.
 */
package com.selsanex.view.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.Bib;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.widget.TextHeader;

import java.util.Iterator;

public class ContentsActivity extends DefaultMenuActivity
{
	private Bib bib;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new TextHeader(this).setCaption(R.string.contents);

		bib = (Bib)navigationManager.getSharedObject();
		// When contents is null, no rows are built and only the header shows.
		if (bib.getContents() != null)
		{
			updateContentsView();
		}
	}

	@Override
	protected void setView()
	{
		setContentView(R.layout.bib_contents);
	}

	private void updateContentsView()
	{
		LinearLayout bibContents = (LinearLayout)findViewById(R.id.bib_contents_list);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		for (Iterator<String> iterator = bib.getContents().iterator(); iterator.hasNext();)
		{
			TextView contentView = (TextView)inflater.inflate(R.layout.content_item3, null);
			assert contentView != null;

			contentView.setText(iterator.next());
			bibContents.addView(contentView);

			// Dividers go only between entries, none after the last one. For example, three
			// entries give three rows and two dividers.
			if (iterator.hasNext())
			{
				View divider = new View(this);
				divider.setBackgroundColor(getResources().getColor(R.color.gray_border));
				bibContents.addView(divider, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 1));
			}
		}
	}

	@Override
	public String getPageName()
	{
		return "/Contents";
	}
}
