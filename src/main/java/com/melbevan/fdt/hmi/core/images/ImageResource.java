/*
 * Maps symbolic icon names to image file names and opens those files as class-path streams. Each
 * constant holds only a bare file name, and getResourceAsStream(String) joins it to a folder
 * beside this class. It tries the folder named by the current theme's icon set first, then
 * DEFAULT_ICON_SET_BASE. The caller gets an open stream it must close, or null when neither folder
 * holds the file. The class keeps no mutable state, so the theme's icon set is read again on every
 * lookup.
 */
package com.melbevan.fdt.hmi.core.images;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;

import java.io.InputStream;

public class ImageResource {
    /**
     * Fallback folder, searched when the theme gives no icon set or when the theme's folder lacks
     * the requested file.
     */
    public static final String DEFAULT_ICON_SET_BASE = "defaulticonset";
	
	/**
	 * Only static constants and lookups are offered, so the private constructor blocks instances.
	 */
	private ImageResource() {
	}
		
	/**
	 * Each constant below is a file name with no folder and is only usable through
	 * getResourceAsStream, which adds the icon-set folder. Lookups inside a JAR are case-sensitive
	 * and exact, so the spelling must match the file on disk, or the lookup returns null.
	 */
	public static final String FDT_LOGO_32X32 = "fdt-logo-32x32.png";
	public static final String FDT_LOGO_64X64 = "fdt-logo-64x64.png";
	public static final String FDRS_TASKBAR_ICON = "fdrs-taskbar-icon.png";
	public static final String FORD_OVAL_SMALL = "ford-oval-small.png";
   public static final String FORD_OVAL_LARGE = "ford-oval-large.png";
	public static final String MINUS_32X32 = "minus-32x32.png";
	public static final String PLUS_32X32 = "plus-32x32.png";
	/**
	 * These name different files from FDT_CMD_BAR_ZOOM_IN and FDT_CMD_BAR_ZOOM_OUT further down,
	 * so the two pairs are not interchangeable.
	 */
	public static final String ZOOM_OUT="zoom-out.png";
	public static final String ZOOM_IN="zoom-in.png";
	public static final String FDT_HOST_HEADER_MENU = "fdt-host-header-menu.png";
	public static final String FDT_HOST_HEADER_LOGIN = "fdt-host-header-login.png";
	public static final String FDT_HOST_HEADER_VEHICLE = "fdt-host-header-vehicle.png";
	public static final String FDT_HOST_HEADER_TOOLS = "fdt-host-header-tools.png";
	public static final String FDT_HOST_HEADER_SETTINGS = "fdt-host-header-settings.png";
	public static final String FDT_HOST_HEADER_HELP = "fdt-host-header-help.png";
	public static final String FDT_HOST_HEADER_EXIT = "fdt-host-header-exit.png";
	/**
	 * Size variants are separate files, and nothing here scales an image, so each size must exist
	 * as its own file in the icon folder.
	 */
	public static final String FDT_HOST_HEADER_EXIT_SMALL = "fdt-host-header-exit-small.png";
    public static final String FDT_HOST_HEADER_EXIT_EXTRA_SMALL = "fdt-host-header-exit-extra-small.png";
	public static final String FDT_HOST_TOOL_BAR_VAL_CLIENT = "fdt-host-tool-bar-val-client.png";
	public static final String FDT_HOST_TOOL_BAR_VEHICLE = "fdt-host-tool-bar-vehicle.png";
	public static final String FDT_HOST_TOOL_BAR_TOOLBOX = "fdt-host-tool-bar-toolbox.png";
 	public static final String FDT_HOST_TOOL_BAR_TOOLS = "fdt-host-tool-bar-tools.png";
	/**
	 * TSB is upper case in the file name, so a lookup for fdt-host-tool-bar-tsb.png would not find
	 * this file inside a JAR.
	 */
	public static final String FDT_HOST_TOOL_BAR_TSB = "fdt-host-tool-bar-TSB.png";
	public static final String FDT_HOST_TOOL_BAR_SETTINGS = "fdt-host-tool-bar-settings.png";
	public static final String FDT_HOST_TOOL_BAR_HELP = "fdt-host-tool-bar-help.png";
	public static final String FDT_HOST_TOOL_BAR_DATA_LOGGER = "fdt-host-tool-bar-data-logger.png";
	public static final String FDT_HOST_TOOL_BAR_POWER_BALANCE = "fdt-host-tool-bar-power-balance.png";
	public static final String FDT_HOST_TOOL_BAR_HPFT="fdt-host-tool-bar-hp-fuel-test.png";
	public static final String FDT_HOST_TOOL_BAR_REL_COMPRESSION="fdt-host-tool-bar-relative-compression.png";
	public static final String FDT_HOST_TOOL_BAR_SELF_TEST = "fdt-host-tool-bar-self-test.png";
	public static final String FDT_HOST_TOOL_BAR_WORKFLOW = "fdt-host-tool-bar-workflow.png";
	public static final String FDT_HOST_TOOL_BAR_MEASUREMENT="fdt-host-tool-bar-measurement.png";

	/**
	 * The network, battery and VCI footer icons each come as a set of files, one per state.
	 */
	public static final String FDT_HOST_FOOTER_NETWORK_UNKNOWN = "fdt-host-footer-network-unknown.png";
	public static final String FDT_HOST_FOOTER_NETWORK_NOT_CONNECTED = "fdt-host-footer-network-not-connected.png";
	public static final String FDT_HOST_FOOTER_NETWORK_CONNECTED = "fdt-host-footer-network-connected.png";

	public static final String FDT_HOST_FOOTER_BATTERY_UNKNOWN = "fdt-host-footer-battery-unknown.png";
	public static final String FDT_HOST_FOOTER_BATTERY_GREEN = "fdt-host-footer-battery-green.png";
	public static final String FDT_HOST_FOOTER_BATTERY_AMBER = "fdt-host-footer-battery-amber.png";
	public static final String FDT_HOST_FOOTER_BATTERY_RED = "fdt-host-footer-battery-red.png";
	/**
	 * The PAUSED constant resolves to the battery-unavailable file, so no file with paused in its
	 * name is involved.
	 */
	public static final String FDT_HOST_FOOTER_BATTERY_PAUSED = "fdt-host-footer-battery-unavailable.png";

	public static final String FDT_HOST_FOOTER_VCI_UNKNOWN = "fdt-host-footer-vci-unknown.png";
	public static final String FDT_HOST_FOOTER_VCI_NOT_CONNECTED = "fdt-host-footer-vci-not-connected.png";
	public static final String FDT_HOST_FOOTER_VCI_CONNECTED = "fdt-host-footer-vci-connected.png";

	public static final String FDT_HOST_HEADER_NOTIFICATION="fdt-host-header-notification.png";

	public static final String FDT_GENERAL_PLUS = "fdt-general-plus.png";
	public static final String FDT_GENERAL_PLUS_SMALL = "fdt-general-plus-small.png";
	public static final String FDT_GENERAL_MINUS = "fdt-general-minus.png";
    public static final String FDT_GENERAL_MINUS_SMALL = "fdt-general-minus-small.png";
	public static final String FDT_GENERAL_LEFT_ARROW = "fdt-general-left-arrow.png";
    public static final String FDT_GENERAL_LEFT_ARROW_SMALL = "fdt-general-left-arrow-small.png";
    public static final String FDT_GENERAL_DOUBLE_LEFT_ARROW = "fdt-general-double-left-arrow.png";
	public static final String FDT_GENERAL_RIGHT_ARROW = "fdt-general-right-arrow.png";
	public static final String FDT_GENERAL_RIGHT_ARROW_SMALL = "fdt-general-right-arrow-small.png";
	public static final String FDT_GENERAL_DOUBLE_RIGHT_ARROW = "fdt-general-double-right-arrow.png";

	public static final String FDT_GENRAL_FAV_OFF= "fdt-general-fav-off.png";
    public static final String FDT_GENRAL_FAV_ON="fdt-general-fav-on.png";

	public static final String FDT_GENERAL_CHECK_BOX_UNCHECKED = "fdt-general-check-box-unchecked.png";
	public static final String FDT_GENERAL_CHECK_BOX_CHECKED = "fdt-general-check-box-checked.png";
	/**
	 * Both arrow constants point at the small file variants, even though their names carry no
	 * SMALL suffix.
	 */
	public static final String FDT_GENERAL_DOWN_ARROW = "fdt-general-down-arrow-small.png";
	public static final String FDT_GENERAL_UP_ARROW = "fdt-general-up-arrow-small.png";
	public static final String FDT_GENERAL_CONTINUE = "fdt-general-continue.png";
	
	/* Command Bar */
	public static final String FDT_CMD_BAR_LIST_TOGGLE = "fdt-cmd-bar-list-toggle.png";
	/**
	 * Many command-bar constants point at files with an alt3 suffix, while others, such as this
	 * one, LOG_DATA and the _ORIG entries, use names without it; the two groups are separate
	 * files.
	 */
	public static final String FDT_CMD_BAR_GRID_TOGGLE = "fdt-cmd-bar-grid-toggle.png";
	public static final String FDT_CMD_BAR_NEXT = "fdt-cmd-bar-next-alt3.png";
	public static final String FDT_CMD_BAR_PREVIOUS = "fdt-cmd-bar-previous-alt3.png";
	public static final String FDT_CMD_BAR_FORWARD_TWICE = "fdt-cmd-bar-playfwd-double-arrow-alt3.png";
    public static final String FDT_CMD_BAR_BACKWARD_TWICE = "fdt-cmd-bar-playbackwd-double-arrow-alt3.png";
    public static final String FDT_CMD_BAR_PLAYBACK_RESET = "fdt-cmd-bar-playback-reset.png";
	/**
	 * FDT_CMD_BAR_CLEAR and FDT_CMD_BAR_CLEAR_ENABLED hold the same file name, so changing one
	 * without the other makes them load different images. The disabled state uses a file without
	 * the alt3 suffix.
	 */
	public static final String FDT_CMD_BAR_CLEAR = "fdt-cmd-bar-clear-enable-alt3.png";
	public static final String FDT_CMD_BAR_CLEAR_DISABLED="fdt-cmd-bar-clear-disable.png";
	public static final String FDT_CMD_BAR_CLEAR_ENABLED="fdt-cmd-bar-clear-enable-alt3.png";
	/**
	 * The _ORIG constants keep the file names without the alt3 suffix, alongside their alt3
	 * counterparts.
	 */
	public static final String FDT_CMD_BAR_CLEAR_ENABLED_ORIG="fdt-cmd-bar-clear-enable.png";
	public static final String FDT_CMD_BAR_CLEAR_TRIGGERS = "fdt-cmd-bar-clear-triggers-alt3.png";
	public static final String FDT_CMD_BAR_INFORMATION = "fdt-cmd-bar-information-alt3.png";
	/**
	 * This and FDT_CMD_LOG_DATA below name different files: fdt-cmd-bar-log.png and
	 * fdt-cmd-bar-log-data.png.
	 */
	public static final String FDT_CMD_BAR_LOG_DATA = "fdt-cmd-bar-log.png";
	public static final String FDT_CMD_BAR_SEND_TO_CFR = "fdt-cmd-bar-send-to-cfr-alt3.png";
	public static final String FDT_CMD_BAR_RECORD = "fdt-cmd-bar-record-alt3.png";
	/**
	 * These two file names start with a capital letter and use an underscore, unlike the
	 * hyphenated lower-case names around them, and must be matched exactly.
	 */
	public static final String FDT_METABATON_RELEASE = "Metabaton.png";
	public static final String FDT_METABATON_RELEASE_DISABLED = "Metabaton_disabled.png";
	public static final String FDT_CMD_BAR_RECORD_ON = "fdt-cmd-bar-record-on-alt3.png";
	public static final String FDT_CMD_BAR_CAPTURE="fdt-cmd-bar-capture-alt3.png";
	public static final String FDT_CMD_BAR_PAUSE="fdt-cmd-bar-pause-alt3.png";
	public static final String FDT_CMD_BAR_SETTINGS="fdt-cmd-bar-settings-alt3.png";
	public static final String FDT_CMD_BAR_TABLEVIEW="fdt-cmd-bar-table-view.png";
	public static final String FDT_CMD_BAR_XYPLOTVIEW="fdt-cmd-bar-xyplot-view.png";
	public static final String FDT_CMD_BAR_SETTINGS_ORIG="fdt-cmd-bar-settings.png";
	public static final String FDT_CMD_BAR_ZOOM_IN="fdt-cmd-bar-zoom-in-alt3.png";
	public static final String FDT_CMD_BAR_SPACER="fdt-cmd-bar-spacers.png";
	public static final String FDT_CMD_BAR_ZOOM_RESET="fdt-cmd-bar-zoom-reset-alt3.png";
	public static final String FDT_CMD_BAR_ZOOM_OUT="fdt-cmd-bar-zoom-out-alt3.png";
	public static final String FDT_CMD_BAR_ZOOM_OPTIONS="fdt-cmd-bar-zoom-options.png";
	public static final String FDT_CMD_BAR_STEP_BACKWARDS="fdt-cmd-bar-step-backwards-alt3.png";
	public static final String FDT_CMD_BAR_STEP_FORWARDS="fdt-cmd-bar-step-forwards-alt3.png";
	public static final String FDT_CMD_BAR_MANUAL_INJECTOR="fdt-cmd-bar-manual-injector.png";
	public static final String FDT_CMD_BAR_MANUAL_INJECTOR_ON="fdt-cmd-bar-manual-injector-on.png";
	public static final String FDT_CMD_BAR_FADE_HISTORICAL="fdt-cmd-bar-fade-historical.png";
	public static final String FDT_CMD_BAR_RESTART="fdt-cmd-bar-restart.png";
	
	/**
	 * These use an FDT_CMD_ prefix without BAR, but still point at command-bar files.
	 */
	public static final String FDT_CMD_SKIP_TO_START="fdt-cmd-bar-skip-to-start-alt3.png";
    public static final String FDT_CMD_SKIP_TO_END="fdt-cmd-bar-skip-to-end-alt3.png";
    
    public static final String FDT_CMD_LOG_DATA = "fdt-cmd-bar-log-data.png";
    public static final String FDT_INJECTOR_SPRAY = "fdt-injector-spray.png";
    public static final String FDT_INJECTOR_NO_SPRAY = "fdt-injector-no-spray.png";
    
	public static final String FDT_XY_MOVE = "fdt-xy-move.png";
	public static final String FDT_XY_MOVE_MULTI = "fdt-xy-move-multi.png";

    /* VCM Icons */
    public static final String FDT_VCMII_AVAILABLE = "fdt-vcmii-available.png";
    public static final String FDT_VCMII_OUT_OF_DATE = "fdt-vcmii-out-of-date.png";
    public static final String FDT_VCMII_NOT_AVAILABLE = "fdt-vcmii-not-available.png";
    /**
     * Unlike its neighbours, the mismatch file name has no fdt- prefix.
     */
    public static final String FDT_VCM_MISMATCH = "vcm-mismatch.png";
    public static final String FDT_VCMII_WIRED = "fdt-vcmii-wired.png";
    /**
     * Wireless signal strength comes as five files, from 0 to 4 bars. A caller holding a bar count
     * must map it to one of these constants, as this class offers no lookup by number.
     */
    public static final String FDT_VCMII_WIRELESS_0 = "fdt-vcmii-wireless-0bar.png";
    public static final String FDT_VCMII_WIRELESS_1 = "fdt-vcmii-wireless-1bar.png";
    public static final String FDT_VCMII_WIRELESS_2 = "fdt-vcmii-wireless-2bar.png";
    public static final String FDT_VCMII_WIRELESS_3 = "fdt-vcmii-wireless-3bar.png";
    public static final String FDT_VCMII_WIRELESS_4 = "fdt-vcmii-wireless-4bar.png";
    
    /* Servicing */
    
    public static final String FDT_VCMII_DEVICE = "fdt-vcmii.png";
    public static final String FDT_VCMM_DEVICE = "fdt-vcmm.png";
    public static final String FDT_ANCHOR = "fdt-anchor.png";
    public static final String FDT_DOWN = "fdt-down.png";
    public static final String FDT_UPDATE_VCI = "fdt-update-vci.png";
    public static final String FDT_UPDATE_PC = "fdt-update-pc.png";
    
    public static final String FDT_CMD_BAR_COMMANDED = "fdt-cmd-bar-commanded-alt3.png";
    public static final String FDT_CMD_BAR_INCREMENT = "fdt-cmd-bar-increment-alt3.png";
    public static final String FDT_CMD_BAR_DECREMENT = "fdt-cmd-bar-decrement-alt3.png";
    public static final String FDT_SORT_UP = "fdt-sort-up.png";
    public static final String FDT_SORT_DOWN = "fdt-sort-down.png";
    public static final String FDT_SORTABLE_COLUMN = "fdt-sortable-column.png";
    public static final String FDT_SEARCH = "fdt-search.png";
    public static final String FDT_SEARCH_CANCEL = "fdt-search-cancel.png";
    /**
     * The hover look is a separate file, not a change applied to FDT_SEARCH_CANCEL.
     */
    public static final String FDT_SEARCH_CANCEL_HOVER = "fdt-search-cancel-hover.png";
	public static final String FDT_DOC = "fdt-doc.png";
	public static final String FDT_CLEAR_DOC = "fdt-clear-doc.png";
    public static final String FDT_SCROLL_LOCK_DOC = "fdt-scroll-lock-doc.png";
    public static final String FDT_CROSS = "fdt-cross.png";
    public static final String FDT_EXCLAIM="fdt-exclaim.png";
    public static final String FDT_POINT_TO_POINT = "fdt-point-to-point.png";
    
    public static final String FDT_USB="fdt-usb.png";
    public static final String FDT_WIRELESS="fdt-wireless.png";
    public static final String FDT_WIRELESS_CONNECTED="fdt-wireless-connected.png";
    public static final String FDT_WIRELESS_INCOMPATIBLE="fdt-wireless-incompatible.png";
    public static final String FDT_FEEDBACK_CONCERN="fdt-feedback-concern.png";
    
    public static final String FDT_PRINTER = "fdt-printer-icon.png";
    public static final String FDT_RECOVER = "fdt-recover.png";
    public static final String FDT_GO_ONLINE = "fdt-go-online.png";
    public static final String FDT_GO_OFFLINE = "fdt-go-offline.png";
    public static final String FDT_CONTEXT_HELP="fdt-context-help.png";
    
    public static final String FDT_CMD_SAVE = "fdt-cmd-save.png";
    public static final String FDT_CMD_RETRIEVE = "fdt-cmd-retrieve.png";

    public static final String FDT_LED_GREY = "fdt-led-grey.png";
    public static final String FDT_LED_RED = "fdt-led-red.png";
    public static final String FDT_LED_GREEN = "fdt-led-green.png";
    public static final String FDT_LED_YELLOW = "fdt-led-yellow.png";
	/**
	 * Grey and red use dealer-server in the file name, while green and amber use dealer-sever, so
	 * each file must exist under exactly that name in the icon folders.
	 */
	public static final String DEALER_SEVER_ICON_GREY="dealer-server-icon-grey.png";
	public static final String DEALER_SEVER_ICON_RED="dealer-server-icon-red.png";
	public static final String DEALER_SEVER_ICON_GREEN="dealer-sever-icon-green.png";
	public static final String DEALER_SEVER_ICON_AMBER="dealer-sever-icon-amber.png";

    public static final String MEMORY_STATUS_ICON_GREY="memory-status-icon-grey.png";
    public static final String MEMORY_STATUS_ICON_RED="memory-status-icon-red.png";
    public static final String MEMORY_STATUS_ICON_GREEN="memory-status-icon-green.png";
    
    /* Feedback Dialog & Send To Ford */
    public static final String FDT_SEND_TO_FORD_CROSS = "fdt-send-to-ford-cross.png";
    
    /**
     * FILTER_ICON_OFF_AND_ON loads Filter.png and FILTER_ICON loads Filter5_inv.png, and both file
     * names are mixed case.
     */
    public static final String FILTER_ICON_OFF_AND_ON="Filter.png";
    public static final String FILTER_ICON="Filter5_inv.png";
    /* High Res Images */

    public static final String REMOTE_DIAG_VEHICLE_TRANSPARENT_HD_PNG = "remote-diag-vehicle-transparent-hd.png";
    /**
     * These high-resolution images load from the same icon-set folders as the rest; this class
     * does not pick them by display density.
     */
    public static final String REMOTE_DIAG_SELECTED_VEHICLE_TRANSPARENT_HD_PNG = "remote-diag-vehicle-transparent-hd-selected.png";
    public static final String REMOTE_DIAG_VEHICLE_VCM_HD_PNG = "remote-diag-vehicle-vcm-hd.png";
    public static final String USB_DONGLE_HD_PNG = "usb-dongle-hd.png";
    /**
     * Both dongle variants use underscores and hi_res rather than the -hd suffix of the entries
     * above.
     */
    public static final String USB_WHITE_DONGLE_HD_PNG = "white_dongle_hi_res.png";
    public static final String USB_NO_DONGLE_HD_PNG = "no_dongle_hi_res.png";

    /**
     * The toggle files carry no fdt- prefix and use underscores.
     */
    public static final String TOGGLE_ON_BUTTON = "toggle_on.png";
    public static final String TOGGLE_OFF_BUTTON = "toggle_off.png";
    
    
    /**
     * Resolves to fdt-otx-warning.png, so the otx part missing from the constant name is still
     * needed in the file name.
     */
    public static final String FDT_WARNING = "fdt-otx-warning.png";

    /**
     * Returns an open stream for name, and the caller owns it and must close it, as ScaledImage
     * does with try-with-resources. The result is null only when both folders lack the file. For
     * example, if the icon set is custom and that folder has no fdt-search.png, the first lookup
     * gives null and the default folder supplies the file. If the theme's icon set is itself
     * defaulticonset, the same path is tried twice.
     */
    public static InputStream getResourceAsStream(String name) {
        // Stays null unless a lookup succeeds, and the fallback test below depends on that.
        InputStream stream = null;
        
        // Look in the theme's icon set first, then fall back to the default icon set.
        String iconSet = ThemeEngine.getInstance().getIconSet();
        // A null icon set skips straight to the default folder.
        if (iconSet != null) {
            stream = getResourceAsStream(iconSet, name);
        }

        // Also taken when the theme folder exists but lacks this one file, so a theme may override
        // only some icons.
        if (stream == null) {
            stream = getResourceAsStream(DEFAULT_ICON_SET_BASE, name);
        }
        
        return stream;
    }

    /**
     * Because this two-argument overload is private, outside callers can only reach the
     * theme-aware lookup. An icon set starting with '/' would instead be resolved from the
     * class-path root.
     */
    private static InputStream getResourceAsStream(String iconSet, String name) {
        // With an icon set that has no leading slash, Class.getResourceAsStream resolves the path
        // relative to this class's package. For example, defaulticonset and fdt-logo-32x32.png
        // give com/melbevan/fdt/hmi/core/images/defaulticonset/fdt-logo-32x32.png. Returns null when
        // no such resource exists.
        String path = iconSet + '/' + name;
        return ImageResource.class.getResourceAsStream(path);
    }
}
