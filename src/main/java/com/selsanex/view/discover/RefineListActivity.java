/*
 * Lists the values of one refine field so the user can pick one. onCreate removes the values
 * already applied for that field and hands the field to RefineListAdapter. A tap turns the chosen
 * value into a RefineFilter in refineManager, records a tracking event, restarts the result screen
 * and finishes. For the language field, a checkbox switches the adapter to the primary-language
 * field from data.fields index 1, and taps then read that field's values.
 */
package com.selsanex.view.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;

import com.selsanex.R;
import com.selsanex.adapter.RefineListAdapter;
import com.selsanex.api.BCField;
import com.selsanex.api.BCFilter;
import com.selsanex.manager.RefineManager.RefineFilter;
import com.selsanex.utils.TrackersWrapper;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.discover.RefineActivity.RefineListData;
import com.selsanex.view.search.EbooksAndAudiobooksActivity;
import com.selsanex.view.widget.TextHeader;

import java.util.Iterator;
import java.util.List;

public class RefineListActivity extends DefaultMenuActivity implements OnItemClickListener, OnCheckedChangeListener {
	
	private RefineListAdapter adapter;
	
	private BCField field;
	private List<BCFilter> filters;
	
	private CheckBox primaryLanguage;
	
	private BCField primaryLanguageField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 RefineListData data = (RefineListData) navigationManager.getSharedObject();
		
		// The field to list is always at index 0 of the shared RefineListData.
		field = data.fields.get(0);
		filters = field.getFilters();

		TextHeader textHeader = new TextHeader(this);
		textHeader.setCaption(data.textResId);

		// For each applied filter on this field, removes the first value equal to it from the list
		// returned by getFilters, so applied values are not offered again.
		for (RefineFilter filter : refineManager.getRefineFilters()) {

			if (filter.fieldId.equals(field.getFieldId())) {
				for (Iterator<BCFilter> iter = filters.iterator(); iter.hasNext();) {
					BCFilter f = iter.next();
					if (filter.filterValue.equals(f.getValue())) {
						iter.remove();
						break;
					}
				}
			}
		}

		primaryLanguage = (CheckBox) findViewById(R.id.primary_language);
		// The listener is set for every field, but the checkbox is made visible only for LANGUAGE,
		// so for other fields it stays unchecked.
		primaryLanguage.setOnCheckedChangeListener(this);
		if (BCField.LANGUAGE.equals(field.getFieldId())) {
			primaryLanguage.setVisibility(View.VISIBLE);
			primaryLanguageField = data.fields.get(1);
		}

		adapter = new RefineListAdapter(this);
		adapter.setField(field);

		ListView listView = (ListView) findViewById(R.id.refine_filters_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void setView() {
		setContentView(R.layout.refine_list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RefineFilter refineFilter = new RefineFilter();

		// Unchecked, the position indexes the pruned filters list; checked, it indexes the
		// primary-language field's own list, which is not pruned.
		if (!primaryLanguage.isChecked()) {
			refineFilter.fieldId = field.getFieldId();
			refineFilter.filterValue = filters.get(position).getValue();
		} else {
			refineFilter.fieldId = primaryLanguageField.getFieldId();
			BCFilter filter = primaryLanguageField.getFilters().get(position);
			refineFilter.filterValue = filter.getValue();
		}
		
		refineManager.addRefineFilter(refineFilter);
		// The event records the field id and the chosen value.
		TrackersWrapper.trackEvent(this, "Refine", refineFilter.fieldId, refineFilter.filterValue, 0);


		// The "a" extra is passed when the result screen is EbooksAndAudiobooksActivity, as in
		// RefineActivity.
		if (refineManager.getRefineActivity() instanceof EbooksAndAudiobooksActivity) {
			navigationManager.startActivity(RefineListActivity.this, refineManager.getRefineActivity().getClass(), "a");
		} else {
			navigationManager.startActivity(RefineListActivity.this, refineManager.getRefineActivity().getClass());
		}

		this.finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Switching the adapter's field keeps list positions in line with the list onItemClick
		// reads for the same checkbox state.
		adapter.setField(isChecked ? primaryLanguageField : field);
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public String getPageName() {
		return "/RefineList";
	}
	
}
