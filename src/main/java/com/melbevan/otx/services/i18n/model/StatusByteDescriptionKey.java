package com.melbevan.otx.services.i18n.model;

import java.io.Serializable;

/**
 * Key of the description of a DTC status byte, per specification category.
 */
public class StatusByteDescriptionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Integer statusByte;
    private final String category;

    public StatusByteDescriptionKey(Integer statusByte, String category) {
        this.statusByte = statusByte;
        this.category = category;
    }

    public Integer getStatusByte() {
        return statusByte;
    }

    public String getCategory() {
        return category;
    }
}
