/*
 * Stand-in for the app's servers: the guide portal (guide.portal.example and the other-guides hosts),
 * the accounts and votes API (api.service.example, api.app-backend.example, api.guideapp.example),
 * the push subscription server, the Yahoo forecast host and the analytics tracker with its handshake.
 * Plain JDK, started from the repository root: java stubs/server/StubServer.java
 * It serves stubs/server/data on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, from a key pair that
 * keytool makes at each start in stubs/server/run, whose truststore.jks the clients trust).
 * The host names reach it through stubs/hosts; requests are routed by path, whatever the host.
 * The app's raw copies are made from the same data:
 *   (cd stubs/server/data && jar --create --no-manifest --file ../../../src/main/res/raw/category_json_zip guide.json)
 *   cp stubs/server/data/cms_info.json src/main/res/raw/cms_info; cp stubs/server/data/guides.json src/main/res/raw/guides
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	static final Path DATA = Paths.get("stubs/server/data");
	static final Path RUN = Paths.get("stubs/server/run");
	static final Path HOSTS = Paths.get("stubs/hosts");
	static final String PASS = "changeit";
	static final String COOKIE = "wami_session";
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT);
	static final Set<String> POSTS = Set.of("/remote-users/register", "/remote-users/login", "/remote-users/facebook",
			"/remote-users/logout", "/get-leaf-evaluations", "/send-app-evaluation", "/sub_android_push", "/push_json.json",
			"/change_android_subscribe_push");

	/** State kept while it runs: users by e-mail, sessions (cookie value to e-mail), votes, push ids. */
	static final Map<String, Map<String, String>> users = new HashMap<>();
	static final Map<String, String> sessions = new HashMap<>();
	/** app_key:leaf_id to vote type to the e-mails that gave it. */
	static final Map<String, Map<String, Set<String>>> votes = new HashMap<>();
	/** Registration id to its language and its groups (group id to subscribed). */
	static final Map<String, String> pushLang = new HashMap<>();
	static final Map<String, Map<String, Boolean>> pushGroups = new HashMap<>();
	static final List<Object> trackerMessages = new ArrayList<>();
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		// The trust store is made before the ports open: with-server runs its command once they answer.
		HttpsConfigurator tls = new HttpsConfigurator(sslContext());
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(tls);
		for (HttpServer server : List.of(http, https)) {
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.out.println("stub server on 127.0.0.1:80 and :443");
	}

	/** Makes a new key pair for every host of stubs/hosts and a trust store holding its certificate. */
	static SSLContext sslContext() throws Exception {
		Files.createDirectories(RUN);
		Path keyStore = RUN.resolve("server.p12"), trustStore = RUN.resolve("truststore.jks"), cert = RUN.resolve("server.crt");
		for (Path p : List.of(keyStore, trustStore, cert))
			Files.deleteIfExists(p);
		StringBuilder san = new StringBuilder("ip:127.0.0.1");
		for (String line : Files.readAllLines(HOSTS)) {
			String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < words.length; i++)
				san.append(",dns:").append(words[i]);
		}
		keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=stub server", "-ext", "SAN=" + san, "-storetype", "PKCS12", "-keystore", keyStore.toString());
		keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", keyStore.toString(), "-file", cert.toString());
		keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.toString(), "-storetype", "JKS",
				"-keystore", trustStore.toString());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStore)) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
		cmd.addAll(List.of(args));
		cmd.addAll(List.of("-storepass", PASS));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0)
			throw new IOException("keytool failed: " + out);
	}

	/** One answer: status, content type, body and the Last-Modified time (0 for none). */
	record Reply(int status, String type, byte[] body, long modified) {
		static Reply json(int status, Object value) {
			return new Reply(status, "application/json", Json.write(value).getBytes(StandardCharsets.UTF_8), 0);
		}
		static Reply text(int status, String text) {
			return new Reply(status, "text/plain", text.getBytes(StandardCharsets.UTF_8), 0);
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			// The app puts the language first in some paths (/en/cms_info.json); the data has one language.
			String path = ex.getRequestURI().getPath().replaceFirst("^/[a-z]{2}/", "/");
			synchronized (StubServer.class) {
				reply = route(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, String.valueOf(e));
		}
		if (reply.modified > 0)
			ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
					ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(reply.modified), ZoneOffset.UTC)));
		ex.getResponseHeaders().set("Content-Type", reply.type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
		if (!head)
			ex.getResponseBody().write(reply.body);
		ex.close();
	}

	static Reply route(HttpExchange ex, String path) throws Exception {
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		switch (path) {
			case "/category_json_zip":
			case "/category_json_zip_en":
				return new Reply(200, "application/zip", zip("guide.json"), modified("guide.json"));
			case "/category_json":
				return file("guide.json");
			case "/attachment_json.json":
				return Reply.json(200, fileList(false));
			case "/all_markers_name.json":
				return Reply.json(200, fileList(true));
			case "/valFassa-gh.zip":
				return new Reply(200, "application/zip", zip(null), 0);
			case "/cms_info.json":
			case "/guides.json":
				return file(path.substring(1));
			case "/weathers.json":
				return Reply.json(200, weatherCities());
			case "/weather_condition.json":
				return Reply.json(200, weatherConditions());
			case "/welcome/app_version_android":
				return Reply.text(200, (String) server().get("app_version_android"));
			case "/welcome/friend_finder":
				return Reply.text(200, (String) server().get("friend_finder"));
			case "/all_news_json.json":
				return Reply.json(200, news());
			case "/forecastrss":
				return forecast(query);
			case "/handshake":
				return Reply.json(200, Map.of("status", "ok", "messages", trackerMessages.size()));
			case "/register_json":
				return tracker(ex);
		}
		if (path.startsWith("/events_calendar/") || path.startsWith("/events_for_day_json/"))
			return events(path);
		if (path.startsWith("/system/"))
			return image(path);
		if (!POSTS.contains(path))
			return Reply.text(404, "not found");
		if (!ex.getRequestMethod().equals("POST"))
			return Reply.text(405, "POST only");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> params = new HashMap<>(query);
		if (contentType.contains("json") && !body.isBlank()) {
			Object parsed = Json.parse(body);
			if (parsed instanceof Map)
				((Map<?, ?>) parsed).forEach((k, v) -> params.put((String) k, v == null ? null : Json.plain(v)));
		} else
			params.putAll(form(body));
		String user = sessions.get(cookie(ex));
		switch (path) {
			case "/remote-users/register":
			case "/remote-users/login":
			case "/remote-users/facebook":
				return account(ex, path.substring("/remote-users/".length()), params);
			case "/remote-users/logout":
				if (sessions.remove(cookie(ex)) == null)
					return Reply.json(401, Map.of("error", "no session"));
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Domain=.example; Path=/; Max-Age=0");
				return Reply.json(200, Map.of("logout", true));
			case "/get-leaf-evaluations":
			case "/send-app-evaluation":
				return vote(ex, path.startsWith("/send"), params, user);
			default:
				return push(path, params);
		}
	}

	// ---------------------------------------------------------------- guide

	static Object read(String name) throws IOException {
		return Json.parse(Files.readString(DATA.resolve(name)));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> server() throws IOException {
		return (Map<String, Object>) read("server.json");
	}

	static long modified(String name) throws IOException {
		return Files.getLastModifiedTime(DATA.resolve(name)).toMillis();
	}

	static Reply file(String name) throws IOException {
		return new Reply(200, "application/json", Files.readAllBytes(DATA.resolve(name)), modified(name));
	}

	/** A zip whose one entry is the data file given (none for null). */
	static byte[] zip(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			if (name != null) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(Files.readAllBytes(DATA.resolve(name)));
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/**
	 * The attachment list (thumbnails, root icons, tip avatars and the CMS friend image under /system/icon/,
	 * images and attachments under /system/original/) or the marker list (/system/markers/), from the guide.
	 */
	static Map<String, Object> fileList(boolean markers) throws IOException {
		Set<String> names = new LinkedHashSet<>();
		collect(read("guide.json"), markers, names);
		if (!markers)
			names.add("/system/icon/" + ((Map<?, ?>) read("cms_info.json")).get("friend_image"));
		List<Object> items = new ArrayList<>();
		for (String n : names)
			items.add(Map.of("file_name", n));
		return Map.of("itemChildren", items);
	}

	static void collect(Object node, boolean markers, Set<String> names) {
		if (node instanceof List) {
			for (Object o : (List<?>) node)
				collect(o, markers, names);
		} else if (node instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) node;
			String[][] fields = markers ? new String[][] {{"marker_image", "markers"}}
					: new String[][] {{"thumbnail", "icon"}, {"root_icon", "icon"}, {"local_tip_avatar", "icon"},
							{"image", "original"}, {"allegato", "original"}};
			for (String[] f : fields)
				if (m.get(f[0]) instanceof String)
					names.add("/system/" + f[1] + "/" + m.get(f[0]));
			for (Object v : m.values())
				collect(v, markers, names);
		}
	}

	/** Every name ending in an image extension anywhere in the data files. */
	static void imageNames(Object node, Set<String> names) {
		if (node instanceof String && ((String) node).matches(".*\\.(png|jpg|gif)"))
			names.add(((String) node).replaceFirst(".*/", ""));
		else if (node instanceof List)
			((List<?>) node).forEach(o -> imageNames(o, names));
		else if (node instanceof Map)
			((Map<?, ?>) node).values().forEach(o -> imageNames(o, names));
	}

	/** /system/<folder>/<name>: a small picture drawn for each image that the data names. */
	static Reply image(String path) throws IOException {
		String name = path.replaceFirst(".*/", "");
		Set<String> names = new HashSet<>();
		try (var files = Files.list(DATA)) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (p.toString().endsWith(".json"))
					imageNames(Json.parse(Files.readString(p)), names);
		}
		if (!names.contains(name))
			return Reply.text(404, "no such image");
		String format = name.substring(name.lastIndexOf('.') + 1);
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 16, 16);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return new Reply(200, "image/" + (format.equals("jpg") ? "jpeg" : format), out.toByteArray(), 0);
	}

	/**
	 * /events_calendar/dd-MM-yyyy.json: the days with events in the 31 days from the one asked;
	 * /events_for_day_json/dd-MM-yyyy.json: the events of that day. An event runs from "from" to "to"
	 * (dd-MM-yyyy), on the "week_days" listed (0 Sunday to 6 Saturday) or every day.
	 */
	@SuppressWarnings("unchecked")
	static Reply events(String path) throws IOException {
		LocalDate day;
		try {
			day = LocalDate.parse(path.replaceFirst(".*/", "").replace(".json", ""), DAY);
		} catch (RuntimeException e) {
			return Reply.text(404, "bad date");
		}
		List<Map<String, Object>> all = (List<Map<String, Object>>) read("events.json");
		if (path.startsWith("/events_calendar/")) {
			List<Object> dates = new ArrayList<>();
			for (int i = 0; i < 31; i++)
				if (!eventsOn(all, day.plusDays(i)).isEmpty())
					dates.add(DAY.format(day.plusDays(i)));
			return Reply.json(200, dates);
		}
		return Reply.json(200, eventsOn(all, day));
	}

	static List<Object> eventsOn(List<Map<String, Object>> all, LocalDate day) {
		List<Object> found = new ArrayList<>();
		for (Map<String, Object> e : all) {
			List<?> weekDays = (List<?>) e.get("week_days");
			if (day.isBefore(LocalDate.parse((String) e.get("from"), DAY)) || day.isAfter(LocalDate.parse((String) e.get("to"), DAY))
					|| weekDays != null && !weekDays.contains((long) (day.getDayOfWeek().getValue() % 7)))
				continue;
			Map<String, Object> event = new LinkedHashMap<>(e);
			event.keySet().removeAll(List.of("from", "to", "week_days"));
			found.add(event);
		}
		return found;
	}

	/** The news, newest first, each with its fancy_date made from c_date. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> news() throws IOException {
		List<Map<String, Object>> news = (List<Map<String, Object>>) read("news.json");
		news.sort((a, b) -> (b.get("c_date") + " " + b.get("c_time")).compareTo(a.get("c_date") + " " + a.get("c_time")));
		for (Map<String, Object> n : news)
			n.put("fancy_date", LocalDate.parse((String) n.get("c_date"), DateTimeFormatter.ofPattern("yyyy/MM/dd"))
					.format(DateTimeFormatter.ofPattern("EEEE, dd MMMM yyyy", Locale.ENGLISH)));
		return news;
	}

	// ---------------------------------------------------------------- weather

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> weather() throws IOException {
		return (List<Map<String, Object>>) read("weather.json");
	}

	static List<Object> weatherCities() throws IOException {
		List<Object> cities = new ArrayList<>();
		for (Map<String, Object> c : weather())
			cities.add(Map.of("city", c.get("city"), "city_id", c.get("city_id")));
		return cities;
	}

	/** Each city's current condition, judged nice (0) or bad (1) weather from its Yahoo code. */
	static List<Object> weatherConditions() throws IOException {
		List<Object> conditions = new ArrayList<>();
		for (Map<String, Object> c : weather()) {
			Map<?, ?> now = (Map<?, ?>) c.get("condition");
			long code = (Long) now.get("code");
			conditions.add(Map.of("city_id", c.get("city_id"), "code", code, "text", now.get("text"),
					"weather", code >= 26 && code <= 36 && code != 35 ? 0 : 1));
		}
		return conditions;
	}

	/** The Yahoo forecast RSS for the city w, in the unit u (c or f), for d days from today. */
	static Reply forecast(Map<String, String> query) throws IOException {
		Map<String, Object> city = null;
		for (Map<String, Object> c : weather())
			if (c.get("city_id").equals(query.get("w")))
				city = c;
		// An unknown w gives 404 here; Yahoo answered with status 200 and an error feed.
		if (city == null)
			return Reply.text(404, "unknown city");
		boolean celsius = "c".equals(query.get("u"));
		List<?> days = (List<?>) city.get("days");
		int count = Math.min(days.size(), query.containsKey("d") ? Integer.parseInt(query.get("d")) : 5);
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of((String) server().get("timezone")));
		Map<?, ?> condition = (Map<?, ?>) city.get("condition");
		String temp = temperature(condition.get("temp_c"), celsius);
		// Yahoo's feed also carried pressure and rising in atmosphere, an image, a geo position
		// and pubDate, and its own wind chill; here these are left out and chill is the current
		// temperature.
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"><channel>\n")
				.append("<title>Yahoo! Weather - ").append(xml(city.get("city"))).append("</title>\n")
				.append("<link>http://us.rd.yahoo.com/dailynews/rss/weather/*http://weather.yahooapis.com/forecastrss?w=")
				.append(xml(query.get("w"))).append("&amp;u=").append(celsius ? "c" : "f").append("</link>\n")
				.append(tag("location", "city", city.get("city"), "region", "", "country", city.get("country")))
				.append(tag("units", "temperature", celsius ? "C" : "F", "distance", celsius ? "km" : "mi",
						"pressure", celsius ? "mb" : "in", "speed", celsius ? "km/h" : "mph"))
				.append(tag("wind", "chill", temp, "direction", city.get("wind_direction"),
						"speed", distance(city.get("wind_kmh"), celsius)))
				.append(tag("atmosphere", "humidity", city.get("humidity"), "visibility", distance(city.get("visibility_km"), celsius)))
				.append(tag("astronomy", "sunrise", city.get("sunrise"), "sunset", city.get("sunset")))
				.append("<item><title>Conditions for ").append(xml(city.get("city"))).append("</title>\n")
				.append(tag("condition", "text", condition.get("text"), "code", condition.get("code"), "temp", temp,
						"date", now.format(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy h:mm a z", Locale.ENGLISH))));
		for (int i = 0; i < count; i++) {
			Map<?, ?> day = (Map<?, ?>) days.get(i);
			LocalDate date = now.toLocalDate().plusDays(i);
			rss.append(tag("forecast", "day", date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
					"date", date.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH)),
					"low", temperature(day.get("low_c"), celsius), "high", temperature(day.get("high_c"), celsius),
					"text", day.get("text"), "code", day.get("code")));
		}
		rss.append("</item></channel></rss>\n");
		return new Reply(200, "text/xml", rss.toString().getBytes(StandardCharsets.UTF_8), 0);
	}

	static String temperature(Object c, boolean celsius) {
		long value = (Long) c;
		return String.valueOf(celsius ? value : Math.round(value * 9 / 5.0 + 32));
	}

	static String distance(Object km, boolean metric) {
		long value = (Long) km;
		return metric ? String.valueOf(value) : String.format(Locale.ROOT, "%.2f", value / 1.609344);
	}

	static String tag(String name, Object... attributes) {
		StringBuilder s = new StringBuilder("<yweather:").append(name);
		for (int i = 0; i < attributes.length; i += 2)
			s.append(' ').append(attributes[i]).append("=\"").append(xml(attributes[i + 1])).append('"');
		return s.append("/>\n").toString();
	}

	static String xml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- accounts and votes

	static String cookie(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : header.split(";"))
				if (c.trim().startsWith(COOKIE + "="))
					return c.trim().substring(COOKIE.length() + 1);
		return null;
	}

	/**
	 * register (email, password, name, device_id), login (email, password) and facebook (email, name):
	 * 200 with the user's oid and a session cookie; 400 for a missing field or a taken e-mail, 404 for an
	 * unknown e-mail, 401 for a wrong password.
	 */
	static Reply account(HttpExchange ex, String kind, Map<String, String> params) {
		String email = params.get("email"), password = params.get("password");
		if (email == null || email.isBlank() || !kind.equals("facebook") && (password == null || password.isEmpty()))
			return Reply.json(400, Map.of("error", "email and password are needed"));
		Map<String, String> user = users.get(email);
		if (kind.equals("register") && user != null)
			return Reply.json(400, Map.of("error", "email already registered"));
		if (kind.equals("login") && user == null)
			return Reply.json(404, Map.of("error", "unknown email"));
		if (kind.equals("login") && !password.equals(user.get("password")))
			return Reply.json(401, Map.of("error", "wrong password"));
		if (user == null) {
			user = new HashMap<>(params);
			user.put("oid", token(12));
			users.put(email, user);
		}
		String session = token(16);
		sessions.put(session, email);
		// The accounts and the votes are on different hosts under .example: the cookie goes to both.
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Domain=.example; Path=/");
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("oid", user.get("oid"));
		answer.put("email", email);
		answer.put("name", user.get("name"));
		return Reply.json(200, answer);
	}

	static String token(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	/**
	 * get-leaf-evaluations and send-app-evaluation (app_key, leaf_id, type): the API user of the data in
	 * Basic authorization; sending needs a session and toggles the user's vote (like and dislike exclude each
	 * other). The answer counts each type for the leaf and says which ones the session's user gave.
	 */
	static Reply vote(HttpExchange ex, boolean send, Map<String, String> params, String user) throws IOException {
		String auth = "Basic " + Base64.getEncoder().encodeToString(((String) server().get("api_user")).getBytes(StandardCharsets.UTF_8));
		if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization")))
			return Reply.json(401, Map.of("error", "wrong API user"));
		String leaf = params.get("leaf_id"), type = params.get("type");
		if (leaf == null || !leaf.matches("\\d+"))
			return Reply.json(400, Map.of("error", "leaf_id is needed"));
		Map<String, Set<String>> leafVotes = votes.computeIfAbsent(params.get("app_key") + ":" + leaf, k -> new HashMap<>());
		List<String> types = List.of("like", "dislike", "favourite");
		if (send) {
			if (user == null)
				return Reply.json(401, Map.of("error", "login needed"));
			if (!types.contains(type))
				return Reply.json(400, Map.of("error", "type must be like, dislike or favourite"));
			Set<String> voters = leafVotes.computeIfAbsent(type, k -> new HashSet<>());
			if (!voters.remove(user)) {
				voters.add(user);
				if (!type.equals("favourite"))
					leafVotes.getOrDefault(type.equals("like") ? "dislike" : "like", new HashSet<>()).remove(user);
			}
		}
		Map<String, Object> evaluation = new LinkedHashMap<>();
		for (String t : types) {
			Set<String> voters = leafVotes.getOrDefault(t, Set.of());
			evaluation.put(t, Map.of("qty", voters.size(), "checked", user != null && voters.contains(user)));
		}
		return Reply.json(200, Map.of("evaluation", evaluation));
	}

	// ---------------------------------------------------------------- push and tracker

	/**
	 * sub_android_push (registration_id, lang) keeps the id with the data's groups at their default values;
	 * push_json.json gives this id's groups; change_android_subscribe_push (group_id, value 1 or 0) changes one.
	 */
	static Reply push(String path, Map<String, String> params) throws IOException {
		String id = params.get("registration_id");
		if (id == null || id.isEmpty())
			return Reply.text(400, "registration_id is needed");
		List<?> defaults = (List<?>) server().get("push_groups");
		if (path.equals("/sub_android_push")) {
			pushLang.put(id, params.get("lang"));
			if (!pushGroups.containsKey(id)) {
				Map<String, Boolean> groups = new LinkedHashMap<>();
				for (Object g : defaults)
					groups.put((String) ((Map<?, ?>) g).get("id"), (Boolean) ((Map<?, ?>) g).get("value"));
				pushGroups.put(id, groups);
			}
			return Reply.text(200, "subscribed");
		}
		Map<String, Boolean> groups = pushGroups.get(id);
		if (groups == null)
			return Reply.text(404, "unknown registration_id");
		if (path.equals("/change_android_subscribe_push")) {
			String group = params.get("group_id"), value = params.get("value");
			if (!groups.containsKey(group) || !"1".equals(value) && !"0".equals(value))
				return Reply.text(400, "group_id and value 1 or 0 are needed");
			groups.put(group, value.equals("1"));
			return Reply.text(200, "changed");
		}
		List<Object> list = new ArrayList<>();
		for (Object g : defaults) {
			String gid = (String) ((Map<?, ?>) g).get("id");
			list.add(Map.of("id", gid, "name", ((Map<?, ?>) g).get("name"), "value", groups.get(gid)));
		}
		return Reply.json(200, Map.of("group", list));
	}

	/** POST keeps each message of the JSON array sent; GET lists the messages kept. */
	static Reply tracker(HttpExchange ex) throws IOException {
		if (ex.getRequestMethod().equals("GET"))
			return Reply.json(200, trackerMessages);
		Object sent = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (!(sent instanceof List))
			return Reply.json(400, Map.of("error", "a JSON array of messages is needed"));
		trackerMessages.addAll((List<?>) sent);
		return Reply.json(200, Map.of("received", ((List<?>) sent).size(), "kept", trackerMessages.size()));
	}

	static Map<String, String> form(String raw) {
		Map<String, String> params = new HashMap<>();
		if (raw != null && !raw.isEmpty())
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	/** Minimal JSON: objects to LinkedHashMap, arrays to ArrayList, whole numbers to Long, others to Double. */
	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		static Object parse(String s) {
			Json j = new Json(s);
			Object value = j.value();
			j.space();
			if (j.i != s.length())
				throw new IllegalArgumentException("JSON: trailing text at " + j.i);
			return value;
		}

		void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		char next() {
			space();
			if (i >= s.length())
				throw new IllegalArgumentException("JSON: unexpected end");
			return s.charAt(i++);
		}

		Object value() {
			char c = next();
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				if (peek() == '}')
					return map;
				do {
					if (next() != '"')
						throw new IllegalArgumentException("JSON: key expected at " + i);
					String key = string();
					if (next() != ':')
						throw new IllegalArgumentException("JSON: ':' expected at " + i);
					map.put(key, value());
				} while (close('}'));
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				if (peek() == ']')
					return list;
				do
					list.add(value());
				while (close(']'));
				return list;
			}
			if (c == '"')
				return string();
			int start = --i;
			while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String word = s.substring(start, i);
			switch (word) {
				case "true": return true;
				case "false": return false;
				case "null": return null;
			}
			return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
		}

		/** Skips the closing bracket of an empty object or array. */
		char peek() {
			space();
			char c = s.charAt(i);
			if (c == '}' || c == ']')
				i++;
			return c;
		}

		boolean close(char bracket) {
			char c = next();
			if (c == ',')
				return true;
			if (c != bracket)
				throw new IllegalArgumentException("JSON: '" + bracket + "' expected at " + i);
			return false;
		}

		String string() {
			StringBuilder b = new StringBuilder();
			for (char c; (c = s.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(i++);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
						i += 4;
					} else
						c = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(c));
				}
				b.append(c);
			}
			return b.toString();
		}

		/** A value as the app's form fields would carry it: strings bare, anything else as JSON. */
		static String plain(Object v) {
			return v instanceof String ? (String) v : write(v);
		}

		static String write(Object v) {
			if (v == null || v instanceof Boolean || v instanceof Number)
				return String.valueOf(v);
			if (v instanceof Map) {
				StringBuilder b = new StringBuilder("{");
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
					b.append(b.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
				return b.append('}').toString();
			}
			if (v instanceof List) {
				StringBuilder b = new StringBuilder("[");
				for (Object o : (List<?>) v)
					b.append(b.length() > 1 ? "," : "").append(write(o));
				return b.append(']').toString();
			}
			StringBuilder b = new StringBuilder("\"");
			for (char c : ((String) v).toCharArray())
				b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			return b.append('"').toString();
		}
	}
}
