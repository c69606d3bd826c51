/*
 * Shows the same rows as its parent, filled from the inherited menuTexts resource ids, but
 * inflates each row from the more_menu_item layout on every call.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsanex.R;

public class MoreMenuListAdapter extends DefaultMenuListAdapter {

	public MoreMenuListAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		
		LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.more_menu_item, parent, false);

		// This is null when the layout lacks that id, and the row is then returned blank.
		final TextView itemText = (TextView) v.findViewById(R.id.more_menu_item_text);
		if (itemText != null) {
			itemText.setText(menuTexts[position]);
		}

		return v;
	}
}
