package com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth;

import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.AncillaryDidCollection;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Result data passed to the results screen as the JV_BEV_RESULTS argument and stored on the HMI
 * application, where the page getter reads it.
 */
public class JVV837BevAllArrays implements Comparable<JVV837BevAllArrays> {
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
     * Covers all five fields plus the Object identity hash from appendSuper, so hash values differ
     * between distinct instances even when their fields match.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.appendSuper(super.hashCode());
        hcb.append(this.combinedTests);
        hcb.append(this.numRows);
        hcb.append(this.numOfModules);
        hcb.append(this.ancillaryDidCollect);
        hcb.append(this.allArraysHelper);
        return hcb.toHashCode();
    }

    /**
     * Because super is Object, appendSuper makes this true only for the same instance. The field
     * comparisons alone never make two separate objects equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        JVV837BevAllArrays comb = (JVV837BevAllArrays) obj;
        EqualsBuilder eb = new EqualsBuilder();
        eb.appendSuper(super.equals(comb));
        eb.append(this.combinedTests, comb.combinedTests);
        eb.append(this.numRows, comb.numRows);
        eb.append(this.numOfModules, comb.numOfModules);
        eb.append(this.ancillaryDidCollect, comb.ancillaryDidCollect);
        eb.append(this.allArraysHelper, comb.allArraysHelper);
        return eb.isEquals();
    }

    @Override
    public int compareTo(JVV837BevAllArrays o) {
        if (!o.equals(this)) {
            return 0;
        }
        return 1;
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
