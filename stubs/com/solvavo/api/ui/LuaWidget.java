package com.solvavo.api.ui;

import android.text.TextUtils;
import android.view.View;

import com.solvavo.vm.LuaTable;

import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the host runtime: the base of the script's widgets. A widget is the table
 * of its properties; its view is built by getWidget.
 */
public abstract class LuaWidget extends LuaTable {
	/** No view yet: the starting state. */
	public static final int KONY_WIDGET_BACKUP = 0;
	/** The view is built. */
	public static final int KONY_WIDGET_RESTORE = 1;

	public static final String ATTR_WIDGET_ID = "id";
	public static final String ATTR_WIDGET_SKIN = "skin";
	public static final String ATTR_WIDGET_ISVISIBLE = "isVisible";

	/** The widget's view. */
	protected View Vv;
	/** The widget's state, KONY_WIDGET_BACKUP or KONY_WIDGET_RESTORE. */
	protected int amR = KONY_WIDGET_BACKUP;
	/** The widget's parent. */
	protected LuaWidget ane;
	protected boolean isLayoutSwaped;

	/**
	 * A widget with the given properties, in the given parent.
	 */
	public LuaWidget(LuaTable props, LuaWidget parent) {
		if (props != null) {
			list.addAll(props.list);
			map.putAll(props.map);
		}
		ane = parent;
	}

	/**
	 * A segment's template widget, sized for the given number of properties. The stand-in
	 * lays segment widgets out like any other.
	 */
	public LuaWidget(int arraySize, int hashSize, float loadFactor, boolean segUIWidget) {
		super(arraySize, hashSize, loadFactor);
	}

	public abstract View getWidget();

	/**
	 * Takes the template's properties that are not set yet. The header and the row data are
	 * the host's segment bookkeeping and are not kept by the stand-in.
	 */
	protected void init(LuaTable template, LuaTable header, LuaTable rowData) {
		for (Map.Entry<Object, Object> entry : template.map.entrySet()) {
			map.putIfAbsent(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Hooks the widget's script events to its view; the stand-in host has none.
	 */
	protected void setWidgetEvents() {
	}

	/**
	 * Marks the view with the widget's id.
	 */
	protected void setWidgetID(View view) {
		view.setContentDescription(String.valueOf(getTable(ATTR_WIDGET_ID)));
	}

	public int getWidth() {
		return Vv == null ? 0 : Vv.getWidth();
	}

	public void setVisibility(boolean visible) {
		setTable(ATTR_WIDGET_ISVISIBLE, visible);
	}

	/**
	 * Drops the view, so that the next getWidget builds it anew.
	 */
	public void cleanup() {
		Vv = null;
	}

	/**
	 * Applies a changed property to the built view.
	 */
	protected void k(Object key, Object val) {
		e(key, val);
	}

	/**
	 * The base for the properties a widget does not handle itself; the stand-in host
	 * handles none.
	 */
	protected void e(Object key, Object val) {
	}

	/**
	 * Takes the template's place in the layout.
	 */
	protected void copyProperties(LuaWidget template) {
		ane = template.ane;
		isLayoutSwaped = template.isLayoutSwaped;
	}

	/**
	 * Marks the widget as one of a segment's rows; the stand-in lays rows out like any other
	 * widget.
	 */
	protected void setSegUIWidgetType() {
	}

	/**
	 * True when the layout direction is right to left.
	 */
	protected boolean isMirroringFlexPropertiesRequiredForRTL() {
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * Swaps the left and right properties.
	 */
	protected void swapLeftAndRightProperties() {
		Object left = getTable("left");
		setTable("left", getTable("right"));
		setTable("right", left);
		isLayoutSwaped = true;
	}
}
