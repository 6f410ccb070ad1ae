package com.melbevan.fdt.hmi.misfiremonitor;

/**
 * One engine load sample (percent) with the time stamp of the misfire frame it belongs to.
 */
public class XLoadData
{
   private double loadData;
   private double timestamp;

   public double getLoadData()
   {
      return loadData;
   }

   public void setLoadData(double loadData)
   {
      this.loadData = loadData;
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
