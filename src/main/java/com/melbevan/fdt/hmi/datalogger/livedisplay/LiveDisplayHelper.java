/*
 * Builds and configures the HmiSignal objects that the data logger live display shows, and turns
 * the live display widgets back into per-signal configurations. createHmiSignals turns each multi
 * signal and its associated commands and signals into HmiSignal objects through createHmiSignal.
 * createHmiSignal picks the concrete signal type, attaches a converter and applies a
 * SignalLiveDisplayConfiguration matched by SignalId. Signals without a converter are gathered in
 * the static notRespondingSignals list and acronyms buffer, which checkForNotRespondingSignals
 * drains after each run; it either raises the one-shot close flag or shows a popup. All state is
 * static and shared by every caller: the CFR mode flag, the selected tab name, the busy screen
 * handle and the timestamp converter. The class also shows the freeze frame and comms interruption
 * popups, and registers the matching command receivers.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.etis.runtime.mdx.DataType;
import com.melbevan.etis.runtime.mdx.EnumMember;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.fdsp.quantity.unitspec.NoSuchUnitSpecElementException;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.DLLivedisplayCommsInteruptPopupCommandReceiver;
import com.melbevan.fdt.hmi.core.commands.LiveDisplayDataloggerPopupCommandReceiver;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.utils.TextManipulation;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.commands.CheckVcmmUploadInProgressCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.CommsCancelStateUpdateCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.TriggerStateUpdateCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.popups.ToolTipPopup;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.CommsTimestampConverter;
import com.melbevan.fdt.hmi.tools.common.HmiCommandSignal;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.MixedCommsTimeStampConverter;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketSignal;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.AcquireMode;
import com.melbevan.otx.services.vehicle.model.CalibrateMode;
import com.melbevan.otx.services.vehicle.model.ChannelCoupling;
import com.melbevan.otx.services.vehicle.model.ChannelMathFunction;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.Filter;
import com.melbevan.otx.services.vehicle.model.InstrumentationSettingsConfiguration;
import com.melbevan.otx.services.vehicle.model.Invert;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.ScopeMode;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveDisplayHelper {
    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayHelper.class);

    /**
     * Passed to TextManipulation.shortenText as the suffix when enum descriptions are shortened to
     * 10 characters in createStateMap.
     */
    private static final String ELLIPSIS = "...";
    /**
     * Filled by setHmiSignalConverter whenever no converter is found, and emptied only by
     * checkForNotRespondingSignals. Entries added by a direct call of the public
     * setHmiSignalConverter therefore stay until the next createHmiSignals run and are counted
     * there.
     */
    private static List<HmiSignal> notRespondingSignals = new ArrayList<>();
    /**
     * One-shot flag, set when every selected signal failed to get a converter; isCloseLivedisplay
     * returns it once and resets it.
     */
    private static boolean closeLivedisplay = false;
    /**
     * Acronyms of failed signals, each followed by a comma (for example "A,B,"); emptied by
     * showPopup or when all signals failed.
     */
    private static StringBuilder acronyms = new StringBuilder();
    /**
     * CFR mode last given to createHmiSignals or last derived by isStaticSignalsPresent.
     * createHmiSignal and updateStaticSignalIfExists read it instead of taking it as a parameter.
     */
    private static boolean isCfrMode = false;
    /**
     * Name of the selected tab, compared with "DL_SYSTEM_SELECT_TAB" by both clear methods; it
     * must be set before those run.
     */
    private static String tabSelected;
    /**
     * Handle from BusyScreenManager for the busy screen currently shown by showBusyScreen; null
     * when none is open.
     */
    private static BusyScreenData busyScreenData;
    private static boolean dataIssue = false;

    /**
     * Static, so one converter is shared by every live display; setCommsTimestampConverter
     * replaces it for all later callers.
     */
    private static CommsTimestampConverter timestampConverter = new MixedCommsTimeStampConverter();

    /**
     * Creates the hmi signals for the given multi signals, together with the signals and commands associated with
     * each of them.
     *
     * @param multiSignals the selected multi signals
     * @param localConverters the local converters
     * @param isPlayback the is playback
     * @param isCFRMode the is cfr mode
     * @param configMap the config map
     * @return List of all hmi signals
     */
    public static List<HmiSignal> createHmiSignals(final List<MultiSignal> multiSignals, final List<Converter<?>> localConverters, final boolean isPlayback,
            final boolean isCFRMode, final Map<SignalId, SignalLiveDisplayConfiguration> configMap) {
        // Stored before any signal is created, because createHmiSignal and
        // updateStaticSignalIfExists read the shared field rather than this parameter.
        isCfrMode = isCFRMode;
        // Only logs the cache settings; the cache itself is switched on per signal inside
        // createHmiSignal, with the same playback condition.
        if (isPlayback) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Application signal cache enabled = %s, size = %d", Boolean.valueOf(isUseApplicationSignalCacheEnabled()),
                        Integer.valueOf(getApplicationSignalCacheSize())));
            }
        }

        // Rekeys the stored configurations from Signal to SignalId so they match the ids that
        // createHmiSignal builds from each new HmiSignal. When there is no current configuration
        // the map stays null, and createHmiSignal then uses configMap instead.
        LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        Map<SignalId, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations = null;
        if (ldConfig != null) {
            signalLiveDisplayConfigurations = new HashMap<SignalId, SignalLiveDisplayConfiguration>();
            final Map<Signal, SignalLiveDisplayConfiguration> tempConfigs = ldConfig.getSignalLiveDisplayConfigurations();
            for (final Map.Entry<Signal, SignalLiveDisplayConfiguration> e : tempConfigs.entrySet()) {
                final Signal tempSignal = e.getKey();
                int nodeAddress = tempSignal.getNodeAddress();
                // A configuration stored under the generic probe node address is moved to the
                // channel 1 probe address. createHmiSignal gives probe MMSignals a
                // channel-specific address, so only channel 1 signals will find such an entry.
                if (nodeAddress == MeasurementHelper.getProbeNodeAddress()) {
                    nodeAddress = MeasurementHelper.makeProbeNodeAddress(1);
                }
                // Node address, name, signal id, lsb and msb together form the key; all five must
                // match the id built in createHmiSignal for the configuration to apply.
                final SignalId tempID = new SignalId(nodeAddress, tempSignal.getName(),
                                                     tempSignal.getSignalId(), tempSignal.getLsb(),
                                                     tempSignal.getMsb());
                signalLiveDisplayConfigurations.put(tempID, e.getValue());
            }
        }

        final List<HmiSignal> hmiSignals = new ArrayList<>();
        if (multiSignals != null) {
            Application application = null;
            // With no HMI application from the strategy, a complex tool application is built from
            // fixed identifiers. Otherwise the strategy's bundle application is used. The same
            // application is given to every signal created in this call.
            if (DetermineHmiRDStrategy.getStrategy(isCFRMode).getHmiApplication(isCFRMode) == null) {
                application = new ApplicationBuilder("G1823197", "G1910052", "G1906396").buildComplexToolApplication();
            } else {
                application = DetermineHmiRDStrategy.getStrategy(isCFRMode).getHmiApplication(isCFRMode).getBundleApplication();
            }

            // Each primary signal is added before its related items, so the result reads primary,
            // its related signals, next primary, and so on.
            for (final MultiSignal multiSignal : multiSignals) {
                /* Populating the selected items in livedisplay tab. */
                final HmiSignal hmiSignal = LiveDisplayHelper.createHmiSignal(multiSignal.getMDLItem(),
                                                                              signalLiveDisplayConfigurations, localConverters, isPlayback, application, configMap);

                // A null result means the MDL item was neither a Command nor a Signal. Such an
                // item is skipped together with all of its associated commands and signals.
                if (hmiSignal != null) {
                    hmiSignals.add(hmiSignal);

                    // Populate the signal associated with commands which will be shown automatically in datalogger live
                    // display when checked.
                    final Set<MDLItem> associatedCommandsAndSignals = multiSignal.getCommandsAndSignals();

                    // Links both ways: each related signal gets the primary as its sample
                    // application signal, and the primary gets the set of related signals that
                    // were created. Related items that returned null are left out of that set.
                    Set<ApplicationSignal> associatedApplicationSignals = new HashSet<ApplicationSignal>();
                    for (final MDLItem associatedCommandOrSignal : associatedCommandsAndSignals) {
                        final HmiSignal relatedHmiSignal = LiveDisplayHelper.createHmiSignal(associatedCommandOrSignal,
                                                                                             signalLiveDisplayConfigurations, localConverters, isPlayback, application, configMap);
                        if (relatedHmiSignal != null) {
                            relatedHmiSignal.setSampleApplicationSignal(hmiSignal);
                            hmiSignals.add(relatedHmiSignal);
                            associatedApplicationSignals.add(relatedHmiSignal);
                        }
                    }
                    hmiSignal.setAssociatedApplicationSignals(associatedApplicationSignals);
                }
            }
        }

        // checkForNotRespondingSignals removes the failed signals from hmiSignals in place and
        // returns that same list. Both returns below therefore give the same list, which is empty
        // when every signal failed.
        final List<HmiSignal> verifiedhmiSignals = checkForNotRespondingSignals(hmiSignals);
        if (!verifiedhmiSignals.isEmpty()) {
            return verifiedhmiSignals;
        }

        return hmiSignals;
    }

    /**
     * Sets the timestamp converter used to calculate the timestamps of live display data read from messages.
     *
     * @param converter the new comms timestamp converter
     */
    public static void setCommsTimestampConverter(final CommsTimestampConverter converter) {
        // Affects all later timestamp calculations, because the field is static.
        timestampConverter = converter;
    }

    /**
     * Gets the timestamp converter used to calculate the timestamps of live display data and to create live display
     * messages.
     *
     * @return the comms timestamp converter
     */
    public static CommsTimestampConverter getCommsTimestampConverter() {
        return timestampConverter;
    }

    /* returns the Static signal corresponding to the DLL */
    public static List<HmiStaticSignal> getStaticSignals(final boolean cfrMode) {
        // Static signals come from the remote diagnosis strategy only outside CFR mode; in CFR
        // mode an immutable empty list is returned.
        if (!cfrMode) {
            return DetermineHmiRDStrategy.getStrategy(cfrMode).getHmiStaticSignals(cfrMode);
        } else {
            return Collections.emptyList();
        }
    }

    /* checks for the StaticSignals Present in the DataLogger */
    public static boolean isStaticSignalsPresent() {
            // Side effect: overwrites the shared isCfrMode with the inverse of whether the data
            // logger is running. Later createHmiSignal and updateStaticSignalIfExists calls use
            // that value.
            isCfrMode = !DetermineHmiRDStrategy.isDLRunning();
        return !getStaticSignals(isCfrMode).isEmpty();
    }

    /* if there are StaticSignals, close the live display and reset the table */

    public static void clearStaticSignalsFromDatalogger() {
        // Nothing happens when there are no static signals or when getSingleton(false) returns no
        // view.
        if (isStaticSignalsPresent()) {
            final DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(false);
            if (appView != null) {
                appView.closeLiveDisplayAndClearParamSelect();
                // Checking if the current selected tab is SystemView
                if (!getSelectedTab().equals("DL_SYSTEM_SELECT_TAB")) {
                    appView.getHmiStaticSignals().clear();
                }
            }
        }
    }

    /*
     * close the live display and update the parameter screen of whichever datalogger view is open
     */

    public static void clearStaticSignalsFromDataloggerUnitChange() {
        // The standard data logger view takes precedence; the RD view is updated only when there
        // is no standard view.
        final DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(false);
        final DataLoggerRdApplicationView rdApplicationView = DataLoggerRdApplicationView.getSingleton(false);
        if (appView != null) {
            appView.closeLiveDisplayAndUpdateParameterScreen();
        } else if (rdApplicationView != null) {
            rdApplicationView.closeLiveDisplayAndUpdateParameterScreen();
        }
    }

    /* asks the user whether the freeze frame / snapshot data may be cleared */

    public static boolean showPopupforFFandSSData() {
        final String title = "ff.ss.data";
        final String[] messages = { "nav.will.close.n.clear", "linx.ff.ss", "datalogger.data", "\n", "\n",
                "exit.live.display" };
        final ToolTipPopup popup = new ToolTipPopup(Translator.getMessage(title), messages, "fdt.yes", "fdt.no", true);
        // doModal waits for the user's answer before the selection is read below.
        popup.doModal();

        // Returns true only when the selection code equals 64; any other selection returns false.
        if (popup.getUserSelection() != 64) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the comms interruption notice without blocking the caller. A new HmiThread queues the
     * popup onto the SWT display with asyncExec, and after the user dismisses it the static
     * signals are cleared from the data logger view.
     */
    public static void showPopupCommsInterupt() {
        final Thread thread = new HmiThread(new Runnable() {
            @Override
            public void run() {
                // Only show the popup while the display is still available
                final Display display = Display.getDefault();
                // The popup is skipped when there is no default display or it has been disposed;
                // in that case the static signals are not cleared either.
                if ((display != null) && !display.isDisposed()) {
                    display.asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            final String title = "ff.ss.data";
                            final String[] messages = { "BOLDFONT", "communication.interupt", "\n", "\n", "linx.ff.ss",
                                    "data.cleared.dl", "\n", "\n", "to.view", "linx.ff.ss",
                                    "start.again.from.self.tst" };
                            final ToolTipPopup popup = new ToolTipPopup(Translator.getMessage(title), messages,
                                    "fdt.ok", true);
                            popup.doModal();
                            // Runs only after doModal returns, so the data logger is cleared after
                            // the user has acknowledged the interruption.
                            clearStaticSignalsFromDatalogger();
                        }
                    });
                }
            }

        });
        thread.start();
    }

    /**
     * Creates the hmi signal for the given MDL item and applies its live display configuration, if any.
     *
     * @param mdlItem the mdl item
     * @param signalLiveDisplayConfigurations the signal live display configurations
     * @param localConverters the local converters
     * @param isPlayback the is playback
     * @param application the application
     * @param configMapPS the configurations used for playback
     * @return Newly created instance of HmiSignal
     */
    private static HmiSignal createHmiSignal(final MDLItem mdlItem,
                                             final Map<SignalId, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations,
                                             final List<Converter<?>> localConverters, final boolean isPlayback, final Application application,
                                             final Map<SignalId, SignalLiveDisplayConfiguration> configMapPS) {
        // getHmiSignalObject returns null for items that are neither commands nor signals; that
        // null is returned unchanged at the end.
        final HmiSignal hmiSignal = getHmiSignalObject(mdlItem, application);

        if (hmiSignal != null) {
            if (isPlayback) {
                // The value cache is used only in playback, with a size of at least 1 from
                // getApplicationSignalCacheSize.
                hmiSignal.setValueCacheEnabled(LiveDisplayHelper.isUseApplicationSignalCacheEnabled(),
                                               getApplicationSignalCacheSize());
            }

            // Either attaches a converter or records the signal as not responding. A signal
            // without a converter is still configured and returned here; it is removed later by
            // checkForNotRespondingSignals.
            setHmiSignalConverter(mdlItem, localConverters, hmiSignal, isCfrMode);

            int nodeAddress = hmiSignal.getNodeAddress();
            // Probe-node MMSignals get a channel-specific node address so each channel finds its
            // own configuration; for example, channel 2 uses makeProbeNodeAddress(2).
            if ((mdlItem instanceof MMSignal) && MeasurementHelper.isProbeNode(nodeAddress)) {
                nodeAddress = MeasurementHelper.makeProbeNodeAddress(((MMSignal) mdlItem).getChannelNumber());
            }

            final SignalId signalid = new SignalId(nodeAddress, hmiSignal.getName(), hmiSignal.getSignalID(),
                                                   hmiSignal.getLsb(), hmiSignal.getMsb());

            // The live configuration map is used outside playback; in playback the map passed in
            // by the caller is used instead. A null result means no configuration is applied.
            final SignalLiveDisplayConfiguration config = getSignalLiveDisplayConfiguration(
                    signalLiveDisplayConfigurations, configMapPS, hmiSignal, signalid, isPlayback);
            if (config != null) {
                final InstrumentationSettingsConfiguration instObj = config.getInstrumentationConfiguration();
                if (instObj != null) {
                    // The user description is copied for every signal type, while the hardware and
                    // sampling settings below apply only to VMMSignal.
                    hmiSignal.setMeasurementSignalUserDescription(instObj.getMeasurementSignalUserDescription());
                }
                if (hmiSignal instanceof VMMSignal) {
                    final VMMSignal vmmSignal = (VMMSignal) hmiSignal;
                    vmmSignal.setDisplayRangeHigh(config.getMaxRange());
                    vmmSignal.setDisplayRangeLow(config.getMinRange());
                    final InstrumentationSettingsConfiguration instrConfig = config.getInstrumentationConfiguration();
                    if (instrConfig != null) {
                      vmmSignal.setHardwareRange(instrConfig.getHardwareRange());
                      // The hardware range is stored both on the signal and in its instrumentation
                      // settings; the sampling fields go only into the instrumentation settings.
                      vmmSignal.getInstrumentationSettings().setHardwareRange(instrConfig.getHardwareRange());
                      vmmSignal.getInstrumentationSettings().setLiveSamplePeriodPS(instrConfig.getLiveSamplePeriod());
                      vmmSignal.getInstrumentationSettings().setSamplePeriod(instrConfig.getSamplePeriod());
                      vmmSignal.getInstrumentationSettings().setVcmmBlockSize(instrConfig.getVcmmBlockSize());
                      vmmSignal.getInstrumentationSettings().setSampleRateType(instrConfig.getSampleRateType());
                      LOG.info("updated live display sample rate type "+instrConfig.getSampleRateType());
                      vmmSignal.getInstrumentationSettings().setMinMaxType(instrConfig.getMinMaxType());
                    }
                } else {
                    hmiSignal.setDisplayRangeHigh(config.getMaxRange());
                    hmiSignal.setDisplayRangeLow(config.getMinRange());
                }
                // Trigger limits, type and flags are copied for every signal type, whether or not
                // it is a VMMSignal.
                hmiSignal.setTriggerSettings(config.getUpperLimit(), config.getLowerLimit(),
                                             config.getTriggerType(), config.isAutoCapture(), config.isBeepFlag(),
                                             config.isTransition(), config.getSelectedState(),
                                             config.isStateNotEqualTo());
                // The filled flag selects FILL, otherwise LINE. createSignalConfigurationMap
                // reverses this mapping, so saving and reloading keeps the plot type.
                final XyPlotSeries.PlotType plotType = config.isFilled() ? XyPlotSeries.PlotType.FILL
                        : XyPlotSeries.PlotType.LINE;
                hmiSignal.setPlotType(plotType);

                // The trigger is configured when the trigger type is null or anything other than
                // NONE, and never in playback. For example, NONE skips it while null still
                // configures it.
                if (((config.getTriggerType() == null) || !config.getTriggerType().equals(RangeLimitsType.NONE))
                        && !isPlayback) {
                    final TriggerUtil tUtil = new TriggerUtil();
                    tUtil.configureTrigger(hmiSignal);
                }
            }
            // Runs whether or not a configuration was found, so any matching static signal always
            // points at the newest HmiSignal.
            updateStaticSignalIfExists(hmiSignal);
        }

        return hmiSignal;
    }

    /* update HMI Static signal if it exists with HMISignal */

    private static void updateStaticSignalIfExists(final HmiSignal hmiSignal) {
        // The static signals come from the shared isCfrMode, so in CFR mode the list is empty and
        // nothing is updated. Only the first static signal whose pair has the same signal id is
        // repointed, because the loop stops at the first match.
        for (final HmiStaticSignal hmiStaticSignal : getStaticSignals(isCfrMode)) {
            if (hmiSignal.getSignalId().equals(hmiStaticSignal.getPairSignal().getSignalId())) {
                hmiStaticSignal.setPairSignal(hmiSignal);
                hmiStaticSignal.refreshAppVariable();
                break;
            }
        }
    }

    /**
     * Picks the configuration source. The live map is used when it is non-null and this is not
     * playback. Otherwise the playback map is used, which also covers live mode when the live map
     * is null. Returns null when the chosen map has no entry for the id.
     */
    private static SignalLiveDisplayConfiguration getSignalLiveDisplayConfiguration(
            final Map<SignalId, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations,
            final Map<SignalId, SignalLiveDisplayConfiguration> configMapPS, final HmiSignal hmiSignal,
            final SignalId signalid, final boolean isPlayback) {
        SignalLiveDisplayConfiguration config = null;
        if ((signalLiveDisplayConfigurations != null) && !isPlayback) {
            config = signalLiveDisplayConfigurations.get(signalid);
        } else if (configMapPS != null) {
            final SignalLiveDisplayConfiguration configfromPS = configMapPS.get(signalid);
            if (configfromPS != null) {
                config = configfromPS;
            }
        }

        return config;
    }

    /**
     * Sets the hmi signal converter.
     *
     * @param mdlItem the mdl item
     * @param localConverters the local converters
     * @param hmiSignal the hmi signal
     * @param isCfrMode the is cfr mode
     */
    public static void setHmiSignalConverter(final MDLItem mdlItem, final List<Converter<?>> localConverters,
                                             final HmiSignal hmiSignal, final boolean isCfrMode) {
        // The converter is looked up from the signal's application and the given local converters;
        // a null result marks the signal as not responding.
        final Converter<?> myConverter = AppDataBufferProcessor.setConverterAppSignals(
                hmiSignal.getApplication(),
                hmiSignal, localConverters);

        if (myConverter != null) {
            // The map stays empty for VCMM items and for GenericConverterWrapper converters; only
            // other converters get enum states. The TreeMap keeps the states sorted by enum value.
            final TreeMap<Integer, ConverterState> stateMap = new TreeMap<>();

            if (!mdlItem.isVcmm()) {
                if (!(myConverter instanceof GenericConverterWrapper)) {
                    LiveDisplayHelper.createStateMap(hmiSignal.getMyCommsSignal(), stateMap);
                }
            }

            hmiSignal.setConverter(hmiSignal.getMyCommsSignal(), myConverter, stateMap);
        } else {
            // No converter is set on the signal. It is logged and queued for removal, and its
            // acronym plus a comma is added to the popup text shown later by
            // checkForNotRespondingSignals.
            LiveDisplayHelper.LOG.warn("Converter not found for HMI signal " + hmiSignal.getAcronym());
            LiveDisplayHelper.notRespondingSignals.add(hmiSignal);
            LiveDisplayHelper.acronyms.append(hmiSignal.getAcronym() + ',');

        }
    }

    /**
     * Check for not responding signals.
     *
     * @param selectedSignals the selected signals
     * @return the list
     */
    private static List<HmiSignal> checkForNotRespondingSignals(final List<HmiSignal> selectedSignals) {

        // Does nothing when every converter was found, returning the list unchanged.
        if (!LiveDisplayHelper.notRespondingSignals.isEmpty()) {
            // The counts include related signals. For example, 4 selected and 4 failed sets the
            // close flag and drops the acronyms without any popup, while 4 selected and 1 failed
            // shows the popup listing that acronym.
            if (LiveDisplayHelper.notRespondingSignals.size() == selectedSignals.size()) {
                // no signal responds, so the live display is closed
                LiveDisplayHelper.closeLivedisplay = true;
                LiveDisplayHelper.acronyms.setLength(0);
            } else {
                /*
                 * display a popup listing the signals without data, which will be deselected.
                 */

                LiveDisplayHelper.showPopup();
            }
            // Removes the failed signals from the caller's list in place, then clears the shared
            // list so the next run starts empty.
            selectedSignals.removeAll(LiveDisplayHelper.notRespondingSignals);
            LiveDisplayHelper.notRespondingSignals.clear();

        }
        return selectedSignals;

    }

    /**
     * Show popup.
     */
    public static boolean showPopup() {
        // The collected acronyms are inserted between translated messages. The buffer is emptied
        // before the popup is shown, so any failures after this start a fresh list. The result is
        // passed through from SimplePopupRunnable.
        final String title = "fdt.dataIssue";
        final String[] messages = { Translator.getMessage("gfdrs.data.missing.for"), LiveDisplayHelper.acronyms.toString(),
                Translator.getMessage("they.will.be.deselected"), Translator.getMessage("error.sent.to.ford") };
        // empty string buffer
        LiveDisplayHelper.acronyms.setLength(0);
        return SimplePopupRunnable.showPopup(Translator.getMessage(title), messages, "fdt.ok", true);
    }

    /**
     * Checks if is close livedisplay.
     * @return true, if is close livedisplay
     */
    public static boolean isCloseLivedisplay() {
        // Read-and-reset: the first call after a total failure returns true, and later calls
        // return false until the next total failure.
        if (LiveDisplayHelper.closeLivedisplay) {
            LiveDisplayHelper.closeLivedisplay = false;
            return true;
        }
        return false;
    }

    /**
     * Instantiate and return the appropriate HMI signal object for a given MDLItem
     *
     * @param mdlItem the MDL item
     * @param app the MDL application for the item
     * @return the HMI signal object, or null if the MDL item is not a signal or command
     */
    private static HmiSignal getHmiSignalObject(final MDLItem mdlItem, final Application app) {
        Object o = null;
        // VCMM signals become a VMMSignal; a plain Signal flagged as VCMM is first wrapped in a
        // new MMSignal. Any other item type leaves the result null.
        if (mdlItem instanceof Command) {
            o = new HmiCommandSignal((Command) mdlItem, app);
        } else if (mdlItem instanceof Signal) {

            if (mdlItem.isVcmm()) {
                final MMSignal mmSignal = (mdlItem instanceof MMSignal) ? (MMSignal) mdlItem
                        : new MMSignal((Signal) mdlItem);
                o = new VMMSignal(mmSignal, app);
            } else {
                o = new HmiSignal((Signal) mdlItem, app);
            }
        }
        // Casting null gives null, so unsupported items reach the caller as null.
        return (HmiSignal) o;
    }

    /**
     * This method creates a state map with enumerations and their translations.
     *
     * @param myCommsSignal CommsSignal
     * @param stateMap Treemap for storing the enumeration values and their respective states
     */
    private static void createStateMap(final CommsSignal myCommsSignal, final TreeMap<Integer, ConverterState> stateMap) {
        // For packet signals the subfield is read from the source signal, because that is where
        // the enum definitions are taken from.
        final CommsSignal commsSignal = getSourceCommSignal(myCommsSignal);
        final SubField subField = commsSignal.getSubField();
        DataDefinition dd = null;
        // Only the first data definition is used, so the list must not be empty when a subfield
        // exists. With no subfield the map stays empty.
        if (subField != null) {
            final List<DataDefinition> listDD = subField.getDataDefinition();
            dd = listDD.get(0);
        }
        if (dd != null) {

            // Only ENUMERATED types produce states; every other data type leaves the map empty.
            if (dd.getDataType() == DataType.ENUMERATED) {

                final List<EnumMember> eml = dd.getEnumeratedParameters().getEnumMember();

                for (final EnumMember em : eml) {
                    final ConverterState cs = new ConverterState();
                    String desc = em.getDescription();
                    final long val = em.getEnumValue();
                    // Both branches fill the same three fields. A missing description is replaced
                    // by fixed fallback text and logged, and the abbreviation is shortened to 10
                    // characters with ELLIPSIS.
                    if (desc != null) {
                        cs.setAbbreviatedTranslation(TextManipulation.shortenText(desc, 10, ELLIPSIS));
                        cs.setMdxState(desc);
                        cs.setTranslatedText(desc);
                    } else {
                        desc = "No Description Found";
                        LiveDisplayHelper.LOG.error("No description found for Signal: " + commsSignal.getSubField().getName());
                        cs.setAbbreviatedTranslation(TextManipulation.shortenText(desc, 10, ELLIPSIS));
                        cs.setMdxState(desc);
                        cs.setTranslatedText(desc);
                    }
                    // The long enum value is cast to int, so values outside the int range are
                    // truncated; an enum member with an equal key replaces the earlier entry.
                    stateMap.put((int) val, cs);

                }

            }
        }
    }

    /**
     * For packet signals, get the source signal used to retrieve values from packets.
     *
     * @param myCommsSignal the my comms signal
     * @return the source comm signal
     */
    private static CommsSignal getSourceCommSignal(final CommsSignal myCommsSignal) {
        // Packet signals are resolved to their source signal; any other comms signal is returned
        // as given.
        if (myCommsSignal instanceof PacketSignal) {
            final PacketSignal packetSignal = (PacketSignal) myCommsSignal;
            return packetSignal.getSourceSignal();
        } else {
            return myCommsSignal;
        }
    }

    /**
     * Get a list of VMMSignals from a list of HmiSignals.
     *
     * @param hmiSignals list of hmi signals
     * @return list of VMM signals with corresponding instrumentation settings
     */
    public static List<VMMSignal> getVmmSignalsFromHmiSignals(final List<HmiSignal> hmiSignals) {
        final List<VMMSignal> vcmmHmiSignals = new ArrayList<VMMSignal>();

        // Keeps the input order and skips signals that are not VMMSignal; an empty input gives an
        // empty list.
        for (final HmiSignal hmiSignal : hmiSignals) {
            if (hmiSignal instanceof VMMSignal) {
                vcmmHmiSignals.add((VMMSignal) hmiSignal);
            }
        }
        return vcmmHmiSignals;
    }

    /**
     * @return True if the application signal cache should be used on playback, otherwise false.
     */
    private static boolean isUseApplicationSignalCacheEnabled() {
        // Any nonzero value of the property turns the cache on; the default of 0 leaves it off.
        return (PropertyManager.getIntProperty("DataLoggerPlayback.useApplicationSignalCache", 0) != 0);
    }

    /**
     * @return The size of the application signal cache used on playback.
     */
    private static int getApplicationSignalCacheSize() {
        int size = PropertyManager.getIntProperty("DataLoggerPlayback.applicationSignalCacheSize", 1);

        // For example, a property value of 0 or -5 becomes 1; an unset property gives the default
        // of 1.
        size = Math.max(size, 1); /* the cache holds at least one value */

        return size;
    }

    /**
     * Limits the capture durations for DLC pins, for signals with a sample period up to 1000000 and for any
     * instrumented VCMM signals.
     *
     * @param configMap the config map
     * @param captureSettings the capture settings
     */
    public static void updateCaptureSettingBasedOnVcmmSignals(final Map<Signal, SignalLiveDisplayConfiguration> configMap,
            final CaptureSettings captureSettings) {
        // Only VCMM signals that carry an instrumentation configuration count here, both for the
        // limits in the loop and for the final check.
        boolean intrumentationPresent = false;
        for (final Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : configMap.entrySet()) {
            if (entry.getKey().isVcmm() && (entry.getValue().getInstrumentationConfiguration() != null)) {
                intrumentationPresent = true;
                // A DLC_PINS entry with a duration above 5 cuts it to 5 with a pre-trigger of 2
                // and stops the loop, so no later entry is examined. For example, 20 becomes 5/2.
                // With a duration of 5 or less the loop continues.
                if ("DLC_PINS".equals(entry.getKey().getSignalId()) && (captureSettings.getPlayBackDuration() > 5)) {
                    captureSettings.setPlayBackDuration(5);
                    captureSettings.setPreTriggerDuration(2);
                    break;
                }
                // A sample period of at most 1000000 with a duration above 10 cuts it to 10 with a
                // pre-trigger of 5. Once the duration is 10, later entries leave it unchanged.
                if ((entry.getValue().getInstrumentationConfiguration().getSamplePeriod() <= 1000000L)
                           && (captureSettings.getPlayBackDuration() > 10)) {
                    captureSettings.setPlayBackDuration(10);
                    captureSettings.setPreTriggerDuration(5);
                }
            }
        }

        // Applies only when no earlier limit brought the duration down. For example, 60 with only
        // slower sample periods becomes 15/9, while 20 in the same case stays unchanged.
        if (intrumentationPresent && (captureSettings.getPlayBackDuration() > 30)) {
            captureSettings.setPlayBackDuration(15);
            captureSettings.setPreTriggerDuration(9);
        }
    }

    /**
     * Register command receivers for the live display module.
     *
     * @param liveDisplayScreen the screen object for back end processing
     * @param liveDisplayVcmmHelper the VCMM helper used for back end processing
     */
    public static void registerCommandReceivers(final LiveDisplayScreen liveDisplayScreen,
            final LiveDisplayVcmmHelper liveDisplayVcmmHelper) {
        // Nothing is registered when there is no command invoker.
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            // Each receiver is registered under its interface class and forwards to the given
            // screen or helper; unregisterCommandReceivers removes the same five classes.
            commandInvoker.registerReceiver(TriggerStateUpdateCommandReceiver.class,
                                            new TriggerStateUpdateCommandReceiver() {
                        @Override
                        public void updateTriggerState(final Signal runtimeSignal, final boolean triggered) {
                            liveDisplayScreen.updateTriggerState(runtimeSignal, triggered);
                        }
                    });

            commandInvoker.registerReceiver(CommsCancelStateUpdateCommandReceiver.class,
                                            new CommsCancelStateUpdateCommandReceiver() {
                        @Override
                        public void updateCommsCancelState(final boolean commsCancelled) {
                        	liveDisplayScreen.updateCommsCancelState(commsCancelled);
                        }
                    });

            commandInvoker.registerReceiver(CheckVcmmUploadInProgressCommandReceiver.class,
                                            new CheckVcmmUploadInProgressCommandReceiver() {
                        @Override
                        public boolean checkVcmmUploadInProgress() {
                            return liveDisplayVcmmHelper.isVcmmUploadInProgress();
                        }
                    });

            // Answers with the user's choice from showPopupforFFandSSData, which waits in doModal
            // until the user responds.
            commandInvoker.registerReceiver(LiveDisplayDataloggerPopupCommandReceiver.class,
                                            new LiveDisplayDataloggerPopupCommandReceiver() {
                        public boolean checkUserOption() {
                            return showPopupforFFandSSData();
                        }
                    });

            commandInvoker.registerReceiver(DLLivedisplayCommsInteruptPopupCommandReceiver.class,
                                            new DLLivedisplayCommsInteruptPopupCommandReceiver() {
                        // Returns false after starting the asynchronous interruption popup when
                        // static signals are present, and true otherwise. The presence check also
                        // updates the shared isCfrMode.
                        public Boolean showPopupforCommsInterupt() {
                            if (isStaticSignalsPresent()) {
                                showPopupCommsInterupt();
                                return false;
                            }
                            return true;
                        }
                    });
        }
    }

    /**
     * Unregister the command receivers for the live display module.
     */
    static void unregisterCommandReceivers() {
        // Deregisters the same five receiver classes that registerCommandReceivers registered.
        CommandUtil.deregisterReceiver(TriggerStateUpdateCommandReceiver.class);
        CommandUtil.deregisterReceiver(CommsCancelStateUpdateCommandReceiver.class);
        CommandUtil.deregisterReceiver(CheckVcmmUploadInProgressCommandReceiver.class);
        CommandUtil.deregisterReceiver(LiveDisplayDataloggerPopupCommandReceiver.class);
        CommandUtil.deregisterReceiver(DLLivedisplayCommsInteruptPopupCommandReceiver.class);
    }

    /**
     * Create the map of signal live display configurations based on the current contents of the Live Display pane of
     * one data logger configuration.
     *
     * @param hmiSignals list of signals selected for display
     * @param xyplotContainer container for XY plots and bargraphs
     * @param digitalWidgetsContainer container for digital widgets
     * @return a map of config objects keyed by Signal, or null if there are no entries in the hmiSignals list
     */
    public static Map<Signal, SignalLiveDisplayConfiguration> createSignalConfigurationMap(final List<HmiSignal> hmiSignals,
            final PlotWidgetsContainer xyplotContainer, final DigitalWidgetsContainer digitalWidgetsContainer) {
        // An empty input list gives null rather than an empty map, as the javadoc states.
        Map<Signal, SignalLiveDisplayConfiguration> configMap = null;

        if (!hmiSignals.isEmpty()) {
            configMap = new HashMap<>();
            for (final HmiSignal hmiSignal : hmiSignals) {
                // Defaults used when a signal is found in neither container: digital type, height
                // 10, range 0 to 100, trigger NONE with limits 0 to 100, and no selected state
                // (-1).
                WidgetType wt = WidgetType.DIGITAL;
                int ordering;
                int areaHeight = 10;
                double minRange = 0.0;
                double maxRange = 100.0;
                RangeLimitsType triggerType = RangeLimitsType.NONE;
                double triggerLowerLimit = 0.0;
                double triggerUpperLimit = 100.0;
                boolean isTransition = false;
                boolean beepFlag = false;
                boolean autocapture = false;
                int selectedState = -1;
                boolean stateNotEqualTo = false;

                final Signal signal = hmiSignal.getDiagnosticSignal();
                final Command command = hmiSignal.getDiagnosticCommand();
                Unit cachedUnit;
                // The unit comes from whichever of command or signal is present; one of them is
                // expected to be non-null.
                if (signal == null) { /* command */
                    cachedUnit = Common.getUserUnit(command, hmiSignal.getApplication());
                } else { /* signal */
                    cachedUnit = Common.getUserUnit(signal, hmiSignal.getApplication());
                }
                Units units = null;
                // If the unit cannot be mapped to an MDX unit, the error is logged and units stays
                // null; the configuration is still created.
                try {
                    if (cachedUnit != null) {
                        units = cachedUnit.getMdxUnit();
                    }
                } catch (final NoSuchUnitSpecElementException e) {
                    LiveDisplayHelper.LOG.error("createSignalConfigurationMap ", e);
                }

                // An order of -1 from the digital container means the signal is not a digital
                // widget, so the plot container is consulted. With no digital container the order
                // stays 0, and the signal is treated as digital with default ranges.
                ordering = 0;
                if (digitalWidgetsContainer != null) {
                    ordering = digitalWidgetsContainer.getWidgetOrder(hmiSignal);
                }
                if (ordering != -1) {
                    wt = WidgetType.DIGITAL;
                    LiveDisplayDigitalWidget dw = null;
                    if (digitalWidgetsContainer != null) {
                        dw = digitalWidgetsContainer.getWidget(hmiSignal);
                    }
                    Double lowRange = null;
                    if (dw != null) {
                        lowRange = dw.getModLowRange();
                    }
                    // A user-modified range on the digital widget is preferred over the default;
                    // for example, a modified low range of 5.0 sets minRange to 5.0.
                    if (lowRange != null) {
                        minRange = lowRange.doubleValue();
                    } else {
                        minRange = hmiSignal.getDefaultDisplayRangeLow();
                    }
                    Double highRange = null;
                    if (dw != null) {
                        highRange = dw.getModHighRange();
                    }
                    if (highRange != null) {
                        maxRange = highRange.doubleValue();
                    } else {
                        maxRange = hmiSignal.getDefaultDisplayRangeHigh();
                    }
                } else {
                    // The widget class selects XY, BAR or HISTO; any other widget keeps DIGITAL.
                    // With no plot container the order stays -1 and all defaults remain.
                    if (xyplotContainer != null) {
                        ordering = xyplotContainer.getWidgetOrder(hmiSignal);
                        areaHeight = xyplotContainer.getWidgetHeight(hmiSignal);
                        final FdtPlotWidget widget = xyplotContainer.getWidget(hmiSignal);
                        if (widget instanceof LiveDisplayXyPlotWidget) {
                            wt = WidgetType.XY;
                        } else if (widget instanceof LiveDisplayBargraphWidget) {
                            wt = WidgetType.BAR;
                        } else if (widget instanceof LiveDisplayHistogramWidget) {
                            wt = WidgetType.HISTO;
                        }
                        // The widget is cast to LiveDisplayPlots. A modified range here only
                        // signals that the signal's current display range should be stored instead
                        // of the default one.
                        final LiveDisplayPlots dw = (LiveDisplayPlots) xyplotContainer.getWidget(hmiSignal);
                        if (dw != null) {
                            if (dw.getModLowRange() != null) {
                                minRange = hmiSignal.getDisplayRangeLow();
                            } else {
                                minRange = hmiSignal.getDefaultDisplayRangeLow();
                            }
                            if (dw.getModHighRange() != null) {
                                maxRange = hmiSignal.getDisplayRangeHigh();
                            } else {
                                maxRange = hmiSignal.getDefaultDisplayRangeHigh();
                            }
                        }
                    }
                }
                // Trigger values are copied from the signal when it has settings; otherwise the
                // defaults above are kept.
                final TriggerSettings trigSettings = hmiSignal.getTriggerSettings();
                if (trigSettings != null) {
                    triggerType = trigSettings.getTriggerType();
                    triggerLowerLimit = trigSettings.getLowerLimit();
                    triggerUpperLimit = trigSettings.getUpperLimit();
                    isTransition = trigSettings.getTransitionFlag();
                    beepFlag = trigSettings.getBeepFlag();
                    autocapture = trigSettings.getAutoCapture();
                    selectedState = trigSettings.getSelectedState();
                    stateNotEqualTo = trigSettings.isStateNotEqualTo();
                }

                final XyPlotSeries.PlotType plotType = hmiSignal.getPlotType();

                // Commands are converted into a Signal built from their fields, so commands and
                // signals can share the Signal-keyed map.
                Signal dummySignal;
                if (signal == null) { /* command */
                    dummySignal = new Signal(command.getMdlId(), command.getName(), command.getSignalId(),
                                             command.getLsb(), command.getMsb(), command.getSpec(),
                                             command.getModule(), command.getParameters(), command.getTitle(),
                                             command.getHelpTextId());
                } else {
                    dummySignal = signal;
                }

                // Only VMMSignals with instrumentation settings get an instrumentation
                // configuration; every other signal stores null.
                InstrumentationSettingsConfiguration instrumentationConfiguration = null;

                if (hmiSignal instanceof VMMSignal) {
                    final VMMSignal vmmSignal = (VMMSignal) hmiSignal;
                    final InstrumentationSettings instrSettings = vmmSignal.getInstrumentationSettings();
                    if (instrSettings != null) {
                        final CalibrateMode calibrateMode = instrSettings.getCalibrateMode();
                        final ScopeMode scopeMode = instrSettings.getScopeMode();
                        final AcquireMode acquireMode = instrSettings.getAcquireMode();
                        final String sampleRateType = instrSettings.getSampleRateType();
                        final ChannelMathFunction channelMath = instrSettings.getChannelMath();
                        final double hardwareRange = instrSettings.getHardwareRange();
                        final long samplePeriod = instrSettings.getSamplePeriod();
                        final ChannelCoupling coupling = instrSettings.getCoupling();
                        final Filter filter = instrSettings.getFilter();
                        final Invert invert = instrSettings.getInvert();
                        final int offset = instrSettings.getOffset();
                        instrumentationConfiguration = new InstrumentationSettingsConfiguration(calibrateMode, scopeMode,
                                                                                                hardwareRange, samplePeriod, channelMath, coupling, acquireMode, filter, invert, offset);
                        instrumentationConfiguration.setSampleRateType(sampleRateType);
                        instrumentationConfiguration.setLiveSamplePeriod(instrSettings.getLiveSamplePeriodPS());
                        instrumentationConfiguration.setVcmmBlockSize(instrSettings.getVcmmBlockSize());
                        instrumentationConfiguration.setMinMaxType(instrSettings.getMinMaxType());
                        instrumentationConfiguration.setMeasurementSignalUserDescription(vmmSignal.getMeasurementSignalUserDescription());
                    }
                    // Every VMMSignal key is replaced by a new Signal built from the previous key
                    // plus its module and parameters, even when its instrumentation settings are
                    // null.
                    dummySignal = new Signal(dummySignal, dummySignal.getModule(), dummySignal.getParameters());
                }

                if (LiveDisplayHelper.LOG.isTraceEnabled()) {
                    LiveDisplayHelper.LOG.trace("Datalogger : creating Signal LiveDisplay Configuration...");
                    LiveDisplayHelper.LOG.trace("triggerType  :{}", triggerType);
                    LiveDisplayHelper.LOG.trace("lowerLimit  :{}", triggerLowerLimit);

                    LiveDisplayHelper.LOG.trace("upperLimit  :{}", triggerUpperLimit);
                    LiveDisplayHelper.LOG.trace("isTransition  :{}", isTransition);
                    LiveDisplayHelper.LOG.trace("beepFlag  :{}", beepFlag);
                    LiveDisplayHelper.LOG.trace("autocapture  :{}", autocapture);
                    LiveDisplayHelper.LOG.trace("selectedState  :{}", selectedState);
                    LiveDisplayHelper.LOG.trace("stateNotEqualTo  :{}", stateNotEqualTo);
                }

                // The filled flag is FILL compared with the plot type, mirroring createHmiSignal.
                // Auto capture is set after construction.
                final SignalLiveDisplayConfiguration config = new SignalLiveDisplayConfiguration(wt, ordering,
                                                                                                 areaHeight, minRange, maxRange, plotType == XyPlotSeries.PlotType.FILL, triggerType, triggerLowerLimit,
                                                                                                 triggerUpperLimit, isTransition, selectedState, stateNotEqualTo,
                                                                                                 instrumentationConfiguration, units, hmiSignal.getConveter());
                config.setAutoCapture(autocapture);
                // If two signals give equal keys, the later one replaces the earlier configuration
                // in the map.
                configMap.put(dummySignal, config);
            }
        }
        return configMap;
    }

    /**
     * Return the name of the selected tab.
     *
     * @return tab name string of the selected tab
     */

    public static String getSelectedTab() {
        return tabSelected;
    }

    /**
     * Set the name of the selected tab.
     *
     * @param selectedTab string of selected tab
     */
    public static void setSelectedTab(final String selectedTab) {
        tabSelected = selectedTab;
    }

    /**
     * Show or close the busy screen wait dialog.
     *
     * @param bShow true to show the busy screen, false to close it
     * @param textMessage Displayed text message
     */
    public static void showBusyScreen(final boolean bShow, final String textMessage)  {
        // Both showing and closing go through DisplayUtils.syncExec, so the busy screen is only
        // touched from inside that runnable.
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                if (bShow) {
                    // Showing replaces the stored handle. Calls should alternate between show and
                    // close, because a second show without a close leaves only the newest screen
                    // closable here.
                    busyScreenData = BusyScreenManager.getInstance()
                            .showBusyScreen(Translator.getMessage("application.please.wait"),
                                    Translator.getMessage(textMessage));
                } else {
                    // A close with no open screen does nothing; resetting the handle makes a
                    // repeated close harmless.
                    if (busyScreenData != null) {
                        BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                        busyScreenData = null;
                    }
                }
            }
        });
    }

    /* if there are StaticSignals, close the live display and reset the table */

    public static void clearStaticSignalsFromRdDatalogger() {
        // Same steps as clearStaticSignalsFromDatalogger, applied to the RD data logger view.
        if (isStaticSignalsPresent()) {
            final DataLoggerRdApplicationView appView = DataLoggerRdApplicationView.getSingleton(false);
            if (appView != null) {
                appView.closeLiveDisplayAndClearParamSelect();
                // Checking if the current selected tab is SystemView
                if (!getSelectedTab().equals("DL_SYSTEM_SELECT_TAB")) {
                    appView.getHmiStaticSignals().clear();
                }
            }
        }
    }

    public static boolean isDataIssue() {
        // Logs the current value at info level on every call.
        LOG.info("PY isDataIssue: "+dataIssue);
        return dataIssue;
    }

}
