package com.selsanex.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.selsanex.BuildConfig;

import java.util.Locale;

/**
 * Facilitates data storage through preferences and provides constant values
 * for the preferences.
 */
public class PreferenceManager {

	private SharedPreferences preferences;

    /*
     * Below is the list of keys that the application uses.
     */
	public static final String LIBRARY = "library"; 
	public static final String USERNAME = "username"; 
	public static final String PASSWORD = "password";
	public static final String LAST_LOGGED_BARCODE = "lastBarcode";
	public static final String PREFERRED_BRANCH_NAME = "preferredBranchName";
	/**
	 * Upper-cased with Locale.US so the result does not depend on the device locale, for example
	 * Turkish dotted and dotless i.
	 */
	public static final String LIBRARY_CODE = BuildConfig.FLAVOR.toUpperCase(Locale.US);

	/**
	 * Constructor 
	 * 
	 * @param context
	 * 			used to open the shared preferences.
	 */	
	public PreferenceManager(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		preferences = context.getSharedPreferences("selsanex_preferences", 0);
	}

	/**
	 * Records a new value for the preference passed in {@code key}.
	 *
	 * @param key   of the preference with a change in status.
	 * @param value new value for the preference.
	 */
	public void putValue(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();
	}

	/**
	 * Retrieves the value stored for a given preference.
	 *
	 * @param key the identifier of the preference.
	 * @return the value stored for the given preference.
	 */
	public String getValue(String key) {
		// LIBRARY is never read from storage: it always returns the build flavor code, even if
		// putValue stored something under "library".
		if (key.equals(LIBRARY))
			return LIBRARY_CODE;
		else {
			// Returns null for a key that was never stored.
			return preferences.getString(key, null);
		}
	}

}
