/*
 * Supplies a list widget with one row per fine, showing a title, the message date and a dollar
 * amount. Rows are recycled through a ViewHolder kept in the view tag. The list starts empty, so
 * the adapter can be attached before any data arrives. setFines swaps in the caller's list, and
 * clear empties whichever list is current.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCFine;
import com.selsanex.utils.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FinesListAdapter extends BaseAdapter {

	private Context context;
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM dd, yyyy");
	/**
	 * Always two decimals: 5 shows as "$5.00" and 0.5 as "$0.50".
	 */
	private DecimalFormat numberFormatter = new DecimalFormat("##0.00");
	private List<BCFine> fines = new ArrayList<BCFine>();

	public FinesListAdapter(Context ctx) {
		context = ctx;
	}

	/**
	 * Empties the list in place. After setFines, that list is the caller's own, so the caller's
	 * list is emptied too.
	 */
	public void clear() {
		fines.clear();
	}

	public int getCount() {
		return fines.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setFines(List<BCFine> fines) {
		this.fines = fines;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.borrowing_fines_item, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.fines_item_title);
			holder.messageDate = (TextView) convertView.findViewById(R.id.fines_item_date);
			holder.amount = (TextView) convertView.findViewById(R.id.fines_item_amount);
			convertView.setTag(holder);
		}
		BCFine fine = fines.get(position);

		holder = (ViewHolder) convertView.getTag();
		String title = fine.getTitle();
		// Uses the fine's message when the title is null or empty.
		holder.title.setText(StringUtils.isNullOrEmpty(title) ? fine.getMessage() : title);
		// Stays empty when there is no date, so a recycled row does not keep an older date.
		String messageDate = "";
		if (fine.getMessageDate() != null) {
			messageDate = dateFormatter.format(fine.getMessageDate());
		}
		holder.messageDate.setText(messageDate);
		holder.amount.setText("$" + numberFormatter.format(fine.getAmount()));

		return convertView;
	}

	private static class ViewHolder {
		public TextView title;
		public TextView messageDate;
		public TextView amount;
	}
}
