package com.melbevan.fdt.hmi.misfiremonitor;

/**
 * One accelerator pedal sample with its unit ("%", "V", or "X" when the vehicle gives no pedal
 * value) and the time stamp of the misfire frame it belongs to.
 */
public class XPedalData
{
   private double pedalData;
   private String unit;
   private double timestamp;

   public double getPedalData()
   {
      return pedalData;
   }

   public void setPedalData(double pedalData)
   {
      this.pedalData = pedalData;
   }

   public String getUnit()
   {
      return unit;
   }

   public void setUnit(String unit)
   {
      this.unit = unit;
   }

   public double getTimestamp()
   {
      return timestamp;
   }

   public void setTimestamp(double timestamp)
   {
      this.timestamp = timestamp;
   }
}
