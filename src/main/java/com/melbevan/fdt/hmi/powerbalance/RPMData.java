/*
 * Mutable holder that pairs a mean RPM reading with its timestamp; setRPM stores the value that
 * getMeanRPM returns.
 */
package com.melbevan.fdt.hmi.powerbalance;

public class RPMData
{
   private double meanRpm;
   private double timestamp;
   
   public double getMeanRPM()
   {
      return meanRpm;
   }
   
   public void setRPM(double rpm)
   {
      meanRpm = rpm;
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
