package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.etis.vehicle.beans.VehicleFeatures;

import java.util.Map;

/**
 * Holds the vehicle Detail data.
 */
public class VehicleDetailData {

    /**
     * Plain holder with no validation. Object fields may be null, lastAccessedMs starts at 0 and
     * rdReadiness starts false.
     */
    private String vin;
    private String modelYear;
    private String lastAccessed = null;
    private String user;
    /**
     * Holds the map reference the caller passed in, so later changes to that map show through the
     * getter.
     */
    private Map<VehicleFeatures.FeatureKey, String> translatedFeatures;
    private String imageUri;
    /**
     * Stays 0 until setLastAccessedMs is called.
     */
    private long lastAccessedMs;
    private String buildDate = null;
    private String odometerReading;
    private String syncVersion;
    private String wheelbase;
    private boolean rdReadiness = false;

    /**
     * Get the VIN.
     *
     * @return
     */
    public final String getVin() {
        return vin;
    }

    /**
     * Set the VIN.
     *
     * @param value
     */
    public final void setVin(final String value) {
        this.vin = value;
    }

    /**
     * Get the last accessed string.
     *
     * @return
     */
    public final String getLastAccessed() {
        return lastAccessed;
    }

    /**
     * Set the last accessed string.
     *
     * @param value
     */
    public final void setLastAccessed(final String value) {
        this.lastAccessed = value;
    }
    /**
     * Gets the last accessed ms.
     *
     * @return the last accessed ms
     */
    public long getLastAccessedMs() {
        return lastAccessedMs;
    }
    /**
     * Sets the last accessed ms.
     *
     * @param value the new last accessed
     */
    public void setLastAccessedMs(final long value) {
        this.lastAccessedMs = value;
    }
    /**
     * Get the user.
     *
     * @return
     */
    public final String getUser() {
        return user;
    }

    /**
     * Set the user.
     *
     * @param value
     */
    public final void setUser(final String value) {
        this.user = value;
    }

    /**
     * Get translated features.
     *
     * @return
     */
    public final Map<VehicleFeatures.FeatureKey, String> getTranslatedFeatures() {
        // Returns the stored map itself, so changes made by the caller reach this object.
        return translatedFeatures;
    }

    /**
     * Set translated features.
     *
     * @param value
     */
    public final void setTranslatedFeatures(final Map<VehicleFeatures.FeatureKey,
            String> value) {
        this.translatedFeatures = value;
    }

    /**
     * Get the image URI.
     *
     * @return
     */
    public final String getImageUri() {
        return imageUri;
    }

    /**
     * Set the image URI.
     *
     * @param value
     */
    public final void setImageUri(final String value) {
        this.imageUri = value;
    }

    /**
     * @return the modelYear
     */
    public final String getModelYear() {
        return modelYear;
    }

    /**
     * @param value the modelYear to set
     */
    public final void setModelYear(final String value) {
        this.modelYear = value;
    }

    /**
     * @return the buildDate
     */
    public final String getBuildDate() {
        return buildDate;
    }

    /**
     * @param value the buildDate to set
     */
    public final void setBuildDate(final String value) {
        this.buildDate = value;
    }

    /**
     * @return the odometerReading
     */
    public final String getOdometerReading() {
        return odometerReading;
    }

    /**
     * @param value the odometerReading to set
     */
    public final void setOdometerReading(final String value) {
        this.odometerReading = value;
    }

    /**
     * @return the syncVersion
     */
    public final String getSyncVersion() {
        return syncVersion;
    }

    /**
     * @param value the syncVersion to set
     */
    public final void setSyncVersion(final String value) {
        this.syncVersion = value;
    }

    /**
     * @return the wheelbase
     */
    public final String getWheelbase() {
        return wheelbase;
    }

    /**
     * @param value the wheelbase to set
     */
    public final void setWheelbase(final String value) {
        this.wheelbase = value;
    }
    /**
     * {@link #rdReadiness}.
     * @return
     */
    public boolean isRdReadiness() {
        return rdReadiness;
    }
    /**
     * {@link #rdReadiness}.
     * @param rdReadiness
     */
    public void setRdReadiness(boolean rdReadiness) {
        this.rdReadiness = rdReadiness;
    }

}
