// Stand-in for the library's web service: answers the app's https://library-api.example/api/... calls from its data.
package com.selsanex.standin;

import com.selsanex.standin.Data.Branch;
import com.selsanex.standin.Data.Checkout;
import com.selsanex.standin.Data.Content;
import com.selsanex.standin.Data.Copy;
import com.selsanex.standin.Data.Fine;
import com.selsanex.standin.Data.Hold;
import com.selsanex.standin.Data.Patron;
import com.selsanex.standin.Data.Shelf;
import com.selsanex.standin.Data.Title;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {

	static final String API = "https://library-api.example";
	static final String SITE = "https://library.example";
	static final int MAX_PAGE_SIZE = 100, DEFAULT_PAGE_SIZE = 10, COMING_DUE_DAYS = 3;
	static final String MAX_RENEWAL = "Maximum number of renewals has been exceeded.  Please contact your branch for further assistance.";
	static final String RENEWAL_FAILED = "Renewal failed for the following item(s)";
	static final List<String> DOWNLOADABLE = Arrays.asList("EBOOK", "WEBSITE", "MUSIC_DOWNLOAD", "VIDEO_DOWNLOAD", "AB", "EJ", "ER",
			"MUSIC_ONLINE", "ONLINE_IMAGE", "VIDEO_ONLINE", "AB_ONLINE");
	static final List<String> SHELVES = Arrays.asList("PAST", "PRESENT", "FUTURE");
	static final List<String> AVAILABLE = Arrays.asList("AVAILABLE", "AVAILABLE_NOT_HOLDABLE", "AVAILABLE_NOT_HOLDABLE_AT_THIS_TIME",
			"LIBRARY_USE_ONLY");
	/** The facets a list answer carries, in this order. */
	static final List<String> FIELDS = Arrays.asList("Bib.FORMAT", "LibraryItem.STATUS", "Bib.AUDIENCE", "Bib.NEWLY_ACQUIRED",
			"LibraryItem.CIRC", "Bib.TOPIC_HEADINGS", "Bib.FICTION_TYPE", "Bib.GENRE_HEADINGS", "Bib.LANGUAGE", "Bib.PRIMARY_LANGUAGE",
			"Bib.PUBLISHED_DATE", "Bib.GEO_HEADINGS", "Bib.AUTHOR", "CatalogSearch.TAG_GENRE", "CatalogSearch.TAG_TONE",
			"CatalogSearch.TAG_ABOUT");

	/** An answer: HTTP status, content type, body and extra headers. */
	static final class Answer {
		int status = 200;
		String type = "application/xml; charset=utf-8";
		byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Answer(String xml) {
			body = xml.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	final Data data;
	final Map<String, Patron> sessions = new HashMap<>();
	private final Map<String, Long> sessionStarts = new HashMap<>();

	// the request being answered
	private int page, size;
	private final Map<String, List<String>> filters = new LinkedHashMap<>();
	private String[] v;

	Api(Data data) {
		this.data = data;
	}

	/** Answers a path below /api/, already split into decoded segments. */
	Answer answer(List<String> raw) {
		List<String> s = new ArrayList<>();
		page = 0;
		size = DEFAULT_PAGE_SIZE;
		filters.clear();
		for (int i = 0; i < raw.size(); i++) {
			String seg = raw.get(i);
			if ("SetPageSize".equals(seg) && i + 3 < raw.size() && "SetPage".equals(raw.get(i + 2))) {
				size = Math.max(1, Math.min(MAX_PAGE_SIZE, Integer.parseInt(raw.get(i + 1))));
				page = Math.max(0, Integer.parseInt(raw.get(i + 3)));
				i += 3;
			} else if ("ApplyFilter".equals(seg) && i + 2 < raw.size()) {
				filters.computeIfAbsent(raw.get(i + 1), k -> new ArrayList<>()).add(raw.get(i + 2));
				i += 2;
			} else {
				s.add(seg);
			}
		}
		if (s.size() > 1 && ("Library".equals(s.get(0)) || "library".equals(s.get(0))) && !data.libraryId.equalsIgnoreCase(s.get(1))
				|| is(s, "UGCActivity/RecentlyReviewedBibs/*/*") && !data.libraryId.equalsIgnoreCase(v[0])) {
			return notFound();
		}
		if (!s.isEmpty() && "LoggedInAccount".equals(s.get(0)) && s.size() > 2) {
			Patron p = sessions.get(s.get(1));
			if (p != null && p.sessionSeconds > 0 && System.currentTimeMillis() - sessionStarts.get(s.get(1)) > p.sessionSeconds * 1000L) {
				p = null; // timed out
			}
			return p == null ? error("SESSION_TIMED_OUT") : account(p, s.get(1), s.subList(2, s.size()));
		}
		if (is(s, "Library/*")) {
			return new Answer(library());
		} else if (is(s, "ContentService/DefaultImageUrl/*")) {
			return title(v[0]) == null ? notFound() : value("DefaultImageUrl", coverUrl(title(v[0]), 0, 0));
		} else if (is(s, "Library/*/ContentService/ImageUrl/*/*/*")) {
			return title(v[1]) == null ? notFound() : value("ImageUrl", coverUrl(title(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3])));
		} else if (is(s, "UGCActivity/RecentlyReviewedBibs/*/*")) {
			return recentlyReviewed(v[1]);
		} else if (is(s, "Library/*/RollupStatus/*")) {
			return title(v[1]) == null ? notFound() : value("RollupStatus", rollupStatus(title(v[1])));
		} else if (is(s, "ugc/getAverageRating/*")) {
			return title(v[0]) == null ? notFound() : value("AverageRating", averageRating(v[0]));
		} else if (is(s, "library/*/settings")) {
			return settings();
		} else if (is(s, "ugc/usercontents/*")) {
			return userContents(v[0], null);
		} else if (is(s, "ugc/getPaginatedContents/*/*")) {
			return userContents(v[0], v[1]);
		} else if (is(s, "Library/*/RecentlyAddedBibsWithFilters/*")) {
			return recentlyAdded(v[1]);
		} else if (is(s, "ExploreService/BestSellerType/*/BestSellers")) {
			return bestsellers(v[0]);
		} else if (is(s, "Library/*/SearchCatalog/*/*")) {
			return search(v[2]);
		} else if (is(s, "Library/*/Branches")) {
			return libraryBranches();
		} else if (is(s, "Library/*/logIn/*/*")) {
			return login(v[1], v[2]);
		} else if (is(s, "Library/*/currentItems/*")) {
			return items(v[1]);
		} else if (is(s, "Library/*/ForgotPassword/*")) {
			return forgotPassword(v[1]);
		} else if (is(s, "clientinfo/*/ANDROID")) {
			return clientInfo(v[0]);
		}
		return notFound();
	}

	private Answer account(Patron p, String sessionId, List<String> s) {
		if (is(s, "SessionId")) {
			return value("SessionId", sessionId);
		} else if (is(s, "Barcode")) {
			return value("Barcode", p.barcode);
		} else if (is(s, "CheckedOutItems")) {
			List<Checkout> list = new ArrayList<>(p.checkouts);
			list.sort(Comparator.comparing(c -> c.due));
			return new Answer(page("CheckedOutItems", list, null, (x, c) -> checkout(x, c)));
		} else if (is(s, "CheckedOutCount/*")) {
			return value("CheckedOutCount", p.checkouts.stream().filter(c -> itemStatus(c).equals(v[0])).count());
		} else if (is(s, "CheckedOutItems/ById/*/renew")) {
			return renew(p, v[0]);
		} else if (is(s, "FinesTotalAmount") || is(s, "getFinesTotalAccruedAmount")) {
			double total = p.fines.stream().mapToDouble(f -> f.amount).sum();
			return value(s.get(0).startsWith("get") ? "FinesTotalAccruedAmount" : "FinesTotalAmount", String.format(Locale.US, "%.2f", total));
		} else if (is(s, "Fines")) {
			return new Answer(page("Fines", p.fines, null, (x, f) -> fine(x, f)));
		} else if (is(s, "ReturnedItems")) {
			List<Object[]> list = new ArrayList<>(p.retrieveReturned ? p.returned : Collections.emptyList());
			list.sort((a, b) -> ((LocalDate) b[1]).compareTo((LocalDate) a[1]));
			return new Answer(page("ReturnedItems", list, null,
					(x, r) -> bib(x.open("ReturnedItem").el("ReturnedDate", r[1]), title((String) r[0])).close()));
		} else if (is(s, "User/Settings/RetrieveRecentlyReturned")) {
			return value("RetrieveRecentlyReturned", p.retrieveReturned);
		} else if (is(s, "Holds/*")) {
			boolean active = Boolean.parseBoolean(v[0]);
			List<Hold> list = new ArrayList<>();
			for (Hold h : p.holds) {
				if (active != "SUSPENDED".equals(holdStatus(h))) {
					list.add(h);
				}
			}
			list.sort(Comparator.comparing((Hold h) -> !"READY_FOR_PICKUP".equals(holdStatus(h))).thenComparing(h -> h.placed));
			return new Answer(page("Holds", list, null, (x, h) -> hold(x, h)));
		} else if (is(s, "Hold/*")) {
			Hold h = holdOn(p, v[0]);
			return new Answer(new Xml().open("Hold").el("BcId", h == null ? null : h.id).close().toString());
		} else if (is(s, "placeHold/*/*")) {
			return placeHold(p, v[0], v[1]);
		} else if (is(s, "Holds/*/ById/*/cancel")) {
			Hold h = hold(p, v[1]);
			if (h == null) {
				return notFound();
			}
			p.holds.remove(h);
			return done();
		} else if (is(s, "Holds/*/ById/*/suspend/*/*")) {
			return suspend(p, v[1], v[2], v[3]);
		} else if (is(s, "Holds/*/ById/*/activate")) {
			Hold h = hold(p, v[1]);
			if (h == null) {
				return notFound();
			}
			if ("SUSPENDED".equals(h.status)) {
				h.status = h.resumeStatus;
			}
			h.suspendedUntil = null;
			h.suspendedFrom = null;
			return new Answer(hold(new Xml(), h).toString());
		} else if (is(s, "User/Collection")) {
			return shelf(p);
		} else if (is(s, "User/UserContent/*")) {
			return new Answer(userContent(new Xml(), v[0], p.shelf.get(v[0])).toString());
		} else if (is(s, "User/UserContent/*/BibStatusCode")) {
			Shelf sh = p.shelf.get(v[0]);
			return value("BibStatusCode", sh == null || sh.status == null ? "" : sh.status);
		} else if (is(s, "User/addNewContentWithStatus/*/*") || is(s, "User/UserContent/*/setBibStatusCode/*")) {
			if (title(v[0]) == null) {
				return error("ILS_BIB_DELETED");
			} else if (!SHELVES.contains(v[1])) {
				return error("INVALID_STATUS");
			}
			Shelf sh = p.shelf.computeIfAbsent(v[0], k -> new Shelf());
			if (!v[1].equals(sh.status)) {
				sh.created = LocalDate.now();
			}
			sh.status = v[1];
			return new Answer(userContent(new Xml(), v[0], sh).toString());
		} else if (is(s, "User/UserContent/*/setIsPrivate/*")) {
			Shelf sh = p.shelf.get(v[0]);
			if (sh == null) {
				return notFound();
			}
			sh.isPrivate = Boolean.parseBoolean(v[1]);
			return new Answer(userContent(new Xml(), v[0], sh).toString());
		} else if (is(s, "User/RemoveUserContent/*")) {
			return p.shelf.remove(v[0]) == null ? notFound() : done();
		} else if (is(s, "User/AddNewContent/*/SetRating/*")) {
			int rating = Integer.parseInt(v[1]);
			if (title(v[0]) == null || rating < 0 || rating > 10) {
				return notFound();
			}
			Shelf sh = p.shelf.computeIfAbsent(v[0], k -> new Shelf());
			sh.rating = rating;
			sh.created = sh.created == null ? LocalDate.now() : sh.created;
			return new Answer(userContent(new Xml(), v[0], sh).toString());
		}
		return notFound();
	}

	// ---- catalogue ----

	private String library() {
		return new Xml().open("Library").el("BcId", data.libraryId).el("Name", data.libraryName)
				.el("Url", data.libraryUrl).close().toString();
	}

	private Answer search(String query) {
		List<String> formats = new ArrayList<>();
		Matcher m = Pattern.compile("fc:\\(([^)]*)\\)").matcher(query);
		while (m.find()) {
			formats.addAll(Arrays.asList(m.group(1).split("\\s+OR\\s+")));
		}
		String keywords = m.replaceAll(" ").replaceAll("(?<=\\d)-(?=\\d)", ""); // a hyphenated ISBN is one word
		List<String> words = words(keywords);
		List<Title> hits = new ArrayList<>();
		List<Title> inTitle = new ArrayList<>();
		for (Title t : data.titles.values()) {
			if (!formats.isEmpty() && !formats.contains(t.format) || words.isEmpty() && formats.isEmpty()) {
				continue;
			}
			List<String> hay = words(String.join(" ", t.title, nz(t.subtitle), String.join(" ", t.authors), String.join(" ", t.topics),
					String.join(" ", t.genres), nz(t.series), String.join(" ", t.isbns).replace("-", "")));
			if (words.stream().allMatch(w -> hay.stream().anyMatch(h -> h.startsWith(w)))) {
				List<String> titleWords = words(t.title + " " + nz(t.subtitle));
				boolean strong = !words.isEmpty() && words.stream().allMatch(w -> titleWords.stream().anyMatch(h -> h.startsWith(w)));
				(strong ? inTitle : hits).add(t);
			}
		}
		inTitle.addAll(hits);
		return bibList("SearchResult", inTitle);
	}

	private Answer recentlyAdded(String format) {
		boolean onOrder = filters.containsKey("Bib.ON_ORDER") && Boolean.parseBoolean(filters.remove("Bib.ON_ORDER").get(0));
		List<Title> list = new ArrayList<>();
		for (Title t : data.titles.values()) {
			if (t.added != null && t.onOrder == onOrder && ("ANY".equals(format) || format.equals(t.format))) {
				list.add(t);
			}
		}
		list.sort((a, b) -> b.added.compareTo(a.added));
		return bibList("RecentlyAddedBibs", list);
	}

	private Answer recentlyReviewed(String format) {
		Map<Title, LocalDate> latest = new HashMap<>();
		for (Title t : data.titles.values()) {
			for (Content c : t.ugc) {
				if (("COMMENT".equals(c.type) || "SUMMARY".equals(c.type)) && ("ANY".equals(format) || format.equals(t.format))) {
					latest.merge(t, c.date, (a, b) -> a.isAfter(b) ? a : b);
				}
			}
		}
		List<Title> list = new ArrayList<>(latest.keySet());
		list.sort((a, b) -> latest.get(b).compareTo(latest.get(a)));
		return new Answer(page("RecentlyReviewedBibs", list, null, (x, t) -> bib(x, t)));
	}

	private Answer bestsellers(String type) {
		List<Title> list = new ArrayList<>();
		for (String id : data.bestsellers.getOrDefault(type, Collections.emptyList())) {
			list.add(title(id));
		}
		return new Answer(page("BestSellers", list, null, (x, t) -> bib(x.open("BestSeller"), t).close()));
	}

	/** A list of titles narrowed by the request's filters, with its facets. */
	private Answer bibList(String root, List<Title> titles) {
		List<Title> list = new ArrayList<>();
		for (Title t : titles) {
			if (passes(t)) {
				list.add(t);
			}
		}
		return new Answer(page(root, list, list, (x, t) -> bib(x, t)));
	}

	private boolean passes(Title t) {
		Map<String, List<String>> facets = facets(t);
		for (Map.Entry<String, List<String>> f : filters.entrySet()) {
			List<String> values = facets.get(f.getKey());
			for (String want : f.getValue()) {
				if (values != null && values.stream().noneMatch(want::equalsIgnoreCase)) {
					return false;
				}
			}
		}
		return true;
	}

	private Map<String, List<String>> facets(Title t) {
		Map<String, List<String>> f = new LinkedHashMap<>();
		f.put("Bib.FORMAT", one(t.format));
		List<String> status = new ArrayList<>();
		boolean circ = false, nonCirc = false;
		for (Copy c : t.copies) {
			if (AVAILABLE.contains(c.status) && !status.contains(c.branch)) {
				status.add(c.branch);
			}
			circ |= !c.status.startsWith("LIBRARY_USE_ONLY");
			nonCirc |= c.status.startsWith("LIBRARY_USE_ONLY");
		}
		if (!status.isEmpty()) {
			status.add(0, "_anywhere_");
		}
		f.put("LibraryItem.STATUS", status);
		f.put("Bib.AUDIENCE", one(t.audience));
		List<String> acquired = new ArrayList<>();
		if (t.added != null && !t.onOrder) {
			long age = LocalDate.now().toEpochDay() - t.added.toEpochDay();
			for (int days : new int[] {7, 30, 60, 90, 180}) {
				if (age <= days) {
					acquired.add("PAST_" + days + "_DAYS");
				}
			}
			if (age > 180) {
				acquired.add("OLDER_THAN_180_DAYS");
			}
		}
		f.put("Bib.NEWLY_ACQUIRED", acquired);
		List<String> circulation = new ArrayList<>();
		if (circ) {
			circulation.add("CIRC");
		}
		if (nonCirc) {
			circulation.add("NON_CIRC");
		}
		f.put("LibraryItem.CIRC", circulation);
		f.put("Bib.TOPIC_HEADINGS", t.topics);
		f.put("Bib.FICTION_TYPE", one(t.fiction));
		f.put("Bib.GENRE_HEADINGS", t.genres);
		f.put("Bib.LANGUAGE", t.languages);
		f.put("Bib.PRIMARY_LANGUAGE", t.languages.isEmpty() ? t.languages : t.languages.subList(0, 1));
		f.put("Bib.PUBLISHED_DATE", one(t.year > 0 ? String.valueOf(t.year) : null));
		f.put("Bib.GEO_HEADINGS", t.regions);
		f.put("Bib.AUTHOR", t.authors);
		f.put("CatalogSearch.TAG_GENRE", t.tagGenre);
		f.put("CatalogSearch.TAG_TONE", t.tagTone);
		f.put("CatalogSearch.TAG_ABOUT", t.tagAbout);
		return f;
	}

	/** The facet fields of a result set: each value with the number of titles having it. */
	private void fields(Xml x, List<Title> titles) {
		x.open("Fields");
		for (String field : FIELDS) {
			Map<String, Integer> counts = new TreeMap<>();
			for (Title t : titles) {
				for (String value : facets(t).get(field)) {
					counts.merge(value, 1, Integer::sum);
				}
			}
			if (counts.isEmpty()) {
				continue;
			}
			List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
			entries.sort((a, b) -> b.getValue() - a.getValue());
			x.open("BCField").el("Id", field).open("Filters");
			for (Map.Entry<String, Integer> e : entries) {
				boolean applied = filters.getOrDefault(field, Collections.emptyList()).stream().anyMatch(e.getKey()::equalsIgnoreCase);
				x.open("BCFilter").el("Value", e.getKey()).el("Count", e.getValue()).el("Applied", applied).close();
			}
			x.close().close();
		}
		x.close();
	}

	private String rollupStatus(Title t) {
		if (t.onOrder) {
			return "ON_ORDER";
		}
		for (String status : new String[] {"AVAILABLE", "LIBRARY_USE_ONLY", "IN_TRANSIT", "ON_HOLD", "CHECKED_OUT"}) {
			for (Copy c : t.copies) {
				if (c.status.equals(status)) {
					return "ON_HOLD".equals(status) || "CHECKED_OUT".equals(status) ? "UNAVAILABLE" : status;
				}
			}
		}
		return t.copies.isEmpty() ? "NONE" : "UNAVAILABLE";
	}

	private String averageRating(String bib) {
		List<Integer> ratings = new ArrayList<>();
		for (Content c : title(bib).ugc) {
			if (c.rating > 0) {
				ratings.add(c.rating);
			}
		}
		for (Patron p : data.patrons.values()) {
			Shelf sh = p.shelf.get(bib);
			if (sh != null && sh.rating != null && sh.rating > 0) {
				ratings.add(sh.rating);
			}
		}
		return String.format(Locale.US, "%.1f", ratings.stream().mapToInt(Integer::intValue).average().orElse(0));
	}

	private Answer items(String bib) {
		Title t = title(bib);
		if (t == null) {
			return notFound();
		}
		int holds = holdsOn(t);
		Xml x = new Xml().open("LibraryItems");
		for (Copy c : t.copies) {
			Branch b = data.branches.get(c.branch);
			x.open("LibraryItem").el("Barcode", c.barcode).el("Status", c.status).el("Collection", c.collection).el("CallNumber", c.callNumber)
					.open("Branch").el("BranchId", c.branch).el("Name", b == null ? c.branch : b.name).close().el("HoldsCount", holds).close();
		}
		return new Answer(x.close().toString());
	}

	private Answer userContents(String bib, String type) {
		Title t = title(bib);
		if (t == null) {
			return notFound();
		}
		List<Content> list = new ArrayList<>();
		for (Content c : t.ugc) {
			if (type == null || type.equals(c.type)) {
				list.add(c);
			}
		}
		list.sort((a, b) -> b.date.compareTo(a.date));
		return new Answer(page("UserContents", list, null, (x, c) -> content(x, c)));
	}

	private Answer settings() {
		Xml x = new Xml().open("Settings");
		for (Map.Entry<String, List<String>> e : data.settings.entrySet()) {
			x.open("Setting").el("Key", e.getKey());
			if (e.getValue() == null) {
				x.el("Value", data.settingValues.get(e.getKey()));
			} else {
				x.list("Value", "String", e.getValue());
			}
			x.close();
		}
		// one closed element a line, as an indented document comes
		return new Answer(x.close().toString().replaceAll("(</\\w+>)(?=<)", "$1\n"));
	}

	private Answer clientInfo(String version) {
		boolean force = data.forcedVersions.contains(version) && !version.equals(data.currentVersion);
		return new Answer(new Xml().open("ClientInfo").el("CurrentServerTime", System.currentTimeMillis()).el("ForceUpgrade", force)
				.el("StartUpMessage", force ? data.startUpMessage.replace("{0}", data.currentVersion) : "").close().toString());
	}

	private Answer libraryBranches() {
		Xml x = new Xml().open("Branches");
		for (Branch b : data.branches.values()) {
			x.open("LibraryBranch").el("BcId", b.id).el("BranchId", b.id).el("Name", b.name).el("ShortName", b.shortName)
					.el("PickupsAllowed", b.pickup).close();
		}
		return new Answer(x.close().toString());
	}

	/** The branches document (R.string.branches_url). */
	String branchesDocument() {
		Xml x = new Xml().open("Branches");
		for (Branch b : data.branches.values()) {
			if (!b.inDocument) {
				continue;
			}
			x.open("BranchInfo").el("BranchId", b.id).el("Name", b.name).el("ShortName", b.shortName).el("Address", b.address)
					.el("ZipCode", b.zip).el("PhoneNumber", b.phone).el("Email", b.email).el("Lattitude", b.lat).el("Longitude", b.lon)
					.el("ImageUrl", API + "/images/branch/" + b.id + ".png").el("AdditionalInfo", b.info);
			for (String[] h : b.hours) { // day, then "open-close" periods separated by commas, or CLOSED
				x.open("Hours").el("DayOfWeek", h[0]);
				for (String period : h[1].split("\\s*,\\s*")) {
					String[] times = period.split("\\s*-\\s*");
					x.el("OpenTime", times[0]).el("CloseTime", times[times.length - 1]);
				}
				x.close();
			}
			for (Object[] c : b.closures) {
				x.open("HolidayClosure").el("Name", c[0]);
				for (LocalDate d : (LocalDate[]) c[1]) {
					x.el("Date", d);
				}
				x.close();
			}
			x.close();
		}
		return x.close().toString();
	}

	// ---- accounts ----

	private Answer login(String card, String pin) {
		Patron p = data.patrons.get(card);
		if (p == null) {
			return error("INVALID_USERNAME_OR_PASSWORD");
		}
		long now = System.currentTimeMillis();
		if (p.lockedUntil > now) {
			return error("MAX_LOGIN_ATTEMPT_EXCEEDED");
		}
		if (!p.pin.equals(pin)) {
			if (++p.failures >= data.maxLoginAttempts) {
				p.failures = 0;
				p.lockedUntil = now + data.lockSeconds * 1000L;
				return error("MAX_LOGIN_ATTEMPT_EXCEEDED");
			}
			return error("INVALID_USERNAME_OR_PASSWORD");
		}
		p.failures = 0;
		String sessionId = newSession(p);
		Xml x = new Xml().open("logIn").el("SessionId", sessionId).el("Barcode", p.barcode);
		if (p.registered) {
			user(x, p);
		}
		return new Answer(x.close().toString());
	}

	String newSession(Patron p) {
		String sessionId = UUID.randomUUID().toString();
		sessions.put(sessionId, p);
		sessionStarts.put(sessionId, System.currentTimeMillis());
		return sessionId;
	}

	private Answer forgotPassword(String card) {
		Patron p = data.patrons.get(card);
		if (p == null) {
			return error("INVALID_FORGOT_PIN");
		} else if (p.email == null) {
			return error("EMAIL_REQUIRED_FOR_PIN_RESET");
		}
		return new Answer(library());
	}

	private Answer renew(Patron p, String id) {
		Checkout c = null;
		for (Checkout co : p.checkouts) {
			if (co.id.equals(id)) {
				c = co;
			}
		}
		if (c == null) {
			return notFound();
		} else if (c.renewed >= data.renewLimit) {
			return error(MAX_RENEWAL);
		} else if (holdsOn(title(c.bib)) > 0 || DOWNLOADABLE.contains(title(c.bib).format)) {
			return error(RENEWAL_FAILED);
		}
		LocalDate due = LocalDate.now().plusDays(data.loanDays); // a loan period from today, never shortening the loan
		c.due = due.isAfter(c.due) ? due : c.due;
		c.renewed++;
		return new Answer(checkout(new Xml(), c).toString());
	}

	private Answer placeHold(Patron p, String bib, String branchId) {
		Title t = title(bib);
		Branch b = data.branches.get(branchId.toUpperCase(Locale.US));
		if (t == null) {
			return error("ILS_BIB_DELETED");
		} else if (b == null || !b.pickup) {
			return error("HOLDS_NOT_ALLOWED");
		} else if (holdOn(p, bib) != null) {
			return error("HOLD_ALREADY_EXISTS");
		}
		Hold h = new Hold();
		h.id = "H" + data.nextHold++;
		h.bib = bib;
		h.branch = b.id;
		h.position = holdsOn(t) + 1;
		h.status = "NOT_YET_AVAILABLE";
		for (Copy c : t.copies) {
			if (c.branch.equals(b.id) && "AVAILABLE".equals(c.status) && h.position == 1) {
				h.status = "READY_SOON";
			}
		}
		h.resumeStatus = h.status;
		h.placed = LocalDate.now();
		h.expires = h.placed.plusYears(1);
		p.holds.add(h);
		return new Answer(hold(new Xml(), h).toString());
	}

	private Answer suspend(Patron p, String id, String start, String end) {
		Hold h = hold(p, id);
		if (h == null) {
			return notFound();
		}
		LocalDate from, until;
		try {
			from = LocalDate.parse(start);
			until = LocalDate.parse(end);
		} catch (DateTimeParseException e) {
			return error("INVALID_SUSPEND_DATE");
		}
		if (from.isBefore(LocalDate.now()) || until.isBefore(from)) {
			return error("INVALID_SUSPEND_DATE");
		} else if ("READY_FOR_PICKUP".equals(holdStatus(h))) {
			return error("HOLD_IS_READY_FOR_PICKUP");
		}
		if (!"SUSPENDED".equals(h.status)) {
			h.resumeStatus = h.status;
		}
		h.status = "SUSPENDED";
		h.suspendedFrom = from;
		h.suspendedUntil = until;
		return new Answer(hold(new Xml(), h).toString());
	}

	private Answer shelf(Patron p) {
		List<String> status = filters.remove("UserContent.BIB_STATUS");
		List<Map.Entry<String, Shelf>> list = new ArrayList<>();
		List<Title> titles = new ArrayList<>();
		for (Map.Entry<String, Shelf> e : p.shelf.entrySet()) {
			Title t = title(e.getKey());
			if (e.getValue().status != null && (status == null || status.contains(e.getValue().status)) && passes(t)) {
				list.add(e);
				titles.add(t);
			}
		}
		list.sort((a, b) -> b.getValue().created.compareTo(a.getValue().created));
		return new Answer(page("UserContents", list, titles, (x, e) -> userContent(x, e.getKey(), e.getValue())));
	}

	/** The patron's content for a title (shelf, privacy, rating) with the title. */
	private Xml userContent(Xml x, String bib, Shelf sh) {
		x.open("UserContent");
		if (sh != null) {
			x.el("BibStatusCode", sh.status).el("IsPrivate", sh.isPrivate).el("Rating", sh.rating).el("CreatedDate", sh.created);
			bib(x, title(bib));
		}
		return x.close();
	}

	// ---- XML pieces ----

	private interface Writer<T> {
		void write(Xml x, T item);
	}

	/** A list envelope with one page of items and, for title lists, the facets of all of them. */
	private <T> String page(String root, List<T> all, List<Title> facetTitles, Writer<T> writer) {
		Xml x = new Xml().open(root);
		int total = all.size();
		x.el("TotalCount", total).el("PageSize", size).el("Page", page).el("TotalPages", (total + size - 1) / size)
				.el("MaxPageSize", MAX_PAGE_SIZE);
		if (facetTitles != null) {
			fields(x, facetTitles);
		}
		for (int i = page * size; i < Math.min(total, (page + 1) * size); i++) {
			writer.write(x, all.get(i));
		}
		return x.close().toString();
	}

	Xml bib(Xml x, Title t) {
		x.open("Bib").el("BcId", t.id).el("Title", t.title).el("SubTitle", t.subtitle).list("Authors", "String", t.authors)
				.el("Format", t.format).el("LastPublicationDate", t.year > 0 ? t.year : null).el("Description", t.description)
				.list("Languages", "String", t.languages);
		x.list("Publishers", "String", one(t.publisher)).el("Pages", t.pages > 0 ? t.pages : null);
		x.open("Series");
		if (t.series != null) {
			x.open("Series").el("Name", t.series).close();
		}
		x.close().list("Performers", "String", Collections.emptyList()).list("Suitability", "String", Collections.emptyList())
				.list("AddedAuthors", "String", Collections.emptyList());
		x.el("Edition", t.edition).list("ISBNs", "String", t.isbns).el("PhysicalDescription", t.physical)
				.el("StatementOfResponsibility", t.responsibility).list("Notes", "String", t.notes).list("BibContents", "String", t.contents);
		if (DOWNLOADABLE.contains(t.format)) {
			x.open("ElectronicResource").el("Type", "ELECTRONIC_RESOURCE").el("Url", SITE + "/download/" + t.id).close();
			x.open("ElectronicResource").el("Type", "COVER_IMAGE").el("Url", coverUrl(t, 0, 0)).close();
		}
		return x.close();
	}

	private Xml checkout(Xml x, Checkout c) {
		Title t = title(c.bib);
		x.open("CheckedOutItem").el("BcId", c.id).el("DueDate", c.due).el("TimesRenewed", c.renewed).el("Status", itemStatus(c))
				.open("LibraryItem").el("Barcode", c.barcode).close();
		if (DOWNLOADABLE.contains(t.format)) {
			x.el("ReadNowUrl", SITE + "/read/" + c.id);
		}
		return bib(x, t).close();
	}

	private Xml hold(Xml x, Hold h) {
		Branch b = data.branches.get(h.branch);
		String status = holdStatus(h);
		x.open("Hold").el("BcId", h.id).el("Status", status).el("HoldPosition", h.position).el("PlacedDate", h.placed)
				.el("ExpiryDate", h.expires);
		if ("SUSPENDED".equals(status)) {
			x.el("SuspendedUntilDate", h.suspendedUntil);
		}
		if ("READY_FOR_PICKUP".equals(status)) {
			x.el("PickupByDate", h.pickupBy);
		}
		x.open("PickupBranch").el("BranchId", h.branch).el("Name", b == null ? h.branch : b.name).close();
		return bib(x, title(h.bib)).close();
	}

	private Xml fine(Xml x, Fine f) {
		x.open("Fine").el("MessageDate", f.date).el("Message", f.message).el("Amount", String.format(Locale.US, "%.2f", f.amount));
		if (f.bib != null) {
			bib(x, title(f.bib));
		}
		return x.close();
	}

	private void user(Xml x, Patron p) {
		x.open("User").el("BcId", p.card).el("DisplayName", p.name).el("Email", p.email).close();
	}

	private void content(Xml x, Content c) {
		switch (c.type) {
			case "QUOTATION":
				x.open("UserQuote").el("Quotation", c.text.isEmpty() ? null : c.text);
				break;
			case "AGE_SUITABILITY":
				x.open("UserContent").el("AllAges", c.allAges).el("MinAge", c.minAge).el("MaxAge", c.maxAge);
				break;
			case "CONTENT_ADVISORY": // one ContentAdvisory for each of its kinds
				x.open("UserContAdvisory").el("Text", c.text);
				for (String kind : c.advisory == null ? new String[0] : c.advisory.split(" ")) {
					x.open("ContentAdvisory").el("Type", kind).close();
				}
				break;
			case "VIDEO": // the Url comes before the User
				x.open("UserVideoContent").el("Url", c.text);
				break;
			case "SUMMARY":
				x.open("UserTextContent").el("Summary", c.text);
				break;
			default:
				x.open("UserTextContent").el("Comment", c.text).el("Rating", c.rating > 0 ? c.rating : null);
		}
		x.el("BcId", c.id).open("User").el("DisplayName", c.user).close().el("CreatedDate", c.date).close();
	}

	// ---- helpers ----

	private Answer value(String tag, Object value) {
		return new Answer(new Xml().el(tag, value).toString());
	}

	private Answer done() {
		return value("Success", true);
	}

	/** An Exception answer carrying a code (or message) the app's BCException knows. */
	static Answer error(String message) {
		return new Answer(new Xml().open("Exception").el("Message", message).close().toString());
	}

	static Answer notFound() {
		Answer a = error("NOT_FOUND");
		a.status = 404;
		return a;
	}

	private boolean is(List<String> s, String template) {
		String[] t = template.split("/");
		if (t.length != s.size()) {
			return false;
		}
		List<String> captured = new ArrayList<>();
		for (int i = 0; i < t.length; i++) {
			if ("*".equals(t[i])) {
				captured.add(s.get(i));
			} else if (!t[i].equals(s.get(i))) {
				return false;
			}
		}
		v = captured.toArray(new String[0]);
		return true;
	}

	Title title(String id) {
		return data.titles.get(id);
	}

	String coverUrl(Title t, int width, int height) {
		if ("none".equals(t.cover)) {
			return API + "/images/blank.png";
		}
		return API + "/images/cover/" + t.id + (width > 0 && height > 0 ? "-" + width + "x" + height : "") + ".png";
	}

	/** Holds on a title: those of readers outside the data plus the patrons'. */
	private int holdsOn(Title t) {
		int n = t.holds;
		for (Patron p : data.patrons.values()) {
			if (holdOn(p, t.id) != null) {
				n++;
			}
		}
		return n;
	}

	private Hold holdOn(Patron p, String bib) {
		for (Hold h : p.holds) {
			if (h.bib.equals(bib)) {
				return h;
			}
		}
		return null;
	}

	private Hold hold(Patron p, String id) {
		for (Hold h : p.holds) {
			if (h.id.equals(id)) {
				return h;
			}
		}
		return null;
	}

	/** A suspension takes effect on its first day and ends after its last. */
	private String holdStatus(Hold h) {
		if (!"SUSPENDED".equals(h.status)) {
			return h.status;
		}
		LocalDate today = LocalDate.now();
		if (h.suspendedUntil != null && h.suspendedUntil.isBefore(today)) {
			return h.resumeStatus;
		}
		return h.suspendedFrom != null && h.suspendedFrom.isAfter(today) ? h.resumeStatus : "SUSPENDED";
	}

	static String itemStatus(Checkout c) {
		LocalDate today = LocalDate.now();
		return c.due.isBefore(today) ? "OVERDUE" : c.due.isAfter(today.plusDays(COMING_DUE_DAYS)) ? "OUT" : "COMING_DUE";
	}

	private static List<String> words(String text) {
		List<String> result = new ArrayList<>();
		for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
			if (!w.isEmpty()) {
				result.add(w);
			}
		}
		return result;
	}

	private static List<String> one(String s) {
		return s == null ? Collections.emptyList() : Collections.singletonList(s);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
