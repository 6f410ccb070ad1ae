/*
 * Holds one module's readings and settings: its cell list, its thermistor readings, an upper
 * thermistor value and number, the module number, a checked flag, a tier level and a target
 * voltage. Equality and hashing both cover all eight fields. Natural ordering sorts by module
 * number first, so sorted collections of modules come out in module order.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ModuleData implements Comparable<ModuleData> {
    private List<IndvModuleCellData> moduleCell;
    private List<ThermistorData> thermistorData;
    private double upperTherm;
    private int upperThermNum;
    private int moduleNumber;
    private boolean isChecked;
    private int tierLevel;
    private double targetVoltage;

    public List<IndvModuleCellData> getModuleCell() {
        return moduleCell;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up here
     * and in equals and hashCode.
     */
    public void setModuleCell(List<IndvModuleCellData> moduleCell) {
        this.moduleCell = moduleCell;
    }

    /**
     * The module number is read and written only through the array-number accessors.
     */
    public int getArrayNumber() {
        return moduleNumber;
    }

    public void setArrayNumber(int arrayNum) {
        this.moduleNumber = arrayNum;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public List<ThermistorData> getThermistorData() {
        return thermistorData;
    }

    public void setThermistorData(List<ThermistorData> thermistorData) {
        this.thermistorData = thermistorData;
    }

    /**
     * Uses the same eight fields as equals, so equal objects hash alike; changing any field while
     * the object sits in a hash set or map leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(moduleCell)
                .append(thermistorData)
                .append(moduleNumber)
                .append(tierLevel)
                .append(upperThermNum)
                .append(upperTherm)
                .append(targetVoltage)
                .append(isChecked)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return Boolean.TRUE;
        }
        if (obj == null) {
            return Boolean.FALSE;
        }
        if (getClass() != obj.getClass()) {
            return Boolean.FALSE;
        }
        ModuleData objData = (ModuleData) obj;
        // Doubles are compared by their bit patterns, so two NaN voltages count as equal while 0.0
        // and -0.0 do not; the lists match only if their elements match in order.
        return new EqualsBuilder()
                .append(moduleCell, objData.moduleCell)
                .append(thermistorData, objData.thermistorData)
                .append(moduleNumber, objData.moduleNumber)
                .append(tierLevel, objData.tierLevel)
                .append(upperThermNum, objData.upperThermNum)
                .append(upperTherm, objData.upperTherm)
                .append(targetVoltage, objData.targetVoltage)
                .append(isChecked, objData.isChecked)
                .isEquals();
    }

    /**
     * Module 2 sorts before module 5; for equal module numbers the hash codes decide, and equal
     * objects give zero.
     */
    @Override
    public int compareTo(ModuleData o) {
        return new CompareToBuilder().append(moduleNumber, o.moduleNumber)
                .append(hashCode(), o.hashCode()).toComparison();
    }

    public int getTierLevel() {
        return tierLevel;
    }

    public void setTierLevel(int tierLevel) {
        this.tierLevel = tierLevel;
    }

    public int getUpperThermNum() {
        return upperThermNum;
    }

    public void setUpperThermNum(int upperThermNum) {
        this.upperThermNum = upperThermNum;
    }

    public double getUpperThermVal() {
        return upperTherm;
    }

    public void setUpperThermVal(double upperTherm) {
        this.upperTherm = upperTherm;
    }

    public double getTargetVoltage() {
        return targetVoltage;
    }

    public void setTargetVoltage(double targetVoltage) {
        this.targetVoltage = targetVoltage;
    }
}
