package com.melbevan.fdt.hmi.core.usersettings;

import java.util.HashMap;
import java.util.Map;

/**
 * This class maps locale strings to text that can be used for UI display purposes
 */
public class LanguageMap<K, V> {

    private Map<K, V> textByLocale = new HashMap<>();
    /**
     * Reverse index of textByLocale. Only add writes to either map, and it keeps both in step.
     */
    private Map<V, K> localeByText = new HashMap<>();

    /**
     * Add a pair of items to the LanguageMap
     *
     * @param locale is a String representing a locale, for example: en_US (US English)
     * @param text is the text to display for the locale, for example, English
     */
    public synchronized void add(K locale, V text) {
        textByLocale.put(locale, text);
        // Duplicate text overwrites, so the reverse lookup returns the locale added last.
        // Re-adding a locale with new text leaves its old text still mapped back to it.
        localeByText.put(text, locale);
    }

    /**
     * Get the text from the locale
     *
     * @param locale
     * @return the text
     */
    public synchronized V getTextFromLocale(K locale) {
        return textByLocale.get(locale);
    }

    /**
     * Get the locale from the text
     *
     * @param text
     * @return the locale
     */
    public synchronized K getLocaleFromText(V text) {
        return localeByText.get(text);
    }

    /**
     * Determine if the LanguageMap is empty
     *
     * @return true if there is no data in the LanguageMap
     */
    public boolean isEmpty() {
        return textByLocale.isEmpty() && localeByText.isEmpty();
    }
}
