/*
 * Talks to the message-centre server from a worker thread. Each public call builds a JSON body
 * that starts with the shared header (package name, uid, version code, language, country), posts
 * it to a path under SERVER_URL, and waits in post until a callback fires or 60 seconds pass.
 * requestMessages parses the reply into a MessageList, stamps the fetch time through ServerApi and
 * tells the listener. reportRecords sends the per-message counters that increaseCount keeps in
 * "msgcenter_counts" under "<id>_<key>", and reportEvents sends the ids of dropped messages.
 * Calling any of these on the main thread would block it for up to a minute.
 */
package com.sytadex.go.touchhelperex.mc.message.net;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sytadex.go.touchhelperex.mc.message.notify.model.MessageList;
import com.sytadex.go.touchhelperex.mc.message.util.MessageUtils;
import com.sytadex.go.touchhelperex.mc.message.util.PrefsHelper;
import com.sytadex.utils.net.HttpRequester;
import com.sytadex.utils.net.NetCallback;
import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.response.StringResponseHandler;
import com.sytadex.utils.net.result.NetResult;

import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message centre's client: fetches the messages for this device and the packages recorded in
 * the "allsdk" list, and reports shows, clicks and dropped messages. Each call blocks its (worker)
 * thread until the server answers; requests go through HttpRequester as JSON POSTs.
 */
public class MessageClient {

	private static final String SERVER_URL = "http://msgcenter.example/msgcenter/";
	private static final String COUNT_PREFS = "msgcenter_counts";
	private static final long TIMEOUT_SECONDS = 60;

	private final Context context;
	private final HttpRequester requester;
	/**
	 * Optional; with no listener a fetched list is still parsed and the fetch time stamped, but
	 * nobody is told.
	 */
	private MessageListener listener;

	public MessageClient(Context context) {
		this.context = context;
		this.requester = new HttpRequester(context);
	}

	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	/**
	 * Fetches the messages; a reply that parses is handed to the listener and stamps the fetch time.
	 */
	public void requestMessages(int type) {
		try {
			JSONObject body = buildHeader();
			body.put("type", type);
			body.put("sdks", MessageUtils.getAllSdkJson());
			String reply = post("messages", body);
			// A null reply (failure, no data, or timeout) returns before the last-get time is
			// touched, so only a fetch that got an answer moves it.
			if (reply == null) {
				return;
			}
			MessageList list = new MessageList();
			// A reply that is not a JSON array throws JSONException here, and the time is not
			// stamped either.
			list.parseMessages(new JSONArray(reply));
			ServerApi.setLastGetTime(context, System.currentTimeMillis());
			if (listener != null) {
				listener.onMessagesChanged(false, list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one to the message's counter of the given kind (for example "show_times").
	 */
	public void increaseCount(String id, String key) {
		PrefsHelper prefs = new PrefsHelper(context, COUNT_PREFS, Context.MODE_PRIVATE);
		// Example: id "42" with key "show_times" counts under "42_show_times". A missing counter
		// reads as 0, so the first call stores 1.
		String name = id + "_" + key;
		prefs.putInt(name, prefs.getInt(name, 0) + 1);
		prefs.commit2();
	}

	/**
	 * Reports the messages' counters of statisticsType; uuid tells a retry from a new record.
	 * 
	 * @return whether the server took the record.
	 */
	public boolean reportRecords(Vector msgArray, int type, long uuid, String statisticsType, String clickItemName) {
		try {
			PrefsHelper prefs = new PrefsHelper(context, COUNT_PREFS, Context.MODE_PRIVATE);
			JSONArray records = new JSONArray();
			// msgArray must hold MessageItem objects, or the cast throws ClassCastException, which
			// the JSONException catch does not handle.
			for (int i = 0; i < msgArray.size(); i++) {
				MessageList.MessageItem item = (MessageList.MessageItem) msgArray.get(i);
				JSONObject record = new JSONObject();
				record.putOpt("id", item.id);
				record.putOpt("mapid", item.mapId);
				record.putOpt("packagename", item.packageName);
				// Reads the counter increaseCount keeps under "<id>_<statisticsType>". Nothing
				// here resets it, so a later report sends the running total.
				record.put("count", prefs.getInt(item.id + "_" + statisticsType, 0));
				records.put(record);
			}
			JSONObject body = buildHeader();
			body.put("uuid", uuid);
			body.put("type", type);
			// putOpt leaves stattype and clickitem out of the body when they are null.
			body.putOpt("stattype", statisticsType);
			body.putOpt("clickitem", clickItemName);
			body.put("records", records);
			// Success only means post got a body back; the reply's content is not checked.
			return post("records", body) != null;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reports messages dropped for a reason (1: a filter package is installed).
	 * 
	 * @return whether the server took the report.
	 */
	public boolean reportEvents(Vector msgArray, int errorType, int reason, long uuid) {
		try {
			JSONArray ids = new JSONArray();
			for (int i = 0; i < msgArray.size(); i++) {
				// Only the ids are sent; errorType and reason go into the body as given.
				ids.put(((MessageList.MessageItem) msgArray.get(i)).id);
			}
			JSONObject body = buildHeader();
			body.put("uuid", uuid);
			body.put("errortype", errorType);
			body.put("reason", reason);
			body.put("ids", ids);
			return post("events", body) != null;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	private JSONObject buildHeader() throws JSONException {
		JSONObject header = new JSONObject();
		String pkgName = MessageUtils.getSavedPkgName(context);
		// An empty saved package name falls back to this app's own package name.
		header.put("pkgname", pkgName.length() > 0 ? pkgName : context.getPackageName());
		header.put("uid", MessageUtils.getSavedUid(context));
		// Stays 0 if the package lookup fails, so the header is still sent.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		header.put("vcode", versionCode);
		header.put("lang", Locale.getDefault().getLanguage());
		header.put("country", Locale.getDefault().getCountry());
		return header;
	}

	/**
	 * @return the reply's text, or null when no 2xx reply came in time.
	 */
	private String post(String path, JSONObject body) {
		// A one-element array because the anonymous callback can only capture final locals; it
		// writes the reply back through it.
		final String[] reply = new String[1];
		// Counted down by either callback. If the request never calls back, the wait ends at the
		// timeout.
		final CountDownLatch done = new CountDownLatch(1);
		try {
			HttpRequest request = new HttpRequest(SERVER_URL + path, body.toString().getBytes("UTF-8"),
					new NetCallback() {
						@Override
						public void onStart(HttpRequest request) {
						}

						@Override
						public void onFinish(HttpRequest request, NetResult result) {
							// A finished request with no data leaves the reply null, the same as a
							// failure.
							if (result != null && result.getData() != null) {
								reply[0] = result.getData().toString();
							}
							done.countDown();
						}

						@Override
						public void onException(HttpRequest request, int state) {
							done.countDown();
						}
					});
			request.addHeader("Content-Type", "application/json; charset=utf-8");
			request.setOperator(new StringResponseHandler());
			request.setRetryTime(1);
			requester.addRequest(request);
			// The boolean from await is not checked. After 60 seconds with no callback, reply[0]
			// is still null and null is returned.
			done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reply[0];
	}
}
