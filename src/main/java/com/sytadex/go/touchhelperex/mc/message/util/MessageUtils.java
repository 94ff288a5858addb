/*
 * Records which client package last triggered a message pull, and keeps a history of every pulling
 * package. saveSendRecord writes the package, uid, need-message flag and that package's version
 * into a private preferences file. It then calls updateSdkList, which reads the
 * semicolon-separated history from an external-storage file, replaces or appends the entry for the
 * package, and writes the history back. Details of the last shown message go to sibling files in
 * the same directory, each named by the postfix given to writeMessageFile or readMessageFile.
 */
package com.sytadex.go.touchhelperex.mc.message.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.messagecenter.SystemUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;

public class MessageUtils {

	public MessageUtils() {
		
	}
	/**
	 * 保存拉取执行结果    
	 * @param context
	 * @param anGoPkg
	 * @param anGoUid
	 * @param anIsNeedMsg
	 */
	public static void saveSendRecord(Context context, String anGoPkg, String anGoUid, boolean anIsNeedMsg) {
		// The same preferences name is read by getSavedPkgName and getSavedUid, so they see the
		// values staged here once commit2 runs.
		PrefsHelper msgSpHelper = new PrefsHelper(context, "gomarketsdkmsgspname", Context.MODE_PRIVATE);
		
		msgSpHelper.putString("pkgname", anGoPkg);
		msgSpHelper.putString("uid", anGoUid);
		msgSpHelper.putString("isneedmsg", anIsNeedMsg ? "1" : "0");
		
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		// If the package is not installed, packageInfo stays null, so the version keys keep their
		// old values while the other three keys are still committed.
		try{
		    packageInfo = packageManager.getPackageInfo(anGoPkg, 0);
		}catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		if(packageInfo != null) {
			String verName = packageInfo.versionName;
			msgSpHelper.putString("uservercode", String.valueOf(packageInfo.versionCode));
			msgSpHelper.putString("uservername", verName);
		}
		// The put calls only stage values in the editor; nothing is persisted until this commit.
		msgSpHelper.commit2();
		updateSdkList(context, anGoPkg, anGoUid, anIsNeedMsg);
		
	}

	/**
	 * 记录拉取信息:包名,1,uid,是否需要信息    
	 * @param anContext
	 * @param anGoPkg
	 * @param anGoUid
	 * @param anIsNeedMsg
	 */
	public static void updateSdkList(Context anContext, String anGoPkg, String anGoUid, boolean anIsNeedMsg) {
		// Example: history "a.b,1,7,0;c.d,1,8,1;" with pkg c.d, uid 9 and false becomes
		// "a.b,1,7,0;c.d,1,9,0;". A new pkg e.f instead gets "e.f,1,9,0;" appended at the end, and
		// the trailing separator is kept.
		StringBuffer strBuf = new StringBuffer();
		// 每条记录格式：包名,1,uid,是否需要信息；已有相同包名的记录则替换
		String allsdk = MessageUtils.getAllSdkList();
		ArrayList<String> recordList = MessageUtils.splitRecords(allsdk);
		boolean bIsChanged = false;
		if (recordList != null && recordList.size() > 0) {
			for (String s : recordList) {
				String[] items = s.split(",");
				// A record matches when its first field ends with the package name, not only when
				// the two are equal.
				if (items.length > 0 && items[0].endsWith(anGoPkg)) {
					s = anGoPkg + "," + "1" + "," + anGoUid + "," + (anIsNeedMsg ? "1" : "0");
					bIsChanged = true;
				}
				strBuf.append(s).append(";");
			}
		}
		// Appends only when no record matched, which includes a missing or empty history, where
		// recordList is null.
		if (!bIsChanged) {
			strBuf.append(anGoPkg + "," + "1" + "," + anGoUid + "," + (anIsNeedMsg ? "1" : "0")).append(";");
		}
		MessageUtils.setAllSdkList(strBuf.toString());
	}

	/**
	 * 获取该系统记录的客户端包名（如果记录了任何一个SDK）  
	 * @param anContext
	 * @return
	 */
	public static String getSavedPkgName(Context anContext) {
		PrefsHelper msgSpHelper = new PrefsHelper(anContext, "gomarketsdkmsgspname",
				Context.MODE_PRIVATE);
		return msgSpHelper.getString("pkgname", "");
	}
	
	/**
	 * 获取最近一次uid
	 * @param context
	 * @return
	 */
	public static String getSavedUid(Context context) {
		PrefsHelper msgSpHelper = new PrefsHelper(context, "gomarketsdkmsgspname",
				Context.MODE_PRIVATE);
		// "999" is returned when no uid has been saved yet.
		return msgSpHelper.getString("uid", "999");
	}

	/**
	 * 全部历史记录  
	 * @return
	 */
	public static String getAllSdkList() {
		return readMessageFile("allsdk");
	}
	
	/**
	 * 设置全部历史记录  
	 * @param anSdkList
	 */
	public static void setAllSdkList(String anSdkList) {
		writeMessageFile("allsdk", anSdkList);
	}
	
	/**
	 * 获得全部历史Json项目拉取数据
	 * @return
	 */
	public static JSONArray getAllSdkJson(){
		// Each whole record string becomes one array element, without being split into fields; an
		// empty history gives an empty array.
		JSONArray json = new JSONArray();
		ArrayList<String> recordList = MessageUtils.splitRecords(MessageUtils.getAllSdkList());
		if (recordList != null) {
			for (String s : recordList) {
				json.put(s);
			}
		}
		return json;
	}

	/**
	 * 根据";"字符来区分每个项目的拉取数据
	 * @param anAllSdk
	 * @return
	 */
	private static ArrayList<String> splitRecords(String anAllSdk) {
		// Returns null rather than an empty list, which is why callers check for null.
		// String.split drops trailing empty strings, so the final ";" adds no empty record.
		if (anAllSdk == null || anAllSdk.equals("")) {
			return null;
		}
		ArrayList<String> recordList = new ArrayList<String>();
		String[] sdkList = anAllSdk.split(";");
		if (sdkList != null) {
			for (String sdk : sdkList) {
				recordList.add(sdk);
			}
		}
		return recordList;
	}
	
	public static String getLastShowTime() {
		return readMessageFile("lastshowtime"); 
	}
	
	public static String getLastShowSdk() {
		return readMessageFile("lastshowsdk"); 
	}

	public static String getLastShowMsg() {
		return readMessageFile("lastshowmsg"); 
	}

	/**
	 * 记录最新拉取信息显示时间
	 * @param msg
	 */
	public static void recordLastShow(String msg) {
		// The sdk file always gets this fixed package name, whatever the caller is.
		writeMessageFile("lastshowsdk", "com.sytadex.go.toucherpro");
		writeMessageFile("lastshowmsg", msg);
		writeMessageFile("lastshowtime", getTimestampGmt8());
	}

	/**
	 * 写入文本到指定的路径  
	 * @param anPostfix
	 * @param anContent
	 */
	public static void writeMessageFile(String anPostfix, String anContent) {
		// Reads and writes build the same path from the external root, a fixed subdirectory and
		// the postfix, so a value is found again only under the same postfix.
		SystemUtil.writeSdCardFile(anContent, ExternalPaths.GoThemePaths.externalRoot + "/AppGame/Toucher/message/" + anPostfix);
	}

	/**
	 * 从指定路径读取文本  
	 * @param anPostfix
	 * @return
	 */
	public static String readMessageFile(String anPostfix) {
		String content = SystemUtil.readTextFile(ExternalPaths.GoThemePaths.externalRoot + "/AppGame/Toucher/message/" + anPostfix);
		return content;
	}

	/**
	 * Builds a digits-only stamp in GMT+8: the four-digit year, then month, day, hour, minute and
	 * second as two digits each. Calendar.MONTH is zero-based, hence the +1.
	 */
	private static String getTimestampGmt8() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return cal.get(Calendar.YEAR) + padTwoDigits(cal.get(Calendar.MONTH) + 1)
				+ padTwoDigits(cal.get(Calendar.DAY_OF_MONTH))
				+ padTwoDigits(cal.get(Calendar.HOUR_OF_DAY))
				+ padTwoDigits(cal.get(Calendar.MINUTE)) + padTwoDigits(cal.get(Calendar.SECOND));
	}

	private static String padTwoDigits(int anDigits) {
		// Pads a single digit with a zero, so 7 becomes "07" while 12 stays "12".
		return anDigits < 10 ? ("0" + anDigits) : String.valueOf(anDigits);
	}
}
