/*
 * Decides when queued MessageNotifier messages are shown, driven by its own alarms and broadcasts.
 * Every start runs scheduleCheck, which either processes the cached messages or calls flush(1),
 * then re-arms a recurring check alarm. processMessages drops expired messages, shows the first
 * one whose daily time window is open, and arms a show alarm for the nearest start time.
 * ActionReceiver is registered in onCreate and unregistered in onDestroy. It routes the alarm
 * broadcasts back into these methods and also handles update reminders, with pendingMessages
 * carrying the matched messages from the HAS_NEW_UPDATE action to the REMOVE_ALL action.
 */
package com.sytadex.go.touchhelperex.messagecenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.sytadex.go.touchhelperex.mc.message.net.MessageNotifier;
import com.sytadex.go.touchhelperex.mc.message.net.ServerApi;
import com.sytadex.go.touchhelperex.mc.message.notify.model.MessageList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageService extends Service {

	private ActionReceiver receiver;
	private Context context = null;
	private AlarmManager alarmManager;
	private MessageNotifier messageManager;
	/**
	 * Holds the update messages gathered by the latest HAS_NEW_UPDATE broadcast. It stays null
	 * until the first such broadcast and is emptied after REMOVE_ALL removes its items.
	 */
	private List pendingMessages;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = this.getApplicationContext();
		messageManager = MessageNotifier.getInstance(context);

		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// ActionReceiver handles all five actions; the first two are also the actions fired by the
		// show and check alarms.
		receiver = new ActionReceiver();
		IntentFilter i = new IntentFilter();
		i.addAction("com.evrotia.intent.action.AUTO_CHECK_MSG_PRO");
		i.addAction("android.intent.action.MSGCENTER_SHOWMSG_PRO");
		i.addAction("android.intent.action.MSGCENTER_REMOVEMSG_PRO");
		i.addAction("com.evrotia.intent.action.HAS_NEW_UPDATE_MSG_PRO");
		i.addAction("com.evrotia.intent.action.REMOVE_ALL_UPDATE_MSG_PRO");
		context.registerReceiver(receiver, i);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Every start request, not only the first, re-evaluates the messages and replaces the
		// check alarm.
		scheduleCheck();
	}

	@Override
	public void onDestroy() {
		// The receiver is set to null afterwards so that a second destroy does not unregister it
		// again, which would throw IllegalArgumentException.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	private class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				if (action.equals("com.evrotia.intent.action.AUTO_CHECK_MSG_PRO")) {
					scheduleCheck();
				} else if (action.equals("android.intent.action.MSGCENTER_SHOWMSG_PRO")) {
					processMessages();
				} else if (action.equals("android.intent.action.MSGCENTER_REMOVEMSG_PRO")) {
					removeAllMessages();
				} else if(action.equals("com.evrotia.intent.action.HAS_NEW_UPDATE_MSG_PRO")){
					
					final List messageItems = messageManager.getMessages();
					
					// With no messages, nothing is reported and pendingMessages keeps its previous
					// contents.
					if(messageItems == null || messageItems.size() == 0){
						return;
					}
					
					if(pendingMessages == null){
						pendingMessages = new ArrayList();
					}else{
						pendingMessages.clear();
					}
					
					MessageList.MessageItem msg = null;
					MessageList.MessageItem updateMsg = null;
					
					// Walking backwards makes updateMsg the last matching entry in list order.
					// Every entry from com.sytadex.go.toucherpro whose viewType is exactly 1 is
					// collected for later removal.
					for(int i = messageItems.size() - 1 ; i >= 0 ; i --){
						msg = (MessageList.MessageItem)messageItems.get(i);
						if("com.sytadex.go.toucherpro".equals(msg.packageName) && msg.viewType == 1){
							if(updateMsg == null){
								updateMsg = msg;
							}
							pendingMessages.add(msg);
						}
					}
					// With no match, the list stays empty and no reminder is broadcast.
					if(updateMsg == null){
						return;
					}
					
					Intent updateReminderIntent = new Intent();
					updateReminderIntent.setAction("com.evrotia.intent.action.SHOW_HAS_NEW_MSG_ICON_PRO");
					updateReminderIntent.putExtra("key_msg_title", updateMsg.title);
					updateReminderIntent.putExtra("key_msg_detail", updateMsg.intro);
					updateReminderIntent.putExtra("key_msg_url", updateMsg.msgUrl);
					MessageService.this.sendBroadcast(updateReminderIntent);
					
				}else if(action.equals("com.evrotia.intent.action.REMOVE_ALL_UPDATE_MSG_PRO")){
					
					if(pendingMessages == null){
						return;
					}
					
					// Removes exactly the items gathered by the latest HAS_NEW_UPDATE, then
					// empties the list, so a repeated REMOVE_ALL does nothing.
					for(int i = 0 ;i < pendingMessages.size() ; i ++){
						messageManager.removeMessage((MessageList.MessageItem)pendingMessages.get(i));
					}

					pendingMessages.clear();
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The cached messages are used when the last fetch happened within the past 28800000 ms (eight
	 * hours) and lies in the past. A zero time, an older fetch or a fetch time later than now
	 * leads to flush(1) instead. Either way the next check is set 18000000 ms (five hours) ahead,
	 * so checks keep recurring.
	 */
	private void scheduleCheck() {
		long currentTime = System.currentTimeMillis();
		long lastTime = ServerApi.getLastGetTime(ContextHolder.getAppContext());
		if (lastTime != 0L
				&& currentTime - lastTime < 28800000L
				&& currentTime - lastTime > 0L) {
			processMessages();
		} else {
			messageManager.flush(1);
		}
		setAutoCheckAlarm(18000000L);
	}

	/**
	 * Makes one pass over the messages. Expired entries are removed, and only entries with bit 2
	 * set in viewType are considered for display. The first entry whose window is open is shown,
	 * and every later entry is skipped. Entries passed over before that one feed the smallest
	 * distance to a start time, which sets the next show alarm.
	 */
	private void processMessages() {
		long minFlag = Long.MAX_VALUE;

		List messages = messageManager.getMessages();
		boolean needShow = true;
		MessageList.MessageItem msg = null;
		long flag = 0;
		long tmpFlag = 0;
		
		// Only hours, minutes and seconds are parsed, so both dates fall on the same base day.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		for (int i = 0; messages != null && i < messages.size(); i++) {
			msg = (MessageList.MessageItem) messages.get(i);
			if (msg == null) {
				continue;
			}
			
			// Times are compared as zero-padded HH:mm:ss strings, where string order matches clock
			// order.
			String currentDateStr = getCurrentTimeText();
			
			// For example, with now at 18:30:00 and an end time of 18:00:00, the message is
			// removed from the notifier and skipped.
			if (msg != null && msg.endTime != null && !msg.endTime.equals("") && isAfterTime(currentDateStr, msg.endTime)) {
				messageManager.removeMessage(msg);
				continue;
			}
			
			if ((msg.viewType & 2) == 0) {
				continue;
			}
			if (!needShow) {
				continue;
			}

			// Because && binds tighter than ||, the message is shown when its window is open or
			// when either bound is null or empty. A message without a window therefore shows at
			// once.
			if(msg.endTime != null && msg.startTime != null && isInTimeWindow(currentDateStr, msg.startTime, msg.endTime) || 
					msg.endTime == null || msg.startTime == null 
					|| msg.endTime.equals("")|| msg.startTime.equals("")){
				
				needShow = false;
				String fromPackageName = msg.packageName;
				// Messages from com.sytadex.go.toucherpro become current directly. Others are
				// announced by broadcast so that MessageReceiver can match them against the saved
				// package.
				if ("com.sytadex.go.toucherpro".equals(fromPackageName)) {
					messageManager.setCurrentMessage(msg);
				} else {
					Intent notifyIntent = new Intent("com.evrotia.go.gomarketsdk.MessageReceiver_GET_MESSAGE");
					// This flag lets the broadcast also reach receivers in packages that are in
					// the stopped state.
					notifyIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					notifyIntent.putExtra("zt", fromPackageName);
					context.sendBroadcast(notifyIntent);
					
				}

				continue;

			}
			
			if (msg!=null && msg.startTime != null && !msg.startTime.equals("")){

				try {
		    		Date currentDate = sdf.parse(currentDateStr);
		    		Date startDate = sdf.parse(msg.startTime);
		    		
		    		// For example, now 10:00:00 and start 12:30:00 give 9000000 ms, so the show
		    		// alarm fires two and a half hours later. The absolute value also turns a
		    		// start that has already passed into a positive delay.
		    		tmpFlag = Math.abs(currentDate.getTime()-startDate.getTime());

		    		flag = tmpFlag;
		    		if(minFlag > flag){
		    			minFlag = flag;
		    		}
		    		
		    	} catch (ParseException e) {
		    		e.printStackTrace();
		    	} catch(Exception e){
		    		
		    	}
				
			}
		}

		// the show alarm is set for the earliest pending start time
		if (minFlag != Long.MAX_VALUE) {
			setShowAlarm(minFlag);
		}
	}

	/**
	 * Both alarms use request code 0 but different actions, so their PendingIntents are distinct
	 * and each set replaces only its own earlier alarm.
	 */
	private void setShowAlarm(long millis) {
		try {
			long timeTo = System.currentTimeMillis() + millis;

			Intent i = new Intent("android.intent.action.MSGCENTER_SHOWMSG_PRO");
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, timeTo, sender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAutoCheckAlarm(long millis) {
		try {
			long timeTo = System.currentTimeMillis() + millis;

			Intent i = new Intent("com.evrotia.intent.action.AUTO_CHECK_MSG_PRO");
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, timeTo, sender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null if formatting throws. isInTimeWindow then treats the null time as inside the
	 * window, and isAfterTime treats it as past the end.
	 */
	private String getCurrentTimeText() {
		String dateStr = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			long time = System.currentTimeMillis();
			dateStr = sdf.format(new Date(time));
		} catch (Exception e) {
		}

		return dateStr;
	}

	/**
	 * The start is inclusive and the end exclusive: with 09:00:00 to 18:00:00, 09:00:00 is inside
	 * and 18:00:00 is outside. A window whose end precedes its start matches no time.
	 */
	private boolean isInTimeWindow(String currentDateStr, String startTime, String endTime) {
		if(currentDateStr == null || startTime == null || endTime == null ){
			return true;
		}
		if(currentDateStr.compareTo(startTime) < 0 || currentDateStr.compareTo(endTime) >= 0 ){
			return false;
		}
		return true;
	}
	
	/**
	 * An end time equal to the current second already counts as passed.
	 */
	private boolean isAfterTime(String currentDateStr, String endTime) {
		if(currentDateStr == null || endTime == null){
			return true;
		}
		if(currentDateStr.compareTo(endTime) >= 0){
			return true;
		}
		return false;
	}

	/**
	 * reset() is called on the notifier, while pendingMessages is left as it is.
	 */
	private void removeAllMessages() {
		if (messageManager != null) {
			messageManager.reset();
		}

	}

}
