// Stand-in for the library's web service: the branches document, cover and branch images, and the library's
// web pages on library.example (log-in, registration, account, read now, information pages).
package com.selsanex.standin;

import com.selsanex.standin.Api.Answer;
import com.selsanex.standin.Data.Checkout;
import com.selsanex.standin.Data.Patron;
import com.selsanex.standin.Data.Title;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Site {

	private static final Pattern COVER = Pattern.compile("/images/cover/([^/-]+)(?:-(\\d+)x(\\d+))?\\.png");
	private static final Pattern BRANCH = Pattern.compile("/images/branch/([^/]+)\\.png");
	private static final Map<String, String[]> PAGES = new HashMap<>();

	static {
		PAGES.put("/info/privacy", new String[] {"Privacy policy",
				"The library keeps your borrowing record only as long as it needs it to lend you items. It does not sell or share it."});
		PAGES.put("/info/terms", new String[] {"Terms of use",
				"Use of this catalogue is subject to the library's policies. Your card is for your own use; keep your PIN private."});
		PAGES.put("/digital-media", new String[] {"Digital media", "E-books, audiobooks, music and films to download or stream with your card."});
		PAGES.put("/online-articles", new String[] {"Online articles", "Magazines, newspapers and research databases, free with your card."});
		PAGES.put("/programs", new String[] {"Programs", "Story times, book clubs, classes and talks at every branch."});
		PAGES.put("/events/adults", new String[] {"Events for adults", "Book clubs, computer classes and author talks."});
		PAGES.put("/events/kids", new String[] {"Events for kids", "Story times, crafts and summer reading."});
		PAGES.put("/events/teens", new String[] {"Events for teens", "Game nights, homework help and the teen advisory board."});
		PAGES.put("/connect", new String[] {"Connect", "Follow the library for news and events."});
		PAGES.put("/connect/facebook", new String[] {"The library on Facebook", "News and photos from the library."});
	}

	private final Api api;

	Site(Api api) {
		this.api = api;
	}

	/** The branches document and generated images. */
	Answer file(String path) throws IOException {
		if ("/branches/clevnet.xml".equals(path)) {
			return new Answer(api.branchesDocument());
		} else if ("/images/blank.png".equals(path)) {
			return png(1, 1, Color.WHITE, Color.WHITE);
		}
		Matcher m = COVER.matcher(path);
		if (m.matches() && api.title(m.group(1)) != null && !"none".equals(api.title(m.group(1)).cover)) {
			int w = m.group(2) == null ? 200 : Math.min(1000, Integer.parseInt(m.group(2)));
			int h = m.group(3) == null ? 300 : Math.min(1000, Integer.parseInt(m.group(3)));
			int hash = m.group(1).hashCode();
			return png(w, h, Color.getHSBColor((hash & 0xff) / 255f, 0.55f, 0.75f), Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.3f, 0.95f));
		}
		m = BRANCH.matcher(path);
		if (m.matches() && api.data.branches.containsKey(m.group(1))) {
			return png(320, 200, new Color(0x8fb8de), new Color(0x9c6b4e));
		}
		return Api.notFound();
	}

	/** A picture: a background with a band and a block in a second colour (a cover's spine and label, a building). */
	private static Answer png(int w, int h, Color back, Color front) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(back);
		g.fillRect(0, 0, w, h);
		g.setColor(back.darker());
		g.fillRect(0, 0, w / 10, h);
		g.setColor(front);
		g.fillRect(w / 5, h / 4, w * 3 / 5, h / 4);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		Answer a = new Answer("");
		a.body = out.toByteArray();
		a.type = "image/png";
		return a;
	}

	/** The library's web pages. */
	Answer page(String method, String path, String query, String body, String cookies) {
		Map<String, String> params = form(query);
		if ("POST".equals(method)) {
			params.putAll(form(body));
		}
		Patron session = api.sessions.get(cookie(cookies, "session_id"));
		String name = params.get("name"), pin = params.get("user_pin");
		Patron p = name == null ? null : api.data.patrons.get(name);
		boolean valid = p != null && p.pin.equals(pin) && p.lockedUntil < System.currentTimeMillis();
		switch (path) {
			case "/user/login":
				if (name == null) {
					return html("Log in", loginForm(null));
				} else if (!valid) {
					return html("Log in", loginForm("The card number or PIN is not correct."));
				} else if (!p.registered) {
					return html("Complete your registration", "<p>Welcome! Choose the name other readers will see and give an email address.</p>"
							+ "<form method='post' action='/user/register'>" + hidden("name", name) + hidden("user_pin", pin)
							+ "<p>Display name <input name='display_name'></p><p>Email <input name='email'></p>"
							+ "<p><input type='submit' value='Register'></p></form>");
				}
				Answer a = redirect(params.getOrDefault("destination", Api.SITE + "/user/account"));
				a.headers.put("Set-Cookie", "session_id=" + api.newSession(p) + "; Path=/");
				return a;
			case "/user/register":
				if (!valid || p.registered) {
					return html("Registration", loginForm("The card number or PIN is not correct, or the card is already registered."));
				}
				p.registered = true;
				p.name = params.getOrDefault("display_name", "").trim().isEmpty() ? "Reader " + p.card.substring(p.card.length() - 4)
						: params.get("display_name").trim();
				p.email = params.getOrDefault("email", "").trim().isEmpty() ? null : params.get("email").trim();
				return redirect(Api.SITE + "/user/registered?registration_success=true");
			case "/user/registered":
				return html("Registration complete", "<p>Your card is registered. You can now log in from the app.</p>");
			case "/user/account":
				if (session == null) {
					return html("Log in", loginForm(null));
				}
				double fines = session.fines.stream().mapToDouble(f -> f.amount).sum();
				return html("My account", "<p>" + esc(session.name) + ", card " + session.card + "</p><ul><li>Checked out: "
						+ session.checkouts.size() + "</li><li>Holds: " + session.holds.size() + "</li><li>Fines: $"
						+ String.format(java.util.Locale.US, "%.2f", fines) + "</li></ul>");
			default:
		}
		if (path.equals("/read") || path.startsWith("/read/")) {
			if (session == null) {
				return html("Read now", loginForm(null));
			}
			StringBuilder list = new StringBuilder("<ul>");
			for (Checkout c : session.checkouts) {
				Title t = api.title(c.bib);
				if (Api.DOWNLOADABLE.contains(t.format) && (path.equals("/read") || path.equals("/read/" + c.id))) {
					list.append("<li>").append(esc(t.title)).append(" &mdash; due ").append(c.due).append("</li>");
				}
			}
			return html("Read now", list.append("</ul>").toString());
		} else if (path.startsWith("/download/") && api.title(path.substring(10)) != null) {
			Title t = api.title(path.substring(10));
			return html(t.title, "<p>" + esc(String.join(", ", t.authors)) + "</p><p>Borrow this title with your card to read or listen to it.</p>");
		} else if ("/locations".equals(path)) {
			StringBuilder list = new StringBuilder("<ul>");
			for (Data.Branch b : api.data.branches.values()) {
				list.append("<li>").append(esc(b.name)).append(", ").append(esc(b.address)).append("</li>");
			}
			return html("Locations A-Z", list.append("</ul>").toString());
		} else if (path.startsWith("/videos/")) {
			return html("Video", "<p>A reader's video: " + esc(path.substring(8)) + "</p>");
		} else if (PAGES.containsKey(path)) {
			return html(PAGES.get(path)[0], "<p>" + PAGES.get(path)[1] + "</p>");
		}
		Answer a = html("Not found", "<p>There is no such page.</p>");
		a.status = 404;
		return a;
	}

	private static String loginForm(String error) {
		return (error == null ? "" : "<p class='error'>" + error + "</p>") + "<form method='post' action='/user/login'>"
				+ "<p>Card number <input name='name'></p><p>PIN <input name='user_pin' type='password'></p>"
				+ "<p><input type='submit' name='commit' value='Log In'></p></form>";
	}

	private static String hidden(String name, String value) {
		return "<input type='hidden' name='" + name + "' value='" + esc(value) + "'>";
	}

	private Answer html(String title, String content) {
		Answer a = new Answer("<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title) + " | " + esc(api.data.libraryName)
				+ "</title></head><body><h1>" + esc(title) + "</h1>" + content + "</body></html>");
		a.type = "text/html; charset=utf-8";
		return a;
	}

	private static Answer redirect(String location) {
		Answer a = new Answer("");
		a.status = 302;
		a.type = "text/html; charset=utf-8";
		a.headers.put("Location", location);
		return a;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> result = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				result.put(StandInServer.decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : StandInServer.decode(pair.substring(eq + 1)));
			}
		}
		return result;
	}

	private static String cookie(String header, String name) {
		if (header != null) {
			for (String c : header.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private static String esc(String s) {
		return s == null ? "" : Xml.escape(s).replace("'", "&#39;");
	}
}
