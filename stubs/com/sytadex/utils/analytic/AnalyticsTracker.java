// Stand-in for the maker's analytics tracker, which no registry serves. It sends nothing; it only
// keeps its state, which a test can read.
package com.sytadex.utils.analytic;

import android.content.Context;

public class AnalyticsTracker {
	public boolean initialized;
	public boolean started;
	public int updates;

	public AnalyticsTracker(Context context) {
	}

	public void init() {
		initialized = true;
	}

	public void start() {
		started = true;
	}

	public void update() {
		updates++;
	}
}
