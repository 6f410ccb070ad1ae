/*
 * Builds tab items and supplies fixed colours for them. The constructor parses two "#RRGGBB"
 * strings into SWT colours once. Every created item shares the same options and close setting, and
 * the background and foreground getters return those two colours whatever the item. The border and
 * selected-state getters return null, and dispose() frees both colours.
 */
package com.melbevan.fdt.hmi.core.widgets.tabbedview;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class CustomColorTabProvider implements TabItemViewProvider {
    private TabOptions options;
    private boolean closeEnabled;
    /**
     * Captured once when the provider is built; both colours are allocated on this display.
     */
    private Display display = Display.getDefault();
    private Color backgroundColor;
    private Color foregroundColor;

    /**
     * Creates a CustomColorTabProvider object.
     *
     * @param backgroundColorValue The  hex value color for the background, e.g. string "#AABBCC"
     * @param foregroundColorValue The  hex value color for the foreground, e.g. string "#AABBCC"
     * @param options Options passed to the created tab items
     * @param closeEnabled whether created tab items can be closed
     */
    public CustomColorTabProvider(String backgroundColorValue, String foregroundColorValue, TabOptions options,
                                  boolean closeEnabled) {
        this.options = options;
        this.closeEnabled = closeEnabled;

        backgroundColor = getColorValue(backgroundColorValue);
        foregroundColor = getColorValue(foregroundColorValue);
    }

    private Color getColorValue(String colorValue) {
        // A null, unparseable or "#"-less string yields 0, i.e. black. Example: "#AABBCC" parses
        // to 0xAABBCC, giving red 170, green 187, blue 204.
        int intColorValue = getIntColorValue(colorValue, 0);

        // Masks keep only the low 24 bits, so extra leading hex digits are ignored.
        return new Color(display, new RGB((intColorValue & 0x00FF0000) >> 16,
                                          (intColorValue & 0x0000FF00) >> 8,
                                          (intColorValue & 0x000000FF)));
    }

    private int getIntColorValue(String colorValue, int defaultValue) {
        int value = defaultValue;

        if (colorValue != null && colorValue.startsWith("#")) {
            try {
                value = Integer.parseInt(colorValue.substring(1), 16);
            } catch (NumberFormatException exception) {
                // Use defaultValue
            }
        }
        return value;
    }

    @Override
    public TabItem createTabItem(TabBar tabs, String id, String text, Object data) {
        // Every item gets numeric id 0; the string id becomes the item's value and text becomes
        // its tooltip.
        return new CustomColorTabItem(tabs, 0, options, id, text, closeEnabled);
    }

    @Override
    public Color getTabItemBackgroundColor(TabItem item) {
        return backgroundColor;
    }

    @Override
    public Color getTabItemForegroundColor(TabItem item) {
        return foregroundColor;
    }

    @Override
    public Color getTabItemBorderColor(TabItem item) {
        return null;
    }

    @Override
    public Color getTabItemSelectedBackgroundColor(TabItem item) {
        return null;
    }

    @Override
    public Color getTabItemSelectedForegroundColor(TabItem item) {
        return null;
    }

    @Override
    public void dispose() {
        // Call only once: the colours are freed here and the fields nulled, so a second call
        // throws NullPointerException.
        backgroundColor.dispose();
        foregroundColor.dispose();
        backgroundColor = null;
        foregroundColor = null;
    }
}
