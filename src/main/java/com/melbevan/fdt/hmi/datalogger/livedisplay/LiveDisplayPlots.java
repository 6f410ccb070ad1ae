/*
 * Declares optional modified display range bounds and a moved flag for plots.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

public interface LiveDisplayPlots
{   
    public Double getModLowRange();
    public Double getModHighRange();
    public boolean isMoved();
    public void setMoved(boolean moved);
}
