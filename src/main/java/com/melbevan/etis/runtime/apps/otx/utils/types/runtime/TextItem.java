/*
 * Holds one piece of screen text, with its category and type as plain strings and two layout
 * flags, header and newRow. All values are fixed at construction.
 */
package com.melbevan.etis.runtime.apps.otx.utils.types.runtime;

/**
 * A piece of text a procedure puts on a screen, with how the screen lays it out.
 */
public class TextItem {

    private final String text;

    /**
     * Category and type are unchecked strings, so any value passes through to the screen as given.
     */
    private final String textCategory;

    private final String textType;

    private final boolean header;

    /**
     * The flag is only stored here; this class does no layout of its own.
     */
    private final boolean newRow;

    public TextItem(String text, String textCategory, String textType, boolean header, boolean newRow) {
        this.text = text;
        this.textCategory = textCategory;
        this.textType = textType;
        this.header = header;
        this.newRow = newRow;
    }

    public String getText() {
        return text;
    }

    public String getTextCategory() {
        return textCategory;
    }

    public String getTextType() {
        return textType;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isNewRow() {
        return newRow;
    }
}
