/*
 * Builds a colour theme by filling the inherited Theme colour table with SWT Color objects, one
 * per ThemeItem, all set up in the constructor. The RGB constants below are the palette, and the
 * constructor pairs them with items through setColor. Most entries are fixed and get a new Color
 * each time. A smaller set is looked up through PropertyManager.getColorProperty with a string key
 * and a default RGB. Some of those looked-up Color objects are then shared by several items, so
 * one setting changes all of them together. The constructor needs the calling thread's current
 * Display, so it depends on which thread creates the theme.
 */
package com.melbevan.fdt.hmi.core.theme.ford;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * A subclass of Theme whose behaviour is all in its constructor. It has no instance fields, and
 * the RGB constants are static, so every instance maps the same items to the same values apart
 * from the property lookups.
 */
public class FordTheme extends Theme
{
	private static final RGB RGB_FORD_BLUE = new RGB(0, 52, 120);

	private static final RGB RGB_SLATE = new RGB(66, 89, 104);

	private static final RGB RGB_SLATE_SCREEN = new RGB(145, 164, 177);

	/**
	 * A mid grey used only as the text colour of disabled buttons, set against the lighter button
	 * background.
	 */
	private static final RGB RGB_40_PC_BLACK = new RGB(127, 124, 124);

	private static final RGB RGB_WHITE = new RGB(255, 255, 255);

	/**
	 * Holds the same value as RGB_GREY (179 per channel). RGB_DARK_GREY likewise equals
	 * RGB_GREY_3.
	 */
	private static final RGB RGB_LIGHT_GREY = new RGB(179, 179, 179);

	private static final RGB RGB_DARK_GREY = new RGB(51, 51, 51);

	/**
	 * The selection colour: the default for widget selection backgrounds and the fixed colour for
	 * selected signal-table rows and cascading-menu items.
	 */
	private static final RGB RGB_HIGH_LIGHT = new RGB(45, 150, 205);

	private static final RGB RGB_BLACK = new RGB(0, 0, 0);

	private static final RGB RGB_BLUE = new RGB(0, 0, 255);

	private static final RGB RGB_LIGHT_BLUE = new RGB(7, 97, 194);

	private static final RGB RGB_DARK_BLUE = new RGB(0, 0, 139);

	private static final RGB RGB_CYAN = new RGB(0, 255, 255);
	
	private static final RGB RGB_GREY = new RGB(179, 179, 179);
	/**
	 * Grey ramp in steps of 17 per channel, so RGB_GREY_n is (17n, 17n, 17n). For example n = 9
	 * gives 153 and n = 15 gives 255, which equals white.
	 */
	private static final RGB RGB_GREY_1 = new RGB(17, 17, 17);// darkest grey
	private static final RGB RGB_GREY_2 = new RGB(34, 34, 34);
	private static final RGB RGB_GREY_3 = new RGB(51, 51, 51);
	private static final RGB RGB_GREY_4 = new RGB(68, 68, 68);
	private static final RGB RGB_GREY_5 = new RGB(85, 85, 85);
	private static final RGB RGB_GREY_6 = new RGB(102, 102, 102);
	private static final RGB RGB_GREY_7 = new RGB(119, 119, 119);
	private static final RGB RGB_GREY_8 = new RGB(136, 136, 136);
	private static final RGB RGB_GREY_9 = new RGB(153, 153, 153);
	private static final RGB RGB_GREY_10 = new RGB(170, 170, 170);
	private static final RGB RGB_GREY_11 = new RGB(187, 187, 187);
	private static final RGB RGB_GREY_12 = new RGB(204, 204, 204);
	private static final RGB RGB_GREY_13 = new RGB(221, 221, 221);
	private static final RGB RGB_GREY_14 = new RGB(238, 238, 238);
	private static final RGB RGB_GREY_15 = new RGB(255, 255, 255);

	
	
	private static final RGB RGB_GREEN = new RGB(0, 255, 0);

	private static final RGB RGB_DARK_GREEN = new RGB(0, 139, 0);
	
	/**
	 * Mid and brighter greens that pair with RGB_RED_1 and RGB_RED_2. The first of each pair
	 * colours the digital widget body and the second its value field, for the outside and inside
	 * trigger-range states.
	 */
	private static final RGB RGB_GREEN_1 = new RGB(0, 200, 0);
	private static final RGB RGB_GREEN_2 = new RGB(0, 230, 0);
	
	
	/**
	 * A very pale green tint used as a plot background. It is paired with a full-strength green
	 * foreground so the state still reads clearly.
	 */
	private static final RGB RGB_GREEN_3 = new RGB(238, 255, 238);
	
	

	private static final RGB RGB_ORANGE = new RGB(255, 106, 0);

	private static final RGB RGB_RED = new RGB(255, 0, 0);

	private static final RGB RGB_DARK_RED = new RGB(139, 0, 0);
	
	private static final RGB RGB_RED_1 = new RGB(200, 0, 0);
	private static final RGB RGB_RED_2 = new RGB(230, 0, 0);
	/**
	 * A pale red tint, the red counterpart of RGB_GREEN_3, used for the XY in-trigger-range
	 * background.
	 */
	private static final RGB RGB_RED_3 = new RGB(255, 238, 238);

	private static final RGB RGB_YELLOW = new RGB(255, 255, 0);

	private static final RGB RGB_DARK_YELLOW = new RGB(248, 130, 12);

	private static final RGB RGB_PURPLE = new RGB(128, 0, 128);

	private static final RGB RGB_LIGHT_GREEN = new RGB(152, 251, 152);

	private static final RGB RGB_BROWN = new RGB(139, 69, 19);

	private static final RGB RGB_VERY_LIGHT_GREY = new RGB(231, 231, 231);

	private static final RGB RGB_VERY_DARK_SLATE = new RGB(36, 49, 57);

	private static final RGB RGB_DIM_GREY = new RGB(89, 89, 92);

	/**
	 * Fills every colour entry this theme defines. A call that needs one of the shared Color
	 * locals must come after the lookup that assigns it, so lookups cannot be moved below their
	 * reuse.
	 */
	public FordTheme()
	{
		// Runs the base Theme constructor before any setColor call touches the inherited table.
		super();
		// Display.getCurrent returns null on a thread that is not an SWT user-interface thread, so
		// the theme should be created on that thread.
		Display display = Display.getCurrent();
		// Each new Color here is a separate instance, even where items share an RGB value. White,
		// for example, is created many times over.
		setColor(ThemeItem.BLACK_COLOR, new Color(display, RGB_BLACK));
		setColor(ThemeItem.BLUE_COLOR, new Color(display, RGB_BLUE));
		setColor(ThemeItem.CYAN_COLOR, new Color(display, RGB_CYAN));
		setColor(ThemeItem.GREEN_COLOR, new Color(display, RGB_GREEN));
		setColor(ThemeItem.DARK_GREEN_COLOR, new Color(display, RGB_DARK_GREEN));
		setColor(ThemeItem.ORANGE_COLOR, new Color(display, RGB_ORANGE));
		setColor(ThemeItem.RED_COLOR, new Color(display, RGB_RED));
		setColor(ThemeItem.DARK_RED_COLOR, new Color(display, RGB_DARK_RED));
		setColor(ThemeItem.WHITE_COLOR, new Color(display, RGB_WHITE));
		setColor(ThemeItem.YELLOW_COLOR, new Color(display, RGB_YELLOW));
		setColor(ThemeItem.PURPLE_COLOR, new Color(display, RGB_PURPLE));
		setColor(ThemeItem.LIGHT_GREEN_COLOR, new Color(display, RGB_LIGHT_GREEN));
		setColor(ThemeItem.BROWN_COLOR, new Color(display, RGB_BROWN));
		setColor(ThemeItem.DARK_BLUE_COLOR, new Color(display, RGB_DARK_BLUE));
		// These grey items take their values from RGB_DIM_GREY, RGB_GREY (179) and RGB_GREY_9
		// (153), not from the constants with matching names.
		setColor(ThemeItem.DIM_GREY, new Color(display, RGB_DIM_GREY));
		setColor(ThemeItem.DARK_GREY, new Color(display, RGB_GREY));
		setColor(ThemeItem.LIGHT_GREY, new Color(display, RGB_GREY_9));
		// HOST_BG_COLOR and HOST_BG_COLOR_1 get equal RGB values but separate Color objects, so
		// replacing one does not affect the other.
		setColor(ThemeItem.HOST_BG_COLOR, new Color(display, new RGB(35, 99, 143)));
		setColor(ThemeItem.HOST_FG_COLOR, new Color(display, RGB_WHITE));
		setColor(ThemeItem.HOST_BG_COLOR_1, new Color(display, new RGB(35, 99, 143)));
		setColor(ThemeItem.HOST_BG_COLOR_2, new Color(display, new RGB(161, 204, 223)));
		// The host header, footer and popup header share one pair of RGB values, (153,158,164) and
		// (114,123,128), created again for each.
		setColor(ThemeItem.HOST_HEADER_BG_COLOR_1, new Color(display, new RGB(153, 158, 164)));
		setColor(ThemeItem.HOST_HEADER_BG_COLOR_2, new Color(display, new RGB(114, 123, 128)));
		setColor(ThemeItem.HOST_HEADER_FG_COLOR_1, new Color(display, RGB_WHITE));
		setColor(ThemeItem.HOST_HEADER_MENU_BG_COLOR_1, new Color(display, new RGB(205, 205, 205)));
		setColor(ThemeItem.HOST_HEADER_MENU_BG_COLOR_2, new Color(display, new RGB(168, 168, 168)));
		setColor(ThemeItem.HOST_HEADER_MENU_FG_COLOR_1, new Color(display, RGB_WHITE));
		setColor(ThemeItem.HOST_FOOTER_BG_COLOR_1, new Color(display, new RGB(153, 158, 164)));
		setColor(ThemeItem.HOST_FOOTER_BG_COLOR_2, new Color(display, new RGB(114, 123, 128)));
		setColor(ThemeItem.HOST_FOOTER_FG_COLOR_1, new Color(display, RGB_WHITE));
		setColor(ThemeItem.HOST_FOOTER_TRAY_BG_COLOR_1, new Color(display, new RGB(31, 32, 34)));
		setColor(ThemeItem.HOST_FOOTER_TRAY_BG_COLOR_2, new Color(display, new RGB(117, 126, 133)));
		setColor(ThemeItem.HOST_POPUP_HEADER_BG_COLOR_1, new Color(display, new RGB(153, 158, 164)));
		setColor(ThemeItem.HOST_POPUP_HEADER_BG_COLOR_2, new Color(display, new RGB(114, 123, 128)));
		setColor(ThemeItem.HOST_POPUP_HEADER_FG_COLOR_1, new Color(display, RGB_WHITE));
		setColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_1, new Color(display, new RGB(205, 205, 205)));
		setColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_2, new Color(display, new RGB(168, 168, 168)));
		setColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1, new Color(display, new RGB(101, 101, 101)));
		setColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1, new Color(display, new RGB(224, 224, 224)));
		// The dark blue-grey (35,71,95) is repeated, each time as a new Color, for the host tab
		// bar, the selected data-logger tab and pane, the signal table and toolbox text.
		setColor(ThemeItem.HOST_TAB_BAR_BG_COLOR_1, new Color(display, new RGB(35, 71, 95)));
		setColor(ThemeItem.HOST_TAB_BAR_SEL_BG_COLOR_1, new Color(display, new RGB(177, 211, 255)));
		setColor(ThemeItem.APP_TAB_BAR_BG_COLOR_1, new Color(display, new RGB(177, 211, 255)));
		setColor(ThemeItem.APP_TAB_ITEM_BG_COLOR_1, new Color(display, new RGB(221, 236, 255)));
		setColor(ThemeItem.APP_TAB_ITEM_SEL_BG_COLOR_1, new Color(display, new RGB(255, 255, 255)));
		setColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1, new Color(display, new RGB(102, 102, 102)));
		setColor(ThemeItem.APP_TAB_PANE_BG_COLOR_1, new Color(display, new RGB(255, 255, 255)));
		// The DL_PS_MOD group styles a tab set and signal table. The tab bar is white while the
		// selected tab and the pane behind it share the dark value.
		setColor(ThemeItem.DL_PS_MOD_TAB_BAR_BG_COLOR_1, new Color(display, new RGB(255, 255, 255)));
		setColor(ThemeItem.DL_PS_MOD_TAB_ITEM_BG_COLOR_1, new Color(display, new RGB(123, 150, 181)));
		setColor(ThemeItem.DL_PS_MOD_TAB_ITEM_SEL_BG_COLOR_1, new Color(display, new RGB(35, 71, 95)));
		setColor(ThemeItem.DL_PS_MOD_TAB_ITEM_FG_COLOR_1, new Color(display, new RGB(188, 195, 203)));
		setColor(ThemeItem.DL_PS_MOD_TAB_PANE_BG_COLOR_1, new Color(display, new RGB(35, 71, 95)));
		setColor(ThemeItem.DL_PS_MOD_SIGNAL_TABLE_BG_COLOR, new Color(display, new RGB(35, 71, 95)));
		setColor(ThemeItem.DL_PS_MOD_SIGNAL_TABLE_FG_COLOR, new Color(display, RGB_WHITE));
		setColor(ThemeItem.DL_PS_MOD_SIGNAL_TABLE_ROW_BG_COLOR, new Color(display, new RGB(143, 167, 169)));
		setColor(ThemeItem.DL_PS_MOD_SIGNAL_TABLE_ROW_FG_COLOR, new Color(display, RGB_WHITE));
		setColor(ThemeItem.DL_PS_MOD_SIGNAL_TABLE_ROW_SEL_BG_COLOR, new Color(display, RGB_HIGH_LIGHT));
		setColor(ThemeItem.DL_PS_MOD_SIGNAL_TABLE_ROW_SEL_FG_COLOR, new Color(display, RGB_WHITE));
		setColor(ThemeItem.APP_BG_COLOR, new Color(display, RGB_WHITE));
		setColor(ThemeItem.APP_FG_COLOR, new Color(display, RGB_BLACK));
		setColor(ThemeItem.APP_TITLE_BG_COLOR, new Color(display, RGB_SLATE));
		setColor(ThemeItem.APP_TITLE_FG_COLOR, new Color(display, RGB_WHITE));
		setColor(ThemeItem.APP_PANEL_BG_COLOR, new Color(display, RGB_VERY_LIGHT_GREY));
		setColor(ThemeItem.APP_PANEL_FG_COLOR, new Color(display, RGB_BLACK));
		setColor(ThemeItem.APP_FOOTER_BG_COLOR, new Color(display, RGB_SLATE));
		setColor(ThemeItem.APP_FOOTER_FG_COLOR, new Color(display, RGB_WHITE));
		// The Color returned for this key is kept in a local and is reused for the digital and XY
		// widget backgrounds below. A value configured under this key therefore changes all three
		// items at once.
		Color defaultBgColor = PropertyManager.getColorProperty(display, "FordTheme.defaultBgColor", RGB_SLATE);
		setColor(ThemeItem.WIDGET_DEFAULT_BG_COLOR, defaultBgColor);
		// Shared in the same way as the background: it is also set for the digital and XY widget
		// foregrounds.
		Color defaultFgColor = PropertyManager.getColorProperty(display, "FordTheme.defaultFgColor", RGB_WHITE);
		setColor(ThemeItem.WIDGET_DEFAULT_FG_COLOR, defaultFgColor);
		Color defaultSelBgColor = PropertyManager.getColorProperty(display, "FordTheme.defaultSelBgColor", RGB_HIGH_LIGHT);
		setColor(ThemeItem.WIDGET_DEFAULT_SEL_BG_COLOR, defaultSelBgColor);
		Color defaultSelFgColor = PropertyManager.getColorProperty(display, "FordTheme.defaultSelFgColor", RGB_WHITE);
		setColor(ThemeItem.WIDGET_DEFAULT_SEL_FG_COLOR, defaultSelFgColor);
		// Enabled and disabled buttons share one background value. They differ only in foreground,
		// black versus RGB_40_PC_BLACK.
		setColor(ThemeItem.WIDGET_BUTTON_BG_COLOR, new Color(display, RGB_SLATE_SCREEN));
		setColor(ThemeItem.WIDGET_BUTTON_SEL_BG_COLOR, new Color(display, RGB_SLATE));
		setColor(ThemeItem.WIDGET_BUTTON_FG_COLOR, new Color(display, RGB_BLACK));
		setColor(ThemeItem.WIDGET_BUTTON_DISABLED_BG_COLOR, new Color(display, RGB_SLATE_SCREEN));
		setColor(ThemeItem.WIDGET_BUTTON_DISABLED_FG_COLOR, new Color(display, RGB_40_PC_BLACK));
		// Reuses the exact Color objects from the default lookups, so these items always match
		// WIDGET_DEFAULT_BG_COLOR and WIDGET_DEFAULT_FG_COLOR.
		setColor(ThemeItem.WIDGET_DIG_BG_COLOR, defaultBgColor);
		setColor(ThemeItem.WIDGET_DIG_FG_COLOR, defaultFgColor);
		// Inside the trigger range the widget body is (200,0,0) and its value field (230,0,0).
		// Outside it they are the matching greens, and value text stays RGB_VERY_DARK_SLATE in
		// every case.
		setColor(ThemeItem.WIDGET_DIG_IN_TRIGGER_RANGE_BG_COLOR, new Color(display, RGB_RED_1));
		setColor(ThemeItem.WIDGET_DIG_IN_FG_COLOR, new Color(display, RGB_WHITE));
		setColor(ThemeItem.WIDGET_DIG_NOT_IN_TRIGGER_RANGE_BG_COLOR, new Color(display, RGB_GREEN_1));
		setColor(ThemeItem.WIDGET_DIG_OUT_FG_COLOR, new Color(display, RGB_WHITE));
		setColor(ThemeItem.WIDGET_DIG_VALUE_BG_COLOR, new Color(display, RGB_WHITE));
		setColor(ThemeItem.WIDGET_DIG_VALUE_FG_COLOR, new Color(display, RGB_VERY_DARK_SLATE));
		setColor(ThemeItem.WIDGET_DIG_VALUE_IN_TRIGGER_RANGE_BG_COLOR, new Color(display, RGB_RED_2));
		setColor(ThemeItem.WIDGET_DIG_VALUE_IN_FG_COLOR, new Color(display, RGB_VERY_DARK_SLATE));
		setColor(ThemeItem.WIDGET_DIG_VALUE_NOT_IN_TRIGGER_RANGE_BG_COLOR, new Color(display, RGB_GREEN_2));
		setColor(ThemeItem.WIDGET_DIG_VALUE_OUT_FG_COLOR, new Color(display, RGB_VERY_DARK_SLATE));
		// XY widgets reuse the shared default colours too, while the plot area gets its own key so
		// it can differ from the widget body.
		setColor(ThemeItem.WIDGET_XY_BG_COLOR, defaultBgColor);
		setColor(ThemeItem.WIDGET_XY_FG_COLOR, defaultFgColor);
		Color plotsBgColor = PropertyManager.getColorProperty(display, "FordTheme.plotsBgColor", RGB_WHITE);
		setColor(ThemeItem.WIDGET_XY_PLOT_AREA_BG_COLOR, plotsBgColor);
		setColor(ThemeItem.WIDGET_XY_PLOT_AREA_FG_COLOR, new Color(display, RGB_BLUE));
		// The pale in-range and out-of-range tints come from properties, but their foregrounds
		// (RGB_RED_1, RGB_GREEN_1) are fixed. A configured background is not matched by a changed
		// foreground.
		Color xyInTriggerRangeBgColor = PropertyManager.getColorProperty(display, "FordTheme.xyInTriggerRangeBgColor", RGB_RED_3);
		setColor(ThemeItem.WIDGET_XY_IN_TRIGGER_RANGE_BG_COLOR, xyInTriggerRangeBgColor);
		setColor(ThemeItem.WIDGET_XY_IN_TRIGGER_RANGE_FG_COLOR, new Color(display, RGB_RED_1));
		Color xyNotInTriggerRangeBgColor = PropertyManager.getColorProperty(display,	"FordTheme.xyNotInTriggerRangeBgColor", RGB_GREEN_3);
		setColor(ThemeItem.WIDGET_XY_NOT_IN_TRIGGER_RANGE_BG_COLOR, xyNotInTriggerRangeBgColor);
		setColor(ThemeItem.WIDGET_XY_NOT_IN_TRIGGER_RANGE_FG_COLOR, new Color(display, RGB_GREEN_1));
		// Grid lines are very near white (245 per channel), so they stay faint on the default
		// white plot area.
		setColor(ThemeItem.WIDGET_XY_GRID_LINE_FG_COLOR, new Color(display, new RGB(245, 245, 245)));
		
		// The cascading menu uses three levels: a white menu with slate text, slate entry menus
		// with white text, and lighter slate items with black text that switch to the selection
		// colour.
		setColor(ThemeItem.WIDGET_CAS_MENU_BG_COLOR, new Color(display, RGB_WHITE));
		setColor(ThemeItem.WIDGET_CAS_MENU_FG_COLOR, new Color(display, RGB_SLATE));
		setColor(ThemeItem.WIDGET_CAS_MENU_ENTRY_MENU_BG_COLOR, new Color(display, RGB_SLATE));
		setColor(ThemeItem.WIDGET_CAS_MENU_ENTRY_MENU_FG_COLOR, new Color(display, RGB_WHITE));
		setColor(ThemeItem.WIDGET_CAS_MENU_ENTRY_ITEM_BG_COLOR, new Color(display, RGB_SLATE_SCREEN));
		setColor(ThemeItem.WIDGET_CAS_MENU_ENTRY_ITEM_FG_COLOR, new Color(display, RGB_BLACK));
		setColor(ThemeItem.WIDGET_CAS_MENU_ENTRY_ITEM_SEL_BG_COLOR, new Color(display, RGB_HIGH_LIGHT));
		setColor(ThemeItem.WIDGET_CAS_MENU_ENTRY_ITEM_SEL_FG_COLOR, new Color(display, RGB_WHITE));
		// Login status reuses the plain red and the mid green used elsewhere for the
		// outside-trigger state.
		setColor(ThemeItem.LOGIN_ERROR_COLOR, new Color(display, RGB_RED));
		setColor(ThemeItem.LOGIN_OK_COLOR, new Color(display, RGB_GREEN_1));
		
		// Older histogram data defaults to a light grey (221 per channel) and the newest to pure
		// blue. Each has its own key, so either can be set alone.
		Color histoPreviousColor = PropertyManager.getColorProperty(display, "FordTheme.histoPreviousColor", RGB_GREY_13);
		setColor(ThemeItem.WIDGET_HISTO_OLD_COLOR, histoPreviousColor);

		Color histoLatestColor = PropertyManager.getColorProperty(display, "FordTheme.histoLatestColor", RGB_BLUE);
		setColor(ThemeItem.WIDGET_HISTO_NEW_COLOR, histoLatestColor);
		
		// Unavailable tools get grey (170) with white text and available ones a near-white
		// background with the dark blue-grey text.
		setColor(ThemeItem.TOOL_BOX_UNAVAILABLE_TOOL_BG_COLOR, new Color(display, new RGB(170, 170, 170)));
		setColor(ThemeItem.TOOL_BOX_UNAVAILABLE_TOOL_FG_COLOR, new Color(display, RGB_WHITE));
		setColor(ThemeItem.TOOL_BOX_AVAILABLE_TOOL_BG_COLOR, new Color(display, new RGB(235, 241, 241)));
		setColor(ThemeItem.TOOL_BOX_AVAILABLE_TOOL_FG_COLOR, new Color(display, new RGB(35, 71, 95)));
		
		// The bar graph and plot series 1 both default to RGB_DARK_BLUE but use separate keys and
		// lookups. Changing one leaves the other at its own value.
		Color bargraphBarColor = PropertyManager.getColorProperty(display, "FordTheme.bargraphBarColor", RGB_DARK_BLUE);
		setColor(ThemeItem.WIDGET_BARGRAPH_BAR_COLOR, bargraphBarColor);
		Color plotColor1 = PropertyManager.getColorProperty(display, "FordTheme.plotSeries1Color", RGB_DARK_BLUE);
		setColor(ThemeItem.WIDGET_PLOT_1_COLOR, plotColor1);
		Color plotColor2 = PropertyManager.getColorProperty(display, "FordTheme.plotSeries2Color", RGB_PURPLE);
		setColor(ThemeItem.WIDGET_PLOT_2_COLOR, plotColor2);
		Color plotColor3 = PropertyManager.getColorProperty(display, "FordTheme.plotSeries3Color", RGB_BROWN);
		setColor(ThemeItem.WIDGET_PLOT_3_COLOR, plotColor3);
		Color plotColor4 = PropertyManager.getColorProperty(display, "FordTheme.plotSeries4Color", RGB_ORANGE);
		setColor(ThemeItem.WIDGET_PLOT_4_COLOR, plotColor4);
		// Fixed lead colours. The blue and yellow use RGB_LIGHT_BLUE and RGB_DARK_YELLOW rather
		// than the pure RGB_BLUE and RGB_YELLOW.
		setColor(ThemeItem.PRB_LEAD_RED_COLOR, new Color(display, RGB_RED));
		setColor(ThemeItem.PRB_LEAD_BLUE_COLOR, new Color(display, RGB_LIGHT_BLUE));
		setColor(ThemeItem.PRB_LEAD_GREEN_COLOR, new Color(display, RGB_DARK_GREEN));
		setColor(ThemeItem.PRB_LEAD_YELLOW_COLOR, new Color(display, RGB_DARK_YELLOW));
		// Found-widget highlighting defaults to a yellow background with red text. Both are read
		// from properties, so they can be set separately.
		Color widgetFoundBgColor = PropertyManager.getColorProperty(display, "FordTheme.widgetFoundBgColor", RGB_YELLOW);
		setColor(ThemeItem.WIDGET_FOUND_BG_COLOR, widgetFoundBgColor);
		Color widgetFoundFgColor = PropertyManager.getColorProperty(display, "FordTheme.widgetFoundFgColor", RGB_RED);
		setColor(ThemeItem.WIDGET_FOUND_FG_COLOR, widgetFoundFgColor);
		// The last lookup. The selected-widget border defaults to black and is read from
		// properties like the other configurable entries.
		Color widgetSelBorderColor = PropertyManager.getColorProperty(display, "FordTheme.widgetSelBorderColor", RGB_BLACK);
		setColor(ThemeItem.WIDGET_SEL_BORDER_COLOR, widgetSelBorderColor);
	}
}
