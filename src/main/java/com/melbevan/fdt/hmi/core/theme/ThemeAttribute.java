package com.melbevan.fdt.hmi.core.theme;

/**
 * Each comment marks whether the value is read with getBooleanAttribute or getIntegerAttribute of
 * ThemeEngine.
 */
public enum ThemeAttribute {
	
	// Boolean
	APP_TAB_ITEM_BORDER_SHOW,
	// Integer
	APP_TAB_ITEM_BORDER_WIDTH,
	// Boolean
	APP_TAB_OUTLINE_SHOW,
	// Boolean
	APP_SUB_TAB_ITEM_BORDER_SHOW,
	// Integer
	APP_SUB_TAB_ITEM_BORDER_WIDTH,
	// Boolean
	APP_SUB_TAB_OUTLINE_SHOW,
	// Boolean
	BUTTON_BORDER_SHOW,
	// Integer
	BUTTON_BORDER_WIDTH,
	// Boolean
	BUTTON_SHOW_GRADIENT,
	// Boolean
	BUTTON_DEFAULT_ROUTE_BORDER_SHOW,
	// Integer
	BUTTON_DEFAULT_ROUTE_BORDER_WIDTH,
	// Boolean
	BUTTON_DEFAULT_ROUTE_SHOW_GRADIENT,
	// Boolean
	BUTTON_CMD_BAR_BORDER_SHOW,
	// Integer
	BUTTON_CMD_BAR_BORDER_WIDTH,
	// Boolean
	BUTTON_CMD_BAR_SHOW_GRADIENT
}
