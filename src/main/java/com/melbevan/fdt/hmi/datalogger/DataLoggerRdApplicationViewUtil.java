/*
 * Works for one DataLoggerRdApplicationView and reads and writes that view's fields directly. It
 * exposes the view's info and DTC tab views and copies the signal configuration and capture
 * settings from its live display screen. It also merges the shared current live display
 * configuration into the view's config map. It picks the modules that match the user's menu
 * selections, either by walking systems and their module groups or by scanning the flat module
 * list. The static members need no instance: one queues the information screen on the singleton
 * view for a mode, and two write arguments to the trace log.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.variables.DataLoggerSelection;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* The DataLoggerRdApplicationViewUtil Class contains helper methods used by DataLoggerRdApplicationView. 
*/
public class DataLoggerRdApplicationViewUtil {

    /**
     * The view whose fields every instance method reads or overwrites; it is set once in the
     * constructor.
     */
    private DataLoggerRdApplicationView parentView;
    private static final Logger LOG = LoggerFactory.getLogger(DataLoggerRdApplicationView.class);
    
    /**
     *Constructor for DataLoggerRdApplicationViewUtil class
     *
     * @param parentView the parentView instance
     */
    public DataLoggerRdApplicationViewUtil(DataLoggerRdApplicationView parentView) {
        this.parentView = parentView;
    }

    /**
     * Displays information screen.
     *
     * @param signals the list of selected data signals 
     * @param isCfr CFR mode or Blackbox mode
     * @return true, if the information screen display was scheduled; false, otherwise
     */
    public static synchronized boolean displayInformationScreen(final List<SelectedSignalData> signals,boolean isCfr) {
        // The singleton is fetched per mode, so CFR and Blackbox calls reach different view
        // instances.
        final DataLoggerRdApplicationView instance = DataLoggerRdApplicationView.getSingleton(isCfr);
        boolean ret = false;

        // ret becomes true whenever the view exists and is not disposed at call time, whether or
        // not the queued runnable later shows anything.
        if (instance != null && !instance.isDisposed()) {
            final Display display = Display.getDefault();
            if (display != null) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable because asyncExec runs it later on the
                        // UI thread, and by then the view may have been disposed.
                        if (instance != null && !instance.isDisposed()) {
                            instance.showInformationScreen(signals);
                        }
                    }
                });
            }
            ret = true;
        }
        return ret;
    }
    
    /**
     * Returns infoTabView instance. 
     *
     * @return the infoTabView of WebApplicationTabPaneView
     */
    public WebApplicationTabPaneView getInfoTabView() {
        return parentView.infoTabView;
    }
    
    /**
     * Returns cfrDtcTabView instance.
     *
     * @return cfrDtcTabView of WebApplicationTabPaneView
     */
    public WebApplicationTabPaneView getCfrDtcTabView() {
        return parentView.cfrDtcTabView;
    }

    /**
     *Sets the lastLiveDisplaysignalConfig.
     */
    public void updateLastLiveDisplaySignalConfig() {
        // liveDisplayScreen must be non-null here, or this throws NullPointerException; the new
        // snapshot replaces the previous one rather than merging with it.
        parentView.lastLiveDisplaysignalConfig = parentView.liveDisplayScreen.getSignalConfig();
    }
    
    /**
     * Sets the captureSettings.
     */
    public void updateCaptureSettings() {
        parentView.captureSettings = parentView.liveDisplayScreen.getCaptureSettings();
    }

    /**
     * Updates the parent view's config map from the current live display configuration.
     *
     * @param configMap the map of signal and its SignalLiveDisplayConfiguration
     */
    public void setLiveDisplaySignalConfig(Map<Signal, SignalLiveDisplayConfiguration> configMap) {    
        // The current configuration is dereferenced without a check, so it must exist when this is
        // called.
        LiveDisplayConfiguration liveDisplayConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        Map<Signal,SignalLiveDisplayConfiguration> currentSignalLiveDisplayConfiguration = liveDisplayConfig.getSignalLiveDisplayConfigurations();

           for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : currentSignalLiveDisplayConfiguration
                .entrySet()) {

            // Each signal is rebuilt as a SignalId from node address, name, signal id, LSB and
            // MSB, the same key shape the parent's configMap uses.
            Signal tempSignal = entry.getKey();

            // Create a signalID object
            SignalId tempID  = new SignalId(tempSignal.getNodeAddress(), tempSignal.getName(),
                    tempSignal.getSignalId(), tempSignal.getLsb(), tempSignal.getMsb());
          
            // Only keys already present are overwritten, so signals absent from configMap are not
            // added and the map's key set stays the same.
            if(parentView.configMap.containsKey(tempID))
            {
                parentView.configMap.put(tempID, entry.getValue());
            }

        }
    }
    
    /**
     * Returns the list of modules.
     *
     * @param moduleGroupList moduleGroupList
     * @param systemsListWrapper the systemsListWrapper
     * @param dataLoggerHmiApplication the Datalogger application
     * @param modulesListWrapper the modulesListWrapper
     * @param systemsTabSelected systemsTabSelected instance
     * @param selectedMenuItemsData the list of selected menu items data
     * @return lw the modulesListWrapper
     */
    public ListWrapper<Module> getModules(ListWrapper<ModuleGroup> moduleGroupList,
            ListWrapper<com.melbevan.otx.services.vehicle.model.System> systemsListWrapper,
            DataLoggerHmiApplication dataLoggerHmiApplication,
            ListWrapper<Module> modulesListWrapper,
            boolean systemsTabSelected, List<DataLoggerSelection> selectedMenuItemsData) {
        // A new list is built on each call, and a module is added once per matching selection. For
        // example, two selections that name the same module put it in the list twice.
        ListWrapper<Module> lw = new ListWrapper<Module>();

        // On the systems tab, a module matches only if its acronym equals the selection's module
        // name and its group title equals the selection's system title. Each matched group is also
        // appended to the caller's moduleGroupList, which the caller then sees changed.
        if (systemsTabSelected) {
            for (com.melbevan.otx.services.vehicle.model.System system : systemsListWrapper) {
                LOG.trace("system is {}", system);
                // The module id reference comes from the application, not the system, so it is the
                // same on every pass; it decides which module groups each system returns.
                String moduleIDReference = dataLoggerHmiApplication.getBundleApplication().getMoidref();
                List<ModuleGroup> systemModGroups = system.getModuleGroups(moduleIDReference);
                LOG.trace("systemModGroups : {}", systemModGroups);
                for (ModuleGroup modGroup : systemModGroups) {
                    List<Module> modules = modGroup.getModules();
                    LOG.trace("modules : {}", modules.size());
                    for (Module module : modules) {
                        LOG.trace("modules pre selected signals::: {}", module.getPreselectedMDLItemMdlIds().size());
                        for (DataLoggerSelection menuItemData : selectedMenuItemsData) {
                            if (menuItemData.getModuleName().equals(module.getAcronym())) {
                                if (menuItemData.getSystemTitle().equals(modGroup.getTitle())) {
                                    lw.add(module);
                                    // This check keeps moduleGroupList free of repeats when
                                    // several modules of one group match.
                                    if (!moduleGroupList.contains(modGroup)) {
                                        moduleGroupList.add(modGroup);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // On the modules tab, only the acronym is compared and system titles play no part.
            for (Module module : modulesListWrapper) {
                for (DataLoggerSelection menuItemData : selectedMenuItemsData) {
                    if (menuItemData.getModuleName().equals(module.getAcronym())) {
                        lw.add(module);
                    }
                }
            }
        }
        return lw;
    }
    
    /**
     * Refreshes recording count.
     */
    protected void refreshPlaybackTabRecordCount() {
        // Queued asynchronously on the UI thread. The recording count is refreshed before
        // navigating, so the playback screen opens showing the updated total.
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
            parentView.playbackScreen.updateRecordingCountDisplay();
            parentView.gotoPlayBackScreen();
            }
        });
    }

    /**
     * Prints the arguments in the log.
     *
     * @param arguments the arguments
     */
    public static void logArguments(Argument[] arguments) {    
        for (Argument argument : arguments) {
            // Each argument must have a non-null value wrapper; output appears only when trace
            // logging is enabled.
            LOG.trace("{}: {}", argument.getCategory(), argument.getValue().getValue());
        }
    }
    
    /**
     * Dump arguments.
     *
     * @param arguments the arguments
     */
    public static void dumpArguments(Argument[] arguments)
    {
        for (Argument argument : arguments) {
            // Writes the same category and value pairs at the same trace level as logArguments.
            LOG.trace("{}: {}", argument.getCategory(), argument.getValue().getValue());
        }
    }  
}
