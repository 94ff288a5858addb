/*
 * Parses inline themecfg.xml strings with ThemeParser.parseConfig and checks the DrawableItem it
 * returns, including the PictureItem made for each point style. The field names do not follow the
 * XML elements, so the assertions pin the mapping, such as minApplyVersion into iconResId. A
 * minApplyVersion that is not a number makes parseConfig return null instead of an item.
 */
package com.sytadex.go.touchhelperex.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A theme's themecfg.xml read by ThemeParser into the fields that ThemeManager's apply and point
 * jobs read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeParserTest {

	private static DrawableItem parse(String xml) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(xml));
		// The package name passed here is copied into each point's packageName.
		return new ThemeParser().parseConfig(parser, "com.example.theme");
	}

	@Test
	public void readsTheChecksSkinAndPoints() throws Exception {
		DrawableItem item = parse("<theme><themeName>Knobs</themeName>"
				+ "<previews><previewItem>preview_1</previewItem><previewItem>preview_2</previewItem></previews>"
				+ "<settingActivity>com.example.theme.Settings</settingActivity>"
				+ "<pointStyle><pointStyleItem press=\"p_press\" unpress=\"p_normal\" preview=\"p_preview\">Round</pointStyleItem></pointStyle>"
				+ "<hasPoint>true</hasPoint><hasSkin>true</hasSkin><minApplyVersion>40</minApplyVersion>"
				+ "<needPaid freeForPrime=\"1\">true</needPaid></theme>");

		assertEquals("Knobs", item.title);
		assertEquals(2, item.previewUrls.size());
		assertEquals("preview_1", item.getFirstPreview());
		// settingActivity ends up in version2, and minApplyVersion 40 in iconResId.
		assertEquals("com.example.theme.Settings", item.version2);
		assertTrue(item.enabled2);
		assertTrue(item.selected);
		assertEquals(40, item.iconResId);
		assertTrue(item.showTitle);
		assertTrue(item.showIcon);

		assertEquals(1, item.subItems.size());
		// The pointStyleItem text becomes name; unpress goes to packageName2, press to path and
		// preview to previewName.
		PictureItem point = (PictureItem) item.subItems.get(0);
		assertEquals("Round", point.name);
		assertEquals("com.example.theme", point.packageName);
		// SuspendedService shows packageName2 and, pressed, path
		assertEquals("p_normal", point.packageName2);
		assertEquals("p_press", point.path);
		assertEquals("p_preview", point.previewName);
	}

	@Test
	public void aBadVersionDropsTheTheme() throws Exception {
		// "new" cannot be read as a version number, so the whole item is dropped rather than given
		// a default.
		assertNull(parse("<theme><themeName>Bad</themeName><minApplyVersion>new</minApplyVersion></theme>"));
	}
}
