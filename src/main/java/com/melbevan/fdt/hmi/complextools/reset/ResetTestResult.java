/*
 * Holds the outcome of a reset for the two test states KOEO and KOER: a failure response code for
 * each, plus flags for whether each state applies and whether it passed. Equality, hash and
 * ordering look only at the two failure codes. Two results that differ only in their flags are
 * therefore equal and sort together.
 */
package com.melbevan.fdt.hmi.complextools.reset;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * store the failure response code and return result for reset screen.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResetTestResult implements Comparable<ResetTestResult> {

    /**
     * Defaults to 0 until set, as does the KOER code below.
     */
    private int resetfailureresponseKOEO;

    private int resetfailureresponseKOER;

    /**
     * These flags default to false and take no part in equals, hashCode or compareTo.
     */
    private boolean inKOEO = false;

    private boolean passKOEO = false;

    private boolean inKOER = false;

    private boolean passKOER = false;

    public int getResetfailureresponseKOEO() {
        return resetfailureresponseKOEO;
    }

    public void setResetfailureresponseKOEO(int failurecode) {
        this.resetfailureresponseKOEO = failurecode;
    }

    public int getResetfailureresponseKOER() {
        return resetfailureresponseKOER;
    }

    public void setResetfailureresponseKOER(int resetfailureresponseKOER) {
        this.resetfailureresponseKOER = resetfailureresponseKOER;
    }

    public void setPassKOEO(boolean passKOEO) {
        this.passKOEO = passKOEO;
    }

    public boolean isPassKOER() {
        return passKOER;
    }

    public void setPassKOER(boolean passKOER) {
        this.passKOER = passKOER;
    }

    public boolean isKOEO() {
        return inKOEO;
    }

    public void setKOEO(boolean inKOEO) {
        this.inKOEO = inKOEO;
    }

    public boolean isKOER() {
        return inKOER;
    }

    public void setKOER(boolean inKOER) {
        this.inKOER = inKOER;
    }

    public boolean isPassKOEO() {
        return passKOEO;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(ResetTestResult that) {
        // Orders by the KOEO failure code, then by the KOER failure code, matching equals.
        if (this.equals(that)) {
            // Equal results return 0 here first, so the ordering never contradicts equals.
            return 0;
        }
        // For example, KOEO codes 2 and 5 give a negative result whatever the KOER codes are; with
        // both KOEO codes at 2, KOER codes 7 and 3 give a positive result.
        int byKOEO = Integer.compare(this.resetfailureresponseKOEO, that.resetfailureresponseKOEO);
        if (byKOEO != 0) {
            return byKOEO;
        }
        return Integer.compare(this.resetfailureresponseKOER, that.resetfailureresponseKOER);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines both codes just as equals compares them, so equal results share a hash; codes 2
        // and 3 give 31 * (31 * 1 + 2) + 3 = 1026.
        result = prime * result + this.resetfailureresponseKOEO;
        result = prime * result + this.resetfailureresponseKOER;
        return result;
    }

    /**
     * Checks the equality with this Reset Test Result and compares it to the
     * obj.
     * 
     * @param obj
     *            object to check equality with
     * @return true if it is equal
     */

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // The classes must match exactly, so a subclass instance is never equal to a plain
        // ResetTestResult.
        if (getClass() != obj.getClass()) {
            return false;
        }

        return isSameResetTestResult((ResetTestResult) obj);
    }

    /**
     * The flags are ignored; only the two codes decide.
     */
    private boolean isSameResetTestResult(ResetTestResult other) {

        if (this.resetfailureresponseKOEO != other.resetfailureresponseKOEO) {
            return false;
        }

        if (this.resetfailureresponseKOER != other.resetfailureresponseKOER) {
            return false;
        }

        return true;
    }
}
