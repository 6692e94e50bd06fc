package com.solvavo.api.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.solvavo.api.ui.eb;
import com.solvavo.api.ui.kx;
import com.solvavo.vm.LuaTable;

/**
 * Stand-in for the host runtime: skins from the script's skin values. A skin value is a table
 * with a <code>backgroundColor</code> and an optional <code>cornerRadius</code> in pixels.
 */
public final class an {
	private an() {
	}

	/**
	 * The skin for a skin value; a value that is no table gives a skin without background.
	 */
	public static eb bm(Object skinValue) {
		Drawable background = null;
		if (skinValue instanceof LuaTable) {
			LuaTable skin = (LuaTable) skinValue;
			int color = kx.aE(skin.getTable("backgroundColor").toString());
			Object radius = CommonUtil.i(skin.getTable("cornerRadius"), 1);
			background = radius == null ? new ColorDrawable(color)
					: new RoundedBackgroundDrawable(color, ((Double) radius).floatValue());
		}
		return new eb(background);
	}
}
