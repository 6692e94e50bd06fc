package com.solvavo.api.ui;

import android.graphics.Color;

/**
 * Stand-in for the host runtime: colour parsing.
 */
public final class kx {
	private kx() {
	}

	/**
	 * A colour string ("#RRGGBB", "#AARRGGBB" or a colour name) as an ARGB int.
	 * @throws IllegalArgumentException for text that is no colour
	 */
	public static int aE(String color) {
		return Color.parseColor(color);
	}
}
