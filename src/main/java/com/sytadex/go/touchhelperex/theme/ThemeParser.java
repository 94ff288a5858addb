package com.sytadex.go.touchhelperex.theme;

import android.content.Context;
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
	public ThemeInfo loadConfig(final Context context, final String packageName) {
		String mAutoParserFileName = "themecfg.xml";
		ThemeInfo themeInfo = null;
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
					int dotIndex = mAutoParserFileName.indexOf(".xml");
					if (dotIndex > 0) {
						String xmlName = mAutoParserFileName.substring(0,
								dotIndex);
						Resources themeRes = context.getResources();
						int xmlId = themeRes.getIdentifier(xmlName, "xml",
								packageName);

						try {
							xmlParser = context.getResources().getXml(xmlId);
						} catch (Resources.NotFoundException e) {
							LogUtil.logException("ThemeParser", e);
						}
					} else {
						return themeInfo;
					}
				}
			}

			if (xmlParser == null) {
				xmlParser = XmlAssetUtils.createXmlParser(ins);
			}

			if (xmlParser != null) {
				themeInfo = parseConfig(xmlParser, packageName);
			}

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

	public ThemeInfo parseConfig(XmlPullParser xmlParser, String packageName) {
		ThemeInfo config = new ThemeInfo();
		int eventType;
		if (xmlParser != null) {
			try {
				eventType = xmlParser.getEventType();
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
							config.themeInfo = xmlParser.nextText();
						} else if (star.equals("previews")) {
							// 容器标签，无需处理
						} else if (star.equals("previewItem")) {
							String item = xmlParser.nextText();
							config.previewItems.add(item);
						} else if (star.equals("settingActivity")) {
							config.settingActivity = xmlParser.nextText();
						} else if (star.equals("pointStyle")) {
							// 容器标签，无需处理
						} else if (star.equals("pointStyleItem")) {
							PointStyleItem psImgs = new PointStyleItem();
							psImgs.pressPath = xmlParser.getAttributeValue(
									null, "press");
							psImgs.unpressPath = xmlParser.getAttributeValue(
									null, "unpress");
							psImgs.previewPath = xmlParser.getAttributeValue(
									null, "preview");
							psImgs.packageName = packageName;
							psImgs.path = xmlParser.nextText();
							config.pointStyleItems.add(psImgs);
						} else if (star.equals("type")) {
							String type = xmlParser.nextText();
							if (type != null) {
								config.type = Integer.valueOf(type);
							}
						} else if (star.equals("hasPoint")) {
							config.hasPoint = Boolean
									.valueOf(xmlParser.nextText());
						} else if (star.equals("hasSkin")) {
							config.hasSkin = Boolean.valueOf(xmlParser
									.nextText());
						} else if (star.equals("minApplyVersion")) {
							config.minApplyVersion = Integer.valueOf(xmlParser
									.nextText());
							
						} else if (star.equals("needPaid")) {
							// 该值表示是否是需要收费的主题
							String freeForPrime = xmlParser.getAttributeValue(
									null, "freeForPrime");
							config.freeForPrime = StringParser
									.parseBoolean(freeForPrime);
							String nextText = xmlParser.nextText();
							config.needPaid = StringParser.parseBoolean(nextText);
						}
						break;

					default:
						break;
					}
					eventType = xmlParser.next();
				}
			} catch (XmlPullParserException e) {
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
