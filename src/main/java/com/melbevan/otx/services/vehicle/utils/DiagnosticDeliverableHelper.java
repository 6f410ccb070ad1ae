package com.melbevan.otx.services.vehicle.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the diagnostic deliverables of the selected vehicle.
 */
public class DiagnosticDeliverableHelper {

    private String variantId;

    private String prodSpecUid;

    private final Map<String, String> mdxProcUidMap = new HashMap<>();

    public String getVariantId() {
        return variantId;
    }

    /** The uid of the vehicle's product specification the deliverables belong to. */
    public String getProdSpecUid() {
        return prodSpecUid;
    }

    /** The override uid of each module MDX (by its proc uid) of the deliverables. */
    public Map<String, String> getMdxProcUidMap() {
        return mdxProcUidMap;
    }
}
