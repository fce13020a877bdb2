// Stand-in for the app's server: one HTTPS server on localhost (plain JDK 17, com.sun.net.httpserver)
// that answers every endpoint the app calls (Api), stores what the app sends, serves the uploaded
// images, and starts from its own seed data (seed.json). Runs on its own (main, for the README
// command) or inside a test's JVM (start/stop, and the set/get methods below for tests).
//
// Its data, found in the folder named by the system property server.home, else on the class path
// next to this class (server/...), else in stubs/server/ under the working directory:
// - localhost.p12: the self-signed localhost key (store and key password "changeit"), made with
//     keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=localhost" \
//       -ext "SAN=dns:localhost,ip:127.0.0.1" -keystore localhost.p12 -storetype PKCS12 -storepass changeit -keypass changeit
// - truststore.p12: just that certificate (password "changeit"), for the app's side
//   (-Djavax.net.ssl.trustStore=stubs/server/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
//   -Djavax.net.ssl.trustStoreType=PKCS12), made with
//     keytool -exportcert -alias localhost -keystore localhost.p12 -storetype PKCS12 -storepass changeit -rfc -file localhost.crt
//     keytool -importcert -noprompt -alias localhost -file localhost.crt -keystore truststore.p12 -storetype PKCS12 -storepass changeit
// - seed.json: the server-side content (posts, norms, vaccinations, event groups and templates, chat
//   topics, chat users and messages)
// - server.properties: admin.accounts=a@x,b@y and moderator.accounts=... (comma lists); the system
//   properties server.admin.accounts and server.moderator.accounts add more.
// Every account is unpaid unless a test calls setPayed.
// Run by hand from the repository folder: javac -d target/server stubs/server/*.java &&
// java -cp target/server server.AppServer [port, default 8443] [data folder, default target/server-data]
// (-Dserver.log=true prints each call).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppServer {

	/** The password of localhost.p12 and truststore.p12. */
	public static final String PASSWORD = "changeit";

	private final HttpsServer server;
	private final ExecutorService executor;
	private final Path dataDir;
	private final Api api;

	private AppServer(HttpsServer server, ExecutorService executor, Path dataDir, Api api) {
		this.server = server;
		this.executor = executor;
		this.dataDir = dataDir;
		this.api = api;
	}

	/** Starts the server on localhost; port 0 takes any free port (see getPort). Uploaded files go under dataDir/images/. */
	public static AppServer start(int port, Path dataDir) throws IOException {
		try {
			// SunJSSE by name: inside Robolectric's JVM Conscrypt is the first provider.
			KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
			ks.load(new java.io.ByteArrayInputStream(data("localhost.p12")), PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(ks, PASSWORD.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);

			byte[] seedBytes = optionalData("seed.json");
			Object seed = seedBytes == null ? new LinkedHashMap<>() : Json.parse(new String(seedBytes, StandardCharsets.UTF_8));
			Properties settings = new Properties();
			byte[] props = optionalData("server.properties");
			if (props != null) settings.load(new StringReader(new String(props, StandardCharsets.UTF_8)));
			Set<String> admins = accounts(settings.getProperty("admin.accounts"), System.getProperty("server.admin.accounts"));
			Set<String> moderators = accounts(settings.getProperty("moderator.accounts"), System.getProperty("server.moderator.accounts"));

			Files.createDirectories(dataDir);
			@SuppressWarnings("unchecked") Api api = new Api(dataDir, seed instanceof Map ? (Map<String, Object>) seed : new LinkedHashMap<>(), admins, moderators);

			HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			ExecutorService executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "app-server");
				t.setDaemon(true);
				return t;
			});
			server.setExecutor(executor);
			AppServer app = new AppServer(server, executor, dataDir, api);
			server.createContext("/", app::handle);
			server.start();
			return app;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("server stand-in: " + e, e);
		}
	}

	public int getPort() { return server.getAddress().getPort(); }

	/** "https://localhost:<port>/", the url_api this server answers. */
	public String getBaseUrl() { return "https://localhost:" + getPort() + "/"; }

	public Path getDataDir() { return dataDir; }

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Port (default 8443) and data folder (default target/server-data). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		Path dir = Paths.get(args.length > 1 ? args[1] : "target/server-data");
		AppServer app = start(port, dir);
		System.out.println("Server stand-in on " + app.getBaseUrl() + " (files in " + dir.toAbsolutePath() + "); Ctrl-C stops it.");
	}

	// ---- for tests ----

	/** Makes an account paid (is_payed "1" from get_payed.php) or unpaid again. */
	public void setPayed(String account, boolean payed) { synchronized (api) { api.user(account).payed = payed; } }

	/** The second paid flag (is_payed2). */
	public void setPayed2(String account, boolean payed) { synchronized (api) { api.user(account).payed2 = payed; } }

	public void setAdmin(String account, boolean admin) { synchronized (api) { api.user(account).admin = admin; } }

	public void setModerator(String account, boolean moderator) { synchronized (api) { api.user(account).moderator = moderator; } }

	public void setBanned(String account, boolean banned) { synchronized (api) { api.user(account).banned = banned; } }

	public boolean isBanned(String account) { synchronized (api) { return api.user(account).banned; } }

	/** The server's id_user of an account (made on first use). */
	public int getUserId(String account) { synchronized (api) { return api.user(account).id; } }

	/**
	 * A copy of the rows held: a diary table ("children", "notes", "events", "rates",
	 * "vaccinations_users", "teeth", "photos") of one account (null = every account), or
	 * "feedback", "chat_topics", "chat_messages", or seed content ("posts", "norms", ...).
	 */
	public List<Map<String, Object>> getRows(String table, String account) { synchronized (api) { return api.snapshot(table, account); } }

	/** What the app last sent to set_payed.php (version, is_payed, timezone, locale, is_notify). */
	public Map<String, String> getPayedSent(String account) { synchronized (api) { return new LinkedHashMap<>(api.user(account).payedSent); } }

	/** Device code → push token, from reg_device.php. */
	public Map<String, String> getDeviceTokens(String account) { synchronized (api) { return new LinkedHashMap<>(api.user(account).tokens); } }

	/** The last push_activity.php call (add_account, code, breast_side, type, date_edit). */
	public Map<String, String> getLastActivity(String account) { synchronized (api) { return new LinkedHashMap<>(api.user(account).activity); } }

	/** The profile from set_user_info.php: nick, locality, birthday, is_only_my_notify, is_show_children_names. */
	public Map<String, String> getUserInfo(String account) {
		synchronized (api) {
			Api.User u = api.user(account);
			Map<String, String> m = new LinkedHashMap<>();
			m.put("nick", u.nick);
			m.put("locality", u.locality);
			m.put("birthday", u.birthday);
			m.put("is_only_my_notify", u.onlyMyNotify);
			m.put("is_show_children_names", u.showChildrenNames);
			return m;
		}
	}

	/** The trust store (with the localhost certificate) as a file, for javax.net.ssl.trustStore. */
	public static Path trustStore() throws IOException {
		String home = System.getProperty("server.home");
		Path p = home != null ? Paths.get(home, "truststore.p12") : Paths.get("stubs", "server", "truststore.p12");
		if (Files.isRegularFile(p)) return p.toAbsolutePath();
		Path tmp = Files.createTempFile("truststore", ".p12");
		Files.write(tmp, data("truststore.p12"));
		tmp.toFile().deleteOnExit();
		return tmp;
	}

	// ---- HTTP ----

	/** One call: method, path, query parameters (decoded), body and headers. */
	public static final class Request {
		final String method, path;
		final Map<String, String> query;
		final byte[] body;
		final HttpExchange ex;

		Request(HttpExchange ex, String path, byte[] body) {
			this.ex = ex;
			this.method = ex.getRequestMethod();
			this.path = path;
			this.query = parseQuery(ex.getRequestURI().getRawQuery());
			this.body = body;
		}

		/** A query parameter, "" when missing. */
		String q(String name) {
			String v = query.get(name);
			return v == null ? "" : v;
		}

		boolean has(String name) { return query.containsKey(name); }

		/** "https://<host as called>/" */
		String base() {
			String host = ex.getRequestHeaders().getFirst("Host");
			return "https://" + (host == null ? "localhost:" + ex.getLocalAddress().getPort() : host) + "/";
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		java.net.URI uri = ex.getRequestURI();
		// A path that starts with "//" (the app's {api}/images/...) parses with its first part as the authority.
		String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
		int status = 500;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = decode(raw).replaceAll("/+", "/").replaceFirst("^/", "");
			Request r = new Request(ex, path, body);
			List<String> seg = Arrays.asList(path.split("/"));
			String last = seg.get(seg.size() - 1);
			int images = seg.indexOf("images");
			Object reply;
			if (last.equals("upload_file.php") && seg.size() >= 2) {
				reply = upload(r, seg.get(seg.size() - 2), ex.getRequestHeaders().getFirst("Content-Type"));
			} else if (images >= 0 && !last.endsWith(".php")) {
				status = serveFile(ex, String.join("/", seg.subList(images + 1, seg.size())));
				return;
			} else {
				synchronized (api) {
					reply = api.call(last, r);
				}
			}
			if (reply == null) {
				status = send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof String) {
				status = send(ex, 200, "text/plain; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else {
				status = send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			if (Boolean.getBoolean("server.log"))
				System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
			ex.close();
		}
	}

	private Object upload(Request r, String folder, String contentType) throws IOException {
		String boundary = null;
		if (contentType != null) {
			for (String p : contentType.split(";")) {
				p = p.trim();
				if (p.regionMatches(true, 0, "boundary=", 0, 9)) boundary = p.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) return null;
		String fileName = null;
		byte[] file = null;
		for (byte[] part : split(r.body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
			int h = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			if (h < 0) continue;
			String headers = new String(part, 0, h, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(part, h + 4, part.length);
			String name = attr(headers, "name"), fn = attr(headers, "filename");
			if (fn != null && (file == null || "uploaded_file".equals(name))) {
				fileName = fn;
				file = content;
			} else if (name != null && !r.query.containsKey(name)) {
				r.query.put(name, new String(content, StandardCharsets.UTF_8));
			}
		}
		synchronized (api) {
			return api.upload(folder, r, fileName, file);
		}
	}

	private int serveFile(HttpExchange ex, String rel) throws IOException {
		Path root = dataDir.resolve("images").toAbsolutePath().normalize();
		Path f = root.resolve(rel).normalize();
		if (!f.startsWith(root) || !Files.isRegularFile(f))
			return send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		String n = f.getFileName().toString().toLowerCase();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : n.endsWith(".webp") ? "image/webp" : "image/jpeg";
		return send(ex, 200, type, Files.readAllBytes(f));
	}

	private static int send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// No kept-alive connections: a test that stops and starts the server finds no stale ones.
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
		return status;
	}

	// ---- small parsers ----

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null) return m;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			m.putIfAbsent(k, v);
		}
		return m;
	}

	/** Like PHP: %XX and + decoded; a stray % is kept as it is. */
	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				if (Character.isHighSurrogate(c) && i + 1 < s.length()) b = s.substring(i, ++i + 1).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	private static String attr(String headers, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	/** The parts between delimiters (the body is read as if it began with CRLF, so the first delimiter matches too). */
	private static List<byte[]> split(byte[] body, byte[] delim) {
		byte[] b = new byte[body.length + 2];
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		List<byte[]> parts = new ArrayList<>();
		int at = indexOf(b, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			while (start < b.length && b[start] != '\n') start++;
			start++;
			int end = indexOf(b, delim, start);
			if (end < 0) {
				// No closing delimiter: take the rest, without a trailing CRLF.
				end = b.length;
				if (end >= 2 && b[end - 2] == '\r' && b[end - 1] == '\n') end -= 2;
				if (start <= end) parts.add(Arrays.copyOfRange(b, start, end));
				break;
			}
			parts.add(Arrays.copyOfRange(b, start, end));
			at = end;
		}
		return parts;
	}

	private static int indexOf(byte[] b, byte[] p, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static Set<String> accounts(String... lists) {
		Set<String> s = new HashSet<>();
		for (String l : lists) {
			if (l == null) continue;
			for (String a : l.split(",")) if (!a.trim().isEmpty()) s.add(a.trim());
		}
		return s;
	}

	private static byte[] data(String name) throws IOException {
		byte[] b = optionalData(name);
		if (b == null) throw new IOException("server stand-in: " + name + " not found (server.home, class path server/, or stubs/server/)");
		return b;
	}

	private static byte[] optionalData(String name) throws IOException {
		String home = System.getProperty("server.home");
		if (home != null) {
			Path p = Paths.get(home, name);
			return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
		}
		try (InputStream in = AppServer.class.getResourceAsStream(name)) {
			if (in != null) return in.readAllBytes();
		}
		Path p = Paths.get("stubs", "server", name);
		return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
	}
}
