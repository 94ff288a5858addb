/*
 * Launches the app in a Robolectric host and writes its activity window and every visible overlay
 * window to numbered PNG files. It then taps the touch point window, lets the host settle for 1000
 * ms, and writes the visible windows again. Nothing is asserted; the output is the screenshots and
 * the printed file paths.
 */
package com.sytadex.go.toucherpro.start;

import android.graphics.Bitmap;
import android.view.View;

import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (mvn -Pstart test): the Application from the manifest, then a
 * tap on the launcher icon with the overlay permission granted, then a tap on the touch point. Each
 * window shown is written as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	/**
	 * basedir, when the build sets it, anchors the folder in the project; otherwise the working
	 * directory is used.
	 */
	private final File screens = new File(System.getProperty("basedir", "."), "target/screens");
	private int shot;

	@Test
	public void start() throws IOException {
		screens.mkdirs();
		AppHost host = AppHost.launch();
		write(host.activity.getWindow().getDecorView(), host.activity.getClass().getSimpleName());
		writeOverlays(host);

		host.tap(host.window(THImageView.class));
		host.settle(1000);
		writeOverlays(host);
	}

	private void writeOverlays(AppHost host) throws IOException {
		for (View window : host.windows()) {
			// Hidden windows are skipped, so only what a user would see is saved.
			if (window.getVisibility() == View.VISIBLE) {
				write(window, window.getClass().getSimpleName());
			}
		}
	}

	private void write(View window, String name) throws IOException {
		// The counter orders the files across both passes: 01-<activity class>.png comes first,
		// then 02, 03 and so on for the overlays.
		File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
		OutputStream out = new FileOutputStream(file);
		try {
			AppHost.draw(window).compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// Closed in finally, so a drawing failure does not leave the file open.
			out.close();
		}
		System.out.println("start: " + file);
	}
}
