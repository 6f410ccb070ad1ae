package com.melbevan.fdt.hmi.datalogger.livedisplay.popup;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.datalogger.livedisplay.RangeLimit;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

/**
 * Generic class that keep a tab container reference and fix the look and dimensions of the popup based on
 * the {@link BaseSettingsPopupOptions} object.
 */
public class BaseSettingsPopup extends DialogPopup
{
    /** Tab options to apply on the tab container to be added in a concrete class.  */
    protected TabOptions options;

    /**
     * Array of objects which provide a mapping between a vehicle limit and a translateableText label for
     * display.
     */
    protected final RangeLimit rangeLimit[] = new RangeLimit[5];

    /**
     * Create a new settings popup by calling the {@code DialogPopup} constructor with pre-defined options.
     * @param title The popup title
     */
    public BaseSettingsPopup(String title)
    {
        // The popup width is 600 scaled by DisplayScaling.scaleToDpiX, so the on-screen width
        // follows the display DPI rather than a fixed pixel count.
        super(new BaseSettingsPopupOptions(title), DisplayScaling.scaleToDpiX(600));

        // Set the tab options to have a consistent UI for the tab container
        options = new TabOptions();
        // Colours come from the theme set up by DialogPopup, so this must run after the super
        // constructor. Subclasses apply these options when they add their tab container.
        options.setTabBarBackgroundColor(theme.getColor(ThemeItem.APP_TAB_BAR_BG_COLOR_1));
        options.setTabItemBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_BG_COLOR_1));
        options.setTabItemSelectedBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_SEL_BG_COLOR_1));
        // Disabled and enabled tab text use the same theme colour item, so a disabled tab is not
        // told apart by its text colour.
        options.setTabItemDisabledForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        options.setTabItemForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        options.setTabPaneBackgroundColor(theme.getColor(ThemeItem.APP_TAB_PANE_BG_COLOR_1));
    }

    /**
     * Initialise the array of objects which provide a mapping between {@link RangeLimitsType} vehicle limits
     * and associate each of them with a translateableText key.
     */
    protected void initialiseRangeLimitTypes()
    {
        // The array is fixed at five entries, indices 0 to 4. Either initialiser overwrites all
        // five, so whichever runs last wins. Entries stay null until a subclass calls one of them.
        rangeLimit[0] = new RangeLimit(RangeLimitsType.NONE, "datalogger.settings.triggers.limittype.none");
        rangeLimit[1] = new RangeLimit(RangeLimitsType.UPPER, "datalogger.settings.triggers.limittype.lower");
        rangeLimit[2] = new RangeLimit(RangeLimitsType.LOWER, "datalogger.settings.triggers.limittype.upper");
        rangeLimit[3] = new RangeLimit(RangeLimitsType.INSIDE, "datalogger.settings.triggers.limittype.inside");
        rangeLimit[4] = new RangeLimit(RangeLimitsType.OUTSIDE, "datalogger.settings.triggers.limittype.outside");
    }

    /**
     * Initialise the array of objects which provide a mapping between {@code CFR RangeLimitsType} vehicle limits
     * and associate each of them with a translateableText key.
     */
    protected void initialiseCFRRangeLimitTypes()
    {
        // Same limit types and order as the data logger set. Only NONE keeps the shared datalogger
        // key; the other four use cfr keys.
        rangeLimit[0] = new RangeLimit(RangeLimitsType.NONE, "datalogger.settings.triggers.limittype.none");
        rangeLimit[1] = new RangeLimit(RangeLimitsType.UPPER, "cfr.settings.triggers.limittype.lower");
        rangeLimit[2] = new RangeLimit(RangeLimitsType.LOWER, "cfr.settings.triggers.limittype.upper");
        rangeLimit[3] = new RangeLimit(RangeLimitsType.INSIDE, "cfr.settings.triggers.limittype.inside");
        rangeLimit[4] = new RangeLimit(RangeLimitsType.OUTSIDE, "cfr.settings.triggers.limittype.outside");
    }
}
