package com.sytadex.go.feedback.util;

import com.sytadex.go.feedback.crash.CrashConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Writes a crash report to a file in the log folder (CrashConfig.logDirectory), for
 * CrashReportDialog to send when the user agrees.
 */
public class ReportFileWriter {

	/**
	 * @return the file's path, or null when it could not be written.
	 */
	public static String write(Properties report) {
		File dir = new File(CrashConfig.getInstance().logDirectory);
		File file = new File(dir, "crash-" + System.currentTimeMillis() + ".txt");
		FileOutputStream out = null;
		try {
			dir.mkdirs();
			out = new FileOutputStream(file);
			out.write(report.toString().getBytes("UTF-8"));
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
