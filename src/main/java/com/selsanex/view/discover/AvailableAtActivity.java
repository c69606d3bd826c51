/*
 * Lists the branches passed in through the navigation manager's shared object, in the shared
 * branches layout, with the sort bar hidden. Tapping a branch opens its details screen only when
 * it has an address, a phone number or an email.
 */
package com.selsanex.view.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsanex.R;
import com.selsanex.adapter.BranchesListAdapter;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.branches.BranchDetailsActivity;
import com.selsanex.view.widget.BranchSortBar;
import com.selsanex.view.widget.TextHeader;

import java.util.List;

public class AvailableAtActivity extends DefaultMenuActivity implements AdapterView.OnItemClickListener
{
	private List<BCBranchInfo> branches;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		new TextHeader(this).setCaption(R.string.available_at);
		new BranchSortBar(this, myLocationManager).setVisibility(View.GONE);

		@SuppressWarnings({"unchecked"})
		List<BCBranchInfo> branches = (List<BCBranchInfo>)navigationManager.getSharedObject();
		// Kept in a field because onItemClick maps the tapped position straight into this list.
		this.branches = branches;

		BranchesListAdapter branchesAdapter = new BranchesListAdapter(this, myLocationManager);
		branchesAdapter.setBranches(branches);

		ListView branchesList = (ListView)findViewById(R.id.branches_list);
		branchesList.setOnItemClickListener(this);
		branchesList.setAdapter(branchesAdapter);
		// The shared slot is cleared once it has been read; the list stays referenced by this
		// field and by the adapter.
		navigationManager.setSharedObject(null);
	}

	@Override
	protected void setView()
	{
		setContentView(R.layout.branches_list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		BCBranchInfo branch = branches.get(position);
		// A branch that has none of the three contact fields is not opened, so tapping it does
		// nothing.
		if (branch.getAddress() != null ||
			branch.getPhoneNumber() != null ||
			branch.getEmail() != null)
		{
			navigationManager.startActivity(this, BranchDetailsActivity.class, branch);
		}
	}

	@Override
	public String getPageName()
	{
		return "/AvailableAt";
	}
}
