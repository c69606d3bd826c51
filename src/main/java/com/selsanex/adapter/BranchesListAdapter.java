/*
 * Supplies a list widget with one row per branch, showing a display name, the address, and the
 * distance from the device's current location when one is known. Rows are recycled through a
 * ViewHolder stored as the view tag, so findViewById runs only for newly inflated rows. The
 * location is read from the shared manager on every getView, so distances follow the latest fix
 * whenever rows are redrawn.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.manager.MyLocationManager;
import com.selsanex.settings.Constants;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.List;

public class BranchesListAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * Always one decimal digit, and the integer part is optional: 2.36 shows as "2.4" and 0.5 as
	 * ".5".
	 */
	private DecimalFormat numberFormatter = new DecimalFormat("#####.0");
	private MyLocationManager locationManager;
	private List<BCBranchInfo> branches;

	public BranchesListAdapter(Context ctx, MyLocationManager locationManager) {
		this.ctx = ctx;
		this.locationManager = locationManager;
	}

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

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder holder;
		if (converView == null) {
			LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			converView = vi.inflate(R.layout.branches_item, parent, false);
			holder = new ViewHolder();
			assert converView != null;
			holder.branchName = (TextView) converView.findViewById(R.id.branch_name);
			holder.branchAddress = (TextView) converView.findViewById(R.id.branch_address);
			holder.branchDistance = (TextView) converView.findViewById(R.id.branch_distance);
			converView.setTag(holder);
		}
		// The holder is read back from the tag on both paths, so recycled and fresh rows are
		// filled the same way.
		holder = (ViewHolder) converView.getTag();

		BCBranchInfo branch = branches.get(position);

		// The short name wins whenever it is non-null, even if empty; otherwise the full name is
		// shown.
		if (branch.getShortName() != null) {
			holder.branchName.setText(branch.getShortName());
		} else {
			holder.branchName.setText(branch.getName());
		}

		holder.branchAddress.setText(branch.getAddress());

		Location location = locationManager.getLocation();
		if (location != null) {
			float distance = branch.getDistanceTo(location);
			String msg;
			// The chosen unit string serves as a MessageFormat pattern, and the formatted distance
			// is its first argument.
			if (Constants.USES_METRIC) {
				msg = ctx.getString(R.string.km);
			} else {
				msg = ctx.getString(R.string.mi);
			}
			msg = MessageFormat.format(msg, numberFormatter.format(distance));
			holder.branchDistance.setText(msg);
		} else {
			// Cleared so that a recycled row does not keep a previous branch's distance.
			holder.branchDistance.setText("");
		}

		return converView;
	}

	private static class ViewHolder {
		public TextView branchName;
		public TextView branchAddress;
		public TextView branchDistance;
	}
}
