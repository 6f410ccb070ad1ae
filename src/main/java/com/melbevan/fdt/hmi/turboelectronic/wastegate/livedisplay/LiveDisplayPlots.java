package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

/**
  The LiveDisplayPlots interface defines common methods of the live display plot widgets
 */
public interface LiveDisplayPlots {
     
    /**
     * Get the modified signal low range.
     * 
     * @return the modified signal low range.
     */
    public Double getModLowRange();

    /**
     * Get the modified signal high range.
     * 
     * @return the modified signal high range.
     */
    public Double getModHighRange();
    
    /**
     * @return the moved
     */
    public boolean isMoved();

    /**
     * @param moved the moved to set
     */
    public void setMoved(boolean moved);
}
