/*
 * Carries one set of battery results for the results web screen: per-module test data, row and
 * module counts, ancillary DID values and a helper with checksum and cell voltage limits. The
 * results view reads it from the CATL_RESULTS screen argument and stores it on
 * CatlBattHealthHmiApplication. Equality and hashing cover all five fields through commons-lang
 * builders, and ordering is by counts first.
 */
package com.melbevan.fdt.hmi.complextools.catl.healthbatt;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Description - Data class to hold all the battery data from all battery arrays.
 *
 */
public class CatlAllArrays implements Comparable<CatlAllArrays>{
    private List<ModuleData> combinedTests;
    private int numRows;
    private int numOfModules;
    private List<AncillaryDidCollection> ancillaryDidCollect;
    private CatlAllArraysHelper allArraysHelper;

    public List<ModuleData> getCombinedTests() {
        return combinedTests;
    }

    public void setCombinedTests(List<ModuleData> combinedTests) {
        this.combinedTests = combinedTests;
    }

    /**
     * Hashes the same five fields that equals compares, so equal instances get equal hash codes;
     * list fields contribute through their element hash codes.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(combinedTests)
                .append(this.numRows)
                .append(this.numOfModules)
                .append(this.ancillaryDidCollect)
                .append(this.allArraysHelper)
                .toHashCode();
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
        CatlAllArrays comb = (CatlAllArrays) obj;

        // Lists are compared element by element with each element's equals; AncillaryDidCollection
        // does not override equals, so DID lists match only when they hold the same instances.
        return new EqualsBuilder()
            .append(this.combinedTests, comb.combinedTests)
            .append(this.numRows,comb.numRows)
            .append(this.numOfModules,comb.numOfModules)
            .append(this.ancillaryDidCollect,comb.ancillaryDidCollect)
            .append(this.allArraysHelper,comb.allArraysHelper)
              .isEquals();
    }

    /**
     * Orders by numRows, then numOfModules, and only then by hash code; for example 4 rows sorts
     * before 6 rows whatever the module counts.
     */
    @Override
    public int compareTo(CatlAllArrays o) {
        return new CompareToBuilder()
            .append(this.numRows, o.numRows)
            .append(this.numOfModules, o.numOfModules)
            .append(this.hashCode(), o.hashCode())
            .toComparison();
    }

    public int getNumRows() {
        return numRows;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    public int getNumOfModules() {
        return numOfModules;
    }

    public void setNumOfModules(int numOfModules) {
        this.numOfModules = numOfModules;
    }

    public List<AncillaryDidCollection> getDidCollect() {
        return ancillaryDidCollect;
    }

    public void setDidCollect(List<AncillaryDidCollection> didCollect) {
        this.ancillaryDidCollect = didCollect;
    }

    public CatlAllArraysHelper getAllArraysHelper() {
        return allArraysHelper;
    }

    public void setAllArraysHelper(CatlAllArraysHelper allArraysHelper) {
        this.allArraysHelper = allArraysHelper;
    }

}
