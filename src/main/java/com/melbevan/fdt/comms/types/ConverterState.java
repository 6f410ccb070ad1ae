/*
 * Mutable holder for three string fields of a conversion result, created empty through the
 * Lombok-generated no-argument constructor and then filled one field at a time through the
 * setters, with no checks on the values.
 */
package com.melbevan.fdt.comms.types;

import lombok.NoArgsConstructor;

/**
 * Holds the conversion response data fields viz. translatedText, mdxState, abbreviatedTranslation
 */
@NoArgsConstructor
public class ConverterState {

    /**
     * translatedText
     */
    private String translatedText;

    /**
     * mdxState
     */
    private String mdxState;

    /**
     * abbreviatedTranslation
     */
    private String abbreviatedTranslation;

    /**
     * Returns null until the matching setter has run, since the empty constructor leaves every
     * field unset.
     */
    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public String getMdxState() {
        return mdxState;
    }

    public void setMdxState(String mdxState) {
        this.mdxState = mdxState;
    }

    public String getAbbreviatedTranslation() {
        return abbreviatedTranslation;
    }

    public void setAbbreviatedTranslation(String abbreviatedTranslation) {
        this.abbreviatedTranslation = abbreviatedTranslation;
    }
}
