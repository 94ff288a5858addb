/*
 * Stores the latest statistics record for each package in a private preferences file. reportStat
 * first passes the basic fields to reportStatBasic, whose body is empty, and then saves the full
 * record keyed by package name.
 */
package com.sytadex.go.touchhelperex.mc.message.util;

import android.content.Context;

public class StatsHelper {

	public static void reportStatBasic(Context context, String uid, String pkgname, String status, int result, int msgid) {
		
		
	}

	public static void reportStat(Context context, String uid, String optclick, int result, int msgid,
			String pkgname, String cfgUid, String status, int sdkcurrver) {
		reportStatBasic(context, uid, optclick, "1", result, msgid);
		// An optclick of "a002" is saved as "b002", and any other value as "b001".
		saveStatRecord(context, uid, optclick.equals("a002") ? "b002" : "b001", result, msgid, pkgname,
				cfgUid, status, sdkcurrver);
	}

	public static void saveStatRecord(Context anContext, String anUid, String anOptClick, int anResult,
			int anMsgid, String pkgname, String anCfgUid, String aStatus, int sdkcurrver) {
		// Example: uid "u1", result 0, msgid 5, opt "b001", cfgUid "c", status "1" and version 3
		// give "u1#0#5#b001#c#1#3".
		StringBuffer sbVal = new StringBuffer();

		sbVal.append(anUid).append("#");
		sbVal.append(String.valueOf(anResult)).append("#");
		sbVal.append(String.valueOf(anMsgid)).append("#");
		sbVal.append(String.valueOf(anOptClick)).append("#");
		sbVal.append(anCfgUid).append("#");
		sbVal.append(aStatus).append("#");
		sbVal.append(String.valueOf(sdkcurrver));

		PrefsHelper msgSpHelper = new PrefsHelper(anContext, "preference_gogame_apk", Context.MODE_PRIVATE);
		// One record is kept per package, so saving again for the same package replaces the
		// earlier record.
		msgSpHelper.putString(pkgname, sbVal.toString());
		msgSpHelper.commit2();
	}
}
