/*
 * Carries out the in-person steps of the newer data logger interface. createApplicationView
 * creates the DataLoggerApplicationView singleton and keeps it in the view field. Most other
 * methods call that field directly, so createApplicationView must run before them. Signal and
 * table operations instead act only on the objects passed in.
 */
package com.melbevan.fdt.hmi.datalogger.strategy.remotediag;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerHmiApplication;
import com.melbevan.fdt.hmi.datalogger.parameterselect.SelectedSignalsPanel;
import com.melbevan.fdt.hmi.datalogger.parameterselect.SignalSelectTable;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class of {@link InPersonNewHmiDLExecStrategy }.
 */
public class InPersonNewHmiDLExecStrategy extends AbstractHmiDataLoggerExecStrategy
        implements IDataLoggerNewHmiExecStrategy {

    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(InPersonNewHmiDLExecStrategy.class);
    // New Datalogger Implementation
    private DataLoggerApplicationView view;

    @Override
    public void updateSelectedSignal(HmiSignal signal, boolean isSelectedSignal, Set<HmiSignal> selectedSignals) {

        // The flag is set to the given value, and the signal is added to the set even when
        // deselected. A signal already in the set stays there only once.
        signal.setSelected(isSelectedSignal);
        selectedSignals.add(signal);

    }

    /**
     * This method sets table background
     * 
     * @return void.
     */
    @Override
    public void setTableBackground(SignalSelectTable selectSignalTable) {
        selectSignalTable.setTableBackground();

    }

    @Override
    public String getUnits() {
        // This variant always reports a fixed time-of-day format as its units.
        return "hh:mm:ss";
    }

    @Override
    public void addHmiSignals(List<HmiSignal> selectedSignalList, SelectedSignalsPanel hmiSignals) {
        hmiSignals.addInPersonHmiSignals(selectedSignalList);
    }

    @Override
    public HmiApplicationView createApplicationView(Composite appPanel, boolean isCFRMode, String hmiApplicationId) {
        // Creates the singleton from the panel, mode and id, and caches it for the later view
        // calls.
        view = DataLoggerApplicationView.createSingleton(appPanel, isCFRMode, hmiApplicationId);
        return view;
    }

    @Override
    public boolean onEndDataLogger() {
        // With no view created yet, ending is allowed and true is returned without asking the
        // application.
        if (view != null) {
            return (((DataLoggerHmiApplication) view.getHmiApplication()).onEndInPersonDataLogger(view));
        }
        return true;
    }

    @Override
    public void makeExclusive() {
        view.makeExclusive();
    }

    @Override
    public void removeExclusive(boolean isEnding) {
        // While the logger is ending, exclusivity is left in place; it is removed only when
        // isEnding is false.
        if(!isEnding){
            view.removeExclusive();
        }
    }

    @Override
    public boolean queryClose() {
        // The close answer is the view's current exclusive flag.
        return view.isExclusive();
    }

    @Override
    public void updatePlaybackTabStatus(boolean status) {
        view.updatePlaybackTabStatus(status);
    }

    @Override
    public void makeExclusiveDatalogger() {
        view.makeExclusiveDatalogger();
    }

    @Override
    public boolean isFastTrack() {
        return view.isFastTrack();
    }

    @Override
    public boolean isEntrytoLiveDisplay() {
        return view.isEntrytoLiveDisplay();
    }

    @Override
    public void removePairedStaticSignal(List<HmiSignal> hmiSignals, HmiSignal signal, SignalSelectTable view) {
        // Here "view" is the table parameter, which hides the field, so the table removes the
        // paired static signal itself.
        view.removePairedInpersonStaticSignal(hmiSignals,signal);
    }

    @Override
    public void updateConfigMap(SignalId signalId, SignalLiveDisplayConfiguration signalLiveDisplayConfiguration) {
        // Uses the cached application view field, so createApplicationView must have run first.
        view.updateConfigMap(signalId,signalLiveDisplayConfiguration);
    }

}
