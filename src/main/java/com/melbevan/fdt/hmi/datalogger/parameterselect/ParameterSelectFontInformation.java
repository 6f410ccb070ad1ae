package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.application.core.utils.Common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Font information in <code>ParameterSelectScreen</code> for Text, checkbox
 * height and width.
 *
 */
public class ParameterSelectFontInformation {

    private static final transient Logger LOG = LoggerFactory
            .getLogger(ParameterSelectFontInformation.class);
    /**
     * This value holds the selected font size relative to default size. 0 means
     * default size, positive values mean bigger fonts, negative values mean
     * smaller fonts
     */
    private static int relativeFontHeight = 0;

    /**
     * The maximum zoom on Parameter Selection for the Font.
     */
    private static final int MAX_RELATIVE_HEIGHT = 8;

    /**
     * The minimum zoom on Parameter Selection for the Font
     */
    private static final int MIN_RELATIVE_HEIGHT = -3;
    /**
     * This value holds the selected checkbox size relative to default size. 0
     * means default size, positive values mean bigger font, negative means
     * smaller font
     */
    private static int relativecheckboxHeight = 0;
    /**
     * Shares the same range as the height and is set equal to the font height on initialization.
     * After that it moves independently.
     */
    private static int relativecheckboxWidth = 0;

    /**
     * Return relative checkbox height
     */
    public static int getRelativecheckboxHeight() {
        return relativecheckboxHeight;

    }

    /**
     * Return relative checkbox width
     */
    public static int getRelativecheckboxWidth() {

        return relativecheckboxWidth;
    }

    /**
     * This method initializes relative Height of Text font, from the stored user
     * font setting
     */
    public static void initializeUserFontSettings() {
        // All three values start from the same stored step. For example, a stored 2 gives a font
        // height, checkbox height and checkbox width of 2 each.
        relativeFontHeight = getUserFontSettings();
        relativecheckboxHeight = relativeFontHeight;
        relativecheckboxWidth = relativeFontHeight;
    }

    /**
     * Get the relative height of font
     *
     * @return - the relative font height
     */
    public static synchronized int getRelativeFontHeight() {
        // Synchronized so readers see the latest value written by the synchronized increase and
        // decrease methods.
        return relativeFontHeight;
    }

    /**
     * Get the stored user font setting, keeping the current value if none is stored
     *
     * @return the saved font setting
     */
    private static int getUserFontSettings() {
        int fontSize = Common.getUserFontSettings();
        // A stored 0 is treated as "nothing stored", so the current value is kept. Stored 2 gives
        // 2, while stored 0 gives the current height, which is 0 at startup.
        return fontSize == 0 ? relativeFontHeight : fontSize;
    }

    /**
     * Store the selected relative font height as user font setting
     */
    public static void saveUserFontSettings() {
        // Only the font height is stored. The checkbox sizes are not saved and are taken from the
        // font height on the next initialization.
        Common.storeUserFontSettings(getRelativeFontHeight());
    }

    /**
     * Get the maximum zoom allowed on Parameter Selection font
     *
     * @return - the maximum font
     */
    public static int getMaxRelativeHeight() {
        return MAX_RELATIVE_HEIGHT;
    }

    /**
     * Get the minimum zoom allowed Parameter Selection font
     *
     * @return - the minimum font
     */
    public static int getMinRelativeHeight() {
        return MIN_RELATIVE_HEIGHT;
    }

    /**
     * Increase the font height by 1
     */
    public static synchronized void increaseRelativeFontHeight() {
        // The height is clamped to the range -3 to 8. At 8, a further increase is ignored, but the
        // unchanged value is still logged.
        if (relativeFontHeight < MAX_RELATIVE_HEIGHT) {
            relativeFontHeight++;
        }
        LOG.debug("Relative font height is set to: " + relativeFontHeight);
    }

    /**
     * Decrease the font height by 1
     */
    public static synchronized void decreaseRelativeFontHeight() {
        // At -3, a further decrease is ignored, so the height stays at -3.
        if (relativeFontHeight > MIN_RELATIVE_HEIGHT) {
            relativeFontHeight--;
        }
        LOG.debug("Relative font height is set to: " + relativeFontHeight);
    }

    /**
     * Increase the checkbox height by 1
     */
    public static synchronized void increaseRelativecheckBoxHeight() {
        // Uses the same bounds as the font height, but is changed separately from it.
        if (relativecheckboxHeight < MAX_RELATIVE_HEIGHT) {
            relativecheckboxHeight++;

        }
        LOG.debug("Relative checkBox height is set to: "
                + relativecheckboxHeight);
    }

    /**
     * Decrease the checkbox height by 1
     */
    public static synchronized void decreaseRelativecheckBoxHeight() {
        if (relativecheckboxHeight > MIN_RELATIVE_HEIGHT) {
            relativecheckboxHeight--;
        }
        LOG.debug("Relative checkBox height is set to: "
                + relativecheckboxHeight);
    }

    /**
     * Increase the checkbox width by 1
     */
    public static synchronized void increaseRelativecheckBoxWidth() {
        if (relativecheckboxWidth < MAX_RELATIVE_HEIGHT) {
            relativecheckboxWidth++;

        }
        LOG.debug("Relative checkBox width is set to: "
                + relativecheckboxWidth);
    }

    /**
     * Decrease the checkbox width by 1
     */
    public static synchronized void decreaseRelativecheckBoxWidth() {
        if (relativecheckboxWidth > MIN_RELATIVE_HEIGHT) {
            relativecheckboxWidth--;
        }
        LOG.debug("Relative checkBox width is set to: "
                + relativecheckboxWidth);
    }

}
