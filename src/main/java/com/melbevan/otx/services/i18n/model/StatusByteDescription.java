/*
 * Holds the text describing one DTC status byte.
 */
package com.melbevan.otx.services.i18n.model;

import java.io.Serializable;

/**
 * The description of a DTC status byte.
 */
public class StatusByteDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Either the table's text or DefaultI18nService's hex statusByte element fallback.
     */
    private final String contents;

    public StatusByteDescription(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
