/*
 * Callbacks a periodic update worker invokes to refresh views and reset trigger flags.
 */
package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

public interface HmiUpdateWorkerListener {

    public void updateDigitalView(boolean forceUpdate);
    
    public void updatePlotView();
    
    public void resetTriggerFlags();
    
    public void updateTableView();
}
