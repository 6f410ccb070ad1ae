package com.melbevan.fdt.hmi.core.variables;

/**
 * Plain holder for three strings. Every field starts as null and nothing here checks or converts
 * what is set, so each getter can return null.
 */
public class ConverterState {

    private String translatedText;
    private String mdxState;
    private String abbreviatedTranslation;



    /**
     * @return the translatedText
     */
    public String getTranslatedText() {
        return translatedText;
    }
    /**
     * @param translatedText the translatedText to set
     */
    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }
    /**
     * @return the mdxState
     */
    public String getMdxState() {
        return mdxState;
    }
    /**
     * @param mdxState the mdxState to set
     */
    public void setMdxState(String mdxState) {
        this.mdxState = mdxState;
    }


    /**
     * @param abbreviatedTranslation
     *            the abbreviatedTranslation to set
     */
    public void setAbbreviatedTranslation(String abbreviatedTranslation) {
        this.abbreviatedTranslation = abbreviatedTranslation;
    }

    /**
     * @return the abbreviatedTranslation
     */
    public String getAbbreviatedTranslation() {
        return abbreviatedTranslation;
    }

}
