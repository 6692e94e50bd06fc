package com.solvavo.api.ui;

/**
 * Stand-in for the host runtime: a view that takes a skin.
 */
public interface SkinnableView {
	void setSource(WidgetSkin skin);
}
