/*
 * Supplies a list widget with one row per branch holiday closure, showing the holiday name and its
 * formatted date. The caller hands over the closures with setHolidayClosures. getCount and getView
 * then read that same list by position, and each call to getView inflates a new row from the
 * branch_holiday_closure_item layout.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCBranchHolidayClosure;

import java.util.List;

public class BrancheHolidayClosuresAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts null, and getCount and getView both dereference it, so setHolidayClosures must run
	 * before the adapter is attached to a list.
	 */
	private List<BCBranchHolidayClosure> holidayClosures;

	public BrancheHolidayClosuresAdapter(Context ctx) {
		context = ctx;
	}

	public int getCount() {
		return holidayClosures.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setHolidayClosures(List<BCBranchHolidayClosure> holidayClosures) {
		this.holidayClosures = holidayClosures;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		LayoutInflater vi;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.branch_holiday_closure_item, parent, false);

		assert v != null;
		final TextView holidayName = (TextView) v.findViewById(R.id.holiday_name);
		final TextView holidayDate = (TextView) v.findViewById(R.id.holiday_date);

		BCBranchHolidayClosure holidayClosure = holidayClosures.get(position);
		holidayName.setText(holidayClosure.getHolidayName());
		holidayDate.setText(holidayClosure.getFormattedDate());
		
		return v;
	}

}
