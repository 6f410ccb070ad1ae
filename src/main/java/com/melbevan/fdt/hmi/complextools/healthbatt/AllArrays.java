/*
 * Holds one set of battery health results as a plain mutable bean: per-module rows, ancillary DID
 * values, minimum and maximum cell voltage, capacity and thermal figures, a checksum, flags and
 * module lists. Fields are only set and read through accessors, with no validation and no copying
 * of the lists passed in. equals and hashCode use the same eighteen fields through the
 * commons-lang builders and leave out becmBattDisplayBevVersion and is4092NegativeResponse, so two
 * objects that differ only in those two are equal. compareTo orders by row count, then module
 * count, then hash code.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class AllArrays implements Comparable<AllArrays>
{
    /**
     * Compared with List.equals, so the same ModuleData elements in a different order make two
     * objects unequal.
     */
    private List<ModuleData> combinedTests;
    /**
     * Left out of equals, hashCode and compareTo, so changing it never changes where the object
     * sits in a hash set or sorted collection.
     */
    private String becmBattDisplayBevVersion;
    private int numRows;
    private int numOfModules;
    /**
     * Read and written through getDidCollect and setDidCollect. AncillaryDidCollection does not
     * override equals, so two lists whose entries have the same name, value and unit but are
     * different instances compare unequal.
     */
    private List<AncillaryDidCollection> ancillaryDidCollect;

    private String checksum;
    private double maxCellVoltage;
    private double minCellVoltage;
    private double maxCapacity;
    private double minCapacity;
    private double maxTherm;
    private double minTherm;
    private String previousDate;
    private int phaseVersion;
    private String actionId;
    private boolean isGenerateFlag;
    private boolean isModulesAvgStateOfChargeBelow10;
    /**
     * Starts as an empty string, so the getter returns "" rather than null until a setter stores
     * something else. In equals, "" and null count as different.
     */
    private String includedModules = "";
    private String excludedModules = "";
    /**
     * Left out of equals and hashCode like becmBattDisplayBevVersion, so this flag alone never
     * makes two objects unequal.
     */
    private boolean is4092NegativeResponse;

    public void setIs4092NegativeResponse(boolean is4092NegativeResponse) {
        this.is4092NegativeResponse = is4092NegativeResponse;
    }

    public boolean getIs4092NegativeResponse() {
        return is4092NegativeResponse;
    }

    public List<ModuleData> getCombinedTests() {
        return combinedTests;
    }

    public void setCombinedTests(List<ModuleData> combinedTests) {
        this.combinedTests = combinedTests;
    }
        
    public String getBecmBattDisplayBevVersion() {
        return becmBattDisplayBevVersion;
    }

    public void setBecmBattDisplayBevVersion(String becmBattDisplayBevVersion) {
        this.becmBattDisplayBevVersion = becmBattDisplayBevVersion;
    }

    /**
     * Any field added here must also be added to equals, and the other way round, or equal objects
     * could get different hash codes. The doubles are hashed by their bit patterns. Because every
     * field is mutable, changing one after the object is stored as a HashMap key or HashSet
     * element changes its hash.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(combinedTests)
                .append(numRows)
                .append(numOfModules)
                .append(ancillaryDidCollect)
                .append(checksum)
                .append(maxCellVoltage)
                .append(minCellVoltage)
                .append(maxCapacity)
                .append(minCapacity)
                .append(maxTherm)
                .append(minTherm)
                .append(previousDate)
                .append(phaseVersion)
                .append(actionId)
                .append(isGenerateFlag)
                .append(isModulesAvgStateOfChargeBelow10)
                .append(includedModules)
                .append(excludedModules)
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
        // Compares exact runtime classes, so an instance of a subclass is never equal to a plain
        // AllArrays.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AllArrays comb = (AllArrays)obj;
        // EqualsBuilder compares doubles by bit pattern: NaN equals NaN, but 0.0 and -0.0 are
        // unequal.
        return new EqualsBuilder()
                .append(combinedTests, comb.combinedTests)
                .append(numRows, comb.numRows)
                .append(numOfModules, comb.numOfModules)
                .append(ancillaryDidCollect, comb.ancillaryDidCollect)
                .append(checksum, comb.checksum)
                .append(maxCellVoltage, comb.maxCellVoltage)
                .append(minCellVoltage, comb.minCellVoltage)
                .append(maxCapacity, comb.maxCapacity)
                .append(minCapacity, comb.minCapacity)
                .append(maxTherm, comb.maxTherm)
                .append(minTherm, comb.minTherm)
                .append(previousDate, comb.previousDate)
                .append(phaseVersion, comb.phaseVersion)
                .append(actionId, comb.actionId)
                .append(isGenerateFlag, comb.isGenerateFlag)
                .append(isModulesAvgStateOfChargeBelow10, comb.isModulesAvgStateOfChargeBelow10)
                .append(includedModules , comb.includedModules)
                .append(excludedModules , comb.excludedModules)
                .isEquals();
    }

    /**
     * The row count decides first. For example, numRows 3 against 5 gives a negative result
     * whatever the module counts are. Hash codes only break a tie on both counts. A null o throws
     * NullPointerException at o.numRows.
     */
    @Override
    public int compareTo(AllArrays o) {
        return new CompareToBuilder().append(numRows, o.numRows).append(numOfModules, o.numOfModules)
                .append(hashCode(), o.hashCode()).toComparison();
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

    /**
     * Gets the value of the ancillaryDidCollect property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot.
     */
    public List<AncillaryDidCollection> getDidCollect() {
        return this.ancillaryDidCollect;
    }

    /**
     * Stores the caller's list as it is, so later changes the caller makes to that list show up
     * here and in equals and hashCode.
     */
    public void setDidCollect(List<AncillaryDidCollection> didCollect) {
        this.ancillaryDidCollect = didCollect;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public double getMaxCellVoltage() {
        return maxCellVoltage;
    }

    public double getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(double maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public double getMinCapacity() {
        return minCapacity;
    }

    public void setMinCapacity(double minCapacity) {
        this.minCapacity = minCapacity;
    }

    public double getMaxTherm() {
        return maxTherm;
    }

    public void setMaxTherm(double maxTherm) {
        this.maxTherm = maxTherm;
    }

    public double getMinTherm() {
        return minTherm;
    }

    public void setMinTherm(double minTherm) {
        this.minTherm = minTherm;
    }

    public void setMaxCellVoltage(double maxCellVoltage) {
        this.maxCellVoltage = maxCellVoltage;
    }

    public double getMinCellVoltage() {
        return minCellVoltage;
    }

    public void setMinCellVoltage(double minCellVoltage) {
        this.minCellVoltage = minCellVoltage;
    }

    public String getPreviousDate() {
        return previousDate;
    }

    public void setPreviousDate(String previousDate) {
        this.previousDate = previousDate;
    }

    public int getPhaseVersion() {
        return phaseVersion;
    }

    public void setPhaseVersion(int phaseVersion) {
        this.phaseVersion = phaseVersion;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public boolean isGenerateFlag() {
        return isGenerateFlag;
    }

    public boolean isModulesAvgStateOfChargeBelow10() {
        return isModulesAvgStateOfChargeBelow10;
    }

        public void setGenerateFlag(boolean isGenerateFlag) {
            this.isGenerateFlag = isGenerateFlag;
        }

    public void setModulesAvgStateOfChargeBelow10(boolean isModulesAvgStateOfChargeBelow10) {
        this.isModulesAvgStateOfChargeBelow10 = isModulesAvgStateOfChargeBelow10;
    }

        public String getIncludedModules() {
            return includedModules;
        }
    
        public void setIncludedModules(String includedModules) 
        {
            this.includedModules = includedModules;
        }
    
        public String getExcludedModules() 
        {
            return excludedModules;
        }
    
        public void setExcludedModules(String excludedModules) {
            this.excludedModules = excludedModules;
        }

}
