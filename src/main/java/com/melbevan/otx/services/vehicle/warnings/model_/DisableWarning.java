/*
 * Holds one rule that switches a warning off. No constructor or setter assigns the fields, so each
 * getter returns null unless something fills them by reflection, and the lists come back as the
 * stored objects, not copies.
 */
package com.melbevan.otx.services.vehicle.warnings.model_;

import java.util.List;

/**
 * A rule that switches a warning off for model years, program variants and modules.
 */
public class DisableWarning {

    private String warningCode;

    /**
     * One of the SourceType constants, NETWORK_TEST or VEHICLE_MODEL.
     */
    private SourceType warningSource;

    private String applyWarningNode;

    private List<String> modelYear;

    private List<String> programVariantId;

    private List<String> moduleAddress;

    public String getWarningCode() {
        return warningCode;
    }

    public SourceType getWarningSource() {
        return warningSource;
    }

    public String getApplyWarningNode() {
        return applyWarningNode;
    }

    public List<String> getModelYear() {
        return modelYear;
    }

    public List<String> getProgramVariantId() {
        return programVariantId;
    }

    public List<String> getModuleAddress() {
        return moduleAddress;
    }
}
