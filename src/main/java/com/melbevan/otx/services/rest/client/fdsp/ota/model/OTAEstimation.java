/*
 * Mutable bean for an update estimate: whether updates exist and how many minutes they are
 * expected to take, with false and 0 as defaults until set.
 */
package com.melbevan.otx.services.rest.client.fdsp.ota.model;

/**
 * The estimate of an over-the-air update of the current vehicle.
 */
public class OTAEstimation {

    private boolean updatesAvailable;
    /**
     * A plain int count of minutes; nothing here converts units or checks the range.
     */
    private int estimatedMinutes;

    public boolean isUpdatesAvailable() {
        return updatesAvailable;
    }

    public void setUpdatesAvailable(boolean updatesAvailable) {
        this.updatesAvailable = updatesAvailable;
    }

    public int getEstimatedMinutes() {
        return estimatedMinutes;
    }

    public void setEstimatedMinutes(int estimatedMinutes) {
        this.estimatedMinutes = estimatedMinutes;
    }
}
