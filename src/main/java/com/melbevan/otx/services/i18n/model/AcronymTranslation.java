/*
 * Holds an acronym's title in two forms, both filled by the translation lookup.
 */
package com.melbevan.otx.services.i18n.model;

import java.io.Serializable;

/**
 * The description of a module acronym.
 */
public class AcronymTranslation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String capitalisedTitle;

    public AcronymTranslation(String title, String capitalisedTitle) {
        this.title = title;
        this.capitalisedTitle = capitalisedTitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * DefaultI18nService upper-cases only the first character with the root locale, so "engine
     * module" becomes "Engine module".
     */
    public String getCapitalisedTitle() {
        return capitalisedTitle;
    }
}
