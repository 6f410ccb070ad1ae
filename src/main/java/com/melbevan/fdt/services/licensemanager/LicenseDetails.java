package com.melbevan.fdt.services.licensemanager;

import java.util.ArrayList;
import java.util.List;

/**
 * The license held on this machine: the activation id it was activated with and its features,
 * of which the base feature carries the vendor data.
 */
public class LicenseDetails {

    private final String activationId;

    private final LicenseFeatureDetails baseFeature;

    private final List<LicenseFeatureDetails> features;

    public LicenseDetails(String activationId, LicenseFeatureDetails baseFeature, List<LicenseFeatureDetails> features) {
        this.activationId = activationId;
        this.baseFeature = baseFeature;
        this.features = new ArrayList<>(features);
    }

    public String getActivationId() {
        return activationId;
    }

    public LicenseFeatureDetails getBaseFeature() {
        return baseFeature;
    }

    public List<LicenseFeatureDetails> getFeatures() {
        return features;
    }

    @Override
    public String toString() {
        return "LicenseDetails[activationId=" + activationId + ", features=" + features.size() + "]";
    }
}
