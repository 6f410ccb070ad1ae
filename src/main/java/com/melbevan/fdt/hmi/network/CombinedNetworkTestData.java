/*
 * Holds the per-ECU network test results as a single list and gives the holder value semantics.
 * Equality and hash code both depend only on that list, and the ordering is derived from the hash
 * code.
 */
package com.melbevan.fdt.hmi.network;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Maps the JSON object that JS will receive contianing all the different modules and their results into one combined object.
 *
 */
public class CombinedNetworkTestData implements Comparable<CombinedNetworkTestData> {
    
    private List<NetworkTestData> combinedTests;

    public List<NetworkTestData> getCombinedTests() {
        return combinedTests;
    }

    public void setCombinedTests(List<NetworkTestData> combinedTests) {
        this.combinedTests = combinedTests;
    }

    @Override
    public int hashCode() {
        // A null list is accepted here, so an unset holder still hashes without error.
        return new HashCodeBuilder().append(combinedTests).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match means a subclass instance never equals a plain one.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CombinedNetworkTestData comb = (CombinedNetworkTestData) obj;
        return new EqualsBuilder().append(combinedTests, comb.combinedTests).isEquals();
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(CombinedNetworkTestData o) {
        // Ordering compares only the two hash codes, so it follows the list contents solely
        // through hashCode.
        return new CompareToBuilder().append(hashCode(), o.hashCode()).toComparison();
    }
    
    
}
