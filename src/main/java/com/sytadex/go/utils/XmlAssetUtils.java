/*
 * Opens an asset stream from another installed application's package and wraps an input stream in
 * an XmlPull parser. Both helpers catch every failure, print the stack trace and return null, so
 * callers must check for null before reading.
 */
package com.sytadex.go.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlAssetUtils {
	
	/**
	 * 获取 读取xml文件 的 pull解析器
	 * 
	 * @param input
	 *            输入流，可以使用 openPackageAsset() 取得
	 */
	public static XmlPullParser createXmlParser(InputStream input) {
		XmlPullParser pullParser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			pullParser = factory.newPullParser();
			// A null encoding lets the parser work out the encoding from the stream itself.
			pullParser.setInput(input, null);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			pullParser = null;
		} catch (Exception e) {
			e.printStackTrace();
			pullParser = null;
		} 
		return pullParser;
	}

	/**
	 * 打开另一个用户的AP中的 assets 中的资源
	 * 
	 * @param context
	 *            context
	 * @param packageName
	 *            那个AP的 Name
	 * @param assetName
	 *            资源的名字
	 */
	public static InputStream openPackageAsset(Context context,
			String packageName, String assetName) {
		InputStream is = null;
		// If any argument is null, no lookup is attempted and null is returned.
		if (null == context || null == packageName || null == assetName) {

		} else {
			try {
				// The named package's resources come from the package manager. An unknown package
				// and a missing asset both end in a null return rather than a thrown exception.
				// The returned stream is left open, and the caller owns and must close it.
				Resources resources = context.getPackageManager()
						.getResourcesForApplication(packageName);
				is = resources.getAssets().open(assetName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return is;
	}
}
