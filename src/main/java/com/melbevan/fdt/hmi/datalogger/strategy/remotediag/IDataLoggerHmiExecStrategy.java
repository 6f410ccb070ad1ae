package com.melbevan.fdt.hmi.datalogger.strategy.remotediag;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.variables.DataLoggerSelection;
import com.melbevan.fdt.hmi.datalogger.PlaybackTabItem;
import com.melbevan.fdt.hmi.datalogger.SystemSelectWebApplicationTabView;
import com.melbevan.fdt.hmi.datalogger.parameterselect.SaveRetrievalConfigPopup;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Method create all abstract method to use for RemoteDiag and InPerson.
 * 
 * Please add methods to use for each strategy and implement in RDStrategy and InPersonStrategy and helper as per requirement.
 */
public interface IDataLoggerHmiExecStrategy {
    
    /**
     * Gets the hmi application.
     *
     * @param isCfrMode the is cfr mode
     * @return the hmi application
     */
    public HmiApplication getHmiApplication(boolean isCfrMode);
    
    /**
     * Checks if is exclusive.
     *
     * @return true, if is exclusive
     */
    public boolean isExclusive();
    
    /**
     * Gets the play back tab item.
     *
     * @return the play back tab item
     */
    public PlaybackTabItem getPlayBackTabItem();
    
    
    /**
     * Sets the fast track.
     *
     * @param fastTrack the new fast track
     */
    public void setFastTrack(boolean fastTrack);

    /**
     * Gets the runtime module.
     *
     * @return the runtime module
     */
    public Module getRuntimeModule();

    /**
     * Gets the hmi static signals.
     *
     * @return the hmi static signals
     */
    public List<HmiStaticSignal> getHmiStaticSignals(boolean isCfrMode);

    /**
     * Gets the capture settings.
     *
     * @return the capture settings
     */
    public CaptureSettings getCaptureSettings();

    /**
     * Checks if is fast track.
     *
     * @param hmiApplicationView the hmi application view
     * @return true, if is fast track
     */
    public boolean isFastTrack(HmiApplicationView hmiApplicationView);

    /**
     * Gets the system select tab view.
     *
     * @param hmiApplicationView the hmi application view
     * @return the system select tab view
     */
    public SystemSelectWebApplicationTabView getSystemSelectTabView(HmiApplicationView hmiApplicationView);

    /**
     * Show cfr dtc screen.
     *
     * @param showMessage the show message
     */
    public void showCfrDtcScreen(boolean showMessage);

    /**
     * Checks if is closing existing parameter select screen.
     *
     * @return true, if is closing existing parameter select screen
     */
    public boolean isClosingExistingParameterSelectScreen(); 
    
    /**
     * Notify selection confirmed.
     *
     * @param saveRetrievalConfigPopup the save retrieval config popup
     * @param list the list
     */
    public void notifySelectionConfirmed(SaveRetrievalConfigPopup saveRetrievalConfigPopup,List<DataLoggerSelection> list);

    /**
     * Creates the application view.
     *
     * @param appPanel the app panel
     * @param isCFRMode the is CFR mode
     * @param hmiApplicationId the hmi application id
     */
    public void createApplicationView(Composite appPanel, boolean isCFRMode, String hmiApplicationId);
    
    /**
     * Close application view.
     */
    public void closeApplicationView();   
    
    /**
     * Show busy screen.
     *
     * @param isBusy the is busy
     * @param isCFRMode the is CFR mode
     */
    public void showBusyScreen(boolean isBusy, boolean isCFRMode);
    
    
}
