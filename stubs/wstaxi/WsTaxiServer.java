// Stand-in for the app's web service WsTaxi.asmx, which can't be had here: a small server on
// 127.0.0.1, http on port 80 and https on 443 (certificate wstaxi.p12, password "wstaxi"), that
// keeps taxi ranks in memory, starting from posteggi.csv (Indirizzo;Lat;Lon;Telefono).
// Run it alone from the project's root: java stubs/wstaxi/WsTaxiServer.java
package wstaxi;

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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WsTaxiServer {
	private static final String DIR = "stubs/wstaxi/";
	private static final List<String[]> ranks = new ArrayList<>();
	private static boolean started;

	public static void main(String[] args) throws Exception {
		start();
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		for (String line : Files.readAllLines(Paths.get(DIR + "posteggi.csv"), StandardCharsets.UTF_8)) {
			ranks.add(line.split(";", -1));
		}
		char[] password = "wstaxi".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(DIR + "wstaxi.p12")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] {HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
			server.createContext("/service/WsTaxi.asmx/GetNearParkingMobile", e -> reply(e, near(form(e))));
			server.createContext("/service/WsTaxi.asmx/InsertParkingMobile", e -> reply(e, insert(form(e))));
			server.start();
		}
		started = true;
	}

	// Every rank with coordinates, nearest first, as a JSON array of strings
	static synchronized String near(Map<String, String> form) {
		double lat = Double.parseDouble(form.get("lat"));
		double lon = Double.parseDouble(form.get("lon"));
		List<Map.Entry<Long, String>> found = new ArrayList<>();
		for (String[] rank : ranks) {
			if (!rank[1].isEmpty() && !rank[2].isEmpty()) {
				long metres = metres(lat, lon, Double.parseDouble(rank[1]), Double.parseDouble(rank[2]));
				found.add(Map.entry(metres, "{\"Indirizzo\":" + quote(rank[0])
						+ ",\"Lat\":" + quote(rank[1]) + ",\"Lon\":" + quote(rank[2])
						+ ",\"Distance\":\"" + metres + "\",\"Telefono\":" + quote(rank[3]) + "}"));
			}
		}
		found.sort(Map.Entry.comparingByKey());
		List<String> items = new ArrayList<>();
		found.forEach(entry -> items.add(entry.getValue()));
		return "[" + String.join(",", items) + "]";
	}

	// Stores a reported rank and answers its id, or "0" without via or Comune
	static synchronized String insert(Map<String, String> form) {
		String via = form.getOrDefault("via", "");
		String comune = form.getOrDefault("Comune", "");
		if (via.isEmpty() || comune.isEmpty()) {
			return "0";
		}
		ranks.add(new String[] {via + ", " + comune, form.getOrDefault("lat", ""), form.getOrDefault("lon", ""),
				form.getOrDefault("Telefono", "")});
		return String.valueOf(ranks.size());
	}

	static long metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
