/*
 * Supplies a list widget with one text row per string resource id in menuTexts, using the
 * default_menu_item layout and reusing any convertView the list passes back. setMenuTexts must run
 * before the list asks for its count. Subclasses use the protected fields and supply their own row
 * layout.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsanex.R;

public class DefaultMenuListAdapter extends BaseAdapter {

	protected Context ctx;
	protected int[] menuTexts;

	public DefaultMenuListAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public int getCount() {
		return menuTexts.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setMenuTexts(int[] menuTexts) {
		this.menuTexts = menuTexts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.default_menu_item, parent, false);
		}

		assert v != null;
		final TextView itemText = (TextView) v.findViewById(R.id.main_menu_item_text);
		// If the layout has no view with this id, the row is returned without text.
		if (itemText != null) {
			itemText.setText(menuTexts[position]);
		}
		return v;
	}
}
