package com.selsanex.view.search;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCField;
import com.selsanex.api.BCList;
import com.selsanex.api.Bib;
import com.selsanex.manager.RefineManager;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.selsanex.utils.TrackersWrapper;
import com.selsanex.view.BibListMenuActivity;
import com.selsanex.view.discover.RefineActivity;
import com.selsanex.view.widget.RefineBar;
import com.selsanex.zxing.client.android.CaptureActivity;

import java.util.List;

/**
 * Search activity.
 */
public class SearchActivity extends BibListMenuActivity<Bib> implements View.OnClickListener {

	/** The handler. */
	private Handler handler = new Handler();

	/** The input manager. */
	private InputMethodManager inputManager;

	/** The search field. */
	private EditText searchField;

	/** Search button. */
	Button searchButton;

	/** Scan button. */
	Button scanButton;

	/** The empty label. */
	TextView emptyLabel;

	/** The fields. */
	private List<BCField> fields;

	/** The keyword. */
	private String keyword;

	/** The refine bar. */
	private RefineBar refineBar;

	/** is scan search. */
	private boolean isScan = false;

	/** Search electronic resources only. */
	protected boolean eResourcesOnly = false;

	/**
	 * Called when the activity is first created.
	 * @param savedInstanceState If the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently
	 *                              supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shouldRemoveItems = false;

		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// search field
		searchField = (EditText) findViewById(R.id.search_field);

		// search button
		searchButton = (Button) findViewById(R.id.search_button);
		
		// input listener, search on "search" action
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				boolean rez = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The keyboard search action goes through the same path as tapping the search
					// button. Returning true consumes the action.
					onClick(searchButton);
					rez = true;
				}
				return rez;
			}
		});
		// scan button
		scanButton = (Button) findViewById(R.id.scan_button);
		// Scanning needs a camera, so the scan button is removed from the layout when the device
		// has none.
		boolean hasCamera = (Camera.getNumberOfCameras() > 0);
		if (!hasCamera)
		{
			scanButton.setVisibility(View.GONE);
		}
		// empty label
		emptyLabel = (TextView) findViewById(R.id.empty);
		if (emptyLabel != null) {
			String searText = getString(R.string.search_text);
			emptyLabel.setText(searText);
		}
		// search keyword
		Object sharedObject = applicationManager.getNavigationManager().getSharedObject();
		// A keyword handed over by navigation is used once. It is cleared so it is not reused, and
		// the search bar is hidden because the keyword is fixed.
		if (sharedObject != null && sharedObject instanceof String) {
			keyword = (String) sharedObject;
			findViewById(R.id.search_bar).setVisibility(View.GONE);
			applicationManager.getNavigationManager().setSharedObject(null);
			startUpdate(false);
		}
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// A normal search takes its keyword from the saved refine search. In e-resource mode the
		// keyword is kept, since searchEbookOnly does not use it.
		if (!eResourcesOnly) {
			keyword = refineManager.getRefineSearch();
		}
		// After a scan, onActivityResult runs just before onResume. This skips refilling the field
		// once, and the flag is cleared so later resumes refill it.
		if (!isScan) {
			searchField.setText(keyword);
		}
		isScan = false;
		
		searchButton.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		// empty label
		setEmptyView(emptyLabel);
		// In case of refine filters update list from server
		List<RefineManager.RefineFilter> refineFilters = refineManager.getRefineFilters();
		// The list reloads only when there is something to search, a network connection, normal
		// search mode and an empty list, so resuming does not refetch results already shown.
		if ((refineFilters.size() != 0 || !StringUtils.isNullOrEmpty(keyword)) && networkManager.isInternetAvailable() && !eResourcesOnly && bibs.isEmpty()) {
			startUpdate(false);
		}
		if(StringUtils.isNullOrEmpty(keyword))
		{
			// no keyword yet - show the keyboard
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		else
		{
			// keyword present - hide the keyboard
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		// A new RefineBar is created on each resume and registered with this activity as its
		// refine listener.
		refineBar = new RefineBar(this);
		refineBar.setOnRefineListener(this);
	}

	/**
	 * Gets the action dialog template.
	 */
	@Override
	public int getActionDialogTemplate() {
		return R.layout.action_dialog1;
	}

	/**
	 * Sets the content view.
	 */
	@Override
	protected void setView() {
		setContentView(R.layout.search);
		// disable header bar
		findViewById(R.id.text_header_bar).setVisibility(View.GONE);
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View view) {
		// hide keyboard
		inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		// check view type
		switch (view.getId()) {
			case R.id.search_button:
				if (!networkManager.isInternetAvailable()) {
					showOkDialog(R.string.no_internet_search_message);
				}
				else {
					// The keyword is trimmed, so an input of only spaces starts no search.
					keyword = searchField.getText().toString().trim();
					// check input
					if (!StringUtils.isNullOrEmpty(keyword)) {
						// reset refine bar
						refineBar.setMark(false);
						// Previous refine filters are cleared so they do not narrow the new
						// keyword search.
						refineManager.resetRefine();
						// set search title
						refineManager.setRefineSearch(keyword);
						TrackersWrapper.trackEvent(this, "Search", "key", keyword, 0);
						startUpdate(false);
					}
				}
				break;
			case R.id.refine_button:
				// The fields come from the last loaded result, so refine does nothing before any
				// page has loaded.
				if (fields != null) {
					navigationManager.startActivity(this, RefineActivity.class, fields);
					finish();
				}
				break;
			case R.id.scan_button:
				Intent intentScaner = new Intent(this, CaptureActivity.class);
			    intentScaner.setAction("com.selsanex.zxing.client.android.SCAN");
			    // The request code is not checked in onActivityResult; any returned intent is
			    // treated as a scan result.
			    startActivityForResult(intentScaner, 0);
				break;
		}
	}

	/**
	 * Gets the bib list for a page.
	 * @param page the page
	 * @return the bC list
	 * @throws Exception the exception
	 */
	@Override
	public BCList<Bib> getBCList(final int page) throws Exception {
		BCApi api = new BCApi();
		api.cacheIfPossible = true;

		final BCList<Bib> bcList;
		if (!eResourcesOnly) {
			// Pages hold 10 items in both modes, and the current refine filters apply to both.
			bcList = api.search(keyword, page, 10, refineManager.getRefineFilters());
		}
		else {
			bcList = api.searchEbookOnly(page, 10, refineManager.getRefineFilters());
		}
		// tracking
		for (RefineManager.RefineFilter filter : refineManager.getRefineFilters()) {
			TrackersWrapper.trackEvent(this, "Refine", filter.screenName.equals("") ? filter.fieldId : filter.screenName, filter.filterValue, 0);
		}
		// keep fields
		fields = bcList.getFields();
		// Changes to the refine bar and dialogs are posted through the handler, which is bound to
		// the thread that created the activity.
		handler.post(new Runnable() {
			@Override
			public void run() {
				int totalCount = bcList.getTotalCount();
				if (totalCount > 0) {
					refineBar.setItemsFound(totalCount);
					refineBar.setVisibility(View.VISIBLE);
				}
				else {
					refineBar.setItemsFound(0);
					// A result with zero total shows the no-matches dialog on every page request
					// that returns it.
					showOkDialog(R.string.no_direct_matches_message);
				}
			}
		});

		return bcList;
	}

	
	/**
	 * Routines to complete scan to search action.
	 * @param requestCode the requestCode
	 * @param resultCode the resultCode
	 * @param intent the scanresult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		//Handling the case when scan action is canceled by user.
		if(intent != null)
		{
			// Receive scan result and perform search
			String keyword = intent.getStringExtra("SCAN_RESULT");
			// The local keyword shadows the field. The field is only updated when the scan returns
			// a non-empty value.
			if (!networkManager.isInternetAvailable()) {
				showOkDialog(R.string.no_internet_search_message);
			}
			else {
				// check input
				if (!StringUtils.isNullOrEmpty(keyword)) {
					isScan = true;
					this.keyword = keyword;
					// reset refine bar
					refineBar.setMark(false);
					refineManager.resetRefine();
					// set search title
					refineManager.setRefineSearch(keyword);
					TrackersWrapper.trackEvent(this, "Search", "key", keyword, 0);
					LogUtils.d("SEARCH SCAN "+keyword);
					startUpdate(false);
				}
			}
		}
	}

	/**
	 * Gets the page name.
	 */
	@Override
	public String getPageName() {
		return "/Search";
	}

}
