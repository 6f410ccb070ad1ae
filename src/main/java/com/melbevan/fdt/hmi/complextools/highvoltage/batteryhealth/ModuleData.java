/*
 * Holds one battery module's cell list, thermistor list, module number and target voltage. It
 * gives value equality over all four fields and orders modules by module number.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Battery Health -data which presents individual module data
 *
 */

public class ModuleData implements Comparable<ModuleData>
{

   private List<IndvModuleCellData> moduleCell;

   private List<ThermistorData> thermistorData;

   private int moduleNumber;

   private double targetVoltage;

   public List<IndvModuleCellData> getModuleCell()
   {
      return moduleCell;
   }

   public void setModuleCell(List<IndvModuleCellData> arrayCell)
   {
      this.moduleCell = arrayCell;
   }

   /**
    * The module number is read and written through the array-number accessors.
    */
   public int getArrayNumber()
   {
      return moduleNumber;
   }

   public void setArrayNumber(int arrayNumber)
   {
      this.moduleNumber = arrayNumber;
   }

   @Override
   public int hashCode()
   {

      // Hashes the same four fields that equals compares, so equal objects hash alike. The lists
      // contribute their own hashCode, so changing a list's contents changes this hash.
      return new HashCodeBuilder().append(moduleCell).append(moduleNumber)
         .append(targetVoltage).append(thermistorData).toHashCode();

   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      if (obj == null)
      {
         return false;
      }
      if (getClass() != obj.getClass())
      {
         return false;
      }

      ModuleData arrayData = (ModuleData) obj;
      // Lists are compared with their own equals, so the same cells in a different order make two
      // modules unequal. targetVoltage is compared by its bit pattern, so NaN equals NaN.
      return new EqualsBuilder().append(moduleCell, arrayData.moduleCell)
         .append(moduleNumber, arrayData.moduleNumber).append(targetVoltage, arrayData.targetVoltage)
         .append(thermistorData, arrayData.thermistorData).isEquals();
   }
   @Override
   public int compareTo(ModuleData o)
   {
      // Sorts by module number first, e.g. module 2 comes before module 5 whatever their cells.
      // Modules that share a number are then ordered by hashCode, so equal modules compare as 0.
      return new CompareToBuilder().append(moduleNumber, o.moduleNumber)
              .append(hashCode(), o.hashCode()).toComparison();
   }

   public double getTargetVoltage()
   {
      return targetVoltage;
   }

   public void setTargetVoltage(double targetVoltage)
   {
      this.targetVoltage = targetVoltage;
   }

   public List<ThermistorData> getThermistorData()
   {
      return thermistorData;
   }

   public void setThermistorData(List<ThermistorData> thermistorData)
   {
      this.thermistorData = thermistorData;
   }

}
