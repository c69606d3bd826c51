/*
 * Supplies a list widget with one row per plain string in menuTexts, using the same more_menu_item
 * layout as the resource-id menu and inflating a new row on each call. setMenuTexts must run
 * before the list asks for its count, because the array starts null.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsanex.R;

public class MoreStringMenuListAdapter extends BaseAdapter {

	protected Context ctx;
	/**
	 * The strings are shown as given rather than looked up as resources.
	 */
	protected String[] menuTexts;

	public MoreStringMenuListAdapter(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return menuTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMenuTexts(String[] menuTexts) {
		this.menuTexts = menuTexts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		
		LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.more_menu_item, parent, false);

		final TextView itemText = (TextView) v.findViewById(R.id.more_menu_item_text);
		if (itemText != null) {
			itemText.setText(menuTexts[position]);
		}

		return v;
	}
}
