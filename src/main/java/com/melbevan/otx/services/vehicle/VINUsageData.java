/*
 * Holds one previously selected vehicle's VIN, last access time and user; the constructor sets all
 * three and only getters follow, and the Date is returned as the same object it was given.
 */
package com.melbevan.otx.services.vehicle;

import java.util.Date;

/**
 * A vehicle selected before: VIN, when and by whom.
 */
public class VINUsageData {

    private String vin;

    private Date lastAccessed;

    private String user;

    public VINUsageData(String vin, Date lastAccessed, String user) {
        this.vin = vin;
        this.lastAccessed = lastAccessed;
        this.user = user;
    }

    public String getVin() {
        return vin;
    }

    public Date getLastAccessed() {
        return lastAccessed;
    }

    public String getUser() {
        return user;
    }
}
