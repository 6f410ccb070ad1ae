package com.melbevan.fdt.hmi.datalogger.strategy.remotediag;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.datalogger.parameterselect.SelectedSignalsPanel;
import com.melbevan.fdt.hmi.datalogger.parameterselect.SignalSelectTable;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;

/**
 * Class of {@link IDataLoggerNewHmiExecStrategy }.
 */
public interface IDataLoggerNewHmiExecStrategy {
  
    
    /**
     * Update selected signal.
     *
     * @param signal the signal
     * @param isSelectedSignal the is selected signal
     * @param selectedSignals the selected signals
     */
    void updateSelectedSignal(HmiSignal signal, boolean isSelectedSignal,Set<HmiSignal> selectedSignals);
    
    /**
     * Sets the table background.
     *
     * @param selectSignalTable the new table background
     */
    void setTableBackground(SignalSelectTable selectSignalTable);

    /**
     * Gets the units.
     *
     * @return the units
     */
    String getUnits();

    /**
     * Adds the hmi signals.
     *
     * @param selectedSignalList the selected signal list
     * @param hmiSignals the hmi signals
     */
    void addHmiSignals(List<HmiSignal> selectedSignalList, SelectedSignalsPanel hmiSignals);

    /**
     * Creates the application view.
     *
     * @param appPanel the app panel
     * @param isCFRMode the is CFR mode
     * @param hmiApplicationId the hmi application id
     * @return the hmi application view
     */
    HmiApplicationView createApplicationView(Composite appPanel, boolean isCFRMode, String hmiApplicationId);

    /**
     * Checks if is onEndDataLogger.
     *
     * @return true, if is isClose
     */
    boolean onEndDataLogger();
    
    
    /**
     * Make exclusive.
     */
    public void makeExclusive();
    
    /**
     * Remove exclusive.
     *
     * @param isClose the is close
     */
    public void removeExclusive(boolean isClose);
    
    /**
     * Query close.
     *
     * @return true, if successful
     */
    public boolean queryClose();
    
    /**
     * Update playback tab status.
     *
     * @param status the status
     */
    public void updatePlaybackTabStatus(boolean status);

    /**
     * Make exclusive datalogger.
     */
    public void makeExclusiveDatalogger();
    
    /**
     * Checks if is fast track.
     *
     * @return true, if is fast track
     */
    public boolean isFastTrack();
    
    /**
     * Checks if is entryto live display.
     *
     * @return true, if is entryto live display
     */
    public boolean isEntrytoLiveDisplay();
    
    /**
     * Removes the paired static signal.
     *
     * @param hmiSignals the hmi signals
     * @param signal the signal
     * @param view the view
     */
    void removePairedStaticSignal(List<HmiSignal> hmiSignals,HmiSignal signal,SignalSelectTable view);
    
    /**
     * Updates the config map.
     *
     * @param signalId the signal id
     * @param signalLiveDisplayConfiguration {@link SignalLiveDisplayConfiguration }
     */
    void updateConfigMap(SignalId signalId, SignalLiveDisplayConfiguration signalLiveDisplayConfiguration);
    
}
