/*
 * Holds one thermistor reading, a number and a value, with value equality over both fields and an
 * ordering by number, then value.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Battery Health - data which presents Thermistor Data
 * 
 *
 */

public class ThermistorData implements Comparable<ThermistorData>
{
   private int thermNum;

   private double therm;

   public ThermistorData(int thermNum, double therm)
   {
      this.thermNum = thermNum;
      this.therm = therm;
   }

   @Override
   public int compareTo(ThermistorData o)
   {
      // Example: (1, 25.0) sorts before (1, 30.5), which sorts before (2, 10.0). The hashCode step
      // matters only when number and value both tie, and then equal hashes give 0.
      return new CompareToBuilder().append(thermNum, o.thermNum).append(therm, o.therm)
              .append(hashCode(), o.hashCode()).toComparison();
   }

   /**
    * The reading's value is read and written under the name ThermVal.
    */
   public double getThermVal()
   {
      return therm;
   }

   public void setThermVal(double therm)
   {
      this.therm = therm;
   }

   public int getThermNum()
   {
      return thermNum;
   }

   public void setThermNum(int thermNum)
   {
      this.thermNum = thermNum;
   }

   @Override
   public int hashCode()
   {
      // Both fields have setters, and changing either one changes this hash. Do not change an
      // instance while it is held in a hashed set or map.
      return new HashCodeBuilder().append(therm).append(thermNum).toHashCode();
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

      ThermistorData arrayData = (ThermistorData) obj;
      return new EqualsBuilder().append(therm, arrayData.therm)
         .append(thermNum, arrayData.thermNum).isEquals();
   }

}
