package com.melbevan.otx.services.session;

import java.util.Date;

/**
 * Names one session of work on a vehicle: the VIN and the time the session began.
 */
public class SessionKey {

    private final String vin;

    private final Date creationDate;

    public SessionKey(String vin, Date creationDate) {
        this.vin = vin;
        this.creationDate = new Date(creationDate.getTime());
    }

    public String getVin() {
        return vin;
    }

    public Date getCreationDate() {
        return new Date(creationDate.getTime());
    }
}
