// Stand-in server for the app's backends, which can't be had here: the feed and image servers, the
// weather service, the video and login API and the push-subscription service. The test JVM's hosts
// file (stubs/hosts) points their host names at 127.0.0.1, where this answers on port 80, and on
// 443 with TLS for the API's https prefix and the login. Every answer is worked out from the data
// in stubs/data.
package no.tv2.android.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandInServer {

	private static final String RUNNING = "standin.running";
	private static final String SILENT = "standin.silent";

	/** Logged-in sessions: JSESSIONID to user name. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** Push state per device id: the default notification and the subscriptions per product. */
	private final Map<String, Boolean> defaultNotification = new HashMap<String, Boolean>();
	private final Map<String, Map<String, List<String>>> subscriptions = new HashMap<String, Map<String, List<String>>>();

	/** Starts the server once in this JVM, answering; later calls only make it answer again. */
	public static synchronized void start() throws Exception {
		setAnswering(true);
		if (System.getProperty(RUNNING) != null) {
			return;
		}
		StandInServer server = new StandInServer();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", server::handle);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		System.setProperty(RUNNING, "true");
	}

	/**
	 * While not answering, every request's connection is closed without an answer, as when the
	 * backends can't be reached.
	 */
	public static void setAnswering(boolean answering) {
		if (answering) {
			System.clearProperty(SILENT);
		} else {
			System.setProperty(SILENT, "true");
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		if (System.getProperty(SILENT) != null) {
			ex.close();
			return;
		}
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.endsWith("/authentication")) {
				// Credentials count only in the body of a POST over TLS, never in the address.
				boolean safe = ex instanceof HttpsExchange && "POST".equals(ex.getRequestMethod());
				login(ex, safe ? query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : new HashMap<String, String>());
			} else if (path.matches(".*/mobil/asset/[^/]+/play")) {
				play(ex, path.replaceAll(".*/asset/([^/]+)/play", "$1"), q);
			} else if (path.endsWith("/wod.aspx")) {
				weather(ex, q);
			} else if (path.endsWith("/androidsubscription")) {
				push(ex, q);
			} else if (path.matches(".*\\.(jpg|png)")) {
				String stem = path.replaceAll(".*/", "").replaceAll("(_\\d+x\\d+)?\\.(jpg|png)$", "");
				send(ex, 200, data("images/" + stem + ".png"), "image/png");
			} else if (q.containsKey("cat")) {
				send(ex, 200, data("categories/" + q.get("cat") + ".xml"), "text/xml");
			} else if (q.containsKey("type")) {
				send(ex, 200, data("feeds/" + q.get("type") + ".xml"), "text/xml");
			} else {
				send(ex, 404, new byte[0], "text/plain");
			}
		} catch (Exception e) {
			send(ex, String.valueOf(e.getMessage()).startsWith("no data") ? 404 : 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	/** A known user with the right password gets a session and a remember-me cookie. */
	private void login(HttpExchange ex, Map<String, String> q) throws IOException {
		String user = q.get("username");
		String password = user == null ? null : users().get(user);
		if (password == null || !password.equals(q.get("password"))) {
			send(ex, 401, xml("<error><code>AUTHENTICATION_FAILED</code></error>"), "text/xml");
			return;
		}
		String session = UUID.randomUUID().toString();
		synchronized (sessions) {
			sessions.put(session, user);
		}
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		ex.getResponseHeaders().add("Set-Cookie", "rememberMe=" + UUID.randomUUID() + "; Path=/");
		send(ex, 200, xml("<login><user>" + user + "</user></login>"), "text/xml");
	}

	/**
	 * The stream list of an asset: a free one for anybody, a paid one for a session whose user is
	 * in its users attribute; the 3GPAUDIO format lists the audio streams.
	 */
	private void play(HttpExchange ex, String id, Map<String, String> q) throws Exception {
		Element asset = null;
		NodeList assets = dom("assets.xml").getElementsByTagName("asset");
		for (int i = 0; i < assets.getLength(); i++) {
			if (id.equals(((Element) assets.item(i)).getAttribute("id"))) {
				asset = (Element) assets.item(i);
			}
		}
		if (asset == null) {
			send(ex, 404, xml("<error><code>NOT_FOUND</code></error>"), "text/xml");
			return;
		}
		if (!"free".equals(asset.getAttribute("access"))) {
			String user = null;
			String cookies = ex.getRequestHeaders().getFirst("Cookie");
			String session = cookies == null ? null : cookies.replaceAll("(?s).*JSESSIONID=([^;]*).*", "$1");
			synchronized (sessions) {
				user = cookies != null && cookies.contains("JSESSIONID=") ? sessions.get(session) : null;
			}
			if (user == null) {
				send(ex, 401, xml("<error><code>SESSION_NOT_AUTHENTICATED</code></error>"), "text/xml");
				return;
			}
			if (!(" " + asset.getAttribute("users") + " ").contains(" " + user + " ")) {
				send(ex, 401, xml("<error><code>UNAUTHORIZED</code></error>"), "text/xml");
				return;
			}
		}
		String format = q.containsKey("videoFormat") ? q.get("videoFormat") : "video";
		StringBuilder out = new StringBuilder("<playback><items>");
		NodeList streams = asset.getElementsByTagName("stream");
		for (int i = 0; i < streams.getLength(); i++) {
			Element s = (Element) streams.item(i);
			if (format.equals(s.getAttribute("format"))) {
				out.append("<item><url>").append(s.getTextContent().trim()).append("</url><bitrate>")
						.append(s.getAttribute("bitrate")).append("</bitrate></item>");
			}
		}
		send(ex, 200, xml(out.append("</items></playback>").toString()), "text/xml");
	}

	/** The forecast of the data point nearest to lat and lon, which may have decimal commas. */
	private void weather(HttpExchange ex, Map<String, String> q) throws IOException {
		double lat = Double.parseDouble(q.get("lat").replace(',', '.'));
		double lon = Double.parseDouble(q.get("lon").replace(',', '.'));
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String line : text("forecasts.txt").split("\n")) {
			String[] f = line.trim().split("\\s+");
			if (f.length < 7 || f[0].startsWith("#")) {
				continue;
			}
			double d = Math.pow(Double.parseDouble(f[1]) - lat, 2) + Math.pow(Double.parseDouble(f[2]) - lon, 2);
			if (d < bestDistance) {
				bestDistance = d;
				best = f;
			}
		}
		send(ex, 200, xml("<weatherdata><pointforecast><name>" + best[0] + "</name><temperature>" + best[3]
				+ "</temperature><windspeed>" + best[4] + "</windspeed><symbol>" + best[5] + "</symbol><windarrow>"
				+ best[6] + "</windarrow></pointforecast></weatherdata>"), "text/xml");
	}

	/** The push-subscription service: the app's products, and each device's subscriptions. */
	private synchronized void push(HttpExchange ex, Map<String, String> q) throws Exception {
		String type = q.get("type");
		if ("listappsub".equals(type)) {
			send(ex, 200, data("products.xml"), "text/xml");
			return;
		}
		String device = q.containsKey("deviceid") ? q.get("deviceid") : "";
		Map<String, List<String>> products = subscriptions.get(device);
		if (products == null) {
			products = new LinkedHashMap<String, List<String>>();
			subscriptions.put(device, products);
		}
		String product = q.get("productid");
		if ("createsub".equals(type) && !products.containsKey(product)) {
			products.put(product, new ArrayList<String>());
		} else if ("addnotification".equals(type)) {
			if (!products.containsKey(product)) {
				products.put(product, new ArrayList<String>());
			}
			if (!products.get(product).contains(q.get("subscriptionid"))) {
				products.get(product).add(q.get("subscriptionid"));
			}
		} else if ("removenotification".equals(type) && products.containsKey(product)) {
			products.get(product).remove(q.get("subscriptionid"));
		} else if ("adddefaultnotification".equals(type)) {
			defaultNotification.put(device, true);
		} else if ("removedefaultnotification".equals(type)) {
			defaultNotification.put(device, false);
		} else if (!"listusersub".equals(type)) {
			send(ex, 400, xml("<error><code>UNKNOWN_TYPE</code></error>"), "text/xml");
			return;
		}
		send(ex, 200, xml(userSubscriptions(device, products)), "text/xml");
	}

	private String userSubscriptions(String device, Map<String, List<String>> products) throws Exception {
		String expires = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
		StringBuilder out = new StringBuilder("<usersubscriptions><defaultnotification>")
				.append(Boolean.TRUE.equals(defaultNotification.get(device))).append("</defaultnotification>");
		NodeList all = dom("products.xml").getElementsByTagName("product");
		for (int i = 0; i < all.getLength(); i++) {
			Element p = (Element) all.item(i);
			String id = child(p, "id");
			if (!products.containsKey(id)) {
				continue;
			}
			out.append("<product><id>").append(id).append("</id><name>").append(child(p, "name"))
					.append("</name><expires>").append(expires).append("</expires><subscriptions>");
			NodeList subs = p.getElementsByTagName("subscription");
			for (int j = 0; j < subs.getLength(); j++) {
				Element s = (Element) subs.item(j);
				if (products.get(id).contains(child(s, "id"))) {
					out.append("<subscription><id>").append(child(s, "id")).append("</id><name>")
							.append(child(s, "name")).append("</name></subscription>");
				}
			}
			out.append("</subscriptions></product>");
		}
		return out.append("</usersubscriptions>").toString();
	}

	private static String child(Element e, String name) {
		return e.getElementsByTagName(name).item(0).getTextContent().trim();
	}

	/** user password, one pair a line. */
	private static Map<String, String> users() throws IOException {
		Map<String, String> users = new HashMap<String, String>();
		for (String line : text("users.txt").split("\n")) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 2 && !f[0].startsWith("#")) {
				users.put(f[0], f[1]);
			}
		}
		return users;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} else {
					q.put(pair, "");
				}
			}
		}
		return q;
	}

	private static Document dom(String name) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(StandInServer.class.getResourceAsStream("/standin/" + name));
	}

	static String text(String name) throws IOException {
		return new String(data(name), StandardCharsets.UTF_8);
	}

	private static byte[] data(String name) throws IOException {
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name)) {
			if (in == null) {
				throw new IOException("no data " + name);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	private static byte[] xml(String body) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
