package com.melbevan.otx.services.vehicle.utils;

/**
 * Reads the diagnostic deliverables of the selected vehicle.
 */
public class DiagnosticDeliverableHelper {

    private String variantId;

    public String getVariantId() {
        return variantId;
    }
}
