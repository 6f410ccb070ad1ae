/*
 * Static helpers behind the VCMM signal selection UI. They query probe states through the command
 * invoker and copy values between InstrumentationSettings on VMMSignal objects and
 * InstrumentationSettingsConfiguration objects. They also build per-signal
 * SignalLiveDisplayConfiguration entries and store them in three places: the caller's map, the
 * data logger view and the current live display configuration. Other helpers turn sample rates and
 * hardware ranges into combo text and back, and find or duplicate VMMSignal objects by probe and
 * channel. The one piece of shared mutable state is the static selectionIndex, which
 * setSelectionIndex writes and findVmmSignalByProbeChannelId reads.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.otx.services.vehicle.model.SampleRateType;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.fdsp.quantity.unitspec.NoSuchUnitSpecElementException;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries.PlotType;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.playback.FilterDisplayPopupData;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.services.deviceselection.vcmm.GetVcmmProbeStates;
import com.melbevan.fdt.services.deviceselection.vcmm.MmProbeItem;
import com.melbevan.fdt.services.deviceselection.vcmm.ProbeId;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.AcquireMode;
import com.melbevan.otx.services.vehicle.model.CalibrateMode;
import com.melbevan.otx.services.vehicle.model.ChannelCoupling;
import com.melbevan.otx.services.vehicle.model.ChannelMathFunction;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.DlcSettingsConfig;
import com.melbevan.otx.services.vehicle.model.Filter;
import com.melbevan.otx.services.vehicle.model.InstrumentationSettingsConfiguration;
import com.melbevan.otx.services.vehicle.model.Invert;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.ScopeMode;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper methods for the VCMM signal selection.
 */
public class VCMMTableHelper {

    private static final Logger LOG = LoggerFactory.getLogger(VCMMTableHelper.class);

    /**
     * Grouping pattern used only to parse resolution strings that carry thousands separators, so a
     * text such as "1,000,000" parses to 1000000. DecimalFormat(String) takes its separator
     * symbols from the default locale.
     */
    private static final DecimalFormat SAMPLE_RATE_FORMAT = new DecimalFormat("###,###,###");
    /**
     * Appended by getCurrentSampleRateText and removed again in getSelectedSampleRate with
     * replaceAll. The text has no regex metacharacters, so replaceAll matches it literally.
     */
    private static final String SAMPLERATE_UNIT = " s/sec";

    /**
     * Static, so one value is shared by every caller until setSelectionIndex changes it. -1 means
     * no selection. findVmmSignalByProbeChannelId reads it to pick a PVT signal: -1 or 0 accepts
     * PVT_Pressure, 1 accepts PVT_Vacuum, and any other value accepts neither.
     */
    private static int selectionIndex = -1;

    /**
     * Stores the selection that the PVT match in findVmmSignalByProbeChannelId uses on every later
     * call, across all tables, until it is set again.
     */
    public static void setSelectionIndex(final int selectionIndex) {

        VCMMTableHelper.selectionIndex = selectionIndex;

    }

    /**
     * Not instantiable, because every member is static.
     */
    private VCMMTableHelper() {
    }

    /**
     * This method returns if the probe is connected from the probe Items.
     *
     * @param probeItems
     * @return
     */
    public static boolean isProbeConnected(final List<MmProbeItem> probeItems) {
        // Returns true as soon as any item's channel differs from the first item's channel. For
        // example, channels [2, 2, 3] give true and [2, 2] give false. A one-item list gives
        // false. An empty list makes get(0) throw IndexOutOfBoundsException, so callers must pass
        // at least one item.
        boolean probesConnected = false;
        // compare each channel to the first one, if all the same, then probesConnected will be false
        final int compare = probeItems.get(0).getChannelID();
        for (int i = 1; i < probeItems.size(); i++) {
            if (probeItems.get(i).getChannelID() != compare) {
                probesConnected = true; // different connected channels have been found
                break;
            }

        }
        return probesConnected;
    }

    /**
     * Checks whether the probe is already connected on a different channel.
     */
    public static boolean isDuplicateProbe(final int channelId, final ProbeId probeId) {
        // Fetches fresh probe states from the device on every call. When there is no invoker or no
        // connection the list is empty and the result is false. Probe ids are compared with ==,
        // that is by identity. Example: if probe X is reported on channel 2, then (3, X) gives
        // true and (2, X) gives false, because the same probe on the requested channel is not a
        // duplicate.
        boolean isDuplicate = false;
        for (final MmProbeItem probeItem : getVCMMprobeItems()) {

            final int connectedChannelId = probeItem.getChannelID();
            final ProbeId connectedProbeId = probeItem.getProbeID();
            if (connectedProbeId == probeId && connectedChannelId != channelId) {
                isDuplicate = true;
                break;
            }
        }
        return isDuplicate;
    }

    public static void showErrorPopup(final String probeSignalId, final int selectedChannel) {

        // The channel is turned into a String so that it can be passed as a message argument next
        // to the probe signal id.
        final String channel = String.valueOf(selectedChannel);
        // Two lines of text: the first is formatted with the probe signal id and channel, the
        // second is a fixed instruction. Both are translated from message keys.
        final String[] messages = new String[] { Translator.getMessage("vcmm.probe.connected.channel", //$NON-NLS-1$
                new Object[] { probeSignalId, channel }),
                Translator.getMessage("vcmm.connection.ensure") };//$NON-NLS-1$
        final SimplePopup popup = new SimplePopup("vcmm.error", messages, "fdt.ok", true); //$NON-NLS-1$
        popup.setVisible(true);
        popup.doModal();
    }

    /**
     * Returns the list of vcmm probe items
     *
     * @return
     */

    public static List<MmProbeItem> getVCMMprobeItems() {

        // Starts as an empty list, so callers get a non-null list when no invoker is available or
        // the device connection fails. Otherwise the invoker's result is returned as it is.
        List<MmProbeItem> probeItems = new ArrayList<>();
        try {
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null) {
                probeItems = commandInvoker.invoke(new GetVcmmProbeStates());
            }
        }
        catch (final DeviceConnectionException e) {
            // A connection failure is logged at info level only, and the empty list is returned.
            // isDuplicateProbe then reports no duplicate.
            LOG.info("Device Connection exception", e);
        }
        return probeItems;

    }

    /**
     * Creates trigger settings from a live display configuration.
     */
    public static TriggerSettings createTriggerSettingsFromConfig(final SignalLiveDisplayConfiguration vmmSignalConfig) {

        // Copies the trigger type, both limits and the beep, transition and auto-capture flags
        // from the stored configuration into a new TriggerSettings.
        final RangeLimitsType triggerType = vmmSignalConfig.getTriggerType();
        final double lowerLimit = vmmSignalConfig.getLowerLimit();
        final double upperLimit = vmmSignalConfig.getUpperLimit();
        final boolean beepFlag = vmmSignalConfig.isBeepFlag();
        final boolean isTransition = vmmSignalConfig.isTransition();
        final boolean autoCapture = vmmSignalConfig.isAutoCapture();

        // The TriggerSettings constructor takes the upper limit before the lower limit, which is
        // the reverse of the order in which they are read above.
        return new TriggerSettings(upperLimit, lowerLimit, triggerType, autoCapture,
                beepFlag, isTransition);

    }

    /**
     * Creates instrumentation settings from an instrumentation configuration.
     */
    public static InstrumentationSettings createInstrumentationSettingsFromConfig(
            final InstrumentationSettingsConfiguration instrumentationConfiguration) {

        // Reverse of createInstrumentationConfiguration. The ten core values go through the
        // constructor. Sample rate type, block size, live sample period and min/max type have no
        // constructor parameter, so they are applied with setters afterwards.
        final CalibrateMode calibrateMode = instrumentationConfiguration.getCalibrateMode();
        final ScopeMode scopeMode = instrumentationConfiguration.getScopeMode();
        final double hwrange = instrumentationConfiguration.getHardwareRange();
        final long samplePeriod = instrumentationConfiguration.getSamplePeriod();
        final ChannelMathFunction channelMath = instrumentationConfiguration.getChannelMath();
        final ChannelCoupling coupling = instrumentationConfiguration.getCoupling();
        final AcquireMode acquireMode = instrumentationConfiguration.getAcquireMode();
        final SampleRateType sampleRateType = instrumentationConfiguration.getSampleRateType();
        final Filter filter = instrumentationConfiguration.getFilter();
        final Invert invert = instrumentationConfiguration.getInvert();
        final int offset = instrumentationConfiguration.getOffset();

        final InstrumentationSettings instrumentationSettings = new InstrumentationSettings(calibrateMode, scopeMode,

                hwrange, samplePeriod, channelMath, coupling, acquireMode, filter, invert, offset);

        instrumentationSettings.setSampleRateType(sampleRateType);
        instrumentationSettings.setVcmmBlockSize(instrumentationConfiguration.getVcmmBlockSize());
        instrumentationSettings.setLiveSamplePeriodPS(instrumentationConfiguration.getLiveSamplePeriod());
        instrumentationSettings.setMinMaxType(instrumentationConfiguration.getMinMaxType());

        return instrumentationSettings;

    }

    public static InstrumentationSettingsConfiguration createInstrumentationConfiguration(final HmiSignal vmmSignal) {

        // Stays null when the signal is not a VMMSignal or has no instrumentation settings, so
        // callers must accept a null configuration.
        InstrumentationSettingsConfiguration instrumentationConfiguration = null;

        if (vmmSignal instanceof VMMSignal) {
            final VMMSignal measurementsignal = (VMMSignal)vmmSignal;

            final InstrumentationSettings instrSettings = measurementsignal.getInstrumentationSettings();

            if (instrSettings != null) {

                final CalibrateMode calibrateMode = instrSettings.getCalibrateMode();
                final ScopeMode scopeMode = instrSettings.getScopeMode();
                final AcquireMode acquireMode = instrSettings.getAcquireMode();

                final String sampleRateType = instrSettings.getSampleRateType();
                final ChannelMathFunction channelMath = instrSettings.getChannelMath();
                final double hwRange = instrSettings.getHardwareRange();
                final long samplePeriod = instrSettings.getSamplePeriod();
                final ChannelCoupling coupling = instrSettings.getCoupling();
                final Filter filter = instrSettings.getFilter();
                final Invert invert = instrSettings.getInvert();
                final int offset = instrSettings.getOffset();

                // The constructor argument order matches InstrumentationSettings: calibrate mode,
                // scope mode, hardware range, sample period, channel math, coupling, acquire mode,
                // filter, invert, offset.
                instrumentationConfiguration = new InstrumentationSettingsConfiguration(calibrateMode, scopeMode,

                        hwRange, samplePeriod,

                        channelMath, coupling, acquireMode, filter, invert, offset);

                instrumentationConfiguration.setSampleRateType(sampleRateType);
                instrumentationConfiguration.setLiveSamplePeriod(instrSettings.getLiveSamplePeriodPS());
                instrumentationConfiguration.setVcmmBlockSize(instrSettings.getVcmmBlockSize());
                instrumentationConfiguration.setMinMaxType(instrSettings.getMinMaxType());
                instrumentationConfiguration.setDlcSettingsConfig(instrSettings.getDlcSettingsConfig());
                // The user description is read from the signal itself, not from its
                // instrumentation settings.
                final String userDescription = vmmSignal.getMeasurementSignalUserDescription();
                instrumentationConfiguration.setMeasurementSignalUserDescription(userDescription);
            }
        }
        return instrumentationConfiguration;

    }

    /**
     * Checks for the existing LiveDisplayConfiguration and update the new configuration to existing one.
     *
     * @param vmmSignal
     * @param config
     */
    public static void updateExistingLiveDisplayConfiguration(final HmiSignal vmmSignal, final SignalId signalId,
            final SignalLiveDisplayConfiguration config) {

        // Nothing changes unless a current live display configuration exists and the signal has a
        // diagnostic signal. The signalId parameter is not read.
        final LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();

        if (currentLDConfig != null && vmmSignal.getDiagnosticSignal() != null) {

            final Map<Signal, SignalLiveDisplayConfiguration> currentsignalConfiguration =
                    currentLDConfig.getSignalLiveDisplayConfigurations();
            // A Signal key is rebuilt from the diagnostic signal, its module and its parameters,
            // and is then used for containsKey, get and put. An existing entry is found only when
            // it equals this rebuilt key.
            final Signal diagSignal = new Signal(vmmSignal.getDiagnosticSignal(),
                    vmmSignal.getDiagnosticSignal().getModule(), vmmSignal.getDiagnosticSignal().getParameters());

            // For a known signal, the entry is rebuilt from the signal's current ranges, trigger,
            // instrumentation, units and converter, and only the layout values of the old entry
            // are kept. The config argument is not used in this branch. If the key maps to null,
            // nothing is put.
            if (currentsignalConfiguration.containsKey(diagSignal)) {
                final SignalLiveDisplayConfiguration signalConfig = currentsignalConfiguration.get(diagSignal);
                if (signalConfig != null) {
                    // keep widget type, area height and ordering of the existing configuration
                    final WidgetType wt = signalConfig.getWidgetType();
                    final int areaHeight = signalConfig.getAreaHeight();
                    final int ordering = signalConfig.getOrder();

                    // Display range defaults of 0 to 500 apply only when the signal is not a
                    // VMMSignal. A VMMSignal supplies its own low and high range.
                    double minRange = 0.0;
                    double maxRange = 500.0;
                    if (vmmSignal instanceof VMMSignal) {
                        final VMMSignal msrmntsignal = (VMMSignal)vmmSignal;
                        minRange = msrmntsignal.getDisplayRangeLow();
                        maxRange = msrmntsignal.getDisplayRangeHigh();
                    }

                    // Trigger defaults apply when the signal has no trigger settings: no trigger,
                    // limits 0 to 100, state -1 and no not-equal test.
                    RangeLimitsType triggerType = RangeLimitsType.NONE;
                    double triggerLowerLimit = 0.0;
                    double triggerUpperLimit = 100.0;
                    boolean isTransition = false;
                    int selectedState = -1;
                    boolean stateNotEqualTo = false;

                    InstrumentationSettingsConfiguration instrumentationConfiguration = null;
                    if (vmmSignal instanceof VMMSignal) {
                        instrumentationConfiguration = VCMMTableHelper.createInstrumentationConfiguration(vmmSignal);
                    }
                    // Retrieve Unit from signal
                    final Signal diagnosticSignal = vmmSignal.getDiagnosticSignal();
                    Unit cachedUnit = null;
                    if (diagnosticSignal == null) {
                        final Command command = (Command)vmmSignal.getMDLItem();
                        cachedUnit = Common.getUserUnit(command, vmmSignal.getApplication());
                    }
                    else {

                        cachedUnit = Common.getUserUnit(diagnosticSignal, vmmSignal.getApplication());
                    }
                    // units stays null when there is no user unit or when its MDX unit cannot be
                    // resolved. The exception is logged and the configuration is still built with
                    // null units.
                    Units units = null;
                    try {
                        if (cachedUnit != null) {
                            units = cachedUnit.getMdxUnit();
                        }

                    }
                    catch (final NoSuchUnitSpecElementException e) {
                        LOG.error("NoSuchUnitSpecElementException", e); //$NON-NLS-1$
                    }

                    final TriggerSettings trigSettings = vmmSignal.getTriggerSettings();
                    if (trigSettings != null) {
                        triggerType = trigSettings.getTriggerType();
                        triggerLowerLimit = trigSettings.getLowerLimit();
                        triggerUpperLimit = trigSettings.getUpperLimit();
                        isTransition = trigSettings.getTransitionFlag();
                        selectedState = trigSettings.getSelectedState();
                        stateNotEqualTo = trigSettings.isStateNotEqualTo();

                    }

                    // Only PlotType.FILL maps to a filled display. Every other plot type is stored
                    // as not filled.
                    final PlotType plotType = vmmSignal.getPlotType();

                    final SignalLiveDisplayConfiguration updatedconfig = new SignalLiveDisplayConfiguration(wt,
                            ordering, areaHeight, minRange, maxRange, plotType == PlotType.FILL, triggerType,
                            triggerLowerLimit, triggerUpperLimit, isTransition, selectedState, stateNotEqualTo,
                            instrumentationConfiguration, units, vmmSignal.getConveter());

                    // put replaces the old value under the same key, so the map keeps one entry
                    // per signal.
                    currentsignalConfiguration.put(diagSignal, updatedconfig);
                }
            }
            else {
                // new signal: add the given configuration
                InstrumentationSettingsConfiguration instrumentationConfiguration = null;

                // For a new signal, the caller's config object itself is changed to carry the
                // instrumentation configuration, which may be null, and is then stored in the map.
                instrumentationConfiguration = VCMMTableHelper.createInstrumentationConfiguration(vmmSignal);
                config.setInstrumentationConfiguration(instrumentationConfiguration);
                currentsignalConfiguration.put(diagSignal, config);
            }
            // Set Back to Live Display Configuration
            currentLDConfig.setSignalLiveDisplayConfigurations(currentsignalConfiguration);
        }
    }

    /**
     * Removes this signal from LDConfig
     *
     * @param signal
     */
    public static void removeFromLDConfig(final HmiSignal signal) {

        // Does nothing when there is no current live display configuration or while the filter
        // display is active, so removing a signal in that state leaves its entry in place.
        final LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();

        // skipped while the filter display is active
        if (currentLDConfig != null && !FilterDisplayPopupData.getSingleton().getFilterDisplay()) {
            final Map<Signal, SignalLiveDisplayConfiguration> currentsignalConfiguration =
                    currentLDConfig.getSignalLiveDisplayConfigurations();
            // The signal must have a diagnostic signal: it is dereferenced here without a check,
            // and a null one throws NullPointerException.
            final Signal diagSignal = new Signal(signal.getDiagnosticSignal(), signal.getDiagnosticSignal().getModule(),
                    signal.getDiagnosticSignal().getParameters());

            if (!currentsignalConfiguration.isEmpty() && currentsignalConfiguration.containsKey(diagSignal)) {

                currentsignalConfiguration.remove(diagSignal);
                currentLDConfig.setSignalLiveDisplayConfigurations(currentsignalConfiguration);
            }
        }

    }

    /**
     * Method to add Table column
     * 
     * @param columnName
     * @param table
     * @return
     */
    public static TableColumn addTableColumn(final String columnName, final Table table) {
        // SWT.NULL is the value 0, so the column gets the default style. The header text is a
        // translated message key. The column cannot be moved or resized by the user, and no width
        // is set here, so the caller has to set the width.
        final TableColumn column = new TableColumn(table, SWT.NULL);
        column.setText(Translator.getMessage(columnName));
        column.setMoveable(false);
        column.setResizable(false);
        return column;
    }

    /**
     * When user changes any one channels sample rate, rest other's are also changed
     **/

    public static void updateChannelSharedInstrumentationSettings(final long sampleRate, final long liveSampleRate,
            final int vcmmBlockSize, final Map<Signal, SignalLiveDisplayConfiguration> configMap,
            final List<VMMSignal> vmmSignals) {
        // getSingleton(false) may return null. In that case the module-select map is skipped and
        // only the signals and configMap are updated. The sampleRate parameter is not read.
        final DataLoggerApplicationView instance = DataLoggerApplicationView.getSingleton(false);
        Map<SignalId, SignalLiveDisplayConfiguration> configFromModuleSelect = null;
        if (instance != null) {
            configFromModuleSelect = instance.getRetrievedConfigFromModuleSelect();
        }
        SignalLiveDisplayConfiguration signalLiveDisplayConfiguration = null;

        for (final VMMSignal mmSignal : vmmSignals) {
            // The block size and live rate are written to every signal, so each signal must
            // already have non-null instrumentation settings or this throws NullPointerException.
            mmSignal.getInstrumentationSettings().setVcmmBlockSize(vcmmBlockSize);
            mmSignal.getInstrumentationSettings().setLiveSamplePeriodFromSamplesPerSecond(liveSampleRate);
        }

        // Every configMap entry must hold an instrumentation configuration, because it is used
        // here without the null check that the module-select loop below makes.
        for (final Entry<Signal, SignalLiveDisplayConfiguration> entry : configMap.entrySet()) {

            signalLiveDisplayConfiguration = entry.getValue();

            final InstrumentationSettingsConfiguration instSetting =
                    signalLiveDisplayConfiguration.getInstrumentationConfiguration();
            // The period is 10^12 divided by samples per second, in units of 10^-12 s. For
            // example, 1000 samples per second gives 1,000,000,000. A liveSampleRate of 0 throws
            // ArithmeticException from the long division.
            instSetting.setLiveSamplePeriod(1000000000000L / liveSampleRate);
            instSetting.setVcmmBlockSize(vcmmBlockSize);
        }
        // keep the configuration retrieved from module select in sync
        if (configFromModuleSelect != null) {

            for (final Entry<SignalId, SignalLiveDisplayConfiguration> entry : configFromModuleSelect.entrySet()) {
                signalLiveDisplayConfiguration = entry.getValue();
                final InstrumentationSettingsConfiguration instSetting =
                        signalLiveDisplayConfiguration.getInstrumentationConfiguration();
                if (instSetting != null) {
                    // Same period formula as above, so the module-select copies stay equal to
                    // configMap. Entries without an instrumentation configuration are skipped.
                    instSetting.setLiveSamplePeriod(1000000000000L / liveSampleRate);
                    instSetting.setVcmmBlockSize(vcmmBlockSize);
                }
            }
        }
    }

    public static String getCurrentSampleRateText(final long sampleRate) {
        // Rates below 1000 use double division, so 500 gives "0.5K s/sec". Larger rates use
        // integer division and drop the remainder, so 2500 gives "2K s/sec" and 1,000,000 gives
        // "1000K s/sec".
        if (sampleRate < 1000) {
            final double sampleRateinK = sampleRate / 1000.0;
            return sampleRateinK + "K" + SAMPLERATE_UNIT; //$NON-NLS-1$
        }
        else {
            final long sampleRateinK = sampleRate / 1000;
            return sampleRateinK + "K" + SAMPLERATE_UNIT; //$NON-NLS-1$
        }
    }

    public static String getUserDescriptionText(final VMMSignal vmmSignal, final String instructionalText) {
        // Returns the user description stored in the signal's live display entry when one with an
        // instrumentation configuration exists. Otherwise it returns the description and the
        // instructional text joined by '-', so "A" and "B" give "A-B".
        final LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        SignalLiveDisplayConfiguration vmmSignalConfig = null;
        if (currentLDConfig != null) {

            final Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfig =
                    currentLDConfig.getSignalLiveDisplayConfigurations();
            // The signal must have a diagnostic signal, because it is dereferenced here without a
            // null check.
            final Signal diagSignal = new Signal(vmmSignal.getDiagnosticSignal(),
                    vmmSignal.getDiagnosticSignal().getModule(), vmmSignal.getDiagnosticSignal().getParameters());

            if (signalLiveDisplayConfig.containsKey(diagSignal)) {
                vmmSignalConfig = signalLiveDisplayConfig.get(diagSignal);
                if (vmmSignalConfig != null) {
                    final InstrumentationSettingsConfiguration inst = vmmSignalConfig.getInstrumentationConfiguration();
                    if (inst != null) {

                        // A stored null description becomes "", and "" is returned as it is. The
                        // fallback text is used only when no entry or no instrumentation
                        // configuration exists.
                        String strUserDesc = "";
                        if (inst.getMeasurementSignalUserDescription() != null) {
                            strUserDesc = inst.getMeasurementSignalUserDescription();
                        }

                        return (strUserDesc);
                    }
                }
            }
        }
        return (vmmSignal.getDescription() + '-' + instructionalText);
    }

    /**
     * Notifies the listeners once for each signal whose channel number equals the disconnected
     * channel. The int channel number is widened to long for the comparison. The context parameter
     * is not read.
     */
    public static void handleDisconnectProbe(final List<SignalSelectWidgetListener> listeners,
            final List<VMMSignal> vmmSignals, final long channelId, final Object context) {

        for (final VMMSignal vmmSignal : vmmSignals) {
            if (vmmSignal.getChannelNumber() == channelId) {
                SignalSelectWidgetEvent.notifyProbeRemoved(listeners, vmmSignal);
            }

        }
    }

    public static long getSelectedSampleRate(final Combo srCombo) {

        // This local variable hides the static selectionIndex field: it reads the combo's
        // selection, not the PVT choice.
        final int selectionIndex = srCombo.getSelectionIndex();
        if (selectionIndex != -1) {
            try {
                final String vcmmResolution = srCombo.getItems()[selectionIndex];
                // The combo item text is passed to VCMMResolution.valueOf, and the resolution
                // string it yields is then parsed into a number.
                final String sampleRateStr = VCMMResolution.valueOf(vcmmResolution).getResolution();
                // The unit suffix is removed and the rest is parsed with thousands grouping, so a
                // resolution of "1,000,000 s/sec" yields 1000000. If nothing is selected or
                // parsing fails, the method falls through and returns 0.
                return SAMPLE_RATE_FORMAT.parse(sampleRateStr.replaceAll(SAMPLERATE_UNIT, "")).longValue();
            }
            catch (NumberFormatException | ParseException e) {
                LOG.error("Invalid sample rate selection!!", e);
            }
        }
        return 0;
    }

    public static String formatSampleRate(final long sRate) {
        // Looks the resolution up by the decimal text of the rate. When there is no match it
        // returns "", so the caller shows empty text.
        final VCMMResolution ret = VCMMResolution.name(String.valueOf(sRate));
        return ret != null ? ret.toString() : "";
    }

    public static String[] getHighResSampleRateOptions(final VMMSignal vmmSignal) {
        // The MDL parameter holds the supported rates separated by single spaces. Each token goes
        // through VCMMResolution.name, tokens with no match are left out, and the MDL order is
        // kept in the returned combo items.
        final String mdlSampleRate = CommonParamUtils.getSignalParameter(vmmSignal.getMDLItem(),
                "DATALOGGER_VCMM_HIRES_SAMPLERATE_SUPPORTED");
        final String[] sampleRateSupported = mdlSampleRate.split(" ");
        final ArrayList<String> sampleRateComboValues = new ArrayList<>();
        for (final String sampleRate : sampleRateSupported) {
            final VCMMResolution vcmmResolValue = VCMMResolution.name(sampleRate);
            if (vcmmResolValue != null) {
                sampleRateComboValues.add(vcmmResolValue.toString());
            }

        }
        return sampleRateComboValues.toArray(new String[sampleRateComboValues.size()]);
    }

    public static List<Double> getHardWareRangeValues(final HmiSignal vmmSignal) {
        // The same parameter is read twice: once for this debug line and once below for parsing.
        LOG.debug("Hardware Ranges supported"
                + CommonParamUtils.getSignalParameter(vmmSignal.getMDLItem(), "DATALOGGER_VCMM_HARDWARE_SUPPORTED"));
        final List<Double> rangeValues = new ArrayList<>();
        final String hwRanges = CommonParamUtils.getSignalParameter(vmmSignal.getMDLItem(),
                "DATALOGGER_VCMM_HARDWARE_SUPPORTED");
        // The text is split on runs of whitespace. Leading whitespace yields an empty first token,
        // which fails to parse and is skipped.
        final String[] hwRangesArray = hwRanges.split("\\s+");
        for (final String rangeString : hwRangesArray) {
            try {
                // NumberFormat.getInstance() follows the default locale's decimal and grouping
                // separators. parse reads from the start of the token and may stop early, so "5x"
                // gives 5. Only tokens with no leading number throw ParseException.
                final double d = NumberFormat.getInstance().parse(rangeString).doubleValue();
                rangeValues.add(Double.valueOf(d));
            }
            catch (final ParseException e) {
                // values that are not numbers are skipped
                continue;
            }
        }
        return rangeValues;
    }

    private static List<Double> convertToUserUnits(final List<Double> rangecomboItems, final HmiSignal signal) {
        // Converts each hardware range from MDX units to the signal's user units, keeping the
        // input order so that indexes still match the raw hardware values.
        final List<Double> userUnitComboItems = new ArrayList<Double>();
        for (final Double item : rangecomboItems) {
            final double value = signal.convertValueMdxToUserUnits(item);
            userUnitComboItems.add(value);
        }
        return userUnitComboItems;
    }

    public static List<String> getStringValuesOfRange(final HmiSignal signal, final List<Double> hardwareRangeValues) {
        final List<Double> convertedRangeComboItems = convertToUserUnits(hardwareRangeValues, signal);
        final List<String> rangeComboValues = new ArrayList<String>();
        final String unitString = signal.getLiteralFormatUnits();
        String value = "";
        for (final Double item : convertedRangeComboItems) {

            // The comparison ignores case. A PVT_PRESSURE signal is shown with no decimals, and
            // every other signal with two: 150.4 gives "+/- 150" and 2.5 gives "+/- 2.50", each
            // followed by a space and the unit string. String.format uses the default locale's
            // decimal separator.
            if (signal.getMDLItem().getSignalId().equalsIgnoreCase("PVT_PRESSURE")) {
                value = String.format("+/- %.0f", item) + " " + unitString;
            }
            else {
                value = String.format("+/- %.2f", item) + " " + unitString;
            }
            rangeComboValues.add(value);
        }
        return rangeComboValues;
    }

    public static void updateSignalLiveDisplayConfiguration(final HmiSignal vmmSignal,
            final Map<Signal, SignalLiveDisplayConfiguration> configMap) {

        // Default Values
        WidgetType wt = WidgetType.XY;
        int areaHeight = 10;
        int ordering = -1;
        // updated for the VCMM signal
        double minRange = 0.0;
        double maxRange = 500.0;

        RangeLimitsType triggerType = RangeLimitsType.NONE;
        double triggerLowerLimit = 0.0;
        double triggerUpperLimit = 100.0;
        boolean isTransition = false;
        int selectedState = -1;
        boolean stateNotEqualTo = false;
        // The trigger id is carried over here but is not a constructor argument, so it is set on
        // the config after construction.
        int triggerId = 0;

        // Signal address is inited to node address, updated below for VCM channels
        int nodeAddress = vmmSignal.getNodeAddress();

        if (vmmSignal instanceof VMMSignal) {
            final VMMSignal msrmntsignal = (VMMSignal)vmmSignal;

            final int channelNumber = msrmntsignal.getChannelNumber();
            // get the real node address for this channel
            nodeAddress = MeasurementHelper.makeProbeNodeAddress(channelNumber);

            minRange = msrmntsignal.getDisplayRangeLow();
            maxRange = msrmntsignal.getDisplayRangeHigh();
        }
        // May be null. In that case a Signal is built from the diagnostic command further down,
        // and the command must then be non-null.
        Signal diagSignal = vmmSignal.getDiagnosticSignal();
        final Command command = vmmSignal.getDiagnosticCommand();

        final TriggerSettings trigSettings = vmmSignal.getTriggerSettings();
        if (trigSettings != null) {
            triggerType = trigSettings.getTriggerType();
            triggerLowerLimit = trigSettings.getLowerLimit();
            triggerUpperLimit = trigSettings.getUpperLimit();
            isTransition = trigSettings.getTransitionFlag();
            selectedState = trigSettings.getSelectedState();
            stateNotEqualTo = trigSettings.isStateNotEqualTo();
            triggerId = trigSettings.getTriggerId();
        }
        // The signal's plot type is used unless an existing live display entry overrides it below.
        PlotType plotType = vmmSignal.getPlotType();

        // take layout values from the current live display configuration
        final LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        if (currentLDConfig != null) {
            final Map<Signal, SignalLiveDisplayConfiguration> currentsignalConfiguration =
                    currentLDConfig.getSignalLiveDisplayConfigurations();
            // The lookup uses the signal's raw diagnostic signal as the key. A matching entry
            // replaces the default widget type, area height, order and fill style.
            final SignalLiveDisplayConfiguration signalConfig =
                    currentsignalConfiguration.get(vmmSignal.getDiagnosticSignal());
            if (signalConfig != null) {
                wt = signalConfig.getWidgetType();
                areaHeight = signalConfig.getAreaHeight();
                ordering = signalConfig.getOrder();
                plotType = signalConfig.isFilled() ? PlotType.FILL : PlotType.LINE;
            }
        }

        // The user unit comes from the command when there is no diagnostic signal, and from the
        // diagnostic signal otherwise.
        Unit cachedUnit = null;
        if (diagSignal == null) {
            cachedUnit = Common.getUserUnit(command, vmmSignal.getApplication());
        }
        else {

            cachedUnit = Common.getUserUnit(diagSignal, vmmSignal.getApplication());
        }
        // units stays null when no user unit exists or when its MDX unit cannot be resolved. Only
        // the exception message is logged, and the configuration is still built.
        Units units = null;
        try {

            if (cachedUnit != null) {
                units = cachedUnit.getMdxUnit();
            }
        }
        catch (final NoSuchUnitSpecElementException e) {
            LOG.error(e.getMessage()); //$NON-NLS-1$
        }
        if (diagSignal == null) {
            final Module module = command.getModule();
            // Module has no constructor parameter for the acronym, so every rebuilt module gets it
            // through setAcronym right after construction.
            final Module newModule = new Module(module.getMoidref(), module.getTitle(), module.getTitleref(),
                    module.getUid(), nodeAddress, module.getSpec(), module.isOnCdl());
            newModule.setAcronym(module.getAcronym());
            diagSignal = new Signal(command.getMdlId(), command.getName(), command.getSignalId(), command.getLsb(),
                    command.getMsb(), command.getSpec(), newModule, command.getParameters(), command.getTitle(),
                    command.getHelpTextId());
        }

        // Same field-by-field copy as createInstrumentationConfiguration, with one addition: the
        // result is also pushed into the module-select configuration.
        InstrumentationSettingsConfiguration instrumentationConfiguration = null;
        if (vmmSignal instanceof VMMSignal) {
            final VMMSignal measurementsignal = (VMMSignal)vmmSignal;

            final InstrumentationSettings instrSettings = measurementsignal.getInstrumentationSettings();

            if (instrSettings != null) {

                final CalibrateMode calibrateMode = instrSettings.getCalibrateMode();
                final ScopeMode scopeMode = instrSettings.getScopeMode();
                final AcquireMode acquireMode = instrSettings.getAcquireMode();

                final String sampleRateType = instrSettings.getSampleRateType();
                final ChannelMathFunction channelMath = instrSettings.getChannelMath();
                final double hwRange = instrSettings.getHardwareRange();
                final long samplePeriod = instrSettings.getSamplePeriod();
                final ChannelCoupling coupling = instrSettings.getCoupling();
                final Filter filter = instrSettings.getFilter();
                final Invert invert = instrSettings.getInvert();
                final int offset = instrSettings.getOffset();

                instrumentationConfiguration = new InstrumentationSettingsConfiguration(calibrateMode, scopeMode,

                        hwRange, samplePeriod,

                        channelMath, coupling, acquireMode, filter, invert, offset);

                instrumentationConfiguration.setSampleRateType(sampleRateType);
                instrumentationConfiguration.setLiveSamplePeriod(instrSettings.getLiveSamplePeriodPS());
                instrumentationConfiguration.setVcmmBlockSize(instrSettings.getVcmmBlockSize());
                instrumentationConfiguration.setMinMaxType(instrSettings.getMinMaxType());
                final String userDescription = vmmSignal.getMeasurementSignalUserDescription();
                instrumentationConfiguration.setMeasurementSignalUserDescription(userDescription);
                final DlcSettingsConfig dlcSettingsConfig = instrSettings.getDlcSettingsConfig();
                instrumentationConfiguration.setDlcSettingsConfig(dlcSettingsConfig);

                // Gives the module-select entry for this signal its own
                // InstrumentationSettingsConfiguration built from these values. This requires the
                // data logger view to exist.
                updateConfigFromModuleSelect(measurementsignal, instrumentationConfiguration);
            }
        }

        // Constructor order: widget type, order, area height, display range, filled flag, trigger
        // type, limits, transition flag, selected state, not-equal flag, instrumentation, units,
        // converter.
        final SignalLiveDisplayConfiguration config =
                new SignalLiveDisplayConfiguration(wt, ordering, areaHeight, minRange, maxRange,
                        plotType == PlotType.FILL, triggerType, triggerLowerLimit, triggerUpperLimit, isTransition,
                        selectedState, stateNotEqualTo, instrumentationConfiguration, units,
                        vmmSignal.getConveter());
        config.setTriggerId(triggerId);

        // use the probe's node address for the module
        final Module module = diagSignal.getModule();
        final Module newModule = new Module(module.getMoidref(), module.getTitle(), module.getTitleref(),
                module.getUid(), nodeAddress, module.getSpec(), module.isOnCdl());
        newModule.setAcronym(module.getAcronym());
        // The module is rebuilt even when it was just built from the command. This way the
        // configMap key always carries nodeAddress, which for a VMMSignal is the probe address of
        // its channel.
        diagSignal = new Signal(diagSignal, newModule, diagSignal.getParameters());
        configMap.put(diagSignal, config);
        // store the configuration in the application view
        final SignalId signal = new SignalId(nodeAddress, vmmSignal.getName(), vmmSignal.getSignalID(),
                vmmSignal.getLsb(), vmmSignal.getMsb());
        // getSingleton(false) is dereferenced without a check, so the data logger view must
        // already exist when this runs.
        final DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(false);
        appView.updateConfigMap(signal, config);

        // update the current live display configuration with the new configuration
        final SignalId signalId = new SignalId(nodeAddress, vmmSignal.getName(), vmmSignal.getSignalID(),
                vmmSignal.getLsb(), vmmSignal.getMsb());
        // updateExistingLiveDisplayConfiguration builds its own key from the signal's diagnostic
        // signal, not from the node-address key above. When the signal has no diagnostic signal,
        // that call changes nothing.
        updateExistingLiveDisplayConfiguration(vmmSignal, signalId, config);

    }

    /**
     * Copies the instrumentation configuration into the matching configuration retrieved from module select.
     * 
     * @param vmmSignal
     * @param newInstrumentationConfiguration
     */
    public static void updateConfigFromModuleSelect(final VMMSignal vmmSignal,
            final InstrumentationSettingsConfiguration newInstrumentationConfiguration) {

        // getSingleton(false) and its module-select map are used without null checks, so both must
        // exist before this is called.
        final DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(false);
        final Map<SignalId, SignalLiveDisplayConfiguration> configFromModuleSelect =
                appView.getRetrievedConfigFromModuleSelect();
        // The match uses the signal's SignalId. When there is no matching entry, nothing happens.
        if (configFromModuleSelect.containsKey(vmmSignal.getSignalId())) {
            final SignalLiveDisplayConfiguration config = configFromModuleSelect.get(vmmSignal.getSignalId());
            // A new top-level configuration object is built from the given values, so later setter
            // calls on the given object do not change the module-select entry.
            final InstrumentationSettingsConfiguration newInstrConfig = new InstrumentationSettingsConfiguration(
                    newInstrumentationConfiguration.getCalibrateMode(),
                    newInstrumentationConfiguration.getScopeMode(), newInstrumentationConfiguration.getHardwareRange(),
                    newInstrumentationConfiguration.getSamplePeriod(), newInstrumentationConfiguration.getChannelMath(),
                    newInstrumentationConfiguration.getCoupling(), newInstrumentationConfiguration.getAcquireMode(),
                    newInstrumentationConfiguration.getFilter(), newInstrumentationConfiguration.getInvert(),
                    newInstrumentationConfiguration.getOffset());
            newInstrConfig.setSampleRateType(newInstrumentationConfiguration.getSampleRateType());
            newInstrConfig.setLiveSamplePeriod(newInstrumentationConfiguration.getLiveSamplePeriod());
            newInstrConfig.setVcmmBlockSize(newInstrumentationConfiguration.getVcmmBlockSize());
            newInstrConfig.setMinMaxType(newInstrumentationConfiguration.getMinMaxType());
            newInstrConfig.setMeasurementSignalUserDescription(
                    newInstrumentationConfiguration.getMeasurementSignalUserDescription());
            config.setInstrumentationConfiguration(newInstrConfig);
        }

    }

    public static boolean isDLCEnabled() {
        // An unset property reads as 0, and any non-zero value turns DLC on.
        return PropertyManager.getIntProperty("MmDLC.enable", 0) != 0;
    }

    /**
     * Always false while DLC is off. Otherwise it adds the new channel to the selected total,
     * counting channel 5 as two and any other channel as one. Above 4 it shows a popup and returns
     * true. Example: two selected plain signals plus one DLC_PINS signal make 4, so selecting
     * channel 5 gives 6 and true, while selecting channel 1 gives 5 and also true.
     */
    public static boolean isDLCPlusTwoLimitExceeded(final int selectedChannel, final List<VMMSignal> vmmSignals) {

        if (isDLCEnabled()) {
            int channelCount = getTotalChannelsSelected(vmmSignals);
            channelCount += selectedChannel == 5 ? 2 : 1;
            if (channelCount > 4) {
                final String[] messages = { "dlc.plus.two.limit.exceeded" };
                SimplePopupRunnable.showPopup("settings.choosedevice.VCMM", messages, "fdt.ok");
                return true;
            }
        }

        return false;
    }

    /**
     * Counts only selected signals. A signal whose id equals DLC_PINS counts as two and every
     * other signal as one.
     */
    private static int getTotalChannelsSelected(final List<VMMSignal> vmmSignals) {
        int channelCount = 0;
        for (final VMMSignal vmmSignal : vmmSignals) {
            if (vmmSignal.isSelected()) {
                channelCount += "DLC_PINS".equals(vmmSignal.getMDLItem().getSignalId()) ? 2 : 1;
            }
        }
        return channelCount;
    }

    /**
     * Returns matching vmmsignal using probe ID
     *
     * @param probeNumber
     * @return
     */
    public static VMMSignal findVmmSignalByProbeId(final int probeNumber, final List<VMMSignal> vmmSignals) {
        // Returns the first signal whose MDL item getName() value equals probeNumber, or null when
        // none matches.
        for (final VMMSignal vcmmSignal : vmmSignals) {
            if (vcmmSignal.getMDLItem().getName() == probeNumber) {
                return vcmmSignal;
            }
        }
        return null;
    }

    /**
     * Returns matching VMMSignal using probe and channel ID's.
     *
     * Returns the signal matching the probe and channel if one is found, otherwise the last signal found for the
     * probe on another channel.
     *
     * @param probeNumber
     * @return
     */
    public static VMMSignal findVmmSignalByProbeChannelId(final int probeNumber, final int channelNumber,
            final List<VMMSignal> vmmSignals) {

        // foundChannelSignal holds a signal on the requested channel. foundProbeSignal holds the
        // latest signal of the probe on another channel and is used only as a fallback.
        VMMSignal foundProbeSignal = null;
        VMMSignal foundChannelSignal = null;
        // A working copy of the requested channel. A PVT_Pressure signal replaces it for one
        // iteration.
        int channelNumberId = channelNumber;
        for (final VMMSignal vcmmSignal : vmmSignals) {
            if (vcmmSignal.getMDLItem().getName() != probeNumber) {
                continue;
            }
            else {
                boolean channelPVTPressure = false;
                int channelNormal = 0;
                // For a signal whose id contains PVT_Pressure (case-sensitive), the target channel
                // becomes that signal's own channel, so the channel test below always passes for
                // it. The requested channel is saved in channelNormal.
                if (vcmmSignal.getMDLItem().getSignalId().contains("PVT_Pressure")) {
                    channelNormal = channelNumberId;
                    channelNumberId = vcmmSignal.getChannelNumber();
                    channelPVTPressure = true;
                }
                // Each signal of this probe on another channel overwrites the fallback, so the
                // last such signal in the list is the one kept.
                if (vcmmSignal.getChannelNumber() != channelNumberId) {
                    foundProbeSignal = vcmmSignal;
                    continue;
                }
                else {
                    // Stored before the test, so a channel match that does not end the loop stays
                    // the result unless a later channel match replaces it.
                    foundChannelSignal = vcmmSignal;
                    // a non-PVT or selected signal ends the search; otherwise the PVT type must match the selection
                    if (!foundChannelSignal.getMDLItem().getSignalId().contains("PVT")
                            || foundChannelSignal.isSelected()
                            || (selectionIndex != -1 && selectionIndex != 0
                                    ? selectionIndex == 1
                                            && foundChannelSignal.getMDLItem().getSignalId().equals("PVT_Vacuum")
                                    : foundChannelSignal.getMDLItem().getSignalId().equals("PVT_Pressure"))) {
                        // Example: for probe 7 and channel 2, a list holding only an unselected
                        // PVT_Pressure signal of probe 7 on channel 1 returns that signal when
                        // selectionIndex is -1 or 0, because its channel replaced the requested
                        // one.
                        break;

                    }
                    else {

                        // restore the channel number replaced for the PVT pressure signal
                        if (channelPVTPressure) {
                            // Restores the requested channel so that later signals are tested
                            // against the original channel.
                            channelNumberId = channelNormal;
                        }

                        continue;
                    }
                }
            }
        }
        // A channel match wins over a probe-only match. null is returned only when no signal has
        // the probe number.
        if (foundChannelSignal != null) {
            return foundChannelSignal;
        }
        else {
            return foundProbeSignal;
        }
    }

    /**
     * Returns signal duplicated with a different node address.
     *
     * @param vmmSignal
     *            the signal to duplicate.
     * @param nodeAddress
     *            the node addres for the duplicate.
     * @param clearSelection
     *            indicates if the original signal selection should be cleared.
     * @return the duplicated signal
     */
    public static VMMSignal duplicateSignal(final VMMSignal vmmSignal, final int nodeAddress,
            final boolean clearSelection) {
        // The new signal is built on an MMSignal whose module equals the original except for
        // nodeAddress. The measurement type, HMI module and selection state are set from the
        // original.
        VMMSignal dupSignal = null;

        final Signal baseSignal = vmmSignal.getMmSignal();
        final Module module = baseSignal.getModule();

        final Module newModule = new Module(module.getMoidref(), module.getTitle(), module.getTitleref(),
                module.getUid(), nodeAddress, module.getSpec(), module.isOnCdl());
        newModule.setAcronym(module.getAcronym());
        final MMSignal mmSignal = new MMSignal(baseSignal, newModule, baseSignal.getParameters());
        mmSignal.setMeasurementType(vmmSignal.getMmSignal().getMeasurementType());
        dupSignal = new VMMSignal(mmSignal, vmmSignal.getApplication());
        dupSignal.setHmiModule(vmmSignal.getHmiModule());
        dupSignal.setSelected(vmmSignal.isSelected());

        // When clearSelection is true the original signal is deselected, so the duplicate takes
        // over the selection.
        if (clearSelection) {
            vmmSignal.setSelected(false);
        }
        return dupSignal;
    }

    public static String getDLCPinValues(final DlcSettingsConfig config) {

        // The mode indexes the names below: 0 gives Single Ended, 1 Added and 2 Differential. Any
        // other mode throws ArrayIndexOutOfBoundsException.
        final int pin1Value = config.getDlcPinA();
        final int pin2Value = config.getDlcPinB();
        final int methodpin = config.getDlcMode();
        final String[] constantDLCMethods = { "Single Ended", "Added", "Differential" };

        // Example: pin A 3, pin B 11 and mode 2 give "PIN A :3  PIN B :11  METHOD :Differential",
        // with two spaces between the fields.
        return "PIN A :" + pin1Value + "  PIN B :" + pin2Value + "  METHOD :" + constantDLCMethods[methodpin];
    }

    public static String[] getPVTProbeComboItems(final List<VMMSignal> vmmSignals) {
        // Collects every signal id that contains "PVT", with case sensitivity. Duplicates are
        // kept, and the ids are sorted in natural String order for the combo.
        final List<String> probeTypes = new ArrayList<>();
        for (final VMMSignal vmmSignal : vmmSignals) {
            if (vmmSignal.getMDLItem().getSignalId().contains("PVT")) {
                probeTypes.add(vmmSignal.getMDLItem().getSignalId());
            }
        }
        Collections.sort(probeTypes);
        return probeTypes.toArray(new String[probeTypes.size()]);
    }
}
