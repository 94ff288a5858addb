/*
 * Runtime-retained field annotation whose two nested enums list user types and user
 * identifications for classifying upgrade reasons.
 */
package com.sytadex.go.toucher.upgrade;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用户升级原因
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Reason {
	public static enum UserType {
		NONE, NEW, ALL, UPGRADE;
	};

	public static enum UserIdentification {
		PRIMARY, GENERAL, VIP, TEST, ALL, NONE;
	};
}
