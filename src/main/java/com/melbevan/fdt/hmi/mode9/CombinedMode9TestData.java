package com.melbevan.fdt.hmi.mode9;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/** This class contains a list of Mode9 Test Data, one per ECU **/
public class CombinedMode9TestData implements Comparable<CombinedMode9TestData> {

    /**
     * Combined Mode9 Test Data Field
     */
    private List<Mode9TestData> combinedTests;

    /**
     * Returns the list of Mode9 Test Data.
     * <p>
     * 
     * @return list of Mode9 Test Data
     */
    public List<Mode9TestData> getCombinedTests() {
        // Returns the stored list itself, so changes made through it change this object's
        // contents.
        return this.combinedTests;
    }

    /**
     * Sets the list of Mode9 Test Data
     * <p>
     * 
     * @param value
     *            : the list of Mode9 Test Data
     */
    public void setCombinedTests(final List<Mode9TestData> value) {
        // Keeps the given reference as is; null is accepted.
        this.combinedTests = value;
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
        return new HashCodeBuilder().append(this.combinedTests).toHashCode();
    }

    /**
     * <p>
     * Compares this object with the supplied object.
     * </p>
     * 
     * @param obj
     *            : the object to compare with
     * @return <code>true</code> if the two objects are equal.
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
            final CombinedMode9TestData comb = (CombinedMode9TestData) obj;
            return new EqualsBuilder().append(this.combinedTests, comb.combinedTests)
                    .isEquals();
        }
    }

    /**
     * <p>
     * Compares this object with the supplied object.
     * </p>
     * 
     * @param o
     *            : the other object to compare to.
     * @return the order of the two objects; 0 if they are equal
     */
    @Override
    public int compareTo(final CombinedMode9TestData o) {
        return new CompareToBuilder().append(hashCode(), o.hashCode()).toComparison();
    }
}
