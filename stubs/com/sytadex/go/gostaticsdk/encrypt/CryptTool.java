// Stand-in for the maker's statistics SDK (gostaticsdk): its decryption routine, whose algorithm is
// not here. It decrypts nothing and always answers "", so no payment record read through it ever
// counts as paid.
package com.sytadex.go.gostaticsdk.encrypt;

public class CryptTool {
	public static String decrypt(String data, String key) {
		return "";
	}
}
