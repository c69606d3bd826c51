/*
 * Base screen for paged lists of bibs. Subclasses supply getBCList(page), and this class shows the
 * results in a ListView through BibsListAdapter, handling taps, swipe-to-refresh and per-item
 * action dialogs. BibsUpdateTask fetches a page in the background and merges it into the shared
 * bibs list on the UI thread: it replaces the list for a full reload and appends for a load-more.
 * Tapping the row after the last bib loads the next page, while tapping a bib opens
 * BibMainActivity. The action button first asks the server which shelf the bib is on, narrows the
 * shelf choices to the other two, then shows the ActionDialog.
 */
package com.selsanex.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsanex.R;
import com.selsanex.adapter.BibsListAdapter;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCList;
import com.selsanex.api.Bib;
import com.selsanex.api.UserContentStatus;
import com.selsanex.listeners.OnBibActionListener;
import com.selsanex.utils.LogUtils;
import com.selsanex.view.borrowing.BorrowingActiveHoldsActivity;
import com.selsanex.view.borrowing.BorrowingSuspendedHoldsActivity;
import com.selsanex.view.dialog.ActionDialog;
import com.selsanex.view.dialog.ShelfsDialog;
import com.selsanex.view.discover.BibMainActivity;
import com.selsanex.view.widget.BCSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BibListMenuActivity<T extends Bib> extends ActionMenuActivity<T> implements OnBibActionListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Called on a background thread by BibsUpdateTask with a zero-based page index; any exception
     * is caught there and passed to setError.
     */
    public abstract BCList<T> getBCList(int page) throws Exception;

    protected BibsListAdapter<T> listAdapter;
    /**
     * Zero-based index of the last page requested. It is incremented before a load-more and rolled
     * back if that fetch fails.
     */
    private int page = 0;
    private ListView bibList;
    /**
     * Evaluated when the activity object is constructed, before onCreate, so the template id stays
     * fixed for the activity's life.
     */
    private int actionDialogId = getActionDialogTemplate();
    protected List<T> bibs = new ArrayList<T>();
    /**
     * Created with the thread that constructs the activity, so setEmptyView can be called from
     * background threads.
     */
    private Handler handler = new Handler();
    /**
     * When false, removeActionBib leaves the list unchanged after an action.
     */
    protected boolean shouldRemoveItems = true;

    private BCSwipeRefreshLayout swipeRefreshLayout = null;

    @Override
    public void onRefresh() {
        // The spinner is hidden at once, and the adapter's own update is started with a forced
        // refresh.
        swipeRefreshLayout.stopRefreshingImmediately();
        listAdapter.startUpdate(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bibList = (ListView) findViewById(R.id.bib_list);
        listAdapter = new BibsListAdapter<T>(this);
        listAdapter.setOnBibActionListener(this);
        bibList.setAdapter(listAdapter);
        bibList.setOnItemClickListener(this);

        // setup swipe refresh layout
        swipeRefreshLayout = (BCSwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        // The swipe layout is optional; without it onRefresh is never registered, so its null
        // field is never used there.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (swipeRefreshLayout != null) {
            // The swipe layout is lent to networkManager only while the screen is in front, and
            // onPause clears it again.
            networkManager.swipeRefreshLayout = swipeRefreshLayout;
        }
        LogUtils.d("start update bib list");
        // The error state is reset from current connectivity each time the screen comes back to
        // the front.
        if (!networkManager.isInternetAvailable()) {
            setError(NETWORK_NOT_AVAILABLE);
        } else {
            setError(ERROR_FLAG);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        networkManager.swipeRefreshLayout = null;
    }

    @Override
    protected void onStop() {
        super.onStop();

        LogUtils.d("stop update bib list");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's updates are stopped so they do not go on after the activity is destroyed.
        listAdapter.stopUpdate();
    }

    /**
     * A full reload: the task resets page to 0 and replaces the list.
     */
    public void startUpdate(boolean forceRefresh) {
        new BibsUpdateTask(false, forceRefresh).execute();
    }

    /**
     * Posted through the handler, so callers on any thread can use it; the ListView then shows
     * emptyView whenever the adapter is empty.
     */
    public void setEmptyView(final View emptyView) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bibList.setEmptyView(emptyView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to bibs.size() is the extra row after the last bib; for example, with
        // 20 bibs it is row 20. The page advances first, and the task rolls it back if the fetch
        // fails.
        if (position == bibs.size()) {
            page++;
            showProgress();
            new BibsUpdateTask(true, true).execute();
        } else {
            listAdapter.stopUpdate();
            navigationManager.setPosition(position);
            // Both branches open BibMainActivity with the tapped bib after clearing the navigation
            // flag.
            if (getClass().equals(BorrowingActiveHoldsActivity.class) || getClass().equals(BorrowingSuspendedHoldsActivity.class)) {
                navigationManager.setPosition(position);
                navigationManager.setFlag(false);
                navigationManager.startActivity(this, BibMainActivity.class, bibs.get(position));
            } else {
                navigationManager.setFlag(false);
                navigationManager.startActivity(this, BibMainActivity.class, bibs.get(position));
            }
        }

    }

    @Override
    public void OnBibAction(int position) {
        // The shelf lookup needs the network, so offline the user only gets an error dialog.
        if (networkManager.isInternetAvailable()) {
            // Remembers which bib the dialogs act on; removeActionBib later removes this same
            // object.
            actionBib = bibs.get(position);
            showProgress();
            new GetHoldsShelvesStatusTask(actionBib).execute();
        } else {
            showOkDialog(R.string.network_error);
        }
    }

    @Override
    public void removeActionBib() {
        if (shouldRemoveItems) {
            bibs.remove(actionBib);
            listAdapter.setBibs(bibs);
            View emptyView = findViewById(R.id.empty);
            // The empty view is attached only once the last bib has been removed.
            if (emptyView != null && bibs.size() == 0) {
                setEmptyView(emptyView);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shelf choices offered to ShelfsDialog. While null, getAvailableContentStatuses builds all
     * three; GetHoldsShelvesStatusTask replaces it with the shelves other than the bib's current
     * one.
     */
    private UserContentStatus[] cntStatuses;

    @Override
    public UserContentStatus[] getAvailableContentStatuses() {
        if (cntStatuses == null) {
            cntStatuses = new UserContentStatus[]{UserContentStatus.PAST, UserContentStatus.PRESENT, UserContentStatus.FUTURE};
        }
        return cntStatuses;
    }

    /**
     * loadMore appends the current page to bibs, otherwise page resets to 0 and bibs is replaced;
     * forceRefresh is passed on to the adapter's restart.
     */
    private class BibsUpdateTask extends AsyncTask<Void, Void, Void> {
        private boolean loadMore;
        private boolean forceRefresh;
        private BCList<T> bcList;

        public BibsUpdateTask(boolean loadMore, boolean forceRefresh) {
            this.loadMore = loadMore;
            this.forceRefresh = forceRefresh;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Adapter updates are paused around the fetch and restarted afterwards. The only
                // load-more task, created on a tap of the show-more row, passes forceRefresh true.
                if (loadMore) {
                    listAdapter.stopUpdate();
                    bcList = getBCList(page);
                    listAdapter.startUpdate(forceRefresh);
                } else {
                    page = 0;
                    bcList = getBCList(page);
                }
            } catch (Exception e) {
                LogUtils.d("get bib list", e);
                // On failure bcList stays null, so the UI step below keeps the current bibs. For a
                // load-more, page is restored; for example, going from 2 to 3 and failing returns
                // to 2.
                setError(e);
                if (loadMore) {
                    page--;
                }
            }
            // All list and view changes are made on the UI thread; the background part only
            // fetches.
            BibListMenuActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!loadMore) {
                        // After a full reload the list scrolls back to the top; posting to bibList
                        // runs this after the current UI work.
                        bibList.post(new Runnable() {
                            @Override
                            public void run() {
                                bibList.setSelectionAfterHeaderView();
                            }
                        });
                    }

                    if (bcList != null) {
                        if (!loadMore) {
                            bibs.clear();
                        }
                        bibs.addAll(bcList.getBcObjects());
                    }
                    listAdapter.setBibs(bibs);
                    if (bcList != null) {
                        // The show-more row appears while pages remain. With 5 total pages and
                        // page 3 loaded, 5 > 4 shows it; at page 4, 5 > 5 hides it.
                        listAdapter.setShowMore(bcList.getTotalPages() > page + 1);
                    }
                    listAdapter.notifyDataSetChanged();
                    dismissProgress();
                    showError();
                }
            });

            return null;
        }
    }

    private class GetHoldsShelvesStatusTask extends AsyncTask<Void, Void, Bib> {
        private Bib bib;

        public GetHoldsShelvesStatusTask(Bib bib) {
            this.bib = bib;
        }

        @Override
        protected Bib doInBackground(Void[] params) {

            // Without a session the shelf query is skipped, leaving both cntStatuses and the bib's
            // on-shelf flag unchanged.
            if (sessionManager.getSessionId() != null) {
                BCApi api = new BCApi();
                api.cacheIfPossible = false;
                boolean isOnShelves = false;

                    // Cleared before the query, so if the query throws,
                    // getAvailableContentStatuses falls back to all three statuses.
                    cntStatuses = null;

                try {
                    String shelveName = api.onWhichSheleveBibIs(applicationManager.getSessionManager().getSessionId(), bib.getBcId());

                    cntStatuses = new UserContentStatus[2];
                    // A bib on one shelf is offered the other two; for example, "PRESENT" leaves
                    // PAST and FUTURE.
                    if ("FUTURE".equals(shelveName)) {
                        cntStatuses[0] = UserContentStatus.PAST;
                        cntStatuses[1] = UserContentStatus.PRESENT;
                        isOnShelves = true;
                    } else if ("PRESENT".equals(shelveName)) {
                        cntStatuses[0] = UserContentStatus.PAST;
                        cntStatuses[1] = UserContentStatus.FUTURE;
                        isOnShelves = true;
                    } else if ("PAST".equals(shelveName)) {
                        cntStatuses[0] = UserContentStatus.PRESENT;
                        cntStatuses[1] = UserContentStatus.FUTURE;
                        isOnShelves = true;
                    }
                } catch (Exception e) {
                    //By default bib is not on any shelve
                }

                // True only when the server named one of the three shelves; any other answer, or a
                // failure, gives false.
                bib.setOnShelve(isOnShelves);
            }
            return bib;
        }

        @Override
        protected void onPostExecute(Bib result) {
            dismissProgress();

            // Both dialogs are built fresh for each action, so ShelfsDialog gets the statuses just
            // computed.
            actionDialog = new ActionDialog(BibListMenuActivity.this, actionDialogId);
            actionDialog.setOnDialogActionListener(BibListMenuActivity.this);

            shelfsDialog = new ShelfsDialog(BibListMenuActivity.this, getAvailableContentStatuses());
            shelfsDialog.setOnDoneClickListener(BibListMenuActivity.this);

            actionDialog.show(result);
        }
    }
}
