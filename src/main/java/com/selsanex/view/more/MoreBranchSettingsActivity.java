/*
 * Lets the user pick a preferred pickup branch from a list, marking the current choice and saving
 * each new choice to preferences at once. The stored name, if any, becomes the initial mark, and
 * each tap replaces it. The header's done button just closes the screen, since nothing is left to
 * save.
 */
package com.selsanex.view.more;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.adapter.PreferredBranchesListAdapter;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.manager.PreferenceManager;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.widget.ButtonHeader;

import java.util.List;

public class MoreBranchSettingsActivity extends DefaultMenuActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    // BCBranchInfo list
    private List<BCBranchInfo> branches;
    // Selected branch name (null if no branch was selected)
    private String selectedBranchName;
    private PreferredBranchesListAdapter branchesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButtonHeader header = new ButtonHeader(this);
        header.setCaption(R.string.preferred_location_header);
        header.setOnDoneClickListener(this);

        // Library name
        TextView libraryName = (TextView) findViewById(R.id.library_name);
        libraryName.setText(R.string.library_name);

        // Loading list of branches for settings
        branches = applicationManager.getPickupBranches();
        branchesAdapter = new PreferredBranchesListAdapter(this);
        // The adapter gets the same list that onItemClick reads, so a row index maps straight to
        // an entry of branches.
        branchesAdapter.setBranches(branches);

        // Loading selected branch name
        String preferenceBranchName = preferenceManager.getValue(PreferenceManager.PREFERRED_BRANCH_NAME);
        // A null or empty stored name leaves no row marked and selectedBranchName null.
        if (!StringUtils.isNullOrEmpty(preferenceBranchName)) {
            branchesAdapter.setSelectedBranchName(preferenceBranchName);
            selectedBranchName = preferenceBranchName;
        }

        // Creating list of branches
        ListView branchMenu = (ListView) findViewById(R.id.branch_menu_list);
        branchMenu.setAdapter(branchesAdapter);
        branchMenu.setOnItemClickListener(this);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.more_branch_settings);
    }

    /**
     * Catching branch name selecting action.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Tapping the third row stores the name of branches.get(2), marks it in the adapter and
        // redraws the list so the rows reflect the new mark.
        selectedBranchName = branches.get(index).getName();
        branchesAdapter.setSelectedBranchName(selectedBranchName);
        preferenceManager.putValue(PreferenceManager.PREFERRED_BRANCH_NAME, selectedBranchName);
        branchesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Closing needs no save step because onItemClick has already written the choice.
        finish();
    }

    @Override
    public String getPageName() {
        return "/MobilePreferredLocation";
    }
}
