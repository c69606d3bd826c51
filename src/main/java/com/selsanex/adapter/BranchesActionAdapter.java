/*
 * Supplies a list widget with the contact actions of one branch: its address with zip code, its
 * phone number, and its email when it has one. setBranch must run before the list queries the
 * adapter, because getCount and getView read the branch directly. Positions map to actions in a
 * fixed order, so the row count and the switch in getView must stay in step.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.utils.StringUtils;

public class BranchesActionAdapter extends BaseAdapter {

	private Context context;
	private BCBranchInfo branch;

	public BranchesActionAdapter(Context ctx) {
		context = ctx;
	}

	public int getCount() {
		// Email sits at the last position, so leaving it out drops the count from 3 to 2 without
		// shifting the address and phone rows.
		return StringUtils.isNullOrEmpty(branch.getEmail()) ? 2 : 3;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setBranch(BCBranchInfo branch) {
		this.branch = branch;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		View v;
		LayoutInflater vi;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.branch_action_item, parent, false);

		assert v != null;
		final TextView actionText = (TextView) v.findViewById(R.id.action_text);
		final ImageView actionImage = (ImageView) v.findViewById(R.id.action_image);

		switch (position) {
		case 0:
			// The address and the zip code share one row, on two lines.
			actionText.setText(branch.getAddress() + "\n" + branch.getZipCode());
			actionImage.setImageResource(R.drawable.btn_branch_target_inactive);
			break;

		case 1:
			actionText.setText(branch.getPhoneNumber());
			actionImage.setImageResource(R.drawable.btn_branch_phone_inactive);
			break;

		case 2:
			actionText.setText(branch.getEmail());
			actionImage.setImageResource(R.drawable.btn_branch_envelope_inactive);
			break;
		default:
			break;
		}
		return v;
	}

}
