// Stand-in for the maker's jb.ga0 commerce utilities: a null-safe toString.
package com.jb.ga0.commerce.util.io;

public class StringUtils {
	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}
}
