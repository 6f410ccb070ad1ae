package com.melbevan.etis.vehicle.beans;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * The features of a vehicle: model year, build date, and feature codes (primary ones by key).
 */
public class VehicleFeatures {

    private String modelYear;

    private Date buildDate;

    private Map<FeatureKey, String> primaryFeatures;

    private Set<String> minorFeatures;

    public String getModelYear() {
        return modelYear;
    }

    public Date getBuildDate() {
        return buildDate;
    }

    public Map<FeatureKey, String> getPrimaryFeatures() {
        return primaryFeatures;
    }

    public Set<String> getMinorFeatures() {
        return minorFeatures;
    }

    /** @return the vehicle line among the primary features; null when it is not known */
    public String getVehicleLine() {
        return primaryFeatures == null ? null : primaryFeatures.get(FeatureKey.VEHICLE_LINE);
    }

    /** The primary features. */
    public enum FeatureKey {
        VEHICLE_LINE,
        BODY_STYLE,
        ENGINE,
        TRANSMISSION,
        WARRANTY_STARTDATE
    }

    public VehicleFeatures() {
    }

    public VehicleFeatures(String modelYear, Date buildDate, Map<FeatureKey, String> primaryFeatures,
            Set<String> minorFeatures) {
        this.modelYear = modelYear;
        this.buildDate = buildDate;
        this.primaryFeatures = primaryFeatures;
        this.minorFeatures = minorFeatures;
    }
}
