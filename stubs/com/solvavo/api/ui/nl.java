package com.solvavo.api.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * Stand-in for the host runtime: a form, the container of widgets. The form created last
 * is the one the host is building, and widgets created then belong to it.
 */
public class nl extends LuaWidget {
	private static nl building;

	public nl(LuaTable props) {
		super(props, null);
		building = this;
	}

	/**
	 * The form the host is building.
	 */
	public static nl th() {
		return building;
	}

	@Override
	public View getWidget() {
		if (Vv == null) {
			Vv = new FrameLayout(KonyMain.getActContext());
		}
		return Vv;
	}
}
