/*
 * Reads the common-apps XML into a CommonAppInfo. parseConfig first tries the package asset
 * CommonAPP.xml and falls back to the compiled XML resource with the same base name in that
 * package. It then hands whichever parser it got to parseXml, which fills versionCode and the
 * index-to-package map. Parsing stops without adding items when the file's version is not newer
 * than the version given to the constructor.
 */
package com.sytadex.go.touchhelperex.touchPoint.data;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.XmlAssetUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * TouchHelper Pro常用APPs xml文件解析器.
 */
public class CommonAppParser {

	private int currentVersion;
	private String fileName;
	
	public CommonAppParser(int version) {
		currentVersion = version;
		fileName = "CommonAPP.xml";
	}

	public CommonAppInfo parseConfig(CommonAppInfo result, Context context, String pkgName) {
		if (fileName != null && result != null) {
			XmlPullParser xmlPullParser = null;
			InputStream inputStream = XmlAssetUtils.openPackageAsset(context, pkgName, fileName);
			if (inputStream == null && context != null && fileName != null) {
				// For CommonAPP.xml the index is 9, giving the resource name CommonAPP; a name
				// that lacks .xml or starts with it makes the whole call return null.
				int index = fileName.indexOf(".xml");
				if (index <= 0) {
					result = null;
					return result;
				}
				String newFileName = fileName.substring(0, index);
				int resourceid = context.getResources().getIdentifier(newFileName, "xml", pkgName);
				try {
					// Without a matching resource, getIdentifier gives 0 and getXml throws
					// NotFoundException, which is only logged.
					xmlPullParser = context.getResources().getXml(resourceid);
				} catch (Resources.NotFoundException e) {
					LogUtil.logException("CommonAPPParser", e);
				}
			}
			if (xmlPullParser == null) {
				xmlPullParser = XmlAssetUtils.createXmlParser(inputStream);
			}

			if (xmlPullParser != null) {
				parseXml(xmlPullParser, result);
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LogUtil.logException("CommonAPPParser", e);
				}
			}
		} else {
			Log.i("IParser", "Auto Parse failed, you should init mAutoParserFileName first");
		}
		return result;
	}

	
	
	public void parseXml(XmlPullParser xmlPullParser, CommonAppInfo result) {
		String tagName = null;
		if (xmlPullParser != null) {
			CommonAppInfo commonAppInfo = null;
			if (result instanceof CommonAppInfo) {
				commonAppInfo = (CommonAppInfo) result;
			}
			if (commonAppInfo != null) {
				try {
					int event = xmlPullParser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							tagName = xmlPullParser.getName();
							if (tagName.equals("CommonAPPS")) {
								commonAppInfo.versionCode = Integer.valueOf(xmlPullParser.getAttributeValue(null, "versionCode"));
								// Example: built with 3, a file versionCode of 3 or less returns
								// here, leaving versionCode set but packageNames empty;
								// versionCode 4 goes on to read the items.
								if (commonAppInfo.versionCode <= currentVersion) {
									return;
								}
							} else if (tagName.equals("CommonAPPItem")) {
								// A missing or non-numeric attribute throws NumberFormatException,
								// which the catch below logs, ending the parse while keeping the
								// items read so far; a repeated locationIndex overwrites the
								// earlier package, and a missing pkg is stored as the text "null".
								int index = Integer.valueOf(xmlPullParser.getAttributeValue(null, "locationIndex"));
								String packageName = String.valueOf(xmlPullParser.getAttributeValue(null, "pkg"));
								commonAppInfo.packageNames.put(index, packageName);
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						default:
							break;
						}
						event = xmlPullParser.next();
					}
				} catch (XmlPullParserException e) {
					LogUtil.logException("CommonAPPParser", e);
				} catch (IOException e) {
					LogUtil.logException("CommonAPPParser", e);
				} catch (Exception e) {
					LogUtil.logException("CommonAPPParser", e);
				}
			}
		}
	}

}
