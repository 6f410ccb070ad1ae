package com.melbevan.fdt.hmi.complextools.jv.bev.batthealth;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This is to get data from didOutputs.
 *
 * Where any did is of an array, the array can be kept intact. This contains combinedTests, numRows, numOfModules,
 * didCollect(ancillaryDidCollect) and holding the getter and setter method for allArraysHelper too.
 *
 */

public class JVBevAllArrays implements Comparable<JVBevAllArrays> {
    /**
     * combinedTests is a list of battery modules in a battery pack.
     */
    private List<ModuleData> combinedTests;
    // did numRows. numRows is the number of battery modules that contribute display data
    private int numRows;
    // did numModules
    private int numOfModules;
    // List of DidCollect. Ancillary Did Collection - Total Charge, Total Discharge, Total Energy Throughput , Total Net
    // Energy Out
    private List<AncillaryDidCollection> ancillaryDidCollect;
    /**
     * Holds the single-value outputs. It is compared and hashed through its own equals and
     * hashCode.
     */
    private JVBevAllArraysHelper allArraysHelper;

    /**
     * @return the combinedTests
     */
    public List<ModuleData> getCombinedTests() {
        return combinedTests;
    }

    /**
     * @param combinedTests the combinedTests to set
     */
    public void setCombinedTests(List<ModuleData> combinedTests) {
        // Keeps the caller's list itself, not a copy. Later changes to that list show up here and
        // change equals and hashCode.
        this.combinedTests = combinedTests;
    }

    @Override
    public int hashCode() {
        // This must append the same fields as equals, so that objects which compare equal also
        // hash alike.
        return new HashCodeBuilder().append(combinedTests).append(numRows)
                .append(numOfModules).append(ancillaryDidCollect).append(allArraysHelper).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final JVBevAllArrays comb = (JVBevAllArrays) obj;
        // Lists are compared element by element using each entry's own equals.
        // AncillaryDidCollection has no equals of its own, so its entries match only when they are
        // the same objects.
        return new EqualsBuilder().append(combinedTests, comb.combinedTests)
                .append(numRows, comb.numRows).append(numOfModules, comb.numOfModules)
                .append(ancillaryDidCollect, comb.ancillaryDidCollect).append(allArraysHelper, comb.allArraysHelper)
                .isEquals();
    }

    @Override
    public int compareTo(JVBevAllArrays o) {
        return new CompareToBuilder().append(numRows, o.numRows).append(numOfModules, o.numOfModules)
                .append(hashCode(), o.hashCode()).toComparison();
    }

    /**
     * @return the numRows
     */
    public int getNumRows() {
        return numRows;
    }

    /**
     * @param numRows the numRows to set
     */
    public void setNumRows(int numRows) {
        // No check ties numRows or numOfModules to the size of combinedTests.
        this.numRows = numRows;
    }

    /**
     * @return the numOfModules
     */
    public int getNumOfModules() {
        return numOfModules;
    }

    /**
     * @param numOfModules the numOfModules to set
     */
    public void setNumOfModules(int numOfModules) {
        this.numOfModules = numOfModules;
    }

    /**
     * @return the DidCollect
     */
    public List<AncillaryDidCollection> getDidCollect() {
        return ancillaryDidCollect;
    }

    /**
     * @param didCollect the DidCollect to set
     */
    public void setDidCollect(List<AncillaryDidCollection> didCollect) {
        this.ancillaryDidCollect = didCollect;
    }

    /**
     * @return the allArraysHelper
     */
    public JVBevAllArraysHelper getAllArraysHelper() {
        return allArraysHelper;
    }

    /**
     * @param allArraysHelper the allArraysHelper to set
     */
    public void setAllArraysHelper(JVBevAllArraysHelper allArraysHelper) {
        this.allArraysHelper = allArraysHelper;
    }

}
