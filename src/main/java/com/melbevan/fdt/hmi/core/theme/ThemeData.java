/*
 * Turns a map of theme variables into SWT colors, fonts and typed attributes for one display, and
 * keeps them for lookup by enum key. The constructor reads every variable once: strings strip
 * surrounding quotes, booleans and integers parse with fallbacks, colors parse "#RRGGBB" hex, and
 * values beginning with "$" are followed as references to other variables. All Color and Font
 * objects created here belong to this object and are disposed together by a listener on the
 * display's Dispose event. Getters only read the prepared maps, except getColor, which in remote
 * diagnosis mode first replaces the RD_COLOR entry from a property.
 */
package com.melbevan.fdt.hmi.core.theme;

import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ThemeData object provides access to theme specific data such as Color
 */
public class ThemeData {

	/**
	 * Face name given to every theme font, whatever face the reference shell uses.
	 */
	public static final String DEFAULT_FONT_NAME = "Arial";

	private static final transient Logger LOG = LoggerFactory.getLogger(ThemeData.class);

	/**
	 * Raw variable map kept as passed in; all lookups and dumpTheme read from it, so later changes
	 * to the caller's map show up in dumpTheme but not in colors, fonts or attributes already
	 * built.
	 */
	private Map<String, String> themeVariables;

	private String themeId;

	private String iconSet;

	/**
	 * Holds one Color per key, each made by this object on the stored display, and all of them are
	 * disposed in displayDisposed.
	 */
	private Map<ThemeColor, Color> themeColors = new HashMap<ThemeColor, Color>();

	/**
	 * Values are Boolean or Integer objects, which getBooleanAttribute and getIntegerAttribute
	 * tell apart with instanceof.
	 */
	private Map<ThemeAttribute, Object> themeAttributes = new HashMap<ThemeAttribute, Object>();

	/**
	 * Filled by createFonts with one Font per ThemeFonts constant; disposed with the colors.
	 */
	private Map<ThemeFonts, Font> themeFonts = new HashMap<ThemeFonts, Font>();

	/**
	 * Needed by getColorVariableValue and getColor to create colors, so it must be assigned before
	 * the first color is read.
	 */
	private Display display;

	/**
	 * Fallback RGB handed to PropertyManager when the remote tab color property gives no value.
	 */
	private static final RGB DEFAULT_RD_COLOR_VALUE = new RGB(108, 22, 15);

	/**
	 * Property key read on each getColor call while remote diagnosis is active.
	 */
	private static final String DEFAULT_RD_COLOR_KEY = "Remote.TabColor";

	/**
	 * Constructs a ThemeData object containing the theme variables. display parameter need to be disposed centrally.
	 * 
	 * @param themeVariables
	 * @param display
	 */
	public ThemeData(Map<String, String> themeVariables, Display display, Shell referenceShell) {
		// attach display listener to dispose resources on display.dispose()
		display.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Runs when the display is disposed and releases every color and font held in the
				// maps; the listener is attached before any resource is created, so nothing built
				// below is left out.
				displayDisposed();
			}
		});

		// Must be stored before any variable lookup, because every helper below reads this map.
		this.themeVariables = themeVariables;
		// Assigned before the color lookups below, since getColorVariableValue builds each Color
		// on this display.
		this.display = display;
		// Read with the plain string lookup, so a "$" reference is not followed; quotes are
		// stripped, e.g. "\"dark\"" becomes dark, and the literal default is used when the
		// variable is absent.
		this.themeId = getStringVariableValue("$fdt-theme-id", "UKNOWN");
		// Stays null when the theme defines no icon set.
		this.iconSet = getStringVariableValue("$fdt-icon-set", null);
		// Each lookup creates a new Color; a variable that is missing, lacks a leading "#" or
		// holds bad hex gives black, so every key here maps to a non-null Color.
		this.themeColors.put(ThemeColor.BLACK, getColorVariableValue("$fdt-rgb-black"));
		this.themeColors.put(ThemeColor.BLUE, getColorVariableValue("$fdt-rgb-blue"));
		this.themeColors.put(ThemeColor.GREEN, getColorVariableValue("$fdt-rgb-green"));
		this.themeColors.put(ThemeColor.GREY_DARK, getColorVariableValue("$fdt-rgb-grey-dark"));
		this.themeColors.put(ThemeColor.GREY, getColorVariableValue("$fdt-rgb-grey"));
		this.themeColors.put(ThemeColor.GREY_LIGHT, getColorVariableValue("$fdt-rgb-grey-light"));
		this.themeColors.put(ThemeColor.ORANGE, getColorVariableValue("$fdt-rgb-orange"));
		this.themeColors.put(ThemeColor.RED, getColorVariableValue("$fdt-rgb-red"));
		this.themeColors.put(ThemeColor.WHITE, getColorVariableValue("$fdt-rgb-white"));
		this.themeColors.put(ThemeColor.YELLOW, getColorVariableValue("$fdt-rgb-yellow"));
        this.themeColors.put(ThemeColor.PALE_GOLD, getColorVariableValue("$fdt-rgb-pale-gold"));
        this.themeColors.put(ThemeColor.CORN_SILK, getColorVariableValue("$fdt-rgb-corn-silk"));
        this.themeColors.put(ThemeColor.INFO, getColorVariableValue("$fdt-info"));
        this.themeColors.put(ThemeColor.WARNING, getColorVariableValue("$fdt-warning"));
        // Reads the same variable as RED, so ERROR and RED are two separate Color objects with
        // equal RGB values.
        this.themeColors.put(ThemeColor.ERROR, getColorVariableValue("$fdt-rgb-red"));
        this.themeColors.put(ThemeColor.BEEP, getColorVariableValue("$fdt-beep"));
		this.themeColors.put(ThemeColor.HOST_HEADER_BACKGROUND, getColorVariableValue("$fdt-host-header-background"));
		this.themeColors.put(ThemeColor.HOST_HEADER_FOREGROUND, getColorVariableValue("$fdt-host-header-foreground"));
		this.themeColors.put(ThemeColor.HOST_HEADER_BUTTON_BACKGROUND,
				getColorVariableValue("$fdt-host-header-button-background"));
		this.themeColors.put(ThemeColor.HOST_FOOTER_BACKGROUND, getColorVariableValue("$fdt-host-footer-background"));
		this.themeColors.put(ThemeColor.HOST_FOOTER_FOREGROUND, getColorVariableValue("$fdt-host-footer-foreground"));
		this.themeColors.put(ThemeColor.HOST_BACKGROUND, getColorVariableValue("$fdt-host-background"));
		this.themeColors.put(ThemeColor.HOST_FOREGROUND, getColorVariableValue("$fdt-host-foreground"));
		this.themeColors.put(ThemeColor.HOST_TAB_BAR_BACKGROUND, getColorVariableValue("$fdt-host-tab-bar-background"));
		this.themeColors.put(ThemeColor.HOST_TAB_BAR_FOREGROUND, getColorVariableValue("$fdt-host-tab-bar-foreground"));
		this.themeColors.put(ThemeColor.HOST_TAB_ITEM_BACKGROUND,
				getColorVariableValue("$fdt-host-tab-item-background"));
		this.themeColors.put(ThemeColor.HOST_TAB_ITEM_FOREGROUND,
				getColorVariableValue("$fdt-host-tab-item-foreground"));
		this.themeColors.put(ThemeColor.HOST_TAB_ITEM_SELECTED_BACKGROUND,
				getColorVariableValue("$fdt-host-tab-item-selected-background"));
		this.themeColors.put(ThemeColor.HOST_TAB_ITEM_SELECTED_FOREGROUND,
				getColorVariableValue("$fdt-host-tab-item-selected-foreground"));
		this.themeColors.put(ThemeColor.HOST_TAB_ITEM_BORDER, getColorVariableValue("$fdt-host-tab-item-border"));
		this.themeColors.put(ThemeColor.HOST_TAB_ITEM_RIGHT_SEPARATOR,
				getColorVariableValue("$fdt-host-tab-item-right-separator"));
		this.themeColors.put(ThemeColor.HOST_TAB_ITEM_LEFT_SEPARATOR,
				getColorVariableValue("$fdt-host-tab-item-left-separator"));
		this.themeColors.put(ThemeColor.HOST_TAB_PANE_BACKGROUND,
				getColorVariableValue("$fdt-host-tab-pane-background"));
		// Initial value only; getColor overwrites this entry whenever remote diagnosis is active.
		this.themeColors.put(ThemeColor.RD_COLOR, getColorVariableValue("$fdt-rgb-red-dark"));
		this.themeColors.put(ThemeColor.APP_TAB_BAR_BACKGROUND, getColorVariableValue("$fdt-app-tab-bar-background"));
		this.themeColors.put(ThemeColor.APP_TAB_BAR_FOREGROUND, getColorVariableValue("$fdt-app-tab-bar-foreground"));
		this.themeColors.put(ThemeColor.APP_TAB_ITEM_BACKGROUND, getColorVariableValue("$fdt-app-tab-item-background"));
		this.themeColors.put(ThemeColor.APP_TAB_ITEM_FOREGROUND, getColorVariableValue("$fdt-app-tab-item-foreground"));
		this.themeColors.put(ThemeColor.APP_TAB_ITEM_DISABLED_FOREGROUND,
				getColorVariableValue("$fdt-app-tab-item-disabled-foreground"));
		this.themeColors.put(ThemeColor.APP_TAB_ITEM_SELECTED_BACKGROUND,
				getColorVariableValue("$fdt-app-tab-item-selected-background"));
		this.themeColors.put(ThemeColor.APP_TAB_ITEM_SELECTED_FOREGROUND,
				getColorVariableValue("$fdt-app-tab-item-selected-foreground"));
		this.themeColors.put(ThemeColor.APP_TAB_ITEM_BORDER, getColorVariableValue("$fdt-app-tab-item-border"));
		this.themeColors.put(ThemeColor.APP_TAB_OUTLINE, getColorVariableValue("$fdt-app-tab-outline"));
		this.themeColors.put(ThemeColor.APP_TAB_PANE_BACKGROUND,
				getColorVariableValue("$fdt-app-tab-pane-background"));

		this.themeColors.put(ThemeColor.APP_SUB_TAB_BAR_BACKGROUND, getColorVariableValue("$fdt-app-sub-tab-bar-background"));
		this.themeColors.put(ThemeColor.APP_SUB_TAB_BAR_FOREGROUND, getColorVariableValue("$fdt-app-sub-tab-bar-foreground"));
		this.themeColors.put(ThemeColor.APP_SUB_TAB_ITEM_BACKGROUND, getColorVariableValue("$fdt-app-sub-tab-item-background"));
		this.themeColors.put(ThemeColor.APP_SUB_TAB_ITEM_FOREGROUND, getColorVariableValue("$fdt-app-sub-tab-item-foreground"));
		this.themeColors.put(ThemeColor.APP_SUB_TAB_ITEM_SELECTED_BACKGROUND,
				getColorVariableValue("$fdt-app-sub-tab-item-selected-background"));
		this.themeColors.put(ThemeColor.APP_SUB_TAB_ITEM_SELECTED_FOREGROUND,
				getColorVariableValue("$fdt-app-sub-tab-item-selected-foreground"));

		this.themeColors.put(ThemeColor.APP_SUB_TAB_ITEM_BORDER, getColorVariableValue("$fdt-app-sub-tab-item-border"));
		this.themeColors.put(ThemeColor.APP_SUB_TAB_OUTLINE, getColorVariableValue("$fdt-app-sub-tab-outline"));
		this.themeColors.put(ThemeColor.APP_SUB_TAB_PANE_BACKGROUND, getColorVariableValue("$fdt-app-sub-tab-pane-background"));

		this.themeColors.put(ThemeColor.APP_BORDER, getColorVariableValue("$fdt-app-border"));
		this.themeColors.put(ThemeColor.APP_BACKGROUND, getColorVariableValue("$fdt-app-background"));
		this.themeColors.put(ThemeColor.APP_FOREGROUND, getColorVariableValue("$fdt-app-foreground"));
		this.themeColors.put(ThemeColor.APP_HEADER_BACKGROUND, getColorVariableValue("$fdt-app-header-background"));
		this.themeColors.put(ThemeColor.APP_HEADER_FOREGROUND, getColorVariableValue("$fdt-app-header-foreground"));
		this.themeColors.put(ThemeColor.APP_FOOTER_BACKGROUND, getColorVariableValue("$fdt-app-footer-background"));
		this.themeColors.put(ThemeColor.APP_FOOTER_FOREGROUND, getColorVariableValue("$fdt-app-footer-foreground"));
		this.themeColors.put(ThemeColor.APP_CMD_BAR_BACKGROUND, getColorVariableValue("$fdt-app-cmd-bar-background"));
		this.themeColors.put(ThemeColor.APP_CMD_BAR_FOREGROUND, getColorVariableValue("$fdt-app-cmd-bar-foreground"));
		this.themeColors.put(ThemeColor.APP_CMD_BAR_LABEL_TEXT, getColorVariableValue("$fdt-app-cmd-bar-text"));
		this.themeColors.put(ThemeColor.APP_CMD_BAR_BORDER, getColorVariableValue("$fdt-app-cmd-bar-border"));
		this.themeColors.put(ThemeColor.APP_PANEL_BACKGROUND, getColorVariableValue("$fdt-app-panel-background"));
		this.themeColors.put(ThemeColor.APP_PANEL_FOREGROUND, getColorVariableValue("$fdt-app-panel-foreground"));
		this.themeColors.put(ThemeColor.APP_PANEL_HEADER_BACKGROUND,
				getColorVariableValue("$fdt-app-panel-header-background"));
		this.themeColors.put(ThemeColor.APP_PANEL_HEADER_FOREGROUND,
				getColorVariableValue("$fdt-app-panel-header-foreground"));

		this.themeColors.put(ThemeColor.CONTROL_BACKGROUND, getColorVariableValue("$fdt-control-background"));
		this.themeColors.put(ThemeColor.CONTROL_FOREGROUND, getColorVariableValue("$fdt-control-foreground"));
		this.themeColors.put(ThemeColor.CONTROL_SELECTED_BACKGROUND, getColorVariableValue("$fdt-control-selected-background"));
		this.themeColors.put(ThemeColor.CONTROL_SELECTED_FOREGROUND, getColorVariableValue("$fdt-control-selected-foreground"));
		this.themeColors.put(ThemeColor.BUTTON_BACKGROUND, getColorVariableValue("$fdt-button-background"));
		this.themeColors.put(ThemeColor.BUTTON_GRADIENT_BACKGROUND_1,
				getColorVariableValue("$fdt-button-gradient-background-1"));
		this.themeColors.put(ThemeColor.BUTTON_GRADIENT_BACKGROUND_2,
				getColorVariableValue("$fdt-button-gradient-background-2"));
		this.themeColors.put(ThemeColor.BUTTON_FOREGROUND, getColorVariableValue("$fdt-button-foreground"));
		this.themeColors.put(ThemeColor.BUTTON_BORDER, getColorVariableValue("$fdt-button-border"));
		this.themeColors.put(ThemeColor.BUTTON_HOVER_BACKGROUND, getColorVariableValue("$fdt-button-hover-background"));
		this.themeColors.put(ThemeColor.BUTTON_PROGRESS_BACKGROUND,
				getColorVariableValue("$fdt-button-progress-background"));
		this.themeColors.put(ThemeColor.BUTTON_SELECTED_BACKGROUND,
				getColorVariableValue("$fdt-button-selected-background"));
		this.themeColors.put(ThemeColor.BUTTON_DEPRESSED_BACKGROUND,
				getColorVariableValue("$fdt-button-depressed-background"));
		this.themeColors.put(ThemeColor.BUTTON_DEFAULT_ROUTE_BACKGROUND,
				getColorVariableValue("$fdt-button-default-route-background"));
		this.themeColors.put(ThemeColor.BUTTON_DEFAULT_ROUTE_GRADIENT_BACKGROUND_1,
				getColorVariableValue("$fdt-button-default-route-gradient-background-1"));
		this.themeColors.put(ThemeColor.BUTTON_DEFAULT_ROUTE_GRADIENT_BACKGROUND_2,
				getColorVariableValue("$fdt-button-default-route-gradient-background-2"));
		this.themeColors.put(ThemeColor.BUTTON_DEFAULT_ROUTE_FOREGROUND,
				getColorVariableValue("$fdt-button-default-route-foreground"));
		this.themeColors.put(ThemeColor.BUTTON_DEFAULT_ROUTE_BORDER,
				getColorVariableValue("$fdt-button-default-route-border"));
		this.themeColors.put(ThemeColor.BUTTON_DEFAULT_ROUTE_HOVER_BACKGROUND,
				getColorVariableValue("$fdt-button-default-route-hover-background"));
		this.themeColors.put(ThemeColor.BUTTON_DEFAULT_ROUTE_PROGRESS_BACKGROUND,
				getColorVariableValue("$fdt-button-default-route-progress-background"));
		this.themeColors.put(ThemeColor.BUTTON_DEFAULT_ROUTE_SELECTED_BACKGROUND,
				getColorVariableValue("$fdt-button-default-route-selected-background"));
		this.themeColors.put(ThemeColor.BUTTON_DEFAULT_ROUTE_DEPRESSED_BACKGROUND,
				getColorVariableValue("$fdt-button-default-route-depressed-background"));
		// Primary button keys use the "$btn-" prefix instead of "$fdt-"; the theme must define
		// them under those exact names or the colors fall back to black.
		this.themeColors.put(ThemeColor.BUTTON_PRIMARY_HOVER,
				getColorVariableValue("$btn-primary-hover"));
		this.themeColors.put(ThemeColor.BUTTON_PRIMARY_HOVER_DISABLED,
				getColorVariableValue("$btn-primary-disabled-hover"));

		this.themeColors.put(ThemeColor.BUTTON_CMD_BAR_BACKGROUND,
				getColorVariableValue("$fdt-button-cmd-bar-background"));
		this.themeColors.put(ThemeColor.BUTTON_CMD_BAR_GRADIENT_BACKGROUND_1,
				getColorVariableValue("$fdt-button-cmd-bar-gradient-background-1"));
		this.themeColors.put(ThemeColor.BUTTON_CMD_BAR_GRADIENT_BACKGROUND_2,
				getColorVariableValue("$fdt-button-cmd-bar-gradient-background-2"));
		this.themeColors.put(ThemeColor.BUTTON_CMD_BAR_FOREGROUND,
				getColorVariableValue("$fdt-button-cmd-bar-foreground"));
		this.themeColors.put(ThemeColor.BUTTON_CMD_BAR_BORDER, getColorVariableValue("$fdt-button-cmd-bar-border"));
		this.themeColors.put(ThemeColor.BUTTON_CMD_BAR_HOVER_BACKGROUND,
				getColorVariableValue("$fdt-button-cmd-bar-hover-background"));
		this.themeColors.put(ThemeColor.BUTTON_CMD_BAR_PROGRESS_BACKGROUND,
				getColorVariableValue("$fdt-button-cmd-bar-progress-background"));
		this.themeColors.put(ThemeColor.BUTTON_CMD_BAR_SELECTED_BACKGROUND,
				getColorVariableValue("$fdt-button-cmd-bar-selected-background"));
		this.themeColors.put(ThemeColor.BUTTON_CMD_BAR_DEPRESSED_BACKGROUND,
				getColorVariableValue("$fdt-button-cmd-bar-depressed-background"));

		this.themeColors.put(ThemeColor.BUTTON_PRIMARY_BACKGROUND,
				getColorVariableValue("$btn-primary-bg"));
		this.themeColors.put(ThemeColor.BUTTON_PRIMARY_FOREGROUND,
				getColorVariableValue("$btn-primary-fg"));
		this.themeColors.put(ThemeColor.BUTTON_PRIMARY_BACKGROUND_DISABLED,
				getColorVariableValue("$btn-primary-disabled-bg"));
		this.themeColors.put(ThemeColor.BUTTON_PRIMARY_FOREGROUND_DISABLED,
				getColorVariableValue("$btn-primary-disabled-fg"));

		this.themeColors.put(ThemeColor.TABLE_BACKGROUND, getColorVariableValue("$fdrs-table-border"));
		this.themeColors.put(ThemeColor.TABLE_FOREGROUND, getColorVariableValue("$fdt-app-tab-outline"));
		this.themeColors.put(ThemeColor.TABLE_ROW_ODD_BACKGROUND,
				getColorVariableValue("$fdt-table-row-odd-background"));
		this.themeColors.put(ThemeColor.TABLE_ROW_EVEN_BACKGROUND,
				getColorVariableValue("$fdt-table-row-even-background"));
		this.themeColors.put(ThemeColor.TABLE_ROW_FOREGROUND,
				getColorVariableValue("$fdt-table-row-foreground"));
		this.themeColors.put(ThemeColor.TABLE_ROW_SELECTED_BACKGROUND, getColorVariableValue("$fdt-table-row-selected-background"));
		this.themeColors.put(ThemeColor.TABLE_ROW_SELECTED_FOREGROUND, getColorVariableValue("$fdt-table-row-selected-foreground"));
        this.themeColors.put(ThemeColor.TABLE_ROW_SELECTED_BACKGROUND_SPANISH_GRAY,
                getColorVariableValue("$fdt-ford-eu-spanish-gray"));
        this.themeColors.put(ThemeColor.TABLE_MAIN_SELECTED, getColorVariableValue("$fdt-table-main-selected"));

		// Every attribute is stored with a non-null default (false or 0), so getAttribute returns
		// null only for keys never put here.
		this.themeAttributes.put(ThemeAttribute.APP_TAB_ITEM_BORDER_SHOW,
				getBooleanVariableValue("$fdt-app-tab-item-border-show", false));
		// A width that is not a plain integer, e.g. "2px", fails to parse and stays 0.
		this.themeAttributes.put(ThemeAttribute.APP_TAB_ITEM_BORDER_WIDTH,
				getIntegerVariableValue("$fdt-app-tab-item-border-width", 0));
		this.themeAttributes.put(ThemeAttribute.APP_TAB_OUTLINE_SHOW,
				getBooleanVariableValue("$fdt-app-tab-outline-show", false));

		this.themeAttributes.put(ThemeAttribute.APP_SUB_TAB_ITEM_BORDER_SHOW,
				getBooleanVariableValue("$fdt-app-sub-tab-item-border-show", false));
		this.themeAttributes.put(ThemeAttribute.APP_SUB_TAB_ITEM_BORDER_WIDTH,
				getIntegerVariableValue("$fdt-app-sub-tab-item-border-width", 0));
		this.themeAttributes.put(ThemeAttribute.APP_SUB_TAB_OUTLINE_SHOW,
				getBooleanVariableValue("$fdt-app-sub-tab-outline-show", false));

		this.themeAttributes.put(ThemeAttribute.BUTTON_BORDER_SHOW,
				getBooleanVariableValue("$fdt-button-border-show", false));
		this.themeAttributes.put(ThemeAttribute.BUTTON_BORDER_WIDTH,
				getIntegerVariableValue("$fdt-button-border-width", 0));
		this.themeAttributes.put(ThemeAttribute.BUTTON_SHOW_GRADIENT,
				getBooleanVariableValue("$fdt-button-show-gradient", false));
		this.themeAttributes.put(ThemeAttribute.BUTTON_DEFAULT_ROUTE_BORDER_SHOW,
				getBooleanVariableValue("$fdt-button-default-route-border-show", false));
		this.themeAttributes.put(ThemeAttribute.BUTTON_DEFAULT_ROUTE_BORDER_WIDTH,
				getIntegerVariableValue("$fdt-button-default-route-border-width", 0));
		this.themeAttributes.put(ThemeAttribute.BUTTON_DEFAULT_ROUTE_SHOW_GRADIENT,
				getBooleanVariableValue("$fdt-button-default-route-gradient", false));
		this.themeAttributes.put(ThemeAttribute.BUTTON_CMD_BAR_BORDER_SHOW,
				getBooleanVariableValue("$fdt-button-cmd-bar-border-show", false));
		this.themeAttributes.put(ThemeAttribute.BUTTON_CMD_BAR_BORDER_WIDTH,
				getIntegerVariableValue("$fdt-button-cmd-bar-border-width", 0));
		this.themeAttributes.put(ThemeAttribute.BUTTON_CMD_BAR_SHOW_GRADIENT,
				getBooleanVariableValue("$fdt-button-cmd-bar-gradient", false));

		// Fonts come last; they only need the variables and the reference shell, not the colors.
		createFonts(display, referenceShell);

	}

	/**
	 * Builds one font per ThemeFonts constant from the reference shell's font, overriding height
	 * and style from theme variables and forcing the face name.
	 */
	private void createFonts(Display display, Shell referenceShell) {

		// Each constant supplies variable names through getHeight and getStyle, not the values
		// themselves.
		for (ThemeFonts themeFont : ThemeFonts.values()) {
			// Read again on every pass so each font starts from the shell's font data rather than
			// from edits made for the previous constant; only element zero is used.
			FontData[] referenceFontData = referenceShell.getFont().getFontData();
			// Falls back to the shell's own height when the variable is missing or not an integer;
			// e.g. a value of "14" gives a 14 point font.
			referenceFontData[0].setHeight(getIntegerVariableValue(themeFont.getHeight(), referenceFontData[0].getHeight()));
			// Style is taken as a raw SWT style integer, e.g. 1 for SWT.BOLD, with the shell's
			// style as fallback.
			referenceFontData[0].setStyle(getIntegerVariableValue(themeFont.getStyle(), referenceFontData[0].getStyle()));
			referenceFontData[0].setName(DEFAULT_FONT_NAME);
			// The new Font is owned here and disposed with the display.
			themeFonts.put(themeFont, new Font(display, referenceFontData[0]));
		}
	}

	/**
	 * Disposes everything this object allocated; after it runs, the maps still hold the disposed
	 * objects, so callers must not use them.
	 */
	private void displayDisposed() {
		for (Color color : themeColors.values()) {
			color.dispose();
		}
		for (Font font : themeFonts.values()) {
			font.dispose();
		}

	}

	/**
	 * Returns the ID of the current theme
	 * 
	 * @return Theme ID
	 */
	public String getThemeId() {
		return themeId;
	}

	/**
	 * Returns the ID of the current icon set
	 * 
	 * @return Icon set ID
	 */
	public String getIconSet() {
		return iconSet;
	}

	/**
	 * Returns a theme dependent font
	 */
	public Font getFont(ThemeFonts themeFont) {
		// Returns null for a constant not created by createFonts; every ThemeFonts value is
		// created there, so this only returns null for a null argument.
		return themeFonts.get(themeFont);
	}

	/**
	 * Returns a theme dependent color
	 */
	public Color getColor(ThemeColor themeColor) {
	    // In remote diagnosis mode the RD_COLOR entry is replaced on every call, even when a
	    // different key is requested, so it reflects the current property value.
	    if(RemoteDiagManager.isRemoteDiag()){
	        // A new Color is created from the property or from the default RGB and put in place of
	        // the previous RD_COLOR entry.
	        setColor(PropertyManager.getColorProperty(this.display, DEFAULT_RD_COLOR_KEY, DEFAULT_RD_COLOR_VALUE));
	        return themeColors.get(themeColor);
        }
		return themeColors.get(themeColor);
	}

	/**
	 * Sets a theme dependent color
	 */
	private void setColor(Color color) {
		// Only the RD_COLOR entry can be changed after construction.
		themeColors.put(ThemeColor.RD_COLOR, color);
	}

	/**
	 * Returns a theme attribute
	 */
	public Object getAttribute(ThemeAttribute themeAttribute) {
		// Gives the stored Boolean or Integer object, or null if the key was never stored.
		return themeAttributes.get(themeAttribute);
	}

	/**
	 * Returns a boolean theme attribute.
	 */
	public Boolean getBooleanAttribute(ThemeAttribute attribute, Boolean defaultValue) {
		Boolean result = defaultValue;
		Object value = getAttribute(attribute);
		// A value of the wrong type, e.g. an Integer stored under a boolean attribute, yields the
		// default rather than failing with a cast error.
		if (value != null && value instanceof Boolean) {
			result = (Boolean) value;
		}
		return result;
	}

	/**
	 * Returns an integer theme attribute. If the result is null or not an integer, then the default value is returned.
	 */
	public Integer getIntegerAttribute(ThemeAttribute attribute, Integer defaultValue) {
		Integer result = defaultValue;
		Object value = getAttribute(attribute);
		// Mirrors getBooleanAttribute: null or a non-Integer value yields the caller's default.
		if (value != null && value instanceof Integer) {
			result = (Integer) value;
		}
		return result;
	}

	/**
	 * Gets a String theme variable or a provided default value
	 * 
	 * @param token
	 * @param defaultValue
	 * @return Variable value or default value if variable doesn't exist
	 */
	private String getStringVariableValue(String token, String defaultValue) {
		// Unlike the other typed readers, this one uses the map directly and does not go through
		// getValue, so "$" references are returned as text.
		String result = defaultValue;

		String variableValue = themeVariables.get(token);

		if (variableValue != null) {
			// Opening and closing quotes are removed separately, so a value with just one of them
			// still loses it; "\"x" becomes x.
			if (variableValue.startsWith("\"")) {
				variableValue = variableValue.substring(1);
			}
			if (variableValue.endsWith("\"")) {
				variableValue = variableValue.substring(0, variableValue.length() - 1);
			}
			result = variableValue;
		}

		return result;
	}

	/**
	 * Gets a boolean theme variable or a provided default value
	 * 
	 * @param token
	 * @param defaultValue
	 * @return Variable value or default value if variable doesn't exist
	 */
	private Boolean getBooleanVariableValue(String token, Boolean defaultValue) {
		// Goes through getValue, so a "$" reference is followed to its final value before parsing.
		Boolean result = defaultValue;

		String variableValue = getValue(token);
		if (variableValue != null) {
			// Boolean.valueOf yields true only for "true" in any letter case; any other present
			// value, such as "yes" or "1", gives false, not the default.
			result = Boolean.valueOf(variableValue);
		}

		return result;
	}

	/**
	 * Gets an integer theme variable or a provided default value
	 * 
	 * @param token
	 * @param defaultValue
	 * @return Variable value or default value if variable doesn't exist
	 */
	private Integer getIntegerVariableValue(String token, Integer defaultValue) {
		// The default is kept when the variable is missing or cannot be parsed.
		Integer result = defaultValue;

		String variableValue = getValue(token);

		if (variableValue != null) {
			try {
				// Accepts only plain decimal text with an optional sign; "12px" or " 12" throw and
				// leave the default in place.
				result = Integer.parseInt(variableValue);
			} catch (NumberFormatException e) {
			}
		}

		return result;
	}

	/**
	 * Gets the integer value of a theme variable expressed as a hex string (same syntax as HTML/CSS)
	 * 
	 * @param token
	 * @param defaultValue
	 * @return Variable value or default value if variable doesn't exist
	 */
	private int getHexVariableValue(String token, int defaultValue) {
		// Only values starting with "#" are parsed; anything else keeps the default.
		int result = defaultValue;

		String variableValue = getValue(token);
		if (variableValue != null) {
			if (variableValue.startsWith("#")) {
				try {
					// The digits after "#" are read as one base 16 number, e.g. "#1A2B3C" gives
					// 0x1A2B3C; eight digits such as "#FF112233" exceed int range, throw, and
					// leave the default.
					result = Integer.parseInt(variableValue.substring(1), 16);
				} catch (NumberFormatException e) {
				}
			}
		}

		return result;
	}

	/**
	 * Gets a Color theme variable or black
	 * 
	 * @param token
	 *            Variable key
	 * @return Variable value or black if variable doesn't exist
	 */
	private Color getColorVariableValue(String token) {
		// Default 0 means black when the variable is missing or malformed.
		int colorValue = getHexVariableValue(token, 0);
		// Splits the packed value into bytes: 0x1A2B3C gives red 0x1A (26), green 0x2B (43), blue
		// 0x3C (60). A three digit value like "#FFF" is not expanded as in CSS; 0xFFF gives red 0,
		// green 15, blue 255.
		return new Color(this.display, new RGB((colorValue & 0x00FF0000) >> 16, (colorValue & 0x0000FF00) >> 8,
				(colorValue & 0x000000FF)));
	}

	/**
	 * Gets a theme variable, resolving any references to other theme variables
	 * 
	 * @param token
	 * @return Variable value or null if variable doesn't exist
	 */
	private String getValue(String token) {
		// Returns null when the token is absent; the callers then use their defaults.
		String result = themeVariables.get(token);

		// A value that itself starts with "$" is taken as the name of another variable and looked
		// up in turn, e.g. "$a" -> "$b" -> "#FF0000" ends at "#FF0000"; a reference to a missing
		// name ends in null.
		if (result != null && result.startsWith("$")) {
			result = getValue(result);
		}

		return result;
	}

	/**
	 * Dumps the theme's colors, attributes and variables to the log
	 * 
	 * @param verbose
	 */
	public void dumpTheme(boolean verbose) {

		// Logs the current state of the maps; if the display has already been disposed, the colors
		// read below are disposed ones.
		LOG.info("Theme ID: " + themeId);
		LOG.info("---------- COLORS ----------");
		for (Map.Entry<ThemeColor, Color> entry : themeColors.entrySet()) {
			ThemeColor key = entry.getKey();
			Color color = entry.getValue();
			// Writes each color back in hex form, e.g. red 26, green 43, blue 60 logs as
			// "#1A2B3C".
			LOG.info(String.format("%s #%02X%02X%02X", key, color.getRed(), color.getGreen(), color.getBlue()));
		}
		LOG.info("---------- ATTRIBUTES ----------");
		for (Map.Entry<ThemeAttribute, Object> entry : themeAttributes.entrySet()) {
			ThemeAttribute key = entry.getKey();
			Object attribute = entry.getValue();
			// Attributes log as their Boolean or Integer string form.
			LOG.info("{} {}", key, attribute);
		}
		LOG.info("---------- VARIABLES ----------");
		// Variables are logged raw, before quote stripping or reference resolution, so "$"
		// references appear as written.
		for (Map.Entry<String, String> entry : themeVariables.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			LOG.info("{}: {};", key, value);
		}

		LOG.info("----------");
	}

}
