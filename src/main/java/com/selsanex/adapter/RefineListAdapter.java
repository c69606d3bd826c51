/*
 * Supplies a list widget with one row per filter of a search field, each showing a readable filter
 * value followed by its count in parentheses. setField must run first, because getCount and
 * getView read the filters from that field. getFormattedValue chooses a formatting rule by the
 * field id, and its result is parsed as HTML before display.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCField;
import com.selsanex.api.BCFilter;
import com.selsanex.manager.ApplicationManager;

import java.text.MessageFormat;
import java.util.Locale;

public class RefineListAdapter extends BaseAdapter {

	private Context context;
	private BCField field;

	public RefineListAdapter(Context ctx) {
		this.context = ctx;
	}

	public int getCount() {
		return field.getFilters().size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setField(BCField field) {
		this.field = field;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.refine_list_item, parent, false);
		}

		final TextView filterValue = (TextView) v.findViewById(R.id.filter_value);

		BCFilter filter = field.getFilters().get(position);

		filterValue.setText(Html.fromHtml(getFormattedValue(field.getFieldId(), filter)));
		return v;
	}

	private String getFormattedValue(String fieldId, BCFilter filter) {
		String value = filter.getValue();
		String formattedValue = value;
		// Genre, tone and about values are put into sentence case, so "SCIENCE FICTION" becomes
		// "Science fiction".
		if (BCField.TAG_GENRE.equals(fieldId) || BCField.TAG_TONE.equals(fieldId)
				|| BCField.TAG_ABOUT.equals(fieldId)) {
			formattedValue = Character.toUpperCase(value.charAt(0)) + value.substring(1).toLowerCase(Locale.US);
		} else if (BCField.FICTION_TYPE.equals(fieldId)) {
			// Known fiction types map to localized strings, and any other value is shown as sent.
			int resId = -1;
			if ("NONFICTION".equals(value)) {
				resId = R.string.nonfiction;
			} else if ("FICTION".equals(value)) {
				resId = R.string.fiction;
			} else if ("UNDETERMINED".equals(value)) {
				resId = R.string.undetermined;
			} else if ("GOVERNMENT_DOCUMENTS".equals(value)) {
				resId = R.string.government_documents;
			}
			if (resId != -1) {
				formattedValue = context.getString(resId);
			}
		} else if (BCField.LANGUAGE.equals(fieldId) || BCField.PRIMARY_LANGUAGE.equals(fieldId)) {
			// The application manager turns the language value into a language name.
			formattedValue = ApplicationManager.getInstance().languageNameFor(value);
		} else if (BCField.CIRC.equals(fieldId)) {
			// Every value except the non-circulating and online ones is shown as circulating.
			int resId = R.string.circulation;
			if ("NON_CIRC".equals(filter.getValue())) {
				resId = R.string.non_circulation;
			} else if ("ONLINE".equals(filter.getValue())) {
				resId = R.string.access_online;
			}
			formattedValue = context.getString(resId);
		}
		// The count is formatted without grouping or decimals, so the value "Fiction" with a count
		// of 1234 yields "Fiction (1234)".
		return MessageFormat.format("{0} ({1,number,#})", formattedValue, filter.getCount());
	}
}
