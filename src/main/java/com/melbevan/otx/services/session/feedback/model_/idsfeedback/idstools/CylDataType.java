package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import java.io.Serializable;

/**
 * Per-cylinder result of a tool in the session feedback: the cylinders in firing order and their
 * values, each as a comma-separated list.
 */
public class CylDataType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cylOrder;
    private String cylValue;

    public String getCylOrder() {
        return cylOrder;
    }

    public void setCylOrder(String cylOrder) {
        this.cylOrder = cylOrder;
    }

    public String getCylValue() {
        return cylValue;
    }

    public void setCylValue(String cylValue) {
        this.cylValue = cylValue;
    }
}
