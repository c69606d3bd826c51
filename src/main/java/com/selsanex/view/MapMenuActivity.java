/*
 * Base for map screens, which extend MapActivity and therefore cannot use DefaultMenuActivity. It
 * builds the same default menu with the same title rules. Navigation works like the other base but
 * without tracking, and the branches item opens the map with no branch. Progress and messages use
 * managed dialogs: PROGRESS_DIALOG for the spinner and MESSAGE_DIALOG built from resId. setError
 * and showError report errors as toasts. onCreate shows the offline message when no internet is
 * available.
 */
package com.selsanex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.selsanex.BuildConfig;
import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.MyLocationManager;
import com.selsanex.manager.NavigationManager;
import com.selsanex.manager.NetworkManager;
import com.selsanex.view.borrowing.BorrowingMenuActivity;
import com.selsanex.view.branches.BranchesMapActivity;
import com.selsanex.view.discover.MainMenuActivity;
import com.selsanex.view.more.MoreMenuActivity;
import com.selsanex.view.search.SearchActivity;
import com.selsanex.view.shelves.ShelvesMenuActivity;
import com.google.android.maps.MapActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.MessageFormat;

public abstract class MapMenuActivity extends MapActivity {

	/**
	 * Private ids using the same values as the matching DefaultMenuActivity constants.
	 */
	private static final int PROGRESS_DIALOG = 1000;
	private static final int ERROR_DIALOG = 1001;
	private static final int MESSAGE_DIALOG = 1003;

	//attrs
	private int errorMessageId = DefaultMenuActivity.ERROR_FLAG;
	/**
	 * One builder created in onCreate and reused to build MESSAGE_DIALOG.
	 */
	private AlertDialog.Builder builder;
	/**
	 * String resource for MESSAGE_DIALOG, set by showMessage.
	 */
	private int resId;

	//managers
	protected ApplicationManager applicationManager;
	protected NetworkManager networkManager;
	protected NavigationManager navigationManager;
	protected MyLocationManager myLocationManager;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		applicationManager = ApplicationManager.getInstance();
		networkManager = applicationManager.getNetworkManager();
		navigationManager = applicationManager.getNavigationManager();
		myLocationManager = applicationManager.getMyLocationManager();
		builder = new AlertDialog.Builder(this);

		// Runs after the builder exists, because showMessage needs it to create the dialog.
		if (!networkManager.isInternetAvailable())
			showMessage(R.string.phone_offline);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.default_menu, menu);
		if (getResources().getBoolean(R.bool.single_library) == true) {
			MenuItem item = menu.findItem(R.id.default_menu_branches);
			if (item != null)
				item.setTitle(getString(R.string.library));
		} else if (BuildConfig.FLAVOR.equals("jcl") || BuildConfig.FLAVOR.equals
				("olathepl")) {
			MenuItem item = menu.findItem(R.id.default_menu_my_borrowing);
			if (item != null)
				item.setTitle(getString(R.string.my_library));
		} else if (BuildConfig.FLAVOR.equals("nbpl")) {
			String title = MessageFormat.format(getString(R.string.my_library_name), getString
					(R.string.app_name));
			MenuItem item = menu.findItem(R.id.default_menu_my_borrowing);
			if (item != null)
				item.setTitle(title);
		}
		return true;
	}

	/**
	 * Returns true for every item, including ids not handled here, and does not call the
	 * superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.default_menu_discover:
				if (!this.getClass().equals(MainMenuActivity.class))
					navigationManager.startActivity(this, MainMenuActivity.class);
				break;
			case R.id.default_menu_search:
				if (!this.getClass().equals(SearchActivity.class))
					navigationManager.startActivity(this, SearchActivity.class);
				break;
			case R.id.default_menu_my_borrowing:
				if (!this.getClass().equals(BorrowingMenuActivity.class))
					navigationManager.startActivity(this, BorrowingMenuActivity.class);
				break;
			case R.id.default_menu_my_shelves:
				if (!this.getClass().equals(ShelvesMenuActivity.class))
					navigationManager.startActivity(this, ShelvesMenuActivity.class);
				break;
			case R.id.default_menu_branches:
				if (!this.getClass().equals(BranchesMapActivity.class))
					navigationManager.startActivity(this, BranchesMapActivity.class);
				break;
			case R.id.default_menu_more:
				if (!this.getClass().equals(MoreMenuActivity.class))
					navigationManager.startActivity(this, MoreMenuActivity.class);
				break;
		}

		return true;
	}

	protected Dialog onCreateDialog(int id) {

		AlertDialog dialog = null;

		switch (id) {
			case PROGRESS_DIALOG:
				ProgressDialog pDialog = new ProgressDialog(this);
				dialog = pDialog;
				pDialog.setMessage(getString(R.string.loading));
				pDialog.setCancelable(false);
				break;
			case ERROR_DIALOG:

				// This id shows the error toast rather than building a dialog.
				showError();
				break;
			case MESSAGE_DIALOG:

				dialog = builder.setMessage(resId).setPositiveButton(R.string.ok, null).create();
				break;
		}

		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
			case MESSAGE_DIALOG:
				// With the sentinel, the text from creation is kept.
				if (resId != DefaultMenuActivity.ERROR_FLAG) {
					String tmpMsg = getString(resId);
					((AlertDialog) dialog).setMessage(tmpMsg);
				}
				break;
		}
	}

	protected void showProgress() {
		showDialog(PROGRESS_DIALOG);
	}

	protected void dismissProgress() {
		// dismissDialog needs PROGRESS_DIALOG to have been shown through showProgress first.
		dismissDialog(PROGRESS_DIALOG);
	}

	protected void showError() {
		// Unlike DefaultMenuActivity, errorMessageId is not reset, so each call shows the same
		// toast again.
		if (errorMessageId != DefaultMenuActivity.ERROR_FLAG) {
			Context context = getApplicationContext();
			CharSequence text = getString(errorMessageId);
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		}
	}

	protected void setError(Exception e) {
		Class<? extends Exception> exceptionClass = e.getClass();

		if (SocketTimeoutException.class.isInstance(e) || SocketException.class.isInstance(e))
			errorMessageId = R.string.no_internet_server;
		else if (UnknownHostException.class.isInstance(e))
			errorMessageId = R.string.phone_offline;
		else if (IOException.class.equals(exceptionClass) || FileNotFoundException.class.equals(exceptionClass))
			errorMessageId = R.string.sdcard_readwrite;
		else
			errorMessageId = DefaultMenuActivity.ERROR_FLAG;
	}

	protected void showMessage(int resId) {
		this.resId = resId;
		// Removing first forces onCreateDialog to rebuild the dialog with the new resId.
		removeDialog(MESSAGE_DIALOG);
		showDialog(MESSAGE_DIALOG);
	}
}
