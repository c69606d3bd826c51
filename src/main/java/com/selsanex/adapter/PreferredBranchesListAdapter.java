/*
 * Feeds a list of branches to an Android list as single-choice rows, ticking the row whose name
 * matches the selected branch name. The caller sets the branch list and the selected name, and the
 * list view then asks for the count and for one row per position through getView.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.selsanex.api.BCBranchInfo;

import java.util.List;

public class PreferredBranchesListAdapter extends BaseAdapter {

	private Context ctx;
	private List<BCBranchInfo> branches;
	/**
	 * Compared by equals with each branch name; when it is null, no row is ticked.
	 */
	private String selectedBranchName;

	public PreferredBranchesListAdapter(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * setBranches must be called first, because branches is null until then.
	 */
	public int getCount() {
		return branches.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setBranches(List<BCBranchInfo> branches) {
		this.branches = branches;
	}

	public void setSelectedBranchName(String selectedBranchName) {
		this.selectedBranchName = selectedBranchName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so only a fresh row is inflated from the platform's single-choice
		// layout, whose text1 view is a CheckedTextView.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		assert convertView != null;
		CheckedTextView branchName = (CheckedTextView) convertView.findViewById(android.R.id.text1);

		String name = branches.get(position).getName();
		branchName.setText(name);
		// The check state is set on every call so that a recycled row does not keep the tick of
		// the branch it showed before.
		branchName.setChecked(name != null && name.equals(selectedBranchName));

		return convertView;
	}
}
