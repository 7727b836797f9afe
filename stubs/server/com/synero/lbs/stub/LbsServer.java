// LbsServer: a stand-in for the app's server (http://203.0.113.57:8082/zs/...) and the ad service
// (http://203.0.113.57:10666/AdSetting/...), for local runs and tests. It binds 127.0.0.1 only and
// answers through the JVM proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<its port>): the
// app's requests arrive with absolute URIs and are dispatched on their path; nothing else is contacted.
// State lives in memory, seeded from stubs/server/com/synero/lbs/stub/lbs-data.txt (relative to the
// working directory) or from the path in system property lbs.data; the format is described there.
// Run alone from the project root:  java stubs/server/com/synero/lbs/stub/LbsServer.java PORT [LATEST_VERSION]
// In tests:  LbsServer s = LbsServer.start(0); ... s.port() ... s.stop();
package com.synero.lbs.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class LbsServer {

	private static final String BASE = "http://203.0.113.57:8082/zs/";
	private static final String AD_BASE = "http://203.0.113.57:10666/AdSetting/";
	private static final String SOFT_URL = BASE + "soft/lbs.apk";
	private static final String DEFAULT_DATA = "stubs/server/com/synero/lbs/stub/lbs-data.txt";
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String AD_CONFIG = XML_HEAD + "<root><adconfig><interval>30</interval><bg>DCDCDC</bg>"
			+ "<content>000000</content><mark>698B22</mark><msecond>0</msecond></adconfig></root>";
	private static final double ROUND_METRES = 5000;
	private static final Pattern ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	static final class User {
		String id, imei, name, password, mobile, nickname, gender, star, sign, desc;
		int totalScore, availableScore;
		final Set<String> friends = new LinkedHashSet<>();
	}

	static final class Place {
		String id, category, name, consume, phone, address, desc;
		double lat, lng, rating;
	}

	/** Messages, stories, reviews and check-ins: lists show them newest first (later id first on a tie). */
	interface Dated {
		int id();
		long time();
	}

	private static final Comparator<Dated> NEWEST_FIRST =
			Comparator.comparingLong(Dated::time).thenComparingInt(Dated::id).reversed();

	record Message(int id, String from, String to, long time, String content) implements Dated {}
	record Story(int id, String user, long time, String content) implements Dated {}
	record Review(int id, String user, String place, int rate, long time, String content) implements Dated {}
	record CheckIn(int id, String user, double lat, double lng, long time, String placeName, String address)
			implements Dated {}
	record Ad(int id, int type, boolean icon, String mark, String content) {}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Place> places = new LinkedHashMap<>();
	private final List<Message> messages = new ArrayList<>();
	private final List<Story> stories = new ArrayList<>();
	private final List<Review> reviews = new ArrayList<>();
	private final List<CheckIn> checkIns = new ArrayList<>();
	private final List<Ad> ads = new ArrayList<>();
	private final List<String> operLog = new ArrayList<>(); // Oper commands as received
	private final Map<String, String[]> devices = new HashMap<>(); // IMEI -> fields of its last Mobile command
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 1001;
	private String latestVersion;
	private String lastCommand;
	private int listRequests;
	private HttpServer http;
	private ExecutorService pool;

	private LbsServer() { // start() makes one
	}

	// ---------------------------------------------------------------- public surface

	/** Loads the seed data and starts answering on 127.0.0.1:port (0 picks a free port). */
	public static LbsServer start(int port) throws IOException {
		LbsServer server = new LbsServer();
		server.load(System.getProperty("lbs.data", DEFAULT_DATA));
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "LbsServer");
			t.setDaemon(true);
			return t;
		});
		server.http.setExecutor(server.pool);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** How many lists (GET /zs/xml) have been asked for. */
	public synchronized int listRequests() {
		return listRequests;
	}

	/** A device reporting an older version than this (dotted numbers) is told to update; null means none newer. */
	public synchronized void setLatestVersion(String version) {
		latestVersion = version;
	}

	/** The last command posted to /zs/mobile, decoded and without its leading "~"; null before any. */
	public synchronized String lastCommand() {
		return lastCommand;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java LbsServer.java PORT [LATEST_VERSION]");
			System.exit(2);
		}
		LbsServer server = start(Integer.parseInt(args[0]));
		server.setLatestVersion(args.length > 1 ? args[1] : null);
		System.out.println("LbsServer listening on 127.0.0.1:" + server.port());
	}

	// ---------------------------------------------------------------- seed data

	private void load(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		long now = System.currentTimeMillis();
		for (String[] r : rows) { // places and users first: the other records refer to them
			if (r[0].equals("place")) {
				Place p = new Place();
				p.id = r[1]; p.category = r[2]; p.name = r[3];
				p.lat = Double.parseDouble(r[4]); p.lng = Double.parseDouble(r[5]);
				p.consume = r[6]; p.phone = r[7]; p.rating = Double.parseDouble(r[8]); p.address = r[9]; p.desc = r[10];
				places.put(p.id, p);
			} else if (r[0].equals("user")) {
				User u = new User();
				u.id = r[1]; u.imei = r[2]; u.name = r[3]; u.password = r[4]; u.mobile = r[5];
				u.nickname = r[6]; u.gender = r[7]; u.star = r[8];
				u.totalScore = Integer.parseInt(r[9]); u.availableScore = Integer.parseInt(r[10]);
				u.sign = r[11]; u.desc = r[12];
				users.put(u.id, u);
				nextUserId = Math.max(nextUserId, Integer.parseInt(u.id) + 1);
			}
		}
		for (String[] r : rows) {
			switch (r[0]) {
			case "place", "user" -> { }
			case "checkin" -> addCheckIn(r[1], Double.parseDouble(r[2]), Double.parseDouble(r[3]), seedTime(r[4], now));
			case "message" -> messages.add(new Message(messages.size() + 1, r[1], r[2], seedTime(r[3], now), r[4]));
			case "story" -> stories.add(new Story(stories.size() + 1, r[1], seedTime(r[2], now), r[3]));
			case "friend" -> users.get(r[1]).friends.add(r[2]);
			case "review" ->
				reviews.add(new Review(reviews.size() + 1, r[1], r[2], Integer.parseInt(r[3]), seedTime(r[4], now), r[5]));
			case "ad" -> ads.add(new Ad(ads.size() + 1, Integer.parseInt(r[1]), r[2].equals("Y"), r[3], r[4]));
			default -> throw new IOException(file + ": unknown record " + r[0]);
			}
		}
	}

	private long seedTime(String text, long now) throws IOException {
		if (text.startsWith("-")) {
			return now - Long.parseLong(text.substring(1)) * 60_000L;
		}
		try {
			return timeFormat.parse(text).getTime();
		} catch (ParseException e) {
			throw new IOException("bad time " + text, e);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
			if (path.equals("/zs/mobile")) {
				if (!ex.getRequestMethod().equals("POST")) {
					send(ex, 405, "text/plain", "POST only");
					return;
				}
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				send(ex, 200, "text/plain; charset=UTF-8", encode(command(body)));
			} else if (path.equals("/zs/xml")) {
				send(ex, 200, "text/xml; charset=UTF-8", xml(query(ex.getRequestURI().getRawQuery())));
			} else if (path.equals("/zs/setting.jsp")) {
				String page = settingPage(query(ex.getRequestURI().getRawQuery()));
				send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8", page == null ? "no such account" : page);
			} else if (path.equals("/zs/soft/lbs.apk")) {
				send(ex, 200, "application/vnd.android.package-archive",
						"PK\3\4 stand-in lbs.apk from LbsServer\n".getBytes(StandardCharsets.ISO_8859_1));
			} else if (path.matches("/zs/icon/[a-z0-9_-]+\\.png|/adsetting/(icon|banner)/[a-z0-9_-]+\\.png")) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				boolean banner = path.startsWith("/adsetting/banner/");
				if (banner) { // the ad service streams its banners: chunked, with no Content-Length
					ex.getResponseHeaders().set("Content-Type", "image/png");
					ex.sendResponseHeaders(200, 0);
					ex.getResponseBody().write(png(name, 320, 50));
				} else {
					send(ex, 200, "image/png", png(name, 48, 48));
				}
			} else if (path.equals("/adsetting/adconfig.aspx")) {
				send(ex, 200, "text/xml; charset=UTF-8", AD_CONFIG);
			} else if (path.equals("/adsetting/adcontent.aspx")) {
				send(ex, 200, "text/xml; charset=UTF-8", adContent());
			} else if (path.matches("/adsetting/ad\\d{1,6}\\.html")) {
				String page = adPage(Integer.parseInt(path.replaceAll("\\D", "")));
				send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8", page == null ? "no such ad" : page);
			} else {
				send(ex, 404, "text/plain", "LbsServer: nothing at " + path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "LbsServer: " + e);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length); // sets Content-Length
		ex.getResponseBody().write(body);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return q;
	}

	/** A solid PNG whose colour depends on the name. */
	private static byte[] png(String name, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.6f, 0.85f));
		image.setRGB(0, 0, width, height, pixels, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- wire encoding

	/** Each char above 0x7F becomes "\\u" and 4 lower-case hex digits. */
	static String encode(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			sb.append(c > 0x7F ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return sb.toString();
	}

	/** Turns each "\\uXXXX" back into its char. */
	static String decode(String text) {
		return ESCAPE.matcher(text).replaceAll(
				m -> Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
	}

	// ---------------------------------------------------------------- commands (POST /zs/mobile)

	synchronized String command(String body) {
		String cmd = decode(body);
		if (cmd.startsWith("~")) {
			cmd = cmd.substring(1);
		}
		lastCommand = cmd;
		String[] f = cmd.split("#", -1);
		switch (f[0]) {
		case "RegistUser":
			return registUser(field(f, 1));
		case "ValidateUser": {
			User u = findUser(each -> !each.name.isEmpty() && each.name.equals(field(f, 2)));
			boolean ok = u != null && u.password.equals(field(f, 3));
			return ok ? "ValidateUserResult#" + u.id + "#" + u.mobile : "ValidateUserResult#0#0";
		}
		case "Mobile":
			return mobile(f);
		case "RequestSoft": // RequestSoft#version#platform#mobile#0
			return "SoftResult#" + (isOlder(field(f, 1)) ? SOFT_URL : "0") + "#0";
		case "Oper":
			operLog.add(cmd);
			return "OperResult#0#0";
		case "WriteCheckIn": {
			Double lng = number(field(f, 3));
			Double lat = number(field(f, 4));
			boolean ok = users.containsKey(field(f, 1))
					&& lng != null && lat != null && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
			if (ok) {
				addCheckIn(field(f, 1), lat, lng, System.currentTimeMillis());
			}
			return "WriteCheckInResult#" + (ok ? 0 : 1) + "#0";
		}
		case "EditSign": {
			User u = users.get(field(f, 1));
			if (u != null) {
				u.sign = text(f, 2, 1);
			}
			return "EditSignResult#" + (u != null ? 0 : 1) + "#0";
		}
		case "AddFavorite":
		case "RemoveFavorite": {
			User me = users.get(field(f, 1));
			String other = field(f, 2);
			boolean ok = me != null && users.containsKey(other);
			if (ok && f[0].equals("AddFavorite")) {
				me.friends.add(other);
			} else if (ok) {
				me.friends.remove(other);
			}
			return f[0] + "Result#" + (ok ? 0 : 1) + "#0#0";
		}
		case "WriteMessage":
			return "WriteMessageResult#" + (writeMessage(f) ? 0 : 1) + "#0";
		case "WriteThing": {
			boolean ok = users.containsKey(field(f, 1));
			if (ok) {
				stories.add(new Story(stories.size() + 1, field(f, 1), System.currentTimeMillis(), text(f, 2, 1)));
			}
			return "WriteThingResult#" + (ok ? 0 : 1) + "#0";
		}
		default:
			return "SERVERERR";
		}
	}

	private String registUser(String imei) {
		if (imei.isEmpty() || imei.equals("null")) {
			return "RegistUserResult#-1#0#0#0";
		}
		User u = findUser(each -> each.imei.equals(imei));
		if (u == null) {
			u = new User();
			u.id = String.valueOf(nextUserId++);
			u.imei = imei;
			u.name = "用户" + u.id;
			u.nickname = u.name;
			u.password = randomPassword();
			u.mobile = String.format("139%08d", Integer.parseInt(u.id));
			u.gender = u.star = u.sign = u.desc = "";
			users.put(u.id, u);
		}
		return "RegistUserResult#" + u.id + "#" + u.name + "#" + u.password + "#" + u.mobile;
	}

	private String randomPassword() {
		String chars = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** Mobile#mobileNum#123456#width#height#version#50#model#IMEI#tabId#0 */
	private String mobile(String[] f) {
		devices.put(field(f, 8), f);
		if (isOlder(field(f, 5))) {
			return "SoftUrl#" + SOFT_URL + "#0";
		}
		// serverTime, uploadLogInterval, downloadInterval, updateAdInterval, logLevel, updateTabInterval, updateSoftInterval
		return "Set#" + System.currentTimeMillis() / 1000 + "#300#600#1800#5#3600#86400";
	}

	private boolean isOlder(String version) {
		return latestVersion != null && compareVersions(version, latestVersion) < 0;
	}

	/** Compares dotted versions number by number ("1.10" > "1.9"); a part that is no number counts as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = Long.compare(versionPart(x, i), versionPart(y, i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static long versionPart(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("^(\\d{0,9}).*$", "$1") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	/** WriteMessage#from#toUserId#3#text#0 or WriteMessage#from#placeId#4#text#rating#0 */
	private boolean writeMessage(String[] f) {
		String from = field(f, 1);
		String to = field(f, 2);
		long now = System.currentTimeMillis();
		if (!users.containsKey(from)) {
			return false;
		}
		if (field(f, 3).equals("3") && users.containsKey(to)) {
			messages.add(new Message(messages.size() + 1, from, to, now, text(f, 4, 1)));
			return true;
		}
		Double rate = number(field(f, f.length - 2));
		if (field(f, 3).equals("4") && places.containsKey(to) && rate != null && f.length >= 7) {
			int stars = (int) Math.max(0, Math.min(5, Math.round(rate)));
			reviews.add(new Review(reviews.size() + 1, from, to, stars, now, text(f, 4, 2)));
			return true;
		}
		return false;
	}

	private void addCheckIn(String user, double lat, double lng, long time) {
		Place nearest = null;
		for (Place p : places.values()) {
			if (nearest == null || metres(lat, lng, p.lat, p.lng) < metres(lat, lng, nearest.lat, nearest.lng)) {
				nearest = p;
			}
		}
		checkIns.add(new CheckIn(checkIns.size() + 1, user, lat, lng, time,
				nearest == null ? "" : nearest.name, nearest == null ? "" : nearest.address));
	}

	private static String field(String[] f, int i) {
		return i >= 0 && i < f.length ? f[i] : "";
	}

	/** The fields from index "from" up to the last "trailing" ones, joined again: text that held "#" stays whole. */
	private static String text(String[] f, int from, int trailing) {
		int to = f.length - trailing;
		return from < to ? String.join("#", List.of(f).subList(from, to)) : "";
	}

	private static Double number(String text) {
		try {
			double d = Double.parseDouble(text.trim());
			return Double.isFinite(d) ? d : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private User findUser(Predicate<User> test) {
		for (User u : users.values()) {
			if (test.test(u)) {
				return u;
			}
		}
		return null;
	}

	/** The personal settings page (GET /zs/setting.jsp?m=mobile&u=loginId&i=IMEI); null when they name no account. */
	private synchronized String settingPage(Map<String, String> q) {
		User u = users.get(q.getOrDefault("u", ""));
		if (u == null || !u.mobile.equals(q.get("m")) || !u.imei.equals(q.get("i"))) {
			return null;
		}
		return "<html><head><meta charset=\"UTF-8\"><title>" + escape(u.nickname) + "</title></head><body><h1>"
				+ escape(u.nickname) + "</h1><p>签名：" + escape(u.sign) + "</p><p>星座：" + escape(u.star)
				+ "</p><p>总积分：" + u.totalScore + "</p><p>可用积分：" + u.availableScore + "</p></body></html>";
	}

	// ---------------------------------------------------------------- XML lists (GET /zs/xml)

	synchronized String xml(Map<String, String> q) {
		listRequests++;
		String kind = q.getOrDefault("t", "").toLowerCase(Locale.ROOT);
		String id = q.getOrDefault("id", "");
		Double lng = number(q.getOrDefault("lng", ""));
		Double lat = number(q.getOrDefault("lat", ""));
		List<Map<String, String>> items = new ArrayList<>();
		switch (kind) {
		case "user" -> {
			User u = users.get(id);
			if (u != null) {
				items.add(userItem(u, q.get("mid")));
			}
		}
		case "message" -> {
			for (Message m : newest(messages)) {
				User from = users.get(m.from());
				if (m.to().equals(id) && from != null) {
					items.add(item("id", m.id(), "userid", from.id, "nickname", from.nickname, "name", from.name,
							"content", m.content(), "time", time(m.time())));
				}
			}
		}
		case "story" -> {
			for (Story s : newest(stories)) {
				User u = users.get(s.user());
				items.add(item("id", s.id(), "userid", s.user(), "name", u == null ? null : u.name,
						"nickname", u == null ? null : u.nickname, "content", s.content(), "time", time(s.time())));
			}
		}
		case "sign" -> {
			for (CheckIn c : newest(checkIns)) {
				User u = users.get(c.user());
				items.add(item("id", c.id(), "userid", c.user(), "nickname", u == null ? null : u.nickname,
						"name", c.placeName(), "address", c.address(), "time", time(c.time())));
			}
		}
		case "catering", "estate", "amusement" -> {
			List<Place> list = new ArrayList<>(places.values());
			list.removeIf(p -> !p.category.equals(kind));
			boolean located = lng != null && lat != null;
			if (located) {
				list.sort(Comparator.comparingDouble(p -> metres(lat, lng, p.lat, p.lng)));
			}
			for (Place p : list) {
				items.add(placeItem(p, located ? metres(lat, lng, p.lat, p.lng) : null));
			}
		}
		case "favorite" -> {
			User me = users.get(id);
			for (String friendId : me == null ? Set.<String>of() : me.friends) {
				User u = users.get(friendId);
				items.add(item("userid", u.id, "nickname", u.nickname, "name", u.name, "gender", genderText(u.gender),
						"genderflag", u.gender, "mobile", u.mobile, "iconurl", BASE + "icon/u" + u.id + ".png"));
			}
		}
		case "business" -> {
			Place p = places.get(id);
			if (p != null) {
				items.add(placeItem(p, null));
			}
		}
		case "comment" -> {
			for (Review r : newest(reviews)) {
				User u = users.get(r.user());
				if (r.place().equals(id)) {
					items.add(item("id", r.id(), "userid", r.user(), "name", u == null ? null : u.nickname,
							"content", r.content(), "rate", rate(r.rate()), "time", time(r.time())));
				}
			}
		}
		case "round" -> {
			List<CheckIn> near = new ArrayList<>();
			for (User u : users.values()) {
				CheckIn c = lastCheckIn(u.id);
				if (c != null && lng != null && lat != null && metres(lat, lng, c.lat(), c.lng()) <= ROUND_METRES) {
					near.add(c);
				}
			}
			near.sort(Comparator.comparingDouble(c -> metres(lat, lng, c.lat(), c.lng())));
			for (CheckIn c : near) {
				User u = users.get(c.user());
				items.add(item("userid", u.id, "name", u.nickname, "genderflag", u.gender, "time", time(c.time()),
						"latitude", degrees(c.lat()), "longitude", degrees(c.lng())));
			}
		}
		default -> { }
		}
		return render(page(items, q));
	}

	private Map<String, String> userItem(User u, String mid) {
		Map<String, String> item = item("userid", u.id, "name", u.name, "nickname", u.nickname,
				"gender", genderText(u.gender), "genderflag", u.gender, "sign", u.sign, "desc", u.desc, "star", u.star,
				"totalscore", u.totalScore, "availablescore", u.availableScore, "mobile", u.mobile,
				"iconurl", BASE + "icon/u" + u.id + ".png");
		if (mid != null && !mid.isEmpty()) {
			User viewer = users.get(mid);
			boolean viewerHasU = viewer != null && viewer.friends.contains(u.id);
			item.put("relation", !viewerHasU ? "0" : u.friends.contains(mid) ? "2" : "1");
		}
		CheckIn c = lastCheckIn(u.id);
		if (c != null) {
			item.putAll(item("address", c.address(), "time", time(c.time()),
					"latitude", degrees(c.lat()), "longitude", degrees(c.lng())));
		}
		return item;
	}

	private Map<String, String> placeItem(Place p, Double metres) {
		Map<String, String> item = item("id", p.id, "name", p.name, "address", p.address, "consume", p.consume,
				"phone", p.phone, "rate", rate(placeRate(p)), "desc", p.desc, "latitude", degrees(p.lat),
				"longitude", degrees(p.lng), "iconurl", BASE + "icon/p" + p.id + ".png");
		if (metres != null) {
			long m = Math.round(metres);
			item.put("distance", m < 1000 ? m + "米" : String.format(Locale.ROOT, "%.1f公里", m / 1000.0));
			item.put("distancecal", String.valueOf(m));
		}
		return item;
	}

	/** The seeded rating counts as one vote next to every review of the place. */
	private double placeRate(Place p) {
		double sum = p.rating;
		int votes = 1;
		for (Review r : reviews) {
			if (r.place().equals(p.id)) {
				sum += r.rate();
				votes++;
			}
		}
		return sum / votes;
	}

	private static <T extends Dated> List<T> newest(List<T> list) {
		List<T> copy = new ArrayList<>(list);
		copy.sort(NEWEST_FIRST);
		return copy;
	}

	private CheckIn lastCheckIn(String user) {
		for (CheckIn c : newest(checkIns)) {
			if (c.user().equals(user)) {
				return c;
			}
		}
		return null;
	}

	/** Keys and values in turn; null and empty values are left out when rendered. */
	private static Map<String, String> item(Object... keysAndValues) {
		Map<String, String> item = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			item.put((String) keysAndValues[i], value == null ? null : value.toString());
		}
		return item;
	}

	/** pi is the offset of the first item (default 0), ps the page size (default all). */
	private static List<Map<String, String>> page(List<Map<String, String>> items, Map<String, String> q) {
		Double pi = number(q.getOrDefault("pi", ""));
		Double ps = number(q.getOrDefault("ps", ""));
		int from = pi == null ? 0 : (int) Math.max(0, Math.min(items.size(), pi));
		int to = ps == null || ps < 0 ? items.size() : (int) Math.min(items.size(), from + ps);
		return items.subList(from, to);
	}

	private static String render(List<Map<String, String>> items) {
		if (items.isEmpty()) {
			return XML_HEAD + "<list/>";
		}
		StringBuilder sb = new StringBuilder(XML_HEAD).append("<list>");
		for (Map<String, String> item : items) {
			sb.append("<item>");
			item.forEach((key, value) -> {
				if (value != null && !value.isEmpty()) {
					sb.append('<').append(key).append('>').append(escape(value)).append("</").append(key).append('>');
				}
			});
			sb.append("</item>");
		}
		return sb.append("</list>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String time(long millis) {
		return timeFormat.format(millis);
	}

	private static String rate(double rate) {
		return String.format(Locale.ROOT, "%.1f", rate);
	}

	private static String degrees(double d) {
		return java.math.BigDecimal.valueOf(d).toPlainString();
	}

	private static String genderText(String flag) {
		return flag.equals("M") ? "男" : flag.equals("F") ? "女" : "";
	}

	/** Great-circle (haversine) distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
	}

	// ---------------------------------------------------------------- ad service (port 10666)

	private synchronized String adContent() {
		StringBuilder sb = new StringBuilder(XML_HEAD).append("<ads>");
		for (Ad ad : ads) {
			String icon = !ad.icon() ? "N" : AD_BASE + (ad.type() == 1 ? "banner/" : "icon/") + ad.id() + ".png";
			sb.append("<item><id>").append(ad.id()).append("</id><type>").append(ad.type())
					.append("</type><content>").append(escape(ad.content())).append("</content><mark>")
					.append(escape(ad.mark())).append("</mark><icon>").append(icon).append("</icon><link>")
					.append(AD_BASE).append("ad").append(ad.id()).append(".html</link></item>");
		}
		return sb.append("</ads>").toString();
	}

	private synchronized String adPage(int id) {
		for (Ad ad : ads) {
			if (ad.id() == id) {
				return "<html><head><meta charset=\"UTF-8\"><title>" + escape(ad.mark()) + "</title></head><body><h1>"
						+ escape(ad.content()) + "</h1><p>LbsServer stand-in ad page " + id + "</p></body></html>";
			}
		}
		return null;
	}
}
