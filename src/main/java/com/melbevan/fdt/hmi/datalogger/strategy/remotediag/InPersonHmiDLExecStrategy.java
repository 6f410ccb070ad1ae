/*
 * Carries out the in-person data logger steps by handing each call to the
 * DataLoggerApplicationView singleton for the given CFR mode. The cached view field is filled only
 * by createApplicationView or the first getHmiStaticSignals call. Methods that use that field
 * directly need one of those two calls to have run first. getHmiApplication and showBusyScreen
 * look up the singleton again on every call instead.
 */
package com.melbevan.fdt.hmi.datalogger.strategy.remotediag;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.variables.DataLoggerSelection;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerHmiApplication;
import com.melbevan.fdt.hmi.datalogger.PlaybackTabItem;
import com.melbevan.fdt.hmi.datalogger.SystemSelectWebApplicationTabView;
import com.melbevan.fdt.hmi.datalogger.parameterselect.SaveRetrievalConfigPopup;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class of {@link InPersonHmiDLExecStrategy }.
 */
public class InPersonHmiDLExecStrategy extends AbstractHmiDataLoggerExecStrategy implements IDataLoggerHmiExecStrategy {
    
    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(InPersonHmiDLExecStrategy.class);

    /** The view. */
    private DataLoggerApplicationView view;
    
	/*
     * This method tries to find the instance of the Data Logger HMI Application
     */

    @Override
    public HmiApplication getHmiApplication(boolean isCFRMode) {
        // The singleton is fetched again here rather than taken from the cached view, so this call
        // does not depend on createApplicationView having run.
        return DataLoggerApplicationView.getSingleton(isCFRMode).getHmiApplication();
    }

    @Override
    public boolean isExclusive() {
        return view.isExclusive();
    }

    @Override
    public PlaybackTabItem getPlayBackTabItem() {
        return view.getPlayBackTabItem();
    }

    @Override
    public void setFastTrack(boolean fastTrack) {
        view.setFastTrack(fastTrack);
    }

    @Override
    public Module getRuntimeModule() {
        // Walks from the parameter select screen through the selected module panel to its runtime
        // module, so each link in that chain must be present.
        return view.getParameterSelectScreen().getModulespanel().getSelectedModuleSignalSelectionPanel()
                .getHmiModule().getRuntimeModule();
    }

    @Override
    public List<HmiStaticSignal> getHmiStaticSignals(boolean isCFRMode) {
        
        // Once the view is cached, later calls ignore isCFRMode. For example, a first call with
        // true fixes the CFR view, and a later call with false still reads that same view.
        if(view!=null) {
           
            return view.getHmiStaticSignals();
        }
        view = DataLoggerApplicationView.getSingleton(isCFRMode);
        return view.getHmiStaticSignals();
    }

    @Override
    public CaptureSettings getCaptureSettings() {
        return view.getCaptureSettings();
    }

    @Override
    public boolean isFastTrack(HmiApplicationView hmiApplicationView) {
        boolean isFastTrack = false;
        // Any other view type, including null, falls through and returns false.
        if (hmiApplicationView instanceof DataLoggerApplicationView) {
            isFastTrack = ((DataLoggerApplicationView) hmiApplicationView).isFastTrack();
        }
        return isFastTrack;
    }

    @Override
    public SystemSelectWebApplicationTabView getSystemSelectTabView(HmiApplicationView hmiApplicationView) {
        SystemSelectWebApplicationTabView systemSelectWebApplicationTabView = null;
        // Any view that is not a DataLoggerApplicationView, including null, returns null.
        if (hmiApplicationView instanceof DataLoggerApplicationView) {
            systemSelectWebApplicationTabView = ((DataLoggerApplicationView) hmiApplicationView)
                    .getSystemSelectTabView();
        }
        return systemSelectWebApplicationTabView;
    }

    @Override
    public void showCfrDtcScreen(boolean showDtcScreen) {
        view.showCfrDtcScreen(showDtcScreen);
    }

    @Override
    public boolean isClosingExistingParameterSelectScreen() {
        return view.isClosingExistingParameterSelectScreen();
    }

    @Override
    public void notifySelectionConfirmed(SaveRetrievalConfigPopup saveRetrievalConfigPopup,
            List<DataLoggerSelection> list) {
        // Forwards to the popup's in-person handler; the cached view is not used.
        saveRetrievalConfigPopup.notifySelectionConfirmedInPerson(list);
    }

    @Override
    public void createApplicationView(Composite appPanel, boolean isCFRMode, String hmiApplicationId) {
        // Only caches the existing singleton; appPanel and hmiApplicationId are not used by this
        // variant.
        view = DataLoggerApplicationView.getSingleton(isCFRMode);        
    }

    /**
     * The view's application is cast to DataLoggerHmiApplication, so the view must be set and hold
     * that application type.
     */
    @Override
    public void closeApplicationView() {
        ((DataLoggerHmiApplication) view.getHmiApplication()).closeApplicationViewInperson();
    }
    
    @Override
    public void showBusyScreen(boolean isBusy,boolean isCFRMode) {
        // Looks up the singleton for the given mode on every call, independent of the cached view.
        DataLoggerApplicationView.getSingleton(isCFRMode).showBusyScreen(isBusy);
    }

}
