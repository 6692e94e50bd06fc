package com.solvavo.api.util;

/**
 * Stand-in for the host runtime: the app's named properties, read here from the Java
 * system properties.
 */
public final class PropertyUtil {
	private PropertyUtil() {
	}

	/**
	 * The named property as a long, 0 when it is not set.
	 */
	public static long getLongProperty(String name) {
		return Long.getLong(name, 0L);
	}
}
