/*
 * Holds one result set: a list of per-module test data, row and module counts, a list of ancillary
 * DID collections and a helper of summary values. Equality and hashing cover all five fields
 * through commons-lang builders, which defer to each list's and the helper's own equals and
 * hashCode. Ordering sorts by row count, then module count, then hash code.
 */
package com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth;

import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.AncillaryDidCollection;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Result data passed to the results screen as the JV_BEV_RESULTS argument and stored on the HMI
 * application, where the page getter reads it.
 */
public class JVV837BevAllArrays implements Comparable<JVV837BevAllArrays> {
    /**
     * The setter stores the caller's list itself, so later edits to that list show here and change
     * hashCode.
     */
    private List<ModuleData> combinedTests;
    private int numRows;
	private int numOfModules;
    private List<AncillaryDidCollection> ancillaryDidCollect;
    private JVV837BevAllArraysHelper allArraysHelper;

    public List<ModuleData> getCombinedTests() {
        return this.combinedTests;
    }

    public void setCombinedTests(List<ModuleData> combinedTests) {
        this.combinedTests = combinedTests;
    }

    /**
     * Covers all five fields, so instances with matching fields hash alike.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        // A list hashes from every element, so editing any module entry changes the result; an
        // instance kept in a hash set or map must not be changed while stored.
        hcb.append(this.combinedTests);
        hcb.append(this.numRows);
        hcb.append(this.numOfModules);
        hcb.append(this.ancillaryDidCollect);
        hcb.append(this.allArraysHelper);
        return hcb.toHashCode();
    }

    /**
     * True when all five fields match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires the exact same class, so a subclass instance never equals this one even with
        // matching fields.
        if (getClass() != obj.getClass()) return false;

        JVV837BevAllArrays comb = (JVV837BevAllArrays) obj;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.combinedTests, comb.combinedTests);
        eb.append(this.numRows, comb.numRows);
        eb.append(this.numOfModules, comb.numOfModules);
        eb.append(this.ancillaryDidCollect, comb.ancillaryDidCollect);
        eb.append(this.allArraysHelper, comb.allArraysHelper);
        return eb.isEquals();
    }

    @Override
    public int compareTo(JVV837BevAllArrays o) {
        // Hash codes break the tie only when both counts match; e.g. 3 rows and 2 modules against
        // 3 rows and 5 modules gives a negative result before hashes are read.
        return new CompareToBuilder().append(numRows, o.numRows).append(numOfModules, o.numOfModules)
                .append(hashCode(), o.hashCode()).toComparison();
    }

    public int getNumRows() {
        return this.numRows;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    public int getNumOfModules() {
        return this.numOfModules;
    }

    public void setNumOfModules(int numOfModules) {
        this.numOfModules = numOfModules;
    }

    public List<AncillaryDidCollection> getDidCollect() {
        return this.ancillaryDidCollect;
    }

    public void setDidCollect(List<AncillaryDidCollection> didCollect){
        this.ancillaryDidCollect = didCollect;
    }

	public JVV837BevAllArraysHelper getAllArraysHelper() {
		return this.allArraysHelper;
	}

	public void setAllArraysHelper(JVV837BevAllArraysHelper allArraysHelper) {
		this.allArraysHelper = allArraysHelper;
	}
}
