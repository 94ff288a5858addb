/*
 * Writes one DrawableItem through RecommendXmlStore.saveThemeXml into a temporary folder and reads
 * it back with loadThemeXml. It then checks that all six fields set here survive the round trip.
 * The writer and the reader must agree on which fields go into the file, so a change to either
 * side fails here.
 */
package com.sytadex.go.touchhelperex.themescan.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sytadex.go.touchhelperex.theme.DrawableItem;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The featured list's cache, hot_theme.xml: what saveThemeXml writes, loadThemeXml reads back into
 * the fields that the theme list and the detail request read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecommendXmlStoreTest {

	/**
	 * TemporaryFolder gives each run a fresh root, so no hot_theme.xml from an earlier run can
	 * reach the load.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theCacheKeepsWhatTheListShows() throws Exception {
		DrawableItem theme = new DrawableItem();
		theme.title = "Knobs";
		theme.packageName = "com.example.theme.knobs";
		theme.url = "1201";
		theme.description = "http://127.0.0.1/icon/knobs.png";
		theme.downloadUrl = "market://details?id=com.example.theme.knobs";
		theme.tag = "1.2";
		// picUrl and subtitle stay unset, as the store leaves them
		ArrayList list = new ArrayList();
		list.add(theme);
		// Nothing creates the gotheme folder under the fresh root. A true save followed by a
		// successful load therefore shows that saving makes the missing parent folder.
		String path = new File(folder.getRoot(), "gotheme/hot_theme.xml").getPath();

		assertTrue(new RecommendXmlStore().saveThemeXml(list, path, "us", "1.2"));

		// loadThemeXml fills the list it is given instead of returning one, so starting from an
		// empty list makes the size check exact.
		ArrayList loaded = new ArrayList();
		new RecommendXmlStore().loadThemeXml(RuntimeEnvironment.getApplication(), path, loaded);
		assertEquals(1, loaded.size());
		DrawableItem back = (DrawableItem) loaded.get(0);
		assertEquals("Knobs", back.title);
		assertEquals("com.example.theme.knobs", back.packageName);
		assertEquals("1201", back.url);
		assertEquals("http://127.0.0.1/icon/knobs.png", back.description);
		assertEquals("market://details?id=com.example.theme.knobs", back.downloadUrl);
		assertEquals("1.2", back.tag);
	}
}
