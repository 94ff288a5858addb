/*
 * Loads a theme package's themecfg.xml configuration and turns it into a DrawableItem. loadConfig
 * first tries to open the file from the named package's assets and otherwise falls back to that
 * package's compiled xml resource of the same base name. It then hands whichever XmlPullParser it
 * obtained to parseConfig. parseConfig walks the pull events once, copying known tag texts and
 * attributes into DrawableItem fields, and returns null on any parse failure, so callers get null
 * whenever no usable configuration was read.
 */
package com.sytadex.go.touchhelperex.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.StringParser;
import com.sytadex.go.utils.XmlAssetUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 主题解析器
 */

public class ThemeParser {
	/**
	 * Returns null when neither the asset nor the xml resource can be read, or when parsing fails;
	 * the asset stream opened here is closed only after parseConfig returns.
	 */
	public DrawableItem loadConfig(final Context context, final String packageName) {
		String mAutoParserFileName = "themecfg.xml";
		DrawableItem themeInfo = null;
		XmlPullParser xmlParser = null;

		if (mAutoParserFileName == null) {
			Log.i("IParser",
					"Auto Parse failed, you should init mAutoParserFileName first");
		} else {
			InputStream ins = XmlAssetUtils.openPackageAsset(context,
					packageName, mAutoParserFileName);
			if (ins == null) {
				// 资源文件不在assets中时，改从主题包的xml资源读取
				if (context != null && mAutoParserFileName != null) {
					// The resource name is the part before ".xml", so "themecfg.xml" looks up the
					// xml resource "themecfg"; a name without ".xml" after its first character
					// makes the method return null at once.
					int dotIndex = mAutoParserFileName.indexOf(".xml");
					if (dotIndex > 0) {
						String xmlName = mAutoParserFileName.substring(0,
								dotIndex);
						try {
							Resources themeRes = context.getPackageManager()
									.getResourcesForApplication(packageName);
							// getIdentifier returns 0 when no such resource exists, and getXml(0)
							// then throws Resources.NotFoundException, which is caught and leaves
							// xmlParser null.
							int xmlId = themeRes.getIdentifier(xmlName, "xml",
									packageName);
							xmlParser = themeRes.getXml(xmlId);
						} catch (Resources.NotFoundException e) {
							LogUtil.logException("ThemeParser", e);
						} catch (PackageManager.NameNotFoundException e) {
							LogUtil.logException("ThemeParser", e);
						}
					} else {
						return themeInfo;
					}
				}
			}

			// The asset stream is wrapped only when no resource parser was built, so a resource
			// parser is never replaced.
			if (xmlParser == null) {
				xmlParser = XmlAssetUtils.createXmlParser(ins);
			}

			if (xmlParser != null) {
				themeInfo = parseConfig(xmlParser, packageName);
			}

			// Closing has to come after parseConfig because a pull parser reads from the stream as
			// it advances.
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					LogUtil.logException("ThemeParser", e);
				}
			}
		}
		return themeInfo;
	}

	/**
	 * 解析主题配置xml
	 * 
	 * 
	 * @param xmlParser
	 * @param packageName
	 *            选中主题的包名
	 */

	public DrawableItem parseConfig(XmlPullParser xmlParser, String packageName) {
		// Fields whose tags are absent keep DrawableItem's defaults; on any exception the object
		// is dropped and null is returned.
		DrawableItem config = new DrawableItem();
		int eventType;
		if (xmlParser != null) {
			try {
				eventType = xmlParser.getEventType();
				// Only START_TAG events are acted on; nextText() moves the parser to the element's
				// END_TAG, so the next() below continues after the whole element.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String star = xmlParser.getName();
						if (star.equals("themeName")) {
							config.title = xmlParser.nextText();
						} else if (star.equals("mainViewPath")) {
							config.mainViewPath = xmlParser.nextText();
						} else if (star.equals("classDexName")) {
							config.classDexName = xmlParser.nextText();
						} else if (star.equals("themeInfo")) {
							config.description2 = xmlParser.nextText();
						} else if (star.equals("previews")) {
							// 容器标签，无需处理
						} else if (star.equals("previewItem")) {
							// Each previewItem appends, so repeated tags build the preview list in
							// document order.
							String item = xmlParser.nextText();
							config.previewUrls.add(item);
						} else if (star.equals("settingActivity")) {
							config.version2 = xmlParser.nextText();
						} else if (star.equals("pointStyle")) {
							// 容器标签，无需处理
						} else if (star.equals("pointStyleItem")) {
							// The three attributes must be read before nextText(), because
							// attributes are only available while the parser sits on the start
							// tag; every item is stamped with the theme's package name.
							PictureItem psImgs = new PictureItem();
							psImgs.path = xmlParser.getAttributeValue(
									null, "press");
							psImgs.packageName2 = xmlParser.getAttributeValue(
									null, "unpress");
							psImgs.previewName = xmlParser.getAttributeValue(
									null, "preview");
							psImgs.packageName = packageName;
							psImgs.name = xmlParser.nextText();
							config.subItems.add(psImgs);
						} else if (star.equals("type")) {
							// Empty or non-numeric text makes Integer.valueOf throw, which reaches
							// the generic handler and turns the whole result into null; the same
							// holds for minApplyVersion.
							String type = xmlParser.nextText();
							if (type != null) {
								config.version = Integer.valueOf(type);
							}
						} else if (star.equals("hasPoint")) {
							// Boolean.valueOf gives true only for the text "true" in any letter
							// case; anything else gives false.
							config.enabled2 = Boolean
									.valueOf(xmlParser.nextText());
						} else if (star.equals("hasSkin")) {
							config.selected = Boolean.valueOf(xmlParser
									.nextText());
						} else if (star.equals("minApplyVersion")) {
							config.iconResId = Integer.valueOf(xmlParser
									.nextText());
							
						} else if (star.equals("needPaid")) {
							// 该值表示是否是需要收费的主题
							String freeForPrime = xmlParser.getAttributeValue(
									null, "freeForPrime");
							config.showIcon = StringParser
									.parseBoolean(freeForPrime);
							String nextText = xmlParser.nextText();
							config.showTitle = StringParser.parseBoolean(nextText);
						}
						break;

					default:
						break;
					}
					eventType = xmlParser.next();
				}
			} catch (XmlPullParserException e) {
				// Any failure discards the partly filled config, so callers never receive
				// half-parsed data.
				config = null;
				LogUtil.logException("ThemeParser", e);
			} catch (IOException e) {
				config = null;
				LogUtil.logException("ThemeParser", e);
			} catch (Exception e) {
				config = null;
				LogUtil.logException("ThemeParser", e);
			}
		} else {
			config = null;
		}
		return config;
	}

}
