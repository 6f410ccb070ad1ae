/*
 * Holds one module's data: its cell list, thermistor list, module number, tier level, target
 * voltage and a checked flag, all filled in through setters after default construction. Equality
 * and hashing cover all six fields through the commons-lang builders, and ordering sorts by module
 * number with the hash code breaking ties. Both lists are kept by reference, so later changes the
 * caller makes to a list show up here.
 */
package com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth;

import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.ThermistorData;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ModuleData implements Comparable<ModuleData> {
    
    private List<IndvModuleCellData> moduleCell;
    private List<ThermistorData> thermistorData;
    private int moduleNumber;
    private int tierLevel;
    private double targetVoltage;
    private boolean isChecked;

    /**
     * @return the module cell data
     */
    public List<IndvModuleCellData> getModuleCell() {
        return moduleCell;
    }

    /**
     * @param arrayCell the array data for battery health to set
     */
    public void setModuleCell(List<IndvModuleCellData> arrayCell) {
        // Stores the caller's list itself; a null list is accepted, and equals and hashCode then
        // treat the cells as null.
        this.moduleCell = arrayCell;
    }

    /**
     * @return the arrayNumber
     */
    public int getArrayNumber() {
        return moduleNumber;
    }

    /**
     * @param arrayNumber the arrayNumber to set
     */
    public void setArrayNumber(int arrayNumber) {
        // The value goes into moduleNumber, the first key that compareTo sorts by.
        this.moduleNumber = arrayNumber;
    }

    /**
     * @return the isChecked
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * @param isChecked the isChecked to set
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public int hashCode() {
        // Built from the same six fields that equals compares, so equal objects hash alike;
        // changing any field, or a list's contents, changes the hash of an object already placed
        // in a hash set.
        return new HashCodeBuilder().append(moduleCell).append(moduleNumber).append(tierLevel)
                .append(targetVoltage).append(isChecked).append(thermistorData).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass is never equal to a plain
        // ModuleData.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ModuleData arrayData = (ModuleData) obj;
        return new EqualsBuilder().append(moduleCell, arrayData.moduleCell)
                .append(moduleNumber, arrayData.moduleNumber).append(tierLevel, arrayData.tierLevel)
                .append(targetVoltage, arrayData.targetVoltage).append(isChecked, arrayData.isChecked)
                .append(thermistorData, arrayData.thermistorData).isEquals();
    }

    /**
     * @return the tierLevel
     */
    public int getTierLevel() {
        return tierLevel;
    }

    /**
     * @param tierLevel the tierLevel to set
     */
    public void setTierLevel(int tierLevel) {
        this.tierLevel = tierLevel;
    }

    /**
     * @return the targetVoltage
     */
    public double getTargetVoltage() {
        return targetVoltage;
    }

    /**
     * @param targetVoltage the targetVoltage to set
     */
    public void setTargetVoltage(double targetVoltage) {
        this.targetVoltage = targetVoltage;
    }

    /**
     * @return the thermistorData
     */
    public List<ThermistorData> getThermistorData() {
        return thermistorData;
    }

    /**
     * @param thermistorData the thermistorData to set
     */
    public void setThermistorData(List<ThermistorData> thermistorData) {
        this.thermistorData = thermistorData;
    }

    @Override
    public int compareTo(ModuleData o) {
        // For example, module 2 sorts before module 5 whatever the other fields hold; two modules
        // both numbered 3 are ordered by their hashCode values, so that order can shift when any
        // field changes.
        return new CompareToBuilder().append(moduleNumber, o.moduleNumber)
                .append(hashCode(), o.hashCode()).toComparison();
    }

    

}
