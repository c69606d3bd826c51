/*
 * Shows which branches hold copies of one title, named by the bib id the previous screen passes
 * through the navigation manager. A background task fetches the items, drops those without a
 * branch name and sorts them by branch name. A posted runnable then gives them to the adapter on
 * the UI thread. The sort bar re-sorts the loaded list by name or by distance from the current
 * location. Tapping a row opens that branch's details when the branch has contact data, and
 * swipe-to-refresh repeats the fetch.
 */
package com.selsanex.view.borrowing;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsanex.R;
import com.selsanex.adapter.AvailabilityDetailsAdapter;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.api.BCLibraryItem;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.branches.BranchDetailsActivity;
import com.selsanex.view.widget.BranchSortBar;
import com.selsanex.view.widget.TextHeader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BorrowingAvailabilityDetailsActivity extends DefaultMenuActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private AvailabilityDetailsAdapter adapter;
    private List<BCLibraryItem> libraryItems;
    private BranchSortBar sortBar;
    private String bibId;
    /**
     * Pickup branches keyed by id, used to look up a tapped item's branch and by the distance
     * sort.
     */
    private Map<String, BCBranchInfo> branchesMap = new HashMap<String, BCBranchInfo>();
    /**
     * Created on the UI thread along with the activity, so runnables posted from the background
     * task run there.
     */
    private Handler handler = new Handler();
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onRefresh() {
        // The swipe spinner is turned off at once; the load's own progress indicator is dismissed
        // when the task's posted runnable runs.
        swipeRefreshLayout.setRefreshing(false);
        new AvailabilityDetailsAsyncTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        new TextHeader(this).setCaption(R.string.availability_details);

        sortBar = new BranchSortBar(this, myLocationManager);

        sortBar.setOnSortClickListener(this);

        if (getResources().getBoolean(R.bool.single_library)) {
            // Builds with a single library have no branches to order, so the sort bar is hidden.
            sortBar.setVisibility(View.GONE);
        }

        bibId = (String) navigationManager.getSharedObject();
        // Cleared after reading so the next screen that reads the shared object does not pick up
        // this id.
        navigationManager.setSharedObject(null);

        List<BCBranchInfo> branches = applicationManager.getPickupBranches();
        for (BCBranchInfo branch : branches) {
            branchesMap.put(branch.getId(), branch);
        }

        adapter = new AvailabilityDetailsAdapter(this, myLocationManager);
        ListView availabilityList = (ListView) findViewById(R.id.availability_details_list);
        availabilityList.setAdapter(adapter);
        availabilityList.setOnItemClickListener(this);
        onRefresh();
    }

    @Override
    protected void setView() {
        setContentView(R.layout.availability_details);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Row 0 is not an item, so row n maps to libraryItems[n - 1]; for example, row 3 opens the
        // third item.
        if (position != 0) {
            BCLibraryItem libraryItem = libraryItems.get(position - 1);
            // Upper-cased before the lookup, so it matches only branch ids stored in upper case in
            // branchesMap.
            String branchId = libraryItem.getBranchId().toUpperCase(Locale.US);
            if (branchesMap.containsKey(branchId)) {
                BCBranchInfo branchInfo = branchesMap.get(branchId);
                // Opens details only when the branch has at least one of address, phone or email.
                if (branchInfo.getAddress() != null || branchInfo.getPhoneNumber() != null ||
                        branchInfo.getEmail() != null) {
                    navigationManager.startActivity(this, BranchDetailsActivity.class, branchInfo);
                }
            }
        }
    }

    /**
     * Runs on the background thread. On failure the error is logged and recorded for showError,
     * and libraryItems keeps its previous value, which is null before any successful load.
     */
    private void updateAvailabilityDetails() {
        BCApi api = new BCApi();
        api.cacheIfPossible = false;
        try {
            List<BCLibraryItem> items = api.getItems(bibId);
            Iterator<BCLibraryItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                BCLibraryItem libraryItem = iterator.next();
                if (StringUtils.isNullOrEmpty(libraryItem.getBranchName())) {
                    iterator.remove();
                }
            }
            // A fresh load is always sorted by name, whatever mode the sort bar shows.
            Collections.sort(items, new BCLibraryItem.BranchNameComparator());
            libraryItems = items;
        } catch (Exception e) {
            LogUtils.d("update availability details", e);
            setError(e);
        }
    }

    @Override
    public void onClick(View view) {
        // Does nothing until a load has succeeded.
        if (libraryItems == null) {
            return;
        }
        switch (sortBar.getSortMode()) {
            case BranchSortBar.SORT_DISTANCE:
                Location location = myLocationManager.getLocation();
                Collections.sort(libraryItems, new BCLibraryItem.BranchDistanceComparator(location, branchesMap));
                break;
            case BranchSortBar.SORT_NAME:
                Collections.sort(libraryItems, new BCLibraryItem.BranchNameComparator());
                break;
            default:
                break;
        }
        // The sort happens in place on the list the adapter already holds, so setting and
        // notifying make it redraw.
        adapter.setItems(libraryItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getPageName() {
        return "/AvailabilityDetails";
    }


    private class AvailabilityDetailsAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            updateAvailabilityDetails();
            // The adapter must be changed on the UI thread, so the update is posted to the handler
            // instead of done here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(libraryItems);
                    adapter.notifyDataSetChanged();
                    dismissProgress();
                    showError();
                }
            });
            return null;
        }
    }
}
