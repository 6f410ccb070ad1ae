/*
 * Connects the data logger's live display screens to the application's command layer and to the
 * popups behind the command bar. Play, pause, resume and stop are sent asynchronously through the
 * CommandInvoker from CommandHelper, and their outcomes come back as success or error calls on the
 * held LiveDisplayScreen. commandBarSelectionHandler maps command-bar item ids to these senders,
 * to the settings, save and view actions, and to commanded-mode handling, whose signal count the
 * screen keeps. Settings values go to popups in user units and come back converted to MDX units. A
 * volatile flag is shared with a timer thread that holds and then releases a commanded signal.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.commands.AcquisitionControlPauseCommand;
import com.melbevan.fdt.hmi.datalogger.commands.AcquisitionControlPlayCommand;
import com.melbevan.fdt.hmi.datalogger.commands.AcquisitionControlResumeCommand;
import com.melbevan.fdt.hmi.datalogger.commands.AcquisitionControlStopCommand;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerCheckAndResetLiveDisplayCommand;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerCommsResetCommand;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerCommsResetPopupCommand;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerResetLiveDisplayCommand;
import com.melbevan.fdt.hmi.datalogger.commands.FeedbackLiveDataCommand;
import com.melbevan.fdt.hmi.datalogger.commands.NegativeResponseFromModifyCommand;
import com.melbevan.fdt.hmi.datalogger.commands.RefreshDiagCommand;
import com.melbevan.fdt.hmi.datalogger.commands.RefreshRDLDTable;
import com.melbevan.fdt.hmi.datalogger.parameterselect.SaveRetrievalConfigPopup;
import com.melbevan.fdt.hmi.datalogger.parameterselect.SaveSignalSelectionPopup;
import com.melbevan.fdt.hmi.host.popups.ScreenCapturePopup;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.session.feedback.AuxiliaryServiceException;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance holds one of two screen references, chosen by the constructor, with the other left
 * null. The anonymous RequestOriginator and Runnable classes in the instance methods read
 * enclosing fields such as liveDisplayScreen and is29BitCommanded.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class LiveDisplayScreenUtil {
    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayScreenUtil.class);
    /**
     * Passed to SaveRetrievalConfigPopup in saveCurrentSettings as the argument that follows the
     * set of stored configurations.
     */
    private static final int LIVE_DISPLAY = 2;
    private final LiveDisplayScreen liveDisplayScreen;
    /**
     * Set by performOSC29Bit on the calling thread and cleared by the timer thread in
     * runTimerAndReleaseOSC, hence volatile. While it is true, commandBarSelectionHandler skips
     * the IO-control-fail reset and allows process29BitCommand on the failure code 100 path.
     */
    private volatile boolean is29BitCommanded = false;
    private boolean showNonSupportedPids;
    private final LiveDisplayScreenRD liveDisplayScreenRD;

    /**
     * Builds the helper for the main live display; every instance method that reads
     * liveDisplayScreen needs an instance made this way.
     */
    public LiveDisplayScreenUtil(LiveDisplayScreen liveDisplayScreen) {
        this.liveDisplayScreen = liveDisplayScreen;
        liveDisplayScreenRD = null;
    }

    /**
     * Builds the helper for the RD screen and sets liveDisplayScreen to null, so only paths that
     * never read that field can run on such an instance; doRefreshRDLDTable is one of them.
     */
    public LiveDisplayScreenUtil(LiveDisplayScreenRD liveDisplayScreenRD) {
        this.liveDisplayScreenRD = liveDisplayScreenRD;
        liveDisplayScreen = null;
    }

    /**
     * invokeAsync returns at once, and the screen learns the result only through
     * playCommandSuccess or playCommandError. With no invoker nothing is sent and neither callback
     * runs. A CommandInvokerException thrown while submitting is logged, and the screen is not
     * told.
     */
    public void sendPlayCommandToApplication() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(new AcquisitionControlPlayCommand(), new RequestOriginator<Boolean>() {

                    @Override
                    public void onCommandExecutionSuccess(final Boolean result) {
                        liveDisplayScreen.playCommandSuccess();
                    }

                    public void onCommandExecutionError(final Exception e) {
                        liveDisplayScreen.playCommandError(e);
                    }
                });

            }
            catch (CommandInvokerException e) {
                LOG.error("Datalogger : sendPlayCommandToApplication failed", e);
            }
        }
    }

    /**
     * Acts only while acquisition is running. The buffer reader is paused locally before the pause
     * command goes out, and the screen's own pause handling waits for pauseCommandSuccess.
     */
    public void pauseLiveDisplay() {
        if (liveDisplayScreen.getDataAcquisitionRunning()) {
            if (liveDisplayScreen.getDataBufferReaderWorker() != null) {
                liveDisplayScreen.getDataBufferReaderWorker().pause();
            }
            sendPauseCommandToApplication();
        }
    }

    /**
     * Same pattern as the play sender; the info log is written only after pauseCommandSuccess has
     * run.
     */
    public void sendPauseCommandToApplication() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(new AcquisitionControlPauseCommand(), new RequestOriginator<Boolean>() {

                    @Override
                    public void onCommandExecutionSuccess(final Boolean result) {
                        liveDisplayScreen.pauseCommandSuccess();
                        LOG.info("LiveDisplay: Send Pause Command ");
                    }

                    public void onCommandExecutionError(final Exception e) {
                        liveDisplayScreen.pauseCommandError(e);
                    }
                });

            }
            catch (CommandInvokerException e) {
                LOG.error("Datalogger : sendPauseCommandToApplication failed", e);
            }
        }
    }

    /**
     * The reader worker resumes first. A background thread then sleeps one second before the resume
     * command is sent. An interrupt during the sleep is logged, and the command is still sent.
     */
    public void resumeLiveDisplay() {
        // Mirror of pauseLiveDisplay: acts only while acquisition is not running, and the reader
        // resumes at once while the application is told one second later.
        if (!liveDisplayScreen.getDataAcquisitionRunning()) {
            if (liveDisplayScreen.getDataBufferReaderWorker() != null) {
                liveDisplayScreen.getDataBufferReaderWorker().resume();
                // The log line is written only when a reader worker exists, but the delayed resume
                // command is sent either way.
                LOG.info("LiveDisplay: Send Resume Command ");
            }

            // The one-second wait runs on its own HmiThread, so the caller returns straight away.
            new HmiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        LOG.error("Busy Timer", e);
                    }
                    sendResumeCommandToApplication();
                }
            }, "resumeLiveDisplay").start();
        }
    }

    /**
     * Unlike the other acquisition senders, success updates the screen only when the command
     * reports true; a false result calls neither resumeCommandSuccess nor resumeCommandError.
     */
    public void sendResumeCommandToApplication() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(new AcquisitionControlResumeCommand(), new RequestOriginator<Boolean>() {

                    @Override
                    public void onCommandExecutionSuccess(final Boolean result) {
                        if (result) {
                            liveDisplayScreen.resumeCommandSuccess();
                        }
                    }

                    public void onCommandExecutionError(final Exception e) {
                        liveDisplayScreen.resumeCommandError(e);
                    }
                });

            }
            catch (CommandInvokerException e) {
                LOG.error("Datalogger : sendResumeCommandToApplication failed", e);
            }
        }
    }

    /**
     * Same pattern as play and pause; stopCommandSuccess or stopCommandError reports the outcome
     * to the screen.
     */
    public void sendStopCommandToApplication() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(new AcquisitionControlStopCommand(), new RequestOriginator<Boolean>() {
                    @Override
                    public void onCommandExecutionSuccess(final Boolean result) {
                        liveDisplayScreen.stopCommandSuccess();
                    }

                    public void onCommandExecutionError(final Exception e) {
                        liveDisplayScreen.stopCommandError(e);
                    }
                });

            }
            catch (CommandInvokerException e) {
                LOG.error("Datalogger : sendStopCommandToApplication failed", e);
            }
        }
    }

    /**
     * Static fire-and-forget sender: both callbacks are empty, so the outcome of the comms reset
     * is ignored, and only a failure to submit is logged.
     */
    public static void sendDLCommsResetCommandToApplication() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(new DataLoggerCommsResetCommand(), new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(final Void result) {
                    }

                    public void onCommandExecutionError(final Exception e) {
                    }
                });

            }
            catch (CommandInvokerException e) {
                LOG.error("Datalogger : sendDLCommsResetCommandToApplication failed", e);
            }
        }
    }

    /**
     * Static fire-and-forget sender for the live display reset; as with the comms reset, only a
     * failure to submit is logged.
     */
    public static void sendDLResetLiveDisplayCommandToApplication() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(new DataLoggerResetLiveDisplayCommand(), new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(final Void result) {
                    }

                    public void onCommandExecutionError(final Exception e) {
                    }
                });

            }
            catch (CommandInvokerException e) {
                LOG.error("Datalogger : sendDLResetLiveDisplayCommandToApplication failed", e);
            }
        }
    }

    /**
     * Static fire-and-forget sender for the comms reset popup command; success and error are both
     * ignored.
     */
    public static void sendDLCommsResetPopupCommandToApplication() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(new DataLoggerCommsResetPopupCommand(), new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(final Void result) {
                    }

                    public void onCommandExecutionError(final Exception e) {
                    }
                });

            }
            catch (CommandInvokerException e) {
                LOG.error("Datalogger : sendDLCommsResetPopupCommandToApplication failed", e);
            }
        }
    }

    /**
     * The command is built from the given list before the invoker lookup, so it is created even
     * when no invoker exists. Results are only logged, at trace on success and error on failure.
     */
    public void sentCommandToLogFeedbackData(final List<HmiSignal> hmiSignals) {
        FeedbackLiveDataCommand fbCommand = new FeedbackLiveDataCommand(hmiSignals);
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                LOG.trace("Datalogger : Registering receiver FeedbackLiveDataCommand...");
                commandInvoker.invokeAsync(fbCommand, new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(final Void result) {
                        LOG.trace("Datalogger : sentCommandToLogFeedbackData ---- Command Success");
                    }

                    public void onCommandExecutionError(final Exception e) {
                        LOG.error("sDatalogger : entCommandToLogFeedbackData ---- Command FAILED", e);
                    }
                });

            }
            catch (CommandInvokerException e) {
                LOG.error("Datalogger : sentCommandToLogFeedbackData ---- Command FAILED", e);
            }
        }
    }

    /**
     * Opens the per-signal settings popup for one plot series. The HmiSignal is read from the
     * series' custom data under the HmiSignal class name, state names come from a StateVariable if
     * present, and the display range is converted to user units. The trigger range comes from the
     * first data definition's numeric parameters when that chain is present; otherwise it stays 0
     * and the flag stays false.
     */
    public void settingsMode(XyPlotSeries selectedSeries,
                             PlotSelectionType plotSelectionType) {
        HmiSignal hmiSignal = (HmiSignal)selectedSeries.getCustomData(HmiSignal.class.getName());
        List<ConverterState> states = new ArrayList<>();
        Variable var = selectedSeries.getVariable();
        if (var instanceof StateVariable) {
            states.addAll(((StateVariable)var).getStates().values());
        }
        // getDisplayRangeHigh and getDisplayRangeLow are in MDX units; the popup shows user units,
        // so both are converted here.
        double high = hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDisplayRangeHigh());
        double low = hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDisplayRangeLow());

        double rangeHigh = 0;
        double rangeLow = 0;
        boolean triggerRangesinMdx = false;
        // Each link in the chain is null-checked, but get(0) needs the data definition list to
        // hold at least one entry.
        if (hmiSignal.getMyCommsSignal() != null && hmiSignal.getMyCommsSignal().getSubField() != null
            && hmiSignal.getMyCommsSignal().getSubField().getDataDefinition() != null
            && hmiSignal.getMyCommsSignal().getSubField().getDataDefinition().get(0).getNumericParameters() != null) {
            rangeHigh
            = hmiSignal.getMyCommsSignal().getSubField().getDataDefinition().get(0).getNumericParameters().getRangeHigh();
            rangeLow = hmiSignal.getMyCommsSignal().getSubField().getDataDefinition().get(0).getNumericParameters().getRangeLow();

            // When the MDX high and low are equal and a resolution is given, the stored range is
            // not used; TriggerRangeCheck works one out instead. For example, high 0 and low 0
            // with a resolution set are replaced by the computed pair. Double.compare counts 0.0
            // and -0.0 as different.
            if (Double.compare(rangeHigh, rangeLow) == 0
                && hmiSignal.getMyCommsSignal().getSubField().getDataDefinition().get(0).getNumericParameters().getResolution() != null) {
                TriggerRangeCheck triggerRangeCheck = new TriggerRangeCheck();
                //Let triggerRangeCheck.calculateHighLowRange compute RangeHigh and RangeLow for the HMI Signal.
                triggerRangeCheck.calculateHighLowRange(hmiSignal,
                                                        liveDisplayScreen.getHmiApplication().getBundleApplication());
                /** Now we are taking the RangeHigh and RangeLow from TriggerRangeCheck class itself */
                rangeHigh = triggerRangeCheck.getRangeHigh();
                rangeLow = triggerRangeCheck.getRangeLow();
            }

            // Set whenever numeric parameters were found, computed or not; getsettingsProperties
            // uses it to choose between this range and the signal's default display range.
            triggerRangesinMdx = true;
        }
        LOG.info("range high {}", rangeHigh);
        LOG.info("range low {}", rangeLow);

        //Convert the MDX trigger range values to user unit values
        TriggerSettings triggers = hmiSignal.getTriggerSettings();
        // The limits are converted to user units and written back through the setters of the
        // object getTriggerSettings returned; updateTriggers converts the user's values back to
        // MDX units.
        triggers.setUpperLimit(hmiSignal.convertValueMdxToUserUnits(triggers.getUpperLimit()));
        triggers.setLowerLimit(hmiSignal.convertValueMdxToUserUnits(triggers.getLowerLimit()));

        SettingsProperties props = getsettingsProperties(high, low, rangeHigh, hmiSignal, rangeLow, triggers,
            triggerRangesinMdx);

        final String title = String.format(Translator.getMessage("datalogger.settings.title"),
                                           hmiSignal.getAcronym());

        // Whether any triggers are set is read from the enabled state of the clear-triggers button
        // rather than from the signals.
        final boolean isTriggersSet = liveDisplayScreen.getCommandBar().getclearTriggersButton().isEnabled();
        final LiveDisplayConfiguration ldConfig = liveDisplayScreen.createRecordingLiveDisplayConfiguration();
        final XyPlotSeries.PlotType plotType = hmiSignal.getPlotType();
        final SettingsPopup settingsPopup = new SettingsPopup(title,
                                                              props,
                                                              plotType == XyPlotSeries.PlotType.FILL,
                                                              plotSelectionType,
                                                              states,
                                                              isTriggersSet,
                                                              liveDisplayScreen.getIsCurrentRecording(),
                                                              ldConfig,
                                                              hmiSignal);
        settingsPopup.addSettingsUpdateListener(liveDisplayScreen);
        // The table-view helper also listens only when the popup was opened from a table item and
        // the table view still exists and is not disposed.
        if (plotSelectionType.equals(PlotSelectionType.TABLE_ITEM) && liveDisplayScreen.tableViewScreen != null && !liveDisplayScreen.tableViewScreen.isDisposed()) {
            settingsPopup.addSettingsUpdateListener(liveDisplayScreen.tableViewScreen.getTableViewScreenHelper());
        }
        // doModal blocks until the popup closes; focus then returns to the plot container and the
        // configuration is saved, whatever the user chose in the popup.
        settingsPopup.doModal();
        liveDisplayScreen.setFocusToxyPlotContainer();

        liveDisplayScreen.saveLiveDisplayConfiguration();
    }

    /**
     * Parameters interleave as high, low, rangeHigh, signal, rangeLow, so callers must keep this
     * order. The fourth and fifth range slots get the MDX range when triggerRangesinMdx is true,
     * else the default display range again; a VMMSignal replaces the first result with one that
     * also carries its instrumentation settings.
     */
    private SettingsProperties getsettingsProperties(final double high, final double low, final double rangeHigh, HmiSignal hmiSignal, final double rangeLow,
                                                     final TriggerSettings triggers, final boolean triggerRangesinMdx) {

        SettingsProperties props = null;
        if (triggerRangesinMdx) {
            props = new SettingsProperties(high, low,
                hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeHigh()),
                hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeLow()),
                hmiSignal.convertValueMdxToUserUnits(rangeHigh),
                hmiSignal.convertValueMdxToUserUnits(rangeLow),
                triggers, liveDisplayScreen.getCaptureSettings(), hmiSignal.getLiteralFormatUnits());
            if (hmiSignal instanceof VMMSignal) {
                props = new SettingsProperties(high, low,
                    hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeHigh()),
                    hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeLow()),
                    hmiSignal.convertValueMdxToUserUnits(rangeHigh),
                    hmiSignal.convertValueMdxToUserUnits(rangeLow),
                    triggers, liveDisplayScreen.getCaptureSettings(), ((VMMSignal)hmiSignal)
                    .getInstrumentationSettings(), hmiSignal.getLiteralFormatUnits());
            }
        }
        else {
            // Without MDX ranges both range pairs repeat the default display range. For example,
            // defaults of 100 and 0 in MDX units fill both pairs with the user-unit values of 100
            // and 0.
            props = new SettingsProperties(high, low,
                hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeHigh()),
                hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeLow()),
                hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeHigh()),
                hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeLow()),
                triggers, liveDisplayScreen.getCaptureSettings(), hmiSignal.getLiteralFormatUnits());
            if (hmiSignal instanceof VMMSignal) {
                props = new SettingsProperties(high, low,
                    hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeHigh()),
                    hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeLow()),
                    hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeHigh()),
                    hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeLow()),
                    triggers, liveDisplayScreen.getCaptureSettings(),
                    ((VMMSignal)hmiSignal).getInstrumentationSettings(), hmiSignal.getLiteralFormatUnits());
            }
        }
        return props;
    }

    /**
     * Works on the active series of the settings widget, which is cast to FdtPlotWidget. Only a
     * VMMSignal is changed: its hardware range is set and InstrumentationSettingsUtil applies the
     * new settings; other signals are left alone.
     */
    public void updateInstrumentationSettings(double hwRange, final long liveSamplePeriod, final int vcmmBlockSize) {
        if (liveDisplayScreen.getSettingsWidget()!= null) {
            XyPlotSeries selectedSeries = ((FdtPlotWidget)liveDisplayScreen.getSettingsWidget()).getActiveXyPlotSeries();
            HmiSignal hmiSignal = (HmiSignal)selectedSeries.getCustomData(HmiSignal.class.getName());
            if (hmiSignal instanceof VMMSignal) {
                VMMSignal vmmSignal = (VMMSignal)hmiSignal;
                vmmSignal.getInstrumentationSettings().setHardwareRange(hwRange);
                InstrumentationSettingsUtil.configureInstrumentationSettings(vmmSignal);
            }
        }
    }

    /**
     * The series and its HmiSignal are both set to FILL or LINE so they agree, then the widget
     * redraws for the given selection type.
     */
    public void updatePlotType(boolean fillSelect, PlotSelectionType plotSelType) {
        if (liveDisplayScreen.getSettingsWidget()!= null) {
            XyPlotSeries selectedSeries = ((FdtPlotWidget)liveDisplayScreen.getSettingsWidget()).getActiveXyPlotSeries();
            HmiSignal hmiSignal = (HmiSignal)selectedSeries.getCustomData(HmiSignal.class.getName());
            selectedSeries.setPlotType(fillSelect ? XyPlotSeries.PlotType.FILL : XyPlotSeries.PlotType.LINE);
            hmiSignal.setPlotType(fillSelect ? XyPlotSeries.PlotType.FILL : XyPlotSeries.PlotType.LINE);
            liveDisplayScreen.getSettingsWidget().transformPlotType(plotSelType);
        }
    }

    /**
     * Writes popup trigger values to the active series' signal. The user-unit limits are converted
     * to MDX units before storage, matching the opposite conversion in settingsMode. For a
     * StateVariable, the chosen state also sets the trigger states; then TriggerUtil configures
     * the trigger and the command bar and signal views are refreshed.
     */
    public void updateTriggers(double upperLimit, double lowerLimit, RangeLimitsType triggerType, boolean autoCapture,
                               boolean beepFlag, boolean isTransition,
                               int selectedState, boolean stateNotEqualTo) {
        if (liveDisplayScreen.getSettingsWidget()!= null) {
            XyPlotSeries selectedSeries = ((FdtPlotWidget)liveDisplayScreen.getSettingsWidget()).getActiveXyPlotSeries();
            HmiSignal hmiSignal = (HmiSignal)selectedSeries.getCustomData(HmiSignal.class.getName());
            //Convert the user unit limits to MDX units
            double mdxUpperLimit = hmiSignal.convertValueUserToMdxUnits(upperLimit);
            double mdxLowerLimit = hmiSignal.convertValueUserToMdxUnits(lowerLimit);
            hmiSignal.setTriggerSettings(mdxUpperLimit, mdxLowerLimit, triggerType, autoCapture, beepFlag, isTransition,
                selectedState, stateNotEqualTo);
            Variable variable = selectedSeries.getVariable();
            if (variable instanceof StateVariable) {
                Set<Integer> triggerStates = null;
                // A negative selectedState leaves triggerStates null, so setTriggerStates receives
                // null instead of an empty set.
                if (selectedState > -1) {
                    triggerStates = new HashSet<>();
                    TreeMap<Integer, ConverterState> states = ((StateVariable)variable).getStates();
                    // TreeMap keys come out in ascending order, and selectedState is a position in
                    // that order, not a key. With keys 0, 5, 9 and selectedState 1, the set is
                    // {5}; with stateNotEqualTo true it is {0, 9}.
                    Integer keys[] = states.keySet().toArray(new Integer[states.size()]);
                    for (int i = 0; i < keys.length; i++) {
                        if ((i == selectedState && !stateNotEqualTo) || (i != selectedState && stateNotEqualTo)) {
                            triggerStates.add(keys[i]);
                        }
                    }
                }
                ((StateVariable)variable).setTriggerStates(triggerStates);
            }
            // Runs after the signal and its state variable are updated, so configureTrigger sees
            // the new limits and states.
            TriggerUtil tUtil = new TriggerUtil();
            tUtil.configureTrigger(hmiSignal);
            liveDisplayScreen.getCommandBar().updateTriggers(liveDisplayScreen.getHmiSignals());
            liveDisplayScreen.updateSignalViews(true);
        }
    }

    /**
     * General settings with no signal: all ranges are zero, triggers are null and units empty, and
     * only the capture settings and recording configuration are real. As in the per-signal
     * variant, the configuration is saved after the popup closes.
     */
    public void settingsMode() {
        final SettingsProperties props = new SettingsProperties(0, 0, 0, 0, 0, 0, null, liveDisplayScreen.getCaptureSettings(), "");
        final LiveDisplayConfiguration ldConfig = liveDisplayScreen.createRecordingLiveDisplayConfiguration();
        final SettingsPopup settingsPopup = new SettingsPopup("Settings", props, ldConfig);
        settingsPopup.addSettingsUpdateListener(liveDisplayScreen);
        settingsPopup.doModal();
        liveDisplayScreen.setFocusToxyPlotContainer();
        liveDisplayScreen.saveLiveDisplayConfiguration();
    }

    /**
     * A null configuration map ends the method with no popup and no focus change. The property
     * use.showRetreive.popup, default 0, chooses the popup: any non-zero value shows
     * SaveRetrievalConfigPopup with all stored live display configurations, and 0 shows
     * SaveSignalSelectionPopup with the capture settings.
     */
    public void saveCurrentSettings(boolean isCFRMode) {
        Map<Signal, SignalLiveDisplayConfiguration> configMap = liveDisplayScreen.createSignalConfigurationMap();
        if (configMap != null) {
            if (PropertyManager.getIntProperty("use.showRetreive.popup", 0) != 0) {
                Set<LiveDisplayConfiguration> configs = LiveDisplaySignalConfig.getAllConfigs();
                // The save flag is set on the popup class before the instance is built.
                SaveRetrievalConfigPopup.setSaveEnabled(true);
                SaveRetrievalConfigPopup saveSignalSelectionPopup = new SaveRetrievalConfigPopup(null, null,
                    configMap, true, false, configs, null, LIVE_DISPLAY,isCFRMode);
                saveSignalSelectionPopup.doModal();
            } else {
                SaveSignalSelectionPopup saveSignalSelectionPopup =
                        new SaveSignalSelectionPopup(configMap,
                        liveDisplayScreen.getCaptureSettings(),
                        true, isCFRMode);
                saveSignalSelectionPopup.doModal();
            }
            liveDisplayScreen.setFocusToxyPlotContainer();
        }
    }

    /**
     * This method is used to check the selected widget parent
     * to decide whether we need to commence the command ( Table Tab or xy plot tab).
     * @param e Event
     */

    public boolean checkWidgetParent(final Event e) {
        // The search starts at the widget's parent, so an event on liveDisplayScreen itself is not
        // a match. A widget that is not a Composite leaves parentComposite null, and the method
        // returns false without walking. Otherwise it climbs until it reaches the screen or runs
        // out of parents.
        boolean isLiveDisplayTabSelected = false;
        Composite parentComposite = null;
        if (e.widget instanceof Composite) {
            Composite w = (Composite)e.widget;
            parentComposite = w.getParent();
        }

        for (; parentComposite != null; parentComposite = parentComposite.getParent()) {
            if (parentComposite.equals(liveDisplayScreen)) {
                isLiveDisplayTabSelected = true;
                break;
            }
        }
        return isLiveDisplayTabSelected;
    }

    /**
     * Nothing happens when the event has no item; otherwise the item's data must be an Integer
     * command id. Several branches use the screen passed in, while pauseLiveDisplay,
     * handleCommandButtonHighlight, processUserSelection and the Util field senders read the
     * field, so both must be the same screen. The RD screen is used only by id 18.
     */
    void commandBarSelectionHandler(LiveDisplayScreen liveDisplayScreen, LiveDisplayScreenRD liveDisplayScreenRd,
        SelectionEvent e) {
        if (e.item != null) {
            final int commandId = (Integer)e.item.getData();
            switch (commandId) {
                case LiveDisplayCommandBar.COMMAND_SETTINGS:
                    liveDisplaySettings(liveDisplayScreen);
                    break;
                case LiveDisplayCommandBar.COMMAND_SAVE:
                    // Each logged action sends a ToolActionType under the tool name Datalogger
                    // with the given label and tool number string.
                    logToolActionEvent("DL Live Display - Save this selection of Modules and PIDs", "G1823197");
                    liveDisplayScreen.saveCurrentSettings();
                    break;
                case LiveDisplayCommandBar.COMMAND_PAUSE:
                    pauseLiveDisplay();
                    break;
                case LiveDisplayCommandBar.COMMAND_PLAY:
                    playLiveDisplay(liveDisplayScreen);
                    break;
                case LiveDisplayCommandBar.COMMAND_INCREMENT_VALUE:
                    commandIncValue(liveDisplayScreen);
                    break;
                case LiveDisplayCommandBar.COMMAND_DECREMENT_VALUE:
                    commandDecValue(liveDisplayScreen);
                    break;
                // The zoom bar id is accepted here but does nothing.
                case LiveDisplayCommandBar.COMMAND_ZOOM_BAR:
                    break;
                case LiveDisplayCommandBar.COMMAND_CLEAR:
                    liveDisplayScreen.notifyClearData();
                    break;
                case LiveDisplayCommandBar.COMMAND_LOG_DATA:
                    commandLogData(liveDisplayScreen);
                    break;
                case LiveDisplayCommandBar.COMMAND_RECORD:
                    logToolActionEvent("Datalogger manual recording", "G1823197");
                    liveDisplayScreen.startManualRecording();
                    break;
                case LiveDisplayCommandBar.COMMAND_CLEARTRIGGERS:
                    liveDisplayScreen.clearTriggerClicked();
                    break;
                case LiveDisplayCommandBar.COMMAND_LOG_DATA_TO_VH:
                    logToolActionEvent("LOG Data", "G1823197");
                    liveDisplayScreen.logSignalValuesToVH();
                    break;
                case LiveDisplayCommandBar.COMMAND_CAPTURE:
                    logToolActionEvent("Datalogger screen capture", "G1823197");
                    ScreenCapturePopup screenCapturePopup = new ScreenCapturePopup(ToolType.DL);
                    screenCapturePopup.doModal();
                    break;
                case LiveDisplayCommandBar.COMMAND_TABLE_VIEW:
                    logToolActionEvent("DL Live Display - Table View", "G1823197");
                    liveDisplayScreen.showTableView();
                    break;
                case LiveDisplayCommandBar.COMMAND_XYPLOT_VIEW:
                    liveDisplayScreen.showXYPlotView();
                    break;
                case LiveDisplayCommandBar.COMMAND_COMMANDED_MODE:
                    logToolActionEvent("OSC selected", "G1823197");
                    // Commanded mode is first marked as not entered; updateButtonState marks it
                    // entered again if any signals remain commanded.
                    ButtonWidget commandedButton = liveDisplayScreen.getCommandBar().getCommandedButton();
                    liveDisplayScreen.getCommandBar().setCommandedModeEntered(false);

                    if (liveDisplayScreen.selectedWidget != null) {
                        // An IO-control failure with no 29-bit hold running only clears the button
                        // error and refreshes the OSC button; break skips updateButtonState, since
                        // resetIOControl already does the same work.
                        if (liveDisplayScreen.selectedWidget.getIOControlFailFlag() && !is29BitCommanded) {
                            resetIOControl(liveDisplayScreen, commandedButton);
                            break;
                        }
                        else if (!liveDisplayScreen.selectedWidget.isCommandedEnable()) {
                            displayClearSignalsPopup(liveDisplayScreen);
                        }
                        else {
                            int commandedModeExecutedCode = handleCommandButtonHighlight();

                            if (commandedModeExecutedCode != 0) {
                                // The log line ties code 100 to the extended diagnostic session.
                                // The 29-bit retry runs only on VW with a hold already active and
                                // a non-zero vw.io.29bit.timer; since the flag is true,
                                // performOSC29Bit takes its reset-and-release branch. Otherwise
                                // break skips both setErrorStatus and updateButtonState.
                                if (commandedModeExecutedCode == 100) {
                                    LOG.info("Not entered commanded mode due to failure to enter extended diagnostic session");
                                    if (CommsServicesReadPCM.isVw() && is29BitCommanded && PropertyManager
                                        .getIntProperty("vw.io.29bit.timer", 0) != 0) {
                                        process29BitCommand(liveDisplayScreen);
                                    }
                                    else {
                                        break;
                                    }
                                }
                                // Reached for every non-zero code except a code 100 that broke out
                                // above, so a 29-bit retry still shows code 100 on the button.
                                setErrorStatus(liveDisplayScreen, commandedButton, commandedModeExecutedCode);
                            }
                        }
                    }
                    updateButtonState(liveDisplayScreen);
                    break;
                // Command id 18 is the only branch that uses the RD screen parameter.
                case 18:
                    doRefresh(liveDisplayScreenRd);
                    break;
                default:
                    LOG.warn("Datalogger : Unknown command: {}", commandId);
                    break;
            }
        }

    }

    /**
     * Skipped when the screen is null or disposed; otherwise the OSC button follows the selected
     * widget and acquisition state, and commanded mode is marked entered while the count is above
     * zero.
     */
    private void updateButtonState(LiveDisplayScreen liveDisplayScreen) {
        if (liveDisplayScreen != null && !liveDisplayScreen.isDisposed()) {
            liveDisplayScreen.getCommandBar()
                .updateOSCButtonState(liveDisplayScreen.selectedWidget, liveDisplayScreen.getDataAcquisitionRunning());
            if (liveDisplayScreen.getNumberOfSignalsinCommandedMode() > 0) {
                liveDisplayScreen.getCommandBar().setCommandedModeEntered(true);
            }

        }
    }

    /**
     * Shows the code on the commanded button unless the screen is null or disposed.
     */
    private void setErrorStatus(LiveDisplayScreen liveDisplayScreen, ButtonWidget commandedButton,
        int commandedModeExecutedCode) {
        if (liveDisplayScreen != null && !liveDisplayScreen.isDisposed()) {
            liveDisplayScreen.setErrorStatusOnButton(commandedButton, commandedModeExecutedCode);
        }
    }

    /**
     * Picks one of three settings popups. In the plot view, a selected FdtPlotWidget opens
     * per-series settings and also becomes settingsWidget, which updatePlotType, updateTriggers
     * and updateInstrumentationSettings later read; an unselected one opens general settings. In
     * the table view with a selected row carrying data, the per-item popup opens. Anything else
     * opens general settings.
     */
    private void liveDisplaySettings(LiveDisplayScreen liveDisplayScreen) {

        if (liveDisplayScreen.layout.topControl instanceof SashForm && liveDisplayScreen.selectedWidget != null
            && (liveDisplayScreen.selectedWidget instanceof FdtPlotWidget)) {
            if (((FdtPlotWidget)liveDisplayScreen.selectedWidget).getSelection()) {
                liveDisplayScreen.settingsWidget = liveDisplayScreen.selectedWidget;
                liveDisplayScreen.settingsMode((FdtPlotWidget)liveDisplayScreen.selectedWidget);
            }
            else {
                liveDisplayScreen.settingsMode();
            }
        }
        else if (liveDisplayScreen.tableViewScreen != null && !liveDisplayScreen.tableViewScreen.isDisposed()
            && liveDisplayScreen.layout.topControl instanceof TableViewScreen
            && liveDisplayScreen.tableViewScreen.getTableViewScreenHelper().getSelectedItem() != null
            && liveDisplayScreen.tableViewScreen.getTableViewScreenHelper().getSelectedItem().getData() != null) {
            // Before the table-row popup, any selected plot widget is deselected, kept as
            // settingsWidget and cleared from selectedWidget.
            if (liveDisplayScreen.selectedWidget != null) {
                ((FdtPlotWidget)liveDisplayScreen.getSelectedWidget()).setSelection(false);
                liveDisplayScreen.settingsWidget = liveDisplayScreen.selectedWidget;
                liveDisplayScreen.selectedWidget = null;
            }
            liveDisplayScreen.settingsMode(
                liveDisplayScreen.tableViewScreen.getTableViewScreenHelper().getSelectedItem());
        }
        else {
            liveDisplayScreen.settingsMode();
        }
    }

    /**
     * Lowers the commanded value through modifySignal(false). On success the button error is
     * cleared and background mode 4 goes to the commanded and decrement buttons and mode 1 to
     * increment. On failure the fail code is fetched by a blocking invoke and shown on the
     * commanded button. The OSC button refresh runs even with no selected widget.
     */
    private void commandDecValue(LiveDisplayScreen liveDisplayScreen) {
        if (liveDisplayScreen.selectedWidget != null) {
            if (liveDisplayScreen.selectedWidget.modifySignal(false)) {
                liveDisplayScreen.clearErrorStatusOnButton(liveDisplayScreen.getCommandBar().getCommandedButton());
                liveDisplayScreen.getCommandBar().getCommandedButton()
                    .setBackgroundMode(4);
                liveDisplayScreen.getCommandBar().getDecrementButton()
                    .setBackgroundMode(4);
                liveDisplayScreen.getCommandBar().getIncrementButton()
                    .setBackgroundMode(1);
            }
            else {
                // invoke is synchronous here, unlike the acquisition senders, and its result is
                // cast to int as the fail code.
                int failCode = (int)CommandHelper.getCommandInvoker()
                    .invoke(new NegativeResponseFromModifyCommand());
                LOG.error("## in adapter, decrement failed with {} code", failCode);
                liveDisplayScreen.setErrorStatusOnButton(liveDisplayScreen.getCommandBar().getCommandedButton(),
                    failCode);
            }
        }

        liveDisplayScreen.getCommandBar().updateOSCButtonState(liveDisplayScreen.selectedWidget,
            liveDisplayScreen.getDataAcquisitionRunning());
        if (liveDisplayScreen.getNumberOfSignalsinCommandedMode() > 0) {
            liveDisplayScreen.getCommandBar().setCommandedModeEntered(true);
        }
    }

    /**
     * Mirror of commandDecValue with modifySignal(true): on success the increment button gets mode
     * 4 and the decrement button mode 1.
     */
    private void commandIncValue(LiveDisplayScreen liveDisplayScreen) {
        if (liveDisplayScreen.selectedWidget != null) {
            if (liveDisplayScreen.selectedWidget.modifySignal(true)) {
                liveDisplayScreen.clearErrorStatusOnButton(liveDisplayScreen.getCommandBar().getCommandedButton());
                liveDisplayScreen.getCommandBar().getCommandedButton()
                    .setBackgroundMode(4);
                liveDisplayScreen.getCommandBar().getIncrementButton()
                    .setBackgroundMode(4);
                liveDisplayScreen.getCommandBar().getDecrementButton()
                    .setBackgroundMode(1);
            }
            else {
                int failCode = (int)CommandHelper.getCommandInvoker()
                    .invoke(new NegativeResponseFromModifyCommand());

                LOG.error("## in adapter, increment failed with {} code", failCode);

                liveDisplayScreen.setErrorStatusOnButton(liveDisplayScreen.getCommandBar().getCommandedButton(),
                    failCode);
            }
        }

        liveDisplayScreen.getCommandBar().updateOSCButtonState(liveDisplayScreen.selectedWidget,
            liveDisplayScreen.getDataAcquisitionRunning());
        if (liveDisplayScreen.getNumberOfSignalsinCommandedMode() > 0) {
            liveDisplayScreen.getCommandBar().setCommandedModeEntered(true);
        }
    }

    /**
     * Only response 64 from the release popup releases every commanded signal and sets the count
     * to 0; any other response changes nothing.
     */
    private void displayClearSignalsPopup(LiveDisplayScreen liveDisplayScreen) {
        ReleaseSignalsHelper releaseSignalsHelper = new ReleaseSignalsHelper(
            liveDisplayScreen.getNumberOfSignalsinCommandedMode(), liveDisplayScreen, liveDisplayScreen.selectedWidget);
        releaseSignalsHelper.showReleaseSignalsPopup();
        int response = releaseSignalsHelper.getResponse();

        if (response == 64) {
            releaseSignalsHelper.releaseAllCommandedMode(liveDisplayScreen.selectedWidget);
            liveDisplayScreen.setNumberOfSignalsinCommandedMode(0);
        }
    }

    /**
     * Clears the button error and refreshes the OSC button; the widget's IO control fail flag is
     * left unchanged here.
     */
    private void resetIOControl(LiveDisplayScreen liveDisplayScreen, ButtonWidget commandedButton) {
        liveDisplayScreen.clearErrorStatusOnButton(commandedButton);
        liveDisplayScreen.getCommandBar().updateOSCButtonState(liveDisplayScreen.selectedWidget,
            liveDisplayScreen.getDataAcquisitionRunning());
        if (liveDisplayScreen.getNumberOfSignalsinCommandedMode() > 0) {
            liveDisplayScreen.getCommandBar().setCommandedModeEntered(true);
        }
    }

    /**
     * This method is used for special case during OSC.
     * If ioControl is not entered because of "ExtendedDiagnosticSession" then entering IO Control for 29BitAddress
     * @param ld the live display screen
     */
    private void process29BitCommand(LiveDisplayScreen ld) {
        // The hold time in milliseconds comes from vw.io.29bit.timer. The selected widget is cast
        // to FdtPlotWidget, and with no active series nothing happens. Otherwise the widget is put
        // in commanded state for the signal before performOSC29Bit starts the timer.
        int timer = PropertyManager.getIntProperty("vw.io.29bit.timer", 0);
        XyPlotSeries selectedSeries = ((FdtPlotWidget)ld.selectedWidget).getActiveXyPlotSeries();
        if (selectedSeries != null) {
            HmiSignal hmiSignal = (HmiSignal)selectedSeries.getCustomData(HmiSignal.class.getName());
            ld.getSelectedWidget().setCommandedModeState(hmiSignal, true);
            performOSC29Bit(timer, ld.selectedWidget, hmiSignal, ld);
        }
    }

    private void playLiveDisplay(LiveDisplayScreen liveDisplayScreen) {
        // CHK buttons are pressed then need to abort that functionality and do normal
        // Or if rapid Data stop is enabled need to stop Rapid Data
        if (!liveDisplayScreen.getBUserCancelledCommsPopup() && !liveDisplayScreen.isRapidDataStop()) {
            // Normal play path: the buffer reader resumes and the resume command follows one
            // second later.
            resumeLiveDisplay();
        }
        else {
            // The check-and-reset command is sent asynchronously and the rapid-stop flag is
            // cleared; no resume is sent in this branch.
            DataLoggerCheckAndResetLiveDisplayCommand dataLoggerResetLiveCommand = new DataLoggerCheckAndResetLiveDisplayCommand();
            CommandUtil.invokeCommandAsync(dataLoggerResetLiveCommand);
            liveDisplayScreen.setRapidDataStop(false);
        }
    }

    private void commandLogData(LiveDisplayScreen liveDisplayScreen) {
        // The feedback command is sent first, so it has already gone out even if logData throws;
        // AuxiliaryServiceException is only logged.
        liveDisplayScreen.sentCommandToLogFeedbackData();
        try {
            LiveDisplayScreenHelper.logData(liveDisplayScreen.hmiSignals);
        }
        catch (AuxiliaryServiceException e1) {
            LOG.error("" + e1);
        }
    }

    /**
     * This runs off the calling thread. The refresh icon is enabled again after the
     * RefreshDiagCommand, whether or not it succeeds. The finally block always hides the busy screen and calls
     * showPartialResponseErrorPopup, even after success.
     */
    private void doRefresh(LiveDisplayScreenRD liveDisplayScreenRd) {
        new HmiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The busy screen is shown and the refresh icon disabled before the
                    // synchronous invoke blocks this thread until RefreshDiagCommand returns.
                    LiveDisplayHelper.showBusyScreen(true, "selftest.busy.refresh.results");
                    liveDisplayScreenRd.getCommandBarRD().diasbleRefreshIcon();
                    CommandHelper.getCommandInvoker().invoke(new RefreshDiagCommand());
                    LiveDisplayHelper.showBusyScreen(false, "");
                    liveDisplayScreenRd.getCommandBarRD().enableRefreshIcon();
                }
                catch (Exception e1) {
                    LOG.error("Exception is", e1);
                    // On failure the icon is enabled again here, since the finally block handles
                    // only the busy screen and the popup.
                    liveDisplayScreenRd.getCommandBarRD().enableRefreshIcon();
                } finally {
                    LiveDisplayHelper.showBusyScreen(false, "");
                    RDTableViewScreen.showPartialResponseErrorPopup();
                }
            }
        }, "refreshSendDiagRequest").start();
    }

    private int handleCommandButtonHighlight() {
        // Returns 0 on every release path; only entering commanded mode can return another code.
        int commandedModeExecutedCode = 0;
        boolean currentWidgetState = liveDisplayScreen.getCommandBar().getCommandedModeButtonState();
        // A button already in commanded state means this press releases signals.
        if (currentWidgetState) {
            // commandedModeExecutedCode is already initialized to zero.
            int highlitedSignals = liveDisplayScreen.getNumberOfSignalsinCommandedMode();
            // With exactly one signal commanded, it is released and the count drops to 0 without a
            // popup. With two, the popup asks, and a SINGLE choice leaves 1.
            if (highlitedSignals == 1) {
                liveDisplayScreen.selectedWidget.setCommandedMode(false);
                liveDisplayScreen
                    .setNumberOfSignalsinCommandedMode((liveDisplayScreen.getNumberOfSignalsinCommandedMode()) - 1);
                return commandedModeExecutedCode;
            }
            ReleaseSignalsHelper releaseSignalsHelper = new ReleaseSignalsHelper(
                liveDisplayScreen.getNumberOfSignalsinCommandedMode(), liveDisplayScreen, liveDisplayScreen.selectedWidget);
            releaseSignalsHelper.showReleaseSignalsPopup();
            int response = releaseSignalsHelper.getResponse();
            String releaseSignalsRadioButtonSelected = releaseSignalsHelper.getUserSelection();
            // Only response 64 acts on the radio choice; any other response releases nothing.
            if (response == 64) {
                processUserSelection(releaseSignalsRadioButtonSelected, releaseSignalsHelper);
            }
        }
        else {
            // Entering commanded mode returns a code, and only 0 raises the count, so a failed
            // attempt such as code 100 leaves the count unchanged.
            commandedModeExecutedCode = liveDisplayScreen.selectedWidget.setCommandedMode(true);
            // If setCommandedMode returns as Failure (may be due to any error) we will not increment the number of
            // signals by 1
            if (commandedModeExecutedCode == 0) {
                liveDisplayScreen
                    .setNumberOfSignalsinCommandedMode((liveDisplayScreen.getNumberOfSignalsinCommandedMode()) + 1);
            }

        }

        return commandedModeExecutedCode;
    }

    private void processUserSelection(String releaseSignalsRadioButtonSelected,
        ReleaseSignalsHelper releaseSignalsHelper) {
        // ALL releases every commanded signal, resets the count to 0 and redraws the digital
        // widgets; SINGLE releases just the selected widget and lowers the count by one. Any other
        // string, including null, does nothing.
        if ("ALL".equals(releaseSignalsRadioButtonSelected)) {
            releaseSignalsHelper.releaseAllCommandedMode(liveDisplayScreen.selectedWidget);
            liveDisplayScreen.setNumberOfSignalsinCommandedMode(0);
            liveDisplayScreen.getDigitalWidgetsContainer().updateWidgetsView();
        }
        else if ((liveDisplayScreen.selectedWidget != null)
            && "SINGLE".equals(releaseSignalsRadioButtonSelected)) {
            liveDisplayScreen.selectedWidget.setCommandedMode(false);
            liveDisplayScreen
                .setNumberOfSignalsinCommandedMode((liveDisplayScreen.getNumberOfSignalsinCommandedMode()) - 1);
        }

    }

    /**
     * This method is used to check if the selected signal is in active in LiveDisplay or not.
     * @param hmiSignal :The Signal
     * @return boolean - output
     */
    public static boolean isSignalActiveInLivedisplay(HmiSignal hmiSignal, boolean isCFRMode) {
    	// The view is the singleton for the given CFR mode. Signals are matched by MDL id against
    	// every key of the last live display configuration, and the scan stops at the first match.
    	// The result is false when no live display is present, the map is null or no id matches.
    	DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(isCFRMode);
        if (appView.isLiveDisplayPresent()) {
            Map<Signal, SignalLiveDisplayConfiguration> liveDisplaysignalConfig = appView
                .getLastLiveDisplaysignalConfig();
            if (liveDisplaysignalConfig != null) {
                for (Iterator<Signal> iterator = liveDisplaysignalConfig.keySet().iterator(); iterator.hasNext();) {
                    Signal signal = iterator.next();
                    if (hmiSignal.getMDLItem().getMdlId() == signal.getMdlId()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Used to Perform OSC for 29Bit signals
     * @param timer time to hold OSC
     * @param commandedWidget - digital widget
     * @param hmiSignal -the signal that has come from digital Widget
     * @param ld -LiveDisplay object to can get the referance from this class.
     */

    public void performOSC29Bit(final int timer, final LiveDisplayWidget commandedWidget, final HmiSignal hmiSignal,
        final LiveDisplayScreen ld) {
        // A long node address is judged by decimal digit count: 2016 has four digits and nothing
        // happens, while 416944369 has nine and the hold proceeds. A negative address counts its
        // minus sign. A null signal also does nothing.
        if ((hmiSignal != null) && String.valueOf(hmiSignal.getNodeAddress()).length() > 4) {
            // The first call claims the flag before the timer starts, so a second call made while
            // it is set goes to the failure branch.
            if (!is29BitCommanded) {
                is29BitCommanded = true;
                runTimerAndReleaseOSC(timer, commandedWidget, hmiSignal, ld, true);
            }
            else {
                LOG.info(" {} - failed to perform OSC", hmiSignal.getAcronym());
                Variable variable = hmiSignal.getAppVariable();
                if (variable != null) {
                    variable.reset();
                }
                // resetting the value of the signals of digital widgets to NA
                if (commandedWidget instanceof LiveDisplayDigitalWidget) {
                    ((LiveDisplayDigitalWidget)commandedWidget).refreshValue(true);
                }

                ld.setNumberOfSignalsinCommandedMode(1);
                runTimerAndReleaseOSC(timer, commandedWidget, hmiSignal, ld, false);

            }
        }
    }

    /**
     * Runs on its own HmiThread, polling the widget's commanded state in a tight loop with no
     * sleep until timer milliseconds pass. A timer of 0 or less ends the loop at once and goes
     * straight to release.
     */
    private void runTimerAndReleaseOSC(final int timer, final LiveDisplayWidget commandedWidget,
        final HmiSignal hmiSignal, final LiveDisplayScreen ld, final boolean isCommanded) {
        new HmiThread(new Runnable() {

            @Override
            public void run() {
                long finishTime = System.currentTimeMillis()+timer;
                if (commandedWidget != null) {
                    while (System.currentTimeMillis() < finishTime) {
                        // Released early: only the hold flag or the IO control fail flag is
                        // cleared; the count and button are not touched, and the method returns.
                        if (!commandedWidget.getCommandedModeState()) {
                            LOG.debug(" {} - released before timeout", hmiSignal.getAcronym());
                            if (isCommanded) {
                                is29BitCommanded = false;
                            }
                            else {
                                commandedWidget.setIOControlFailFlag(false);
                            }
                            return;
                        }
                    }
                    // On timeout, the hold run clears the flag and lowers the count by one, while
                    // the failure run clears the IO control fail flag. Both then leave commanded
                    // mode and refresh the OSC button with acquisition treated as not running.
                    if (isCommanded) {
                        is29BitCommanded = false;
                        ld.setNumberOfSignalsinCommandedMode(ld.getNumberOfSignalsinCommandedMode() - 1);
                    }
                    else {
                        commandedWidget.setIOControlFailFlag(false);
                    }

                    LOG.debug(" {} - released from OSC after timeout", hmiSignal.getAcronym());
                    commandedWidget.setCommandedMode(false);
                    ld.getCommandBar().updateOSCButtonState(commandedWidget, false);
                }

            }
        }).start();
    }

    /**
     * Refresh Live Display table
     * @param showNonSupportedPids
     */
    public void doRefreshRDLDTable(boolean showNonSupportedPids) {
        // The parameter shadows the field of the same name, and the runnable captures the
        // parameter. The busy screen is hidden in finally whether the refresh succeeds or throws,
        // and exceptions are only logged.
        new HmiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    LiveDisplayHelper.showBusyScreen(true, "selftest.busy.refresh.results");
                    CommandHelper.getCommandInvoker().invoke(new RefreshRDLDTable(showNonSupportedPids));
                }
                catch (Exception e) {
                    LOG.error("Unable to Refresh Live Display Table", e);
                } finally {
                    LiveDisplayHelper.showBusyScreen(false, "");
                }
            }

        }, "REFRESH_RD_LD_TABLE").start();
    }

    /**
     * Handler for Action to be logged
     * @param actionType
     * @param toolGnumber
     */
    public static void logToolActionEvent(String actionType, String toolGnumber) {
        // The tool name is always Datalogger; the caller supplies the action label and the tool
        // number string passed to the event logger.
        ToolActionType toolActionType = new ToolActionType();
        toolActionType.setActionType(actionType);
        toolActionType.setToolName("Datalogger");
        ToolActionEventLogger.generateEventForToolAction(toolActionType, toolGnumber);
    }
}
