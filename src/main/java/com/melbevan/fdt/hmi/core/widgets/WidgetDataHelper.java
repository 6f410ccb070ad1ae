package com.melbevan.fdt.hmi.core.widgets;

import org.eclipse.swt.widgets.Widget;

/**
 * Provide utilities to control properties of a generic widget.
 */
public class WidgetDataHelper
{
    /** The name property.  Special handling is provided for this. */
    private final static String NAME_DATA_KEY = "name";

    /** Used when the name is missing. */
    private final static String NAMELESS = "Nameless";

    /** Used when a widget suffix is missing. */
    private final static String WIDGET = "Widget";

    /**
     * Set the name data of a widget after validating the input. If the name
     * data is null or empty, the widget is assigned the name "Nameless".
     *
     * @param widget
     *            the Widget, which must not be null
     * @param name
     *            the widget name, which can be null or empty
     */
    public static void setNameData(Widget widget, String name) {
        name = validateName(name);
        // Stored under the "name" key, replacing any earlier value.
        widget.setData(NAME_DATA_KEY, name);
    }

    /**
     * Set the name data of a widget after validating the input. If the name
     * data is null or empty, the widget is assigned the name "Nameless". The
     * suffix is appended (after validation) to the name. If the suffix is null
     * or empty, the name is concatenated with "Widget".
     *
     * @param widget
     *            the Widget, which must not be null
     * @param name
     *            the widget name, which can be null or empty
     * @param suffix
     *            a suffix appended to the name
     */
    public static void setNameData(Widget widget, String name, String suffix) {
        name = validateName(name);
        suffix = validateSuffix(suffix);
        // Example: name "Speed Gauge" with a null suffix stores "SpeedGaugeWidget".
        widget.setData(NAME_DATA_KEY, name + suffix);
    }

    /**
     * Validate that we have a name; if not, just return "Nameless". Always
     * remove unwanted characters.
     *
     * @param name
     *            the name to validate
     * @return the validated name
     */
    private static String validateName(String name) {
        // Only null and "" become "Nameless". A name of only whitespace passes this check and is
        // stripped to "", so the stored name can be empty.
        if (name == null || name.equals("")) {
            name = NAMELESS;
        } else {
            name = removeUnwantedCharacters(name);
        }
        return name;
    }

    /**
     * Validate the suffix. If null or empty, return "Widget". Always remove
     * unwanted characters.
     *
     * @param suffix
     *            the suffix to validate
     * @return the validated suffix
     */
    private static String validateSuffix(String suffix) {
        // As with names, a whitespace-only suffix ends up "" rather than "Widget".
        if (suffix == null || suffix.equals("")) {
            suffix = WIDGET;
        } else {
            suffix = removeUnwantedCharacters(suffix);
        }
        return suffix;
    }

    /**
     * Remove all unwanted characters from the name.
     * Unwanted Characters: White Space, Non-Breaking Space
     *
     * @param name
     *            the name to clear of unwanted characters.
     * @return The name, cleared of all unwanted characters.
     */
    private static String removeUnwantedCharacters(
            final String name)
    {
        // The character class also lists '|', so pipe characters are removed along with whitespace
        // and U+00A0. Java's \s does not match U+00A0 by default, hence the explicit entry.
        return name.replaceAll("[\\s|\u00A0]+", "");
    }
}
