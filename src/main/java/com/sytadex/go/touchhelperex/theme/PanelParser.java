/*
 * Builds an ItemConfig for a theme package from its panel XML. loadPanel chooses where the XML
 * comes from, gets the config from createPanel and passes both to parsePanel, which walks the
 * whole document and hands each Panel, Title, MainView or Tab start tag to a section reader. A
 * section reader first copies the attributes of its own element into the object the config returns
 * for it, then reads events up to that element's end tag and routes known child tags to attribute
 * readers that fill nested objects in place. Attribute readers never move the parser, so any
 * children of a leaf such as SwitchView are stepped over by the enclosing section loop, which
 * ignores names it does not know. Any exception during the walk is logged and ends parsing,
 * keeping whatever was filled so far.
 */
package com.sytadex.go.touchhelperex.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes.Style;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes.ThemeAttributes;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes.ThemeIconConfig;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes.ThemeIconStyle;
import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;
import com.sytadex.go.toucher.tab.theme.bean.SizeElement;
import com.sytadex.go.toucher.tab.theme.bean.StyleElement;
import com.sytadex.go.toucher.tab.theme.bean.ThemeConfig;
import com.sytadex.go.toucher.tab.theme.bean.ThemeConfig.ElementInfo;
import com.sytadex.go.toucher.tab.theme.bean.ThemeConfig.ResourceRef;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.StringParser;
import com.sytadex.go.utils.XmlAssetUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps no instance fields, only constants, so one instance can serve any number of loadPanel
 * calls; subclasses change only the config object through createPanel.
 */
public class PanelParser {

	/**
	 * Log tag for every exception logged in this class.
	 */
	private static final String TAG = "PanelParser";

	/**
	 * Hook for the object that parsing fills; when it yields null, loadPanel returns null without
	 * parsing, so an override can stop loading for a package. The default ties the config to the
	 * theme package name.
	 */
	protected ItemConfig createPanel(String themePackageName) {
		return new ItemConfig(themePackageName);
	}

	/**
	 * Sources are tried in order. First the packaged asset panel.xml, then the xml resource named
	 * "panel" in that package, then a parser over the asset stream. Returns null when no parser
	 * could be built.
	 */
	public ItemConfig loadPanel(Context context, String packageName) {
		if ("panel" == null) {
			return null;
		}
		
		// A null stream sends loading on to the xml resource below; a non-null stream skips that
		// lookup entirely, because the resource branch requires is to be null.
		InputStream is = XmlAssetUtils.openPackageAsset(context, packageName, "panel.xml");

		XmlPullParser parser = null;
		// The resource lookup runs only when the asset stream could not be opened, in the theme
		// package's own resources. getIdentifier returns 0 for an unknown name, and getXml then
		// throws NotFoundException. That is logged and leaves the parser null.
		if (is == null && context != null) {
			try {
				// getResourcesForApplication throws NameNotFoundException when the package is not
				// installed; that is caught below and leaves the parser null.
				Resources res = context.getPackageManager().getResourcesForApplication(packageName);
				// Because the theme package's own Resources are used, the name "panel" is resolved
				// inside that package and not in the host app.
				parser = res.getXml(res.getIdentifier("panel", "xml", packageName));
			} catch (Resources.NotFoundException e) {
				LogUtil.logException(TAG, e);
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.logException(TAG, e);
			}
		}
		// Reached when an asset stream exists, or when the resource lookup failed or was skipped;
		// in the second case is is still null, and whatever createXmlParser returns for it decides
		// whether a config is built.
		if (parser == null) {
			parser = XmlAssetUtils.createXmlParser(is);
		}

		ItemConfig config = null;
		// With no parser, config stays null and is returned as is, the same result a caller sees
		// when createPanel yields null.
		if (parser != null) {
			config = createPanel(packageName);
			if (config == null) {
				return null;
			}

			// A non-null result therefore means a parser existed, not that parsing succeeded:
			// parsePanel only logs its errors, and the partly filled config is still returned.
			parsePanel(parser, config);
		}

		// The stream is closed only after parsePanel, because the parser reads from it during the
		// walk; a failure to close is ignored since the config has already been built.
		if (is != null) {
			try {
				is.close();
			} catch (java.io.IOException e) {
			}
		}

		return config;
	}

	/**
	 * Public so a caller with its own parser can fill an existing config; the walk starts from the
	 * parser's current event type, so the parser may already be past the start of the document.
	 */
	public void parsePanel(XmlPullParser parser, ItemConfig panelConfig) {
		if (parser == null) {
			return;
		}

		// instanceof is false for null, so a null config also returns here without touching the
		// parser.
		final ItemConfig config = (panelConfig instanceof ItemConfig) ? (ItemConfig) panelConfig : null;
		if (config == null) {
			return;
		}

		try {
			// Visits every event up to the end of the document. Section readers below advance this
			// same parser themselves and return positioned on their own end tag, so the next() in
			// this loop header moves past that tag instead of reading the section again.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Only start tags matter here; text, end tags and other events between sections
				// are skipped.
				if (event != XmlPullParser.START_TAG) {
					continue;
				}

				String name = parser.getName();
				// Tag names are matched exactly, case included. An element with an unknown name is
				// passed over, but its children are still visited by this loop, so a known section
				// nested inside it is still read.
				if (name.equals(TAG_PANEL)) {
					// Float.valueOf throws on a missing or non-numeric Version; the general catch
					// below logs that and the rest of the document is then not read. Example:
					// Version="1.5" gives scale 1.5. VersionCode becomes sortOrder through
					// parseIntOrZero, and the Panel's PicBg becomes label.
					config.scale = Float.valueOf(parser.getAttributeValue(null, ATTR_ITEM_MANIFEST_VERSION));
					config.sortOrder = StringParser.parseIntOrZero(parser.getAttributeValue(null, ATTR_ITEM_MANIFEST_VERSION_CODE));
					config.label = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_ITEM_MANIFEST_PIC_BG));

				} else if (name.equals(TAG_STATUS)) {
					// The status section is the element named Title (TAG_STATUS); its values go
					// into the ThemeConfig the config hands out and are written in place, so that
					// object must be non-null.
					ThemeConfig themeConfig = config.getThemeConfig();
					parseStatusBar(parser, themeConfig);

				} else if (name.equals(TAG_MAIN_VIEW)) {
					// MainView fills the config's ElementAttributes together with its nested icon,
					// switch and weather styles.
					parseMainViewStyle(parser, config.getAttributes());

				} else if (name.equals(TAG_TAB)) {
					// Tab fills the config's StyleElement together with its four per-state icon
					// styles.
					parseTabElement(parser, config.getStyle());
				}
			}
		} catch (XmlPullParserException e) {
			// Each failure is only logged; the walk is abandoned at the failing tag and the config
			// keeps every value set before it.
			LogUtil.logException(TAG, e);

		} catch (IOException e) {
			LogUtil.logException(TAG, e);
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
		}
	}

	// General
	private static final String ATTR_GENERAL_PIC_SELECT = "PicSelect";
	/**
	 * PicBg is read on several elements: Panel (as label), MainView, each Tab child and Title (as
	 * themeName). Each reader looks only at the attributes of the element the parser sits on, so
	 * the shared name never mixes values between sections.
	 */
	private static final String ATTR_GENERAL_PIC_BG = "PicBg";
	/**
	 * BgType is parsed as an int and stored in the Tab style's gravity.
	 */
	private static final String ATTR_GENERAL_BG_TYPE = "BgType";

	/**
	 * These three colours are read on the Tab element; ColorPress is also read on MainView for its
	 * press colour.
	 */
	private static final String ATTR_GENERAL_COLOR_SELECT = "ColorSelect";
	private static final String ATTR_GENERAL_COLOR_UNSELECT = "ColorUnselect";
	private static final String ATTR_GENERAL_COLOR_PRESS = "ColorPress";

	/**
	 * ColorBg gives the background colour of each Tab child icon style.
	 */
	private static final String ATTR_GENERAL_COLOR_BG = "ColorBg";
	// Panel
	private static final String TAG_PANEL = "Panel";
	/**
	 * Version and VersionCode are read only on the Panel element.
	 */
	private static final String ATTR_ITEM_MANIFEST_VERSION = "Version";
	private static final String ATTR_ITEM_MANIFEST_VERSION_CODE = "VersionCode";
	private static final String ATTR_ITEM_MANIFEST_PIC_BG = "PicBg";
	/**
	 * MainView and Tab, together with Panel and Title, are the only names parsePanel dispatches at
	 * its own level.
	 */
	private static final String TAG_MAIN_VIEW = "MainView";
	private static final String TAG_TAB = "Tab";

	// Tab
	private static final String ATTR_TAB_PIC_GAP_LINE = "PicGapLine";
	/**
	 * PicIcon is read on the Tab children, not on Tab itself; PicGapLine and PicTabBg belong to
	 * Tab.
	 */
	private static final String ATTR_TAB_PIC_ICON = "PicIcon";
	private static final String ATTR_TAB_PIC_TAB_BG = "PicTabBg";
	/**
	 * Read as a boolean into the Tab style's enabled flag.
	 */
	private static final String ATTR_TAB_SELECT_DRAW_ON_BACK = "SelectDrawOnBack";

	/**
	 * Copies the Tab element's own attributes; it reads attributes only and leaves the parser on
	 * the Tab start tag for parseTabElement's loop.
	 */
	private void parseTabStyle(XmlPullParser parser, StyleElement element) {

		element.gravity = StringParser.parseIntOrZero(parser.getAttributeValue(null, ATTR_GENERAL_BG_TYPE));

		// The three colour attributes land, in order ColorSelect, ColorUnselect, ColorPress, in
		// fields named borderWidth, iconSize and padding, each parsed as a colour.
		element.borderWidth = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_GENERAL_COLOR_SELECT));
		element.iconSize = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_GENERAL_COLOR_UNSELECT));
		element.padding = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_GENERAL_COLOR_PRESS));

		// PicGapLine goes to label, PicSelect to bgResName and PicTabBg to iconResName.
		element.label = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_TAB_PIC_GAP_LINE)));
		element.bgResName = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_GENERAL_PIC_SELECT)));
		element.iconResName = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_TAB_PIC_TAB_BG)));
		element.enabled = StringParser.parseBoolean(parser.getAttributeValue(null, ATTR_TAB_SELECT_DRAW_ON_BACK));
	}

	// IconStyle
	private static final String TAG_TAB_HOMETAB = "HomeTab";
	/**
	 * Each of the four Tab children fills one state of the StyleElement: HomeTab the pressed,
	 * AppTab the default, SwitchTab the focused and WeatherTab the disabled state.
	 */
	private static final String TAG_TAB_APPTAB = "AppTab";
	private static final String TAG_TAB_SWITCHTAB = "SwitchTab";
	private static final String TAG_TAB_WEATHERTAB = "WeatherTab";

	/**
	 * Reads one Tab child's ColorBg, PicBg and PicIcon into the given state; attributes only, so
	 * the parser stays on the child's start tag.
	 */
	private void parseIconStyle(XmlPullParser parser, StyleElement.IconStyle element) {
		element.bgColor = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_GENERAL_COLOR_BG));

		element.bgResName = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_GENERAL_PIC_BG)));
		element.iconResName = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_TAB_PIC_ICON)));
	}

	/**
	 * Tab's attributes are read while the parser still sits on its start tag, which must happen
	 * before the loop calls next().
	 */
	private void parseTabElement(XmlPullParser parser, StyleElement element) throws XmlPullParserException, IOException {
		parseTabStyle(parser, element);

		// The section's own name is kept to recognise its matching end tag; the loop ends there
		// and returns with the parser on that end tag for parsePanel to step past.
		String tag = parser.getName();
		for (int event = parser.next(); XmlPullParser.END_DOCUMENT != event; event = parser.next()) {
			// getName is null for text events, but name is compared only on start and end tags,
			// which always carry one.
			String name = parser.getName();

			// End tags of children are skipped; only the section's own end tag stops the loop. A
			// document that ends early stops it through the END_DOCUMENT test instead.
			if (XmlPullParser.END_TAG == event) {
				if (name.equals(tag)) {
					break;
				}
				continue;
			}

			if (XmlPullParser.START_TAG != event) {
				continue;
			}

			// Unrecognised child tags are skipped, and a child that appears twice overwrites the
			// earlier values of the same state.
			if (name.equals(TAG_TAB_HOMETAB)) {
				parseIconStyle(parser, element.pressedState);

			} else if (name.equals(TAG_TAB_APPTAB)) {
				parseIconStyle(parser, element.defaultState);

			} else if (name.equals(TAG_TAB_SWITCHTAB)) {
				parseIconStyle(parser, element.focusedState);

			} else if (name.equals(TAG_TAB_WEATHERTAB)) {
				parseIconStyle(parser, element.disabledState);
			}
		}
	}

	// ThemeConfig
	private void parseResourceRef(XmlPullParser parser, ResourceRef element) {
		// Call and Sms share this reader. Color becomes the index, with 0 when absent, and Pic
		// becomes the image name, with null when empty.
		element.index = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_STATUS_COLOR));
		element.imageName = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_STATUS_PIC)));
	}

	/**
	 * Shared by the Title section's TextViewStroke and the WeatherView's; DrawStroke becomes
	 * visible, the ColorStroke colour is stored in size, and StrokeWidth is parsed as a float into
	 * ratio.
	 */
	private void parseStrokeStyle(XmlPullParser parser, SizeElement element) {
		element.visible = StringParser.parseBoolean(parser.getAttributeValue(null, ATTR_STATUS_TEXTVIEWSTROKE_DRAWSTROKE));
		element.size = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_STATUS_TEXTVIEWSTROKE_COLORSTROKE));
		element.ratio = StringParser.parseFloatOrZero(parser.getAttributeValue(null, ATTR_STATUS_TEXTVIEWSTROKE_STROKEWIDTH));
	}

	// ElementAttributes
	private static final String ATTR_GENERAL_COLOR_LINE = "ColorLine";

	/**
	 * Reads MainView's own ColorLine, ColorPress and PicBg before its children are walked.
	 */
	private void parseLineStyle(XmlPullParser parser, ElementAttributes element) {
		element.lineColor = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_GENERAL_COLOR_LINE));
		element.pressColor = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_GENERAL_COLOR_PRESS));
		element.background = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_GENERAL_PIC_BG)));
	}

	// AppPicture
	private static final String TAG_APPVIEW = "AppView";
	/**
	 * Attribute names of the AppView element, read by parseLockIcons.
	 */
	private static final String ATTR_APPVIEW_PIC_LOCK = "PicLock";
	private static final String ATTR_APPVIEW_PIC_CLEAN = "PicClean";
	private static final String ATTR_APPVIEW_PIC_RECENT = "PicRecent";
	private static final String ATTR_APPVIEW_PIC_HOME = "PicHome";
	private static final String ATTR_APPVIEW_PIC_LIGHT = "PicLight";
	private static final String ATTR_APPVIEW_PIC_SETTING = "PicSetting";
	private static final String ATTR_APPVIEW_PIC_THEME = "PicTheme";
	private static final String ATTR_APPVIEW_PIC_CM = "PicCM";
	private static final String ATTR_APPVIEW_PIC_BACK = "PicBack";
	private static final String ATTR_APPVIEW_PIC_MENU = "PicMenu";
	private static final String ATTR_APPVIEW_PIC_SCREENSHOT = "PicScreenshot";
	private static final String ATTR_APPVIEW_HOME_ICON_SCALE = "HomeIconScale";

	/**
	 * Maps each AppView picture name onto a field of ThemeAttributes, for example PicLock to label
	 * and PicClean to badge; HomeIconScale is parsed as a float into scale. It reads attributes
	 * only, so any children of AppView are left to parseMainViewStyle's loop.
	 */
	private void parseLockIcons(XmlPullParser parser, ThemeAttributes element) {
		element.label = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_APPVIEW_PIC_LOCK)));
		element.badge = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_APPVIEW_PIC_CLEAN)));
		element.hint = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_APPVIEW_PIC_RECENT)));
		element.tip = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_APPVIEW_PIC_HOME)));
		element.extra = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_APPVIEW_PIC_LIGHT)));
		element.text = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_APPVIEW_PIC_SETTING)));
		element.summary = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_APPVIEW_PIC_CM)));
		element.caption = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_APPVIEW_PIC_THEME)));
		element.text = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_APPVIEW_PIC_SETTING)));
		element.subtitle = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_APPVIEW_PIC_BACK)));
		element.title = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_APPVIEW_PIC_MENU)));
		element.description = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_APPVIEW_PIC_SCREENSHOT)));

		element.scale = StringParser.parseFloatOrZero(parser.getAttributeValue(null, ATTR_APPVIEW_HOME_ICON_SCALE));
	}

	// HomePicture
	private static final String TAG_HOMEVIEW = "HomeView";
	/**
	 * Attribute names of the HomeView element, read by parseBaseIcons.
	 */
	private static final String ATTR_HOMEVIEW_PIC_BASE = "PicBase";
	private static final String ATTR_HOMEVIEW_PIC_COVER = "PicCover";
	private static final String ATTR_HOMEVIEW_PIC_FOLDER_BASE = "PicFolderBase";
	private static final String ATTR_HOMEVIEW_PIC_FOLDER_COVER = "PicFolderCover";
	private static final String ATTR_HOMEVIEW_PIC_FOLDER_BG = "PicFolderBackground";
	private static final String ATTR_HOMEVIEW_PIC_ADD = "PicAdd";
	private static final String ATTR_HOMEVIEW_PIC_ADD_PRESS = "PicAddPress";
	private static final String ATTR_HOMEVIEW_PIC_SCALE = "AppPicScale";

	/**
	 * Fills the ThemeIconStyle from HomeView's attributes; PicFolderBackground is stored in
	 * folderName, and AppPicScale is parsed as a float into iconScale.
	 */
	private void parseBaseIcons(XmlPullParser parser, ThemeIconStyle element) {
		element.baseIcon = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_HOMEVIEW_PIC_BASE)));
		element.coverIcon = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_HOMEVIEW_PIC_COVER)));
		element.folderBase = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_HOMEVIEW_PIC_FOLDER_BASE)));
		element.folderCover = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_HOMEVIEW_PIC_FOLDER_COVER)));
		element.folderName = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_HOMEVIEW_PIC_FOLDER_BG)));
		element.addNormal = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_HOMEVIEW_PIC_ADD)));
		element.addPressed = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_HOMEVIEW_PIC_ADD_PRESS)));
		element.iconScale = StringParser.parseFloatOrZero(parser.getAttributeValue(null, ATTR_HOMEVIEW_PIC_SCALE));
	}

	// WeatherPicture
	private static final String TAG_WEATHERVIEW = "WeatherView";
	/**
	 * Attribute names of the WeatherView element, read by parseWeatherIcons.
	 */
	private static final String ATTR_WEATHERVIEW_PIC_UPDATE_BUTTON = "PicUpdate";
	private static final String ATTR_WEATHERVIEW_COLOR_CITY = "ColorCity";
	private static final String ATTR_WEATHERVIEW_COLOR_WEATHER = "ColorWeather";
	private static final String ATTR_WEATHERVIEW_COLOR_TEMPER = "ColorTemper";
	private static final String ATTR_WEATHERVIEW_COLOR_DAY = "ColorDay";
	private static final String ATTR_WEATHERVIEW_COLOR_MIN = "ColorMin";
	private static final String ATTR_WEATHERVIEW_COLOR_MAX = "ColorMax";
	/**
	 * Attribute names are matched exactly against theme files, so these values must keep their
	 * current spelling for existing themes to be read.
	 */
	private static final String ATTR_WEATHERVIEW_PIC_UNKNOWN = "WeatherUnkonwn";
	private static final String ATTR_WEATHERVIEW_PIC_CLEAR = "WeatherClear";
	private static final String ATTR_WEATHERVIEW_PIC_MOST_CLOUD = "WeatherMostcloudy";
	private static final String ATTR_WEATHERVIEW_PIC_CLOUD = "WeatherCloudy";
	private static final String ATTR_WEATHERVIEW_PIC_SNOW = "WeatherSnow";
	private static final String ATTR_WEATHERVIEW_PIC_FOG = "WeatherFog";
	private static final String ATTR_WEATHERVIEW_PIC_RAIN = "WeatherRain";
	private static final String ATTR_WEATHERVIEW_PIC_THUNDERSTORM = "WeatherThunderstrom";

	/**
	 * WeatherView's own attributes: PicUpdate becomes backgroundImage, the six colours become text
	 * colours and the eight Weather names become per-condition icons. ColorDay, ColorMin and
	 * ColorMax map to the top, bottom and middle text colours respectively.
	 */
	private void parseWeatherIcons(XmlPullParser parser, Style element) {
		element.backgroundImage = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_WEATHERVIEW_PIC_UPDATE_BUTTON)));

		element.cityTextColor = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_WEATHERVIEW_COLOR_CITY));
		element.weatherTextColor = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_WEATHERVIEW_COLOR_WEATHER));
		element.tempTextColor = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_WEATHERVIEW_COLOR_TEMPER));
		element.topTextColor = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_WEATHERVIEW_COLOR_DAY));
		element.bottomTextColor = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_WEATHERVIEW_COLOR_MIN));
		element.middleTextColor = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_WEATHERVIEW_COLOR_MAX));

		element.unknownIcon = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_WEATHERVIEW_PIC_UNKNOWN)));
		element.clearIcon = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_WEATHERVIEW_PIC_CLEAR)));
		element.mostlyCloudyIcon = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_WEATHERVIEW_PIC_MOST_CLOUD)));
		element.cloudyIcon = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_WEATHERVIEW_PIC_CLOUD)));
		element.snowIcon = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_WEATHERVIEW_PIC_SNOW)));
		element.fogIcon = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_WEATHERVIEW_PIC_FOG)));
		element.rainIcon = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_WEATHERVIEW_PIC_RAIN)));
		element.thunderstormIcon = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_WEATHERVIEW_PIC_THUNDERSTORM)));
	}

	/**
	 * WeatherView section reader: attributes first, then its children up to the matching end tag;
	 * only TextViewStroke is recognised, filling the style's textViewStroke.
	 */
	private void parseStrokeView(XmlPullParser parser, Style element) throws XmlPullParserException, IOException {
		parseWeatherIcons(parser, element);

		String tag = parser.getName();
		for (int event = parser.next(); XmlPullParser.END_DOCUMENT != event; event = parser.next()) {
			String name = parser.getName();

			if (XmlPullParser.END_TAG == event) {
				if (name.equals(tag)) {
					break;
				}
				continue;
			}

			if (XmlPullParser.START_TAG != event) {
				continue;
			}

			// TAG_WEATHERVIEW_STROKE has the same text as TAG_STATUS_TEXTVIEWSTROKE; which object
			// is filled depends on whether the stroke appears inside WeatherView or inside Title.
			if (name.equals(TAG_WEATHERVIEW_STROKE)) {
				parseStrokeStyle(parser, element.textViewStroke);
			}
		}
	}

	// SwitchView
	private static final String TAG_SWITCHVIEW = "SwitchView";
	/**
	 * Attribute names of the SwitchView element; each On/Off pair names one picture per toggle
	 * state.
	 */
	private static final String ATTR_SWITCHVIEW_COLOR_BATTERY = "ColorBattery";
	private static final String ATTR_Wifi_ON = "PicWifiOn";
	private static final String ATTR_Wifi_OFF = "PicWifiOff";
	private static final String ATTR_Net_ON = "PicNetOn";
	private static final String ATTR_Net_OFF = "PicNetOff";
	private static final String ATTR_Rotate_ON = "PicRotateOn";
	private static final String ATTR_Rotate_OFF = "PicRotateOff";
	private static final String ATTR_GPS_ON = "PicGpsOn";
	private static final String ATTR_GPS_OFF = "PicGpsOff";
	private static final String ATTR_Bluetooth_ON = "PicBluetoothOn";
	private static final String ATTR_Bluetooth_OFF = "PicBluetoothOff";
	private static final String ATTR_Air_ON = "PicAirOn";
	private static final String ATTR_Air_OFF = "PicAirOff";
	private static final String ATTR_WifiShare_ON = "PicWifiShareOn";
	private static final String ATTR_WifiShare_OFF = "PicWifiShareOff";
	private static final String ATTR_SD_ON = "PicSDOn";
	private static final String ATTR_SD_OFF = "PicSDOff";
	private static final String ATTR_Mass_Storage_ON = "PicMassOn";
	private static final String ATTR_Mass_Storage_OFF = "PicMassOff";
	private static final String ATTR_Sync_ON = "PicSyncOn";
	private static final String ATTR_Sync_OFF = "PicSyncOff";
	private static final String ATTR_Feedback_ON = "PicFeedbackOn";
	private static final String ATTR_Feedback_OFF = "PicFeedbackOff";
	/**
	 * Four brightness pictures: auto, high, low and mid.
	 */
	private static final String ATTR_LIGHT_AUTO = "PicLightAuto";
	private static final String ATTR_LIGHT_HIGH = "PicLightHigh";
	private static final String ATTR_LIGHT_LOW = "PicLightLow";
	private static final String ATTR_LIGHT_MID = "PicLightMid";

	// Ringer
	private static final String ATTR_Ringer_ON = "PicRingerOn";
	/**
	 * Three ringer pictures: on, off and vibration.
	 */
	private static final String ATTR_Ringer_OFF = "PicRingerOff";
	private static final String ATTR_Ringer_Vibration = "PicRingerVibration";
	// TimeIcons
	private static final String ATTR_SWITCHVIEW_PIC_TIME_15S = "PicTime15s";
	/**
	 * Time pictures, read one per attribute into time15sResName through time00ResName.
	 */
	private static final String ATTR_SWITCHVIEW_PIC_TIME_30S = "PicTime30s";
	private static final String ATTR_SWITCHVIEW_PIC_TIME_1M = "PicTime1m";
	private static final String ATTR_SWITCHVIEW_PIC_TIME_5M = "PicTime5m";
	private static final String ATTR_SWITCHVIEW_PIC_TIME_10M = "PicTime10m";
	private static final String ATTR_SWITCHVIEW_PIC_TIME_NEVER = "PicTime00";
	// BatteryPic
	private static final String ATTR_SWITCHVIEW_PIC_BATTERY_BOX = "PicBox";
	/**
	 * Battery pictures of SwitchView; their names coincide with the Title section's Battery
	 * attributes, but each reader looks only at its own element.
	 */
	private static final String ATTR_SWITCHVIEW_PIC_BATTERY_NORMAL = "PicNormalPower";
	private static final String ATTR_SWITCHVIEW_PIC_BATTERY_LOW = "PicLowPower";
	private static final String ATTR_SWITCHVIEW_PIC_BATTERY_CHARGE = "PicAddPower";

	/**
	 * Reads every switch, ringer, time and battery picture name from the SwitchView start tag,
	 * then the volume attributes of the same tag; the parser is never advanced, so any children of
	 * SwitchView are passed over by parseMainViewStyle's loop.
	 */
	private void parseSwitchIcons(XmlPullParser parser, ThemeIconConfig element) throws XmlPullParserException, IOException {
		// ColorBattery is parsed as a colour into colorBattery.
		element.colorBattery = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_SWITCHVIEW_COLOR_BATTERY));

		element.wifiOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Wifi_ON));
		element.wifiOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Wifi_OFF));
		element.netOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Net_ON));
		element.netOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Net_OFF));
		element.rotateOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Rotate_ON));
		element.rotateOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Rotate_OFF));
		element.gpsOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_GPS_ON));
		element.gpsOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_GPS_OFF));
		element.bluetoothOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Bluetooth_ON));
		element.bluetoothOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Bluetooth_OFF));
		element.airOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Air_ON));
		element.airOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Air_OFF));
		element.wifiShareOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_WifiShare_ON));
		element.wifiShareOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_WifiShare_OFF));
		element.sdOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_SD_ON));
		element.sdOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_SD_OFF));
		element.massOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Mass_Storage_ON));
		element.massOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Mass_Storage_OFF));
		element.syncOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Sync_ON));
		element.syncOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Sync_OFF));
		element.feedbackOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Feedback_ON));
		element.feedbackOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Feedback_OFF));
		element.lightAutoResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_LIGHT_AUTO));
		element.lightHighResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_LIGHT_HIGH));
		element.lightLowResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_LIGHT_LOW));
		element.lightMidResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_LIGHT_MID));
		element.sdOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_SD_ON));
		element.sdOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_SD_OFF));
		element.massOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Mass_Storage_ON));
		element.massOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Mass_Storage_OFF));
		element.syncOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Sync_ON));
		element.syncOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Sync_OFF));
		element.feedbackOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Feedback_ON));
		element.feedbackOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Feedback_OFF));
		element.lightAutoResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_LIGHT_AUTO));
		element.lightHighResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_LIGHT_HIGH));
		element.lightLowResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_LIGHT_LOW));
		element.lightMidResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_LIGHT_MID));
		element.ringerOnResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Ringer_ON));
		element.ringerOffResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Ringer_OFF));
		element.ringerVibrationResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Ringer_Vibration));
		element.time15sResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_SWITCHVIEW_PIC_TIME_15S));
		element.time30sResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_SWITCHVIEW_PIC_TIME_30S));
		element.time1mResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_SWITCHVIEW_PIC_TIME_1M));
		element.time5mResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_SWITCHVIEW_PIC_TIME_5M));
		element.time10mResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_SWITCHVIEW_PIC_TIME_10M));
		element.time00ResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_SWITCHVIEW_PIC_TIME_NEVER));
		element.boxResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_SWITCHVIEW_PIC_BATTERY_BOX));
		element.normalPowerResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_SWITCHVIEW_PIC_BATTERY_NORMAL));
		element.lowPowerResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_SWITCHVIEW_PIC_BATTERY_LOW));
		element.addPowerResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_SWITCHVIEW_PIC_BATTERY_CHARGE));
		// Volume settings live on the same SwitchView element, so this reads the same start tag
		// and must run before the caller's loop advances the parser.
		parseVolumeIcons(parser, element);
	}

	/**
	 * Volume attribute names, also read from the SwitchView element.
	 */
	private static final String ATTR_Volume_Ringer = "VolumeRinger";
	private static final String ATTR_Volume_Media = "VolumeMedia";
	private static final String ATTR_Volume_Alarm = "VolumeAlarm";
	private static final String ATTR_Volume_Notify = "VolumeNotify";
	private static final String ATTR_Volume_Tip = "VolumeTip";
	private static final String ATTR_Volume_Selected = "VolumeSelected";
	private static final String ATTR_Volume_UnSelected = "VolumeUnselected";
	private static final String ATTR_Volume_Progress = "VolumeProgress";
	/**
	 * Matched exactly against theme files, like every attribute name here.
	 */
	private static final String ATTR_Volume_BackGround = "VolumeBackgroud";
	private static final String ATTR_Volume_IsRotate = "VolumeIsRotate";
	private static final String ATTR_Volume_CircleCount = "VolumeCircleCount";

	private void parseVolumeIcons(XmlPullParser parser, ThemeIconConfig icons) throws XmlPullParserException, IOException {
		icons.volumeRingerResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Volume_Ringer));
		icons.volumeMediaResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Volume_Media));
		icons.volumeAlarmResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Volume_Alarm));
		icons.volumeNotifyResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Volume_Notify));
		icons.volumeTipResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Volume_Tip));
		icons.volumeSelectedResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Volume_Selected));
		icons.volumeUnselectedResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Volume_UnSelected));
		icons.volumeProgressResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Volume_Progress));
		icons.volumeBackgroundResName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_Volume_BackGround));
		// Only VolumeIsRotate is read as a boolean and only VolumeCircleCount as an int; the other
		// volume attributes are picture names.
		icons.volumeIsRotate = StringParser.parseBoolean(parser.getAttributeValue(null, ATTR_Volume_IsRotate));
		icons.volumeCircleCount = StringParser.parseIntOrZero(parser.getAttributeValue(null, ATTR_Volume_CircleCount));
	}

	// MainView
	private void parseMainViewStyle(XmlPullParser parser, ElementAttributes element) throws XmlPullParserException, IOException {
		// MainView's attributes are read first, while the parser still sits on its start tag; the
		// loop below then dispatches HomeView, AppView, SwitchView and WeatherView.
		parseLineStyle(parser, element);
		
		// The loop stops at MainView's own end tag; of the child readers, only WeatherView's
		// advances the parser itself, returning on its end tag, while the others read attributes
		// only.
		String tag = parser.getName();
		for (int event = parser.next(); XmlPullParser.END_DOCUMENT != event; event = parser.next()) {
			String name = parser.getName();

			if (XmlPullParser.END_TAG == event) {
				if (name.equals(tag)) {
					break;
				}
				continue;
			}

			if (XmlPullParser.START_TAG != event) {
				continue;
			}

			// Each child fills a different sub-object of the ElementAttributes: iconStyle,
			// themeAttributes, switchView and style.
			if (name.equals(TAG_HOMEVIEW)) {
				parseBaseIcons(parser, element.iconStyle);

			} else if (name.equals(TAG_APPVIEW)) {
				parseLockIcons(parser, element.themeAttributes);

			} else if (name.equals(TAG_SWITCHVIEW)) {
				parseSwitchIcons(parser, element.switchView);

			} else if (name.equals(TAG_WEATHERVIEW)) {
				parseStrokeView(parser, element.style);
			}
		}
	}

	/**
	 * The status section is the element named Title; parsePanel dispatches it to parseStatusBar.
	 */
	private static final String TAG_STATUS = "Title";

	// StatusBar
	private static final String TAG_STATUS_CALL = "Call";
	/**
	 * Child tags of the Title section; Call and Sms share parseResourceRef and differ only in the
	 * object they fill.
	 */
	private static final String TAG_STATUS_SMS = "Sms";
	private static final String TAG_STATUS_BATTERY = "Battery";
	private static final String TAG_STATUS_TEXTVIEWSTROKE = "TextViewStroke";
	/**
	 * Color and Pic are the two attributes read on Call and Sms.
	 */
	private static final String ATTR_STATUS_COLOR = "Color";
	private static final String ATTR_STATUS_PIC = "Pic";

	// StatusTitle
	private static final String ATTR_STATUS_DAY = "ColorDay";
	/**
	 * ColorDay, ColorDate and ColorTime are read on Title itself by parseTitleStyle; ColorDay has
	 * the same text as the WeatherView day colour attribute.
	 */
	private static final String ATTR_STATUS_DATE = "ColorDate";
	private static final String ATTR_STATUS_TIME = "ColorTime";

	// TextViewStroke
	private static final String TAG_WEATHERVIEW_STROKE = "TextViewStroke";
	/**
	 * Stroke attribute names, used for both the Title and the WeatherView TextViewStroke.
	 */
	private static final String ATTR_STATUS_TEXTVIEWSTROKE_STROKEWIDTH = "StrokeWidth";
	private static final String ATTR_STATUS_TEXTVIEWSTROKE_COLORSTROKE = "ColorStroke";
	private static final String ATTR_STATUS_TEXTVIEWSTROKE_DRAWSTROKE = "DrawStroke";

	// Battery
	private static final String ATTR_STATUS_COLOR_BATTERY = "ColorBattery";
	/**
	 * Battery attribute names of the Title section's Battery child.
	 */
	private static final String ATTR_STATUS_PIC_BOX = "PicBox";
	private static final String ATTR_STATUS_PIC_NORMAL_POWER = "PicNormalPower";
	private static final String ATTR_STATUS_PIC_LOW_POWER = "PicLowPower";

	/**
	 * Battery colour goes to color, the box picture to resName, normal power to imageName and low
	 * power to label.
	 */
	private void parseBatteryStyle(XmlPullParser parser, ElementInfo element) {
		element.color = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_STATUS_COLOR_BATTERY));
		element.resName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_STATUS_PIC_BOX));
		element.imageName = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_STATUS_PIC_NORMAL_POWER));
		element.label = StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_STATUS_PIC_LOW_POWER));
	}

	/**
	 * Title section reader: Title's own attributes first, then its children until the matching
	 * Title end tag; unknown children are skipped.
	 */
	private void parseStatusBar(XmlPullParser parser, ThemeConfig config) throws XmlPullParserException, IOException {
		parseTitleStyle(parser, config);

		String tag = parser.getName();
		for (int event = parser.next(); XmlPullParser.END_DOCUMENT != event; event = parser.next()) {
			String name = parser.getName();

			if (XmlPullParser.END_TAG == event) {
				if (name.equals(tag)) {
					break;
				}
				continue;
			}

			if (XmlPullParser.START_TAG != event) {
				continue;
			}

			// Battery fills elementInfo, Call buttonElement, Sms panelElement and TextViewStroke
			// sizeElement, each taken from the ThemeConfig and filled in place.
			if (name.equals(TAG_STATUS_BATTERY)) {
				parseBatteryStyle(parser, config.elementInfo);

			} else if (name.equals(TAG_STATUS_CALL)) {
				parseResourceRef(parser, config.buttonElement);

			} else if (name.equals(TAG_STATUS_SMS)) {
				parseResourceRef(parser, config.panelElement);

			} else if (name.equals(TAG_STATUS_TEXTVIEWSTROKE)) {
				parseStrokeStyle(parser, config.sizeElement);
			}
		}
	}

	/**
	 * Title's PicBg goes to themeName and its three colours, in order ColorDay, ColorDate,
	 * ColorTime, to version, width and height; all three are parsed as colours, not as plain
	 * numbers.
	 */
	private void parseTitleStyle(XmlPullParser parser, ThemeConfig element) {
		element.themeName = (StringParser.nullIfEmpty(parser.getAttributeValue(null, ATTR_GENERAL_PIC_BG)));
		element.version = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_STATUS_DAY));
		element.width = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_STATUS_DATE));
		element.height = StringParser.parseColorOrZero(parser.getAttributeValue(null, ATTR_STATUS_TIME));
	}
}
