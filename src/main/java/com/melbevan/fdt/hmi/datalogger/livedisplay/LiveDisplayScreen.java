package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.mdx.Cmd;
import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.etis.runtime.mdx.EnumMember;
import com.melbevan.etis.runtime.mdx.EnumeratedParameters;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.Sound;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DigitalWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidget;
import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.ZoomBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.xyplot.LiveModeTimeSynchronizer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerHmiApplication;
import com.melbevan.fdt.hmi.datalogger.PlaybackTabItem;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerCheckKSMCommand;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerCommsSaveExceptionCommand;
import com.melbevan.fdt.hmi.datalogger.commands.FilterActivateCommand;
import com.melbevan.fdt.hmi.datalogger.commands.FilterDeactivateCommand;
import com.melbevan.fdt.hmi.datalogger.commands.TriggerRemoveCommand;
import com.melbevan.fdt.hmi.datalogger.livedisplay.recordingorchestrator.RecordingGui;
import com.melbevan.fdt.hmi.datalogger.livedisplay.recordingorchestrator.RecordingOrchestrator;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.popups.ClearTriggersPopup;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.host.popups.NotifyUser;
import com.melbevan.fdt.hmi.host.popups.ToolTipPopup;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.fdt.hmi.tools.common.CaptureEngineModel;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.CommsTimeStampConverterFactory;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiSignalComparator;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.MeasurementErrorEventImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.fdt.services.deviceselection.vcmm.listener.VcmmEvent;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CFRUploadResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.DataLoggerResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.DlcSettingsConfig;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects all available signals from the different collection MDLitems/DIDs
 * and creates a widget for each of them
 */
public class LiveDisplayScreen extends CommonLiveDisplayScreen implements HmiUpdateWorkerListener, OscStatusListener, SettingsUpdateListener, UnitChangeListener, RecordingGui {
    private final static Logger LOG = LoggerFactory.getLogger(LiveDisplayScreen.class);
    /**
     * Set by updateCommsCancelState when the user cancels the comms popup, and exposed through
     * getBUserCancelledCommsPopup; nothing in this class reads it to change its own behaviour.
     */
    private boolean bUserCancelledCommsPopup = false;
    /**
     * Receives clear-data, clear-triggers and recording-stopped notifications;
     * getLiveDisplayListeners returns this same Vector, so callers that add to the returned list
     * change who gets notified.
     */
    private Vector<LiveDisplayScreenListener> listeners = new Vector<LiveDisplayScreenListener>();
    /**
     * Read only when start creates a new DataBufferReaderWorker, so replacing it through setStream
     * affects acquisition only after stopThreads has discarded the current worker.
     */
    private Stream stream;
    private DataBufferReaderWorker dataBufferReaderWorker;
    private HmiUpdateWorker hmiUpdateWorker;
    private LiveDisplayCommandBar commandBar;
    /**
     * Static, so every LiveDisplayScreen instance sees the same value; the play, pause, resume and
     * stop outcome handlers write it through setDataAcquisitionRunning, and it gates manual
     * recording, button enabling and the OSC button state.
     */
    private static boolean dataAcquisitionRunning = false;
    /**
     * Plot widget whose active series updateYRange adjusts; updateYRange casts it to
     * FdtPlotWidget, and clearTriggers sets it to the selected plot when a single trigger is
     * cleared.
     */
    protected LiveDisplayWidget settingsWidget;
    /**
     * Playback and pre-trigger durations in seconds; the constructor and
     * recreateHmiSignalsAndWidgets replace the default instance with values from the stored live
     * display configuration, and updateCaptureSettings replaces it when the user picks new values.
     */
    private CaptureSettings captureSettings = new CaptureSettings();
    /**
     * Last duration reported through setPreviousDurationSelection; updateCaptureSettings compares
     * the incoming playback duration against it to decide whether the buffers must be rebuilt and
     * cleared.
     */
    private int previousDuration;
    /**
     * Cached result of findHighlightedSignal; it is only overwritten when a widget matches the
     * selected widget, so a call with no match returns the signal found by an earlier call.
     */
    private HmiSignal highlightedSignal = null;
    private Listener mouseListener = null;
    private Listener keyPadListener = null;
    /**
     * Chosen in clearTriggerClicked from the popup's radio button and read later by clearTriggers:
     * true clears only the selected signal's trigger, false clears every signal's trigger.
     */
    private boolean clearSingleTrigger = false;
    /**
     * Recounted on each findHighlightedSignal call and read right after by
     * getSelectedSignalAcronym to choose the wording for one or for several triggered signals.
     */
    private int numOfSignalsSetWithTrigger;
    final static String ALL = "ALL";
    /**
     * Compared with the radio button text returned by ClearTriggersPopup; any other value, ALL
     * included, means every trigger is cleared.
     */
    final static String SINGLE = "SINGLE";
    private ThemeEngine themeEngine = null;
    private int numberOfSignalsinCommandedMode = 0;
    private LiveDisplayScreenUtil liveDisplayScreenUtil;
    /**
     * One-shot latch for processError: only the first error after start saves the comms exception
     * and asks for the reset popup; start sets it back to true.
     */
    private boolean isRetry = true;
    /**
     * One-shot latch shared by the negative-response, no-response and rapid-data-stop handlers, so
     * only the first of these events after start runs a key state check; start sets it back to
     * true.
     */
    protected boolean isRetryRapidDataStop = true;
    /**
     * Set by checkKeyStatusAndInvokePopup: false before the key check result is used, true when
     * the check fails and acquisition has been paused.
     */
    private boolean rapidDataStop = false;

    /**
     * Sentinel of -1 makes the first progress update always differ from the stored value, so the
     * countdown and progress bar are pushed on the first call of a recording.
     */
    private static final long DEFAULT_TIME = -1;
    private long previousTimeSeconds = DEFAULT_TIME;
    private long previousPrgBarSeconds = DEFAULT_TIME;
    /**
     * Taken from the DataLoggerApplicationView singleton at construction; it receives the
     * recording countdown, progress bar and recording count.
     */
    private final PlaybackTabItem playBackTabItem;
    private DlPlaybackScreenImpl playbackScreen;
    /**
     * Replaced by saveLiveDisplayConfiguration with a freshly built map and returned by
     * getSignalConfig; it starts as an empty map.
     */
    private Map<Signal, SignalLiveDisplayConfiguration> signalConfig = new HashMap<Signal, SignalLiveDisplayConfiguration>();
    private final ObjectFactory idsToolsFactory;
    /**
     * Reused for every feedback event: its contents list is cleared before a new DataLogger or
     * CFRUpload element is added, so each stored event carries exactly one entry.
     */
    private final IDSTools idsTools;
    /**
     * Stays null when DatatypeFactory.newInstance fails in the constructor; it is used to stamp
     * feedback results with the current time.
     */
    private DatatypeFactory dataTypeFactory = null;

    private LiveDisplayVcmmHelper liveDisplayVcmmHelper;
    private Listener displayListener = null;
    /**
     * Chosen in the constructor from whether a measurement signal is present, then shared with
     * both widget containers and the zoom bar so a zoom level change maps to the same range
     * everywhere.
     */
    private ZoomRanges zoomRanges;
    private DataBufferStatsLogger dbStatsLogger;
    private RecordingOrchestrator recordingOrchestrator;
    /**
     * Written inside a synchronous UI runnable in isPlybackTabactive and returned after that
     * runnable completes.
     */
    private boolean isPlaybackTabActive = false;

    /**
     * The wrappers are kept so recreateHmiSignalsAndWidgets can rebuild the HMI signals from the
     * same selection and configuration after the converters change.
     */
    private ListWrapper<MultiSignal> signalsListWrapper = null;
    private MapWrapper<SignalId, SignalLiveDisplayConfiguration> configMapWrapper = null;
    /**
     * Set from outside through setDiagSession; processNoResponse reads it to decide whether to
     * show the module reset notice and then clears it.
     */
    private boolean isDiagSession = false;
    private boolean isCFRMode;
    /**
     * Set by unitChangeNotification and read through isUnitChangeEnabled; it is false only while
     * this application holds the baton and a unit change is being handled with static signals
     * present, or in CFR mode.
     */
    private boolean unitChangeEnabled = false;
    private boolean isLDRestart = false;
    private boolean doLiveDisplay = true;

    /**
     * First module whose node address matched in checkDiagFilterStatus; deactivateFilter and
     * activateDiagFilter send their commands to its node address and network type.
     */
    private Module filterDeactivationRequiredModule = null;
    /**
     * True only when a signal has IO control enabled, the manufacturer test in the constructor
     * passes and the matching module's parameter reads "TRUE"; setDiagFilterNeeded can also set
     * it.
     */
    private boolean isDiagFilterNeeded = false;
    /**
     * Tracks whether the filter is currently deactivated so activateDiagFilter sends the activate
     * command only after a deactivation that was not reported as failed.
     */
    private boolean isFilterDeactivated = false;

    protected BusyScreenData busyScreenData;
    /**
     * Mirrors whether the busy screen is shown; it is updated inside the queued UI runnable, so
     * showLiveDisplayBusyScreen compares against the state left by the last runnable that has run.
     */
    private boolean bBusyScreenShowFlag = false;

    /**
     * Node addresses already reported as multi-DID no-response cases; once an address is here,
     * later no-response events from it are not logged again while this screen exists.
     */
    private final Set<Integer> multiDidNoResponseModules = new HashSet<Integer>();

    /**
     * Builds the whole screen in a fixed order: recording orchestrator and helpers, layout and
     * command bar, HMI signals, capture settings, feedback event, widgets and plots, input
     * filters, configuration and listeners, and finally the diagnostic filter.
     * liveDisplayScreenUtil is assigned only near the end, so the command bar selection handler
     * depends on it being created before the user can press anything.
     */
    @SuppressFBWarnings(value = {"BC_UNCONFIRMED_CAST_OF_RETURN_VALUE", "SIC_INNER_SHOULD_BE_STATIC_ANON"})
    public LiveDisplayScreen(final HmiApplication hmiApplication, final Composite parent, ListWrapper<MultiSignal> signalsListWrapper, MapWrapper<SignalId, SignalLiveDisplayConfiguration> configMapWrapper, GuardedValue<StreamWrapper> streamWrapper, ListWrapper<Converter<?>> convertersListWrapper, boolean isCFRMode) {
        super(parent, hmiApplication);

        final String startMessage = "Datalogger:Started Live display after session creation";
        // The author log entry is written only for a DataLoggerHmiApplication; other methods such
        // as stop and checkDiagFilterStatus cast the application without this test.
        if (hmiApplication instanceof DataLoggerHmiApplication) {
            final DataLoggerHmiApplication dlHmiApplication = (DataLoggerHmiApplication) hmiApplication;
            AuthorLogUtil.createAuthorLogInfo(dlHmiApplication.getBundleApplication(), startMessage);
        }

        this.isCFRMode = isCFRMode;
        // The application view singleton is looked up per mode, so CFR and data logger screens get
        // their own playback tab item and playback screen.
        final DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(isCFRMode);
        playBackTabItem = appView.getPlayBackTabItem();
        playbackScreen = appView.getPlayBackScreen();

        // The orchestrator is given this screen as its RecordingGui, so its recordingStarting,
        // recordingStarted, progress and stopped callbacks come back into the methods at the end
        // of this class.
        recordingOrchestrator = new RecordingOrchestrator(this, hmiApplication);
        recordingOrchestrator.startRecordingOrchestrator();
        this.signalsListWrapper = signalsListWrapper;
        this.configMapWrapper = configMapWrapper;
        idsToolsFactory = new ObjectFactory();
        idsTools = new IDSTools();
        try {
            dataTypeFactory = DatatypeFactory.newInstance();
        } catch (final DatatypeConfigurationException e) {
            LOG.error("!!DatatypeFactory could not be created!!", e);
        }

        // The VCMM helper has to exist before the command receivers are registered, because the
        // same helper instance is passed to them and later to the VCMM manager.
        liveDisplayVcmmHelper = new LiveDisplayVcmmHelper(this);
        LiveDisplayHelper.registerCommandReceivers(this, liveDisplayVcmmHelper);
        themeEngine = ThemeEngine.getInstance();
        // The stream is taken from the guarded wrapper once here; start uses it when it builds the
        // data buffer reader.
        stream = (Stream) streamWrapper.getValue();

        // FORM THE LAYOUT
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        // Margins and spacing are given in pixels at a base density and scaled to the display DPI,
        // so the four-pixel gaps stay visually the same on high-density screens.
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(4);
        gridLayout.marginLeft = DisplayScaling.scaleToDpiX(8);
        gridLayout.marginRight = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);
        setLayout(gridLayout);

        commandBar = new LiveDisplayCommandBar(this, SWT.NONE);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.FILL;
        gd.horizontalSpan = 2;
        commandBar.setLayoutData(gd);

        commandBar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Every command bar button press is handled by liveDisplayScreenUtil, which is
                // created further down in this constructor.
                liveDisplayScreenUtil.commandBarSelectionHandler(LiveDisplayScreen.this, null, e);
            }
        });

        commandBar.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(final ModifyEvent modifyEvent) {
                // Typing in the command bar's search field filters the table view, or the plots
                // and digital widgets when no table view exists.
                searchFieldModified(modifyEvent);
            }
        });

        final ZoomBar zoomBar = commandBar.getZoombar();

        zoomBar.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent paramSelectionEvent) {
                // Moving the zoom bar applies the matching range to both widget containers through
                // changeZoomInOut.
                changeZoomInOut();
            }
        });

        createPlots(this, false);

        // Paints a four-pixel frame around the command bar by filling a rectangle two pixels
        // larger on every side behind it; for command bar bounds (10, 20, 300, 40) the filled area
        // is (8, 18, 304, 44). The command bar then draws over the middle, leaving only the border
        // visible.
        addListener(SWT.Paint, new Listener() {
            @Override
            public void handleEvent(final Event e) {
                if (themeEngine != null && commandBar != null && !commandBar.isDisposed()) {
                    e.gc.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BORDER));
                    final Rectangle rect = commandBar.getBounds();
                    final Rectangle rect1 = new Rectangle(rect.x - 2, rect.y - 2, rect.width + 4, rect.height + 4);
                    e.gc.setLineStyle(SWT.LINE_SOLID);
                    e.gc.setLineWidth(4);
                    e.gc.fillRectangle(rect1);
                }
            }
        });

        // HMI signals are built from the selected signals, converters and per-signal
        // configurations; the VMM signals are then picked out of that same list, so the two lists
        // share their VMM entries.
        hmiSignals = LiveDisplayHelper.createHmiSignals(signalsListWrapper, convertersListWrapper, false, isCFRMode, configMapWrapper);
        vmmSignals = LiveDisplayHelper.getVmmSignalsFromHmiSignals(hmiSignals);

        // The timestamp converter is set on LiveDisplayHelper for the whole screen, one kind when
        // at least one VMM signal is present and another when there are none.
        if (vmmSignals.size() > 0) {
            LiveDisplayHelper.setCommsTimestampConverter(CommsTimeStampConverterFactory.getTimestampConverter(true));
        } else {
            LiveDisplayHelper.setCommsTimestampConverter(CommsTimeStampConverterFactory.getTimestampConverter(false));
        }

        // Sorting by acronym happens before the static signals are appended further down, so
        // static signals end up after the sorted live signals.
        Collections.sort(hmiSignals, new HmiSignalComparator(HmiSignalComparator.ComparatorField.ACRONYM));
        boolean captureSettingsChangedForInstr = false;

        // Shorten the capture buffer when instrumentation signals are selected
        final LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        if (ldConfig != null) {
            // The stored configuration's durations replace the default capture settings before the
            // instrumentation limits below are applied.
            captureSettings = new CaptureSettings(ldConfig.getPlaybackDuration(), ldConfig.getPreTriggerDuration());
        }
        // The limits apply when there is no stored configuration, or one with a description, and
        // at least one signal configuration exists. Example: a stored 60-second playback and one
        // instrumentation signal sampled every 2,000,000 units skips both inner branches, then the
        // final check cuts it to 15 seconds with 9 seconds of pre-trigger.
        if ((ldConfig == null || ldConfig.getDescription() != null) && !configMapWrapper.isEmpty()) {
            boolean intrumentationPresent = false;
            for (final Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : configMapWrapper.entrySet()) {
                if (entry.getValue() != null && entry.getValue().getInstrumentationConfiguration() != null) {
                    intrumentationPresent = true;

                    // A DLC_PINS entry with more than 5 seconds forces 5 seconds with 2 seconds of
                    // pre-trigger and ends the scan, so later entries can no longer shorten the
                    // buffer to 10 seconds.
                    if ("DLC_PINS".equals(entry.getKey().getId()) && captureSettings.getPlayBackDuration() > 5) {
                        // Force 5 second duration for DLC pins
                        if (entry.getKey().getId().equals("DLC_PINS")) {
                            captureSettingsChangedForInstr = true;
                            captureSettings.setPlayBackDuration(5);
                            captureSettings.setPreTriggerDuration(2);
                            break;
                        }
                    } else if (entry.getValue().getInstrumentationConfiguration().getSamplePeriod() <= 1000000L && captureSettings.getPlayBackDuration() > 10) {
                        captureSettingsChangedForInstr = true;
                        captureSettings.setPlayBackDuration(10);
                        captureSettings.setPreTriggerDuration(5);
                    }

                }
            }

            // Instrumentation with a playback duration above 30 seconds is reduced to 15 seconds
            if (intrumentationPresent && captureSettings.getPlayBackDuration() > 30) {
                captureSettingsChangedForInstr = true;
                captureSettings.setPlayBackDuration(15);
                captureSettings.setPreTriggerDuration(9);
            }
        }
        // The feedback event lists only the live signals' acronyms, sorted, because the static
        // signals have not been added to hmiSignals yet.
        if (!hmiSignals.isEmpty()) {
            final DataLoggerResultType dataLoggerResultType = idsToolsFactory.createDataLoggerResultType();
            final GregorianCalendar calendar = new GregorianCalendar();
            final List<String> signalAcronym = new ArrayList<String>();
            dataLoggerResultType.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));
            for (final HmiSignal hmiSignal : hmiSignals) {
                signalAcronym.add(hmiSignal.getAcronym());
            }
            Collections.sort(signalAcronym);
            dataLoggerResultType.getDataLoggerCategory().add("LiveDisplayEntry Selected Parameters: " + signalAcronym.toString());
            try {
                idsTools.getContents().clear();
                idsTools.getContents().add(idsToolsFactory.createDataLogger(dataLoggerResultType));
                // The event is stored asynchronously; a SessionException raised while building it
                // is logged and the constructor carries on.
                final com.melbevan.otx.services.session.feedback.model_.fdrs.Event event = new EventBuilder().setContent(idsTools).setApplicationId("G1823197").createEvent();
                CommandUtil.invokeCommandAsync(new StoreEvent(event));
            } catch (final SessionException e) {
                LOG.error("SessionException when trying to store an event", e);
            }
        }

        // Static signals are appended after the feedback event, so they get widgets and plots but
        // are not listed in that event.
        hmiSignals.addAll(LiveDisplayHelper.getStaticSignals(isCFRMode));
        final int playBackDuration = captureSettings.getPlayBackDuration();
        final int preTriggerTime = captureSettings.getPreTriggerDuration();

        LOG.trace("Datalogger : Creating Digital Widgets...");
        // Digital widgets are created first because the plot container and zoom setup below use
        // the same signal list and capture durations.
        digitalWidgetsContainer.createDigitalWidget(hmiSignals, playBackDuration, preTriggerTime);

        xyplotContainer = new PlotWidgetsContainer(plotsMainComposite, SWT.NONE, signalWidgetSelectionListener,
                this, this, this, this, false);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        xyplotContainer.setLayoutData(gd);

        // Instrumentation zoom ranges are used when any measurement signal is present, link zoom
        // ranges otherwise.
        zoomRanges = isMeasurementSignalPresent() ? ZoomRanges.createInstrumentationZoomRanges() : ZoomRanges.createLinkZoomRanges();

        // The zoom bar runs from 0 to the last level index; with five zoom levels its range is 0.0
        // to 4.0, starting at the current level.
        zoomBar.setRange(0.0, zoomRanges.getNumberOfZoomLevels() - 1.0, zoomRanges.getZoomLevel());

        xyplotContainer.setZoomRanges(zoomRanges);
        digitalWidgetsContainer.setZoomRanges(zoomRanges);

        xyplotContainer.createPlots(hmiSignals, playBackDuration, preTriggerTime);
        setFocusToxyPlotContainer();

        plotScrolledComposite.setContent(plotsMainComposite);
        digitalScroll.setContent(digitalWidgetsContainer);
        // Weights 1 and 4 give the first sash pane one fifth of the space and the second four
        // fifths.
        sashForm.setWeights(new int[]{1, 4});

        // The command bar's trigger state is set from the complete list, static signals included.
        commandBar.updateTriggers(hmiSignals);

        final LiveDisplayMouseScroll liveDisplayMouseScroll = new LiveDisplayMouseScroll(this);

        // Installed as a display filter, so it sees mouse wheel and key events for every widget of
        // the display. A wheel event inside the scroll region is handled here and its doit flag
        // cleared so the widget under the pointer does not scroll as well; every event is also
        // passed to keyPressed.
        displayListener = new Listener() {
            @Override
            public void handleEvent(final Event e) {

                if ((e.type == SWT.MouseWheel) && (liveDisplayMouseScroll.isInRegion())) {
                    liveDisplayMouseScroll.mouseScroll(e);
                    e.doit = false;
                }
                liveDisplayMouseScroll.keyPressed(e);

            }
        };
        getDisplay().addFilter(SWT.MouseWheel, displayListener);
        getDisplay().addFilter(SWT.KeyDown, displayListener);

        // Mouse down and key down filters both call onDisplayEvent, which starts a manual
        // recording on a right click or space key inside the screen.
        mouseListener = new Listener() {
            public void handleEvent(final Event e) {
                onDisplayEvent(e);
            }
        };
        getDisplay().addFilter(SWT.MouseDown, mouseListener);
        keyPadListener = new Listener() {
            public void handleEvent(final Event e) {
                onDisplayEvent(e);
            }
        };
        getDisplay().addFilter(SWT.KeyDown, keyPadListener);
        // On disposal the display filters, workers, receivers and listeners set up here are
        // released in liveDisplayScreenWidgetDisposed.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(final DisposeEvent e) {
                liveDisplayScreenWidgetDisposed();
            }
        });

        liveDisplayScreenUtil = new LiveDisplayScreenUtil(this);
        // A default configuration built from the current widgets and capture settings is saved
        // right away, so a stored configuration exists before acquisition starts.
        createNewLiveDisplayConfiguration();
        registerUnitChangeListener();
        // VCMM events are only subscribed to when a measurement signal is shown; disposal removes
        // the helper as an event listener in every case.
        if (isMeasurementSignalPresent()) {
            /* Register for VCMM events */
            VcmmManager.getInstance().registerVcmmListener();
            VcmmManager.getInstance().addVcmmEventListener(liveDisplayVcmmHelper);
        }

        LOG.info("Live display is using LiveModeTimeSynchronizer!");
        // One synchronizer instance is shared by all series of both containers so their live time
        // axes move together.
        final LiveModeTimeSynchronizer liveModeTimeSynchronizer = new LiveModeTimeSynchronizer();
        setLiveModeTimeSynchronizer(liveModeTimeSynchronizer);

        // The statistics logger, when enabled, samples both widget containers and is stopped on
        // disposal.
        if (DataBufferStatsLogger.isEnabled()) {
            final CommonWidgetContainer[] containers = {digitalWidgetsContainer, xyplotContainer};
            dbStatsLogger = new DataBufferStatsLogger(containers);
            dbStatsLogger.start();
        }

        // When the instrumentation rules above shortened the buffer, the session is told through a
        // SettingsCommand so it uses the new durations.
        if (captureSettingsChangedForInstr) {
            LOG.info("Capture buffer settings was changed for instrumentation, notify session!");
            CommandHelper.getCommandInvoker().invoke(new SettingsCommand(true, true));
        }

        OperationManager.retrieveTrackedOperation(DataLoggerApplicationView.class.getName(),
                "Widget creation").succeed();

        // DigitalWidget's playback flag is static; clearing it here and in updateDigitalView puts
        // digital widgets in live mode.
        DigitalWidget.setPlayBack(false);

        // The diagnostic filter check runs only for manufacturers other than the one tested here
        // and only if at least one signal has IO control enabled; the loop stops at the first such
        // signal.
        if (digitalWidgetsContainer.getVehMan() != VehicleManufacturer.FORD) {
            for (final HmiSignal hmiSignal : hmiSignals) {
                if (hmiSignal.getIOControlEnabled()) {
                    isDiagFilterNeeded = checkDiagFilterStatus();
                    break;
                }
            }
        }
        // Always called; it does nothing unless the check above found that the filter is needed.
        deactivateFilter();
    }

    /**
     * Casts the application to DataLoggerHmiApplication and picks the first data logger module
     * with node address 1808. The filter is needed only when that module's DATALOGGER_DIAG_FILTER
     * parameter equals "TRUE" exactly; a null value, another case or no matching module gives
     * false, while a matched module stays stored in the field.
     */
    private boolean checkDiagFilterStatus() {
        final DataLoggerHmiApplication dlHmiApplication = (DataLoggerHmiApplication) hmiApplication;
        final List<Module> allModulesList = dlHmiApplication.getDataLoggerModules();
        for (final Module module : allModulesList) {
            if (module.getNodeAddress() == 1808) {
                filterDeactivationRequiredModule = module;
                break;
            }
        }
        if (filterDeactivationRequiredModule != null) {
            final String mmlParameter = "DATALOGGER_DIAG_FILTER";
            final String value = CommonParamUtils.getModuleParameter(filterDeactivationRequiredModule, mmlParameter);
            if (value != null && value.equals("TRUE")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the deactivate command for the stored module. isFilterDeactivated is set to true
     * before the call and set back to false only when the command returns false, in which case the
     * commanded button is also disabled and given a tooltip. If the call throws, the exception is
     * logged and the flag stays true.
     */
    public void deactivateFilter() {
        if (isDiagFilterNeeded) {
            try {
                LOG.info("Calling Diagnostic Filter Process method");
                final FilterDeactivateCommand filterDeactivateCommand = new FilterDeactivateCommand(filterDeactivationRequiredModule.getNodeAddress(),
                filterDeactivationRequiredModule.getNetworkType());
                isFilterDeactivated = true;
                if (!((boolean) CommandHelper.getCommandInvoker().invoke(filterDeactivateCommand))) {
                    LOG.info("Deactivation Failed Disabling IO Control Button");
                    commandBar.getCommandedButton().setEnabled(false);
                    commandBar.getCommandedButton().getParent().setToolTipText(Translator.getMessage("datalogger.tip.deactivation"));
                    isFilterDeactivated = false;
                }
            } catch (final Exception e) {
                LOG.error("filterDeactivateCommand failed", e);
            }
        }
    }

    /**
     * Reactivates the filter only when it is needed and was deactivated. isFilterDeactivated is
     * cleared after the command even when it returns false, but stays true if the command throws.
     */
    public void activateDiagFilter() {
        if (isDiagFilterNeeded) {
            if (isFilterDeactivated) {
                try {
                    LOG.info("Calling Diagnostic Filter Process method");
                    final FilterActivateCommand filterActivateCommand = new FilterActivateCommand(filterDeactivationRequiredModule.getNodeAddress(),
                    filterDeactivationRequiredModule.getNetworkType());
                    if (!((boolean) CommandHelper.getCommandInvoker().invoke(filterActivateCommand))) {
                        LOG.info("Datalogger could not activate the diagnostic filter");
                    }
                    isFilterDeactivated = false;
                } catch (final Exception e) {
                    LOG.error("filterActivateCommand failed", e);
                }
            }
        }
    }

    public LiveDisplayCommandBar getCommandBar() {
        return commandBar;
    }

    /**
     * Only the stored reference changes; a reader that is already running keeps its old stream
     * until stopThreads discards it and start builds a new one.
     */
    public void setStream(StreamVariable streamVariable) {
        this.stream = null;
        this.stream = (Stream) streamVariable.getValue();
    }

    public boolean getIsCurrentRecording() {
        return recordingOrchestrator.isCurrentRecording();
    }

    /**
     * The seek position is rounded to the nearest level, for example 2.6 becomes 3, and the new
     * range is pushed to both containers only when setZoomLevel returns true.
     */
    private void changeZoomInOut() {
        final int selectedZoomLevel = (int) Math.round(commandBar.getZoombar().getSeekPosition());
        if (zoomRanges.setZoomLevel(selectedZoomLevel)) {
            final double zoomRange = zoomRanges.getZoomRange();
            digitalWidgetsContainer.applyZoomRangeToAllWidgets(zoomRange);
            xyplotContainer.applyZoomRangeToAllWidgets(zoomRange);
        }
    }

    /**
     * Reacts only to events inside this screen: a right mouse button (button 3) or the space key
     * starts a manual recording. It is skipped while a VCMM upload runs, while acquisition is
     * stopped, while a recording is in progress, or while static signals are shown.
     */
    private void onDisplayEvent(final Event e) {
        if (checkWidgetParent(e)) {
            if (e.button == 3 || e.keyCode == SWT.SPACE) {
                if (!liveDisplayVcmmHelper.isVcmmUploadInProgress() && dataAcquisitionRunning && !recordingOrchestrator.isRecordingInProgress() && !LiveDisplayHelper.isStaticSignalsPresent()) {
                    recordingOrchestrator.startManualRecording();
                }
            }
        }
    }

    private boolean checkWidgetParent(final Event e) {
        return liveDisplayScreenUtil.checkWidgetParent(e);
    }

    public void addLiveDisplayListener(LiveDisplayScreenListener listener) {
        listeners.add(listener);
    }

    public void removeLiveDisplayListener(LiveDisplayScreenListener listener) {
        listeners.remove(listener);
    }

    public List<LiveDisplayScreenListener> getLiveDisplayListeners() {
        return listeners;
    }

    /**
     * Every registered listener gets the same event object, in the order they were added.
     */
    void notifyClearData() {
        final HmiToolsEvent e = new HmiToolsEvent(this);
        for (LiveDisplayScreenListener listener : listeners) {
            listener.clearData(e);
        }
    }

    private void notifyClearTriggersData() {
        final HmiToolsEvent e = new HmiToolsEvent(this);
        for (LiveDisplayScreenListener listener : listeners) {
            listener.clearTriggersData(e);
        }
    }

    /**
     * Passes the full set of recordings and the most recent one to each listener after a recording
     * ends.
     */
    private void notifyRecordingStopped(final Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles, final RecordingMetaVehicleFile lastRecordingMetaVehicleFile) {
        final HmiToolsEvent e = new HmiToolsEvent(this);
        for (final LiveDisplayScreenListener listener : listeners) {
            listener.recordingStopped(e, allAvailableRecordingMetaVehicleFiles, lastRecordingMetaVehicleFile);
        }
    }

    /**
     * Teardown order: close the busy screen, stop the statistics logger, remove all four display
     * filters, detach from the data buffer reader, stop acquisition through stop, then deregister
     * receivers and listeners and dispose the orchestrator and command bar. stop runs while
     * hmiApplication and liveDisplayScreenUtil are still set, so the stop command can still be
     * sent before those fields are cleared.
     */
    private void liveDisplayScreenWidgetDisposed() {
        LOG.info("Disposing live display screen widgets");
        showLiveDisplayBusyScreen(false);
        setDraggable(true);
        if (dbStatsLogger != null) {
            dbStatsLogger.stop();
        }

        playbackScreen = null;

        getDisplay().removeFilter(SWT.MouseDown, mouseListener);
        getDisplay().removeFilter(SWT.KeyDown, keyPadListener);
        getDisplay().removeFilter(SWT.MouseWheel, displayListener);
        getDisplay().removeFilter(SWT.KeyDown, displayListener);
        if (dataBufferReaderWorker != null) {
            dataBufferReaderWorker.removeDataBufferReaderWorkerListener(this);
        }
        stop();

        // unregister receivers
        LiveDisplayHelper.unregisterCommandReceivers();
        deregisterUnitChangeListener();
        VcmmManager.getInstance().removeVcmmEventListener(liveDisplayVcmmHelper);

        if (recordingOrchestrator != null) {
            recordingOrchestrator.dispose();
            recordingOrchestrator = null;
        }
        commandBar.dispose();
        liveDisplayScreenUtil = null;
        liveDisplayVcmmHelper = null;
        displayListener = null;
        mouseListener = null;
        keyPadListener = null;
        hmiApplication = null;
    }

    /**
     * Sends the play command first, then starts the two workers; a worker left from an earlier run
     * is reused, and a new data buffer reader reads from the current stream. Both retry latches
     * are reset so the first error events of the new run are handled again.
     */
    public void start() {
        LOG.info("************* Sending play command to app and starting the threads***********");
        liveDisplayScreenUtil.sendPlayCommandToApplication();

        if (hmiUpdateWorker == null) {
            hmiUpdateWorker = new HmiUpdateWorker();
            hmiUpdateWorker.addHmiUpdateWorkerListener(this);
        }
        if (dataBufferReaderWorker == null) {
            dataBufferReaderWorker = new DataBufferReaderWorker(stream);
            dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
        }

        hmiUpdateWorker.start();
        dataBufferReaderWorker.start();
        isRetryRapidDataStop = true;
        isRetry = true;
    }

    /**
     * The author log entry and stop command are sent only while an application is attached; the
     * worker threads are stopped in every case.
     */
    public void stop() {
        LOG.info("Stopping live display");
        if (this.hmiApplication != null) {
            final HmiApplication hmiApp = getHmiApplication();
            final DataLoggerHmiApplication dlHmiApp = (DataLoggerHmiApplication) hmiApp;

            final String stopMessage = "Datalogger: Stopped Live display";
            AuthorLogUtil.createAuthorLogInfo(dlHmiApp.getBundleApplication(), stopMessage);

            liveDisplayScreenUtil.sendStopCommandToApplication();
        }
        stopThreads();
    }

    /**
     * Both workers are stopped and set to null so the next start builds fresh ones. When the data
     * logger is ending, the current signal configuration is also saved; without an application the
     * method returns before that check.
     */
    public void stopThreads() {
        LOG.info("**************** Stopping hmiupdate and data buffer threads************");

        if (dataBufferReaderWorker != null) {
            dataBufferReaderWorker.stop();
        }

        dataBufferReaderWorker = null;

        if (hmiUpdateWorker != null) {
            hmiUpdateWorker.stop();
        }

        hmiUpdateWorker = null;
        final HmiApplication hmiApp = getHmiApplication();
        if (hmiApp == null) {
            return;
        }

        final DataLoggerHmiApplication dlHmiApp = (DataLoggerHmiApplication) hmiApp;
        if (dlHmiApp.isDLEnding()) {
            saveLiveDisplayConfiguration();
        }
    }

    /**
     * Refreshes the digital, plot and table views in that order; forceUpdate affects only the
     * digital widgets.
     */
    public void updateSignalViews(final boolean forceUpdate) {
        updateDigitalView(forceUpdate);
        updatePlotView();
        updateTableView();
    }

    @Override
    public void updateDigitalView(final boolean forceUpdate) {
        DigitalWidget.setPlayBack(false);
        if ((digitalWidgetsContainer != null) && (!digitalWidgetsContainer.isDisposed())) {
            // The lock on hmiSignals is the same one the sample processing holds, so widgets are
            // not redrawn while their signal values are being updated.
            synchronized (hmiSignals) {
                if (forceUpdate) {
                    digitalWidgetsContainer.forceViewUpdate();
                } else {
                    digitalWidgetsContainer.updateWidgetsView();
                }
            }
        }
    }

    @Override
    public void updatePlotView() {
        if ((xyplotContainer != null) && (!xyplotContainer.isDisposed())) {
            synchronized (hmiSignals) {
                xyplotContainer.updateWidgetsView();
            }
        }
    }

    /**
     * For each data acquisition signal in the sample, every readable, non-static, non-diagnostic
     * HMI signal is offered the sample, and each one whose updateSignal returns true has its
     * widgets and associated application signals refreshed. The whole pass runs under the lock on
     * hmiSignals; the sample then goes to the orchestrator for recording.
     */
    @Override
    public void processCommsSample(final VehicleCommsSample vehicleCommsSample) {

        synchronized (hmiSignals) {

            for (final com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals()) {
                int index = 0;

                for (final HmiSignal hmiSignal : hmiSignals) {
                    if ((!hmiSignal.isWriteOnly()) && (!(hmiSignal instanceof HmiStaticSignal)) && (!hmiSignal.isDiagnosticCommand()) && (hmiSignal.updateSignal(vehicleCommsSample, dataAqSignal))) {
                        updateWidgetData(hmiSignal);
                        final Set<ApplicationSignal> associatedApplicationSignals = hmiSignal.getAssociatedApplicationSignals();
                        if (associatedApplicationSignals != null) {
                            for (final ApplicationSignal applicationSignal : associatedApplicationSignals) {
                                if (applicationSignal instanceof HmiSignal) {
                                    updateWidgetData((HmiSignal) applicationSignal);
                                }
                            }
                        }
                        // index counts examined entries and normally moves forward by one each
                        // time. After a successful update it stays put when the entries at index
                        // and index + 1 share an MDL id; the inner loop ends early once index
                        // reaches the last position. With three signals and no updates on the
                        // first two, index is 2 when the third updates, so the loop stops there.
                        if (index == (hmiSignals.size() - 1)) {
                            break;
                        }
                        // index stays put while consecutive signals share the same MDL item
                        if ((hmiSignals.get(index).getMDLItem().getMdlId()) == (hmiSignals.get(index + 1).getMDLItem().getMdlId())) {
                            continue;
                        }
                        index++;
                    } else {
                        index++;
                    }
                }
            }
        }

        if (recordingOrchestrator != null) {
            recordingOrchestrator.processCommsSampleDaqEvent(vehicleCommsSample);
        }
    }

    /**
     * The table view may not exist or may already be disposed, in which case table updates are
     * dropped.
     */
    private void updateDatainTableView(final HmiSignal hmiSignal) {
        if ((tableViewScreen != null) && (!tableViewScreen.isDisposed())) {
            tableViewScreen.updateWidgetData(hmiSignal);
        }
    }






    /**
     * Turns recording progress into a countdown in whole seconds, rounded up, and a progress bar
     * step of 400 ms; each control is updated only when its value changes. Example: total 15000
     * and current 3200 leave 11800 ms, so the countdown shows ceil(11.8) = 12 and the step value
     * is 1000 × (11800 / 400) = 29000 using integer division.
     */
    private void setPlaybackControlValues(final long currentProgress, final long totalProgress) {

        long countdownMilliSeconds = totalProgress - currentProgress;
        double floatTime = ((float) totalProgress - (float) currentProgress) / 1000.0f;
        int countDownSeconds = (int) Math.ceil(floatTime);

        if (previousTimeSeconds != countDownSeconds) {
            playBackTabItem.setCountDownTimeMs(countDownSeconds);
        }
        previousTimeSeconds = countDownSeconds;

        final long progressBarSeconds = 1000 * (countdownMilliSeconds / 400L);

        if (previousPrgBarSeconds != progressBarSeconds) {
            playBackTabItem.setProgressBarSelection(currentProgress, totalProgress);
        }
        previousPrgBarSeconds = progressBarSeconds;
    }

    /**
     * Pushes one signal's new value to the plot and digital containers, and to the table view only
     * when the table view property is enabled and its button is selected.
     */
    private void updateWidgetData(HmiSignal hmiSignal) {
        if ((xyplotContainer != null) && (!xyplotContainer.isDisposed())) {
            xyplotContainer.updateWidgetData((hmiSignal));
        }
        if ((digitalWidgetsContainer != null) && (!digitalWidgetsContainer.isDisposed())) {
            digitalWidgetsContainer.updateWidgetData((hmiSignal));
        }
        if (commandBar != null && isTableViewEnabled()) {
            if (commandBar.getTableViewButton().getSelectionState()) {
                updateDatainTableView(hmiSignal);
            }
        }
    }

    /**
     * Write-only and diagnostic command signals get no values from comms samples, so this pass
     * refreshes their widgets separately, under the same lock.
     */
    @Override
    public void updateWriteOnlyData() {
        synchronized (hmiSignals) {
            for (final HmiSignal hmiSignal : hmiSignals) {
                if (hmiSignal.isWriteOnly() || hmiSignal.isDiagnosticCommand()) {
                    updateWidgetData(hmiSignal);
                }
            }
        }
    }

    @Override
    public void onCommsDataBufferCleared() {
        clearValues();
    }

    /**
     * The show or close happens later on the UI thread, and the flag is updated only then. Closing
     * uses the BusyScreenData stored by the last show and then clears it.
     */
    @Override
    public void showLiveDisplayBusyScreen(final boolean showScreen) {
        if (showScreen != bBusyScreenShowFlag) {
            final Display display = Display.getDefault();
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (showScreen) {

                        busyScreenData = BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage("datalogger.title"),
                                Translator.getMessage("datalogger.livedisplay.busyscreen.msg"));
                    } else {
                        BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                        busyScreenData = null;
                    }

                    bBusyScreenShowFlag = showScreen;
                }
            });
        }
    }

    /**
     * Stops and drops only the data buffer reader; the HMI update worker keeps running.
     */
    @Override
    public void stopDataBufferThread() {
        if (dataBufferReaderWorker != null) {
            dataBufferReaderWorker.stop();
            dataBufferReaderWorker = null;
        }
    }

    /**
     * Resets every non-static signal's variable and clears all XY plots, then redraws without
     * forcing; static signals keep their values. Everything runs under the lock on hmiSignals.
     */
    public void clearValues() {
        LOG.info("*****************  In clearValues----clearing the widgets**************");

        synchronized (hmiSignals) {
            for (final HmiSignal hmiSignal : hmiSignals) {
                if (!(hmiSignal instanceof HmiStaticSignal)) {
                    hmiSignal.getAppVariable().reset();
                }
            }
            xyplotContainer.clearXyPlots();
            updateSignalViews(false);
        }
    }

    /**
     * Selecting a plot deselects every other plot, and selecting anything else deselects all
     * plots; the digital widgets follow the same rule. The widget must be a LiveDisplayWidget
     * because it is stored as the selected widget for the OSC button state.
     */
    @Override
    public void selectSignalWidget(final FdtWidget widget) {
        if (widget instanceof FdtPlotWidget) {
            FdtPlotWidget fdtWidget = (FdtPlotWidget) widget;
            xyplotContainer.deselectOtherPlots(fdtWidget);
        } else {
            xyplotContainer.deselectOtherPlots(null);
        }

        if (widget instanceof LiveDisplayDigitalWidget) {

            LiveDisplayDigitalWidget dwidget = (LiveDisplayDigitalWidget) widget;
            digitalWidgetsContainer.deselectOtherDigitalWidget(dwidget);
        } else {
            digitalWidgetsContainer.deselectOtherDigitalWidget(null);
        }
        selectedWidget = (LiveDisplayWidget) widget;
        commandBar.updateOSCButtonState(selectedWidget, dataAcquisitionRunning);
    }

    /**
     * Writes the current capture durations and a freshly built signal configuration map into the
     * configuration object returned by LiveDisplaySignalConfig and returns it; when there is no
     * current configuration it returns null and changes nothing.
     */
    public LiveDisplayConfiguration createRecordingLiveDisplayConfiguration() {
        final LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();

        if (currentLDConfig != null) {

            if (captureSettings != null) {
                final int playbackDuration = captureSettings.getPlayBackDuration();
                final int preTriggerDuration = captureSettings.getPreTriggerDuration();
                currentLDConfig.setPlaybackDuration(playbackDuration);
                currentLDConfig.setPreTriggerDuration(preTriggerDuration);
            }

            final Map<Signal, SignalLiveDisplayConfiguration> latestSignalConfig = createSignalConfigurationMap();
            currentLDConfig.setSignalLiveDisplayConfigurations(latestSignalConfig);
        }

        return currentLDConfig;
    }

    /**
     * Builds and keeps a new signal configuration map, writes it and the capture durations into
     * the current configuration, and saves them under the last-config description; without a
     * current configuration nothing is saved.
     */
    public void saveLiveDisplayConfiguration() {

        final LiveDisplayConfiguration liveDisplayConfiguration = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();

        if (liveDisplayConfiguration != null) {
            signalConfig = createSignalConfigurationMap();
            liveDisplayConfiguration.setSignalLiveDisplayConfigurations(signalConfig);
            final int playbackDuration = captureSettings.getPlayBackDuration();
            final int preTriggerDuration = captureSettings.getPreTriggerDuration();
            liveDisplayConfiguration.setPlaybackDuration(playbackDuration);
            liveDisplayConfiguration.setPreTriggerDuration(preTriggerDuration);
            final String description = "DataLogger Recording Last Config";
            LiveDisplaySignalConfig.saveConfigurations(description, signalConfig, playbackDuration, preTriggerDuration);
        }
    }

    /**
     * Falls back to 15 seconds of playback with 9 of pre-trigger only when captureSettings is
     * null. The configuration is saved under the default description; the returned object is not
     * stored in this class.
     */
    public LiveDisplayConfiguration createNewLiveDisplayConfiguration() {
        final Map<Signal, SignalLiveDisplayConfiguration> signalConfig = createSignalConfigurationMap();
        final String description = "DataLogger Recording Default Config";
        final String systemId = "systemId";
        final String groupId = "groupId";
        int playbackDurationSec = 15;
        int preTriggerDurationSec = 9;

        if (captureSettings != null) {
            playbackDurationSec = captureSettings.getPlayBackDuration();
            preTriggerDurationSec = captureSettings.getPreTriggerDuration();
        }

        final LiveDisplayConfiguration liveDisplayConfiguration = new LiveDisplayConfiguration(description,
                systemId, groupId, CaptureEngineModel.getEngineDetails(), "DL", playbackDurationSec, preTriggerDurationSec,
                signalConfig);
        LiveDisplaySignalConfig.saveConfigurations(description, signalConfig, playbackDurationSec, preTriggerDurationSec);
        return liveDisplayConfiguration;
    }

    /**
     * The map is built from the current signals and the state of both widget containers, so it
     * reflects the user's current plot and digital layout.
     */
    @Override
    public Map<Signal, SignalLiveDisplayConfiguration> createSignalConfigurationMap() {

        return LiveDisplayHelper.createSignalConfigurationMap(hmiSignals, xyplotContainer, digitalWidgetsContainer);
    }

    void saveCurrentSettings() {
        liveDisplayScreenUtil.saveCurrentSettings(isCFRMode);
    }

    void sentCommandToLogFeedbackData() {
        liveDisplayScreenUtil.sentCommandToLogFeedbackData(hmiSignals);
    }

    /**
     * Clears the IO control failure shown on the commanded button, giving every state the button's
     * current background colour.
     */
    void clearErrorStatusOnButton(final ButtonWidget commandedButton) {
        final Color defaultColor = commandedButton.getBackground();
        selectedWidget.setIOControlFailFlag(false);
        commandedButton.setToolTipText(Translator.getMessage("datalogger.tip.commandsignal"));
        commandedButton.setBackgroundMode(SWT.INHERIT_DEFAULT);
        commandedButton.setSelectedColor(defaultColor);
        commandedButton.setDepressedColor(defaultColor);
        commandedButton.setHoverColor(defaultColor);
    }

    /**
     * Marks the commanded button as failed in red and shows the code as two upper-case hex digits:
     * code 10 gives "0x0A" and code 255 gives "0xFF".
     */
    void setErrorStatusOnButton(final ButtonWidget commandedButton, final int commandedModeExecutedCode) {
        final Display display = Display.getCurrent();
        final Color red = display.getSystemColor(SWT.COLOR_RED);
        commandedButton.setFailFlag(true);
        commandedButton.setDepressedColor(red);
        commandedButton.setBackgroundMode(3);
        commandedButton.setFailCode("0x" + String.format("%02x", commandedModeExecutedCode).toUpperCase(Locale.ENGLISH));
        selectedWidget.setIOControlFailFlag(true);
    }

    /**
     * Records every signal's module, acronym, current value and units as one feedback event, as a
     * CFR upload entry in CFR mode and as a data logger entry otherwise, each under its own
     * application id. Nothing is stored when there are no signals.
     */
    protected void logSignalValuesToVH() {

        if (!hmiSignals.isEmpty()) {

            final CFRUploadResultType cfrUploadResultType = idsToolsFactory.createCFRUploadResultType();
            final DataLoggerResultType dataLoggerResultType = idsToolsFactory.createDataLoggerResultType();
            final GregorianCalendar calendar = new GregorianCalendar();

            final List<String> signalInfo = new ArrayList<String>();
            for (final HmiSignal hmiSignal : hmiSignals) {
                // Each entry reads "module : acronym : value units", taking the value from the
                // application variable's string form.
                signalInfo.add(hmiSignal.getModuleAcronym() + " : " + hmiSignal.getAcronym() + " : " + hmiSignal.getAppVariable() + " " + hmiSignal.getUserUnits());
            }
            if (isCFRMode) {
                LOG.info("Log Button pressed in playback screen");
                cfrUploadResultType.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));
                cfrUploadResultType.getCFRCategory().add("PlayBack Logged values of selected parameters : " + signalInfo);
            } else {
                LOG.info("Log Button pressed in LD screen");
                dataLoggerResultType.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));
                dataLoggerResultType.getDataLoggerCategory().add("Live Display Logged values of selected parameters : " + signalInfo);
            }
            try {
                idsTools.getContents().clear();
                com.melbevan.otx.services.session.feedback.model_.fdrs.Event event = null;
                if (isCFRMode) {
                    idsTools.getContents().add(idsToolsFactory.createCFRUpload(cfrUploadResultType));
                    event = new EventBuilder().setContent(idsTools).setApplicationId("G1847349").createEvent();
                } else {
                    idsTools.getContents().add(idsToolsFactory.createDataLogger(dataLoggerResultType));
                    event = new EventBuilder().setContent(idsTools).setApplicationId("G1823197").createEvent();
                }
                CommandUtil.invokeCommandAsync(new StoreEvent(event));
                LOG.info("Current values of selected parameters in LiveDisplay logged to vehicle history");
            } catch (final SessionException e) {
                LOG.error("SessionException when trying to store an event", e);
            }
        }
    }






    /**
     * Uses the signal behind the selected widget, or the selected table row when the table view is
     * on top, to fill the clear-triggers popup. On Yes it records whether only one trigger should
     * go, aborts any recording and notifies listeners, which are expected to call back into
     * clearTriggers.
     */
    void clearTriggerClicked() {

        HmiSignal hmiSignal = findHighlightedSignal();

        if ((layout.topControl instanceof TableViewScreen) && (tableViewScreen != null) && (!tableViewScreen.isDisposed())
                && tableViewScreen.getTableViewScreenHelper().getSelectedItem() != null &&
                (!tableViewScreen.getTableViewScreenHelper().getSelectedItem().isDisposed())) {

            final XyPlotSeries xyPlotSeries = (XyPlotSeries) tableViewScreen.getTableViewScreenHelper().getSelectedItem().getData();
            hmiSignal = (HmiSignal) xyPlotSeries.getCustomData(HmiSignal.class.getName());

        }
        final EnableClearTriggerRadioButton enableClearTriggerRadioButton = new EnableClearTriggerRadioButton(hmiSignal);

        final String selectedSignalAcrnym = getSelectedSignalAcronym(hmiSignal, enableClearTriggerRadioButton);
        final ClearTriggersPopup clearTriggerBox = new ClearTriggersPopup(Translator.getMessage("datalogger.releaseTriggers"),
                selectedSignalAcrnym, enableClearTriggerRadioButton.isSignalSelectedWithTrigger(), enableClearTriggerRadioButton.isSignalSelectedWithoutTrigger());
        clearTriggerBox.doModal();
        if (SWT.YES == clearTriggerBox.getUserSelection()) {
            LOG.trace("Datalogger : radiobutton selected is " + clearTriggerBox.getRadioButtonSelected());
            clearSingleTrigger = SINGLE.equals(clearTriggerBox.getRadioButtonSelected());
            recordingOrchestrator.abortRecording();
            notifyClearTriggersData();
        }
    }

    /**
     * Returns an empty acronym when no signal is highlighted; otherwise the wording depends on how
     * many signals findHighlightedSignal counted with triggers, so that method has to run first.
     */
    private String getSelectedSignalAcronym(HmiSignal hmiSignal, final EnableClearTriggerRadioButton enableClearTriggerRadioButton) {
        String selectedSignalAcrnym = "";

        if (hmiSignal != null) {

            if (numOfSignalsSetWithTrigger > 1) {
                selectedSignalAcrnym = enableClearTriggerRadioButton.multipleSignalsSetWithTriggers();

            } else {
                selectedSignalAcrnym = enableClearTriggerRadioButton.singleSignalSetWithTrigger();
            }
        }
        return selectedSignalAcrnym;
    }

    /**
     * Opens settings for the plot's active series, passing the plot type so the utility can tell
     * the selection kinds apart.
     */
    public void settingsMode(final FdtPlotWidget plotWidget) {
        final XyPlotSeries selectedSeries = plotWidget.getActiveXyPlotSeries();

        liveDisplayScreenUtil.settingsMode(selectedSeries, plotWidget.getPlotType());
    }

    public void settingsMode() {
        liveDisplayScreenUtil.settingsMode();
    }


    /**
     * Focus is requested later on the UI thread, and only if the plot container still exists then.
     */
    public void setFocusToxyPlotContainer() {
        DisplayUtils.asyncExec(new Runnable() {
            public void run() {
                if ((xyplotContainer != null) && (!xyplotContainer.isDisposed())) {
                    xyplotContainer.forceFocus();
                }
            }
        });
    }

    void updateTriggerState(final Signal runtimeSignal, final boolean triggered) {
        LOG.trace("*** NOT IMPLEMENTED *** updateTriggerState on {} , triggered: {}", runtimeSignal.getSignalId(), triggered);
    }

    public void sendDLCommsExceptionSaveCommandToApplication(final Exception lastException) {
        CommandUtil.invokeCommand(new DataLoggerCommsSaveExceptionCommand(lastException));
    }

    public void sendDLResetLiveDisplayCommandToApplication() {
        LiveDisplayScreenUtil.sendDLResetLiveDisplayCommandToApplication();
    }


    /**
     * Button states are applied later on the UI thread and skipped once the command bar is
     * disposed.
     */
    private void updateAcquisitionControlButtons() {

        DisplayUtils.asyncExec(new Runnable() {

            public void run() {
                if ((commandBar != null) && (!commandBar.isDisposed())) {


                    // Play is enabled only while acquisition is stopped, record and pause only
                    // while it runs. During a VCMM upload, play follows the running state instead.
                    commandBar.setEnabled(LiveDisplayCommandBar.COMMAND_PLAY, !dataAcquisitionRunning);
                    commandBar.setEnabled(LiveDisplayCommandBar.COMMAND_RECORD, dataAcquisitionRunning);
                    commandBar.setEnabled(LiveDisplayCommandBar.COMMAND_PAUSE, dataAcquisitionRunning);
                    commandBar.setRecording(recordingOrchestrator.isRecordingInProgress());
                    // VCMM Upload
                    if (liveDisplayVcmmHelper.isVcmmUploadInProgress()) {
                        commandBar.setEnabled(LiveDisplayCommandBar.COMMAND_PLAY, dataAcquisitionRunning);
                    }
                }
            }
        });
    }

    /**
     * Used when the recording's pre-trigger differs from its playback duration: play and pause
     * stay off while the recording runs, and the record button follows the orchestrator's state.
     */
    private void updateAcquisitionControlButtonsForPostTrigger() {
        DisplayUtils.asyncExec(new Runnable() {
            public void run() {
                if (!commandBar.isDisposed()) {
                    commandBar.setEnabled(LiveDisplayCommandBar.COMMAND_PLAY,
                            false);
                    commandBar.setEnabled(LiveDisplayCommandBar.COMMAND_PAUSE,
                            false);
                    commandBar.setRecording(recordingOrchestrator.isRecordingInProgress());
                }
            }
        });
    }

    /**
     * Play succeeded: acquisition is marked running, then the command bar buttons and OSC state
     * are refreshed from it.
     */
    protected void playCommandSuccess() {
        LOG.trace("Datalogger : Play Success.");

        setDataAcquisitionRunning(true);

        updateAcquisitionControlButtons();
        commandBar.updateButtonsStatus(recordingOrchestrator.isRecordingInProgress());
        commandBar.updateOSCButtonState(selectedWidget, dataAcquisitionRunning);
    }

    public void pauseLiveDisplay() {
        liveDisplayScreenUtil.pauseLiveDisplay();
    }

    /**
     * Play failed: acquisition is marked stopped so play is offered again.
     */
    protected void playCommandError(final Exception e) {
        LOG.error("Datalogger : Play Error.", e);

        setDataAcquisitionRunning(false);

        updateAcquisitionControlButtons();
        commandBar.updateButtonsStatus(recordingOrchestrator.isRecordingInProgress());
        commandBar.updateOSCButtonState(selectedWidget, dataAcquisitionRunning);
    }

    /**
     * Marks acquisition stopped so the record button and other controls become unavailable.
     */
    protected void disableRecordButton() {
        LOG.trace("Datalogger : Record button disabled.");
        setDataAcquisitionRunning(false);

        updateAcquisitionControlButtons();
        commandBar.updateRecordingButtonEnableState(dataAcquisitionRunning);
    }

    /**
     * Tells the orchestrator a VCMM upload is in progress; enableRecording clears that state.
     */
    protected void disableRecording() {
        recordingOrchestrator.isVCMMUploadInProgress(true);
    }

    protected void enableRecording() {
        recordingOrchestrator.isVCMMUploadInProgress(false);
    }

    protected void enableRecordButton() {
        LOG.trace("Datalogger : Record button enabled.");
        setDataAcquisitionRunning(true);
        updateAcquisitionControlButtons();
        commandBar.updateRecordingButtonEnableState(dataAcquisitionRunning);
    }

    /**
     * Pause succeeded: acquisition is marked stopped and the controls follow.
     */
    protected void pauseCommandSuccess() {
        LOG.trace("Datalogger : Pause Success.");
        setDataAcquisitionRunning(false);

        updateAcquisitionControlButtons();
        commandBar.updateOSCButtonState(selectedWidget, dataAcquisitionRunning);
    }

    protected void pauseCommandError(final Exception e) {
        LOG.error("Datalogger : Pause Error.", e);
        setDataAcquisitionRunning(false);

        updateAcquisitionControlButtons();
        commandBar.updateButtonsStatus(recordingOrchestrator.isRecordingInProgress());
        commandBar.updateOSCButtonState(selectedWidget, dataAcquisitionRunning);
    }

    public void resumeLiveDisplay() {
        liveDisplayScreenUtil.resumeLiveDisplay();
    }

    protected void resumeCommandSuccess() {
        LOG.trace("Datalogger : Resume Success.");
        setDataAcquisitionRunning(true);

        updateAcquisitionControlButtons();
        commandBar.updateOSCButtonState(selectedWidget, dataAcquisitionRunning);

    }

    protected void resumeCommandError(final Exception e) {
        LOG.error("Datalogger : Resume Error.", e);
        setDataAcquisitionRunning(false);

        updateAcquisitionControlButtons();
        commandBar.updateButtonsStatus(recordingOrchestrator.isRecordingInProgress());
        commandBar.updateOSCButtonState(selectedWidget, dataAcquisitionRunning);
    }

    /**
     * The null checks allow this to run after disposal has cleared the orchestrator.
     */
    protected void stopCommandSuccess() {
        LOG.info("Datalogger : Stop Success.");
        setDataAcquisitionRunning(false);

        updateAcquisitionControlButtons();
        if ((commandBar != null) && (recordingOrchestrator != null)) {
            commandBar.updateButtonsStatus(recordingOrchestrator.isRecordingInProgress());
            commandBar.updateOSCButtonState(selectedWidget, dataAcquisitionRunning);
        }
    }

    protected void stopCommandError(final Exception e) {
        LOG.info("Datalogger : Stop Error.", e);
        setDataAcquisitionRunning(false);

        updateAcquisitionControlButtons();
        commandBar.updateButtonsStatus(recordingOrchestrator.isRecordingInProgress());
        commandBar.updateOSCButtonState(selectedWidget, dataAcquisitionRunning);
    }

    /**
     * For a Command item it looks up the MDX command by name and, for every subfield whose bit
     * range matches the item's LSB and MSB, copies enum values and descriptions into the signal's
     * subfield value map. When a subfield has several data definitions, the last one's enumerated
     * parameters are used. It then marks the signal's widget and table row as commanded.
     */
    @Override
    public void signalEnteredCommandedMode(final OscStatusEvent oscStatusEvent) {

        final Application application = hmiApplication.getBundleApplication();

        final HmiSignal hmiSignal = findHmiSignal(oscStatusEvent.getMDLItem());

        if (oscStatusEvent.getMDLItem() instanceof Command) {
            final MdxHelper mdxHelper = Common.getMDXHelper(oscStatusEvent.getMDLItem().getNodeAddress(),
                    application);
            if (mdxHelper != null) {

                try {
                    final Cmd cmd = mdxHelper.getCmd(oscStatusEvent.getMDLItem().getName());
                    final List<SubField> subFieldList = cmd.getSubField();
                    EnumeratedParameters enumParameters = null;
                    for (final SubField subField : subFieldList) {
                        if ((subField.getLeastSigBit() == oscStatusEvent.getMDLItem().getLsb()) && (subField.getMostSigBit() == oscStatusEvent.getMDLItem().getMsb())) {
                            final List<DataDefinition> dataDefinitionList = subField.getDataDefinition();
                            for (final DataDefinition dataDefinition : dataDefinitionList) {
                                enumParameters = dataDefinition.getEnumeratedParameters();
                            }
                            if (enumParameters != null) {
                                if (hmiSignal != null) {
                                    for (final EnumMember enumMember : enumParameters.getEnumMember()) {
                                        hmiSignal.getAppVariable().getSubfieldValues().put(enumMember.getEnumValue(), enumMember.getDescription());
                                    }
                                }
                            }
                        }
                    }
                } catch (final MdxResolutionException e) {
                    LOG.error("MdxResolutionException " + e);
                }

            }
        }
        if (hmiSignal != null) {
            LOG.trace("Datalogger : HMI Signal {} has entered commanded mode", hmiSignal);

            // look for the widget showing the signal and mark it as commanded
            final LiveDisplayWidget liveDisplayWidget = findLiveDisplayWidget(hmiSignal);
            if (liveDisplayWidget != null) {
                liveDisplayWidget.setCommandedModeState(hmiSignal, true);
                commandBar.updateOSCButtonState(selectedWidget, dataAcquisitionRunning);
                if ((tableViewScreen != null) && (!tableViewScreen.isDisposed())) {
                    tableViewScreen.getTableViewScreenUtil().setCommandedModeState(hmiSignal, true);
                }

                // The node address is tested by the number of decimal digits: 12345 passes, 1808
                // does not. Only write-only or diagnostic signals with such addresses are switched
                // to modified mode.
                if ((hmiSignal.isWriteOnly() || hmiSignal.isDiagnosticCommand()) && (String.valueOf(hmiSignal.getNodeAddress()).length() > 4)) {
                    liveDisplayWidget.modifySignal(true);
                    // The timed operation runs only when the manufacturer check in
                    // CommsServicesReadPCM passes and the vw.io.29bit.timer property is non-zero;
                    // that property value is passed on as the timer.
                    if (CommsServicesReadPCM.isVw() && PropertyManager.getIntProperty("vw.io.29bit.timer", 0) != 0) {
                        final int timer = PropertyManager.getIntProperty("vw.io.29bit.timer", 0);
                        liveDisplayScreenUtil.performOSC29Bit(timer, liveDisplayWidget, hmiSignal, this);
                    }
                }
            }

        }
    }

    /**
     * Clears the commanded state on the widget and table row; write-only and diagnostic signals
     * also have their variable reset and plot cleared under the signal lock, since no comms
     * samples will refresh them.
     */
    @Override
    public void signalExitedCommandedMode(final OscStatusEvent oscStatusEvent) {

        final HmiSignal hmiSignal = findHmiSignal(oscStatusEvent.getMDLItem());
        if (hmiSignal != null) {

            LOG.trace("Datalogger : HMI Signal {} has exited commanded mode", hmiSignal);


            final LiveDisplayWidget liveDisplayWidget = findLiveDisplayWidget(hmiSignal);
            if (liveDisplayWidget != null) {
                liveDisplayWidget.setCommandedModeState(hmiSignal, false);
                commandBar.updateOSCButtonState(selectedWidget, dataAcquisitionRunning);
                if ((tableViewScreen != null) && (!tableViewScreen.isDisposed())) {
                    tableViewScreen.getTableViewScreenUtil().setCommandedModeState(hmiSignal, false);
                }
            }

            // reset signal
            if (hmiSignal.isWriteOnly() || hmiSignal.isDiagnosticCommand()) {
                synchronized (hmiSignals) {
                    final Variable variable = hmiSignal.getAppVariable();
                    if (variable != null) {
                        variable.reset();
                    }
                    if (liveDisplayWidget instanceof FdtPlotWidget) {
                        ((FdtPlotWidget) liveDisplayWidget).clear();
                    }
                }
            }
        }
    }

    /**
     * Converts the user-unit limits to MDX units for the signal, then sets the series axis. For
     * PVT_VACUUM the high and low values are passed in swapped order, so that axis runs the other
     * way. It does nothing unless a settings widget is set, which must be a plot.
     */
    @Override
    public void updateYRange(final double highRange, final double lowRange) {
        if (settingsWidget != null) {
            final XyPlotSeries selectedSeries = ((FdtPlotWidget) settingsWidget).getActiveXyPlotSeries();
            final HmiSignal hmiSignal = (HmiSignal) selectedSeries.getCustomData(HmiSignal.class.getName());
            final double mdxHighRange = hmiSignal.convertValueUserToMdxUnits(highRange);
            final double mdxLowRange = hmiSignal.convertValueUserToMdxUnits(lowRange);
            hmiSignal.setDisplayRangeHigh(mdxHighRange);
            hmiSignal.setDisplayRangeLow(mdxLowRange);

            if (hmiSignal.getMDLItem().getSignalId().equalsIgnoreCase("PVT_VACUUM")) {
                selectedSeries.setYMinMax(highRange, lowRange, true);
            } else {
                selectedSeries.setYMinMax(lowRange, highRange, true);
            }
            settingsWidget.updateYRange();
        }
    }

    @Override
    public void updateTriggers(final double upperLimit, final double lowerLimit, final RangeLimitsType triggerType, final boolean autoCapture, final boolean beepFlag, final boolean isTransition, final int selectedState, final boolean stateNotEqualTo) {

        liveDisplayScreenUtil.updateTriggers(upperLimit, lowerLimit, triggerType, autoCapture, beepFlag, isTransition, selectedState, stateNotEqualTo);

    }

    /**
     * After the plot type changes, both containers are laid out again so the new widget sizes take
     * effect.
     */
    @Override
    public void updatePlotType(final boolean fillSelect, final PlotSelectionType plotSelType) {
        liveDisplayScreenUtil.updatePlotType(fillSelect, plotSelType);
        digitalWidgetsContainer.layout(true, true);
        xyplotContainer.layout(true, true);
    }

    /**
     * A new playback duration (compared with the value from setPreviousDurationSelection) or a new
     * pre-trigger duration replaces the capture settings, saves the configuration and clears all
     * values; identical values leave everything as is.
     */
    @Override
    public void updateCaptureSettings(final int playBackDuration, final int preTriggerDuration) {
        if (playBackDuration != previousDuration || captureSettings == null || captureSettings.getPreTriggerDuration() != preTriggerDuration) {
            captureSettings = new CaptureSettings(playBackDuration, preTriggerDuration);
            saveLiveDisplayConfiguration();

            clearValues();
        }
    }

    @Override
    public void updateInstrumentationSettings(final double hardwareRange, final long sampleRate, final long liveSamplePeriod, final String sampleRateType, final int vcmmBlockSize,
            final DlcSettingsConfig dlcSettingsConfig) {
        // Not used.

    }

    public LiveDisplayWidget getSettingsWidget() {
        return settingsWidget;
    }

    @Override
    public void setPreviousDurationSelection(final int previousDurationSelection) {
        previousDuration = previousDurationSelection;
    }

    /**
     * Aborts any recording and logs the error. During a VCMM upload it marks the upload aborted,
     * tells the user and deletes the partial file. Any error code other than 1342185479 makes the
     * first error after start save the exception and request the reset popup, and every such error
     * is rethrown as a VCIException.
     */
    @Override
    public void processError(final ErrorEvent errorEvent) throws VCIException {

        LOG.info("Datalogger : ErrorEvent occured for DAQ events . ErrorEvent : {} : ErrorEvent Type: {} ", errorEvent, errorEvent.getType());
        stopInProgressRecording();
        int errorCode = 0;
        logDaqEventsToAuthorlog(errorEvent, ApplicationStateSubtype.DAQ_ERROR);
        if (errorEvent instanceof MeasurementErrorEventImpl) {
            final MeasurementErrorEventImpl measureErrorEvent = (MeasurementErrorEventImpl) errorEvent;
            errorCode = measureErrorEvent.getErrorCode();
        }
        //VCMM file Upload
        if (liveDisplayVcmmHelper.isVcmmUploadInProgress()) {
            DataLoggerApplicationView.setRecordingUploadAborted(true);
            liveDisplayVcmmHelper.setDeviceDisconnectedStatusWhenUpload(true);
            final String[] messages = {"retrieval.failed", ":\n", "only.low.def.data.available"};
            SimplePopupRunnable.showPopup("fdt.comms.error.device.cable.disconnected", messages, "fdt.ok");
            liveDisplayVcmmHelper.deleteVcmmPartiallyUploadFile();
        }
        if (errorCode != 1342185479) {
            if (isRetry) {
                isRetry = false;
                sendDLCommsExceptionSaveCommandToApplication(new VCIException(errorEvent.getClassName()));
                LiveDisplayScreenUtil.sendDLCommsResetPopupCommandToApplication();
            }
            throw new VCIException(errorEvent.getClassName());
        }
    }

    /**
     * Builds a message for the event type; a no-response event that counts as a multi-DID case
     * returns early, since that check logs its own entry. An empty message, as for other event
     * types, writes nothing.
     */
    private void logDaqEventsToAuthorlog(final DaqEvent daqEvent, ApplicationStateSubtype subtype) {
        String message = "";
        if (daqEvent instanceof ErrorEvent) {
            final ErrorEvent errorEvent = (ErrorEvent) daqEvent;
            message = "Datalogger : ErrorEvent occured for DAQ events. ErrorEvent : " + errorEvent + ": ErrorEvent Type: " + errorEvent.getType();
        } else if (daqEvent instanceof NegativeResponseEvent) {
            message = logNegativeResponseDaqEvent(daqEvent);
        } else if (daqEvent instanceof NoResponseEvent) {
            final NoResponseEvent noResponseEvent = (NoResponseEvent) daqEvent;
            if (isDAQMultiDidNoResponse(noResponseEvent)) {
                return;
            }
            // The address is written in hex, so node 2016 appears as "7e0".
            message = "No response recieved for: " + Integer.toHexString((int) noResponseEvent.getAddress()) + " Raw message : " + noResponseEvent.getRawMessage();
        } else if (daqEvent instanceof RapidDataStopEvent) {
            final RapidDataStopEvent rapidDataStopEvent = (RapidDataStopEvent) daqEvent;
            message = "RapidDataStopEvent recieved for " + Integer.toHexString((int) rapidDataStopEvent.getECUAddress()) + " and the DAQ timestamp is " + rapidDataStopEvent.getTimestamp();
        }
        if (!message.isEmpty()) {
            final ComplexToolException complexToolException = new ComplexToolException(message);
            AuthorLogUtil.createAuthorErrorLogSnapshot(getHmiApplication().getBundleApplication(), message, complexToolException);
            AuthorLogUtil.storeApplicationError(getHmiApplication().getBundleApplication(), complexToolException, ApplicationState.APP_ERROR, Severity.LOW, subtype);
        }
    }

    /**
     * Returns true for a node already on record. Otherwise it counts distinct DIDs, keyed by node
     * address and signal name, among the selected single-rate signals of that node; with at least
     * two DIDs and a max-elements-per-request of at least two, the node is recorded, a multi-frame
     * error is logged and true is returned. Example: two different DIDs and a limit of 3 give
     * true; one DID or a limit of 1 give false.
     */
    private boolean isDAQMultiDidNoResponse(final NoResponseEvent noResponseEvent) {
        final int nodeAddress = (int) noResponseEvent.getAddress();
        if (multiDidNoResponseModules.contains(nodeAddress)) {
            return true;
        }
        final int getMaxElements = getMaxElements(nodeAddress);
        final List<Signal> selectedSignals = DataLoggerApplicationView.getSingleton(false).getSinglerateSignals();
        if (selectedSignals != null && !selectedSignals.isEmpty()) {
            final Set<String> dids = new HashSet<String>();
            final List<Signal> signals = new ArrayList<Signal>();
            for (final Signal signal : selectedSignals) {
                if (signal.getNodeAddress() == nodeAddress) {
                    final String didId = signal.getNodeAddress() + "_" + signal.getName();
                    if (dids.add(didId)) {
                        signals.add(signal);
                    }
                }
            }
            if (signals.size() >= 2 && getMaxElements >= 2) {
                multiDidNoResponseModules.add(nodeAddress);
                final String message = "No Response received for Multi-did Service 0x22 request," + Integer.toHexString(nodeAddress) + " Raw message: " + noResponseEvent.getRawMessage();
                final ComplexToolException complexToolException = new ComplexToolException(message);
                AuthorLogUtil.createAuthorErrorLogSnapshot(getHmiApplication().getBundleApplication(), message, complexToolException);
                AuthorLogUtil.storeApplicationError(getHmiApplication().getBundleApplication(), complexToolException, ApplicationState.APP_ERROR, Severity.LOW, ApplicationStateSubtype.DAQ_MULTIFRAME);
                return true;
            }
            return false;
        } else {
            LOG.info("No single-rate signals found for nodeAddress: {}", nodeAddress);
            return false;
        }
    }

    /**
     * Returns 0 when the node has no entry, which makes the multi-DID test above fail.
     */
    private int getMaxElements(final int nodeAddress) {
        int maxElementsValue = 0;
        final Map<Integer, Integer> maxElementsRequestMap = DataLoggerApplicationView.getSingleton(false).getMaxElementPerRequest();
        if (!maxElementsRequestMap.isEmpty()) {
            final Integer value = maxElementsRequestMap.get(nodeAddress);
            if (value != null) {
                maxElementsValue = value;
            }
        }
        return maxElementsValue;
    }

    /**
     * The module is found by subtracting 8 from the response address, so a response from 2024 is
     * matched to signals of node 2016. All matching signal ids are joined with ", ", and the
     * acronym of the last match is used; the NRC is shown in upper-case hex.
     */
    private String logNegativeResponseDaqEvent(final DaqEvent daqEvent) {
        final NegativeResponseEvent nrcEvent = (NegativeResponseEvent) daqEvent;
        final int negativeResponseCode = nrcEvent.getNegativeResponseCode();
        final int nodeAddress = (int) (nrcEvent.getAddress() - 8);
        boolean isFirst = true;
        StringBuilder dids = new StringBuilder();
        String moduleAcronym = "";
        for (final HmiSignal hmiSignal : hmiSignals) {
            if (nodeAddress == hmiSignal.getMDLItem().getNodeAddress()) {
                if (!isFirst) {
                    dids.append(", ");
                }
                moduleAcronym = hmiSignal.getModuleAcronym();
                dids.append(hmiSignal.getMDLItem().getSignalId());
                isFirst = false;

            }
        }
        return "Negative response received for DAQ event Module " + moduleAcronym + " for DIDS " + dids + " with NRC value " + Integer.toHexString(negativeResponseCode).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Every negative response is logged. Codes 120 and 33 are let through; any other code, on the
     * first occurrence after start, stops the data buffer reader and starts a key state check.
     */
    @Override
    public void processNegativeResponse(final NegativeResponseEvent negativeResponseEvent) {
        final byte nrcValue = negativeResponseEvent.getNegativeResponseCode();
        logDaqEventsToAuthorlog(negativeResponseEvent, ApplicationStateSubtype.DAQ_NRC);
        // 0x78 response pending, 0x21 busy
        if ((nrcValue == 120) || (nrcValue == 33)) {
            LOG.info("Pending or busy response {} received, proceeding......", nrcValue);
        } else if (isRetryRapidDataStop) {
            stopDataBufferThread();
            LOG.info("Negative response {} received. Check key.", nrcValue);
            isRetryRapidDataStop = false;
            checkKSMForNegativeResponse(negativeResponseEvent);
        }
    }

    /**
     * Only the first no-response after start is handled. The key check runs first; a diagnostic
     * session with the key on shows the module reset notice, and the flag is cleared either way.
     * With the key off the busy screen is closed on the data logger view's screen; with the key on
     * a full key state check follows.
     */
    @Override
    public void processNoResponse(final NoResponseEvent noResponseEvent) {
        if (isRetryRapidDataStop) {
            LOG.info("isRetryRapidDataStop is true...Proceeding with Key state check for No Response");

            final boolean keyCheck = (boolean) CommandHelper.getCommandInvoker().invoke(new DataLoggerCheckKSMCommand());

            if (keyCheck && isDiagSession) {
                LOG.info("Module reset is in progress");
                final String messages =
                        Translator.getMessage("module.reset.in.progress") + "\n" +
                                Translator.getMessage("normal.module.operation") + "\n" +
                                Translator.getMessage("caused.by.diagtool.or.condition") + "\n" +
                                Translator.getMessage("application.please.wait");
                NotifierDialogPopup.notifyMain(Translator.getMessage("veh.mod.reset"),
                        messages, 400, 130, 5);
            }
            isDiagSession = false;
            isRetryRapidDataStop = false;
            logDaqEventsToAuthorlog(noResponseEvent, ApplicationStateSubtype.DAQ_NO_RESPONSE);
            if (!keyCheck) {
                DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().showLiveDisplayBusyScreen(false);
            } else {
                checkKSMForNoResponse(noResponseEvent);
            }
        }
    }

    @Override
    public void processRecording(final RecordingEvent recordingEvent) {
        recordingOrchestrator.processRecordingDaqEvent(recordingEvent);
    }

    @Override
    public void processTrigger(final TriggerEvent triggerEvent) {
        recordingOrchestrator.processTriggerDaqEvent(triggerEvent);
    }

    /**
     * Single mode clears the trigger of the selected plot's active series, or else of the selected
     * table row; all mode clears every signal. Each cleared signal gets empty trigger settings, a
     * reset variable and a TriggerRemoveCommand, and the views and command bar trigger state are
     * then refreshed.
     */
    public void clearTriggers() {
        HmiSignal selectedHmiSignal = null;
        if (clearSingleTrigger) {
            if ((selectedWidget != null) && (selectedWidget instanceof FdtPlotWidget)) {
                settingsWidget = selectedWidget;
                final FdtPlotWidget plotWidget = (FdtPlotWidget) selectedWidget;
                final XyPlotSeries selectedSeries = plotWidget.getActiveXyPlotSeries();
                selectedHmiSignal = (HmiSignal) selectedSeries.getCustomData(HmiSignal.class.getName());

            } else if ((layout.topControl instanceof TableViewScreen) && (tableViewScreen != null) && (!tableViewScreen.isDisposed())
                    && tableViewScreen.getTableViewScreenHelper().getSelectedItem() != null &&
                    (!tableViewScreen.getTableViewScreenHelper().getSelectedItem().isDisposed())) {

                final XyPlotSeries xyPlotSeries = (XyPlotSeries) tableViewScreen.getTableViewScreenHelper().getSelectedItem().getData();
                selectedHmiSignal = (HmiSignal) xyPlotSeries.getCustomData(HmiSignal.class.getName());

            }
            if (selectedHmiSignal != null) {
                selectedHmiSignal.setTriggerSettings(0.0, 0.0, RangeLimitsType.NONE, false, false, false, -1, false);
                selectedHmiSignal.getAppVariable().reset();

                CommandUtil.invokeCommand(new TriggerRemoveCommand(selectedHmiSignal));
            }
        } else {
            for (final HmiSignal hmiSignal : hmiSignals) {
                hmiSignal.setTriggerSettings(0.0, 0.0, RangeLimitsType.NONE, false, false, false, -1, false);
                hmiSignal.getAppVariable().reset();

                CommandUtil.invokeCommand(new TriggerRemoveCommand(hmiSignal));
            }
        }
        updateSignalViews(false);
        commandBar.updateTriggers(hmiSignals);

    }

    /**
     * Also counts the signals that have a trigger, as a side effect read by
     * getSelectedSignalAcronym. Each signal's widget is taken from the digital container when it
     * has an order there, and from the plot container when the order is -1.
     */
    public HmiSignal findHighlightedSignal() {

        numOfSignalsSetWithTrigger = 0;
        for (final HmiSignal hmiSignal : hmiSignals) {

            final int ordering = digitalWidgetsContainer.getWidgetOrder(hmiSignal);
            LiveDisplayWidget dw;
            if (ordering == -1) {
                dw = xyplotContainer.findLiveDisplayWidget(hmiSignal);
            } else {
                dw = digitalWidgetsContainer.getWidget(hmiSignal);
            }
            if (dw == selectedWidget) {
                highlightedSignal = hmiSignal;
            }
            // A signal counts when it has trigger settings, a type other than NONE, and either a
            // non-null type or a selected state other than -1; a null type with state 2 counts,
            // NONE never does.
            if ((hmiSignal.getTriggerSettings() != null) && (hmiSignal.getTriggerSettings().getTriggerType() != RangeLimitsType.NONE) && ((hmiSignal.getTriggerSettings().getTriggerType() != null) || (hmiSignal.getTriggerSettings().getSelectedState() != -1))) {
                numOfSignalsSetWithTrigger++;
            }

        }
        return highlightedSignal;
    }

    /**
     * The settings button stays disabled while a recording is in progress, whatever isEnabled
     * says.
     */
    public void updateSettingsButton(final boolean isEnabled) {
        DisplayUtils.asyncExec(new Runnable() {

            public void run() {

                if ((commandBar != null) && (!commandBar.isDisposed())) {
                    commandBar.getSettingsButton().setEnabled(isEnabled && !recordingOrchestrator.isRecordingInProgress());
                }
            }
        });
    }

    /**
     * Only the first signal in the sample is considered, and only the first VMM signal that
     * accepts it is updated; the sample is then passed to the orchestrator for recording.
     */
    @Override
    public void processMeasurementSample(final MeasurementSample measurementSample) {

        synchronized (vmmSignals) {
            final MeasurementSignal daqMeasurementSignal = (MeasurementSignal) measurementSample.getSignals().get(0);
            if (daqMeasurementSignal == null) {
                return;
            }

            for (final VMMSignal vmmSignal : vmmSignals) {
                if (vmmSignal.updateSignal(measurementSample, daqMeasurementSignal)) {
                    updateWidgetData(vmmSignal);
                    updateDatainTableView(vmmSignal);
                    break;
                }
            }
        }
        recordingOrchestrator.processMeasurementSampleDaqEvent(measurementSample);
    }

    @Override
    public void processMeasurementEvent(final MeasurementEvent mEvt) {
        // Not used
    }

    /**
     * On the first rapid data stop after start, the screen stops being draggable, the data buffer
     * reader is stopped, the event is logged and a key state check follows.
     */
    @Override
    public void processRapidDataStopEvent(final RapidDataStopEvent rapidDataStopEvent) {
        if (isRetryRapidDataStop) {
            setDraggable(false);
            stopDataBufferThread();
            LOG.info("isRetryRapidDataStop is true...Proceeding with Key state check for Rapid data");
            isRetryRapidDataStop = false;
            logDaqEventsToAuthorlog(rapidDataStopEvent, ApplicationStateSubtype.DAQ_RAPID_DATA_STOP);
            checkKSMForRapidData(rapidDataStopEvent);
        }
    }

    /**
     * Each key check variant first aborts any recording, then builds the check command from the
     * triggering event.
     */
    private void checkKSMForNoResponse(final NoResponseEvent noResponseEvent) {
        stopInProgressRecording();
        final DataLoggerCheckKSMCommand dataLoggerCheckKSMCommand = new DataLoggerCheckKSMCommand(noResponseEvent);
        checkKeyStatusAndInvokePopup(dataLoggerCheckKSMCommand);
    }

    private void checkKSMForNegativeResponse(final NegativeResponseEvent negativeResponseEvent) {
        stopInProgressRecording();
        final DataLoggerCheckKSMCommand dataLoggerCheckKSMCommand = new DataLoggerCheckKSMCommand(negativeResponseEvent);
        checkKeyStatusAndInvokePopup(dataLoggerCheckKSMCommand);
    }

    private void checkKSMForRapidData(final RapidDataStopEvent rapidDataStopEvent) {
        stopInProgressRecording();
        final DataLoggerCheckKSMCommand dataLoggerCheckKSMCommand = new DataLoggerCheckKSMCommand(rapidDataStopEvent);
        checkKeyStatusAndInvokePopup(dataLoggerCheckKSMCommand);
    }

    /**
     * When the check fails, the data buffer reader is paused if one exists, the rapid data stop
     * flag is set and the application is told to pause.
     */
    private void checkKeyStatusAndInvokePopup(final DataLoggerCheckKSMCommand dataLoggerCheckKSMCommand) {
        final boolean ksmChkPassed = CommandUtil.invokeCommand(dataLoggerCheckKSMCommand);
        setRapidDataStop(false);
        if (!ksmChkPassed) {
            if (dataBufferReaderWorker != null) {
                dataBufferReaderWorker.pause();
            }
            setRapidDataStop(true);
            liveDisplayScreenUtil.sendPauseCommandToApplication();
        }
    }

    private void registerUnitChangeListener() {
        CommandUtil.invokeCommand(new RegisterUnitChangeListener(this));
    }

    private void deregisterUnitChangeListener() {
        CommandUtil.invokeCommand(new DeregisterUnitChangeListener(this));
    }

    /**
     * Handled only when this application, identified by its process id, holds the baton. Outside
     * CFR mode, static signals lead to a popup asking whether to keep them; without static signals
     * the unit change is allowed and the live display is reset, but only if its tab is selected.
     * When another application holds the baton, unit change is simply allowed.
     */
    public void unitChangeNotification() {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        final BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());
        if (batonOwner != null && batonOwner.getApplication() != null
                && batonOwner.getApplication().getProcUid().equals("G1823197")) {
            unitChangeEnabled = false;
            LOG.debug("Unit change notification received.");
            if (!isCFRMode) {

                if (LiveDisplayHelper.isStaticSignalsPresent()) {
                    showPopupforFFandSSDataUnitChange();
                    LOG.info("GOING TO PARAMETER SCREEN!!");
                }

                if (!LiveDisplayHelper.isStaticSignalsPresent()) {
                    final TabBar tabBar = DataLoggerApplicationView.getSingleton(false).getTabBar();
                    for (final TabItem tabItem : tabBar.getTabItems()) {
                        if (tabItem != null && tabItem.getTabId().equals("DL_LIVE_DISPLAY_TAB")) {
                            unitChangeEnabled = true;
                            if (tabItem.isSelected()) {
                                sendDLResetLiveDisplayCommandToApplication();
                            }
                        }
                    }
                    LOG.debug("Unit change done.");
                }
            }

        } else {
            unitChangeEnabled = true;
        }
        LOG.debug("Unit change done.");
    }

    /**
     * Runs synchronously on the UI thread; any answer other than Yes clears the static signals.
     */
    public void showPopupforFFandSSDataUnitChange() {
        DisplayUtils.syncExec(new Runnable() {
            public void run() {

                final String title = "ff.ss.data";
                final String[] messages = {"apply.will.clear", "linx.ff.ss", "datalogger.data", "\n", "\n", "vcmmTable.descriptionChanged.text"};
                final ToolTipPopup popup = new ToolTipPopup(Translator.getMessage(title), messages, "fdt.yes", "fdt.no", true);

                popup.doModal();
                if (popup.getUserSelection() != SWT.YES) {
                    LiveDisplayHelper.clearStaticSignalsFromDataloggerUnitChange();
                }
            }
        });

    }

    public boolean isUnitChangeEnabled() {
        return unitChangeEnabled;
    }

    public void callRecordBeep() {
        if (commandBar.isBeep()) {
            Sound.beep();
        }
    }

    /**
     * Only a cancel changes the buttons, on the UI thread after a later check that the command bar
     * still exists.
     */
    void updateCommsCancelState(boolean cancelled) {
        bUserCancelledCommsPopup = cancelled;
        if (cancelled) {
            DisplayUtils.asyncExec(new Runnable() {
                public void run() {
                    if (commandBar != null && !commandBar.isDisposed()) {
                        // A cancelled comms popup leaves the controls as if acquisition were
                        // stopped: play enabled, record and pause disabled.
                        commandBar.setEnabled(
                                LiveDisplayCommandBar.COMMAND_PLAY, true);
                        commandBar.setEnabled(
                                LiveDisplayCommandBar.COMMAND_PAUSE, false);
                        commandBar.setEnabled(
                                LiveDisplayCommandBar.COMMAND_RECORD, false);

                    }
                }
            });
        }
    }

    public Map<Signal, SignalLiveDisplayConfiguration> getSignalConfig() {
        return signalConfig;
    }

    /**
     * The variable is reset under the signal lock, but the plot clearing and redraw are queued and
     * run after the lock has been released.
     */
    public void clearSingleSignal(final HmiSignal disconnectedSignal) {
        synchronized (hmiSignals) {

            disconnectedSignal.getAppVariable().reset();
            DisplayUtils.asyncExec(new Runnable() {
                public void run() {
                    xyplotContainer.clearSingleXyPlot(disconnectedSignal);
                    updateSignalViews(false);
                }
            });
        }
    }

    public String getCurrentRecordingName() {
        return recordingOrchestrator.getCurrentRecordingName();
    }

    // Getters and Setters
    public boolean getBUserCancelledCommsPopup() {
        return bUserCancelledCommsPopup;
    }

    public DataBufferReaderWorker getDataBufferReaderWorker() {
        return dataBufferReaderWorker;
    }

    boolean getDataAcquisitionRunning() {
        return dataAcquisitionRunning;
    }

    /**
     * Static setter: the change is seen by all screens, not only the one that called it.
     */
    public static void setDataAcquisitionRunning(boolean dataAcquisitionRunning) {
        LiveDisplayScreen.dataAcquisitionRunning = dataAcquisitionRunning;
    }

    public int getNumberOfSignalsinCommandedMode() {
        return numberOfSignalsinCommandedMode;
    }

    public void setNumberOfSignalsinCommandedMode(final int numberOfSignalsinCommandedMode) {
        this.numberOfSignalsinCommandedMode = numberOfSignalsinCommandedMode;
    }

    public boolean isRapidDataStop() {
        return rapidDataStop;
    }

    public void setRapidDataStop(final boolean rapidDataStop) {
        this.rapidDataStop = rapidDataStop;
    }

    public void processVcmmStreamEventMMSUBEVTTRIGGER(final VcmmEvent vcmmEvent) {

        recordingOrchestrator.processVcmmStreamEventMMSUBEVTTRIGGER(vcmmEvent);
    }

    public void processVcmmStreamEventMMSUBEVTDATACOLLECTIONCOMPLETE() {

        recordingOrchestrator.processVcmmStreamEventMMSUBEVTDATACOLLECTIONCOMPLETE();

    }

    public Set<RecordingMetaVehicleFile> getAllAvailableRecordingMetaVehicleFiles() {
        return recordingOrchestrator.getAllAvailableRecordingMetaVehicleFiles();
    }

    public void startManualRecording() {
        recordingOrchestrator.startManualRecording();
    }

    @Override
    public CaptureSettings getCaptureSettings() {
        return captureSettings;
    }

    @Override
    public LiveDisplayConfiguration getRecordingLiveDisplayConfiguration() {
        return createRecordingLiveDisplayConfiguration();
    }

    /**
     * Starts the progress bar and marks the series as manual or automatic. When no recording is
     * yet in progress and a VCMM capture is flagged, the user is told to wait; if the manager
     * still reports a capture the progress bar is stopped, otherwise the stale flag is cleared.
     */
    @Override
    public void recordingStarting(boolean isManualRecording) {
        playbackScreen.recordingStarting();
        playBackTabItem.updateProgressBarNTimer(true);
        setManualRecordingState(isManualRecording);

        if (!recordingOrchestrator.isRecordingInProgress() && liveDisplayVcmmHelper.getVcmmCaptureInProgress().get()) {
            NotifyUser.notify(Translator.getMessage("datalogger.wait.for.recording"));
            if (VcmmManager.getInstance().isVcmmCaptureInProgress()) {
                playBackTabItem.updateProgressBarNTimer(false);
                return;
            } else {
                liveDisplayVcmmHelper.getVcmmCaptureInProgress().set(false);
            }
        }
    }

    /**
     * Makes this application exclusive while recording, refreshes the controls, and disables play
     * and pause when pre-trigger and playback durations differ. It also sets the playback file
     * manager's tool type by mode, clears its data set and archive flag, disables settings and
     * beeps if enabled.
     */
    @Override
    public void recordingStarted() {
        final HmiApplication hmiApp = getHmiApplication();
        hmiApp.getHmiApplicationManager().makeAppExclusive(hmiApp);
        updateAcquisitionControlButtons();
        final LiveDisplayConfiguration liveDisplayConfig = createRecordingLiveDisplayConfiguration();
        // This configuration comes from createRecordingLiveDisplayConfiguration and is null when
        // there is no current configuration.
        if (liveDisplayConfig.getPreTriggerDuration() != liveDisplayConfig.getPlaybackDuration()) {
            LOG.trace("Datalogger : Recording pretrigger not set...disabling pause button.");
            updateAcquisitionControlButtonsForPostTrigger();
        }
        PlaybackFileManagerEvent.setToolType(isCFRMode ? ToolType.CFR.name() : ToolType.DL.name());
        PlaybackFileManagerEvent.setRecordingDataSet(null);
        PlaybackFileManagerEvent.setArchiveRecording(false);
        updateSettingsButton(false);
        callRecordBeep();
    }

    @Override
    public void recordingProgressUpdated(long currentProgress, long totalProgress) {
        setPlaybackControlValues(currentProgress, totalProgress);
    }

    @Override
    public void recordingStopping() {
        playbackScreen.recordingStopped();
        playBackTabItem.updateProgressBarNTimer(false);
        playBackTabItem.setCountDownTimeMs(-1);
    }

    /**
     * Resets the manual state, notifies listeners with the recordings, shows the recording count
     * and resets the progress bar and countdown. Exclusivity is released only while the command
     * bar and application are still set.
     */
    @Override
    public void recordingStopped(final Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles, final RecordingMetaVehicleFile lastRecordingMetaVehicleFile) {
        setManualRecordingState(false);
        updateAcquisitionControlButtons();
        notifyRecordingStopped(allAvailableRecordingMetaVehicleFiles, lastRecordingMetaVehicleFile);
        playBackTabItem.setRecordingCount(allAvailableRecordingMetaVehicleFiles.size());
        playBackTabItem.updateProgressBarNTimer(false);
        playBackTabItem.setProgressBarSelection(0.0, 10000.0);
        playBackTabItem.setCountDownTimeMs(-1);

        if (commandBar != null && hmiApplication != null) {
            commandBar.updateButtonsStatus(false);
            commandBar.updateOSCButtonState(selectedWidget, dataAcquisitionRunning);
            hmiApplication.getHmiApplicationManager().removeAppExclusive();
        }

        updateSettingsButton(true);
    }

    /**
     * Same cleanup as a normal stop, except listeners are not notified and the recording count is
     * left unchanged.
     */
    @Override
    public void recordingError() {
        updateAcquisitionControlButtons();
        playBackTabItem.updateProgressBarNTimer(false);
        playBackTabItem.setProgressBarSelection(0.0, 10000.0);
        playBackTabItem.setCountDownTimeMs(-1);
        commandBar.updateButtonsStatus(false);
        commandBar.updateOSCButtonState(selectedWidget, dataAcquisitionRunning);
        hmiApplication.getHmiApplicationManager().removeAppExclusive();

        updateSettingsButton(true);
    }

    /**
     * Clears a trigger marker 6000 ms after it fired; a variable triggered at time 10000 is
     * cleared by the first call after 16000. A time of -1 means no trigger.
     */
    @Override
    public void resetTriggerFlags() {
        for (final HmiSignal hmiSignal : hmiSignals) {
            final Variable variable = hmiSignal.getAppVariable();
            final long triggerTimeStamp = variable.getTriggeredTime();
            if (triggerTimeStamp > -1L) {
                final long currentTime = System.currentTimeMillis();
                if (currentTime > (triggerTimeStamp + 6000L)) {
                    variable.setTriggeredState(false);
                    variable.setTriggeredTime(-1L);
                }
            }
        }
    }

    private void setManualRecordingState(final boolean isManualRecording) {
        if (digitalWidgetsContainer != null) {
            for (final XyPlotSeries series : digitalWidgetsContainer.getXyPlotSeriesList()) {
                series.setManualRecording(isManualRecording);
            }
        }

        if (xyplotContainer != null) {
            for (final XyPlotSeries series : xyplotContainer.getXyPlotSeriesList()) {
                series.setManualRecording(isManualRecording);
            }
        }
    }

    @Override
    public void clearingTrigger() {
        recordingOrchestrator.abortRecording();
        notifyClearTriggersData();
    }

    /**
     * A timestamp of 0 also turns off the trigger plot on every series of both containers.
     */
    @Override
    public void setRecordingStartTimestamp(final long timestamp) {
        digitalWidgetsContainer.setRecordingStartTimestamp(timestamp);
        xyplotContainer.setRecordingStartTimestamp(timestamp);
        if (timestamp == 0) {
            for (final XyPlotSeries series : digitalWidgetsContainer.getXyPlotSeriesList()) {
                series.setTriggerPlot(false);
            }
            for (final XyPlotSeries series : xyplotContainer.getXyPlotSeriesList()) {
                series.setTriggerPlot(false);
            }
        }
    }

    private void setLiveModeTimeSynchronizer(final LiveModeTimeSynchronizer liveModeTimeSynchronizer) {
        for (final XyPlotSeries series : digitalWidgetsContainer.getXyPlotSeriesList()) {
            series.setLiveModeTimeSynchronizer(liveModeTimeSynchronizer);
        }

        for (final XyPlotSeries series : xyplotContainer.getXyPlotSeriesList()) {
            series.setLiveModeTimeSynchronizer(liveModeTimeSynchronizer);
        }
    }

    /**
     * With a table view the search goes to the tables. Otherwise the lower-case text is set on
     * every plot and digital series and matches are counted; a single match in a container is
     * scrolled into view. When exactly one match exists across both containers, that widget is
     * selected as well.
     */
    private void searchFieldModified(final ModifyEvent modifyEvent) {
        if (modifyEvent.widget != null) {
            final Text t = (Text) modifyEvent.widget;
            final String searchString = t.getText();
            // search the tables
            final String lowerCaseSearchString = searchString.toLowerCase(Locale.getDefault());


            if ((tableViewScreen != null) && (!tableViewScreen.isDisposed())) {
                tableViewScreen.getTableViewScreenUtil().tableViewSearch(lowerCaseSearchString);
            } else {
                // Search the plots
                int numPlotFilteredSignals = 0;
                XyPlotSeries selectedPlotSeries = null;
                for (final XyPlotSeries series : xyplotContainer.getXyPlotSeriesList()) {
                    series.setSearchString(lowerCaseSearchString);

                    if (series.descriptionContainsSearchString() || series.titleContainsSearchString()) {
                        if (selectedPlotSeries == null) {
                            selectedPlotSeries = series;
                        }
                        numPlotFilteredSignals++;
                    }
                }
                if (numPlotFilteredSignals == 1) {
                    final FdtPlotWidget plot = xyplotContainer.findPlot(selectedPlotSeries);
                    if (plot != null) {
                        LiveDisplayScreenHelper.showControl(plotScrolledComposite, (Control) plot);
                        xyplotContainer.layout(true, true);
                    } else {
                        LOG.debug("XYPlot not found:" + selectedPlotSeries.getTitle());
                    }
                }
                // Search the Digitalwidgets
                int numDigiFilteredSignals = 0;
                XyPlotSeries selectedDigiPlotSeries = null;
                for (final XyPlotSeries series : digitalWidgetsContainer.getXyPlotSeriesList()) {
                    series.setSearchString(lowerCaseSearchString);
                    if (series.descriptionContainsSearchString() || series.titleContainsSearchString()) {
                        if (selectedDigiPlotSeries == null) {
                            selectedDigiPlotSeries = series;
                        }
                        numDigiFilteredSignals++;
                    }
                }
                // The digital widget list is cloned before each widget gets the search string, so
                // the loop works on a copy of the container's list.
                final ArrayList<LiveDisplayDigitalWidget> copyDigW = (ArrayList<LiveDisplayDigitalWidget>) digitalWidgetsContainer.getDigitalWidgets().clone();
                for (final LiveDisplayDigitalWidget liveDisplayDigitalWidget : copyDigW) {
                    liveDisplayDigitalWidget.setSearchString(lowerCaseSearchString);
                }
                if (numDigiFilteredSignals == 1) {
                    LiveDisplayDigitalWidget plot = digitalWidgetsContainer.getWidget((HmiSignal) selectedDigiPlotSeries.
                            getCustomData(HmiSignal.class.getName()));
                    if (plot != null) {

                        digitalScroll.showControl(plot);
                        digitalWidgetsContainer.layout(true, true);
                    } else {
                        LOG.debug("DigiPlot not found:" + selectedDigiPlotSeries.getTitle());
                    }
                }

                // If only one filtered plot remains, select it
                if ((numPlotFilteredSignals + numDigiFilteredSignals) == 1) {
                    if (numPlotFilteredSignals == 1) {
                        final FdtPlotWidget plot = xyplotContainer.findPlot(selectedPlotSeries);
                        if (plot != null) {
                            selectSignalWidget(plot);
                            plot.setSelection(true);
                        }
                    } else if (numDigiFilteredSignals == 1) {
                        final LiveDisplayDigitalWidget plot = digitalWidgetsContainer.getWidget((HmiSignal) selectedDigiPlotSeries.
                                getCustomData(HmiSignal.class.getName()));
                        if (plot != null) {
                            selectSignalWidget(plot);
                            plot.setSelection(true);
                        }
                    }
                }
            }
        }
    }




    /**
     * Asks the playback screen on the UI thread and waits for the answer, then returns the stored
     * result.
     */
    protected boolean isPlybackTabactive() {


        DisplayUtils.syncExec(new Runnable() {
            public void run() {
                if (playbackScreen.isPlaybackTabSelected()) {
                    isPlaybackTabActive = true;
                } else {
                    isPlaybackTabActive = false;
                }
            }
        });

        return isPlaybackTabActive;

    }

    /**
     * An abort is requested only when a recording is actually in progress.
     */
    private void stopInProgressRecording() {
        if (recordingOrchestrator.isRecordingInProgress()) {
            recordingOrchestrator.abortRecording();
        }
    }

    public void setDiagSession(final boolean isDiagSession) {
        this.isDiagSession = isDiagSession;
    }

    public void setLDwidgetSelection(final boolean isLDRestart) {
        this.isLDRestart = isLDRestart;
    }

    public boolean getLDwidgetSelection() {
        return isLDRestart;
    }

    /**
     * Disposes all widgets and clears both containers' signal configurations, rebuilds the HMI and
     * VMM signals with the new converters, and reloads capture durations from the stored
     * configuration before creating the widgets again. Unlike the constructor, signals are sorted
     * only when a table view exists, and only just before its tables are rebuilt.
     */
    public void recreateHmiSignalsAndWidgets(List<Converter<?>> converters) {

        xyplotContainer.disposeAllPlotWidgets(false);
        digitalWidgetsContainer.disposeAllDigitalWidgets(false);
        digitalWidgetsContainer.setSignalConfigurations(null);
        xyplotContainer.setSignalConfigurations(null);
        hmiSignals = LiveDisplayHelper.createHmiSignals(signalsListWrapper, converters, false, isCFRMode, configMapWrapper);
        vmmSignals = LiveDisplayHelper.getVmmSignalsFromHmiSignals(hmiSignals);
        hmiSignals.addAll(LiveDisplayHelper.getStaticSignals(isCFRMode));
        final LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        if (ldConfig != null) {
            captureSettings = new CaptureSettings(ldConfig.getPlaybackDuration(), ldConfig.getPreTriggerDuration());
        }
        final int playBackDuration = captureSettings.getPlayBackDuration();
        final int preTriggerTime = captureSettings.getPreTriggerDuration();
        LOG.trace("Datalogger : Creating Digital Widgets...");
        digitalWidgetsContainer.createDigitalWidget(hmiSignals, playBackDuration, preTriggerTime);

        xyplotContainer.createPlots(hmiSignals, playBackDuration, preTriggerTime);


        setFocusToxyPlotContainer();

        if (tableViewScreen != null && (!tableViewScreen.isDisposed())) {
            tableViewScreen.disposeTables();
            tableViewScreen.setSignalConfigurations(null);


            tableViewScreen.getTableViewScreenHelper().setPlaybackAndTriggerDuration(playBackDuration, preTriggerTime);
            Collections.sort(hmiSignals, new HmiSignalComparator(HmiSignalComparator.ComparatorField.ACRONYM));
            tableViewScreen.getTableViewScreenHelper().addTables(hmiSignals);
        }
    }



    /**
     * Creates the table view on first use, sorting signals by acronym and giving it the capture
     * durations and command bar while holding the signal lock. It becomes the top control only
     * when the plot sash is currently shown, and the zoom bar is disabled then.
     */
    public void showTableView() {
        if (tableViewScreen == null || tableViewScreen.isDisposed()) {
            synchronized (hmiSignals) {

                createTableView(false);


                commandBar.getXyPlotViewButton().setSelectionState(false);

                Collections.sort(hmiSignals, new HmiSignalComparator(HmiSignalComparator.ComparatorField.ACRONYM));
                int playBackDuration = captureSettings.getPlayBackDuration();
                int preTriggerTime = captureSettings.getPreTriggerDuration();
                tableViewScreen.getTableViewScreenHelper().setPlaybackAndTriggerDuration(playBackDuration, preTriggerTime);
                tableViewScreen.getTableViewScreenHelper().addTables(hmiSignals);
                tableViewScreen.getTableViewScreenHelper().setcommandBar(commandBar);
                commandBar.getTableViewButton().setSelectionState(true);
            }
        }

        if (layout.topControl instanceof SashForm) {
            layout.topControl = tableViewScreen;
            commandBar.enableZoomBar(false);
        }
        parentPanel.layout();


    }


    /**
     * Disposes the table view, so a later showTableView builds it again, then puts the plot sash
     * back on top and enables the zoom bar.
     */
    public void showXYPlotView() {

        if (tableViewScreen != null) {
            tableViewScreen.dispose();
        }

        commandBar.getTableViewButton().setSelectionState(false);
        commandBar.getXyPlotViewButton().setSelectionState(true);
        layout.topControl = sashForm;
        commandBar.enableZoomBar(true);
        parentPanel.layout();
    }

    /**
     * Enabled by any non-zero value of the dl.ld.tableView property; the default 0 keeps the table
     * view off.
     */
    public static boolean isTableViewEnabled() {
        return (PropertyManager.getIntProperty("dl.ld.tableView", 0) != 0);
    }

    @Override
    public void updateTableView() {
        if ((tableViewScreen != null) && (!tableViewScreen.isDisposed())) {
            tableViewScreen.updateWidgetsView();
        }
    }

    /**
     * Does nothing when no row is selected or the row is disposed; the row's data must be the
     * XyPlotSeries set up by the table view.
     */
    public void settingsMode(TableItem selectedItem) {


        if (selectedItem == null || selectedItem.isDisposed()) {
            return;
        }

        XyPlotSeries selectedSeries = (XyPlotSeries) selectedItem.getData();
        liveDisplayScreenUtil.settingsMode(selectedSeries, PlotSelectionType.TABLE_ITEM);


    }

    /**
     * Lets callers override the result of checkDiagFilterStatus before deactivateFilter or
     * activateDiagFilter is called.
     */
    public void setDiagFilterNeeded(final boolean diagFilterNeeded) {
        this.isDiagFilterNeeded = diagFilterNeeded;

    }
}
