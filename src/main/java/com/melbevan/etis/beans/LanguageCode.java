/*
 * Wraps a language code string as a serialisable value that compares without regard to case.
 * ENGLISH is one shared "en" instance, and get builds a new instance on every call.
 */
package com.melbevan.etis.beans;

import java.io.Serializable;
import java.util.Locale;

/**
 * An ISO 639 language code, such as "en".
 */
public class LanguageCode implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final LanguageCode ENGLISH = new LanguageCode("en");

    private String languageCode;

    public LanguageCode() {
        this("");
    }

    public LanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * @return the LanguageCode of the code, e.g. "en"
     */
    public static LanguageCode get(String languageCode) {
        return new LanguageCode(languageCode);
    }

    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public boolean equals(Object obj) {
        // Ignores case, so "EN" equals "en".
        return obj instanceof LanguageCode && languageCode.equalsIgnoreCase(((LanguageCode) obj).languageCode);
    }

    @Override
    public int hashCode() {
        // Lower-cases the code before hashing so codes that are equal ignoring case hash alike;
        // the fixed ENGLISH locale keeps the result the same whatever the default locale.
        return languageCode.toLowerCase(Locale.ENGLISH).hashCode();
    }

    @Override
    public String toString() {
        return languageCode;
    }
}
