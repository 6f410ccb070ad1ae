package com.melbevan.fdt.hmi.datalogger.strategy.remotediag;

import com.melbevan.fdt.hmi.datalogger.livedisplay.CommonLiveDisplayScreen;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

/**
 * Interface of {@link IDataLoggerHmiExecStrategyHelper }.
 */
public interface IDataLoggerHmiExecStrategyHelper extends IDataLoggerHmiExecStrategy {

    /**
     * Creates the table view.
     *
     * @param isDataLoggerPlayback the is data logger playback
     * @param commonLiveDisplayScreen the common live display screen
     */
    void createTableView(boolean isDataLoggerPlayback, CommonLiveDisplayScreen commonLiveDisplayScreen);

    /**
     * Checks if is GPS module.
     *
     * @param signal the signal
     * @return true, if is GPS module
     */
    boolean isGPSModule(HmiSignal signal);

    /**
     * Display not responded pid popup.
     *
     * @param signalNotResponding the signal not responding
     */
    void displayNotRespondedPidPopup(String signalNotResponding);

}
