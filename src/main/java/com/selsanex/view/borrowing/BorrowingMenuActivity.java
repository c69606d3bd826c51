/*
 * Builds the borrowing summary screen from three groups of menu rows (checked out, holds, other),
 * with counts loaded from the library API. onResume calls onRefresh, which resets the counters,
 * checks the network and the session, and starts a BorrowingMenuUpdateTask. That task runs
 * updateBorrowing on a background thread to fill the adapters and hold lists, then posts a UI
 * refresh through handler. A tap stores a code in state and calls navigate, which opens a detail
 * screen or shows a toast. If there is no session, state survives the login and the finished
 * update calls navigate again.
 */
package com.selsanex.view.borrowing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selsanex.R;
import com.selsanex.adapter.BorrowingMenuListAdapter;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCCheckedOutItem;
import com.selsanex.api.BCHold;
import com.selsanex.api.BCList;
import com.selsanex.api.ItemStatus;
import com.selsanex.async.APITask;
import com.selsanex.listeners.OnLoggedInListener;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.ImageHeaderActivity;
import com.selsanex.view.dialog.LoginDialog;
import com.selsanex.view.widget.BCSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class BorrowingMenuActivity extends ImageHeaderActivity implements OnLoggedInListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * State codes read by navigate. The click listeners add a row position to a base code, so each
     * group must stay consecutive and in the same order as its menu array: 1–3 follow
     * holdsMenuTexts, 4–5 follow otherMenuTexts, 6–8 follow checkedOutMenuTexts.
     */
    private static final int AVAILABLE_NOW = 1;

    private static final int ACTIVE_HOLDS = 2;

    private static final int SUSPENDED_HOLDS = 3;

    private static final int RECENT_RETURNS = 4;

    private static final int FINES = 5;

    private static final int OVERDUE = 6;

    private static final int NEXT_DUE = 7;

    private static final int TOTAL_ITEMS = 8;

    /**
     * Each adapter draws one LinearLayout group. Its borrowingData, next due date and fines are
     * written by updateBorrowing and read by navigate to decide whether a detail screen should
     * open.
     */
    private BorrowingMenuListAdapter checkedOutAdapter;

    private BorrowingMenuListAdapter holdsAdapter;

    private BorrowingMenuListAdapter otherAdapter;

    /**
     * Recreated on every onRefresh, so navigate and updateBorrowing rely on onRefresh having run
     * (it runs from onResume) before they show it.
     */
    private LoginDialog loginDialog;

    /**
     * Each row is {string resource, drawable resource}. Row order fixes the click position, so it
     * must match OVERDUE, NEXT_DUE and TOTAL_ITEMS in that order.
     */
    private int[][] checkedOutMenuTexts = {
            {R.string.overdue, R.drawable.img_borrowing_overdue},
            {R.string.next_due, R.drawable.img_borrowing_nextdue},
            {R.string.total_items, R.drawable.img_borrowing_totalitems}
    };

    private int[][] holdsMenuTexts = {
            {R.string.available_now, R.drawable.img_borrowing_holds_available},
            {R.string.active_holds, R.drawable.img_borrowing_totalitems},
            {R.string.suspended_holds, R.drawable.img_borrowing_totalitems}
    };

    /**
     * Set in onCreate from the show_recent_returns flag: either two rows with recent returns first
     * (icon -1), or the fines row alone.
     */
    private int[][] otherMenuTexts;

    /**
     * The hold lists are cleared in onRefresh, filled by updateBorrowing and passed to the detail
     * screens by navigate. A hold that is ready for pickup is placed in both availableHolds and
     * activeHolds.
     */
    private List<BCHold> availableHolds = new ArrayList<BCHold>();

    private List<BCHold> activeHolds = new ArrayList<BCHold>();

    private List<BCHold> suspendedHolds = new ArrayList<BCHold>();

    /**
     * Created along with the activity on the main thread, so runnables posted from the background
     * update run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Pending navigation code, where 0 means none. navigate clears it only when a session exists,
     * so a tap made while logged out is kept for later.
     */
    private int state = 0;

    /**
     * Built only when show_recent_returns is set. Otherwise it stays null and navigate always
     * opens the recent returns screen.
     */
    private Dialog showRecentDialog;

    /**
     * Starts as true, so the recent returns screen opens until an update reports that nothing was
     * returned recently.
     */
    private boolean isRecentReturnsAvail = true;

    private BCSwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * The most recent update task, kept so that a new refresh can cancel the one still running.
     */
    private BorrowingMenuUpdateTask borrowingMenuUpdateTask = null;

    @Override
    public void onRefresh() {

        //Reset everything
        availableHolds.clear();
        activeHolds.clear();
        suspendedHolds.clear();

        // Setting -1 in all three counters marks them as not loaded. notifyDataSetInvalidated
        // fires the observers registered in onCreate, which rebind the existing rows so the
        // placeholders (and zero fines) show while data loads.
        if (checkedOutAdapter != null) {
            checkedOutAdapter.setBorrowingData(new int[]{-1, -1, -1});
            checkedOutAdapter.notifyDataSetInvalidated();
        }

        if (holdsAdapter != null) {
            holdsAdapter.setBorrowingData(new int[]{-1, -1, -1});
            holdsAdapter.notifyDataSetInvalidated();
        }

        if (otherAdapter != null) {
            otherAdapter.setFines(0);
            otherAdapter.notifyDataSetInvalidated();
        }

        // Each refresh wires a new login dialog back to this activity. After a successful login,
        // onLoggedIn calls onRefresh again, which then finds a session and starts the update.
        loginDialog = new LoginDialog(this);
        loginDialog.setOnLoggedInListener(this);
        // This dialog tells the user there are no recent returns; navigate shows it instead of
        // opening the screen.
        if (getResources().getBoolean(R.bool.show_recent_returns)) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(R.string.recent_returns_dialog);
            alertBuilder.setPositiveButton(android.R.string.ok, null);
            showRecentDialog = alertBuilder.create();
        }

        //check if online
        if (ApplicationManager.getInstance().getNetworkManager().isInternetAvailable()) {
            // With no session ID, the user is asked to log in instead of starting requests that
            // need one.
            if (StringUtils.isNullOrEmpty(sessionManager.getSessionId())) {
                loginDialog.setOnLoggedInListener(this);
                loginDialog.show();
            } else {
                //Create new task
                if (borrowingMenuUpdateTask != null) {
                    // Cancel any update still running, so that only the newest task writes the
                    // counters.
                    borrowingMenuUpdateTask.cancel(true);
                }
                borrowingMenuUpdateTask = new BorrowingMenuUpdateTask();

                //Start task
                borrowingMenuUpdateTask.execute();
            }
        } else {
            // Offline: show a toast and stop the spinner here, because no task will run to stop it
            // in onPostExecute.
            Context context = getApplicationContext();
            CharSequence text = getString(R.string.phone_offline);
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();

            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Bind to the swipe layout
        swipeRefreshLayout = (BCSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The order of otherMenuTexts decides what OtherMenuItemClickListener computes. With
        // recent returns, position 0 gives 4 (RECENT_RETURNS) and position 1 gives 5 (FINES);
        // without it, position 0 gives 5.
        if (getResources().getBoolean(R.bool.show_recent_returns)) {
            otherMenuTexts = new int[][]{
                    {R.string.recent_returns, -1},
                    {R.string.fines, R.drawable.img_borrowing_fines}
            };
        } else {
            otherMenuTexts = new int[][]{
                    {R.string.fines, R.drawable.img_borrowing_fines}
            };
        }

        LinearLayout checkedOut = (LinearLayout) findViewById(R.id.checked_out_menu_list);
        checkedOutAdapter = new BorrowingMenuListAdapter(this);
        checkedOutAdapter.setMenuTexts(checkedOutMenuTexts);
        // The rows are added once, below. On a data change the observer passes each existing child
        // back to getView as the reused view, so the adapter rebinds it in place instead of adding
        // rows. onInvalidated does the same, so the reset made in onRefresh also shows.
        checkedOutAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                LinearLayout checkedOut = (LinearLayout) findViewById(R.id.checked_out_menu_list);
                for (int i = 0; i < checkedOut.getChildCount(); i++) {
                    checkedOutAdapter.getView(i, checkedOut.getChildAt(i), checkedOut);
                }
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
        // One view per menu row, each with a listener that remembers its position.
        for (int i = 0; i < checkedOutMenuTexts.length; i++) {
            View v = checkedOutAdapter.getView(i, null, checkedOut);
            v.setOnClickListener(new CheckedOutMenuItemClickListener(i));
            checkedOut.addView(v);
        }

        LinearLayout holds = (LinearLayout) findViewById(R.id.holds_menu_list);
        holdsAdapter = new BorrowingMenuListAdapter(this);
        holdsAdapter.setMenuTexts(holdsMenuTexts);
        // The holds group uses the same rebinding observer as the checked-out group.
        holdsAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                LinearLayout holds = (LinearLayout) findViewById(R.id.holds_menu_list);
                for (int i = 0; i < holds.getChildCount(); i++) {
                    holdsAdapter.getView(i, holds.getChildAt(i), holds);
                }
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
        for (int i = 0; i < holdsMenuTexts.length; i++) {
            View v = holdsAdapter.getView(i, null, holds);
            v.setOnClickListener(new HoldsMenuItemClickListener(i));
            holds.addView(v);
        }

        LinearLayout other = (LinearLayout) findViewById(R.id.other_menu_list);
        otherAdapter = new BorrowingMenuListAdapter(this);

        // This puts otherMenuTexts into the adapter; it has to run before the row views are
        // created below.
        setShowRecentReturns();

        otherAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                LinearLayout other = (LinearLayout) findViewById(R.id.other_menu_list);
                for (int i = 0; i < other.getChildCount(); i++) {
                    otherAdapter.getView(i, other.getChildAt(i), other);
                }
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });

        for (int i = 0; i < otherMenuTexts.length; i++) {
            View v = otherAdapter.getView(i, null, other);
            v.setOnClickListener(new OtherMenuItemClickListener(i));
            other.addView(v);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * Give NetworkManager a reference to this screen's refresh layout
         */
        networkManager.swipeRefreshLayout = swipeRefreshLayout;

        // onRefresh runs on every resume, so coming back from a detail screen reloads all the
        // counts.
        onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Remove reference
        networkManager.swipeRefreshLayout = null;

        //Make sure the refresh is cancelled when leaving activity
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.stopRefreshingImmediately();
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.borrowing_menu);
    }

    @Override
    public void onLoggedIn() {
        // Reload with the session that was just created.
        onRefresh();
    }

    //this method runs in background thread
    private boolean updateBorrowing() {
        // Returns false only when the server rejects the session; the login dialog is then shown
        // and no UI refresh is posted. Otherwise it returns true, even after an exception. The
        // exception is stored with setError so that the posted refresh reports it through
        // showError. The adapters and hold lists are written from this background thread.
        try {
            if (ApplicationManager.getInstance().getNetworkManager().isInternetAvailable()) {

                final BCApi api = new BCApi();

                /**
                 * Always fetch fresh data, bypassing the cache
                 */
                api.cacheIfPossible = false;

                // This catches a stored session ID that the server no longer accepts. The login
                // dialog is shown on the UI thread through handler.
                if (api.sessionInvalid(sessionManager.getSessionId())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //dismiss progress, because login dialog is going to be shown
                            dismissProgress();
                            loginDialog.show();
                        }
                    });
                    return false;
                }

                // Read once, so every request below uses the same session ID.
                final String sessionId = sessionManager.getSessionId();

                // Each request is wrapped in an APITask. All eight are built before the first
                // get() call further down, which reads their results.
                APITask<BCList<BCCheckedOutItem>> checkedOutItems = new APITask<BCList<BCCheckedOutItem>>(new Callable<BCList<BCCheckedOutItem>>() {
                    @Override
                    public BCList<BCCheckedOutItem> call() throws Exception {
                        // Page 0 is fetched with 10 items per page, then pages 1 to totalPages−1
                        // are appended to the first page's list. With totalPages 3, pages 1 and 2
                        // are added, for up to 30 items.
                        BCList<BCCheckedOutItem> checkedOut = api.getCheckedOutItems(sessionId, 0, 10);
                        for (int page = 1; page < checkedOut.getTotalPages(); page++) {
                            checkedOut.getBcObjects().addAll(api.getCheckedOutItems(sessionId, page, 10).getBcObjects());
                        }
                        return checkedOut;
                    }
                });

                APITask<Integer> overdueCount = new APITask<Integer>(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        return api.getCheckedOutCount(sessionId, ItemStatus.OVERDUE);
                    }
                });

                APITask<Integer> futureComingDueCount = new APITask<Integer>(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        return api.getCheckedOutCount(sessionId, ItemStatus.COMING_DUE);
                    }
                });

                APITask<Integer> futureCheckedOutCount = new APITask<Integer>(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        return api.getCheckedOutCount(sessionId, ItemStatus.OUT);
                    }
                });

                APITask<Boolean> futureHasRecentlyReturned = new APITask<Boolean>(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return api.getRecentlyReturned(sessionId);
                    }
                });

                APITask<Double> futureTotalFines = new APITask<Double>(new Callable<Double>() {
                    @Override
                    public Double call() throws Exception {
                        return api.getFinesTotalAmount(sessionId);
                    }
                });

                APITask<List<BCHold>> futureActiveHolds = new APITask<List<BCHold>>(new Callable<List<BCHold>>() {
                    @Override
                    public List<BCHold> call() throws Exception {
                        List<BCHold> fullHoldsList = new ArrayList<BCHold>();
                        int page = 0;
                        int totalPages;

                        // A do-while, so page 0 is always requested even if the server reports 0
                        // pages. If totalPages is 3, pages 0, 1 and 2 are fetched at 20 holds
                        // each.
                        do {
                            BCList<BCHold> holdsList = api.getHolds(sessionId, true, page, 20);
                            fullHoldsList.addAll(holdsList.getBcObjects());
                            page++;
                            totalPages = holdsList.getTotalPages();
                        } while (page < totalPages);

                        return fullHoldsList;
                    }
                });

                APITask<List<BCHold>> futureInactiveHolds = new APITask<List<BCHold>>(new Callable<List<BCHold>>() {
                    @Override
                    public List<BCHold> call() throws Exception {
                        List<BCHold> fullHoldsList = new ArrayList<BCHold>();
                        int page = 0;
                        int totalPages;

                        do {
                            // Passing false requests the inactive holds, which become the
                            // suspended list.
                            BCList<BCHold> holdsList = api.getHolds(sessionId, false, page, 20);
                            fullHoldsList.addAll(holdsList.getBcObjects());
                            page++;
                            totalPages = holdsList.getTotalPages();
                        } while (page < totalPages);

                        return fullHoldsList;
                    }
                });

                // Finds the earliest due date among coming-due items and how many items share it.
                // A due date equal to or earlier than the current minimum replaces it: an equal
                // date adds 1 to the count, an earlier one resets it to 1. With due days 5, 3, 3,
                // 7 the result is day 3 with a count of 2. Nothing coming due leaves null and 0.
                Date nextDueDate = null;
                int comingDueCount = 0;
                for (BCCheckedOutItem checkedOutItem : checkedOutItems.get().getBcObjects()) {
                    if (checkedOutItem.getStatus() == ItemStatus.COMING_DUE) {
                        Date dueDate = checkedOutItem.getDueDate();
                        if (nextDueDate == null || nextDueDate.compareTo(dueDate) >= 0) {
                            comingDueCount = nextDueDate != null && nextDueDate.equals(dueDate) ? comingDueCount + 1 : 1;
                            nextDueDate = dueDate;
                        }
                    }
                }
                checkedOutAdapter.setNextDueDate(nextDueDate);

                // Values for the checked-out rows, in row order: the overdue count, the items due
                // on the next due date, and a total of overdue + coming due + out counts from the
                // server. For example, 2 overdue, 1 coming due and 4 out give 7.
                int[] borrowingData = new int[3];
                borrowingData[0] = overdueCount.get();
                borrowingData[1] = comingDueCount;
                borrowingData[2] = borrowingData[0] + futureComingDueCount.get() + futureCheckedOutCount.get();
                checkedOutAdapter.setBorrowingData(borrowingData);

                for (BCHold hold : futureActiveHolds.get()) {
                    // READY_FOR_PICKUP has no break, so it falls through and the hold is also
                    // added to activeHolds. Any other status is ignored.
                    switch (hold.getStatus()) {
                        case READY_FOR_PICKUP:
                            availableHolds.add(hold);
                        case READY_SOON:
                        case NOT_YET_AVAILABLE:
                        case IN_TRANSIT:
                            activeHolds.add(hold);
                            break;
                    }
                }

                // This replaces the list object rather than its contents; onRefresh clears
                // whichever list is current.
                suspendedHolds = futureInactiveHolds.get();

                borrowingData[0] = availableHolds.size();
                borrowingData[1] = activeHolds.size();
                borrowingData[2] = suspendedHolds.size();
                holdsAdapter.setBorrowingData(borrowingData);

                // The recent-returns request is made either way, but its result is read only when
                // that row exists.
                if (getResources().getBoolean(R.bool.show_recent_returns)) {
                    isRecentReturnsAvail = futureHasRecentlyReturned.get();
                    setShowRecentReturns();
                }

                double fines = futureTotalFines.get();
                otherAdapter.setFines(fines);

            }
        } catch (Exception e) {
            LogUtils.d("update borrowing", e);
            setError(e);
        }
        return true;
    }

    /**
     * The row set depends only on otherMenuTexts, which is fixed in onCreate. isRecentReturnsAvail
     * is used by navigate instead.
     */
    private void setShowRecentReturns() {
        otherAdapter.setMenuTexts(otherMenuTexts);
    }

    /**
     * With no session, asks the user to log in when online and shows an offline toast otherwise;
     * state is kept so the update after login calls this again. With a session, each case opens
     * its detail screen only when its counter is above zero, passing a hold list where the screen
     * needs one, and shows an empty toast otherwise. state is then cleared.
     */
    private void navigate() {
        if (StringUtils.isNullOrEmpty(sessionManager.getSessionId())) {
            if (ApplicationManager.getInstance().getNetworkManager().isInternetAvailable()) {
                loginDialog.show();
            } else {
                Context context = getApplicationContext();
                CharSequence text = getString(R.string.phone_offline);
                int duration = Toast.LENGTH_LONG;

                Toast toast = Toast.makeText(this, text, duration);
                toast.show();
            }
        } else {
            Toast toast;
            switch (state) {
                case AVAILABLE_NOW:
                    if (holdsAdapter.borrowingData[0] > 0) {
                        navigationManager.startActivity(this, BorrowingAvailableNowActivity.class, availableHolds);
                    } else {
                        toast = Toast.makeText(this, R.string.empty_available_now_holds, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
                case ACTIVE_HOLDS:
                    if (holdsAdapter.borrowingData[1] > 0) {
                        navigationManager.startActivity(this, BorrowingActiveHoldsActivity.class, activeHolds);
                    } else {
                        toast = Toast.makeText(this, R.string.empty_active_holds, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
                case SUSPENDED_HOLDS:
                    if (holdsAdapter.borrowingData[2] > 0) {
                        navigationManager.startActivity(this, BorrowingSuspendedHoldsActivity.class, suspendedHolds);
                    } else {
                        toast = Toast.makeText(this, R.string.empty_suspended_holds, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
                case RECENT_RETURNS:
                    // The dialog is shown only when the feature is enabled and the last update
                    // reported no recent returns.
                    if (showRecentDialog != null && (!isRecentReturnsAvail)) {
                        showRecentDialog.show();
                    } else {
                        navigationManager.startActivity(this, BorrowingRecentReturnsActivity.class);
                    }
                    break;
                case FINES:
                    // The fines total comes from updateBorrowing; it is 0 after onRefresh until
                    // the new total loads.
                    if (otherAdapter.getFines() > 0) {
                        navigationManager.startActivity(this, BorrowingFinesActivity.class);
                    } else {
                        toast = Toast.makeText(this, R.string.empty_fines, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
                case OVERDUE:
                    if (checkedOutAdapter.borrowingData[0] > 0) {
                        navigationManager.startActivity(this, BorrowingOverDueActivity.class);
                    } else {
                        toast = Toast.makeText(this, R.string.empty_overdue_items, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
                case NEXT_DUE:
                    if (checkedOutAdapter.borrowingData[1] > 0) {
                        navigationManager.startActivity(this, BorrowingNextDueActivity.class);
                    } else {
                        toast = Toast.makeText(this, R.string.empty_next_due_items, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
                case TOTAL_ITEMS:
                    if (checkedOutAdapter.borrowingData[2] > 0) {
                        navigationManager.startActivity(this, BorrowingTotalItemsActivity.class);
                    } else {
                        toast = Toast.makeText(this, R.string.empty_checked_out_items, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
            }
            state = 0;
        }
    }

    @Override
    public String getPageName() {
        return "/Borrowing";
    }

    /**
     * Positions 0–2 plus OVERDUE (6) give 6, 7 and 8: overdue, next due and total items.
     */
    private class CheckedOutMenuItemClickListener implements View.OnClickListener {

        public int position;

        public CheckedOutMenuItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            state = position + OVERDUE;
            navigate();
        }
    }

    /**
     * Positions 0–2 plus AVAILABLE_NOW (1) give 1, 2 and 3: available now, active holds and
     * suspended holds.
     */
    private class HoldsMenuItemClickListener implements View.OnClickListener {

        public int position;

        public HoldsMenuItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            state = position + AVAILABLE_NOW;
            navigate();
        }
    }

    private class OtherMenuItemClickListener implements View.OnClickListener {

        public int position;

        public OtherMenuItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The offset is chosen by the same flag that built otherMenuTexts, so position 0 maps
            // to RECENT_RETURNS when that row exists and to FINES when it does not.
            int offset = getResources().getBoolean(R.bool.show_recent_returns) ? RECENT_RETURNS : FINES;
            state = position + offset;
            navigate();
        }
    }

    /**
     * Class used to update Borrowing Menu
     */
    private class BorrowingMenuUpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            //Start refresh
            swipeRefreshLayout.setRefreshing(true);
        }

        /**
         * updateBorrowing runs off the UI thread. The adapter notifications are posted to handler
         * because views may only be touched on the main thread. When it returns false, nothing is
         * posted and the login dialog takes over.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            //Refresh the contents
            if (updateBorrowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkedOutAdapter.notifyDataSetChanged();
                        holdsAdapter.notifyDataSetChanged();
                        otherAdapter.notifyDataSetChanged();

                        showError();

                        // Clear the field only if no newer task has replaced this one.
                        if (borrowingMenuUpdateTask == BorrowingMenuUpdateTask.this) {
                            borrowingMenuUpdateTask = null;
                        }

                        // Carries out a tap made before login, now that the counts are loaded.
                        if (state != 0) {
                            navigate();
                        }
                    }
                });
            }

            return null;
        }

        /**
         * The spinner is stopped whether or not the update succeeded.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
