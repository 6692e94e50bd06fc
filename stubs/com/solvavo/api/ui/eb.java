package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the host runtime: the host's skin object.
 */
public class eb implements WidgetSkin {
	private final Drawable background;

	public eb(Drawable background) {
		this.background = background;
	}

	@Override
	public Drawable getBackgroundDrawable() {
		return background;
	}
}
