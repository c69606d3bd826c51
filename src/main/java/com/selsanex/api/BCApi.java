/*
 * Builds request URLs for a library web API from a fixed base address, the configured library id,
 * session ids, record ids and option values. Each URL is fetched through
 * NetworkManager.parseXmlStream together with a handler object that reads the XML reply, and the
 * method returns what that handler collected. Catalog and content lookups pass the shared
 * cacheIfPossible flag as the first argument, while most calls that take a session id pass false.
 * getPageTemplate and getFilterTemplate append optional paging and filter path segments, always
 * page first, then filters. Several account actions turn a thrown network error into an empty
 * BCException instead of rethrowing.
 */
package com.selsanex.api;

import com.selsanex.R;
import com.selsanex.api.handler.BCExceptionHandler;
import com.selsanex.api.handler.BCLibraryHandler;
import com.selsanex.api.handler.BCRecentlyReturnedHandler;
import com.selsanex.api.handler.BCSettingsHandler;
import com.selsanex.api.handler.BestsellersHandler;
import com.selsanex.api.handler.BranchesHandler;
import com.selsanex.api.handler.CheckedOutItemsHandler;
import com.selsanex.api.handler.ClientInfoHandler;
import com.selsanex.api.handler.FinesHandler;
import com.selsanex.api.handler.HoldsHandler;
import com.selsanex.api.handler.ItemsHandler;
import com.selsanex.api.handler.LibraryBranchesHandler;
import com.selsanex.api.handler.LoginHandler;
import com.selsanex.api.handler.RecentlyAddedBibsHandler;
import com.selsanex.api.handler.RecentlyReviewedBibsHandler;
import com.selsanex.api.handler.ReturnedItemsHandler;
import com.selsanex.api.handler.SearchHandler;
import com.selsanex.api.handler.ShelfItemsHandler;
import com.selsanex.api.handler.UserContentListHandler;
import com.selsanex.api.handler.ValueHandler;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.CacheManager;
import com.selsanex.manager.NetworkManager;
import com.selsanex.manager.RefineManager;
import com.selsanex.settings.Constants;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no per-request state besides the manager references and the caching flag, so each call
 * builds its own URL and handler and one instance can serve many requests.
 */
public class BCApi {

	/**
	 * Field initializers run in textual order, so appManager must stay above the two fields that
	 * read their managers from it.
	 */
	private ApplicationManager appManager = ApplicationManager.getInstance();
	private NetworkManager networkManager = appManager.getNetworkManager();
	private CacheManager cacheManager = appManager.getCacheManager();

	/**
	 * Public and mutable; every catalog read that passes this field uses its value at call time,
	 * so switching it changes the first argument of parseXmlStream for all later calls on this
	 * instance.
	 */
	public boolean cacheIfPossible = true;

	/**
	 * Fetches the library record for Constants.LIBRARY_ID and returns the object the handler built
	 * from the reply.
	 */
	public BCLibrary getLibrary() throws Exception {
		String url = MessageFormat.format("{0}/Library/{1}",
			"https://library-api.example/api",
			Constants.LIBRARY_ID);
		LogUtils.d("get library " + url);
		BCLibraryHandler handler = new BCLibraryHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCObject();
	}

	/**
	 * Passes true as the caching argument directly, so this lookup ignores cacheIfPossible.
	 */
	public String getDefaultImageUrl(String bibId) throws Exception {
		String url = MessageFormat.format(
			"{0}/ContentService/DefaultImageUrl/{1}", "https://library-api.example/api", bibId
		);
		LogUtils.d("get default image url " + url);
		ValueHandler handler = new ValueHandler();
		// The tag must be set before parsing, because the handler collects the text of the element
		// with this name; the same pattern is used for every ValueHandler call below.
		handler.setValueTag("DefaultImageUrl");
		networkManager.parseXmlStream(true, url, handler);
		return handler.getValue();
	}

	/**
	 * Returns the ImageUrl value for a bib at the requested size; width and height go into the
	 * path as the last two segments, after the bib id. The caching argument is fixed to true here
	 * as well.
	 */
	public String getImageUrl(String bibId, int width, int height) throws Exception {
		String value = "";
		if(!"examplelib".equals("otherlib")) {
			String url = MessageFormat.format("{0}/Library/{1}/ContentService/ImageUrl/{2}/{3}/{4}",
					"https://library-api.example/api", Constants.LIBRARY_ID, bibId, width, height);
			LogUtils.d("get image url " + url);
			ValueHandler handler = new ValueHandler();
			handler.setValueTag("ImageUrl");
			networkManager.parseXmlStream(true, url, handler);
			value = handler.getValue();
		}
		return value;
	}

	/**
	 * Passing -1 for both paging values makes getPageTemplate add nothing, so the server's default
	 * paging applies.
	 */
	public BCList<Bib> getRecentlyReviewedBibs(Format format) throws Exception {
		return getRecentlyReviewedBibs(format, -1, -1);
	}

	public BCList<Bib> getRecentlyReviewedBibs(
			Format format, int page, int pageSize) throws Exception {
		String url = MessageFormat.format(
			"{0}/UGCActivity/RecentlyReviewedBibs/{1}/{2}", "https://library-api.example/api", Constants.LIBRARY_ID,
			format.getCode()
		);
		// For example, page 2 with size 10 appends "/SetPageSize/10/SetPage/2"; if either value is
		// -1, nothing is appended.
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get recently reviewed bibs " + url);
		RecentlyReviewedBibsHandler handler = new RecentlyReviewedBibsHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}

	/**
	 * Passes no handler and returns nothing, so a caller can only learn of a failure through a
	 * thrown exception.
	 */
	public void removeFromShelf(String sessionId, String bibId) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/User/RemoveUserContent/{2}/",
			"https://library-api.example/api", sessionId, bibId);
		LogUtils.d("remove from shelves " + url);
		networkManager.parseXmlStream(false, url, null);
	}

	/**
	 * MessageFormat writes the boolean as "true" or "false" in the last path segment.
	 */
	public void setPrivateOption(String sessionId, String bibId, boolean isPrivate) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/User/UserContent/{2}/setIsPrivate/{3}",
				"https://library-api.example/api", sessionId, bibId, isPrivate);
		LogUtils.d("set private option " + url);
		networkManager.parseXmlStream(false, url, null);
	}

	/**
	 * Returns the RollupStatus text as sent, without parsing or checking it.
	 */
	public String getRollupStatus(String bcId) throws Exception {
		String url = MessageFormat.format("{0}/Library/{1}/RollupStatus/{2}",
			"https://library-api.example/api", Constants.LIBRARY_ID, bcId);
		LogUtils.d("get rollup status " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("RollupStatus");
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getValue();
	}

	/**
	 * The average rating comes back as the raw element text; callers must parse it themselves.
	 */
	public String getItemRating(String bcId) throws Exception {
		String url = MessageFormat.format(
				"{0}/ugc/getAverageRating/{1}", "https://library-api.example/api", bcId
		);
		LogUtils.d("get item rating " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("AverageRating");
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getValue();
	}

	/**
	 * Reads the library settings endpoint; this path spells "library" in lower case, unlike the
	 * other Library paths in this class.
	 */
	public BCSettingsInfo getAnalyticsInfo() throws Exception {
		BCSettingsHandler handler = new BCSettingsHandler();
		String url = MessageFormat.format(
				"{0}/library/{1}/settings", "https://library-api.example/api", Constants.LIBRARY_ID
		);
		LogUtils.d("settings url " + url);
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getResult();
	}

	/**
	 * Lists every kind of user content for one bib; the overloads and the sibling methods below
	 * differ only in the content-type path segment and share UserContentListHandler.
	 */
	public BCList<BCUserContent> getUserContentList(String bcId, int page,
                                                    int pageSize) throws Exception {
		String url = MessageFormat.format("{0}/ugc/usercontents/{1}",
				"https://library-api.example/api", bcId);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get user content list " + url);
		UserContentListHandler handler = new UserContentListHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}

	/**
	 * Convenience form with no paging segment.
	 */
	public BCList<BCUserContent> getUserContentList(String bcId) throws Exception {
		return getUserContentList(bcId, -1, -1);
	}

	/**
	 * Same request shape as the other paginated content lists, fixed to the COMMENT type; SUMMARY,
	 * QUOTATION, AGE_SUITABILITY, CONTENT_ADVISORY and VIDEO follow the same pattern.
	 */
	public BCList<BCUserContent> getUserCommentsList(String bcId, int page,
                                                     int pageSize) throws Exception {
		String url = MessageFormat.format("{0}/ugc/getPaginatedContents/{1}/COMMENT",
				"https://library-api.example/api", bcId);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get user comments " + url);
		UserContentListHandler handler = new UserContentListHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}

	public BCList<BCUserContent> getUserCommentsList(String bcId) throws Exception {
		return getUserCommentsList(bcId, -1, -1);
	}

	public BCList<BCUserContent> getUserSummaryList(String bcId, int page,
                                                    int pageSize) throws Exception {
		String url = MessageFormat.format("{0}/ugc/getPaginatedContents/{1}/SUMMARY",
				"https://library-api.example/api", bcId);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get user summary " + url);
		UserContentListHandler handler = new UserContentListHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}

	public BCList<BCUserContent> getUserSummaryList(String bcId) throws Exception {
		return getUserSummaryList(bcId, -1, -1);
	}

	public BCList<BCUserContent> getUserQuotationsList(String bcId, int page,
                                                       int pageSize) throws Exception {
		String url = MessageFormat.format("{0}/ugc/getPaginatedContents/{1}/QUOTATION",
				"https://library-api.example/api", bcId);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get user quotations " + url);
		UserContentListHandler handler = new UserContentListHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}

	public BCList<BCUserContent> getUserQuotationsList(String bcId) throws Exception {
		return getUserQuotationsList(bcId, -1, -1);
	}

	public BCList<BCUserContent> getUserAgeSuitabilityList(String bcId, int page,
                                                           int pageSize) throws Exception {
		String url = MessageFormat.format("{0}/ugc/getPaginatedContents/{1}/AGE_SUITABILITY",
				"https://library-api.example/api", bcId);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get user content age " + url);
		UserContentListHandler handler = new UserContentListHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}

	public BCList<BCUserContent> getUserAgeSuitabilityList(String bcId)
			throws Exception {
		return getUserAgeSuitabilityList(bcId, -1, -1);
	}

	public BCList<BCUserContent> getNoticesList(String bcId, int page,
                                                int pageSize) throws Exception {
		String url = MessageFormat.format("{0}/ugc/getPaginatedContents/{1}/CONTENT_ADVISORY",
				"https://library-api.example/api", bcId);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get user content advisory " + url);
		UserContentListHandler handler = new UserContentListHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}

	public BCList<BCUserContent> getNoticesList(String bcId) throws Exception {
		return getNoticesList(bcId, -1, -1);
	}

	public BCList<BCUserContent> getVideosList(String bcId,
                                               int page, int pageSize) throws Exception {
		String url = MessageFormat.format("{0}/ugc/getPaginatedContents/{1}/VIDEO",
				"https://library-api.example/api", bcId);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get user quotations " + url);
		UserContentListHandler handler = new UserContentListHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}

	public BCList<BCUserContent> getVideosList(String bcId) throws Exception {
		return getVideosList(bcId, -1, -1);
	}

	/**
	 * Returns the BibStatusCode text for this bib in the signed-in user's collection; the caching
	 * argument is false because the answer depends on the session.
	 */
	public String onWhichSheleveBibIs(String sessionId, String bcId)
			throws Exception {
		String url = MessageFormat.format(
				"{0}/LoggedInAccount/{1}/User/UserContent/{2}/BibStatusCode", "https://library-api.example/api",
				sessionId, bcId);
		LogUtils.d("get on which shelve bib is " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("BibStatusCode");
		networkManager.parseXmlStream(false, url, handler);
		return handler.getValue();
	}
	
	/**
	 * Path order matters: the fixed on-order filter with the ordered flag comes first, then the
	 * paging segment, then one ApplyFilter segment per caller filter. With ordered true, format
	 * code X, page 1, size 20 and no filters, the URL ends
	 * ".../X/ApplyFilter/Bib.ON_ORDER/true/SetPageSize/20/SetPage/1".
	 */
	public BCList<Bib> getRecentlyAddedBibs(Format format, boolean ordered, int page, int pageSize, List<RefineManager.RefineFilter> filters) throws Exception {
		String url = MessageFormat.format("{0}/Library/{1}/RecentlyAddedBibsWithFilters/{2}/ApplyFilter/Bib.ON_ORDER/{3}", "https://library-api.example/api", Constants.LIBRARY_ID, format.getCode(), ordered);
		url += getPageTemplate(pageSize, page);
		url += getFilterTemplate(filters);
		
		LogUtils.d("get recently added bibs " + url);

		RecentlyAddedBibsHandler handler = new RecentlyAddedBibsHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}
	
	/**
	 * Chooses a bestseller-type id from the build's country string and puts it into the path.
	 * Country strings other than the three checked here leave the id empty.
	 */
	public BCList<Bib> getBestsellers(int page, int pageSize) throws Exception {
		String country_id = "";
		
		if(Constants.COUNTRY_STRING.equals("USA")) {
			country_id = "5925";
		} else if(Constants.COUNTRY_STRING.equals("CANADA")) {
			// The French-language id is chosen only when the app supports "fr" and the device's
			// default language is French; every other Canadian case takes the other branch.
			if(ApplicationManager.getInstance().languageSupported("fr") &&
			Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
				country_id = "258676";
			} else {
				country_id = "5971";
			}
		} else if(Constants.COUNTRY_STRING.equals("AUSTRALIA")) {
			country_id = "145894";
		}
		
		// With an empty country id, MessageFormat inserts an empty string, giving
		// ".../BestSellerType//BestSellers".
		String url = MessageFormat.format("{0}/ExploreService/BestSellerType/{1}/BestSellers", "https://library-api.example/api", country_id);
		url += getPageTemplate(pageSize, page);		
		LogUtils.d("get bestsellers " + url);


		BestsellersHandler handler = new BestsellersHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}
	
	/**
	 * Keyword search; the keyword becomes a single path segment, so it is encoded first, and
	 * caller filters are appended after the paging segment.
	 */
	public BCList<Bib> search(String keyword, int page, int pageSize, List<RefineManager.RefineFilter> filters) throws Exception {
		
		// Encoding keeps characters in the keyword from being read as URL syntax inside the path.
		String encodeKeyword = StringUtils.htmlEncode(keyword);
		String url = MessageFormat.format("{0}/Library/{1}/SearchCatalog/KEYWORD/{2}", "https://library-api.example/api", Constants.LIBRARY_ID, encodeKeyword);
		url += getPageTemplate(pageSize, page);
		url += getFilterTemplate(filters);
		LogUtils.d("search " + url);


		SearchHandler handler = new SearchHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}

	/**
	 * Uses the BL search type with a fixed encoded query instead of a user keyword; paging and
	 * caller filters are appended as in search.
	 */
	public BCList<Bib> searchEbookOnly(int page, int pageSize, List<RefineManager.RefineFilter> filters) throws Exception {
		
		String encodeKeyword = StringUtils.htmlEncode("fc:(EBOOK OR AB)");
		String url = MessageFormat.format("{0}/Library/{1}/SearchCatalog/BL/{2}", "https://library-api.example/api", Constants.LIBRARY_ID, encodeKeyword);
		url += getPageTemplate(pageSize, page);
		url += getFilterTemplate(filters);
		LogUtils.d("search " + url);


		SearchHandler handler = new SearchHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}
	
	/**
	 * Same keyword search as search, but ignores caller filters and always appends a single EBOOK
	 * format filter.
	 */
	public BCList<Bib> searchEResources(String keyword, int page, int pageSize) throws Exception {
		
		String encodeKeyword = StringUtils.htmlEncode(keyword);
		String url = MessageFormat.format("{0}/Library/{1}/SearchCatalog/KEYWORD/{2}", "https://library-api.example/api", Constants.LIBRARY_ID, encodeKeyword);
		url += getPageTemplate(pageSize, page);
		// The fixed filter goes after the paging segment, matching the order that
		// getFilterTemplate output takes in the other searches.
		url += "/ApplyFilter/Bib.FORMAT/EBOOK";
		LogUtils.d("search " + url);


		SearchHandler handler = new SearchHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}
	
	/**
	 * The URL comes from an Android string resource instead of the API base, so this needs
	 * ApplicationManager to hold a context; the reply is read by a different handler than the one
	 * getLibraryBranches uses.
	 */
	public List<BCBranchInfo> getBranches() throws Exception {
		BranchesHandler handler = new BranchesHandler();
		String branches_url = ApplicationManager.getInstance().getContext().getResources().getString(R.string.branches_url);
		LogUtils.d("get branches " + branches_url);
		networkManager.parseXmlStream(cacheIfPossible, branches_url, handler);
		return handler.getBranches();
	}
	
	/**
	 * Lists branches of the configured library from the API itself.
	 */
	public List<BCBranchInfo> getLibraryBranches() throws Exception {
		String url = MessageFormat.format("{0}/Library/{1}/Branches", "https://library-api.example/api", Constants.LIBRARY_ID);
		LogUtils.d("get library branches " + url);
		LibraryBranchesHandler handler = new LibraryBranchesHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBranches();
	}

	/**
	 * Both credentials are encoded so that they form single path segments. The result is the
	 * handler's exception object if one was parsed, otherwise the login object, and null if the
	 * handler produced neither.
	 */
	public BCObject login(String username, String password) throws Exception {
		String encodeUsername = StringUtils.encode(username);
		String encodePassword = StringUtils.encode(password);
		String url = MessageFormat.format("{0}/Library/{1}/logIn/{2}/{3}", 
				"https://library-api.example/api", 
				Constants.LIBRARY_ID, 
				encodeUsername, 
				encodePassword);
		// the URL carries the password, so it is not logged
		LogUtils.d("login");

		LoginHandler handler = new LoginHandler();
		networkManager.parseXmlStream(false, url, handler);
		BCObject result = null;
		// An error reply takes precedence, so a response that yields both an exception and a login
		// object is reported as the exception.
		if(handler.getException() != null) {
			result = handler.getException();
		} else if(handler.getLogin() != null) {
			result = handler.getLogin();
		}		
		return result;
	}
	
	/**
	 * The status enum is written into the path through its toString. Returns the parsed count, or
	 * -1 when the value is absent or not a whole number; for example "3" gives 3 and "abc" gives
	 * -1.
	 */
	public int getCheckedOutCount(String sessionId, ItemStatus status) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/CheckedOutCount/{2}",
				"https://library-api.example/api", sessionId, status);
		LogUtils.d("get checked out count " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("CheckedOutCount");
		networkManager.parseXmlStream(false, url, handler);
		// -1 marks that the count could not be read; a valid count is never negative.
		int count = -1;
		try {
			count = Integer.parseInt(handler.getValue());
		} catch (Exception e) {
			LogUtils.d("getCheckedOutCount", e);
		}
		return count;
	}
	
	/**
	 * Returns the total as a double, or -1 when the value cannot be parsed. A missing value also
	 * ends as -1, since the parse failure is caught and logged.
	 */
	public double getFinesTotalAmount(String sessionId) throws Exception {
		String template = "{0}/LoggedInAccount/{1}/FinesTotalAmount";
		if("examplelib".equals("otherlib")) {
			template = "{0}/LoggedInAccount/{1}/getFinesTotalAccruedAmount";
		}
		String url = MessageFormat.format(template, "https://library-api.example/api", sessionId);
		LogUtils.d("get fines total amount " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("FinesTotalAmount");
		// The tag is chosen by comparing against the template text, so the endpoint and the tag
		// name must be edited together or the handler will look for the wrong element.
		if(template.equals("{0}/LoggedInAccount/{1}/getFinesTotalAccruedAmount")) {
			handler.setValueTag("FinesTotalAccruedAmount");
		}
		networkManager.parseXmlStream(false, url, handler);
		double count = -1;
		try {
			count = Double.parseDouble(handler.getValue());
		} catch(Exception e) {
			LogUtils.d("getFinesTotalAmount", e);
		}
		return count;
	}
	
	/**
	 * The active flag goes into the path as "true" or "false" and selects which set of holds is
	 * listed; paging is optional.
	 */
	public BCList<BCHold> getHolds(String sessionId, boolean active, int page, int pageSize) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/Holds/{2}", "https://library-api.example/api", sessionId, active);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get holds " + url);
		HoldsHandler handler = new HoldsHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCList();
	}

	/**
	 * Returns the BcId text from the hold lookup for this record as a plain string; callers
	 * interpret what is returned.
	 */
	public String isAlreadyItemHolded(String sessionId, String bcId) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/Hold/{2}", "https://library-api.example/api", sessionId, bcId);
		LogUtils.d("Is item holded url " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("BcId");
		networkManager.parseXmlStream(false, url, handler);
		return handler.getValue();
	}
	
	/**
	 * Any exception from the request is replaced by a new, empty BCException, so callers always
	 * get an object back and never see the network error itself.
	 */
	public BCException placeHold(String sessionId, String bibId, String branchId) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/placeHold/{2}/{3}", "https://library-api.example/api", sessionId, bibId, branchId);
		LogUtils.d("place hold " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		try {
			networkManager.parseXmlStream(false, url, handler);
		} catch(Exception e) {
			return new BCException();
		}
		return handler.getBCObject();
	}

	/**
	 * Unlike placeHold, this does not catch request failures, so a network error propagates to the
	 * caller.
	 */
	public BCException addToShelf(String sessionId, String bibId, UserContentStatus status) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/User/addNewContentWithStatus/{2}/{3}", "https://library-api.example/api", sessionId, bibId, status);
		LogUtils.d("add to shelf " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCObject();
	}
	
	/**
	 * Lists the current copies of a bib in the configured library; the caching argument is fixed
	 * to false.
	 */
	public List<BCLibraryItem> getItems(String bibId) throws Exception {
		String url = MessageFormat.format("{0}/Library/{1}/currentItems/{2}", "https://library-api.example/api", Constants.LIBRARY_ID, bibId);
		LogUtils.d("items " + url);
		ItemsHandler handler = new ItemsHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getItems();
	}
	
	/**
	 * The same active flag used by getHolds is part of the path, so it should match the list the
	 * hold was taken from.
	 */
	public BCException cancelHold(String sessionId, boolean active, String bibId) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/Holds/{2}/ById/{3}/cancel", "https://library-api.example/api", sessionId, active, bibId);
		LogUtils.d("cancel hold " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		try {
			networkManager.parseXmlStream(false, url, handler);
		} catch(Exception e) {
			return new BCException();
		}		
		return handler.getBCObject();
	}
	
	/**
	 * Defaults to true, so a failed request counts as an invalid session. Otherwise the session is
	 * invalid only when the handler parsed an exception whose type is session-invalid; a reply
	 * with no exception counts as valid.
	 */
	public boolean sessionInvalid(String sessionId) throws Exception {
		boolean result = true;
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/SessionId", "https://library-api.example/api", sessionId);
		LogUtils.d("validate session " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		try {
			networkManager.parseXmlStream(false, url, handler);
		} catch(Exception e) {
			// Returning here skips the handler check, so any request error forces the
			// session-invalid answer.
			return result;
		}		
		BCException exception = handler.getBCObject();
		// A null exception object yields false, which means the session is still valid.
		result = exception != null && exception.isTypeSessionInvalid();
		return result;
	}
	
	/**
	 * Both dates are optional: a missing start becomes the current moment, and a missing end
	 * becomes one month after the start. Both are sent as yyyy-MM-dd path segments after the hold
	 * id.
	 */
	public BCException suspendHold(String sessionId, boolean active, String holdId, Date startDate, Date endDate) throws Exception {
		// Locale.US keeps the digits ASCII whatever the device locale; the date itself is taken in
		// the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		if(startDate == null) {
			startDate = new Date();
		}
		// The default end is computed from the start, which has already defaulted to now when
		// null, so the suspension lasts one calendar month.
		if(endDate == null) {
			Calendar calendar = Calendar.getInstance();
			if(startDate != null) {
				calendar.setTime(startDate);
			}
			// Calendar adds months by clamping the day, so a start on the 31st followed by a
			// 30-day month ends on that month's 30th.
			calendar.add(Calendar.MONTH, 1);
			endDate = calendar.getTime();
		}
		String start = "";
		if(startDate != null) {
			start = formatter.format(startDate);
		}
		String end = "";
		if(endDate != null) {
			end = formatter.format(endDate);
		}
		
		String url = MessageFormat.format(
				"{0}/LoggedInAccount/{1}/Holds/{2}/ById/{3}/suspend/{4}/{5}",
				"https://library-api.example/api",
				sessionId, 
				active, 
				holdId, 
				start, 
				end
		);
		LogUtils.d("suspend hold " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		try {
			networkManager.parseXmlStream(false, url, handler);
		} catch(Exception e) {
			return new BCException();
		}		
		return handler.getBCObject();
	}
	
	/**
	 * Same request and error handling as suspendHold, without dates; the active flag again chooses
	 * the hold list.
	 */
	public BCException activateHold(String sessionId, boolean active, String holdId) throws Exception {
		String url = MessageFormat.format(
			"{0}/LoggedInAccount/{1}/Holds/{2}/ById/{3}/activate", "https://library-api.example/api", sessionId, active, holdId
		);
		LogUtils.d("activate hold " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		try {
			networkManager.parseXmlStream(false, url, handler);
		} catch(Exception e) {
			return new BCException();
		}		
		return handler.getBCObject();
	}
	
	/**
	 * Paged history of items the session's user has returned; the caching argument is false.
	 */
	public BCList<BCReturnedItem> getReturnedItems(String sessionId,
                                                   int page,
											              int pageSize) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/ReturnedItems",
			"https://library-api.example/api", sessionId);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get returned items " + url);
		ReturnedItemsHandler handler = new ReturnedItemsHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCList();
	}
	
	/**
	 * Paged list of the user's fines, read by FinesHandler; getFinesTotalAmount gives the total
	 * separately.
	 */
	public BCList<BCFine> getFines(String sessionId, int page, int pageSize) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/Fines", "https://library-api.example/api", sessionId);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get fines " + url);
		FinesHandler handler = new FinesHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCList();
	}
	
	/**
	 * Paged list of the user's current loans; the item ids here are what renewItem expects.
	 */
	public BCList<BCCheckedOutItem> getCheckedOutItems(String sessionId, int page, int pageSize) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/CheckedOutItems", "https://library-api.example/api", sessionId);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get checked out items " + url);
		CheckedOutItemsHandler handler = new CheckedOutItemsHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCList();
	}
	
	/**
	 * Like the hold actions, a request failure becomes an empty BCException instead of an
	 * exception.
	 */
	public BCException renewItem(String sessionId, String itemId) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/CheckedOutItems/ById/{2}/renew", "https://library-api.example/api", sessionId, itemId);
		LogUtils.d("renew item " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		try {
			networkManager.parseXmlStream(false, url, handler);
		} catch(Exception e) {
			return new BCException();
		}		
		return handler.getBCObject();
	}
	
	/**
	 * Reuses BCLibraryHandler to read the reply; an error object is returned ahead of a normal
	 * object, and null is returned when the handler produced neither.
	 */
	public BCObject forgotPassword(String username) throws Exception {
		String url = MessageFormat.format("{0}/Library/{1}/ForgotPassword/{2}", "https://library-api.example/api", Constants.LIBRARY_ID, StringUtils.encode(username));
		LogUtils.d("forgot password " + url);
		BCLibraryHandler handler = new BCLibraryHandler();
		networkManager.parseXmlStream(false, url, handler);
		BCObject result = null;
		if(handler.getException() != null) {
			result = handler.getException();
		} else if(handler.getBCObject() != null) {
			result = handler.getBCObject();
		}
		return result;
	}
	
	/**
	 * Returns the account's Barcode text exactly as sent.
	 */
	public String getBarcode(String sessionId) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/Barcode", "https://library-api.example/api", sessionId);
		LogUtils.d("get barcode " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("Barcode");
		networkManager.parseXmlStream(false, url, handler);
		return handler.getValue();
	}
	
	/**
	 * Path order: the shelf status filter, then paging, then caller filters. Nothing is logged for
	 * this request.
	 */
	public BCList<BCShelfItem> getShelfItems(String sessionId, UserContentStatus status, int page, int pageSize, List<RefineManager.RefineFilter> filters) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/User/Collection/ApplyFilter/UserContent.BIB_STATUS/{2}", "https://library-api.example/api", sessionId, status);
		url += getPageTemplate(pageSize, page);
		url += getFilterTemplate(filters);
		ShelfItemsHandler handler = new ShelfItemsHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCList();
	}
	
	/**
	 * The rating is written as a number in the last path segment; request failures become an empty
	 * BCException.
	 */
	public BCException setBibRating(String sessionId, String bibId, int rating) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/User/AddNewContent/{2}/SetRating/{3}", "https://library-api.example/api", sessionId, bibId, rating);
		LogUtils.d("set bib rating " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		try {
			networkManager.parseXmlStream(false, url, handler);
		} catch(Exception e) {
			return new BCException();
		}
		return handler.getBCObject();
	}
	
	/**
	 * Reads the Rating element of the user's content for this bib; returns -1 when it is missing
	 * or not a whole number.
	 */
	public int getBibRating(String sessionId, String bibId) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/User/UserContent/{2}", "https://library-api.example/api", sessionId, bibId);
		LogUtils.d("get bib rating " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("Rating");
		networkManager.parseXmlStream(false, url, handler);
		int rating = -1;
		try {
			rating = Integer.parseInt(handler.getValue());
		} catch(Exception e) {
			LogUtils.d("parsing bib rating", e);
		}
		return rating;
	}
	
	/**
	 * Sends the app's version name with the fixed ANDROID platform segment and returns the parsed
	 * client info.
	 */
	public ClientInfo getClientInfo(String versionName) throws Exception {
		String url = MessageFormat.format("{0}/clientinfo/{1}/ANDROID", "https://library-api.example/api", versionName);
		LogUtils.d("get client info " + url);
		ClientInfoHandler handler = new ClientInfoHandler();		
		networkManager.parseXmlStream(false, url, handler);
		return handler.getClientInfo();
	}
	
	/**
	 * Changes the shelf status of content that already exists, while addToShelf creates new
	 * content with a status; unlike addToShelf, failures here are caught and turned into an empty
	 * BCException.
	 */
	public BCException moveToShelf(String sessionId, String bibId, UserContentStatus status) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/User/UserContent/{2}/setBibStatusCode/{3}", "https://library-api.example/api", sessionId, bibId, status);
		LogUtils.d("move to shelf " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		try {
			networkManager.parseXmlStream(false, url, handler);
		} catch(Exception e) {
			return new BCException();
		}		
		return handler.getBCObject();
	}
	
	/**
	 * The handler's value is read twice, once for the log line and once as the return value, and
	 * both reads come after parsing has finished.
	 */
	public Boolean getRecentlyReturned(String sessionId) throws Exception {
		String url = MessageFormat.format("{0}/LoggedInAccount/{1}/User/Settings/RetrieveRecentlyReturned", "https://library-api.example/api", sessionId);
		LogUtils.d("get recently returned " + url);
		BCRecentlyReturnedHandler handler = new BCRecentlyReturnedHandler();
		networkManager.parseXmlStream(false, url, handler);
		LogUtils.d("show recently returned: "+ handler.getRecentlyReturned());
		return handler.getRecentlyReturned();
	}
	
	/**
	 * Takes pageSize first, the reverse of the public methods' (page, pageSize) order, and every
	 * caller passes its arguments in that swapped order.
	 */
	private String getPageTemplate(int pageSize, int page) {
		String result;		
		// Either value being -1 drops paging entirely; a request cannot set only the size or only
		// the page.
		if(pageSize == -1 || page == -1) {
			result = "";
		} else {
			result = MessageFormat.format("/SetPageSize/{0}/SetPage/{1}", pageSize, page);
		}
		return result;
	}
	
	/**
	 * Turns each filter into "/ApplyFilter/field/value" in list order, with the value encoded. A
	 * null or empty list gives an empty string.
	 */
	private String getFilterTemplate(List<RefineManager.RefineFilter> filters) throws Exception {
		StringBuilder filter = new StringBuilder();
		if(filters != null) {
			for(RefineManager.RefineFilter refineFilter : filters) {
				// Only the filter value is encoded; the field id goes into the path as it is.
				filter.append(MessageFormat.format("/ApplyFilter/{0}/{1}", 
						refineFilter.fieldId, 
						StringUtils.htmlEncode(refineFilter.filterValue)
						)
				);
			}
		}
		return filter.toString();
	}
 }
