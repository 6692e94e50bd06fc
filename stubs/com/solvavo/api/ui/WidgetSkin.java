package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the host runtime: a widget's skin, the look the script gives it.
 */
public interface WidgetSkin {
	/**
	 * The skin's background, or null when it has none.
	 */
	Drawable getBackgroundDrawable();
}
