package com.melbevan.fdt.services.licensemanager;

import java.util.Calendar;

/**
 * <p>
 * This class provides details about a particular <i>license feature</i>. It does so by containing a number of member
 * variables holding a feature's name, version number, license count, license start and expiration date, etc.
 * </p>
 */
public final class LicenseFeatureDetails {

    /**
     * <p>
     * Sets the license feature expiration date.
     * </p>
     *
     * @param expirationDate the new expiration date.
     */
    public void setExpirationDate(Calendar expirationDate) {
        // Null is accepted and means no expiration date is set; toString handles that case. The
        // given Calendar is stored as is, not copied, so the caller's later changes to it show up
        // here.
        this.expirationDate = expirationDate;
    }

    /**
     * <p>
     * Returns the string representation of all data contained in this object.
     * </p>
     *
     * @return string containing all member variables of this class.
     */
    @Override
    public String toString() {
        // The expiration date may be null and is then printed as "null" inside the brackets, while
        // the start date is read without a null check, so it must never be null. The start date
        // holds the time this object was created unless replaced.
        return String.format(
                "Feature: \"%s\", \"%s\", %d, %d, %b, %b, \"%s\", [%s -> %s], %b",
                this.name,
                this.version,
                this.count,
                this.availableAcquisitionCount,
                this.validStatusForServing,
                this.validStatusForAcquisition,
                this.serialNumber,
                this.startDate.getTime(),
                (null != this.expirationDate) ? this.expirationDate.getTime() : null,
                this.perpetual
        );
    }

    /**
     * <p>
     * This variable holds the name of the feature.
     * </p>
     */
    private String name = "";

    /**
     * <p>
     * This variable holds the version of the feature.
     * </p>
     */
    private String version = "";

    /**
     * <p>
     * This variable holds the license count of the feature.
     * </p>
     */
    private int count;

    /**
     * <p>
     * This variable holds the number of available acquisitions for this feature.
     */
    private int availableAcquisitionCount;

    /**
     * <p>
     * This variable holds the valid status for serving the feature.
     * </p>
     */
    private boolean validStatusForServing;

    /**
     * <p>
     * This variable holds the valid status for acquisition of the feature.
     * </p>
     */
    private boolean validStatusForAcquisition;

    /**
     * <p>
     * This variable holds the serial number associated with the feature this object represents.
     * </p>
     */
    private String serialNumber = "";

    /**
     * <p>
     * This variable holds the license start date.
     * </p>
     */
    private Calendar startDate = Calendar.getInstance();

    /**
     * <p>
     * This variable holds the license expiration date.
     * </p>
     */
    private Calendar expirationDate;

    /**
     * <p>
     * This variable indicates whether the license feature is perpetual.
     * </p>
     */
    private boolean perpetual;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // State used by the obfuscation's opaque predicates.
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static int stateCode = 12;
    /**
     * These public static fields are shared by every instance and can be changed from any class.
     */
    public static int checkValue = 0;
    public static int stepSize = 1;
    public static int modulus = 2;

}
