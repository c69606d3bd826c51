/*
 * Supplies a list widget of shelf menu rows. Each row takes a label and a badge background from
 * menuItems, and an optional count from shelvesData at the same position. Rows get top, middle,
 * bottom or single backgrounds so the list draws as one grouped block. setMenuItems must run
 * before the list asks for its count.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsanex.R;

public class ShelvesMenuListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each entry is a pair: index 0 is the label string resource and index 1 is the badge
	 * background drawable.
	 */
	private int[][] menuItems;
	public int[] shelvesData;
	private boolean isEBooksEnabled = false;

	public ShelvesMenuListAdapter(Context ctx) {
		context = ctx;
	}

	public int getCount() {
		return menuItems.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setMenuItems(int[][] menuItems, boolean isEBooksEnabled) {
		this.menuItems = menuItems;
		this.isEBooksEnabled = isEBooksEnabled;
	}

	public void setShelvesData(int[] shelvesData) {
		this.shelvesData = shelvesData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.borrowing_menu_item, parent, false);
		} else {
			v = convertView;
		}

		// With three rows, positions 0, 1 and 2 get the top, middle and bottom shapes, and a lone
		// row gets the single shape.
		if (menuItems.length == 1) {
			v.setBackgroundResource(R.drawable.menu_button_single);
		} else if (position == 0) {
			v.setBackgroundResource(R.drawable.menu_button_top);
		} else if (position == menuItems.length - 1) {
			v.setBackgroundResource(R.drawable.menu_button_bottom);
		} else {
			v.setBackgroundResource(R.drawable.menu_button);
		}

		final TextView rowText = (TextView) v.findViewById(R.id.borrowing_menu_item_text);
		rowText.setText(menuItems[position][0]);

		final TextView quantity = (TextView) v.findViewById(R.id.borrowing_menu_item_quantity);
		quantity.setBackgroundResource(menuItems[position][1]);
		if (shelvesData != null) {
			quantity.setText(shelvesData[position] + "");
		} else {
			quantity.setText("");
		}
		// With e-books enabled, the first row hides its badge. Every other row sets the badge
		// visible again, so a recycled row is not left hidden.
		if (isEBooksEnabled && position == 0) {
			quantity.setVisibility(View.GONE);
		} else {
			quantity.setVisibility(View.VISIBLE);
		}

		return v;
	}

}
