package com.melbevan.fdt.application.turbovane.charger;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * class for fetching the signals to be monitored from the module.
 **/
public class TurboChargerSignalProviderImpl {
    private TurboChargerVariableVaneTestImpl impl;
    /**
     * Static, so every construction overwrites both ids for all instances; they hold the node
     * address of the most recent constructor call.
     */
    private static SignalId vgtdcCmd;
    private static SignalId vgtapos;
    /** Map of signals and signalIDs. */
    private Map<SignalId, Signal> signals = new HashMap<SignalId, Signal>();

    /**
     * Constructor for initializing the signals.
     * 
     * @param turboChargerVariableVaneTestImpl
     *            Object of TurboChargerVariableVaneTestImpl class
     * @param moduleNodeAdress
     *            node address of module
     * @param application
     *            current application
     */
    public TurboChargerSignalProviderImpl(TurboChargerVariableVaneTestImpl turboChargerVariableVaneTestImpl,
            Integer moduleNodeAdress, Application application) {

        List<SignalId> selectedSignals = new ArrayList<SignalId>();
        List<Signal> signalList = new ArrayList<Signal>();
        this.impl = turboChargerVariableVaneTestImpl;
        // Must run before the ids are added below, or the list would get nulls. A null
        // moduleNodeAdress throws NullPointerException at intValue().
        TurboChargerSignalProviderImpl.createSignals(moduleNodeAdress.intValue());

        // Add Signal Id's to selectedSignals list
        selectedSignals.add(vgtdcCmd);
        selectedSignals.add(vgtapos);

        signalList.addAll(getSelectedModuleSignals(application, selectedSignals));
        for (Signal signal : signalList) {

            // The key is rebuilt from the returned Signal rather than reused from the request; a
            // returned signal with the same fields replaces the earlier map entry.
            SignalId signalId =
                    new SignalId(signal.getNodeAddress(), signal.getName(), signal.getSignalId(), signal.getLsb(),
                            signal.getMsb());
            signals.put(signalId, signal);
        }
    }

    /**
     * create signals.
     * 
     * @param moduleNodeAdress
     *            node address of module
     */
    public static void createSignals(int moduleNodeAdress) {

        vgtdcCmd = new SignalId(moduleNodeAdress, 1330, "VGTDC_CMD", 0, 7);
        vgtapos = new SignalId(moduleNodeAdress, 62577, "VGT_A_POS", 24, 31);
    }

    /**
     * Method to get list of selected module's signal details.
     * 
     * @param application
     *            Current application.
     * @param selectedSignals
     *            {@link List} of {@link SignalId} signals id wise.
     * @return {@link List} of {@link Signal}
     */
    public List<Signal> getSelectedModuleSignals(Application application, List<SignalId> selectedSignals) {
        List<Signal> signalList = new ArrayList<Signal>();
        for (SignalId signalId : selectedSignals) {
            // One module lookup per requested id; results are appended in request order and
            // duplicates are kept.
            signalList.addAll(Common.getSelectedModuleSignals(impl.getModule(signalId.getNodeAddress()), application,
                    signalId));
        }
        return signalList;
    }

    /**
     * method to get signal and signal ID key value pair.
     * 
     * @return map object containing SignalID and Signal key value pair.
     */
    public Map<SignalId, Signal> getSignals() {
        // Returns the live map, not a copy; returns null after clearObjects().
        return signals;
    }

    /**
     * Clear all local objects.
     */
    public void clearObjects() {
        this.signals.clear();
        this.signals = null;
    }
}
