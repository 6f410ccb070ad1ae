package com.melbevan.fdt.hmi.mode9;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This class contains Mode9 Test Data which apply to one ECU **/
public class Mode9TestData implements Comparable<Mode9TestData> {

    /**
     * Mode9 Information Type List data structure
     */
    private List<Mode9InfoType> mode9Info;

    /**
     * ECUName Field
     */
    private String ecuName;

    /**
     * ECU Full Name Field
     */
    private String ecuFullName;

    /** Logger for a Mode9 Test Data Class */
    private static final transient Logger LOG = LoggerFactory.getLogger(Mode9TestData.class);

    /**
     * Returns the list of Mode9InfoType objects.
     * <p>
     * 
     * @return list of Mode9InfoType objects
     */
    public List<Mode9InfoType> getMode9InfoType() {
        // Returns the stored mode9Info list itself, not a copy.
        return this.mode9Info;
    }

    /**
     * Sets the list of Mode9InfoType objects
     * <p>
     * 
     * @param value
     *            : the list of Mode9InfoType objects
     */
    public void setMode9InfoType(final List<Mode9InfoType> value) {
        // Keeps the given list reference; null is accepted.
        this.mode9Info = value;
    }

    /**
     * Returns the ecuName field.
     * <p>
     * 
     * @return ecuName
     */
    public String getECUName() {
        return this.ecuName;
    }

    /**
     * Sets the ecuName field.
     * <p>
     * 
     * @param ecuName
     *            : the name of the ECU
     */
    public void setECUName(final String ecuName) {
        // Stored as given; no check for null or empty names.
        this.ecuName = ecuName;
    }

    /**
     * Returns the ecuFullName field.
     * <p>
     * 
     * @return ecuFullName
     */
    public String getEcuFullName() {
        return this.ecuFullName;
    }

    /**
     * Sets the ecuFullName field.
     * <p>
     * 
     * @param ecuFullName
     *            : the name of the ECU Full Name field
     */
    public void setEcuFullName(final String ecuFullName) {
        this.ecuFullName = ecuFullName;
    }

    /**
     * Leaves all three fields null until the setters are called.
     */
    public Mode9TestData() {
        super();
    }

    public Mode9TestData(final List<Mode9InfoType> mode9Info, final String ecuName, final String ecuFullName) {
        super();
        // Stores the caller's list reference, so later changes to that list show up here.
        this.mode9Info = mode9Info;
        this.ecuName = ecuName;
        this.ecuFullName = ecuFullName;
    }

    /**
     * <p>
     * Generate a hash code.
     * </p>
     * 
     * @return hash code
     */
    @Override
    public int hashCode() {
        // Fields are appended in a fixed order; reordering the appends changes the resulting hash
        // value.
        return new HashCodeBuilder().append(this.mode9Info).append(this.ecuName)
                .append(this.ecuFullName).toHashCode();
    }

    /**
     * <p>
     * Compares this object with the supplied object.
     * </p>
     * 
     * @param obj
     *            : object to compare to
     * @return <code>true</code> if the objects are equal
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            final Mode9TestData m9td = (Mode9TestData) obj;
            return new EqualsBuilder().append(this.mode9Info, m9td.mode9Info)
                    .append(this.ecuName, m9td.ecuName).append(this.ecuFullName, m9td.ecuFullName).isEquals();
        }

    }

    /**
     * <p>
     * Compares this object with the supplied object.
     * </p>
     * 
     * @param o
     *            : object to compare to
     * @return the order by ECU name; 0 if the objects are equal
     */
    @Override
    public int compareTo(final Mode9TestData o) {
        return new CompareToBuilder().append(this.ecuName, o.ecuName)
                .append(hashCode(), o.hashCode()).toComparison();
    }
}
