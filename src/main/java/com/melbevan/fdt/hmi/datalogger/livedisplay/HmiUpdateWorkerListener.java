package com.melbevan.fdt.hmi.datalogger.livedisplay;

/**
 * Listener interface to register the methods for different updates in the HMI.
 * 
 */
public interface HmiUpdateWorkerListener {
    /**
     * HmiUpdateWorker calls these once per pass, in the order digital, plot, table, then
     * resetTriggerFlags, and always passes modify as false.
     */
    public void updateDigitalView(final boolean modify);

    public void updatePlotView();

    public void resetTriggerFlags();

    public void updateTableView();
}
