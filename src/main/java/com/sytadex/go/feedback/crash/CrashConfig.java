/*
 * One process-wide instance, created at class load, whose public fields FeedbackManager.init
 * writes.
 */
package com.sytadex.go.feedback.crash;

/**
 * Crash-report settings of this process, set by FeedbackManager.init.
 */
public class CrashConfig {
	private static final CrashConfig instance = new CrashConfig();

	/** Added to each report as "CustomData" when not empty. */
	public String customData;
	/** Folder of the report files. */
	public String logDirectory;

	public static CrashConfig getInstance() {
		return instance;
	}
}
