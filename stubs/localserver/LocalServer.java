/*
 * Stand-in for the servers that the app calls, which can't be reached from here: the upgrade check,
 * the A/B config centre, the theme store (list and detail), the message centre, the ad click
 * callback and the weather server (WeatherEndpoints). It is not those services: a small local HTTP
 * server (the JDK's com.sun.net.httpserver) that computes each answer from the request and from the
 * Data it is given. A test or run starts it with LocalServer.start(data) and points the app's HTTP
 * client at it with the system property "toucher.server" = getUrl() (read by
 * com.sytadex.utils.net.HttpRequester). A new endpoint is one route(path, endpoint) line in the
 * constructor.
 */
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LocalServer {

	/** What the server knows; a test fills it before (or while) the app asks. */
	public static class Data {
		/**
		 * Latest release per product_id, in the upgrade reply's keys: name, version_name,
		 * version_number, url, force, suggest, detail, update_log, md5.
		 */
		public final Map<String, JSONObject> releases = new ConcurrentHashMap<String, JSONObject>();
		/** Per A/B sid: {"abtest_id": .., "cfgs": [ {cfg_id, cfg_tb_id, ad_position, ad_switch, ..} ]}. */
		public final Map<String, JSONObject> abTests = new ConcurrentHashMap<String, JSONObject>();
		/**
		 * The theme store's catalogue, one object per theme in the list reply's contentInfo keys:
		 * name, mapid, pkgname, versionNumber, versionName, icon, preview, downurl, images
		 * ("url##url"); the detail also reads developer, summary, detail, updatelog, paytype, payid.
		 */
		public final List<JSONObject> themes = new CopyOnWriteArrayList<JSONObject>();
		/** The files that the catalogue's icon and image URLs name, by URL path (image bytes). */
		public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
		/**
		 * Message-centre messages in MessageList's keys (id, title, type, viewtype, time, ...); one
		 * with a "packagename" goes only to a device that asks for that package.
		 */
		public final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
		/** Written by the server: each message-centre report (records and events) as posted. */
		public final List<JSONObject> messageReports = new CopyOnWriteArrayList<JSONObject>();
		/** Written by the server: the query parameters of each ad click callback received. */
		public final List<Map<String, String>> callbacks = new CopyOnWriteArrayList<Map<String, String>>();
		/** The weather server's cities: id, name, state, country, lat, lon (WeatherEndpoints). */
		public final List<JSONObject> cities = new CopyOnWriteArrayList<JSONObject>();
		/**
		 * Weather per city id: {"current": {"code" 1-8, "temp"}, "days": [{"code", "high", "low"}, ..]}
		 * from today on, temperatures in Fahrenheit.
		 */
		public final Map<String, JSONObject> weather = new ConcurrentHashMap<String, JSONObject>();
	}

	/** Computes the answer to one call. */
	public interface Endpoint {
		void answer(Call call) throws Exception;
	}

	/** One received request, parsed, and the means to answer it. */
	public static class Call {
		public final String method;
		public final Map<String, String> query;
		public final byte[] body;
		private final HttpExchange exchange;

		Call(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			this.method = exchange.getRequestMethod();
			this.query = parsePairs(exchange.getRequestURI().getRawQuery());
			this.body = readAll(exchange.getRequestBody());
		}

		/** The body as url-encoded form fields. */
		public Map<String, String> form() {
			return parsePairs(new String(body, StandardCharsets.UTF_8));
		}

		public void reply(int status, String text, boolean gzip) throws IOException {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			if (gzip) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				GZIPOutputStream out = new GZIPOutputStream(zipped);
				out.write(bytes);
				out.close();
				bytes = zipped.toByteArray();
			}
			exchange.getResponseHeaders().set("Content-Type",
					gzip ? "application/octet-stream" : "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	private final HttpServer server;
	private final Data data;

	public static LocalServer start(Data data) throws IOException {
		LocalServer local = new LocalServer(data);
		local.server.start();
		return local;
	}

	private LocalServer(final Data data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		route("/api/v1/product/versions", new Endpoint() {
			public void answer(Call call) throws Exception {
				upgrade(call);
			}
		});
		route("/abtestcenter/ab", new Endpoint() {
			public void answer(Call call) throws Exception {
				abTest(call);
			}
		});
		route("/launcherzthemestore/common", new Endpoint() {
			public void answer(Call call) throws Exception {
				themeList(call);
			}
		});
		route("/recommendedapp/common.do", new Endpoint() {
			public void answer(Call call) throws Exception {
				themeDetail(call);
			}
		});
		route("/recommendedapp/manage/appcallback.action", new Endpoint() {
			public void answer(Call call) throws Exception {
				clickCallback(call);
			}
		});
		route("/weather/forecast", WeatherEndpoints.forecast(data));
		route("/weather/search", WeatherEndpoints.search(data));
		route("/msgcenter/messages", new Endpoint() {
			public void answer(Call call) throws Exception {
				messages(call);
			}
		});
		route("/msgcenter/records", new Endpoint() {
			public void answer(Call call) throws Exception {
				messageReport(call, "records");
			}
		});
		route("/msgcenter/events", new Endpoint() {
			public void answer(Call call) throws Exception {
				messageReport(call, "ids");
			}
		});
		// Any other path: a file of Data.files, or not found.
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] file = data.files.get(exchange.getRequestURI().getPath());
				try {
					exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
					if (file != null) {
						exchange.getResponseBody().write(file);
					}
				} finally {
					exchange.close();
				}
			}
		});
	}

	/** "http://127.0.0.1:port", the value for the "toucher.server" property. */
	public String getUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	/** Answers requests whose path is exactly path. */
	public void route(final String path, final Endpoint endpoint) {
		server.createContext(path, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					Call call = new Call(exchange);
					if (!path.equals(exchange.getRequestURI().getPath())) {
						call.reply(404, "no endpoint " + exchange.getRequestURI().getPath(), false);
					} else {
						endpoint.answer(call);
					}
				} catch (Exception e) {
					byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
					exchange.sendResponseHeaders(500, text.length);
					exchange.getResponseBody().write(text);
				} finally {
					exchange.close();
				}
			}
		});
	}

	public void stop() {
		server.stop(0);
	}

	/** UpgradeManager: the release when it is newer than version_number, else version_number 0. */
	private void upgrade(Call call) throws Exception {
		JSONObject release = data.releases.get(call.query.get("product_id"));
		if (release == null) {
			call.reply(404, "unknown product " + call.query.get("product_id"), false);
			return;
		}
		JSONObject reply = new JSONObject();
		if (release.optInt("version_number") > Integer.parseInt(call.query.get("version_number"))) {
			reply = new JSONObject(release.toString());
		} else {
			reply.put("version_number", 0);
		}
		reply.put("channel", call.query.get("channel"));
		call.reply(200, reply.toString(), false);
	}

	/**
	 * AdAbTestConfig (sid 95) and the notification SDK's ConfigRequest (sid 103): the "infos" of the
	 * asked sid.
	 */
	private void abTest(Call call) throws Exception {
		JSONObject infos = data.abTests.get(call.query.get("sid"));
		if (infos == null) {
			call.reply(404, "unknown sid " + call.query.get("sid"), false);
			return;
		}
		JSONObject reply = new JSONObject().put("datas", new JSONObject().put("infos", infos));
		call.reply(200, reply.toString(), "1".equals(call.query.get("gzip")));
	}

	/**
	 * MessageClient.requestMessages (a JSON POST: pkgname, uid, type, sdks ["pkg,1,uid,needmsg", ...]):
	 * MessageList.parseMessages' array of the messages for the asking package, for the packages in
	 * its sdks records, and of those that name no package.
	 */
	private void messages(Call call) throws Exception {
		JSONObject request = new JSONObject(new String(call.body, StandardCharsets.UTF_8));
		Set<String> packages = new HashSet<String>();
		packages.add(request.optString("pkgname"));
		JSONArray sdks = request.optJSONArray("sdks");
		for (int i = 0; sdks != null && i < sdks.length(); i++) {
			packages.add(sdks.getString(i).split(",")[0]);
		}
		JSONArray reply = new JSONArray();
		for (Iterator<JSONObject> i = data.messages.iterator(); i.hasNext();) {
			JSONObject message = i.next();
			if (!message.has("packagename") || packages.contains(message.getString("packagename"))) {
				reply.put(message);
			}
		}
		call.reply(200, reply.toString(), false);
	}

	/** MessageClient.reportRecords / reportEvents: kept; the answer counts the entries under key. */
	private void messageReport(Call call, String key) throws Exception {
		JSONObject report = new JSONObject(new String(call.body, StandardCharsets.UTF_8));
		data.messageReports.add(report);
		JSONArray entries = report.optJSONArray(key);
		call.reply(200, new JSONObject().put("received", entries == null ? 0 : entries.length()).toString(), false);
	}

	/** ThemeStoreLoader: the catalogue under the asked moduleId, gzipped when shandle=1. */
	private void themeList(Call call) throws Exception {
		Map<String, String> form = call.form();
		JSONObject request = new JSONObject(form.get("data"));
		JSONArray contents = new JSONArray();
		for (Iterator<JSONObject> i = data.themes.iterator(); i.hasNext();) {
			contents.put(new JSONObject().put("contentInfo", i.next()));
		}
		JSONObject module = new JSONObject().put("dataType", 2).put("contents", contents);
		JSONObject reply = new JSONObject().put("result", new JSONObject().put("status", 1)).put("datas",
				new JSONObject().put(String.valueOf(request.getInt("moduleId")), module));
		call.reply(200, reply.toString(), "1".equals(form.get("shandle")));
	}

	/** ThemeDetailRequest: the theme whose mapid is the posted appid, gzipped; status 0 if none. */
	private void themeDetail(Call call) throws Exception {
		int appId = new JSONObject(new String(call.body, StandardCharsets.UTF_8)).getInt("appid");
		JSONObject theme = null;
		for (Iterator<JSONObject> i = data.themes.iterator(); i.hasNext();) {
			JSONObject candidate = i.next();
			if (candidate.optInt("mapid") == appId) {
				theme = candidate;
			}
		}
		JSONObject reply = new JSONObject();
		if (theme == null) {
			reply.put("result", new JSONObject().put("status", 0));
		} else {
			StringBuilder pics = new StringBuilder();
			String[] images = theme.optString("images").split("##");
			for (int i = 0; i < images.length; i++) {
				pics.append(i > 0 ? "@@" : "").append(images[i]).append("##").append(images[i]);
			}
			JSONObject appinfo = new JSONObject().put("appid", appId).put("packname", theme.optString("pkgname"))
					.put("name", theme.optString("name")).put("icon", theme.optString("icon"))
					.put("version", theme.optString("versionName")).put("versioncode", theme.optString("versionNumber"))
					.put("downloadurl", theme.optString("downurl")).put("pics", pics.toString())
					.put("developer", theme.optString("developer")).put("summary", theme.optString("summary"))
					.put("detail", theme.optString("detail"))
					.put("updatelog", theme.optString("updatelog")).put("paytype", theme.optString("paytype"))
					.put("payid", theme.optString("payid"));
			reply.put("result", new JSONObject().put("status", 1)).put("hasnew", 1)
					.put("mark", appId + ":" + theme.optString("versionNumber")).put("appinfo", appinfo);
		}
		call.reply(200, reply.toString(), true);
	}

	/** CleanMasterUploadReceiver's callback: recorded; the answer is the count for its mapid. */
	private void clickCallback(Call call) throws Exception {
		data.callbacks.add(call.query);
		int count = 0;
		for (Iterator<Map<String, String>> i = data.callbacks.iterator(); i.hasNext();) {
			Map<String, String> callback = i.next();
			if (String.valueOf(callback.get("mapid")).equals(String.valueOf(call.query.get("mapid")))) {
				count++;
			}
		}
		call.reply(200, String.valueOf(count), false);
	}

	private static Map<String, String> parsePairs(String text) {
		Map<String, String> pairs = new LinkedHashMap<String, String>();
		if (text != null && text.length() > 0) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				pairs.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return pairs;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		return out.toByteArray();
	}
}
