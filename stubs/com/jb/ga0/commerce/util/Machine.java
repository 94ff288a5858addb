// Stand-in for the maker's jb.ga0 commerce utilities: device facts, read from the system.
package com.jb.ga0.commerce.util;

import android.os.Environment;

public class Machine {
	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
