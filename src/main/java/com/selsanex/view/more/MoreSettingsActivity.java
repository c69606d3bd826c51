/*
 * Builds the settings screen: two one-row menu lists that open the branch and cache settings
 * screens, a version line, and an account link whose click handling depends on stored credentials.
 * onCreate wires each list to a MoreMenuListAdapter from getMenuAdapter and to a listener that
 * starts the matching screen through the inherited navigationManager, ignoring which row was
 * tapped. The branch list is left empty when the single_library resource flag is true.
 */
package com.selsanex.view.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanex.BuildConfig;
import com.selsanex.R;
import com.selsanex.adapter.MoreMenuListAdapter;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.PreferenceManager;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.WebActivity;
import com.selsanex.view.widget.TextHeader;

import java.text.MessageFormat;

/**
 * More settings activity.
 */
public class MoreSettingsActivity extends DefaultMenuActivity {

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		TextHeader textHeader = new TextHeader(this);
		textHeader.setCaption(R.string.settings);

		int[] branchMenuTexts;
		
		// With single_library true the branch list gets an empty array, so it shows no rows and
		// its click listener can never fire.
		if(getResources().getBoolean(R.bool.single_library)) {
			branchMenuTexts = new int[] {};
		}
		else {
			branchMenuTexts = new int[] { R.string.mobile_preferred_branch }; 
		}
		
		ListView branchMenu = (ListView) findViewById(R.id.branch_menu_list);
		branchMenu.setAdapter(getMenuAdapter(branchMenuTexts));
		branchMenu.setOnItemClickListener(new BranchMenuItemClickListener());

		int[] cacheMenuTexts = { R.string.cache_settings };
		ListView cacheMenu = (ListView) findViewById(R.id.cache_menu_list);
		cacheMenu.setAdapter(getMenuAdapter(cacheMenuTexts));
		cacheMenu.setOnItemClickListener(new CacheMenuItemClickListener());

		TextView versionLabel = (TextView) findViewById(R.id.versionLabel);
        // MessageFormat formats the numeric VERSION_CODE with locale grouping, so app name X,
        // version 2.1 and code 1234 give "X 2.1 (build: 1,234; Android)" in an English locale.
        String formattedBuildString = MessageFormat.format(
                "{0} {1} (build: {2}; Android)",
                this.getString(R.string.app_name),
                BuildConfig.VERSION_NAME,
                BuildConfig.VERSION_CODE);
        versionLabel.setText(formattedBuildString);

		TextView additionalSettings = (TextView) findViewById(R.id.additional_settings);

		// Html.fromHtml turns this anchor into a link span; {1} is the account URL and {2} the
		// visible link text.
		String formattedAdditionalSettingsMessage = "{0} <a href=\"{1}\">{2}</a>";
		String additionalSettingsLink = "https://library.example/user/account";
		PreferenceManager preferenceManager = ApplicationManager.getInstance().getPreferenceManager();
		// Credentials are read once here, so a later login or logout does not change how the link
		// behaves until the activity is created again.
		String username = preferenceManager.getValue(PreferenceManager.USERNAME);
		String password = preferenceManager.getValue(PreferenceManager.PASSWORD);

		// Both values must be non-empty; if either is null or empty the plain-link branch is
		// taken.
		if (!StringUtils.isNullOrEmpty(username) && !StringUtils.isNullOrEmpty(password))
		{
			// the credentials stay out of the link: the app's web page logs in with a POST, then opens the account
			additionalSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// The whole text view is the click target here; no movement method is set, so
					// taps on the anchor are not dispatched to its link span and the URL goes to
					// WebActivity instead.
					Intent intent = new Intent(MoreSettingsActivity.this, WebActivity.class);
					intent.putExtra("url", additionalSettingsLink);
					startActivity(intent);
				}
			});
		}
		else
		{
			// LinkMovementMethod dispatches taps on the link span, which opens its URL through the
			// system's view action.
			additionalSettings.setMovementMethod(LinkMovementMethod.getInstance());
		}
		String additionalSettingsHtml = MessageFormat.format(formattedAdditionalSettingsMessage,
				this.getString(R.string.additional_settings_message),
				additionalSettingsLink,
				this.getString(R.string.website));
		additionalSettings.setText(Html.fromHtml(additionalSettingsHtml));
	}

	/**
	 * Sets the content view.
	 */
	@Override
	protected void setView() {
		setContentView(R.layout.more_settings);
	}

	/**
	 * Gets the menu adapter.
	 * @param menuTexts the menu texts
	 * @return the menu adapter
	 */
	private ListAdapter getMenuAdapter(final int[] menuTexts) {
		// Each call creates its own adapter, so the two lists never share an adapter.
		MoreMenuListAdapter adapter = new MoreMenuListAdapter(this);
		adapter.setMenuTexts(menuTexts);
		return adapter;
	}

	/**
	 * Gets the page name.
	 */
	@Override
	public String getPageName() {
		return "/Settings";
	}

	/**
	 * Cache settings menu item click listener.
	 */
	private class CacheMenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// Position and id are ignored: the cache list has one row, so any tap opens the cache
			// settings screen.
			navigationManager.startActivity(MoreSettingsActivity.this, MoreCacheSettingsActivity.class);
		}
	}

	/**
	 * Language settings menu item click listener.
	 */
	private class LanguageMenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			navigationManager.startActivity(MoreSettingsActivity.this, MoreLanguageSettingsActivity.class);
		}
	}

	/**
	 * Branch settings menu item click listener.
	 */
	private class BranchMenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			navigationManager.startActivity(MoreSettingsActivity.this, MoreBranchSettingsActivity.class);
		}
	}

	/**
	 * Login settings menu item click listener.
	 */
	private class LoginMenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			navigationManager.startActivity(MoreSettingsActivity.this, MoreLoginSettingsActivity.class);
		}
	}
	
}
