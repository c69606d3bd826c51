/*
 * Gives the checked-out items screen a "renew all" button and leaves the loading of items to
 * subclasses. A subclass hands over the items it last loaded through setCheckedItems. A click then
 * starts RenewAllTask, which renews those items one by one on a background thread. The task groups
 * the failures by error message and shows them in one dialog. After that it reloads the list. If
 * the session turns out to be invalid, it stops, hands control to checkSession and shows no
 * dialog.
 */
package com.selsanex.view.borrowing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCCheckedOutItem;
import com.selsanex.api.BCException;
import com.selsanex.view.BibListMenuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that display a list of items currently checked out by the user
 * 
 */
public abstract class BorrowingRenewAllActivity extends BibListMenuActivity<BCCheckedOutItem> implements View.OnClickListener {

	/**
	 * Stays null until a subclass calls setCheckedItems, and clicking renew does nothing while it
	 * is null. It holds only the items passed in last, not every page the user has seen.
	 */
	private List<BCCheckedOutItem> checkedItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the resource flag turns renewing off, the whole bar is hidden and the button never
		// gets a listener.
		boolean noRenewing = getResources().getBoolean(R.bool.CCL_renew_disabled);
		if (noRenewing) {
			findViewById(R.id.renew_all_bar).setVisibility(View.GONE);
		}else {
			findViewById(R.id.renew_button).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (checkedItems != null) {
			new RenewAllTask(checkedItems).execute();
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.borrowing_renew_all);
	}
	
	@Override
	public int getActionDialogTemplate() {
		return R.layout.action_dialog11;
	}
	
	public void setCheckedItems(List<BCCheckedOutItem> checkedItems) {
		this.checkedItems = checkedItems;
	}

    @Override
    public void executeAfterAction(boolean forceUpdate) {
        startUpdate(true);
    }

    /**
     * Runs the renewals in order against a fresh BCApi with caching turned off. It returns a map
     * from each error message to the titles that failed with it, or null when the session was
     * found to be invalid.
     */
    private class RenewAllTask extends AsyncTask<Void, Void, Map<String, List<String>>> {

        List<BCCheckedOutItem> items;

        public RenewAllTask(List<BCCheckedOutItem> items) {
            super();
            this.items = items;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected Map<String, List<String>> doInBackground(Void... params) {
            BCApi api = new BCApi();
            api.cacheIfPossible = false;
            // A message shared by several items maps to one list of titles, so the dialog shows
            // each distinct error once.
            Map<String, List<String>> errorMap = new HashMap<String, List<String>>();
            for (BCCheckedOutItem item : items) {
                try {
                    BCException exception = api.renewItem(sessionManager.getSessionId(), item.getItemId());
                    if (exception == null) {
                        continue;
                    } else if (!exception.isTypeSessionInvalid()) {
                        if (errorMap.get(exception.getMessage()) == null) {
                            List<String> titles = new ArrayList<String>();
                            titles.add(item.getTitle());
                            errorMap.put(exception.getMessage(), titles);
                        } else {
                            errorMap.get(exception.getMessage()).add(item.getTitle());
                        }
                        Log.d("RenewResult", exception.getMessage());
                    } else{
                        // An invalid session stops the loop at once. checkSession must run on the
                        // UI thread, and returning null makes onPostExecute skip the dialog and
                        // the reload.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkSession();
                            }
                        });
                        return null;
                    }
                } catch (Exception e) {
                    // a failed item is logged and reported, and the remaining items are still renewed
                    Log.e("BorrowingRenewAllActivity", "renew task issue", e);
                    // Any exception thrown by the call is filed under the localized no-connection
                    // message, whatever its real cause.
                    String message = getString(R.string.no_internet_server);
                    if (errorMap.get(message) == null) {
                        errorMap.put(message, new ArrayList<String>());
                    }
                    errorMap.get(message).add(item.getTitle());
                }
            }
            return errorMap;
        }

        @Override
        protected void onPostExecute(Map<String, List<String>> result) {
            // A null result leaves the progress indicator alone, because checkSession has already
            // taken over.
            if (result != null) {
                dismissProgress();
                showError();
                if (!result.isEmpty()) {
                    // Builds one HTML-style block per error: the message in bold, then a paragraph
                    // of titles. For example, titles [A, B, C] become "A, B, and C.", [A, B]
                    // becomes "A, and B." and [A] becomes "A.".
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, List<String>> entry : result.entrySet()) {
                        sb.append("<b>");
                        sb.append(entry.getKey());
                        sb.append("</b>");
                        sb.append("<p>");
                        for (int i = 0; i < entry.getValue().size(); i++) {
                            if (i != entry.getValue().size() - 1) {
                                sb.append(entry.getValue().get(i));
                                sb.append(", ");
                            } else {
                                if (i > 0) {
                                    sb.append("and ");
                                }
                                sb.append(entry.getValue().get(i));
                                sb.append(".");
                            }
                        }
                        sb.append("</p>");
                    }
                    String errors = sb.toString();
                    showOkDialog(errors);
                } else {
                    // An empty map means every renewal succeeded, so a single success message is
                    // shown instead.
                    showOkDialog(getString(R.string.all_has_been_renewed));
                }
                // Reloads after the dialog is shown, so the list reflects the new due dates and
                // counts.
                executeAfterAction(true);
                super.onPostExecute(result);
            }
        }
    }
}
