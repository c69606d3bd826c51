// Stand-in for the library's web service: an HTTPS server on 127.0.0.1:443 (or the loopback address given) answering for library-api.example,
// catalog.example and library.example from a plain data file, in memory, for the life of its process.
package com.selsanex.standin;

import com.selsanex.standin.Api.Answer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Usage: StandInServer keystore.jks password standin-data.xml [loopback address, 127.0.0.1 by default] */
public final class StandInServer {

	private final Api api;
	private final Site site;

	private StandInServer(Data data) {
		api = new Api(data);
		site = new Site(api);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		StandInServer server = new StandInServer(Data.load(args[2]));
		char[] password = args[1].toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(args[0])) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		String address = args.length > 3 ? args[3] : "127.0.0.1";
		HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", server::handle);
		https.setExecutor(Executors.newFixedThreadPool(8));
		https.start();
		try { // the app opens a few of the library's pages over plain http
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
			http.createContext("/", server::handle);
			http.setExecutor(Executors.newFixedThreadPool(2));
			http.start();
		} catch (IOException e) {
			System.err.println("stand-in server: no plain http on port 80: " + e);
		}
		System.out.println("stand-in server listening on " + address + ":443");
	}

	private void handle(HttpExchange exchange) {
		try {
			Answer answer;
			try {
				String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
				String path = exchange.getRequestURI().getRawPath();
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				synchronized (api) {
					if (path.startsWith("/api/") && !host.equals("library.example")) {
						answer = api.answer(segments(path.substring(5)));
					} else if (path.startsWith("/images/") || path.startsWith("/branches/")) {
						answer = site.file(path);
					} else {
						answer = site.page(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body,
								exchange.getRequestHeaders().getFirst("Cookie"));
					}
				}
			} catch (RuntimeException e) {
				answer = Api.notFound();
			}
			for (Map.Entry<String, String> h : answer.headers.entrySet()) {
				exchange.getResponseHeaders().add(h.getKey(), h.getValue());
			}
			exchange.getResponseHeaders().set("Content-Type", answer.type);
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			exchange.sendResponseHeaders(answer.status, head ? -1 : answer.body.length == 0 ? -1 : answer.body.length);
			if (!head && answer.body.length > 0) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(answer.body);
				}
			}
		} catch (IOException | RuntimeException e) {
			// the client went away; nothing to answer
		} finally {
			exchange.close();
		}
	}

	/** The decoded segments of a path; the app URL-encodes the parts it puts in its paths. */
	static List<String> segments(String rawPath) {
		List<String> result = new ArrayList<>();
		for (String s : rawPath.split("/", -1)) {
			result.add(decode(s));
		}
		if (result.size() > 1 && result.get(result.size() - 1).isEmpty()) {
			result.remove(result.size() - 1);
		}
		return result;
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
