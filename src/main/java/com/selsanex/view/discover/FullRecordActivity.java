/*
 * Builds a name/value table of a bib's bibliographic details. onCreate checks each field of the
 * shared Bib in a fixed order and queues a RecordItem for every field that has a value.
 * updateRecordView then inflates one row per queued item, with 1-pixel gray dividers between rows.
 * Fields that are empty, zero or null produce no row, so the table only lists what the record
 * holds. The order of the checks in onCreate is the order of the rows on screen.
 */
package com.selsanex.view.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.Bib;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.widget.TextHeader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FullRecordActivity extends DefaultMenuActivity
{
	/**
	 * Pairs a label's string resource id with the text shown next to it.
	 */
	private static class RecordItem
	{
		public int resId;
		public String value;
	}

	private List<RecordItem> items = new ArrayList<RecordItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new TextHeader(this).setCaption(R.string.full_record);

		Bib bib = (Bib)navigationManager.getSharedObject();
		if (bib.getAddedAuthors().size() != 0)
		{
			// Only the first additional contributor is shown, even when there are several.
			addRecordItem(R.string.additional_contributors, bib.getAddedAuthors().get(0));
		}

		if (bib.getPublishers() != null && bib.getPublishers().size() != 0)
		{
			// Only the first publisher is shown.
			addRecordItem(R.string.publisher, bib.getPublishers().get(0));
		}

		// A page count of zero is skipped, so records without a count get no pages row.
		if (bib.getPages() != 0)
		{
			addRecordItem(R.string.pages, Integer.toString(bib.getPages()));
		}

		if (bib.getSeries().size() != 0)
		{
			addRecordItem(R.string.series, bib.getSeries().get(0));
		}

		if (!StringUtils.isNullOrEmpty(bib.getEdition()))
		{
			addRecordItem(R.string.edition, bib.getEdition());
		}

		if (bib.getIsbns().size() != 0)
		{
			// ISBNs, languages and notes show every entry joined with commas. Contributors,
			// publishers, series, performers and suitability show only their first entry.
			addRecordItem(R.string.isbn, StringUtils.join(bib.getIsbns(), ','));
		}

		if (bib.getLanguages().size() != 0)
		{
			addRecordItem(R.string.language, StringUtils.join(bib.getLanguages(), ','));
		}

		if (!StringUtils.isNullOrEmpty(bib.getCredits()))
		{
			addRecordItem(R.string.credits, bib.getCredits());
		}

		if (bib.getPerformers().size() != 0)
		{
			addRecordItem(R.string.performers, bib.getPerformers().get(0));
		}

		if (bib.getSuitability().size() != 0)
		{
			addRecordItem(R.string.suitability, bib.getSuitability().get(0));
		}

		if (bib.getNotes().size() != 0)
		{
			addRecordItem(R.string.notes, StringUtils.join(bib.getNotes(), ','));
		}

		if (!StringUtils.isNullOrEmpty(bib.getStatementOfResponsibility()))
		{
			addRecordItem(R.string.stetementOfResponsibility, bib.getStatementOfResponsibility());
		}

		if (!StringUtils.isNullOrEmpty(bib.getPhysicalDescription()))
		{
			addRecordItem(R.string.physicalDescription, bib.getPhysicalDescription());
		}

		// Rows are built once, after every item has been queued.
		updateRecordView();
	}

	@Override
	protected void setView()
	{
		setContentView(R.layout.full_record);
	}

	private void addRecordItem(int resId, String value)
	{
		RecordItem item = new RecordItem();
		item.resId = resId;
		item.value = value;
		items.add(item);
	}

	private void updateRecordView()
	{
		LinearLayout fullRecord = (LinearLayout)findViewById(R.id.full_record_list);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		for (Iterator<RecordItem> iterator = items.iterator(); iterator.hasNext();)
		{
			RecordItem item = iterator.next();
			View recordView = inflater.inflate(R.layout.record_item, null);
			assert recordView != null;

			TextView recordName = (TextView)recordView.findViewById(R.id.record_name);
			TextView recordValue = (TextView)recordView.findViewById(R.id.record_value);

			// The int overload of setText resolves the label as a string resource, not as a
			// number.
			recordName.setText(item.resId);
			recordValue.setText(item.value);

			fullRecord.addView(recordView);

			// Dividers go only between rows. For example, four items give four rows and three
			// dividers.
			if (iterator.hasNext())
			{
				View divider = new View(this);
				divider.setBackgroundColor(getResources().getColor(R.color.gray_border));
				fullRecord.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
			}
		}
	}

	@Override
	public String getPageName()
	{
		return "/FullRecord";
	}
}
