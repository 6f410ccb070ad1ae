/*
 * Holds one battery module's readings: a cell list, a thermistor list, module number, tier level,
 * target voltage and a checked flag, all filled in through setters. Equality and hashing cover all
 * six fields. The natural ordering looks only at the four scalar fields, so sorted and hash-based
 * collections can treat two instances differently.
 */
package com.melbevan.fdt.hmi.complextools.catl.healthbatt;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ModuleData implements Comparable<ModuleData>{
	
    /**
     * Setters keep the caller's list reference as is, so later edits to that list change this
     * object's equals and hashCode results.
     */
    private List<IndvModuleCellData> moduleCell;
    private List<ThermistorData> thermistorData;
    /**
     * Read and written only through getArrayNumber and setArrayNumber.
     */
    private  int moduleNumber;
    private int tierLevel;
    private double targetVoltage;
    private boolean isChecked;
    
	
	public List<IndvModuleCellData> getModuleCell() {
		return moduleCell;
	}
	public void setModuleCell(List<IndvModuleCellData> arrayCell) {
		this.moduleCell = arrayCell;
	}
	public int getArrayNumber() {
		return moduleNumber;
	}
	public void setArrayNumber(int arrayNumber) {
		this.moduleNumber = arrayNumber;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	@Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(this.moduleCell)
            .append(this.moduleNumber)
            .append(this.tierLevel)
            .append(this.targetVoltage)
            .append(this.isChecked)
            .append(this.thermistorData)
            .toHashCode();
    }

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		}
        ModuleData arrayData = (ModuleData) obj;
        return new EqualsBuilder()
                .append(moduleCell, arrayData.moduleCell)
                .append(moduleNumber, arrayData.moduleNumber)
                .append(tierLevel, arrayData.tierLevel)
                .append(targetVoltage, arrayData.targetVoltage)
                .append(isChecked, arrayData.isChecked)
                .append(thermistorData, arrayData.thermistorData)
                .isEquals();

	}
	
	@Override
    public int compareTo(ModuleData o) {
	   return new CompareToBuilder()
               .append(moduleNumber, o.moduleNumber)
               .append(tierLevel, o.tierLevel)
               .append(targetVoltage, o.targetVoltage)
               .append(isChecked, o.isChecked)
               .toComparison();
    }
	public int getTierLevel() {
		return tierLevel;
	}
	public void setTierLevel(int tierLevel) {
		this.tierLevel = tierLevel;
	}
	public double getTargetVoltage() {
		return targetVoltage;
	}
	public void setTargetVoltage(double targetVoltage) {
		this.targetVoltage = targetVoltage;
	}
	public List<ThermistorData> getThermistorData() {
		return thermistorData;
	}
	public void setThermistorData(List<ThermistorData> thermistorData) {
		this.thermistorData = thermistorData;
	}

}
