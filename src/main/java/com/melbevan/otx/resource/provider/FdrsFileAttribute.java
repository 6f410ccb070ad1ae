package com.melbevan.otx.resource.provider;

import java.util.Date;

/**
 * The delivery attributes of a downloaded resource file.
 */
public class FdrsFileAttribute {

    private final Date lastUpdated;
    private final Date rawFileLastUpdated;
    private final String rndVersion;

    /**
     * @param lastUpdated when the resource was last updated
     * @param rawFileLastUpdated when the raw file the resource was made from was last updated
     * @param rndVersion the engineering version of the resource
     */
    public FdrsFileAttribute(Date lastUpdated, Date rawFileLastUpdated, String rndVersion) {
        this.lastUpdated = lastUpdated;
        this.rawFileLastUpdated = rawFileLastUpdated;
        this.rndVersion = rndVersion;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public Date getRawFileLastUpdated() {
        return rawFileLastUpdated;
    }

    public String getRndVersion() {
        return rndVersion;
    }
}
