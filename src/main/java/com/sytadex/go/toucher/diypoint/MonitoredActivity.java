package com.sytadex.go.toucher.diypoint;

/**
 * Base of the crop screen: an activity that shows no search box.
 */
public class MonitoredActivity extends NoSearchActivity {
}
