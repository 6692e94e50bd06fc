package com.solvavo.api.util;

import android.content.res.Resources;

/**
 * Stand-in for the host runtime: value and unit helpers.
 */
public final class CommonUtil {
	/** The units that points take. */
	public static final String[] aHW = {"dp", "px", "%"};

	private CommonUtil() {
	}

	/**
	 * The value as a Boolean (type 0), a Double (type 1) or a String (type 2), or null when
	 * it is not one.
	 */
	public static Object i(Object value, int type) {
		switch (type) {
			case 0:
				return value instanceof Boolean ? value : null;
			case 1:
				return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : null;
			case 2:
				return value instanceof String ? value : null;
			default:
				return null;
		}
	}

	/**
	 * Whether the text is a number followed by one of the units.
	 */
	public static boolean a(String text, String[] units) {
		return unitOf(text, units) != null;
	}

	/**
	 * The text as pixels: px as is, dp times the display density, % of base. Text that can't
	 * be read gives base.
	 */
	public static int getPixelValue(String text, int base) {
		String unit = text == null ? null : unitOf(text, aHW);
		if (unit == null) {
			return base;
		}
		float value = Float.parseFloat(text.substring(0, text.length() - unit.length()));
		if (unit.equals("dp")) {
			value *= Resources.getSystem().getDisplayMetrics().density;
		} else if (unit.equals("%")) {
			value = value * base / 100;
		}
		return Math.round(value);
	}

	/**
	 * The unit that follows a number in the text, or null when the text is no number with one
	 * of the units.
	 */
	private static String unitOf(String text, String[] units) {
		for (String unit : units) {
			if (text.endsWith(unit) && isNumber(text.substring(0, text.length() - unit.length()))) {
				return unit;
			}
		}
		return null;
	}

	private static boolean isNumber(String text) {
		return text.matches("-?\\d+(\\.\\d+)?");
	}
}
