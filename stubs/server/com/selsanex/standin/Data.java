// Stand-in for the library's web service: the catalogue, branches and patrons it serves, read from its data file.
package com.selsanex.standin;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Everything the stand-in knows; dates in the file are days relative to today ("+3", "-2"). */
final class Data {

	static final class Title {
		String id, format, title, subtitle, description, publisher, edition, physical, series, responsibility, cover, audience, fiction;
		List<String> authors, isbns, languages, topics, genres, regions, tagGenre, tagTone, tagAbout, notes, contents;
		int year, pages, holds;
		LocalDate added;
		boolean onOrder;
		final List<Copy> copies = new ArrayList<>();
		final List<Content> ugc = new ArrayList<>();
	}

	static final class Copy {
		String branch, status, callNumber, collection, barcode;
	}

	/** A reader's contribution to a title: COMMENT, SUMMARY, QUOTATION, AGE_SUITABILITY, CONTENT_ADVISORY, VIDEO. */
	static final class Content {
		String type, user, text, advisory, id;
		int rating, minAge, maxAge;
		boolean allAges;
		LocalDate date;
	}

	static final class Branch {
		String id, name, shortName, address, zip, phone, email, info;
		double lat, lon;
		boolean pickup, inDocument;
		final List<String[]> hours = new ArrayList<>(); // day, times
		final List<Object[]> closures = new ArrayList<>(); // name, LocalDate[]
	}

	static final class Patron {
		String card, pin, name, email, barcode; // barcode: the card's own, the card number unless given
		boolean registered, retrieveReturned;
		int failures, sessionSeconds; // sessionSeconds: its sessions time out after that long (0: never)
		long lockedUntil;
		final List<Checkout> checkouts = new ArrayList<>();
		final List<Hold> holds = new ArrayList<>();
		final List<Fine> fines = new ArrayList<>();
		final List<Object[]> returned = new ArrayList<>(); // bib id, LocalDate
		final Map<String, Shelf> shelf = new LinkedHashMap<>(); // bib id -> the patron's content for it
	}

	static final class Checkout {
		String id, bib, barcode;
		LocalDate due;
		int renewed;
	}

	static final class Hold {
		String id, bib, branch, status, resumeStatus;
		int position;
		LocalDate placed, expires, suspendedFrom, suspendedUntil, pickupBy;
	}

	static final class Fine {
		String bib, message;
		double amount;
		LocalDate date;
	}

	/** The patron's own content for a title: shelf (PAST, PRESENT, FUTURE or null), privacy and rating. */
	static final class Shelf {
		String status;
		boolean isPrivate;
		Integer rating;
		LocalDate created;
	}

	String libraryId, libraryName, libraryUrl, currentVersion, startUpMessage;
	int renewLimit, loanDays, maxLoginAttempts, lockSeconds;
	List<String> forcedVersions;
	final Map<String, List<String>> settings = new LinkedHashMap<>(); // key -> values of a list setting, or null
	final Map<String, String> settingValues = new LinkedHashMap<>();
	final Map<String, List<String>> bestsellers = new LinkedHashMap<>();
	final Map<String, Branch> branches = new LinkedHashMap<>();
	final Map<String, Title> titles = new LinkedHashMap<>();
	final Map<String, Patron> patrons = new LinkedHashMap<>();
	int nextId = 9000, nextHold = 1;

	static Data load(String file) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		Element root = f.newDocumentBuilder().parse(new File(file)).getDocumentElement();
		Data d = new Data();
		Element lib = child(root, "library");
		d.libraryId = lib.getAttribute("id");
		d.libraryName = lib.getAttribute("name");
		d.libraryUrl = lib.getAttribute("url");
		d.renewLimit = num(lib, "renewLimit");
		d.loanDays = num(lib, "loanDays");
		d.maxLoginAttempts = num(lib, "maxLoginAttempts");
		d.lockSeconds = num(lib, "lockSeconds");
		Element client = child(root, "clientinfo");
		d.currentVersion = client.getAttribute("current");
		d.forcedVersions = list(client, "forced");
		d.startUpMessage = client.getTextContent().trim();
		for (Element e : children(root, "setting")) {
			d.settings.put(e.getAttribute("key"), e.hasAttribute("values") ? list(e, "values") : null);
			d.settingValues.put(e.getAttribute("key"), e.getAttribute("value"));
		}
		for (Element e : children(root, "bestsellers")) {
			d.bestsellers.put(e.getAttribute("type"), list(e, "titles"));
		}
		for (Element e : children(root, "branch")) {
			Branch b = new Branch();
			b.id = e.getAttribute("id");
			b.name = e.getAttribute("name");
			b.shortName = opt(e, "short");
			b.address = opt(e, "address");
			b.zip = opt(e, "zip");
			b.phone = opt(e, "phone");
			b.email = opt(e, "email");
			b.info = opt(e, "info");
			b.pickup = "true".equals(e.getAttribute("pickup"));
			b.inDocument = !"false".equals(e.getAttribute("document"));
			b.lat = e.hasAttribute("lat") ? Double.parseDouble(e.getAttribute("lat")) : 0;
			b.lon = e.hasAttribute("lon") ? Double.parseDouble(e.getAttribute("lon")) : 0;
			for (Element h : children(e, "hours")) {
				b.hours.add(new String[] {h.getAttribute("day"), h.getAttribute("times")});
			}
			for (Element c : children(e, "closure")) {
				List<String> days = list(c, "days");
				LocalDate[] dates = new LocalDate[days.size()];
				for (int i = 0; i < dates.length; i++) {
					dates[i] = day(days.get(i));
				}
				b.closures.add(new Object[] {c.getAttribute("name"), dates});
			}
			d.branches.put(b.id, b);
		}
		for (Element e : children(root, "title")) {
			Title t = new Title();
			t.id = e.getAttribute("id");
			t.format = e.getAttribute("format");
			t.title = e.getAttribute("title");
			t.subtitle = opt(e, "subtitle");
			t.description = opt(e, "description");
			t.publisher = opt(e, "publisher");
			t.edition = opt(e, "edition");
			t.physical = opt(e, "physical");
			t.series = opt(e, "series");
			t.responsibility = opt(e, "responsibility");
			t.cover = opt(e, "cover");
			t.audience = opt(e, "audience");
			t.fiction = opt(e, "fiction");
			t.authors = semi(e, "author");
			t.isbns = list(e, "isbn");
			t.languages = list(e, "language");
			t.topics = semi(e, "topics");
			t.genres = semi(e, "genre");
			t.regions = semi(e, "region");
			t.tagGenre = semi(e, "tagGenre");
			t.tagTone = semi(e, "tagTone");
			t.tagAbout = semi(e, "tagAbout");
			t.notes = semi(e, "notes");
			t.contents = semi(e, "contents");
			t.year = num(e, "year");
			t.pages = num(e, "pages");
			t.holds = num(e, "holds");
			t.added = e.hasAttribute("added") ? day(e.getAttribute("added")) : null;
			t.onOrder = "true".equals(e.getAttribute("onOrder"));
			for (Element c : children(e, "copy")) {
				Copy copy = new Copy();
				copy.branch = c.getAttribute("branch");
				copy.status = c.getAttribute("status");
				copy.callNumber = c.getAttribute("call");
				copy.collection = opt(c, "collection");
				copy.barcode = opt(c, "barcode");
				t.copies.add(copy);
			}
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && !"copy".equals(n.getNodeName())) {
					Element c = (Element) n;
					Content uc = new Content();
					uc.id = String.valueOf(d.nextId++);
					uc.type = c.getNodeName().toUpperCase();
					uc.user = c.getAttribute("user");
					uc.text = c.getTextContent().trim();
					uc.rating = num(c, "rating");
					uc.minAge = num(c, "min");
					uc.maxAge = num(c, "max");
					uc.allAges = "true".equals(c.getAttribute("all"));
					uc.advisory = opt(c, "kind");
					uc.date = day(c.hasAttribute("date") ? c.getAttribute("date") : "0");
					t.ugc.add(uc);
				}
			}
			d.titles.put(t.id, t);
		}
		for (Element e : children(root, "patron")) {
			Patron p = new Patron();
			p.card = e.getAttribute("card");
			p.pin = e.getAttribute("pin");
			p.barcode = e.hasAttribute("barcode") ? e.getAttribute("barcode") : p.card;
			p.name = opt(e, "name");
			p.email = opt(e, "email");
			p.registered = !"false".equals(e.getAttribute("registered"));
			p.retrieveReturned = "true".equals(e.getAttribute("retrieveReturned"));
			p.sessionSeconds = num(e, "sessionSeconds");
			for (Element c : children(e, "checkout")) {
				Checkout co = new Checkout();
				co.bib = c.getAttribute("title");
				co.barcode = c.getAttribute("barcode");
				co.id = co.barcode; // the item id is its barcode
				co.due = day(c.getAttribute("due"));
				co.renewed = num(c, "renewed");
				p.checkouts.add(co);
			}
			for (Element c : children(e, "hold")) {
				Hold h = new Hold();
				h.id = "H" + d.nextHold++;
				h.bib = c.getAttribute("title");
				h.branch = c.getAttribute("branch");
				h.status = c.getAttribute("status");
				h.resumeStatus = "NOT_YET_AVAILABLE";
				h.position = num(c, "position");
				h.placed = day(c.getAttribute("placed"));
				h.expires = day(c.getAttribute("expires"));
				h.suspendedUntil = c.hasAttribute("until") ? day(c.getAttribute("until")) : null;
				h.pickupBy = c.hasAttribute("pickupBy") ? day(c.getAttribute("pickupBy")) : null;
				p.holds.add(h);
			}
			for (Element c : children(e, "fine")) {
				Fine fine = new Fine();
				fine.bib = opt(c, "title");
				fine.message = c.getTextContent().trim();
				fine.amount = Double.parseDouble(c.getAttribute("amount"));
				fine.date = day(c.getAttribute("date"));
				p.fines.add(fine);
			}
			for (Element c : children(e, "returned")) {
				p.returned.add(new Object[] {c.getAttribute("title"), day(c.getAttribute("date"))});
			}
			for (Element c : children(e, "shelf")) {
				Shelf s = new Shelf();
				s.status = opt(c, "status");
				s.isPrivate = "true".equals(c.getAttribute("private"));
				s.rating = c.hasAttribute("rating") ? num(c, "rating") : null;
				s.created = day(c.hasAttribute("created") ? c.getAttribute("created") : "0");
				p.shelf.put(c.getAttribute("title"), s);
			}
			d.patrons.put(p.card, p);
		}
		return d;
	}

	static LocalDate day(String relative) {
		return LocalDate.now().plusDays(Integer.parseInt(relative.replace("+", "")));
	}

	private static Element child(Element e, String name) {
		return (Element) e.getElementsByTagName(name).item(0);
	}

	private static List<Element> children(Element e, String name) {
		List<Element> result = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				result.add((Element) n);
			}
		}
		return result;
	}

	private static String opt(Element e, String attribute) {
		return e.hasAttribute(attribute) ? e.getAttribute(attribute) : null;
	}

	private static int num(Element e, String attribute) {
		return e.hasAttribute(attribute) ? Integer.parseInt(e.getAttribute(attribute)) : 0;
	}

	/** A space-separated attribute. */
	private static List<String> list(Element e, String attribute) {
		String v = e.getAttribute(attribute).trim();
		return v.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(v.split("\\s+")));
	}

	/** A semicolon-separated attribute. */
	private static List<String> semi(Element e, String attribute) {
		List<String> result = new ArrayList<>();
		for (String s : e.getAttribute(attribute).split(";")) {
			if (!s.trim().isEmpty()) {
				result.add(s.trim());
			}
		}
		return result;
	}
}
