/*
 * Saves the message list to one file and reads it back. saveMessages turns each MessageItem into a
 * JSON object keyed the way MessageList.parseMessages reads, and writes the array as text.
 * loadMessages parses that text through a fresh MessageList. Both methods are synchronized on the
 * class, so a save and a load never interleave.
 */
package com.sytadex.go.touchhelperex.mc.message.cache;

import com.sytadex.go.touchhelperex.mc.message.notify.model.MessageList;
import com.sytadex.go.touchhelperex.mc.message.util.MessageUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the held messages in the message folder (file "msgcache"), as the JSON array that
 * MessageList.parseMessages reads, so that a cached message comes back as it was fetched.
 */
public class MessageDataStore {

	private static final String CACHE_FILE = "msgcache";

	public static synchronized void saveMessages(MessageList messageList) {
		// A null list leaves the existing file untouched. An empty list writes "[]".
		if (messageList == null) {
			return;
		}
		JSONArray array = new JSONArray();
		Vector messages = messageList.getMessages();
		for (int i = 0; i < messages.size(); i++) {
			try {
				// An item that fails to serialise is logged and left out; the remaining items are
				// still written.
				array.put(toJson((MessageList.MessageItem) messages.get(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		MessageUtils.writeMessageFile(CACHE_FILE, array.toString());
	}

	/**
	 * @return the cached messages, or null when there is no readable cache.
	 */
	public static synchronized Vector loadMessages() {
		String text = MessageUtils.readMessageFile(CACHE_FILE);
		// A missing file and an empty file both give null, the same result as unparseable text, so
		// callers cannot tell these cases apart.
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			MessageList list = new MessageList();
			list.parseMessages(new JSONArray(text));
			return list.getMessages();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * putOpt skips null values, so a null String field leaves its key out of the object. put on
	 * the int fields always writes, 0 included.
	 */
	private static JSONObject toJson(MessageList.MessageItem item) throws JSONException {
		JSONObject json = new JSONObject();
		json.putOpt("id", item.id);
		json.putOpt("title", item.title);
		json.put("type", item.type);
		json.put("viewtype", item.viewType);
		json.putOpt("time", item.time);
		json.putOpt("stime_start", item.startTime);
		json.putOpt("stime_end", item.endTime);
		json.putOpt("intro", item.intro);
		json.put("acttype", item.actType);
		json.putOpt("actvalue", item.actValue);
		json.put("ztime", item.zTime);
		json.putOpt("zicon1", item.zIcon1);
		json.putOpt("zicon2", item.zIcon2);
		json.put("zpos", item.zPos);
		json.putOpt("msgurl", item.msgUrl);
		json.putOpt("icon", item.icon);
		json.put("dynamic", item.dynamic);
		json.put("iconpos", item.iconPos);
		json.putOpt("fullscreenicon", item.fullScreenIcon);
		// filterPkgs is held as one comma-joined string but written as an array. String.split
		// drops trailing empty strings, so "a,b," becomes ["a","b"].
		if (item.filterPkgs != null) {
			JSONArray filters = new JSONArray();
			String[] packages = item.filterPkgs.split(",");
			for (int i = 0; i < packages.length; i++) {
				filters.put(packages[i]);
			}
			json.put("filter_pkgs", filters);
		}
		if (item.zTapp != null) {
			// Only one zTapp is held, so "ztapps" is written as a one-element array.
			json.put("ztapps", new JSONArray().put(item.zTapp));
		}
		json.putOpt("clickurl", item.clickUrl);
		json.putOpt("mapid", item.mapId);
		json.putOpt("packagename", item.packageName);
		return json;
	}
}
