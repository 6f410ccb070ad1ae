/*
 * Builds the selected-signal table for the remote-diagnostics parameter select screen from several
 * sources: signals handed over from the data logger in CFR mode, PIDs from a self test,
 * search-filter hits and a retrieved configuration. Each source is matched against the module's
 * HMI signals by acronym, DID number, LSB/MSB or SignalId, and each match is added to the
 * SignalSelectTable and flagged selected. For measurement (VMM) signals it checks connected VCMM
 * probes, assigns free channels and restores retrieved instrumentation settings. It also colours
 * the font size buttons and registers listeners and a command receiver that forward PID usage
 * updates to the screen. The isCFRMode flag is shared state that picks the singleton view and the
 * modules panel slot.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.SendDataToCfrSingleton;
import com.melbevan.fdt.hmi.datalogger.commands.ModulePidsInUsePercentageCommand;
import com.melbevan.fdt.hmi.datalogger.commands.ModulePidsInUsePercentageCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.playback.FilterDisplayPopupData;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.moduletoolbox.SignalInfo;
import com.melbevan.fdt.hmi.selftest.SelftestToDlConfig;
import com.melbevan.fdt.hmi.selftest.common.PidTestData;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.services.deviceselection.vcmm.MmProbeItem;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * The helper class for ParameterRdSelectScreen.
 *
 */
public class ParameterRdSelectScreenHelper
{
    private static final Logger LOG = LoggerFactory.getLogger(ParameterRdSelectScreenHelper.class);

    /**
     * Read only by setDefaultColorsFontButtons to get the default button colour.
     */
    private final ThemeEngine themeEngine;

    /**
     * Set by the constructor and overwritten by registerModulePidsInUsePercentageCommand and its
     * receiver; it gates the CFR hand-over and selects which DataLoggerRdApplicationView singleton
     * is used.
     */
    private boolean isCFRMode;


    /**
     * 
     * Constructor
     */
    protected ParameterRdSelectScreenHelper(boolean isCFRMode)
    {
            this.isCFRMode = isCFRMode;
            this.themeEngine = ThemeEngine.getInstance();
    }

    /**
     * Selects the signals sent from Data Logger to CFR.
     * 
     * @param selectedSignalsPanelTable
     * @param hmiModule
     */
    protected void selectCfrSignalsSendFromDL(SignalSelectTable selectedSignalsPanelTable,
                    HmiModule hmiModule)
    {
        // Only acts when both conditions hold: this helper is in CFR mode and the CFR screen was
        // opened from the data logger.
        if (this.isCFRMode && SendDataToCfrSingleton.getInstance().isInvokeFromDL())
        {
            List<HmiSignal> selectedSignalsDL = SendDataToCfrSingleton.getInstance()
                            .getSelectedSignals();
            // Only signals of this module are considered, so handed-over signals from other
            // modules are ignored here; contains relies on HmiSignal equality.
            for (HmiSignal hmiSignal : hmiModule.getHmiSignals())
            {
                if (selectedSignalsDL.contains(hmiSignal))
                {
                    selectedSignalsPanelTable.addHmiSignal(hmiSignal);
                    hmiSignal.setSelected(true);
                }
            }
        }
    }

    /**
     * Add PIDs from Self test.
     * 
     * @param selectedSignalsPanelTable
     * @param hmiModule
     * @param signalListNotValidated
     * @param commandBar
     */

    protected void addPidsSentFromST(SignalSelectTable selectedSignalsPanelTable,
                    HmiModule hmiModule, List<String> signalListNotValidated,
                    ParameterSelectCommandBar commandBar)
    {
        // Returns early unless a pending self-test config exists for this same module; node
        // address 2016 gives toHexString "7e0", lowercase with no prefix or padding, which must
        // equal the stored string exactly.
        final DataLoggerRdApplicationView dlApplicationView = DataLoggerRdApplicationView
                        .getSingleton(this.isCFRMode);
        SelftestToDlConfig configFromST = dlApplicationView.getPidListST();
        if ((configFromST == null)
                        || !Integer.toHexString(hmiModule.getNodeAddress()).equals(
                                        configFromST.getNodeAddress()))
        {
            return;
        }

        // Collects snapshot copies carrying the self-test values; they are handed to the view at
        // the end.
        final ArrayList<HmiStaticSignal> staticSignals = new ArrayList<>();
        for (PidTestData pidTestData : configFromST.getPidsList())
        {
            // Every PID name is first recorded as not validated and is removed only when a signal
            // matches both acronym and SignalID; names left in the list are the unmatched PIDs for
            // the caller.
            signalListNotValidated.add(pidTestData.getName());
            for (HmiSignal hmiSignal : hmiModule.getHmiSignals())
            {
                if (pidTestData.getName().equals(hmiSignal.getAcronym())
                                && (pidTestData.getSignalID() != null))
                {
                    if ((pidTestData.getSignalID().getDidId() != hmiSignal.getDidNumber())
                                    || (pidTestData.getSignalID().getLsb() != hmiSignal.getLsb())
                                    || (pidTestData.getSignalID().getMsb() != hmiSignal.getMsb()))
                    {
                        // Acronym matches but DID, LSB or MSB differ, so keep scanning the
                        // remaining signals for another with the same acronym.
                        continue;
                    }
                    // The name was just added above, so indexOf finds it; remove(int) drops the
                    // first entry with that name.
                    final int index = signalListNotValidated.indexOf(pidTestData.getName());
                    signalListNotValidated.remove(index);
                    // An already selected signal still counts as validated but gets no static
                    // copy.
                    if (!hmiSignal.isSelected())
                    {
                        // Both the live signal and a static copy holding the self-test value, raw
                        // bytes and unit are added to the table.
                        selectedSignalsPanelTable.addHmiSignal(hmiSignal);
                        hmiSignal.setSelected(true);

                        final HmiStaticSignal staticSignal = new HmiStaticSignal(hmiSignal);
                        staticSignal.setType(configFromST.getType());
                        staticSignal.setValue(pidTestData.getValue());
                        staticSignal.setHmiModule(hmiModule);
                        staticSignal.setRawValue(ByteCollection
                                        .createWrap(pidTestData.getRawBytes()));
                        staticSignals.add(staticSignal);
                        staticSignal.setSelected(true);
                        staticSignal.setCachedLiteralUnitsString(pidTestData.getUnit());
                        selectedSignalsPanelTable.addHmiSignal(staticSignal);
                    }
                    // Only the first fully matching signal is used for each PID.
                    break;
                }
            }
        }
        // Runs whenever the self-test config belonged to this module, whether or not any PID
        // matched, so saving is blocked with a tooltip explaining why.
        commandBar.getSaveButton().setEnabled(false);
        commandBar.getSaveButton().getParent()
                        .setToolTipText(Translator.getMessage("not.available.with.ff.or.ss.data"));
        // The pending self-test list is cleared and the collected static signals, possibly an
        // empty list, are stored on the view.
        dlApplicationView.clearPidListST();
        dlApplicationView.setHmiStaticSignals(staticSignals);
    }

    /**
     * Add PIDs from search filter.
     * 
     * @param selectedSignalsPanelTable
     * @param hmiModule
     */
    protected void addPidsFromSearchFilter(SignalSelectTable selectedSignalsPanelTable,
                    HmiModule hmiModule)
    {
        final DataLoggerRdApplicationView rdApplicationView = DataLoggerRdApplicationView
                        .getSingleton(this.isCFRMode);
        // Each search hit is matched by module acronym, PID name, DID address, LSB and MSB.
        List<SignalInfo> searchPidList = rdApplicationView.getSerachPidList();
        for (SignalInfo searchSignal : searchPidList)
        {
            for (HmiSignal hmiSignal : hmiModule.getHmiSignals())
            {
                // Hits from other modules never match, whatever signal is being compared.
                if (searchSignal.getModuleAcronym().equals(
                                hmiModule.getRuntimeModule().getAcronym()))
                {
                    if (searchSignal.getPidName().equals(hmiSignal.getAcronym())
                                    && (searchSignal.getPidAddress() == hmiSignal.getDidNumber())
                                    && (searchSignal.getLsb() == hmiSignal.getLsb())
                                    && (searchSignal.getMsb() == hmiSignal.getMsb()))
                    {

                        if (!hmiSignal.isSelected())
                        {
                            selectedSignalsPanelTable.addHmiSignal(hmiSignal);
                            hmiSignal.setSelected(true);
                        }
                        // Stops at the first matching signal for this hit; a signal that is
                        // already selected is not added again.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Add PIDs from Retrieved configurations.
     * 
     * @param retrievedConfigMapWrapper
     * @param selectedSignalsPanelTable
     * @param hmiModule
     * @param filterData
     */
    protected void addSignalsfromRetrievedConfiguration(
                    final MapWrapper<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper,
                    SignalSelectTable selectedSignalsPanelTable, HmiModule hmiModule,
                    FilterDisplayPopupData filterData)
    {

        // A null wrapper leaves the table unchanged.
        if (retrievedConfigMapWrapper != null)
        {
            final List<HmiSignal> retrievedHmiSignals = getRetrievedModuleSignals(hmiModule,
                            retrievedConfigMapWrapper);
            for (HmiSignal retrievedSignal : retrievedHmiSignals)
            {
                // Signals already in the table are not added a second time, which also covers
                // duplicates that getRetrievedModuleSignals can return.
                if (!selectedSignalsPanelTable.allHmiSignals.contains(retrievedSignal))
                {
                    if (retrievedSignal instanceof VMMSignal)
                    {
                        // A VMM signal is added only when filter data with a filter selection
                        // exists; if no recording before filter is set, every such signal is
                        // added, otherwise only those whose MDL item is in the selected filter
                        // signals.
                        if (filterData != null && filterData.getSelectedFilterSignals() != null)
                        {
                            if (filterData.getRecordingBeforeFilter() == null
                                            || filterData.getSelectedFilterSignals()
                                                            .contains(
                                                                            retrievedSignal
                                                                                            .getMDLItem()))
                            {
                                selectedSignalsPanelTable.addHmiSignal(retrievedSignal);
                            }
                        }
                    }
                    else
                    {
                        selectedSignalsPanelTable.addHmiSignal(retrievedSignal);
                    }
                }
                // Marked selected even when it was already in the table or was left out by the
                // filter.
                retrievedSignal.setSelected(true);
            }
        }
    }

    /**
     * Retrieves Module signals from the Retrieved configurations.
     * 
     * @param hmiModule
     * @param retrievedConfigMapWrapper
     * @return
     */
    private List<HmiSignal> getRetrievedModuleSignals(HmiModule hmiModule,
                    Map<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper)
    {
        // Scans every map entry against every module signal, so a signal matched by two entries
        // appears twice in the result.
        final List<HmiSignal> retrievedHmiSignals = new ArrayList<>();
        if (!retrievedConfigMapWrapper.isEmpty())
        {
            for (Map.Entry<SignalId, SignalLiveDisplayConfiguration> e : retrievedConfigMapWrapper
                            .entrySet())
            {
                for (HmiSignal hmiSignal : hmiModule.getHmiSignals())
                {
                    SignalId retrievedSignalId = e.getKey();

                    // Exact SignalId equality comes first; VMM signals fall back to comparing DID
                    // number, node address through MeasurementHelper and the id value.
                    if (hmiSignal.getSignalId().equals(retrievedSignalId))
                    {
                        retrievedHmiSignals.add(hmiSignal);
                    }
                    else if (hmiSignal instanceof VMMSignal)
                    {
                        // Compare same didnumber, nodeaddress and signalid value
                        VMMSignal vmmSignal = (VMMSignal) hmiSignal;
                        if ((vmmSignal.getDidNumber() == retrievedSignalId.getDidId())
                                        && MeasurementHelper.sameNodeAddress(
                                                        vmmSignal.getNodeAddress(),
                                                        retrievedSignalId.getNodeAddress())
                                        && vmmSignal.getSignalID().equals(
                                                        retrievedSignalId.getId()))
                        {
                            retrievedHmiSignals.add(hmiSignal);
                        }
                    }
                }
            }
        }
        return retrievedHmiSignals;
    }

    /**
     * Set font colors for buttons in command bar.
     * 
     * @param darkFontColor
     * @param defaultFontColor
     * @param commandBar
     */
    protected void setFontColor(Color darkFontColor, Color defaultFontColor,
                    ParameterSelectCommandBar commandBar)
    {
        // The relative font height picks the colouring: below zero, the increase button gets the
        // dark colour and the decrease button the default; at zero, all buttons are reset to the
        // theme default; above zero, the roles are swapped.
        if (ParameterSelectFontInformation.getRelativeFontHeight() < 0)
        {
            // Font Increase button colors
            commandBar.getFontIncButton().setBackground(darkFontColor);
            commandBar.getFontIncButton().setHoverColor(darkFontColor);
            // Font Decrease button colors
            commandBar.getFontDecButton().setDepressedColor(defaultFontColor);
            commandBar.getFontDecButton().setHoverColor(defaultFontColor);
        }
        else if (ParameterSelectFontInformation.getRelativeFontHeight() == 0)
        {
            setDefaultColorsFontButtons(commandBar);
        }
        else if (ParameterSelectFontInformation.getRelativeFontHeight() > 0)
        {
            // Font Decrease button colors
            commandBar.getFontDecButton().setDepressedColor(darkFontColor);
            commandBar.getFontDecButton().setHoverColor(darkFontColor);
            // Font Increase button colors
            commandBar.getFontIncButton().setBackground(defaultFontColor);
            commandBar.getFontIncButton().setHoverColor(defaultFontColor);
        }

    }

    /**
     * Set default colors for Font buttons.
     */
    protected void setDefaultColorsFontButtons(ParameterSelectCommandBar commandBar)
    {
        // All six colour properties of both buttons get the BUTTON_PROGRESS_BACKGROUND theme
        // colour.
        Color defaultFontColor = this.themeEngine
                        .getColor(ThemeColor.BUTTON_PROGRESS_BACKGROUND);
        commandBar.getFontDecButton().setBackground(defaultFontColor);
        commandBar.getFontDecButton().setHoverColor(defaultFontColor);
        commandBar.getFontIncButton().setBackground(defaultFontColor);
        commandBar.getFontIncButton().setHoverColor(defaultFontColor);
        commandBar.getFontDecButton().setDepressedColor(defaultFontColor);
        commandBar.getFontIncButton().setDepressedColor(defaultFontColor);
    }

    /**
     * Returns true as soon as a non-null probe item with a probe ID matches the signal's name;
     * null items are skipped, and an empty list gives false, which the caller treats as a probe
     * that is not connected.
     */
    protected boolean validateChannelProbe(List<MmProbeItem> probeItems, VMMSignal hmiSignal)
    {
        boolean probeConnectedInvalid = false;
        for (MmProbeItem probeItem : probeItems)
        {
            if ((probeItem != null) && (probeItem.getProbeID() != null))
            {
                if (hmiSignal.getName() == probeItem.getProbeID().getProbeId())
                {
                    probeConnectedInvalid = true;
                    break;
                }
            }
        }
        return probeConnectedInvalid;
    }

    /**
     * This method is used to display the signal select table based on the pid usage percentage of module.
     * 
     * @param pidPercentageMap .
     * @param selectedSignalsPanel .
     */
    protected void checkSelectedSignalThresholds(
                    final Map<Integer, Integer> pidPercentageMap,
                    final SelectedSignalsPanel selectedSignalsPanel)
    {
        // Hands the per-module PID usage percentages to the table of the selected signals panel.
        selectedSignalsPanel.getSignalSelectTable().setPidsThreshold(pidPercentageMap);
    }

    /**
     * Tells the modules panel whether the pid usage of a module is exceeded.
     * 
     * @param exceeded .
     * @param modulesPanel .
     */
    protected void pidUsage(final boolean exceeded, final ModulesPanel modulesPanel)
    {
        // Passes the exceeded flag on to the modules panel.
        modulesPanel.exceededSignalSelectWidget(exceeded);
    }

    /**
     * Clears highlighting for whichever widget type the panel shows; any widget that is neither
     * kind of table is cast to SignalSelectGrid, so another type would throw ClassCastException.
     */
    protected void checkForSignalSelectTable(ModuleSignalSelectionPanel moduleSignalSelectionPanel)
    {
        final SignalSelectWidget moduleSignalSelectWidget = moduleSignalSelectionPanel.getSignalSelectWidget();
        if (moduleSignalSelectWidget instanceof SignalSelectTable)
        {
            ((SignalSelectTable)moduleSignalSelectWidget).unHighlight();
        }
        else if (moduleSignalSelectWidget instanceof VCMMTable)
        {
            ((VCMMTable)moduleSignalSelectWidget).unHighlight();
        }
        else
        {
            ((SignalSelectGrid)moduleSignalSelectWidget).clearHighlightedSignal(false);
        }
    }

    /**
     * Shows a popup if there are any unconnected probes for selected VMM signals.
     */
    protected void checkProbesIfMeasurementSignalsSelected(ParameterRdSelectScreen parameterRdSelectScreen)
    {
        // Does nothing on a fake connection or when no VMM signal is selected.
        List<VMMSignal> selectedMMSignals = getSelectedVcmmSignals(parameterRdSelectScreen);


        if (!Common.checkFakeConnection() && !selectedMMSignals.isEmpty())
        {
            VcmmManager vcmmManager = VcmmManager.getInstance();

            if (vcmmManager != null && vcmmManager.validateMeasurementConection())
            {
                // close BusyScreen before probe detection
                BusyScreenManager.getInstance().closeAllBusyScreens();
                // If checkProbe throws, the list stays empty, so every selected VMM signal is
                // reported as having no probe connected.
                List<MmProbeItem> probeItems = Collections.emptyList();
                try
                {
                    probeItems = vcmmManager.checkProbe();
                }
                catch (DeviceConnectionException e)
                {
                    LOG.error(e.getMessage(), e);
                }

                List<VMMSignal> signalProbeNotConnected = new ArrayList<>();
                for (VMMSignal vmmSignal : selectedMMSignals)
                {
                    boolean probeConnected = validateChannelProbe(probeItems, vmmSignal);
                    if (!probeConnected)
                    {
                        signalProbeNotConnected.add(vmmSignal);
                    }
                }

                displayProbeNotConnected(signalProbeNotConnected, parameterRdSelectScreen);
            }
            else
            {
                // Without a VCMM manager or a valid measurement connection, all selected VMM
                // signals are deselected without a popup.
                for (VMMSignal vmmSignal : selectedMMSignals)
                {
                    parameterRdSelectScreen.deselectSignals(vmmSignal);
                }
            }
        }
    }

    /**
     * Filters the screen's selected signals down to VMM signals, keeping their order.
     */
    protected List<VMMSignal> getSelectedVcmmSignals(ParameterRdSelectScreen parameterRdSelectScreen)
    {
        List<VMMSignal> selectedMMSignals = new ArrayList<>();
        for (HmiSignal hmiSignal : parameterRdSelectScreen.getSelectedHmiSignals())
        {
            if (hmiSignal instanceof VMMSignal)
            {
                selectedMMSignals.add((VMMSignal)hmiSignal);
            }
        }
        return selectedMMSignals;
    }

    private void displayProbeNotConnected(List<VMMSignal> signalProbeNotConnected, ParameterRdSelectScreen parameterRdSelectScreen)
    {
        if (!signalProbeNotConnected.isEmpty())
        {
            for (HmiSignal probeNotConnected : signalProbeNotConnected)
            {
                // One popup per signal, with the signal id from its MDL item placed in front of
                // the message key.
                String[] messages = { ":" + probeNotConnected.getMDLItem().getSignalId() + ": }vcmm.channel.invalid" };
                final boolean isRetry = SimplePopupRunnable.showPopup("settings.choosedevice.VCMM", messages,
                                "fdt.close", "fdt.retry");

                if (isRetry)
                {
                    // Retry if user has selected retry.
                    LOG.debug("Retry for connection");
                    // A retry reruns the whole probe check and returns, so the rest of this list
                    // is handled by the new check and not by this loop.
                    checkProbesIfMeasurementSignalsSelected(parameterRdSelectScreen);
                    return;
                }
                else
                {
                    // Deselect the signal whose probe is not connected.
                    parameterRdSelectScreen.deselectSignals(probeNotConnected);
                }
            }
        }
    }

    /**
     * Removing and re-adding the event's single signal makes the screen rebuild that signal's
     * entry.
     */
    protected void removeAndAddSignals(SignalSelectWidgetEvent signalSelectWidgetEvent, ParameterRdSelectScreen parameterRdSelectScreen)
    {
        LOG.debug("VCMM signal" + signalSelectWidgetEvent.getHmiSignal());
        final List<HmiSignal> vmmsignals = new ArrayList<>(); // singleton list
        vmmsignals.add(signalSelectWidgetEvent.getHmiSignal());

        if (!vmmsignals.isEmpty())
        {
            // Remove the signal from the selected signals and add it again.
            parameterRdSelectScreen.removeSelectedSignals(vmmsignals);
            parameterRdSelectScreen.addCheckedSignals(vmmsignals);
        }
    }

    /**
     * The signal's DID number is used as the probe id; the first probe item that matches it on a
     * free channel wins, e.g. with channels {true, false} and matching probes on channels 0 and 1,
     * channel 1 is chosen.
     */
    protected void autoDetectChannelForVcmmSignal(VMMSignal hmiSignal, boolean[] probeChannelInUse, Map<Integer, Boolean> probeTypeInUse)
    {
        try
        {
            final int probeId = hmiSignal.getDidNumber();
            final List<MmProbeItem> probeItems = VcmmManager.getInstance().checkProbe();
            for (MmProbeItem probeItem : probeItems)
            {
                // The channel ID indexes probeChannelInUse directly, so it must lie within the
                // array.
                final int probeChannel = probeItem.getChannelID();
                // Take the first free channel whose probe matches the signal's probe id
                if (!probeChannelInUse[probeChannel] &&
                                (probeItem.getProbeID() != null) &&
                                (probeId == probeItem.getProbeID().getProbeId()))
                {
                    LOG.info("A matching probe for {} is detected in VCMM channel {}", probeItem.getProbeID(),
                                    probeChannel);
                    hmiSignal.setChannelNumber(probeChannel);
                    hmiSignal.setProbeId(probeItem.getProbeID());
                    // Marks the channel and probe type as used so later calls with the same arrays
                    // skip them.
                    probeChannelInUse[probeChannel] = true;
                    probeTypeInUse.put(probeId, Boolean.TRUE);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including from checkProbe or an index outside the array, is logged and
            // leaves the signal without a channel.
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * sigID must be a key of selectedData; a missing key gives a null config and a
     * NullPointerException.
     */
    protected void resetHmiSignalSettingsToRetrievedSettings(
                                                             final Map<SignalId, SignalLiveDisplayConfiguration> selectedData,
                                                             VMMSignal hmiSignal,
                                                             final SignalId sigID)
    {
        final SignalLiveDisplayConfiguration retrievedConfig = selectedData.get(sigID);
        hmiSignal.setInstrumentationSettings(
                        retrievedConfig.getInstrumentationConfiguration().getCalibrateMode(),
                        retrievedConfig.getInstrumentationConfiguration().getScopeMode(),
                        retrievedConfig.getInstrumentationConfiguration().getHardwareRange(),
                        retrievedConfig.getInstrumentationConfiguration().getSamplePeriod(),
                        retrievedConfig.getInstrumentationConfiguration().getChannelMath(),
                        retrievedConfig.getInstrumentationConfiguration().getCoupling(),
                        retrievedConfig.getInstrumentationConfiguration().getAcquireMode(),
                        retrievedConfig.getInstrumentationConfiguration().getFilter(),
                        retrievedConfig.getInstrumentationConfiguration().getInvert(),
                        retrievedConfig.getInstrumentationConfiguration().getOffset());

        // Besides the bulk setter, these lines copy the sample period and hardware range into the
        // settings object and set the live sample period, sample rate type and VCMM block size
        // taken from the retrieved config.
        hmiSignal.getInstrumentationSettings()
                        .setSamplePeriod(
                                        retrievedConfig.getInstrumentationConfiguration()
                                                        .getSamplePeriod());

        hmiSignal.getInstrumentationSettings()
                        .setLiveSamplePeriodPS(
                                        retrievedConfig.getInstrumentationConfiguration()
                                                        .getLiveSamplePeriod());

        hmiSignal.setHardwareRange(retrievedConfig.getInstrumentationConfiguration()
                        .getHardwareRange());
        hmiSignal.getInstrumentationSettings()
                        .setHardwareRange(
                                        retrievedConfig.getInstrumentationConfiguration()
                                                        .getHardwareRange());

        hmiSignal.getInstrumentationSettings()
                        .setSampleRateType(
                                        retrievedConfig.getInstrumentationConfiguration()
                                                        .getSampleRateType());

        hmiSignal.getInstrumentationSettings()
                        .setVcmmBlockSize(
                                        retrievedConfig.getInstrumentationConfiguration()
                                                        .getVcmmBlockSize());
    }

    /**
     * Paired with deregisterUnitChangeListener; a null invoker skips the call, and invoker
     * failures are logged, not thrown.
     */
    protected void registerUnitChangeListener(ParameterRdSelectScreen parameterRdSelectScreen)
    {
        try
        {
            // Register parameterRdSelectScreen class with UnitChange command
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null)
            {
                cmdInvoker.invoke(new RegisterUnitChangeListener(parameterRdSelectScreen));
            }
        }
        catch (CommandInvokerException e)
        {
            LOG.error("Failed to call RegisterUnitChangeListener!", e);
        }
    }

    protected void deregisterUnitChangeListener(ParameterRdSelectScreen parameterRdSelectScreen)
    {
        try
        {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null)
            {
                cmdInvoker.invoke(new DeregisterUnitChangeListener(parameterRdSelectScreen));
            }
        }
        catch (CommandInvokerException e)
        {
            LOG.error("Failed to call DeregisterUnitChangeListener!", e);
        }
    }

    protected void registerModulePidsInUsePercentageCommand(CommandInvoker commandInvoker, 
    		final ParameterRdSelectScreen parameterRdSelectScreen, 
    		ModulesPanel modulesPanel)
    {
    	// Refreshes the CFR flag on both the helper and the screen before choosing which static
    	// panel slot of the command receives modulesPanel.
    	this.isCFRMode = DetermineHmiRDStrategy.isCFRRunning();
    	parameterRdSelectScreen.isCFRMode = DetermineHmiRDStrategy.isCFRRunning();
    	if (this.isCFRMode)
    	{
    		ModulePidsInUsePercentageCommand.setCfrModulePanel(modulesPanel);
    		LOG.debug("Registering receiver ModulePidsInUsePercentageCommandReceiver...");
    	}
    	else
    	{
    		ModulePidsInUsePercentageCommand.setDataLoggerModulePanel(modulesPanel);
    		LOG.debug("Registering receiver ModulePidsInUsePercentageCommandReceiver...");
    	}
    	// The receiver reads the CFR flag again at each command, so the panel used follows the
    	// strategy running when the command arrives, not the one at registration.
    	commandInvoker.registerReceiver(ModulePidsInUsePercentageCommandReceiver.class,
    			new ModulePidsInUsePercentageCommandReceiver()
    	{
    		@Override
    		public void updateModulePidsInUsePercentage(final ModulePidsInUsePercentageCommand modulePidsInUsePercentageCommand)
    		{
    			ParameterRdSelectScreenHelper.this.isCFRMode = DetermineHmiRDStrategy.isCFRRunning();
    			parameterRdSelectScreen.isCFRMode = DetermineHmiRDStrategy.isCFRRunning();
    			ModulesPanel modulePanel = ModulePidsInUsePercentageCommand.getCfrOrDlModulePanel(ParameterRdSelectScreenHelper.this.isCFRMode);

    			ParameterRdSelectScreenHelper.this.updateModulePidsInUsePercentage(modulePidsInUsePercentageCommand, modulePanel, parameterRdSelectScreen);
    		}
    	});
    }

    private void updateModulePidsInUsePercentage(final ModulePidsInUsePercentageCommand modulePidsInUsePercentageCommand, 
    		ModulesPanel modulesPanel, final ParameterRdSelectScreen parameterRdSelectScreen)
    {
    	// Forwards the command and the chosen panel to the screen.
    	parameterRdSelectScreen.updateModulePidsInUsePercentage(modulePidsInUsePercentageCommand, modulesPanel);
    }
	
	/**
	 * Updates the CFR flag of SignalSelectTable from the running strategy.
	 */
	public static void notifyCfrFlag() 
	{
		// Sets the static CFR flag of SignalSelectTable from the strategy running now.
		SignalSelectTable.setCFRMode(DetermineHmiRDStrategy.isCFRRunning());
	}
}
