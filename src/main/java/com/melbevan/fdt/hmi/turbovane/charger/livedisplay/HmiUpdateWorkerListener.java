/*
 * Callbacks HmiUpdateWorker calls each pass: digital, plot and table updates, then trigger reset.
 */
package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

public interface HmiUpdateWorkerListener {
    public void updateDigitalView(boolean forceUpdate);
    public void updatePlotView();
    public void resetTriggerFlags();
    public void updateTableView();
}
