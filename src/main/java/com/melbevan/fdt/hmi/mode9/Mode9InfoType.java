package com.melbevan.fdt.hmi.mode9;

import java.util.List;

/**
 * This class holds Mode 9 Information Type data
 */
public class Mode9InfoType {

    /** Information Type Name */
    private String infoName;

    /** Mode 9 Information Type data list */
    private List<Mode9Data> mode9Data;

    /**
     * Returns the String representation of the Mode 9 Information Type
     * <p>
     * 
     * @return infoName : Text representation of the infoType
     */
    public String getInfoName() {
        // Plain holder with no checks; setters keep the references they are given, and null is
        // accepted.
        return this.infoName;
    }

    /**
     * Sets the Mode 9 Information Type String
     * <p>
     * 
     * @param infoName
     *            : information Type Name
     */
    public void setInfoName(final String infoName) {
        this.infoName = infoName;
    }

    /**
     * Returns Mode 9 Data
     * <p>
     * 
     * @return mode9Data
     */
    public List<Mode9Data> getMode9Data() {
        // Returns the stored list itself, so changes through it change this object.
        return this.mode9Data;
    }

    /**
     * Sets Mode 9 Data
     * <p>
     * 
     * @param mode9Data
     *            : a list of Mode9Data objects
     */
    public void setMode9Data(final List<Mode9Data> mode9Data) {
        // Keeps the caller's list reference rather than a copy.
        this.mode9Data = mode9Data;
    }
}
