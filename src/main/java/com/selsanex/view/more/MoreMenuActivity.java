/*
 * Runs the More menu, which sends the user to the help, settings and barcode screens, opens
 * library web pages and a feedback email, and logs in or out. The public methods that take a View
 * have the signature used for layout click handlers. The inner listener classes are row-click
 * handlers for list menus whose rows come from the int arrays of string ids. Login goes through a
 * LoginDialog whose callback is onLoggedIn; isBarcodeClicked records whether the barcode entry
 * started that login. onResume and onLoggedIn keep the login/logout button text in step with the
 * session.
 */
package com.selsanex.view.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;

import com.selsanex.BuildConfig;
import com.selsanex.R;
import com.selsanex.adapter.MoreMenuListAdapter;
import com.selsanex.adapter.MoreStringMenuListAdapter;
import com.selsanex.listeners.OnLoggedInListener;
import com.selsanex.manager.PreferenceManager;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.ImageHeaderActivity;
import com.selsanex.view.dialog.LoginDialog;

import java.text.MessageFormat;
import java.util.Locale;

public class MoreMenuActivity extends ImageHeaderActivity implements OnLoggedInListener {

	private int[] connectNyplTexts = { R.string.connect_with_library };
	private int[] connectOmahaTexts = { R.string.connect_with_library };

	private int[] connectOakvileTexts = {
		R.string.connect_with_library,
		R.string.connect_on_facebook
	};

	/**
	 * Row order in these arrays matches the positions the listeners handle. Adults, kids and teens
	 * map to cases 0 to 2 of EventsMenuItemClickListener, and help, privacy and terms map to cases
	 * 0 to 2 of ContentMenuItemClickListener.
	 */
	private int[] eventsMenuTexts = {
		R.string.events_for_adults,
		R.string.events_for_kids,
		R.string.events_for_teens
	};

	private int[] contentMenuTexts = {
		R.string.help,
		R.string.privacy_policy,
		R.string.terms_of_use
	};

	private int[] feedbackMenuTexts = { R.string.send_feedback };
	private int[] settingsMenuTexts = { R.string.settings };
	private int[] barcodeMenuTexts = { R.string.my_barcode };
	private int[] logoutMenuTexts = { R.string.log_out };
	private int[] loginMenuTexts = { R.string.log_in };

	private int[] connectChicago = { R.string.connect_with_library };

	private LoginDialog loginDialog;
	/**
	 * Set just before the login dialog opens and read in onLoggedIn.
	 */
	private boolean isBarcodeClicked;
	private Button loginLogout;

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW, with no chooser.
	 */
	public void showWebpage(String url) {

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}

	public void startHelpActivity(View view) {

		navigationManager.startActivity(this, MoreHelpActivity.class);
	}

	public void startPrivacyPolicyActivity(View view) {

		showWebpage("http://library.example/info/privacy" + StringUtils.getLocaleUrlParameter());
	}

	public void startTermsOfUseActivity(View view) {

		showWebpage("http://library.example/info/terms" + StringUtils.getLocaleUrlParameter());
	}

	public void startSendFeedbackActivity(View view) {

		Intent intent = new Intent(Intent.ACTION_SENDTO);

		// A French locale uses the feedback string alone; other locales prefix the app name. The
		// build number is then appended, so subject S and version code 42 give "S (build 42)".
		String subject;
		if ("fr".equals(Locale.getDefault().getLanguage()))
			subject = getString(R.string.feedback);
		else
			subject = MessageFormat.format("{0} {1}", getString(R.string.app_name), getString(R.string.feedback));

		// A mailto URI with ACTION_SENDTO limits the choice to email apps, and the chooser is
		// titled with the send-feedback string.
		intent.setData(Uri.fromParts("mailto", "feedback@library.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, MessageFormat.format("{0} (build {1})", subject, BuildConfig.VERSION_CODE));

		startActivity(Intent.createChooser(intent, getString(R.string.send_feedback)));
	}

	public void startSettingsActivity(View view) {

		navigationManager.startActivity(MoreMenuActivity.this, MoreSettingsActivity.class);
	}

	/**
	 * The login dialog appears only with no session and internet available; offline, the barcode
	 * screen opens even without a session. With isBarcodeClicked set, a successful login goes on
	 * to that screen.
	 */
	public void startBarcodeActivity(View view) {

		if (StringUtils.isNullOrEmpty(sessionManager.getSessionId())
			&& networkManager.isInternetAvailable()) {

			loginDialog.show();
			isBarcodeClicked = true;
		} else
			navigationManager.startActivity(this, MoreBarcodeActivity.class);
	}

	/**
	 * Uses the same test as the barcode entry but clears the flag, so login stays on this screen.
	 * Otherwise the session and stored credentials are cleared and the button shows log in, which
	 * also happens offline with no session.
	 */
	public void loginLogoutButtonOnClick(View view) {

		if (StringUtils.isNullOrEmpty(sessionManager.getSessionId())
			&& networkManager.isInternetAvailable()) {

			isBarcodeClicked = false;
			loginDialog.show();
		} else {

			sessionManager.logout();

			preferenceManager.putValue(PreferenceManager.USERNAME, null);
			preferenceManager.putValue(PreferenceManager.PASSWORD, null);

			loginLogout.setText(R.string.log_in);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		loginLogout = (Button) findViewById(R.id.login_logout_button);

		loginDialog = new LoginDialog(this);
		loginDialog.setOnLoggedInListener(this);

		// Don't show barcode scanner option if not available
		Boolean barcodeScannerAvailable = getResources().getBoolean(R.bool.barcode_scanner_available);
		// When the resource flag is false, the barcode button is removed from the layout.
		if (!barcodeScannerAvailable) {
			findViewById(R.id.library_barcode_button).setVisibility(View.GONE);
		}
	}

	private class EventsMenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id) 
		{
			Uri uri = null;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			switch(position) {
			case 0:
				uri = Uri.parse(getString(R.string.events_for_adults_url));
				break;
			case 1:
				uri = Uri.parse(getString(R.string.events_for_kids_url));
				break;
			case 2:
				uri = Uri.parse(getString(R.string.events_for_teens_url));
				break;
			}

			intent.setData(uri);
			startActivity(intent);
		}
	}

	private class ContentMenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id) 
		{
			String url = null;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Row 0 opens the help screen in the app and leaves url null, so no browser intent is
			// sent; rows 1 and 2 open web pages with the locale parameter.
			switch(position) {
			case 0:
				navigationManager.startActivity(MoreMenuActivity.this, MoreHelpActivity.class);
				break;
			case 1:
				url = "http://library.example/info/privacy";
				break;
			case 2:
				url = "http://library.example/info/terms";
				break;
			}

			if (url != null) {
				Uri uri = Uri.parse(url + StringUtils.getLocaleUrlParameter());
				intent.setData(uri);
				startActivity(intent);
			}
		}
	}

	private class MenuItemGenericClickListener implements AdapterView.OnItemClickListener {

		private String[] urls;

		/**
		 * Reads the URL array once; rows index it directly, so the adapter's rows must follow the
		 * array's order and length.
		 */
		public MenuItemGenericClickListener(int arrayRes) {

			urls = getResources().getStringArray(arrayRes);
		}

		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id) 
		{
			String url = urls[position];
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
		}
	}

	private class ConnectMenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id) 
		{
			// Every row opens the same connect URL, whatever its position.
			Uri uri = Uri.parse(getString(R.string.connect_url));

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
		}
	}
	
	private class ConnectMenuItemChicagoClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id) 
		{
			// Opens MoreConnectMenuActivity from the list's own context instead of a web page.
			navigationManager.startActivity(parent.getContext(), MoreConnectMenuActivity.class);
		}
	}
	
	private class ConnectMenuItemOakvilleClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id) 
		{
			Uri uri = null;
			// Rows 0 and 1 follow connectOakvileTexts: the connect URL, then the Facebook URL.
			switch(position) {
				case 0:
					uri = Uri.parse(getString(R.string.connect_url));
					break;
				case 1:
					uri = Uri.parse(getString(R.string.facebook_url));
					break;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
		}

	}

	@Override
	protected void onResume() {

		// Refreshed on every return, because login state can change on other screens such as the
		// login settings screen.
		super.onResume();
		if (StringUtils.isNullOrEmpty(sessionManager.getSessionId()))
			loginLogout.setText(R.string.log_in);
		else
			loginLogout.setText(R.string.log_out);
	}

	@Override
	protected void setView() {

		setContentView(R.layout.more_menu);
	}

	@Override
	public void onLoggedIn() {

		loginLogout.setText(R.string.log_out);
		// Only a login started from a barcode entry goes on to the barcode screen.
		if (isBarcodeClicked)
			navigationManager.startActivity(this, MoreBarcodeActivity.class);
	}

	private class SettingsMenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id) 
		{
			navigationManager.startActivity(MoreMenuActivity.this, MoreSettingsActivity.class);
		}
	}

	private class BarcodeMenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id) 
		{
			// Same rule as startBarcodeActivity, for the list-menu version of the barcode entry.
			if (networkManager.isInternetAvailable() && StringUtils.isNullOrEmpty(sessionManager.getSessionId())) {
				loginDialog.show();
				isBarcodeClicked = true;
			} else
				navigationManager.startActivity(MoreMenuActivity.this, MoreBarcodeActivity.class);
		}
	}

	private class FeedbackMenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id) 
		{
			// Unlike startSendFeedbackActivity, this sends a plain-text ACTION_SEND with the
			// address in EXTRA_EMAIL, no build number and no chooser.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);

			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@library.example"});

			String subject;
			if ("fr".equals(Locale.getDefault().getLanguage()))
				subject = getString(R.string.feedback);
			else
				subject = MessageFormat.format("{0} {1}", getString(R.string.app_name), getString(R.string.feedback));

			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			startActivity(intent);
		}
	}

	private class LogoutMenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id) 
		{
			// Only an active session is logged out and its stored credentials cleared; with no
			// session the click does nothing.
			if (!StringUtils.isNullOrEmpty(sessionManager.getSessionId())) {

				sessionManager.logout();

				preferenceManager.putValue(PreferenceManager.USERNAME, null);
				preferenceManager.putValue(PreferenceManager.PASSWORD, null);
			}
		}

	}

	private class LogIntMenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id) 
		{
			// Opens the login dialog only with no session and internet available; otherwise the
			// click does nothing.
			if (StringUtils.isNullOrEmpty(sessionManager.getSessionId())
				&& networkManager.isInternetAvailable()) {

				isBarcodeClicked = false;
				loginDialog.show();
			}
		}

	}

	/**
	 * Wraps string resource ids, one per row, in a MoreMenuListAdapter; getStringMenuAdapter does
	 * the same for literal strings.
	 */
	private ListAdapter getMenuAdapter(int[] resIds) {

		MoreMenuListAdapter adapter = new MoreMenuListAdapter(this);
		adapter.setMenuTexts(resIds);

		return adapter;
	}

	private ListAdapter getStringMenuAdapter(String[] strings) {

		MoreStringMenuListAdapter adapter = new MoreStringMenuListAdapter(this);
		adapter.setMenuTexts(strings);

		return adapter;
	}

	@Override
	public String getPageName() {

		return "/More";
	}
}
