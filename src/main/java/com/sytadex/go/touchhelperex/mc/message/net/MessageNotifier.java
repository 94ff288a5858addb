/*
 * Keeps one shared in-memory message list. The list is seeded from MessageDataStore when the
 * object is built and written back to it after each change. flush asks MessageClient for messages
 * on a worker thread, and onMessagesChanged appends each non-empty batch, drops items whose filter
 * packages are installed, saves the list and broadcasts an intent. setCurrentMessage posts to the
 * handler to load the item's image, and the item calls perform when loading ends, which posts
 * again to show a notification, record the show and remove the item. Statistics and error reports
 * run on worker threads, and a failed first upload gets one retry through the handler six seconds
 * later.
 */
package com.sytadex.go.touchhelperex.mc.message.net;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.messagecenter.MsgNotifyActivity;
import com.sytadex.go.touchhelperex.messagecenter.SystemUtil;
import com.sytadex.go.touchhelperex.mc.message.cache.MessageDataStore;
import com.sytadex.go.touchhelperex.mc.message.notify.model.MessageList;
import com.sytadex.go.touchhelperex.mc.message.util.MessageUtils;

import java.util.Iterator;
import java.util.Vector;

/**
 * 提供信息返回信息给通知模块
 */
public class MessageNotifier implements Action, MessageListener {
	/**
	 * Created once by getInstance and kept for the life of the process, together with the first
	 * Context passed in.
	 */
	private static MessageNotifier instance;

	/**
	 * Set by loadMessages before anything else in the constructor, so it is already non-null when
	 * callbacks arrive.
	 */
	private MessageList messageList;
	private MessageClient statsStore;
	private Context context;
	/**
	 * Written by setCurrentMessage and read later on the handler thread by the image-load and show
	 * steps.
	 */
	private MessageList.MessageItem currentMessage;
	private int retryCount = 0;
	private String pendingKey = null;

	private String summary;
	private int lastNotifyId = -1;

	/**
	 * The Handler field is initialised before this body runs, with the Looper of the calling
	 * thread, so the first getInstance call must happen on a thread that has a Looper.
	 */
	private MessageNotifier(Context context) {
		loadMessages();
		statsStore = new MessageClient(context);
		statsStore.setListener(this);
		this.context = context;
		this.summary = "";
	}

	/**
	 * Synchronized so that two threads racing on the first call cannot build two instances; a
	 * Context passed on any later call is ignored.
	 */
	public static synchronized MessageNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new MessageNotifier(context);
		}

		return instance;
	}

	/**
	 * Each call starts a new thread, so the request never blocks the caller and several flushes
	 * can run at the same time.
	 */
	public void flush(final int type) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				statsStore.requestMessages(type);
			}
		}.start();
	}

	/**
	 * Returns the live Vector rather than a copy, so callers see later additions and removals and
	 * share its state.
	 */
	public Vector getMessages() {
		return messageList == null ? null : messageList.getMessages();
	}

	@Override
	public void onMessagesChanged(boolean extended, MessageList newMessages) {
		// A null or empty batch changes nothing: no merge, no filtering, no save and no broadcast.
		if (newMessages != null && !newMessages.getMessages().isEmpty()) {
			// If the field were null, the incoming MessageList object would be adopted as the list
			// itself.
			if (messageList == null) {
				messageList = new MessageList();
				messageList = newMessages;
			} else {
				// Items are appended without any check for duplicates, so an item delivered in two
				// batches is held twice.
				Vector messages = newMessages.getMessages();
				Vector myMessages = messageList.getMessages();
				for (Iterator i = messages.iterator(); i.hasNext();) {
					myMessages.add(i.next());
				}
			}

			// 过滤已经安装的应用相关的消息
			filterInstalledApps();

			// 将最新数据写入缓存文件
			MessageDataStore.saveMessages(messageList);
		}

		// Mirrors the first check, so the broadcast goes out only when a non-empty batch was
		// merged and saved.
		if (newMessages == null || newMessages.getMessages().isEmpty()) {
			return;
		} else {
			Intent intent = new Intent("android.intent.action.MSGCENTER_SHOWMSG_PRO");
			context.sendBroadcast(intent);
			// 此处通过广播的方式通知消息中心有新消息
		}
	}

	/**
	 * 过滤已经安装的应用相关的消息
	 */
	private void filterInstalledApps() {
		// The whole merged list is scanned again, including items that were already cached, not
		// only the new batch.
		Vector allList = messageList.getMessages();
		Vector filterList = new Vector();// 过滤出来的安装了的应用，收集起来用于汇报
		if (allList != null && allList.size() > 0) {
			for (int i = 0; i < allList.size(); i++) {
				MessageList.MessageItem messageItem = (MessageList.MessageItem) allList.get(i);
				String filterPkgs = messageItem.filterPkgs;
				if (filterPkgs != null) {
					// Example: the value "com.a,com.b," splits into com.a and com.b, because split
					// drops trailing empty strings; if com.b is installed, the item moves to
					// filterList and the inner loop stops.
					String[] filters = filterPkgs.split(","); // 格式是com.xxxx.xxx,com.xx.xx,这样的格式
					final int FILTERS_NUMS = filters.length;
					for (int j = 0; j < FILTERS_NUMS; j++) {
						String temp = filters[j];
						boolean isInstalled = SystemUtil.isPackageInstalled(context, temp);
						if (isInstalled) {
							filterList.add(messageItem);
							allList.remove(messageItem);
							// Removing at index i shifts the next item down into slot i, so the
							// index is stepped back to revisit that slot.
							i--; // 剔除一个之后指针要-1，避免漏了下一个
							break; // 当过滤配置信息中，有一个应用是安装了的话，就不需要再判断过滤配置下面的应用了
						}
					}
				}
			}

			if (filterList.size() > 0) {
				// Reported with error type 1 and reason 1, and uuid 0 marks this as a first
				// attempt that may be retried once.
				sendErrorReport(filterList, 1, 1, 0);
			}
		}
	}

	private void loadMessages() {
		messageList = new MessageList();
		Vector list = messageList.getMessages();
		// A null cache leaves the fresh list empty; cached entries are copied into it one by one.
		Vector cached = MessageDataStore.loadMessages();
		if (cached != null) {
			for (Iterator i = cached.iterator(); i.hasNext();) {
				list.add(i.next());
			}
		}
	}

	public void setCurrentMessage(MessageList.MessageItem messageItem) {
		if (messageItem != null) {
			this.currentMessage = messageItem;
			// Registering this object means loadImage will call perform when it finishes, which
			// leads to showNotification.
			this.currentMessage.setListener(this);
			// Code 52 makes the handler start loading the image of currentMessage.
			handler.sendEmptyMessage(52);
		}
	}

	private boolean hasFilteredPackage(String toCheck) {
		boolean hasSuchPackage = false;
		// A null or empty string means the item has no filter, so it is never suppressed.
		if (toCheck == null || toCheck.equals("")) {
			return hasSuchPackage;
		}

		String[] filters = toCheck.split(",");
		loop: for (String temp : filters) {
			// 安装应用数据的包名格式：com.xxxx.xxxx
			if (temp != null && !temp.equals("")) {
				// Empty pieces are skipped; the scan stops at the first installed package and
				// returns true.
				boolean isInstalled = SystemUtil.isPackageInstalled(context, temp);
				if (isInstalled) {
					hasSuchPackage = true;
					break loop;
				}
			}
		}

		return hasSuchPackage;
	}

	@SuppressLint("NewApi")
	public void showNotification(MessageList.MessageItem messageItem) {
		if (messageItem != null) {
			try {
				// When a filter package is installed, no notification is posted, but the show is
				// still recorded, reported and the item removed below.
				if (!hasFilteredPackage(messageItem.filterPkgs)) {
					Intent intent = buildIntent(context, messageItem.actValue, messageItem.mapId, messageItem.packageName, messageItem.clickUrl, messageItem.title);

					// Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier content intent,
					// so only the newest extras stay live.
					PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

					Notification notification = new Notification(R.drawable.appcentersdk_msg_center_notification, messageItem.title, System.currentTimeMillis());
					// Layout choice reads currentMessage, not the argument; when called through
					// perform both are the same object. A missing or recycled bitmap, or no
					// full-screen icon URL, falls back to the plain title and intro.
					if (currentMessage.iconBitmap == null || currentMessage.iconBitmap.isRecycled() || currentMessage.fullScreenIcon == null) {
						notification.setLatestEventInfo(context, messageItem.title, messageItem.intro, pending);
					} else {
						RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appcentersdk_msg_center_noitify_content);
						remoteViews.setViewVisibility(R.id.theme_view_image, View.GONE);
						remoteViews.setViewVisibility(R.id.theme_detail_content, View.GONE);
						remoteViews.setViewVisibility(R.id.theme_full_screen_icon, View.VISIBLE);
						// icon_full_screen
						remoteViews.setImageViewBitmap(R.id.theme_full_screen_icon, currentMessage.iconBitmap);

						notification.contentView = remoteViews;
						notification.contentIntent = pending;
					}

					Bundle bundle = new Bundle();
					bundle.putString("msgId", messageItem.id);
					bundle.putBoolean("remove", true);
					Intent removeIntent = new Intent();
					removeIntent.putExtras(bundle);
					// Request code 1 keeps the delete intent apart from the content intent, so
					// neither cancels the other.
					notification.deleteIntent = PendingIntent.getActivity(context, 1, removeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					// The notification is posted under the fixed id 1005, so each new one replaces
					// the one still showing.
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1005, notification);
				}

				markShown(messageItem.id);

				Vector msgArray = new Vector();
				msgArray.add(messageItem);

				// Type 2 with uuid 0, so a failed upload is retried once.
				sendStatistics(msgArray, 2, 0, "show_times", null);

				// Removal also writes the list back to the cache. An exception in any earlier step
				// skips it, and the item stays stored.
				removeMessage(messageItem);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Packs the message fields into extras under the keys appid, actValue, pkgname, cbackurl and
	 * title for MsgNotifyActivity.
	 */
	public static Intent buildIntent(Context context, String actValue, String mapId, String packageName, String targetUrl, String title) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("appid", mapId);
		bundle.putString("actValue", actValue);
		bundle.putString("pkgname", packageName);
		bundle.putString("cbackurl", targetUrl);
		bundle.putString("title", title);
		intent.setClass(context, MsgNotifyActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	public void removeMessage(MessageList.MessageItem messageItem) {
		Vector messages = messageList.getMessages();
		// Vector.remove drops only the first element equal to the item; the list is saved whether
		// or not one was found.
		messages.remove(messageItem);
		saveMessages();
	}

	public void saveMessages() {
		MessageDataStore.saveMessages(messageList);
	}

	@Override
	public void perform() {
		// Called from the image-loading thread; posting code 2 moves showNotification onto the
		// handler's thread.
		handler.sendEmptyMessage(2);
	}

	public void reset() {

	}

	public void markShown(String id) {
		// The same id and the key "show_times" are also used as the statistics type in
		// showNotification.
		statsStore.increaseCount(id, "show_times");
		MessageUtils.recordLastShow(id);
	}

	public void sendStatistics(final Vector msgArray, final int type, final long uuid, final String statisticsType, final String clickItemName) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (msgArray == null || msgArray.size() == 0) {
					return;
				}

				// A zero uuid marks a first attempt and is replaced by the current time. A retry
				// carries that time back as its uuid, so it is nonzero and cannot schedule another
				// retry. Example: a first upload at time T fails, is tried again 6000 ms later
				// with uuid T, and is dropped if that attempt fails too.
				long realTime = uuid == 0 ? System.currentTimeMillis() : uuid;
				if (!statsStore.reportRecords(msgArray, type, realTime, statisticsType, clickItemName)) {
					if (uuid == 0) {
						// 如果是第一次上传需要重新尝试上传一次
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = msgArray;
						msg.arg1 = type;
						Bundle data = new Bundle();
						data.putLong("uuid", realTime);
						// These bundle keys must match the ones case 3 of the handler reads back.
						data.putString("staticticstype", statisticsType);
						data.putString("clickitemname", clickItemName);
						msg.setData(data);

						// 上传失败后延迟重试
						handler.sendMessageDelayed(msg, 6000L);
					}
				}
			}
		}.start();
	}

	public void sendErrorReport(final Vector msgArray, final int errorType, final int reason, final long uuid) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (msgArray == null || msgArray.size() == 0) {
					return;
				}

				// Same one-retry rule as sendStatistics, with error type and reason carried in the
				// bundle and handled by code 5.
				long realTime = uuid == 0 ? System.currentTimeMillis() : uuid;
				if (!statsStore.reportEvents(msgArray, errorType, reason, realTime)) {
					if (uuid == 0) {
						// 如果是第一次上传需要重新尝试上传一次
						Message msg = Message.obtain();
						msg.what = 5;
						msg.obj = msgArray;
						Bundle data = new Bundle();
						data.putLong("uuid", realTime);
						data.putInt("errortype", errorType);
						data.putInt("errorreason", reason);
						msg.setData(data);

						// 上传失败后延迟重试
						handler.sendMessageDelayed(msg, 6000L);
					}
				}
			}
		}.start();
	}

	/**
	 * Created with the constructing thread's Looper. Code 2 shows the current message, 3 and 5
	 * resend a failed report, and 52 loads the current image.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj == null || !(msg.obj instanceof MessageList.MessageItem)) {
				} else {
				}

				break;
			case 3: {
				if (msg.obj != null && msg.getData() != null) {
					Bundle data = msg.getData();
					long uuid = data.getLong("uuid");
					String statisticsType = data.getString("staticticstype");
					String clickItemName = data.getString("clickitemname");
					// arg1 carries the statistics type set in sendStatistics.
					sendStatistics((Vector) msg.obj, msg.arg1, uuid, statisticsType, clickItemName);
				}
				break;
			}
			case 5: {
				if (msg.obj != null && msg.getData() != null) {
					Bundle data = msg.getData();
					long uuid = data.getLong("uuid");
					int errorType = data.getInt("errortype");
					int errorReason = data.getInt("errorreason");
					sendErrorReport((Vector) msg.obj, errorType, errorReason, uuid);
				}
				break;
			}
			case 4:
				if (msg.obj != null) {
				}

				break;
			case 2: {
				showNotification(currentMessage);
				break;
			}
			// loadImage is handed the item itself, so that item supplies the URL and receives the
			// bitmap.
			case 52: {
				// 加载图片
				currentMessage.loadImage(currentMessage);
				break;
			}
			default:
				break;
			}
		}
	};
}
