/*
 * Holds the common-apps list read from the CommonAPP.xml configuration: the file's versionCode and
 * a SparseArray mapping each location index to a package name. loadConfig fills this object in
 * place through CommonAppParser, reading from the fixed package com.sytadex.go.toucherpro.
 */
package com.sytadex.go.touchhelperex.touchPoint.data;

import android.content.Context;
import android.util.SparseArray;

/**
 * TouchHelper Pro常用APP　xml配置文件实体类
 */
public class CommonAppInfo {

	public int versionCode;
	public SparseArray packageNames;
	
	private Context context;
	
	public CommonAppInfo(Context ctx) {
		context = ctx;
		packageNames = new SparseArray();
	}

	public void loadConfig(int currentVersion) {
		CommonAppParser parser = new CommonAppParser(currentVersion);
		parser.parseConfig(this, context, "com.sytadex.go.toucherpro");
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("mVersionCode: " + versionCode);
		int size = packageNames.size();
		for (int i = 0; i < size; i++) {
			builder.append((String) packageNames.valueAt(i) + System.getProperty("line.separator"));
		}
		return builder.toString();
	}
}
