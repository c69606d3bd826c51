package com.selsanex.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selsanex.BuildConfig;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.api.BCSettingsInfo;
import com.selsanex.settings.FacetsConfig;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.neovisionaries.i18n.LanguageAlpha3Code;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class is responsible for maintaining data that needs to be accessed
 * throughout the application. It is also responsible for instantiating and
 * storing reference to other managers.
 */
public final class ApplicationManager {

    private static ApplicationManager instance;
	/**
	 * The branch lists are static and are only ever added to, never cleared here; loadBranches
	 * fills all three in one pass.
	 */
	private static List<BCBranchInfo> branches = new ArrayList<BCBranchInfo>();
	private static List<BCBranchInfo> pickupBranches = new ArrayList<BCBranchInfo>();
	private static List<BCBranchInfo> allBranches = new ArrayList<BCBranchInfo>();
	private FacetsConfig facetsConfig;
	private Context context;

	private String languageInUse;
	private Locale localeInUse;
	private String languageLoaded;
	private Map<String, String> languageNames;

	private RequestQueue requestQueue;

	private NetworkManager networkManager;
	private PreferenceManager preferenceManager;
	private NavigationManager navigationManager;
	private SessionManager sessionManager;
	private RefineManager refineManager;
	private CacheManager cacheManager;
	private MyLocationManager myLocationManager;
	private UpdateManager updateManager;

	private Bitmap imageHeader;
	private BCSettingsInfo analyticsInfo;

    /**
     * Private constructor to implement the Singleton GOF Pattern.
     */
	private ApplicationManager() throws Exception {
		facetsConfig = new FacetsConfig();
		// Context must be set before updateLocaleInUse, which reads its configuration. Any
		// exception here reaches getInstance and is rethrown there as a RuntimeException.
		context = SelsaNexApplication.getInstance().getApplicationContext();
		updateLocaleInUse();
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		preferenceManager = new PreferenceManager(context);
		cacheManager = new CacheManager(context);
		networkManager = new NetworkManager(context);
		// The cache manager is created first so the network manager gets a non-null cache.
		networkManager.setCacheManager(cacheManager);
		navigationManager = new NavigationManager();
		sessionManager = new SessionManager();
		refineManager = new RefineManager();
		myLocationManager = new MyLocationManager(context);
		updateManager = new UpdateManager(context);
	}

	public FacetsConfig getFacetsConfig(){
		return facetsConfig;
	}
	public BCSettingsInfo getAnalyticsInfo() {
		return analyticsInfo;
	}

	public void setAnalyticsInfo(BCSettingsInfo analyticsInfo) {
		this.analyticsInfo = analyticsInfo;
	}

	/**
     * Singleton GOF Pattern implementation.
     * 
     * @return a single instance of this class, accessible from multiple
     *         threads.
     */
    public static synchronized ApplicationManager getInstance() throws RuntimeException {
        // Synchronized, so concurrent first calls build only one instance. If the constructor
        // throws, instance stays null and the next call tries again.
        if (instance == null) {
        	try {
        		instance = new ApplicationManager();
        		LogUtils.d("application manager created");
        	} catch(Exception exception) {
        		throw new RuntimeException(exception);
        	}
        }
        return instance;
    }

	/**
	 * @return a single instance of the request queue object.
	 */
    public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * Verify if the current configuration locale is different than the one desired.
	 *
	 * @return {@code true} if the current configuration locale is different
	 * than the one desired.
	 */
	private boolean localeChanged() {
		// Only the language part is compared, so a change from en_US to en_GB does not count as a
		// change.
		return !languageInUse.equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	private void updateLocaleInUse() {
		Configuration config = context.getResources().getConfiguration();
		languageLoaded = config.locale.getLanguage();
		// English is used whenever the device language is not supported.
		languageInUse = Locale.ENGLISH.getLanguage();
		localeInUse = Locale.ENGLISH;
		if(languageSupported(languageLoaded)) {
			languageInUse = languageLoaded;
			localeInUse = config.locale;
		}

		// Maps each 3-letter code to its name in the locale in use, e.g. "deu" to "German" when
		// English is in use. It is rebuilt on every locale change.
		String[] languages = Locale.getISOLanguages();
		languageNames = new HashMap<>(languages.length);
		for (String language : languages) {
			Locale locale = new Locale(language);
			languageNames.put(locale.getISO3Language(),
					locale.getDisplayLanguage(localeInUse));
		}
	}
	/**
	 * Checks if the language passed in {@code language} is supported by the current app configuration.
	 *
	 * @param language a 2-letter ISO 639 language code.
	 *
	 * @return  {@code true}  if the language is supported by the current app configuration.
	 */
	public boolean languageSupported(String language) {
		// "en" is always supported, whatever ADDITIONAL_LANGUAGES holds.
		return (language.equals("en") || BuildConfig.ADDITIONAL_LANGUAGES.contains(language));
	}
	/**
	 * Gets the language name for a 3-letter language code, in the language in use.
	 *
	 * @param code a 3-letter ISO 639 language code.
	 *
	 * @return name of the language in the language in which this application is presented to the user
	 */
	public String languageNameFor(String code) {
		// Checked on every call, so names follow a device language change made while the app runs.
		if (localeChanged())
			updateLocaleInUse();

		if("scc".equals(code)) //Serbian
			code = "srp";

		String langName;
		// Fallback order: the name in the locale in use, then in English, then the map from
		// updateLocaleInUse, then the code itself. Codes the library does not know are returned
		// unchanged.
		LanguageAlpha3Code alpha3= LanguageAlpha3Code.getByCodeIgnoreCase(code);
		if(alpha3 != null) {
			if (alpha3.getAlpha2() == null)
				langName = languageNames.get(code);
			else {
				Locale locale = alpha3.getAlpha2().toLocale();
				if(locale==null)
					langName = languageNames.get(code);
				else {
					langName = locale.getDisplayLanguage(localeInUse);
					if (langName==null)
						langName = locale.getDisplayLanguage(Locale.ENGLISH);
					if (langName==null)
						langName = languageNames.get(code);
					if (langName==null)
						langName = code;
				}
			}
		} else
			langName = code;
		return langName;
	}
	
	public Context getContext() {
		return context;
	}

	public NetworkManager getNetworkManager() {
		return networkManager;
	}

	public Bitmap getImageHeader() {
		return imageHeader;
	}

	public void setImageHeader(Bitmap imageHeader) {
		this.imageHeader = imageHeader;
	}

	public NavigationManager getNavigationManager() {
		return navigationManager;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public PreferenceManager getPreferenceManager() {
		return preferenceManager;
	}

	public RefineManager getRefineManager() {
		return refineManager;
	}

	public List<BCBranchInfo> getBranches() {
		// An empty list triggers a load, but loadBranches does nothing once allBranches is filled.
		// If no pickup branch was matched, this list stays empty and later calls do no further
		// loading.
		if (branches.isEmpty()) {
			loadBranches();
		}
		return branches;
	}

	public List<BCBranchInfo> getPickupBranches() {
		if (pickupBranches.isEmpty()) {
			loadBranches();
		}
		return pickupBranches;
	}

	public List<BCBranchInfo> getAllBranches() {
		if (allBranches.isEmpty()) {
			loadBranches();
		}
		return allBranches;
	}

	public CacheManager getCacheManager() {
		return cacheManager;
	}

	public MyLocationManager getMyLocationManager() {
		return myLocationManager;
	}

	public UpdateManager getUpdateManager() {
		return updateManager;
	}

	/**
	 * Invokes the SelsaNex API and retrieves list of branches
	 */
	public void loadBranches() {
		// Loading happens at most once per process, unless allBranches is still empty, for example
		// after a failed call.
		if (allBranches.size() <= 0) {
			BCApi api = new BCApi();
			api.cacheIfPossible = true;
			List<BCBranchInfo> branchXmlList;
			try {
				// A failure of either API call returns before any list is touched, so the next
				// getter call retries from scratch.
				branchXmlList = api.getBranches();
			} catch (Exception e) {
                e.printStackTrace();
				return;
			}
			Map<String, BCBranchInfo> branchXmlMapById = new HashMap<>();
			Map<String, BCBranchInfo> branchXmlMapByName = new HashMap<>();
			// Name and short name share one map, so a later branch with the same name or short
			// name replaces an earlier entry.
			for (BCBranchInfo branch : branchXmlList) {
				branchXmlMapById.put(branch.getId(), branch);
				branchXmlMapByName.put(branch.getName(), branch);
				branchXmlMapByName.put(branch.getShortName(), branch);
			}

			List<BCBranchInfo> libraryBranchList;
			try {
				libraryBranchList = api.getLibraryBranches();
			} catch (Exception e) {
                e.printStackTrace();
				return;
			}

			for (BCBranchInfo branch : libraryBranchList) {
				if (branch.isPickupAllowed()) {
					BCBranchInfo branchInfoFromXml = branchXmlMapById.get(branch.getId());

					if (branchInfoFromXml == null) {
						// ids may carry a prefix before the first "-"
						if (branch.getId().contains("-")) {
							// Only the text after the first "-" is tried, e.g. "abc-12-3" gives
							// "12-3".
							String unprefixedId = branch.getId().split("-", 2)[1];
							branchInfoFromXml = branchXmlMapById.get(unprefixedId);
							if (branchInfoFromXml == null) {
								branchInfoFromXml = branchXmlMapByName.get(branch.getName());
							}
						} else {
							branchInfoFromXml = branchXmlMapByName.get(branch.getName());
						}
					}

					// A matched branch keeps its other configured fields but takes its name, bcId
					// and id from the library account entry.
					if (branchInfoFromXml != null) { //it's a configured branch
						branchInfoFromXml.setName(branch.getName()); // as rendered within
						// library account
						branchInfoFromXml.setBcId(branch.getBcId());
						branchInfoFromXml.setPickupAllowed(true);
						branchInfoFromXml.setId(branch.getId());
						branches.add(branchInfoFromXml);
					}
					else
						pickupBranches.add(branch);
				}
				else
					allBranches.add(branch);
			}

			// Result: branches holds matched pickup branches; pickupBranches holds unmatched plus
			// matched pickup branches; allBranches holds non-pickup plus all pickup branches. Each
			// list is sorted by name.
			Collections.sort(branches, new BCBranchInfo.NameComparator());
			pickupBranches.addAll(branches);
			Collections.sort(pickupBranches, new BCBranchInfo.NameComparator());

			allBranches.addAll(pickupBranches);
			Collections.sort(allBranches, new BCBranchInfo.NameComparator());

			// When no preferred branch is stored, the first pickup branch in name order becomes
			// the preferred branch.
			if(pickupBranches.size()>0){
				String preferredBranchName = preferenceManager.getValue(PreferenceManager.PREFERRED_BRANCH_NAME);
				if(StringUtils.isNullOrEmpty(preferredBranchName))
					preferenceManager.putValue(PreferenceManager.PREFERRED_BRANCH_NAME,pickupBranches.get(0).getName());
			}
		}
	}
}
