/*
 * Feeds inline panel.xml strings through PanelParser.parsePanel and checks where each attribute
 * lands in the ItemConfig and its nested attribute, theme-config and style objects. The field
 * names there do not follow the XML names, so the assertions record the mapping; for example, the
 * Panel tag's Version goes to scale and its PicBg to label. A second test shows that a Panel tag
 * without Version ends parsing before any child element is read.
 */
package com.sytadex.go.touchhelperex.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes;
import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A theme's panel.xml read by PanelParser into the fields that the panel views read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PanelParserTest {

	/**
	 * Each call builds a new pull parser over the string and a new ItemConfig for one theme
	 * package, so tests share no parsed state.
	 */
	private static ItemConfig parse(String xml) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(xml));
		ItemConfig config = new ItemConfig("com.example.theme");
		new PanelParser().parsePanel(parser, config);
		return config;
	}

	@Test
	public void fillsWhatThePanelViewsRead() throws Exception {
		ItemConfig config = parse("<Panel Version=\"1.5\" VersionCode=\"3\" PicBg=\"panel_bg\">"
				+ "<MainView ColorLine=\"#FF0000\" ColorPress=\"#00FF00\" PicBg=\"main_bg\">"
				+ "<HomeView PicBase=\"base\" PicFolderBackground=\"folder_bg\" PicAddPress=\"add_p\" AppPicScale=\"0.8\"/>"
				+ "<AppView PicLock=\"lock\" PicTheme=\"theme\" HomeIconScale=\"1.2\"/>"
				+ "<SwitchView ColorBattery=\"#0000FF\" PicWifiOn=\"wifi_on\" PicBox=\"box\" VolumeTip=\"back\" VolumeIsRotate=\"true\" VolumeCircleCount=\"4\"/>"
				+ "<WeatherView ColorDay=\"#111111\" ColorMax=\"#222222\" ColorMin=\"#333333\" PicUpdate=\"update\" WeatherRain=\"rain\">"
				+ "<TextViewStroke DrawStroke=\"true\" StrokeWidth=\"2.5\"/></WeatherView>"
				+ "</MainView>"
				+ "<Title PicBg=\"title_bg\"><Battery ColorBattery=\"#444444\" PicBox=\"battery_box\"/><Call Pic=\"call\"/><Sms Pic=\"sms\"/></Title>"
				+ "<Tab SelectDrawOnBack=\"true\" PicGapLine=\"gap\"><HomeTab PicBg=\"home_tab\"/></Tab>"
				+ "</Panel>");

		// Version "1.5" is read as the float 1.5 and VersionCode "3" as the int 3; the zero delta
		// demands an exact float.
		assertEquals(1.5f, config.scale, 0f);
		assertEquals(3, config.sortOrder);
		assertEquals("panel_bg", config.label);

		ElementAttributes attributes = config.getAttributes();
		// MainView
		assertEquals(Color.RED, attributes.lineColor);
		assertEquals(Color.GREEN, attributes.pressColor);
		assertEquals("main_bg", attributes.background);
		// AppCellView / FolderCellView
		assertEquals("base", attributes.iconStyle.baseIcon);
		assertEquals("folder_bg", attributes.iconStyle.folderName);
		assertEquals("add_p", attributes.iconStyle.addPressed);
		assertEquals(0.8f, attributes.iconStyle.iconScale, 0f);
		// HomeCellView: lock screen and themes features
		assertEquals("lock", attributes.themeAttributes.label);
		assertEquals("theme", attributes.themeAttributes.caption);
		assertEquals(1.2f, attributes.themeAttributes.scale, 0f);
		// SwitchManager, BatteryView, SwitchView, VolumeControlView, VolumeSeekBar
		assertEquals("wifi_on", attributes.switchView.wifiOnResName);
		assertEquals("box", attributes.switchView.boxResName);
		assertEquals(Color.BLUE, attributes.switchView.colorBattery);
		assertEquals("back", attributes.switchView.volumeTipResName);
		assertTrue(attributes.switchView.volumeIsRotate);
		assertEquals(4, attributes.switchView.volumeCircleCount);
		// WeatherCellView: weekday, highest and lowest temperature lines of the forecast
		assertEquals(0xFF111111, attributes.style.topTextColor);
		assertEquals(0xFF222222, attributes.style.middleTextColor);
		assertEquals(0xFF333333, attributes.style.bottomTextColor);
		assertEquals("update", attributes.style.backgroundImage);
		assertEquals("rain", attributes.style.rainIcon);
		// The nested TextViewStroke element fills the stroke of the enclosing WeatherView's style.
		// DrawStroke true sets visible, and StrokeWidth 2.5 becomes ratio.
		assertTrue(attributes.style.textViewStroke.visible);
		assertEquals(2.5f, attributes.style.textViewStroke.ratio, 0f);
		// TitleView / SimpleBatteryView
		assertEquals("title_bg", config.getThemeConfig().themeName);
		assertEquals(0xFF444444, config.getThemeConfig().elementInfo.color);
		assertEquals("battery_box", config.getThemeConfig().elementInfo.resName);
		assertEquals("call", config.getThemeConfig().buttonElement.imageName);
		assertEquals("sms", config.getThemeConfig().panelElement.imageName);
		// TabView
		assertTrue(config.getStyle().enabled);
		assertEquals("gap", config.getStyle().label);
		assertEquals("home_tab", config.getStyle().pressedState.bgResName);
	}

	@Test
	public void aPanelWithoutVersionStopsAtThePanelTag() throws Exception {
		ItemConfig config = parse("<Panel><MainView PicBg=\"main_bg\"/></Panel>");

		// MainView's PicBg sets background in the first test; null here shows the child was never
		// parsed.
		assertNull(config.getAttributes().background);
	}
}
