/*
 * Base activity for screens that share the app's options menu, dialogs and error handling.
 * onCreate takes each manager from the ApplicationManager singleton and sets the action bar title.
 * It then calls the subclass hooks setView and getPageName (through trackPage), in that order.
 * Errors go through two steps: setError turns an exception or code into a string resource in
 * errorMessageId, and showError shows it once as a toast. Dialogs use the framework's
 * managed-dialog ids, so callers set messageId, message, dialogData or the cancel listener before
 * showDialog, and onCreateDialog and onPrepareDialog read them. Accepting the registration dialog
 * keeps the login data and opens registration for a result, and onActivityResult resumes the login
 * from it.
 */
package com.selsanex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.selsanex.BuildConfig;
import com.selsanex.R;
import com.selsanex.async.LoginTask;
import com.selsanex.exceptionhandler.ExceptionHandler;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.MyLocationManager;
import com.selsanex.manager.NavigationManager;
import com.selsanex.manager.NetworkManager;
import com.selsanex.manager.PreferenceManager;
import com.selsanex.manager.RefineManager;
import com.selsanex.manager.SessionManager;
import com.selsanex.manager.UpdateManager;
import com.selsanex.update.UpdateDialogBuilder;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.TrackersWrapper;
import com.selsanex.view.borrowing.BorrowingMenuActivity;
import com.selsanex.view.branches.BranchesMapActivity;
import com.selsanex.view.discover.MainMenuActivity;
import com.selsanex.view.discover.UserRegistrationActivity;
import com.selsanex.view.more.MoreMenuActivity;
import com.selsanex.view.search.SearchActivity;
import com.selsanex.view.shelves.ShelvesMenuActivity;

import java.io.FileNotFoundException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.MessageFormat;

public abstract class DefaultMenuActivity extends ActionBarActivity {

	/**
	 * Sentinel meaning "no message resource", compared against errorMessageId and messageId.
	 */
	public static final int ERROR_FLAG = -1;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; ids with no case there produce a
	 * null dialog.
	 */
	public static final int PROGRESS_DIALOG = 1000;
	public static final int ERROR_DIALOG = 1001;
	public static final int REGISTER_DIALOG = 1002;
	public static final int MESSAGE_DIALOG = 1003;
	public static final int REMEMBER_ME_DIALOG = 1004;
	public static final int OK_DIALOG = 1005;
	public static final int UPDATE_DIALOG = 1006;

	/**
	 * Code accepted by setError(int), which maps it to the offline message.
	 */
	public static final int NETWORK_NOT_AVAILABLE = 1100;

	/**
	 * Request code for the registration screen, matched in onActivityResult.
	 */
	public static final int USER_REGISTER_REQUEST = 1200;

	// attributes
	private ProgressDialog progressDialog;
	/**
	 * String resource chosen by setError; it starts at the sentinel, so showError does nothing
	 * until an error has been set.
	 */
	private int errorMessageId = ERROR_FLAG;

	/**
	 * messageId and message are alternatives for OK_DIALOG; each showOkDialog overload sets one
	 * and clears the other, and messageId wins when both are present.
	 */
	private int messageId;
	private String message;
	/**
	 * Kept when the registration dialog is accepted, so the login can resume once registration
	 * returns RESULT_OK.
	 */
	private LoginTask.LoginData loginData;
	/**
	 * Payload from showDialog(int, Object), read by the registration dialog's OK button.
	 */
	private Object dialogData;
	/**
	 * Negative-button listener for the remember-me dialog; onCreateDialog reads it only when it
	 * first builds that dialog.
	 */
	private DialogInterface.OnClickListener dialogCancelClickListener;

	//managers
	protected ApplicationManager applicationManager;
	protected NetworkManager networkManager;
	protected NavigationManager navigationManager;
	protected SessionManager sessionManager;
	protected PreferenceManager preferenceManager;
	protected RefineManager refineManager;
	protected MyLocationManager myLocationManager;
	protected UpdateManager updateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Activity", getClass().getName());
		// adding global handler for uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// Managers are assigned before setView runs, so subclasses can use them while building
		// their views.
		applicationManager = ApplicationManager.getInstance();
		networkManager = applicationManager.getNetworkManager();
		navigationManager = applicationManager.getNavigationManager();
		sessionManager = applicationManager.getSessionManager();
		preferenceManager = applicationManager.getPreferenceManager();
		refineManager = applicationManager.getRefineManager();
		myLocationManager = applicationManager.getMyLocationManager();
		updateManager = applicationManager.getUpdateManager();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.action_bar_text));
		setView();
		// Runs after setView, so getPageName is called once the subclass view is set up.
		trackPage();
	}

	public void trackPage() {
		TrackersWrapper.trackPageView(this, getPageName());
	}

	public abstract String getPageName();

	protected abstract void setView();

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the session each time the activity returns to the foreground.
		sessionManager.verifySessionOnActivityResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.default_menu, menu);
		// Single-library builds rename the branches item; otherwise the listed flavors rename the
		// borrowing item, and for "nbpl" MessageFormat fills the my_library_name pattern's
		// placeholder with app_name.
		if (getResources().getBoolean(R.bool.single_library) == true) {
			MenuItem item = menu.findItem(R.id.default_menu_branches);
			if (item != null)
				item.setTitle(getString(R.string.library));
		} else if (BuildConfig.FLAVOR.equals("jcl") || BuildConfig.FLAVOR
				.equals("olathepl")) {
			MenuItem item = menu.findItem(R.id.default_menu_my_borrowing);
			if (item != null)
				item.setTitle(getString(R.string.my_library));
		} else if (BuildConfig.FLAVOR.equals("nbpl")) {
			String title = MessageFormat.format(getString(R.string.my_library_name),
					getString(R.string.app_name));
			MenuItem item = menu.findItem(R.id.default_menu_my_borrowing);
			if (item != null)
				item.setTitle(title);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu case skips navigation when this exact class is already the target, so choosing
		// the current screen does nothing. getClass().equals does not match subclasses of a
		// target.
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.default_menu_discover:
				if (!DefaultMenuActivity.this.getClass().equals(MainMenuActivity.class)) {
					navigationManager.startActivity(DefaultMenuActivity.this, MainMenuActivity.class);
					TrackersWrapper.trackEvent(this, "Click", "Menu", "Discover", 0);
				}
				break;
			case R.id.default_menu_search:
				if (!DefaultMenuActivity.this.getClass().equals(SearchActivity.class)) {
					navigationManager.startActivity(DefaultMenuActivity.this, SearchActivity.class);
					TrackersWrapper.trackEvent(this, "Click", "Menu", "Search", 0);
				}
				break;
			case R.id.default_menu_my_borrowing:
				if (!DefaultMenuActivity.this.getClass().equals(BorrowingMenuActivity.class)) {
					navigationManager.startActivity(DefaultMenuActivity.this, BorrowingMenuActivity
							.class);
					TrackersWrapper.trackEvent(this, "Click", "Menu", "Borrowing", 0);
				}
				break;
			case R.id.default_menu_my_shelves:
				if (!DefaultMenuActivity.this.getClass().equals(ShelvesMenuActivity.class)) {
					navigationManager.startActivity(DefaultMenuActivity.this, ShelvesMenuActivity
							.class);
					TrackersWrapper.trackEvent(this, "Click", "Menu", "Shelves", 0);
				}
				break;
			case R.id.default_menu_branches:
				// With at least one branch loaded and a different current screen, the map opens on
				// the first branch. When the list is empty or this is already the map, control
				// reaches the second startActivity, which opens the map with a null branch.
				if (!DefaultMenuActivity.this.getClass().equals(BranchesMapActivity.class)
						&& applicationManager.getBranches().size() > 0) {
					navigationManager.startActivity(DefaultMenuActivity.this,
							BranchesMapActivity.class, applicationManager.getBranches().get(0));
					TrackersWrapper.trackEvent(this, "Click", "Menu", "Branches", 0);
					break;
				}
				navigationManager.startActivity(DefaultMenuActivity.this,
						BranchesMapActivity.class, null);
				TrackersWrapper.trackEvent(this, "Click", "Menu", "Branches", 0);
				break;
			case R.id.default_menu_more:
				if (!DefaultMenuActivity.this.getClass().equals(MoreMenuActivity.class)) {
					navigationManager.startActivity(DefaultMenuActivity.this, MoreMenuActivity
							.class);
					TrackersWrapper.trackEvent(this, "Click", "Menu", "More", 0);
				}
				break;
			default:
				// Items not in the default menu are handled by the superclass, and its result is
				// returned.
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	/**
	 * The framework calls this once per id and reuses the built dialog later, so a cached dialog
	 * keeps the text it had when first created. OK_DIALOG avoids this by removing itself when
	 * dismissed.
	 */
	protected Dialog onCreateDialog(int id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = null;

		switch (id) {
			case ERROR_DIALOG:
				dialog = builder.setMessage(errorMessageId).setPositiveButton(R.string.ok, null)
						.create();
				Window window = dialog.getWindow();
				window.setGravity(Gravity.CENTER_HORIZONTAL);
				break;
			case REGISTER_DIALOG:
				dialog = builder.setMessage(R.string.register_account_message).setPositiveButton(R
						.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Acts only when the payload is LoginData; any other payload just
						// dismisses the dialog.
						if (dialogData instanceof LoginTask.LoginData) {
							loginData = (LoginTask.LoginData) dialogData;
							navigationManager.startActivityForResult(DefaultMenuActivity.this,
									UserRegistrationActivity.class, loginData, USER_REGISTER_REQUEST);
							TrackersWrapper.trackEvent(DefaultMenuActivity.this, "Click", "Dialog", "Login", 0);
						}
						dialog.dismiss();
					}
				}).create();
				window = dialog.getWindow();
				window.setGravity(Gravity.CENTER_HORIZONTAL);
				break;
			case REMEMBER_ME_DIALOG:
				dialog = builder.setMessage(R.string.remember_me_message).setPositiveButton(R
						.string.ok, null).setNegativeButton(R.string.cancel,
						dialogCancelClickListener).create();
				window = dialog.getWindow();
				window.setGravity(Gravity.CENTER_HORIZONTAL);
				break;
			case OK_DIALOG:
				LayoutInflater li = (LayoutInflater) getSystemService(Context
						.LAYOUT_INFLATER_SERVICE);
				TextView messageView = (TextView) li.inflate(R.layout
						.dialog_html_format_layout, null);
				// A message resource takes priority; otherwise a non-null string is rendered as
				// HTML, and with neither the view text is left unset.
				if (messageId != ERROR_FLAG) {
					messageView.setText(messageId);
				}
				else if (message != null)
					messageView.setText(Html.fromHtml(message));
				builder.setView(messageView);
				dialog = builder.setPositiveButton(R.string.ok, null).create();
				// Removing OK_DIALOG on dismiss makes the next showDialog(OK_DIALOG) rebuild it
				// with the current message.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// remove this dialog from activity's dialogs pool
						removeDialog(OK_DIALOG);
					}
				});
				window = dialog.getWindow();
				window.setGravity(Gravity.CENTER_HORIZONTAL);
				break;
			case UPDATE_DIALOG:
				// The text comes from the start-up message held in the update manager's client
				// info.
				dialog = new UpdateDialogBuilder(this).setMessage(updateManager.getClientInfo()
						.getStartUpMessage()).create();
				break;
		}

		return dialog;
	}

	/**
	 * Runs before every display and reapplies the same choice as creation: the messageId resource
	 * if set, else the raw message string.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case OK_DIALOG:
				String tmpMsg = null;
				if (messageId != ERROR_FLAG) {
					tmpMsg = getString(messageId);
				}
				else if (message != null) {
					tmpMsg = message;
				}
				((AlertDialog) dialog).setMessage(tmpMsg);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login resumes only for the registration request, a RESULT_OK result and a stored
		// loginData.
		if (requestCode == USER_REGISTER_REQUEST) {
			if (resultCode == Activity.RESULT_OK && loginData != null) {
				// The progress spinner is shown before LoginTask starts with the stored
				// credentials, remember-me flag and listener.
				showProgress();
				new LoginTask(loginData.username, loginData.pin, this, loginData.rememberMe, loginData
						.loggedInListener).execute();
			}
		}
	}

	/**
	 * Shows the toast with the application context, then resets to the sentinel, so repeated calls
	 * stay silent until setError runs again.
	 */
	public void showError() {
		if (errorMessageId != ERROR_FLAG) {
			Context context = getApplicationContext();
			CharSequence text = getString(errorMessageId);
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			errorMessageId = ERROR_FLAG;
		}
	}

	public void showProgress() {
		// Does not stack a second spinner while one is showing; the new one is indeterminate and
		// cannot be cancelled.
		if (progressDialog == null || !progressDialog.isShowing())
			progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
	}

	public void showDialog(int dialogId, Object data) {
		// The payload must be stored before showDialog, because creating the dialog reads it.
		dialogData = data;
		showDialog(dialogId);
	}

	public void showOkDialog(int messageId) {
		// The sentinel is ignored; message is cleared so the resource path is used.
		if (messageId != ERROR_FLAG) {
			this.messageId = messageId;
			this.message = null;
			showDialog(OK_DIALOG);
		}
	}

	public void showOkDialog(String message) {
		this.message = message;
		// Setting messageId to the sentinel makes the string path apply; a null string leaves the
		// dialog text unset.
		messageId = ERROR_FLAG;
		showDialog(OK_DIALOG);
	}

	public void dismissProgress() {
		// Does nothing when no spinner was ever shown.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void setError(Exception ex) {
		// Checks run in order: timeout or socket errors give no_internet_server, an unknown host
		// gives phone_offline, a missing file gives sdcard_readwrite, and anything else clears to
		// the sentinel, so showError stays silent. isInstance also matches subclasses.
		if (SocketTimeoutException.class.isInstance(ex) || SocketException.class.isInstance(ex))
			errorMessageId = R.string.no_internet_server;
		else if (UnknownHostException.class.isInstance(ex))
			errorMessageId = R.string.phone_offline;
		else if (FileNotFoundException.class.isInstance(ex))
			errorMessageId = R.string.sdcard_readwrite;
		else
			errorMessageId = ERROR_FLAG;
	}

	/**
	 * Loads branches in the background between showProgress and dismissProgress; a failure is
	 * logged and mapped through setError, not thrown.
	 */
	private class BranchesUpdateTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void ... params) {
			showProgress();
			try {
				applicationManager.loadBranches();
			} catch (Exception ex) {
				LogUtils.d("loading branches", ex);
				setError(ex);
			}
			dismissProgress();
			return null;
		}
	}

	protected void setError(int err) {
		// Only NETWORK_NOT_AVAILABLE is recognised; any other code clears the error.
		if (err == NETWORK_NOT_AVAILABLE) {
			errorMessageId = R.string.phone_offline;
		}
		else
			errorMessageId = ERROR_FLAG;
	}

	/**
	 * Must be called before the remember-me dialog is first created, because the builder reads the
	 * listener only then.
	 */
	public void setOnDialogCancelClickListener(DialogInterface.OnClickListener listener) {
		this.dialogCancelClickListener = listener;
	}

}
