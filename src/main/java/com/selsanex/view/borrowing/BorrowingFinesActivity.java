/*
 * Shows the user's fines and opens the title of a tapped fine. Each resume and each swipe refresh
 * starts FinesUpdateAsyncTask, which reads every page of fines on a background thread. The task
 * then posts two updates to the UI thread: first the new list, then the empty-state, progress and
 * error updates. The handler runs these posts in order, so the empty check sees the newly loaded
 * list.
 */
package com.selsanex.view.borrowing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.adapter.FinesListAdapter;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCFine;
import com.selsanex.api.BCList;
import com.selsanex.api.Bib;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.discover.BibMainActivity;
import com.selsanex.view.widget.BCSwipeRefreshLayout;
import com.selsanex.view.widget.TextHeader;

import java.util.ArrayList;
import java.util.List;

public class BorrowingFinesActivity extends DefaultMenuActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private FinesListAdapter adapter;
    private List<BCFine> fines = new ArrayList<BCFine>();
    private Handler handler = new Handler();
    private ListView finesList;
    private TextView emptyView;
    private BCSwipeRefreshLayout swipeRefreshLayout = null;

    @Override
    public void onRefresh() {
        new FinesUpdateAsyncTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The swipe layout is handed to the network manager only when this screen's layout
        // contains one.
        if(swipeRefreshLayout != null) {
            networkManager.swipeRefreshLayout = swipeRefreshLayout;
        }
       new FinesUpdateAsyncTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new TextHeader(this).setCaption(R.string.fines);

        adapter = new FinesListAdapter(this);
        finesList = (ListView) findViewById(R.id.fines_list);
        emptyView = (TextView) findViewById(R.id.empty);
        finesList.setAdapter(adapter);
        finesList.setOnItemClickListener(this);

        swipeRefreshLayout = (BCSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.borrowing_fines);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row position indexes fines directly. Each fine is a Bib, and a fine without a BC id
        // has no title page to open.
        Bib bib = fines.get(position);
        if (!StringUtils.isNullOrEmpty(bib.getBcId())) {
            navigationManager.startActivity(this, BibMainActivity.class, bib);
        }
    }

    /**
     * Collects pages into a local list and swaps it in on the UI thread, so the adapter never sees
     * a half-filled list. For example, totalPages 2 reads pages 0 and 1, and a total of 0 still
     * reads page 0 once. On failure the error is logged and recorded, and the previous fines stay
     * on screen.
     */
    private void updateFines() {
        try {
            BCApi api = new BCApi();
            api.cacheIfPossible = false;
            int pages = 0;
            int totalPages = 0;
            final List<BCFine> loaded = new ArrayList<BCFine>();
            do {
                BCList<BCFine> bcList = api.getFines(sessionManager.getSessionId(), pages, 10);
                loaded.addAll(bcList.getBcObjects());
                totalPages = bcList.getTotalPages();
            } while (++pages < totalPages);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fines = loaded;
                    adapter.setFines(fines);
                }
            });
        } catch (Exception e) {
            LogUtils.d("update fines", e);
            setError(e);
        }
    }

    private class FinesUpdateAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            updateFines();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The empty view is made visible and attached only when the loaded list is
                    // empty.
                    if (fines.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        finesList.setEmptyView(emptyView);
                    }
                    adapter.notifyDataSetChanged();
                    dismissProgress();
                    showError();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the background work and stops the swipe spinner.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public String getPageName() {
        return "/Fines";
    }
}
