/*
 * Turns a JSON array of message objects into MessageItem entries held in a Vector. parseMessages
 * appends one item per object entry and reads some fields only when the matching viewType bit is
 * set; missing keys become null or -1 through the helper getters. MessageItem carries the parsed
 * fields plus a downloaded bitmap and an Action listener. loadImage fetches the image on its own
 * thread and calls the listener's perform on every path, so the listener should be set before it
 * is called.
 */
package com.sytadex.go.touchhelperex.mc.message.notify.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sytadex.go.touchhelperex.mc.message.net.Action;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取msg消息的bean类
 */
public class MessageList {
	/**
	 * Handed out live by getMessages; parseMessages only appends and never clears, so parsing
	 * twice accumulates items.
	 */
	private Vector messages = new Vector();

	public Vector getMessages() {
		return messages;
	}

	public void parseMessages(JSONArray jsons) {
		for (int i = 0; i < jsons.length(); i++) {
			// Entries that are not JSON objects give null and are skipped.
			JSONObject json = jsons.optJSONObject(i);
			if (json != null) {
				// 获取通用字段
				String id = getString(json, "id");
				String title = getString(json, "title");
				int type = getInt(json, "type");
				int viewType = getInt(json, "viewtype");
				String time = getString(json, "time");
				MessageItem message = new MessageItem(id, title, type,
						viewType, time);
				message.startTime = getString(json, "stime_start");
				message.endTime = getString(json, "stime_end");
				message.intro = getString(json, "intro");
				message.actType = getInt(json, "acttype");
				message.actValue = getString(json, "actvalue");
				message.zTime = getInt(json, "ztime");
				// A missing viewtype reads as -1, whose bits are all set, so every optional group
				// is read. Example: viewType 10 (binary 1010) has both bit 8 and bit 2 set.
				if ((viewType & 8) != 0) {
					message.zIcon1 = getString(json, "zicon1");
					message.zIcon2 = getString(json, "zicon2");
					message.zPos = getInt(json, "zpos");
				}
				message.msgUrl = getString(json, "msgurl");
				if ((viewType & 2) != 0) {
					// 带大图标
					message.icon = getString(json,
							"icon");
					message.dynamic = getInt(json,
							"dynamic");
					message.iconPos = getInt(json,
							"iconpos");
					message.fullScreenIcon = getString(json, "fullscreenicon");
				}
				JSONArray filterPkgs = getJsonArray(json,
						"filter_pkgs");
				// Example: ["com.a", "", "com.b"] becomes "com.a,com.b,"; empty entries are
				// skipped and a trailing comma stays. An absent or empty array leaves filterPkgs
				// null.
				if (null != filterPkgs && filterPkgs.length() > 0) {
					StringBuilder sb = new StringBuilder();
					for (int temp = 0; temp < filterPkgs.length(); temp++) {
						try {
							String curData = (String) filterPkgs.get(temp);
							if (!curData.equals("")) {
								sb.append(curData).append(",");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					message.filterPkgs = sb.toString();
				}
				JSONArray jsonArray = getJsonArray(json,
						"ztapps");
				if (jsonArray != null && jsonArray.length() > 0) {
					try {
						// Only the first entry of ztapps is kept.
						message.zTapp = (String) jsonArray.get(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				message.clickUrl = getString(json, "clickurl");
				message.mapId = getString(json, "mapid");
				message.packageName = getString(json, "packagename");

				messages.add(message);
			}
		}
	}

	private String getString(JSONObject json, String res) {
		// Returns null when the object, the key or the value is missing, instead of throwing.
		String result = null;
		if (json != null && res != null) {
			try {
				result = json.getString(res);
			} catch (JSONException e) {
			}
		}

		return result;
	}

	private JSONArray getJsonArray(JSONObject json, String res) {
		JSONArray result = null;
		if (json != null && res != null) {
			try {
				result = json.getJSONArray(res);
			} catch (JSONException e) {
			}
		}

		return result;
	}

	private int getInt(JSONObject json, String res) {
		// A missing or non-numeric value gives -1, which cannot be told apart from a stored -1.
		int result = -1;
		if (json != null && res != null) {
			try {
				result = json.getInt(res);
			} catch (JSONException e) {
			}
		}

		return result;
	}

	public static class MessageItem extends BaseMessage {
		public int viewType;
		public Bitmap iconBitmap;
		/**
		 * Called by loadImage once loading ends; MessageNotifier registers itself here.
		 */
		public Action listener;

		public void setListener(Action listener) {
			this.listener = listener;
		}

		public MessageItem(String id, String title, int type, int viewType,
				String time) {
			this.id = id;
			this.title = title;
			this.type = type;
			this.viewType = viewType;
			this.time = time;
		}

		public MessageItem() {

		}

		// 下载消息图标（优先全屏图标），完成后回调监听
		public void loadImage(final MessageItem item) {
			// The URLs come from the item parameter, but the bitmap and the listener belong to the
			// object the method is called on.
			new Thread() {
				@Override
				public void run() {
					super.run();
					InputStream in = null;
					HttpURLConnection httpUrl = null;
					// The full-screen icon is preferred; when both URLs are null, perform runs at
					// once without a bitmap.
					String remoteUrl = item.fullScreenIcon == null ? item.icon
							: item.fullScreenIcon;
					if (remoteUrl == null) {
						if (listener != null) {
							listener.perform();
						}

						return;
					}

					try {
						URL url = new URL(remoteUrl);
						httpUrl = (HttpURLConnection) url.openConnection();
						httpUrl.connect();
						// 最多尝试6次获取输入流
						for (int i = 0; i < 6; i++) {
							in = httpUrl.getInputStream();
							if (in != null) {
								break;
							}
						}
						// decodeStream yields null for data it cannot decode, leaving iconBitmap
						// null so showNotification falls back to the text layout.
						iconBitmap = BitmapFactory.decodeStream(in);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						if (httpUrl != null) {
							httpUrl.disconnect();
						}
						
						// Placed in finally, so perform runs after a successful load and after an
						// IOException alike.
						if (listener != null) {
							listener.perform();
						}
					}

				}
			}.start();
		}
	}
}
