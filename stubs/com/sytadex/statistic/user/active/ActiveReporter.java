// Stand-in for the maker's user-activity SDK, which no registry serves. Nothing is sent: each report
// is kept in `records` as "type||state".
package com.sytadex.statistic.user.active;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActiveReporter {
	public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

	public static void report(Context context, int type, int state) {
		records.add(type + "||" + state);
	}
}
