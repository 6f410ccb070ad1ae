package com.melbevan.fdt.hmi.complextools.jv.bev.batthealth;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This class will save all the module values for an Array.
 *
 */
public class ModuleData implements Comparable<ModuleData> {

  /**
   * The setters store the caller's lists as given, so later changes to those lists show through
   * this object.
   */
  private List<IndvModuleCellData> moduleCell;
  private int moduleNumber;
  private int tierLevel;
  private double targetVoltage;
  private boolean isChecked;
  private List<ThermistorData> thermistorData;

  /** @return the moduleCell */
  public List<IndvModuleCellData> getModuleCell() {
    return moduleCell;
  }

  /**
   * @param arrayCell the moduleCell to set
   */
  public void setModuleCell(List<IndvModuleCellData> arrayCell) {
    this.moduleCell = arrayCell;
  }

  /** @return the ArrayNumber */
  public int getArrayNumber() {
    return moduleNumber;
  }

  /**
   * @param arrayNumber the ArrayNumber to set
   */
  public void setArrayNumber(int arrayNumber) {
    // The field is moduleNumber, but its accessors are named getArrayNumber and setArrayNumber.
    this.moduleNumber = arrayNumber;
  }

  /** @return the isChecked */
  public boolean isChecked() {
    return isChecked;
  }

  /**
   * @param checked the isChecked to set
   */
  public void setChecked(boolean checked) {
    this.isChecked = checked;
  }

  @Override
  public int hashCode() {
    // The hash includes both lists, so changing their contents after insertion into a hash-based
    // collection changes the hash.
    return new HashCodeBuilder().append(moduleCell).append(moduleNumber)
        .append(tierLevel).append(targetVoltage).append(isChecked).append(thermistorData).toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Because of the getClass check, a subclass instance never equals a ModuleData.
    if (getClass() != obj.getClass()) {
      return false;
    }

    ModuleData arrayData = (ModuleData) obj;
    // The lists are compared with List.equals, element by element, using each element's own
    // equals. Two null lists compare equal. targetVoltage is compared by its bit pattern, so NaN
    // equals NaN, while 0.0 and -0.0 differ.
    return new EqualsBuilder().append(moduleCell, arrayData.moduleCell)
        .append(moduleNumber, arrayData.moduleNumber).append(tierLevel, arrayData.tierLevel)
        .append(targetVoltage, arrayData.targetVoltage).append(isChecked, arrayData.isChecked)
        .append(thermistorData, arrayData.thermistorData).isEquals();

  }

  @Override
  /**
   * Compares this object with the specified object for order.
   *
   * @param o the reference object with which to compare.
   *
   * @return 0 for equal objects, else the order of the two.
   */
  public int compareTo(ModuleData o) {
    // Throws NullPointerException when o is null, since the fields of o are read.
    return new CompareToBuilder().append(moduleNumber, o.moduleNumber)
            .append(hashCode(), o.hashCode()).toComparison();
  }

  /** @return the tierLevel */
  public int getTierLevel() {
    return tierLevel;
  }

  /**
   * @param tierLevel the tierLevel to set
   */
  public void setTierLevel(int tierLevel) {
    this.tierLevel = tierLevel;
  }

  /** @return the targetVoltage */
  public double getTargetVoltage() {
    return targetVoltage;
  }

  /**
   * @param targetVoltage the targetVoltage to set
   */
  public void setTargetVoltage(double targetVoltage) {
    this.targetVoltage = targetVoltage;
  }

  /** @return the thermistorData */
  public List<ThermistorData> getThermistorData() {
    return thermistorData;
  }

  /**
   * @param thermistorData the thermistorData to set
   */
  public void setThermistorData(List<ThermistorData> thermistorData) {
    this.thermistorData = thermistorData;
  }

}
