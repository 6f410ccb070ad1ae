/*
 * Replays recorded data-logging sessions in a screen that has a command bar, digital, plot and
 * table views, a zoom bar and a playback bar. The screen keeps a sorted group of recordings.
 * Loading one runs a UI update through syncExec and then starts a RecordingLoaderWorker on its own
 * thread. After that, loadingStarted and loadingComplete set the button states, and a successful
 * load starts a PlaybackHmiUpdateWorker. That worker reports state and position changes, which are
 * applied on the SWT thread under the hmiSignals lock. Command-bar items are dispatched by an
 * integer ID to the worker, to popups or to view switches. create() must run before anything else,
 * because it builds the command bar, the zoom bar and the plot containers. Shared state sits in
 * static fields and in the PlaybackLayout and FilterDisplayPopupData singletons, which disposal
 * removes.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.time.TimeConverter;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.DigitalWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidget;
import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.ZoomBar;
import com.melbevan.fdt.hmi.core.widgets.playbackbar.PlaybackBar;
import com.melbevan.fdt.hmi.core.widgets.playbackbar.PlaybackBarValueFormatter;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotArea;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerHelper;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.PlaybackTabItem;
import com.melbevan.fdt.hmi.datalogger.livedisplay.CommonLiveDisplayScreen;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayDigitalWidget;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayWidget;
import com.melbevan.fdt.hmi.datalogger.livedisplay.PlotWidgetsContainer;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsProperties;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsUpdateListener;
import com.melbevan.fdt.hmi.datalogger.livedisplay.TableViewScreen;
import com.melbevan.fdt.hmi.datalogger.livedisplay.ZoomRanges;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.MeasurementModuleDataParser;
import com.melbevan.fdt.hmi.datalogger.recording.Recording;
import com.melbevan.fdt.hmi.datalogger.recording.RecordingData;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.host.popups.ScreenCapture;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.tools.common.CommsTimeStampConverterFactory;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiSignalComparator;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.hmi.tools.common.playback.PlaybackScreen;
import com.melbevan.fdt.hmi.tools.common.playback.RecordingRetrievalEvent;
import com.melbevan.fdt.hmi.tools.common.playback.RecordingRetrievalListener;
import com.melbevan.fdt.hmi.tools.common.recording.FileManagerCurrentArchiveView;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerPopup;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerPopupHelper;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerUtils;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingMetaVehicleFileComparator;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CFRUploadResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.DataLoggerResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.user.command.GetRecordingArchiveWorkingDirectory;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.command.SelectVehicle;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.model.DlcSettingsConfig;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* This is the Playback screen for the Datalogger Tool.
* This screen allows the user to replay one or more previously recorded
* datalogging sessions.
*
*/
public class DlPlaybackScreenImpl extends CommonLiveDisplayScreen
                                    implements PlaybackScreen, PlaybackHmiUpdateWorkerListener, ThemeEngineListener,
                                                SettingsUpdateListener, UnitChangeListener {

    private static final Logger LOG = LoggerFactory.getLogger(DlPlaybackScreenImpl.class);
    /**Live Display Widget for configuring each Signal*/
    protected LiveDisplayWidget settingsWidget;

    /** Worker Thread which updates the view. */
    private PlaybackHmiUpdateWorker hmiUpdateWorker;

    /** command bar at the top of Playback tab. */
    private DlPlaybackCommandBarImpl commandBar;

    /** Playback Bar on bottom of the screen */
    private PlaybackBar playbackBar;

    /** current playback's state */
    private PlaybackState playbackState = PlaybackState.UNLOADED;

    /** This is a sorted linked list that contains all recordings */
    private LinkedList<RecordingMetaVehicleFile> recordingsGroup = new LinkedList<RecordingMetaVehicleFile>();

    /** this is the currently loaded recording */
    private RecordingMetaVehicleFile currentlyLoadedRecording = null;

    /**Used to get theme from theme engine*/
    private ThemeEngine themeEngine = null;

    /** the defined playback duration in seconds*/
    private int playbackDurationSec;

    /** the playback bar minimum range (in micro seconds) */
    private int playbackBarMinMicroSeconds;

    /** the playback bar maximum range (in micro seconds) */
    private int playbackBarMaxMicroSeconds;

    /**Pre-Trigger Time set by user*/
    private int preTriggerTimeMs;

    /**
     * Set by findHighlightedSignal to the signal whose widget is the selected widget. It keeps its
     * last value when no signal matches on a later call.
     */
    private HmiSignal highlightedSignal =null;

    /**
     * Built by initialiseZoomRanges and replaced by updateZoomRangesForHighResData. The zoom-bar
     * mouse handlers and changeZoomLevel read it, so it must exist before the user drags the zoom
     * bar.
     */
    private ZoomRanges zoomRanges;

    /**
     * Obtained from the command bar in create(). Its seek position is a zoom-level index running
     * from 0 to the number of levels minus one, and it is rounded to an int whenever it is read.
     */
    private ZoomBar zoomBar;

    /** high resolution data parser for measurement signals */
    private MeasurementModuleDataParser measurementModuleDataParser;

    /** true if a new recording was added to the group and has not been loaded yet */
    private boolean newRecordingAddedToGroup = false;

    /** listener for recording loader worker */
    private PlaybackScreenRecordingLoaderWorkerListener recordingLoaderWorkerListener;

    /** listener for measurement data parser */
    private DlPlaybackScreenMmDataParserListenerImpl dlPlaybackScreenMmDataParserListenerImpl;

    /** thread to load recording from disk */
    private Thread recordingLoaderThread;

    /**
     * Signal ID compared case-insensitively in settingsMode. For this signal, the hardware range
     * converted to user units is rounded to a whole number.
     */
    public static final String PVT_PRESSURE = "PVT_PRESSURE";

    /**the Tool type for this playback screen*/
    private ToolType toolType = ToolType.DL;

    /** the name of the recording which is currently played back */
    private String strCurrentPlaybackFileName = "";
    /**
     * The vehicle file description of the recording being shown. It is passed to the command bar
     * together with the generated recording name.
     */
    private String strCurrentPlaybackFileDescription = "";

    /**
     * Set by playbackTabselected and cleared in onPlaybackScreenTabDeselected.
     * onPlaybackScreenTabSelected does not touch it.
     */
    private boolean isPlaybackTabSelected = false;

    /**
     * A vehicle file description equal to this string marks a recording as coming from an archive.
     * That drives the archive flags in PlaybackFileManagerEvent and PlaybackFileManagerPopup and
     * the pale-gold command-bar colour.
     */
    private static final String ARCHIVE_DESCRIPTION = "archive file data";

    /**
     * Constructor flag. In create() it chooses the archive data set over the plain recording
     * sweep, and loadingComplete passes it to RecordingUtils.setRecordingDataSet.
     */
    private boolean bIsArchive = false;

    /**
     * When true, a unit change reloads the loaded recording if no baton owner application is
     * found. The flag is also passed to the file manager popup.
     */
    private boolean isGenericPlayback = false;

    /**
     * True only while updateUnitChange reloads the recording. The flag reaches
     * removeNotRespondingSigFromMetaData, which then skips the not-responding popup so a unit
     * change does not show it again.
     */
    private boolean isUserUnitChanged= false;

    /**
     * Formats a zoom range given in seconds with up to six decimals. Callers divide microseconds
     * by 1E06, so a range of 2500000 microseconds shows as "2.5 Sec".
     */
    private DecimalFormat zoomTimelineFormat = new DecimalFormat("#.###### Sec");

    /**
     * Static, so every instance shares it. When true, selecting the tab skips the recording sweep
     * and only redraws the count and the dropdown.
     */
    private static boolean isCFRClosed = false;

    /**
     * Static. While true it blocks the archive file-manager branch of checkRecordingData and makes
     * checkDeletedCFRRecordings return false. onPlaybackScreenTabSelected clears it after each
     * sweep.
     */
    private static boolean isCFRIntroContinue = false;

    /**
     * Fetched lazily from the command bar by createFileNavigationDropdown. Its item indices match
     * the order of recordingsGroup at the last setItems call, and its selection listener relies on
     * that order.
     */
    private Combo recordingNavigationDropDown;

    /**
     * Popup that offers to recover deleted recordings. It is kept in a field so that
     * closeRecoverPopup can dispose it from a file manager event.
     */
    private SimplePopup globalSettingsPopup;

    /**
     * Result of the last unitChangeNotification. It is false when that notification reloaded the
     * recording and true otherwise.
     */
    private boolean unitChangeEnabled = false;

    /**
     * Shared singleton holding the selected filter signals and the recording as it was before
     * filtering. It is reset whenever the recording group changes or the tab is selected.
     */
    private FilterDisplayPopupData filterDisplayData = null;

    /**
     * The last filter popup opened. It is disposed before each new recording load starts.
     */
    private FilterDisplayPopup filterDisplayObject = null;

    /**
     * Set to true at the start of every loadRecording, before the background load has finished. It
     * does not show that the load succeeded.
     */
    private boolean recordLoadedFlag = false;

    /**
     * Name built for the recording being loaded and handed to ScreenCapture so captures can be
     * named after it.
     */
    private String playbackFileName = null;

    /**
     * Display-wide filter for horizontal wheel events. The Display outlives this screen, so
     * disposeWidget has to remove the filter.
     */
    private Listener displayListener = null;
    /**
     * To manage playback layout parameter on it's change and reset state
     */
    private PlaybackLayout playbackLayout = null;
    /**
     * Trigger options enabled or disabled setting
     */
    private static boolean triggerEnabled =false;

    /**
     * Static copy of the last recording passed to loadRecording, reachable through the static
     * accessors and cleared on dispose.
     */
    private static RecordingMetaVehicleFile recordingData;
    /** * Service factory to create IDS tools event JAXB objects */
    private final ObjectFactory idsToolsFactory;
    /** * JAXB object for IDS Tools. We add an object (DataLogger or CFRUpload to IDSTools) */
    private final IDSTools idsTools;
    /** * Data type factory to deal with calendar */
    private DatatypeFactory dataTypeFactory = null;

    /**
     * Constructor for DLPlaybackScreenImpl
     * @param parent the parent composite
     * @param hmiApplication the HmiApplication for this screen
     */

    @SuppressFBWarnings("BC_UNCONFIRMED_CAST_OF_RETURN_VALUE")
    public DlPlaybackScreenImpl(Composite parent, HmiApplication hmiApplication, boolean isCFR,
                                boolean bIsArchive, boolean isGenericPlayback) {
        super(parent,hmiApplication);
        // Archive mode is fixed at construction; create() later uses it to choose the data set to
        // read.
        this.bIsArchive=bIsArchive;
        this.isGenericPlayback = isGenericPlayback;

        filterDisplayData = FilterDisplayPopupData.getSingleton();
        // Reuses an existing PlaybackLayout singleton or creates one. disposeWidget removes it, so
        // a new screen normally creates a fresh one.
        playbackLayout = (PlaybackLayout.getSingleton() != null) ? PlaybackLayout.getSingleton()
                : PlaybackLayout.createSingleton();

        // CFR switches the tool type away from the default DL. The tool type drives the recording
        // sweeps, the file extension checks, the DTC screens and which feedback result
        // logSignalValuesToVH builds.
        if (isCFR) {
            this.toolType = ToolType.CFR;
        }

        // Both objects are reused by every logSignalValuesToVH call; the IDSTools contents are
        // cleared before each event is built.
        idsToolsFactory = new ObjectFactory();
        idsTools = new IDSTools();
        // If the factory cannot be created, the error is logged and dataTypeFactory stays null.
        try {

            dataTypeFactory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            LOG.error("!!DatatypeFactory could not be created!!", e);
        }
    }

    /**
     * Create the composite inside this screen.
     */
    public void create() {

        // The parser listener wraps the loader listener, so the loader listener has to be created
        // first. Both are held so that disposeWidget can drop them in a set order.
        this.recordingLoaderWorkerListener = new PlaybackScreenRecordingLoaderWorkerListener(this);
        this.dlPlaybackScreenMmDataParserListenerImpl =  new DlPlaybackScreenMmDataParserListenerImpl(this,
                                                                                   recordingLoaderWorkerListener);

        // Registers this screen for unit change notifications; unregisterCommandReceivers undoes
        // this when the screen is disposed.
        registerCommandReceivers();

        themeEngine = ThemeEngine.getInstance();
        themeEngine.addThemeEngineListener(this);

        // Single-column layout with no outer margin height or width, but DPI-scaled top, left,
        // right and spacing insets.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(4);
        gridLayout.marginLeft = DisplayScaling.scaleToDpiX(8);
        gridLayout.marginRight = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);
        this.setLayout(gridLayout);

        commandBar = new DlPlaybackCommandBarImpl(this, SWT.NONE);
        commandBar.create();
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.FILL;
        gd.horizontalSpan = 2;
        commandBar.setLayoutData(gd);
        // The command bar turns pale gold when the archive flag is already set at creation and
        // white otherwise; loadRecordingAndUpdateHmi repeats this for each load.
        commandBar.setBackground(themeEngine.getColor(PlaybackFileManagerEvent.isArchiveRecording() ? ThemeColor.PALE_GOLD
        		: ThemeColor.WHITE));

        commandBar.setColorPlaybackCommandBar(PlaybackFileManagerEvent.isArchiveRecording());

        commandBar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                commandBarSelectionHandler(e);
            }
        });

        zoomBar = commandBar.getTimeAxisZoombar();

        // On mouse release, the zoom level at the released position is applied and the hover text
        // is refreshed to match it.
        zoomBar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                changeZoomInOut();
                updateZoomBarHoverText(e);
            }
        });

        // Updates the hover text while the mouse moves; updateZoomBarHoverText acts only when a
        // mouse button is held.
        zoomBar.addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent mouseEvent) {
                updateZoomBarHoverText(mouseEvent);
            }
        });

        // create the plot area
        createPlots(null, true);

        // create common components in live display view
        xyplotContainer = new PlotWidgetsContainer(plotsMainComposite, SWT.NONE,
                signalWidgetSelectionListener, this, this, null, this,true);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        xyplotContainer.setLayoutData(gd);
        plotScrolledComposite.setContent(plotsMainComposite);

        digitalScroll.setContent(digitalWidgetsContainer);

        // Splits the sash into one part and four parts, in the order of its children.
        sashForm.setWeights(new int[] { 1, 4 });


        // The scroll helper decides whether the pointer is inside the playback area. Only then is
        // a horizontal wheel event handled here.
        final DLPlayBackMouseScroll playbackMouseScroll = new DLPlayBackMouseScroll(this);
        // As a Display filter it sees every horizontal wheel event in the application. Setting
        // doit to false on handled events stops other controls from scrolling as well.
        displayListener = new Listener() {
            public void handleEvent(Event e) {
                if (e.type == SWT.MouseHorizontalWheel && playbackMouseScroll.isInRegion()) {
                    playbackMouseScroll.mouseScroll(e);
                    e.doit = false;
                }
            }
        };
        getDisplay().addFilter(SWT.MouseHorizontalWheel, displayListener);

        // playback bar
        final Composite lowerComposite = new Composite(this, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(2);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        lowerComposite.setLayout(gridLayout);

        // Paints a border behind the command bar by filling a rectangle 2 pixels larger on every
        // side. For a bar at (10, 5, 200, 30) the fill covers (8, 3, 204, 34), which leaves a
        // 2-pixel frame visible around the bar.
        addListener(SWT.Paint, new Listener() {
            public void handleEvent(Event e) {
                e.gc.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BORDER));
                Rectangle rect = commandBar.getBounds();
                Rectangle rect1 = new Rectangle(rect.x - 2, rect.y - 2, rect.width + 4, rect.height + 4);
                e.gc.setLineStyle(SWT.LINE_SOLID);
                e.gc.setLineWidth(4);
                e.gc.fillRectangle(rect1);
            }
        });

        // Disposal runs the full cleanup before the lower composite goes away, so listeners,
        // singletons and the worker are released with the screen.
        this.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                disposeWidget();
                lowerComposite.dispose();
            }
        });

        LOG.trace("Datalogger : Available Recordings:");
        Set<RecordingMetaVehicleFile> availableRecordingDataSet = null;
        // In archive mode, the archive data set cached in PlaybackFileManagerEvent is used when
        // present; otherwise the archive recordings are read for this tool type.
        if (bIsArchive) {
             availableRecordingDataSet = (PlaybackFileManagerEvent
                    .getRecordingDataSetArch() == null) ? RecordingUtils
                    .getArchiveRecordingData(toolType) : PlaybackFileManagerEvent
                    .getRecordingDataSetArch();
        } else {
            availableRecordingDataSet =
                    RecordingUtils.getAvailableRecordingData(toolType, true);
        }
        // The open-state flag is set only when at least one recording exists, because the call is
        // inside the loop.
        for (RecordingMetaVehicleFile recordingData : availableRecordingDataSet) {
            PlaybackFileManagerUtils.setRecordingOpenState(true);
            recordingsGroup.add(recordingData);
        }

        // Sorted so that the previous and next index arithmetic and getLast (treated as the
        // newest) follow the comparator's order.
        Collections.sort(recordingsGroup, new RecordingMetaVehicleFileComparator());

        for (RecordingMetaVehicleFile recording : recordingsGroup) {
            LOG.trace(recording.getMetaData().getRecordingFileName());
        }
        LOG.trace("----------");

        // The state is still UNLOADED here, so this disables every transport button, Clear and the
        // zoom bar until a recording loads.
        updateButtonAndZoomControls();
    }

    /**
     * Runs only while a mouse button is pressed. The pointer position is converted to a seek value
     * and rounded to the nearest level, so 2.6 shows level 3. The hover text then shows that
     * level's range in seconds.
     */
    private void updateZoomBarHoverText(MouseEvent mouseEvent) {
        if ((mouseEvent.stateMask & SWT.BUTTON_MASK) != 0) {
            int selectedZoomLevel = (int) Math.round(this.commandBar.getTimeAxisZoombar().calculateSeekPosition(mouseEvent));
            zoomBar.setHoverText(zoomTimelineFormat.format(zoomRanges.getZoomRange(selectedZoomLevel) / 1E06));
        }
    }

    /**
     * Reads the zoom bar's final seek position and rounds it to a zoom-level index.
     */
    private void changeZoomInOut() {
        int selectedZoomLevel = (int) Math.round(this.commandBar.getTimeAxisZoombar().getSeekPosition());
        changeZoomLevel(selectedZoomLevel);
    }

    /**
     * Acts only when ZoomRanges accepts the level. The new range goes to the digital and plot
     * containers and to the worker's visible range, and the high-resolution buffers are resynced
     * to the new visible window.
     */
    private void changeZoomLevel(int selectedZoomLevel) {
        if (zoomRanges.setZoomLevel(selectedZoomLevel)) {
            double zoomRange = zoomRanges.getZoomRange();
            digitalWidgetsContainer.applyZoomRangeToAllWidgets(zoomRange);
            xyplotContainer.applyZoomRangeToAllWidgets(zoomRange);
            // There is no worker before the first successful load or after stop(), so the visible
            // range is pushed only when one exists.
            if (hmiUpdateWorker!=null) {
                hmiUpdateWorker.setVisibleRange(zoomRange);
            }
            if (measurementModuleDataParser != null && measurementModuleDataParser.isParserInitialised()) {
                measurementModuleDataParser.syncDataBuffersWithXVisibleRange();
            }
            zoomBar.setHoverText(zoomTimelineFormat.format(zoomRanges.getZoomRange(selectedZoomLevel) / 1E06));
        }
    }

    /**
     *Remove listeners and clear any other allocated resources.
     */
    private void disposeWidget() {
        LOG.debug("Disposing DLPlaybackScreenImpl.");

        // Listener references are dropped first, except the loader listener, which the parser
        // dispose below still needs. stop(false) below does not wait for the worker to
        // finish.
        this.dlPlaybackScreenMmDataParserListenerImpl = null;
        // From here the application reference is gone, so later calls that use hmiApplication see
        // null.
        this.hmiApplication = null;

        commandBar.dispose();
        if (playbackBar != null) {
            playbackBar.dispose();
            playbackBar = null;
        }
        PlaybackLayout playbackLayout = this.playbackLayout;
        // Removing the singleton lets the next screen start with an empty layout state instead of
        // inheriting this one's.
        PlaybackLayout.removeSingleton();
        playbackState = null;

        this.playbackLayout = null;

        FilterDisplayPopupData filterDisplayData = this.filterDisplayData;
        // The same applies to the filter singleton: the next screen gets fresh filter selections.
        FilterDisplayPopupData.removeSingleton();

        this.filterDisplayData = null;

        this.signalWidgetSelectionListener = null;
        // Empties the group, nulls the static file-manager data sets and clears the layout maps,
        // so the next recording shows no overlaid configuration.
        this.clearRecordingsGroup();
        PlaybackFileManagerUtils.setRecordingOpenState(false);
        PlaybackFileManagerPopup.setAvailableRecordingDataSet(null);
        this.disposeMeasurementModuleDataParser();
        this.recordingLoaderWorkerListener = null;

        PlaybackFileManagerPopupHelper.isFromDTC(false);
        // The filter must be removed with the same listener instance that was added; only after
        // that can the reference be dropped.
        this.getDisplay().removeFilter(SWT.MouseHorizontalWheel, displayListener);
        displayListener = null;

        this.stop(false);
        themeEngine.removeThemeEngineListener(this);
        // Clears the static recording reference so it does not outlive the screen.
        clearRecordingData();

        if (recordingNavigationDropDown != null) {
            recordingNavigationDropDown.dispose();
        }
        unregisterCommandReceivers();
    }

    /**
     * Static because the field it clears is static and shared by all instances.
     */
    private static void clearRecordingData() {
        recordingData = null;
    }

    public DlPlaybackScreenMmDataParserListenerImpl getDlPlaybackScreenMmDataParserListenerImpl() {
        return dlPlaybackScreenMmDataParserListenerImpl;
    }
    /**
     * Start the HMI update worker
     */
    public void startUpdateThread() {
        // A worker is built lazily, using the playback-bar range set by
        // initialisePlaybackVariablesRealMode and a starting value of 0.0. It gets the loader's
        // unified timestamps and this screen as listener. Because stop() nulls the field, the next
        // load builds a new worker with that load's range.
        if (hmiUpdateWorker == null) {
            hmiUpdateWorker = new PlaybackHmiUpdateWorker(playbackBarMinMicroSeconds,
                                                            playbackBarMaxMicroSeconds, 0.0);
            hmiUpdateWorker.setUnifiedTimestamps(recordingLoaderWorkerListener.getUnifiedTimestamps());
            hmiUpdateWorker.addHmiUpdateWorkerListener(this);
        }
        // Called on both new and existing workers, so an existing one is restarted rather than
        // rebuilt.
        hmiUpdateWorker.start();
    }

    /**
     * @return hmiUpdateWorker
     */
    public PlaybackHmiUpdateWorker getHmiUpdateWorker() {
        return hmiUpdateWorker;
    }
    /**
     * Stop the HMI update worker.
     * Note: a stop operation will remove the playback state which should be restored upon start.
     * @param wait if true then the caller will block until the thread has finished else it returns immediately.
     */
    public void stop(boolean wait) {
        // The field is cleared even when wait is false. The old worker may still be finishing when
        // a new one is created by startUpdateThread.
        if (hmiUpdateWorker != null) {
            hmiUpdateWorker.stop(wait);
        }
        hmiUpdateWorker = null;
    }

    /**
     * update the digital view
     */
    @Override
    public void updateDigitalView(boolean forceUpdate) {
        // Runs under the hmiSignals lock that position updates also take. The widget list is
        // cloned so the loop is not disturbed if widgets are added or removed while it copies the
        // commanded-mode flags into each series.
        if (digitalWidgetsContainer != null && !digitalWidgetsContainer.isDisposed()) {
            synchronized (hmiSignals) {
                ArrayList<LiveDisplayDigitalWidget> copyDigW = (ArrayList<LiveDisplayDigitalWidget>) digitalWidgetsContainer
                        .getDigitalWidgets().clone();
                for (LiveDisplayDigitalWidget liveDisplayDigitalWidget : copyDigW) {
                    xyPlotSeriesIteraiton(liveDisplayDigitalWidget.getXyPlotSeries());
                }

                // Sets a static playback flag on DigitalWidget before the widgets redraw.
                DigitalWidget.setPlayBack(true);
                // A forced update redraws every widget; otherwise the container's regular update
                // path is used.
                if (forceUpdate) {
                    digitalWidgetsContainer.forceViewUpdate();
                } else {
                    digitalWidgetsContainer.updateWidgetsView();
                }
            }
        }
    }

    @Override
    public void updateTableView() {
        // Skipped when the table has not been created or is disposed; the lock keeps the signal
        // list stable while rows refresh.
        if (tableViewScreen != null && !tableViewScreen.isDisposed()) {
            synchronized (hmiSignals) {
                tableViewScreen.updateWidgetsView();
            }
        }
    }

    @Override
    public void updatePlotView() {
        // Copies the commanded-mode flags into the plot series before redrawing, under the same
        // lock used for position updates.
        if ((xyplotContainer != null) && (!xyplotContainer.isDisposed())) {
            synchronized (hmiSignals) {
                List<XyPlotSeries> xyPlotSeriesList = xyplotContainer.getXyPlotSeriesList();
                xyPlotSeriesIteraiton(xyPlotSeriesList);
                xyplotContainer.updateWidgetsView();
            }
        }
    }

    /**
     * A series is marked only if its signal is in commandedHmiSignalList, has IO control enabled
     * and has an entry in signalIsCommanded. That entry's Boolean goes into the series custom data
     * "inCommandedMode". A series that fails any check keeps whatever value it had before.
     */
    private void xyPlotSeriesIteraiton(List<XyPlotSeries> xyPlotSeriesList) {
        for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
            HmiSignal seriesHmiSignal = (HmiSignal) xyPlotSeries.getCustomData(HmiSignal.class.getName());
            if (commandedHmiSignalList.contains(seriesHmiSignal)) {
                if (seriesHmiSignal.getIOControlEnabled()) {
                    if (signalIsCommanded.containsKey(seriesHmiSignal.getSignalID())) {
                        xyPlotSeries.setCustomData(
                                "inCommandedMode",
                                signalIsCommanded.get(seriesHmiSignal.getSignalID()));
                    }
                }
            }
        }
    }

    /**
     * Events without an item are ignored. The item's data is an Integer command ID, and the
     * unboxing cast fails if the data is not an Integer.
     */
    private void commandBarSelectionHandler(SelectionEvent e) {
        if (e.item != null) {
            final int commandId = (Integer) e.item.getData();
            switch (commandId) {
                case DlPlaybackCommandBarImpl.COMMAND_RETRIEVE:
                    // A non-zero "use.playback.file.manager" property opens the file manager;
                    // zero, or a missing property, opens the simpler selection popup.
                    boolean useFileManager = (PropertyManager.getIntProperty("use.playback.file.manager", 0) != 0);
                    if (useFileManager) {
                        showRecordingFileManagerPopup();
                    } else {
                        showRecordingSelectionPopup();
                    }
                    break;

                case DlPlaybackCommandBarImpl.COMMAND_PREVIOUS_RECORDING:
                    changeRecording(false);
                    break;

                case DlPlaybackCommandBarImpl.COMMAND_NEXT_RECORDING:
                    changeRecording(true);
                    break;


                // Clear goes back to zoom level 0 and moves the zoom bar to 0. The level change is
                // applied only if ZoomRanges accepts level 0. The worker's X indicator is then
                // reset.
                case DlPlaybackCommandBarImpl.COMMAND_CLEAR:
                    changeZoomLevel(0);
                    this.zoomBar.setSeekPosition(0.0);
                    if (hmiUpdateWorker != null) {
                        hmiUpdateWorker.resetXIndicatorPosition();
                    }
                    break;
                // Pressing play backwards while already playing backwards switches to twice speed;
                // from any other state it starts normal reverse play.
                case DlPlaybackCommandBarImpl.COMMAND_PLAY_BACKWARDS:
                    if (hmiUpdateWorker != null) {
                        if (playbackState == PlaybackState.PLAYING_BACKWARDS) {
                            hmiUpdateWorker.playBackwardsTwiceSpeed();
                        } else {
                            hmiUpdateWorker.playBackwards();
                        }
                    }
                    break;
                case DlPlaybackCommandBarImpl.COMMAND_STEP_BACKWARDS:
                    if (hmiUpdateWorker != null) {
                        hmiUpdateWorker.stepBackwards();
                    }
                    break;
                case DlPlaybackCommandBarImpl.COMMAND_PAUSE:
                    if (hmiUpdateWorker != null) {
                        hmiUpdateWorker.pause();
                    }
                    break;
                case DlPlaybackCommandBarImpl.COMMAND_STEP_FORWARDS:
                    if (hmiUpdateWorker != null) {
                        hmiUpdateWorker.stepForwards();
                    }
                    break;
                // Same toggle going forwards: a second press while PLAYING_FORWARDS asks for twice
                // speed.
                case DlPlaybackCommandBarImpl.COMMAND_PLAY_FORWARDS:
                    if (hmiUpdateWorker != null) {
                        if (playbackState == PlaybackState.PLAYING_FORWARDS) {
                            hmiUpdateWorker.playForwardsTwiceSpeed();
                        } else {
                            hmiUpdateWorker.playForwards();
                        }
                    }
                    break;

                // Only plot widgets have a settings popup. settingsWidget remembers the widget so
                // that updateYRange and updatePlotType change the same one after the popup closes.
                case DlPlaybackCommandBarImpl.COMMAND_SETTINGS:
                    if (selectedWidget != null && selectedWidget instanceof FdtPlotWidget) {
                        settingsWidget = selectedWidget;
                        settingsMode((FdtPlotWidget) selectedWidget);
                    }
                    break;

                // Zoom changes arrive through the zoom bar's mouse listeners, so the bar's own
                // command needs no action here.
                case DlPlaybackCommandBarImpl.COMMAND_ZOOM_BAR:

                    break;

                case DlPlaybackCommandBarImpl.COMMAND_LOG_DATA_TO_VH:
                    logSignalValuesToVH();

                    break;

                case DlPlaybackCommandBarImpl.FILTER_DISPLAY:

                    // The popup's second argument tells it whether the tool is CFR. doModal blocks
                    // until the popup closes, and then the filter-display flag is cleared.
                    filterDisplayObject =
                            new FilterDisplayPopup(Translator.getMessage("playback.filter"),
                                                   toolType.equals(ToolType.CFR));
                    filterDisplayObject.doModal();
                    filterDisplayData.setFilterDisplay(false);
                    break;
                case DlPlaybackCommandBarImpl.TABLEVIEW_DISPLAY:
                    showTableViewScreen();
                    break;

                case DlPlaybackCommandBarImpl.XYPLOT_DISPLAY:
                    showXYPlotView();
                    break;

                // The toggle is applied to the command bar first, so applyPvtSignalsFilter reads
                // the new state through the widgets.
                case DlPlaybackCommandBarImpl.PVT_FILTER_TOGGLE:
                {
                    commandBar.togglePvtFilterState();
                    LOG.info("PVT Filter toggled : {}", commandBar.isPvtFilterEnabled());
                    applyPvtSignalsFilter();
                    break;
                }
                default:
                    LOG.warn("Unknown command: {}", commandId);
                    break;
            }
        }
    }

    /**
     * For each VMM signal, the current configuration is saved into the loaded recording's metadata
     * before the PVT filter is applied to that signal's plot widget. The container's PVT flag then
     * copies the widget's flag, so the last VMM signal handled decides it. Non-VMM signals are
     * left alone.
     */
    private void applyPvtSignalsFilter()
    {
        for (HmiSignal hmiSignal : this.hmiSignals) {
            if( hmiSignal instanceof VMMSignal ) {
                saveLiveDisplayConfiguration();
                FdtPlotWidget widget = this.xyplotContainer.getWidget(hmiSignal);
                PlaybackFileManagerUtils.applyPvtFilterToWidget(widget);
                this.xyplotContainer.setPvtFilter(widget.getXyPlotArea().isPvtFilterFlag());

            }
        }
    }

    /**
     * Does nothing when there are no signals. Otherwise it builds one text line per signal and
     * puts the list, with the current time, into either a CFR upload result or a data logger
     * result. That result is wrapped in IDSTools inside an event, which is stored asynchronously.
     */
    protected void logSignalValuesToVH() {

        LOG.info("Log Button pressed in PlayBack screen");
        if(null != hmiSignals && !hmiSignals.isEmpty() ) {

            // Both result objects are created, but only the one matching the tool type is filled
            // and sent.
            CFRUploadResultType cfrUploadResultType = idsToolsFactory.createCFRUploadResultType();
            DataLoggerResultType dataLoggerResultType = idsToolsFactory.createDataLoggerResultType();

            GregorianCalendar calendar = new GregorianCalendar();

            List<String> signalInfo = new ArrayList<String>();
            for (HmiSignal hmiSignal : hmiSignals) {
                // Each entry reads "module : acronym : value units", so a module "M1", acronym
                // "A1", value 42 and unit "rpm" give "M1 : A1 : 42 rpm".
                signalInfo.add(hmiSignal.getModuleAcronym()+ " : " + hmiSignal.getAcronym() + " : "
                                + hmiSignal.getAppVariable()+ " " + hmiSignal.getUserUnits(hmiSignal.getApplication()));
            }

            if (toolType == ToolType.CFR) {
                cfrUploadResultType.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));
                cfrUploadResultType.getCFRCategory().add("PlayBack Logged values of selected parameters : "
                        + signalInfo);
            } else {
                dataLoggerResultType.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));
                dataLoggerResultType.getDataLoggerCategory().add("Live Display Logged values of selected parameters : "
                        + signalInfo);
            }
            try {
                // The shared IDSTools is cleared first so the event carries only this call's
                // result.
                idsTools.getContents().clear();
                com.melbevan.otx.services.session.feedback.model_.fdrs.Event  event = null;
                if (toolType == ToolType.CFR) {
                    idsTools.getContents().add(idsToolsFactory.createCFRUpload(cfrUploadResultType));
                    // Each tool type sends its result under its own application ID string.
                    event = new EventBuilder().setContent(idsTools).setApplicationId("G1847349").createEvent();
                } else {
                    idsTools.getContents().add(idsToolsFactory.createDataLogger(dataLoggerResultType));
                    event = new EventBuilder().setContent(idsTools).setApplicationId("G1823197").createEvent();

                }
                // Stored asynchronously, so the info log below does not confirm the event was
                // saved.
                CommandUtil.invokeCommandAsync(new StoreEvent(event));
                LOG.info("Current values of selected parameters in PlayBack logged to vehicle history");

            } catch (SessionException e) {
                LOG.error("SessionException when trying to store an event", e);
            }
        }
    }

    /**
     * Marks the XY plot button as selected and puts the sash with plots and digitals on top of the
     * stack layout.
     */
    private void showXYPlotView() {
        commandBar.getTableViewButton().setSelectionState(false);
        commandBar.getxyplotButton().setSelectionState(true);
        layout.topControl = sashForm;
        parentPanel.layout();
    }

    /**
     * Switches to the table only when the sash is the top control. If the table is already
     * showing, nothing changes.
     */
    private void showTableViewScreen() {
        if (layout.topControl instanceof SashForm) {

                layout.topControl = tableViewScreen;
                commandBar.getxyplotButton().setSelectionState(false);
                commandBar.getTableViewButton().setSelectionState(true);
                parentPanel.layout();
        }
    }

    /**
     * Picks the neighbouring recording and loads it by sending a retrieval event to this screen
     * only, which goes through recordingRetrieval and loadRecording. A neighbour is found only
     * when the loaded recording is in the group, so the current recording is never null where its
     * description is read.
     */
    private void changeRecording(boolean bNextRecording) {
        RecordingMetaVehicleFile nextRecording = getNextOrPrevRecording(bNextRecording);
        if (nextRecording != null) {
            if (ARCHIVE_DESCRIPTION.equals(currentlyLoadedRecording
                    .getVehicleFile().getDescription())) {
                PlaybackFileManagerEvent.setArchiveRecording(true);
            }

            List<RecordingRetrievalListener> retrievalListeners = new ArrayList<RecordingRetrievalListener>();
            retrievalListeners.add(this);
            RecordingRetrievalEvent recordingRetrievalEvent = new RecordingRetrievalEvent(this, nextRecording);
            RecordingRetrievalEvent.notifyRecordingRetrieval(retrievalListeners, recordingRetrievalEvent);
        }
    }

    /**
     * Get the next or previous recording from the recording groups based on the recording current recording loaded.
     * If one cannot be found the button states are updated and null is returned.
     * @param bNextRecording true if the next recording is wanted; false if the previous one is wanted
     * @return the recording
     */
    private RecordingMetaVehicleFile getNextOrPrevRecording(boolean bNextRecording) {
        // Returns null, and refreshes the buttons, when the current recording is not in the group
        // or the neighbour index is out of range. With three recordings and the current one at
        // index 2, next gives 3, which is not below 3, so null is returned.
        RecordingMetaVehicleFile desiredRecording = null;
        int idx = getRecordingIndex(currentlyLoadedRecording);
        int nextOrPrevIndex = idx + (bNextRecording ? 1 : -1);
        if (idx != -1 && nextOrPrevIndex < recordingsGroup.size() && nextOrPrevIndex >= 0) {
            desiredRecording = recordingsGroup.get(nextOrPrevIndex);
        } else {
            updatePrevNextButtonState();
        }
        return desiredRecording;

    }

    /**
     * Each signal's widget is looked up in the digital container when it has a digital order
     * there, and in the plot container otherwise. The last signal whose widget is the selected
     * widget is stored and returned; with no match, the previous value is returned.
     */
    public HmiSignal findHighlightedSignal() {
        if(this.hmiSignals!=null){
            LiveDisplayWidget dw;
            for(HmiSignal  hmiSignal:this.hmiSignals){
                int ordering=this.digitalWidgetsContainer.getWidgetOrder(hmiSignal);
                if(ordering!=-1){
                    dw=digitalWidgetsContainer.getWidget(hmiSignal);
                }
                else{
                    dw=xyplotContainer.findLiveDisplayWidget(hmiSignal);
                }
                if(dw==this.selectedWidget){
                    this.highlightedSignal=hmiSignal;
                }
            }
        }
        return highlightedSignal;
    }


    /** register command handlers with application SWT command console */
    private void registerCommandReceivers() {
        // Invoked synchronously so the registration is in place before create() continues.
        CommandUtil.invokeCommand(new RegisterUnitChangeListener(this));
    }
    /**
     * shall deregister command receivers registered with SWT application command console upon disposing screen
     */
    private void unregisterCommandReceivers() {
        CommandUtil.invokeCommand(new DeregisterUnitChangeListener(this));
    }

    /**
     * The popup is modeless and reports the user's choice back through recordingRetrieval.
     */
    public void showRecordingSelectionPopup() {
        RetrieveRecordingPopup retrieveRecordingPopup = new RetrieveRecordingPopup(toolType);
        retrieveRecordingPopup.addRecordingRetrievalListener(this);
        retrieveRecordingPopup.doModeless();
    }

    /**
     * The user has selected recording in the retrieval popup.
     * We load the recording and update the HMI.
     */
    public void recordingRetrieval(RecordingRetrievalEvent recordingRetrievalEvent) {
        // Adds the chosen recording to the group first; a recording already in the group is not
        // added twice.
        RecordingMetaVehicleFile recordingData = recordingRetrievalEvent.getRecordingData();
        LOG.info("User has selected recording: " + recordingData.getVehicleFile().getVehicleFileId().getFileName());
        addRecordingToGroup(recordingData);
        // This load uses the new recording at once, so the flag is cleared to stop
        // checkRecordingData from loading it again when the tab is next selected.
        newRecordingAddedToGroup = false;
        boolean  useFileManager = (PropertyManager.getIntProperty("Playback.filter.recording", 0) != 0);
        // The layout compares the configuration of this recording with the previous one, depending
        // on the "Playback.filter.recording" property.
        playbackLayout.checkCurrentAndPreviousRecConf(useFileManager, recordingData);

        loadRecording(recordingData, isUserUnitChanged);
    }

    /*
     *This method is used to create TableView if in case it is selected by the user.
     */
    public void checkAndCreateTableView() {
        // Runs only when table view is enabled and its button is selected. It builds the tables
        // for the current signals, shows the table on top, pushes each signal's data and then
        // refreshes the rows.
        if ((isTableViewEnabled()) && (commandBar.getTableViewButton().getSelectionState())) {
            createTableView(true);
            tableViewScreen.getTableViewScreenHelper().addTables(hmiSignals);
            layout.topControl = tableViewScreen;
            parentPanel.layout();
            tableViewScreen.redraw();
            for (HmiSignal hmiSignal : hmiSignals) {
                tableViewScreen.updateWidgetData(hmiSignal);
            }
            updateTableView();
        }
    }

    /**
     * Load a recording and update the HMI
     * @param recordingData the recording to load
     */
    public void loadRecording(final RecordingMetaVehicleFile recordingData, boolean isUnitChanged) {
        // Order matters here. The filter icon is checked while currentlyLoadedRecording still
        // holds the old recording. Metadata is loaded if missing, the vehicle is switched if the
        // VIN differs, the UI part runs on the SWT thread, and only then does the background
        // loader start.
        String vin = CommandUtil.invokeCommand(new GetCurrentVin());

        // setFilterIcon compares the signal count of the current recording with the new one, so it
        // has to run before the current recording is replaced.
        setFilterIcon(recordingData);
        setRecordLoadedFlag(true);

        RecordingMetadata recordingMetadata = recordingData.getMetaData();
        // The name is built from the VIN, the recording date and the sequence number, and
        // ScreenCapture uses it for captures of this recording.
        playbackFileName = createNewRecordingName(recordingData);
        ScreenCapture.setFileName(playbackFileName);
        setRecordingData(recordingData);
        // Cleared here; startRecordingLoaderWorkerThread sets it again after starting the loader
        // if the recording is an archive.
        PlaybackFileManagerPopup.isArchiveRecordingLoaded(false);

        // if the metadata is not loaded then we load it
        if (recordingMetadata == null) {
            LOG.info("Partial RecordingMetaVehicleFile found, loading complete metadata...");
            recordingMetadata = RecordingMetadataHelper.loadMetadata(recordingData.getVehicleFile());
            recordingData.setMetaData(recordingMetadata);
            LOG.info("Metadata loaded.");
        }

        if ((vin == null) || (!vin.equals(recordingMetadata.getVin().getVin()))) {
            // no VIN selected or wrong VIN then
            // select the vehicle for this recording
            CommandUtil.invokeCommand(new SelectVehicle(recordingMetadata.getVin().getVin()));
        }

        // update is executed on main SWT thread
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                loadRecordingAndUpdateHmi(recordingData, isUnitChanged);
            }
        });
        startRecordingLoaderWorkerThread(recordingData);
    }

    /**
     * Active only when the "Playback.filter.recording" property is non-zero. The filter button is
     * refreshed when filter signals are selected and the old and new recordings have different
     * numbers of signal configurations.
     */
    private void setFilterIcon(RecordingMetaVehicleFile recordingData) {
        boolean  useFileManager = (PropertyManager.getIntProperty("Playback.filter.recording", 0) != 0);
        if (useFileManager) {
            commandBar.changeImageAfterSwitchTab();
            if (!(filterDisplayData.getSelectedFilterSignals().isEmpty())) {

                if (!(currentlyLoadedRecording.getMetaData().getLiveDisplayConfiguration().
                        getSignalLiveDisplayConfigurations().size() ==
                            recordingData.getMetaData().getLiveDisplayConfiguration()
                            .getSignalLiveDisplayConfigurations().size())) {

                    commandBar.refreshFilterbutton();
                }
            }
        }
    }

    /**
     * The current recording is cleared for the length of the load; loadingComplete sets it again
     * on success. Until then the previous and next buttons see no loaded recording.
     */
    private void loadRecordingAndUpdateHmi(RecordingMetaVehicleFile recordingData, boolean isUnitChanged) {
        currentlyLoadedRecording = null;

        this.strCurrentPlaybackFileName = createNewRecordingName(recordingData);
        this.strCurrentPlaybackFileDescription = recordingData.getVehicleFile().getDescription();

        commandBar.setRecordingName(this.strCurrentPlaybackFileName, this.strCurrentPlaybackFileDescription);
        // Pale gold marks an archive recording and white a normal one, following the archive flag
        // as it stands now.
        commandBar.setBackground(themeEngine.getColor
                (PlaybackFileManagerEvent.isArchiveRecording() ? ThemeColor.PALE_GOLD : ThemeColor.WHITE));
        commandBar.setColorPlaybackCommandBar(PlaybackFileManagerEvent.isArchiveRecording());

        HmiApplication hmiApp = getHmiApplication();
        removeNotRespondingSigFromMetaData(recordingData, isUnitChanged, hmiApp);
    }

    /**
     * Makes sure both application view singletons exist, creating them if needed. For non-DL tools
     * running a fake connection, or whose extension prefix contains "c", it shows the DTC screen,
     * may open the not-responding popup and strips the not-responding signals from the metadata.
     */
    private void removeNotRespondingSigFromMetaData(RecordingMetaVehicleFile recordingData,
                           boolean isUnitChanged, HmiApplication hmiApp) {
        boolean bRemoveDLAppView = false;
        DataLoggerApplicationView appView =
                DataLoggerApplicationView.getSingleton(toolType == ToolType.CFR);
        DataLoggerRdApplicationView appViewRd =
                DataLoggerRdApplicationView.getSingleton(toolType == ToolType.CFR);
        // If a singleton created here turns out to be the application's current view, both
        // singletons are removed at the end of the method.
        if( appView == null ) {
            appView = DataLoggerApplicationView.createSingleton(getParent(), toolType == ToolType.CFR, null);
            if (appView != null && hmiApp.getHmiApplicationView() == appView) {
                bRemoveDLAppView = true;
            }
        }
        if( appViewRd == null ) {
            appViewRd = DataLoggerRdApplicationView.createSingleton(getParent(), toolType == ToolType.CFR, null);
            if (appViewRd != null && hmiApp.getHmiApplicationView() == appViewRd) {
                bRemoveDLAppView = true;
            }
        }

        if (!toolType.equals(ToolType.DL) &&
                (Common.checkFakeConnection() || (toolType.getExtensionPrefix()).contains("c"))) {
            appView.showCfrDtcScreen(true);
            // For these tools the shown name becomes the raw recording file name, replacing the
            // generated name.
            this.strCurrentPlaybackFileName = recordingData.getMetaData().getRecordingFileName();
            // The popup is skipped during a unit-change reload so the same list is not shown twice
            // for one recording.
            if (!isUnitChanged) {
                // Create a new pop up which shall display List of all the PIDs not responding in PlayBack mode
                String strMetaFileName = recordingData.getMetaData().getRecordingFileName();
                DetermineHmiRDStrategy.getStrategyHelper
                    (toolType.equals(ToolType.CFR)).displayNotRespondedPidPopup(strMetaFileName);
            }
            // The metadata is changed in place before the loader thread starts, so the removed
            // signals are never loaded.
            recordingData.setMetaData(removeNotrespondingSignal(recordingData.getMetaData()));
        }
        if (bRemoveDLAppView) {
            if (appView != null)
                appView.removeSingleton();
            if (appViewRd != null)
                appViewRd.removeSingleton();
        }
    }


    /**
     * Start recording loader worker thread to load the recording
     * @param recordingData the recording to load.
     */
    public void startRecordingLoaderWorkerThread(RecordingMetaVehicleFile recordingData) {

        // Any open filter popup is disposed so it does not act on the old recording. A recording
        // whose description marks it as an archive sets the archive flag before loading.
        if (filterDisplayObject != null) {
            filterDisplayObject.dispose();
        }
        boolean checkArchive = ((recordingData.getVehicleFile().getDescription() != null) &&
                (recordingData.getVehicleFile().getDescription().equals(ARCHIVE_DESCRIPTION)));
        if (checkArchive) {
            PlaybackFileManagerEvent.setArchiveRecording(true);
        }

        RecordingLoaderWorker recordingLoaderWorker = new RecordingLoaderWorker(recordingData);
        // The listener is attached before the thread starts, so events raised early in the load
        // still reach it.
        recordingLoaderWorker.addRecordingLoaderWorkerListener(this.recordingLoaderWorkerListener);
        recordingLoaderThread = new HmiThread(recordingLoaderWorker, "PlaybackScreen.recordingLoaderThread");
        recordingLoaderThread.start();
        HmiApplication hmiApplication = this.getHmiApplication();
        // Any tool type other than DL is treated as CFR here, and the DTC screen is shown on
        // whichever view is current.
        boolean isCFR = !toolType.equals(ToolType.DL) ;
        if (isCFR) {
            showCfrDtcScreen(hmiApplication);
        }
        // The archive-loaded flag is set only after the loader has started; loadRecording cleared
        // it before.
        if (checkArchive) {
            PlaybackFileManagerPopup.isArchiveRecordingLoaded(true);
        }
    }

    /**
     * This method is used to show CFR DTC tab to display the DTC information from recording selected in Playback Tab.
     * @param hmiApplication
     */
    private void showCfrDtcScreen(HmiApplication hmiApplication) {
        // Only a view that is the application's current view shows the DTC screen; a singleton
        // that exists but is not current is left alone.
        DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(this.toolType == ToolType.CFR);
        DataLoggerRdApplicationView appViewRd =
                DataLoggerRdApplicationView.getSingleton(this.toolType == ToolType.CFR);

        if (appView != null && hmiApplication.getHmiApplicationView() == appView) {
            appView.showCfrDtcScreen();
        }
        if (appViewRd != null && hmiApplication.getHmiApplicationView() == appViewRd) {
            appViewRd.showCfrDtcScreen();
        }
    }

    /**
     * Builds the names of the recordings in the group for the navigation dropdown.
     * @return the recording names
     */
    public String[] addRecordingsToFileNavigationDropDown() {
        // Missing metadata is loaded first because createNewRecordingName needs the VIN and the
        // file name. The names follow the order of recordingsGroup, so a dropdown selection index
        // maps directly to a group index.
        List<String> recordingList = new ArrayList<String>();
        for (RecordingMetaVehicleFile recording : this.recordingsGroup) {
            if (recording.getMetaData() == null) {
                recording.setMetaData(RecordingMetadataHelper.loadMetadata(recording.getVehicleFile()));
            }
            recordingList.add(createNewRecordingName(recording));
        }
        String[] recordingArr = new String[recordingList.size()];
        recordingArr = recordingList.toArray(recordingArr);
        disablePlayBackFilterIfNoRecording();
        return recordingArr;
    }

    /**
     * With no recordings there is nothing to filter, so the filter button is disabled.
     */
    private void disablePlayBackFilterIfNoRecording() {

        if(recordingsGroup.isEmpty()) {

            this.commandBar.setEnabled(DlPlaybackCommandBarImpl.FILTER_DISPLAY, false);
        }
    }


    /**
     *Removes the signals of not responding modules from the recording metadata
     *@param recordingMetadata
     *@return the updated metadata
     */
    public RecordingMetadata removeNotrespondingSignal( RecordingMetadata recordingMetadata) {
        // Derives the DTC file name by replacing ".cjson" with ".cdtc", so "run1.cjson" becomes
        // "run1.cdtc". Signal IDs listed for any not-responding module are matched
        // case-insensitively against the configured signals. Matching entries are removed from the
        // map itself through its key set, and the same metadata object is returned. A null or
        // empty module list leaves it unchanged.
        List<String> notRespondedSignals = new ArrayList<String>();

        Map<Signal, SignalLiveDisplayConfiguration> signalConfigMap =
                recordingMetadata.getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations();
        String strCDTCFileName = recordingMetadata.getRecordingFileName();
        strCDTCFileName = strCDTCFileName.replace(".cjson", ".cdtc");

        Map<String, List<String>> notRespondedModules = DataLoggerHelper.getModuleNotRespondList(strCDTCFileName);

        if (notRespondedModules != null && !notRespondedModules.isEmpty()) {

            for (Map.Entry<String, List<String>> notRespondedModule : notRespondedModules.entrySet()) {
                        notRespondedSignals.addAll(notRespondedModule.getValue());
                    }

            List<Signal> listOfSignals = new ArrayList<Signal>();

            for (Signal signal : signalConfigMap.keySet()) {
                for (String nrSignal : notRespondedSignals) {
                    if (nrSignal.equalsIgnoreCase(signal.getSignalId())) {
                        listOfSignals.add(signal);
                        break;
                    }
                }
            }
            signalConfigMap.keySet().removeAll(listOfSignals);
            recordingMetadata.getLiveDisplayConfiguration().setSignalLiveDisplayConfigurations(signalConfigMap);

        }
        return recordingMetadata;
    }


    /**
     * Builds "VIN_date_RECn", where the date uses the pattern MMM_dd_yyyy_hh:mm:ssa, a 12-hour
     * clock with an AM/PM marker. The month abbreviation and the marker follow the default locale.
     * The sequence number of the vehicle file comes last, so sequence 7 ends the name with
     * "_REC7".
     */
    private String createNewRecordingName(RecordingMetaVehicleFile recordingData) {
        RecordingMetadata recordingMetadata = recordingData.getMetaData();
        StringBuffer buffer = new StringBuffer();
        buffer.append(recordingMetadata.getVin().getVin());
        buffer.append("_");
        Date recordDate = RecordingUtils.getRecordingDate(recordingData.
                getMetaData().getRecordingFileName());
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM_dd_yyyy_hh:mm:ssa");
        buffer.append(dateFormat.format(recordDate));
        buffer.append("_REC");
        buffer.append(recordingData.getVehicleFile().getVehicleFileId().getSequenceNumber());
        return buffer.toString();
    }

    /**
     * Is the recording currently being loaded.
     * @return true if a recording is loading otherwise false if there isn't a thread or it's not alive
     */
    private boolean isRecordingLoading() {
        // A loader thread that has finished counts as not loading, even though the field still
        // holds it.
        return (recordingLoaderThread != null) && recordingLoaderThread.isAlive();
    }

    /**
     * disposes the playback bar (if it's present)
     */
    public void disposePlaybackBar() {
        // Safe to call repeatedly; the field is nulled so later checks see no bar.
        if(playbackBar != null) {
            playbackBar.dispose();
            playbackBar = null;
        }
    }

    /**
     * create the playback bar
     */
    public void createPlaybackBar() {
        // The range set by initialisePlaybackVariablesRealMode is used, and the formatter divides
        // by 1E06 to show microseconds as seconds. The field is assigned before
        // getPlaybackBarOffset runs, because that method returns 0 while playbackBar is null.
        if (!this.isDisposed()) {
            playbackBar = new PlaybackBar(this,  //
                    SWT.NONE,  //
                    playbackBarMinMicroSeconds,  //
                    playbackBarMaxMicroSeconds,
                    new PlaybackBarValueFormatter(1E06));
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = SWT.FILL;
            gd.horizontalIndent = getPlaybackBarOffset();
            playbackBar.setLayoutData(gd);
            playbackBar.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent selectionEvent) {
                    onPlaybackBarSelection(selectionEvent);
                }
            });
        }
    }

    /**
     * Calculates the offset to apply in order to align the playback bar with the plots'
     * plot area.
     * @return
     */
    private int getPlaybackBarOffset() {
        // Gives the horizontal indent that lines the bar up with the plotting region. The plotting
        // region is the plot area width minus its Y-axis width, and the indent is the container
        // width minus that region minus 32. For a container of 1000, an area of 900 and an axis of
        // 80, that is 1000 - 820 - 32 = 148.
        int newWidth = 0;
        if ((xyplotContainer != null) && (playbackBar != null)) {
            XyPlotArea area = xyplotContainer.getXyPlotArea();
            if (area != null) {
                newWidth = area.getSize().x - area.getXYplotYAxisAreaWidth();
                newWidth = xyplotContainer.getSize().x - newWidth - 32;
            }
        }
        return newWidth;
    }

    /**
     * Initialises the variables associated with playback mode on loading a recording (on a real target).
     */
    public void initialisePlaybackVariablesRealMode(Recording recording, LiveDisplayConfiguration liveDisplayConfig) {
        // The first-sample timestamp is worked out only for the debug log. The playback bar runs
        // from minus the pre-trigger duration up to the playback duration minus the pre-trigger
        // duration, in microseconds. A pre-trigger of 5 and a duration of 30 give -5000000 to
        // 25000000. Both values are cast to int.
        RecordingData recordingData = recording.getRecordingData();

        LOG.debug("Calculating playback duration...");

        long recordingLastSampleTimestampMicroSeconds = recordingData.getRecordLastSampleTime();
        long recordingTriggerSampleTimestampMicroSeconds = recordingData.getRecordStartTimeStamp();
        long recordingFirstSampleTimestampMicroSeconds = recordingTriggerSampleTimestampMicroSeconds
                - (long) TimeConverter.secondsToMicroSeconds(liveDisplayConfig.getPreTriggerDuration());

        playbackDurationSec = liveDisplayConfig.getPlaybackDuration();

        LOG.debug("recordingFirstSampleTimestampMicroSeconds:{} recordingLastSampleTimestampMicroSeconds:{} recordingTriggerSampleTimestampMicroSeconds:{} playbackDurationSec:{}",
                recordingFirstSampleTimestampMicroSeconds, recordingLastSampleTimestampMicroSeconds,
                recordingTriggerSampleTimestampMicroSeconds, playbackDurationSec);

        playbackBarMinMicroSeconds = (int) TimeConverter.secondsToMicroSeconds(-liveDisplayConfig.getPreTriggerDuration());
        playbackBarMaxMicroSeconds =
                (int) TimeConverter.secondsToMicroSeconds(playbackDurationSec - liveDisplayConfig.getPreTriggerDuration());

        LOG.debug("playbackBarMinMs:{} playbackBarMaxMs:{}", playbackBarMinMicroSeconds, playbackBarMaxMicroSeconds);
    }

    /**
     * Updates the state of the next and previous buttons depending on the current recording.
     */
    private void updatePrevNextButtonState() {

        // Previous is enabled when the current index is above 0, and next when it is below the
        // last index. With no recording loaded, next is enabled for any non-empty group. A loaded
        // recording that is missing from the group gives index -1, which disables previous and
        // enables next whenever the group is non-empty.
        boolean enablePreviousRecording;
        boolean enableNextRecording;

        if (currentlyLoadedRecording != null) {
            int currentRecordingIndex = getRecordingIndex(currentlyLoadedRecording);
            enablePreviousRecording = 0 < currentRecordingIndex;
            enableNextRecording = currentRecordingIndex < recordingsGroup.size() - 1;

        } else {
            enablePreviousRecording = false;
            enableNextRecording = !recordingsGroup.isEmpty();
        }
        if (!this.commandBar.isDisposed()) {
            this.commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_PREVIOUS_RECORDING, enablePreviousRecording);
            this.commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_NEXT_RECORDING, enableNextRecording);
        }

    }

    /**
     * A dropdown choice clears the filter state and is loaded by sending a retrieval event to this
     * screen only, which leads to recordingRetrieval.
     */
    private void updateRecordingsSelectedInDropDown(
            RecordingMetaVehicleFile recordingMetaVehicleFile) {

        if (ARCHIVE_DESCRIPTION.equals(recordingMetaVehicleFile
                .getVehicleFile().getDescription())) {
            PlaybackFileManagerEvent.setArchiveRecording(true);
        }
        boolean  useFileManager = (PropertyManager.getIntProperty("Playback.filter.recording", 0) != 0);
        if (useFileManager) {
            commandBar.changeImageAfterSwitchTab();
        }
        filterDisplayData.setRecordingBeforeFilter(null);
        filterDisplayData.setSelectedFilterSignals(new ArrayList<HmiSignal>());
        List<RecordingRetrievalListener> retrievalListeners = new ArrayList<RecordingRetrievalListener>();
        retrievalListeners.add(this);
        RecordingRetrievalEvent recordingRetrievalEvent = new RecordingRetrievalEvent(
                this, recordingMetaVehicleFile);
        RecordingRetrievalEvent.notifyRecordingRetrieval(
                retrievalListeners, recordingRetrievalEvent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void playbackStateChanged(final PlaybackState playbackState) {
        // update must run on SWT main thread
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // syncExec makes the worker thread wait until the state is stored and the buttons
                // are updated on the SWT thread.
                DlPlaybackScreenImpl.this.playbackState = playbackState;
                updateButtonAndZoomControls();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void playbackPositionChanged(final double position) {
        // update must run on SWT main thread
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // The position is applied under the hmiSignals lock so the signal list cannot be
                // swapped or sorted while values at that time are read.
                synchronized (hmiSignals) {
                    updatePosition(position);
                }
                if (xyplotContainer != null && !xyplotContainer.isDisposed()) {
                    xyplotContainer.zoomShiftPlayBackTimeAxis();
                }
                // After the time axis shifts, the high-resolution buffers are resynced to the new
                // visible window.
                if (measurementModuleDataParser != null && measurementModuleDataParser.isParserInitialised()) {
                    measurementModuleDataParser.syncDataBuffersWithXVisibleRange();
                }
            }
        });
    }

    /**
     * Update the position of play back, relevant UI components will be updated.
     * This must be executed on SWT main thread.
     */
    private void updatePosition(double position) {
        // Each view is updated only if it exists and is not disposed. It gets the values at the
        // position and moves its X indicator there; the table only records the position.
        if (xyplotContainer != null && !xyplotContainer.isDisposed()) {
            updateAcronymnAtPositionForXyPlot(xyplotContainer.getXyPlotSeriesList(), position);
            xyplotContainer.setXIndicatorPosition(position);
        }
        if (digitalWidgetsContainer != null && !digitalWidgetsContainer.isDisposed()) {
            updateAcronymnAtPositionForDigital(position);
            digitalWidgetsContainer.setXIndicatorPosition(position);
        }
        if (tableViewScreen != null && !tableViewScreen.isDisposed()) {
            tableViewScreen.getTableViewScreenUtil().setxPosition(position);
        }

        // The playback bar is not moved while the user is dragging it (SEEKING), so the drag is
        // not overridden by the worker's reported position.
        if (checkPlaybackState()) {
            playbackBar.setSeekPosition(position);
        }


    }

    /**
     * True when the state is not SEEKING and a live playback bar exists.
     */
    private boolean checkPlaybackState() {
        return playbackState != PlaybackState.SEEKING && playbackBar != null && !playbackBar.isDisposed();
    }

    /**
     * Switches the state of the buttons depending on the playback state. Assumes UI is updated
     * on SWT main thread.
     */
    private void updateButtonAndZoomControls() {
        // Maps the playback state to button states. At the beginning only the forward buttons
        // work, at the end only the backward ones. While playing, both play buttons stay enabled
        // so a second press doubles speed, and the step buttons are disabled. Any other state,
        // such as UNLOADED, LOADING or SEEKING, disables all transport buttons, Clear and the zoom
        // bar.
        boolean enableClear = true;
        boolean enablePlayBackwards, enableStepBackwards, enablePause;
        boolean enableStepForwards, enablePlayForwards;
        boolean zoomBarState;

        switch (playbackState) {
            case PAUSED_BEGINNING:
                enablePlayBackwards = false;
                enableStepBackwards = false;
                enablePause = false;
                enableStepForwards = true;
                enablePlayForwards = true;
                zoomBarState = true;
                break;
            case PAUSED:
                enablePlayBackwards = true;
                enableStepBackwards = true;
                enablePause = false;
                enableStepForwards = true;
                enablePlayForwards = true;
                zoomBarState = true;
                break;
            case PAUSED_END:
                enablePlayBackwards = true;
                enableStepBackwards = true;
                enablePause = false;
                enableStepForwards = false;
                enablePlayForwards = false;
                zoomBarState = true;
                break;
            case PLAYING_FORWARDS:
            case PLAYING_FORWARDS_TWICE:
            case PLAYING_BACKWARDS:
            case PLAYING_BACKWARDS_TWICE:
                enablePlayBackwards = true;
                enableStepBackwards = false;
                enablePause = true;
                enableStepForwards = false;
                enablePlayForwards = true;
                zoomBarState = true;
                break;
            default:
                enablePlayBackwards = false;
                enableStepBackwards = false;
                enablePause = false;
                enableStepForwards = false;
                enablePlayForwards = false;
                enableClear = false;

                zoomBarState = false;
                break;
        }

        if (!this.commandBar.isDisposed()) {
            this.commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_PLAY_BACKWARDS, enablePlayBackwards);
            this.commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_STEP_BACKWARDS, enableStepBackwards);
            this.commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_PAUSE, enablePause);
            this.commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_STEP_FORWARDS, enableStepForwards);
            this.commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_PLAY_FORWARDS, enablePlayForwards);
            this.commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_CLEAR, enableClear);
            this.commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_ZOOM_BAR, zoomBarState);
            // The filter, table and XY buttons are first enabled here; the two helpers below
            // disable them again when the group is empty, so they must run afterwards.
            this.commandBar.setEnabled(DlPlaybackCommandBarImpl.FILTER_DISPLAY, true);
            this.commandBar.setEnabled(DlPlaybackCommandBarImpl.TABLEVIEW_DISPLAY, true);
            this.commandBar.setEnabled(DlPlaybackCommandBarImpl.XYPLOT_DISPLAY, true);

            disablePlayBackFilterIfNoRecording();
            disableTableandXYPlotViewIfNoRecording();
            commandBar.setPlaybackState(playbackState);
            // The previous and next buttons are recomputed last so they reflect the group rather
            // than the playback state.
            updatePrevNextButtonState();
        }
    }

    /**
     * This method is used to disable Table and XyPlotView button when no recording is avaiable
     */
    private void disableTableandXYPlotViewIfNoRecording() {
         // Applies only when table view is enabled; with no recordings, both the table and the XY
         // view buttons are turned off.
         if (isTableViewEnabled() && (recordingsGroup.isEmpty())) {
             this.commandBar.setEnabled(DlPlaybackCommandBarImpl.TABLEVIEW_DISPLAY, false);
             this.commandBar.setEnabled(DlPlaybackCommandBarImpl.XYPLOT_DISPLAY, false);
         }
    }

    /**
     * handles the user input from the playback bar.
     */
    private void onPlaybackBarSelection(SelectionEvent selectionEvent) {
        // The bar's selection detail marks the drag phase: 0 starts a seek, 1 moves it, and any
        // other value ends it. Every phase passes the bar's current position, and nothing happens
        // without a worker.
        double seekPosition = playbackBar.getSeekPosition();
        if(hmiUpdateWorker !=null){
            if (selectionEvent.detail == 0) {
                hmiUpdateWorker.seekStarted(seekPosition);
            } else if (selectionEvent.detail == 1) {
                hmiUpdateWorker.seekPosition(seekPosition);
            } else {
                hmiUpdateWorker.seekEnded(seekPosition);
            }
        }
    }

    /**
     * Add a recording [first check if it's not already in the group]
     * @param recordingData a recording
     */
    public void addRecordingToGroup(RecordingMetaVehicleFile recordingData) {
        // Null is ignored. A recording counts as a duplicate when its vehicle file equals one
        // already in the group. A new recording marks the group as changed, clears the filter
        // state, re-sorts the group and refreshes the previous and next buttons.
        if (recordingData != null) {
            LOG.info("Adding \"{}\" to recording group", recordingData.getVehicleFile().getVehicleFileId().getFileName());
            int currentRecordingIndex = getRecordingIndex(recordingData);
            if (currentRecordingIndex == -1) {
                // Add the loaded recording to the recording group
                recordingsGroup.add(recordingData);
                newRecordingAddedToGroup = true;
                filterDisplayData.setRecordingBeforeFilter(null);
                filterDisplayData.setSelectedFilterSignals(new ArrayList<HmiSignal>());
                // sort them
                Collections.sort(recordingsGroup, new RecordingMetaVehicleFileComparator());
                // update the button availability
                updatePrevNextButtonState();
            }

            LOG.info("Recording group contains {} recordings.", recordingsGroup.size());
        }
    }

    /**
     * Returns 0 if the group list is ever null.
     */
    public int getRecordingCount() {
        int recordingCount = 0;
        if (recordingsGroup != null) {
            recordingCount = recordingsGroup.size();
        }
        return recordingCount;
    }

    @Override
    public TableViewScreen getTableViewScreen() {
        return tableViewScreen;
    }

    public void onPlaybackScreenTabSelected() {
        // Mark the application baton as lock free
        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance("G1823197");
        applicationBatonListener.setLockFreeStatus(true);
        LOG.info("Playback screen has been selected...");
        ScreenCapture.setPlaybackSelected(true);
        filterDisplayData.setRecordingBeforeFilter(null);
        filterDisplayData.setSelectedFilterSignals(new ArrayList<HmiSignal>());
        // The full sweep runs only when no load is in progress and the CFR flag is not set.
        // Otherwise the tab count and dropdown are refreshed from the current group.
        if ((!isRecordingLoading()) && !isCFRClosed) {

            try {
                // sweep the recording folder for the available recordings
                Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles = RecordingUtils
                        .getAvailableRecordingData(toolType, false);
                LinkedList<RecordingMetaVehicleFile> recordingsGroupToLoadInitially =
                        new LinkedList<RecordingMetaVehicleFile>();
                File recordingDirectory = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
                File archiveRecordingDirectory =
                        CommandUtil.invokeCommand(new GetRecordingArchiveWorkingDirectory());
                for (RecordingMetaVehicleFile recordingMetadataUpdated : allAvailableRecordingMetaVehicleFiles) {
                    recordingsGroupToLoadInitially.add(recordingMetadataUpdated);
                }
                // Refreshes the popup's archive-loaded flag before the group is rebuilt; the
                // return value is not used here.
                checkArchiveRecordingLoaded();

                Collections.sort(recordingsGroupToLoadInitially, new RecordingMetaVehicleFileComparator());
                // The group is replaced by the sorted sweep result, so it now holds exactly the
                // recordings found on disk.
                this.recordingsGroup = recordingsGroupToLoadInitially;
                createFileNavigationDropdown();

                recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
                boolean  useFileManager = (PropertyManager.getIntProperty("Playback.filter.recording", 0) != 0);
                if (useFileManager) {
                    commandBar.changeImageAfterSwitchTab();
                }

                // With a loaded recording the index is the last position; without one it stays -1.
                // getDataFromRecordingsGroup then takes the last element in both cases, so the
                // newest recording in sort order is chosen whenever the group is non-empty.
                int index = -1;
                if (!recordingsGroup.isEmpty()) {
                    index = checkingCurrentRecordInGroup();
                }
                RecordingMetaVehicleFile recordingMetadata = getDataFromRecordingsGroup(index);
                if (recordingMetadata != null) {
                    playbackLayout.checkCurrentAndPreviousRecConf(useFileManager, recordingMetadata);
                }

                checkRecordingData(recordingDirectory, archiveRecordingDirectory, recordingMetadata);
                // The CFR intro flag is cleared after each sweep and the current archive view is
                // reset.
                isCFRIntroContinue(false);
                FileManagerCurrentArchiveView.setCurrentArchive(null, null);
            }
            catch (NoSuchElementException e) {
                LOG.error("Recording group contains no recordings!", e);
            }
            updatePrevNextButtonState();
        } else{
            reDrawPlaybackTab();
            createFileNavigationDropdown();
            boolean  useFileManager = (PropertyManager.getIntProperty("Playback.filter.recording", 0) != 0);
            if (useFileManager) {
                commandBar.changeImageAfterSwitchTab();
            }
            recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
            if (!recordingsGroup.isEmpty()) {
                checkingCurrentRecordInGroup();
            }

        }

        PlaybackFileManagerPopupHelper.isFromDTC(false);
    }

    /**
     * Returns null for an empty group. With a loaded recording it indexes directly, so the caller
     * must pass a valid index in that case; without one it returns the last recording.
     */
    public RecordingMetaVehicleFile getDataFromRecordingsGroup(int index) {
        return (recordingsGroup.isEmpty()) ? null : (currentlyLoadedRecording != null) ?
                recordingsGroup.get(index) : recordingsGroup.getLast();
    }

    /**
     * Updates the recording count shown on the playback tab.
     */
    public void reDrawPlaybackTab() {
        // Only the DL tool updates the tab here. The application view singleton is expected to
        // exist, and the count shown is the size of the group.
        if (toolType.equals(ToolType.DL)) {
            DataLoggerApplicationView appView =
                    DataLoggerApplicationView.getSingleton(this.toolType == ToolType.CFR);
            PlaybackTabItem pbTab = appView.getPlayBackTabItem();
            if (pbTab != null) {
                pbTab.setRecordingCount(recordingsGroup.size());
                pbTab.redraw();
            }
        }
    }

    /**
     * Returns the last index when a recording is loaded and -1 otherwise. In both cases it shows
     * the last recording's name in the dropdown, so the group must not be empty, because getLast
     * throws on an empty list.
     */
    public int checkingCurrentRecordInGroup() {
        int index = -1;
        if (currentlyLoadedRecording != null) {
            index = recordingsGroup.size() - 1;
        }
        recordingNavigationDropDown.setText(createNewRecordingName(recordingsGroup.getLast()));
        return index;
    }

    /**
     * The selection listener is added only the first time the dropdown is fetched, so repeated
     * calls do not stack listeners. The dropdown is re-enabled if something disabled it.
     */
    private void createFileNavigationDropdown() {
        if (recordingNavigationDropDown == null) {
            recordingNavigationDropDown = commandBar.getRecordingNavigationDropDown();
            recordingNavigationDropDown.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    updateRecordingsSelectedInDropDown(recordingsGroup.get
                            (recordingNavigationDropDown.getSelectionIndex()));
                }
            });

        }
        if(!commandBar.getRecordingNavigationDropDown().isEnabled()) {
            commandBar.getRecordingNavigationDropDown().setEnabled(true);
        }
    }

    /**
     * Only records that a load was started; see loadRecording.
     */
    public void setRecordLoadedFlag(boolean recordLoaded) {
        recordLoadedFlag = recordLoaded;
    }

    public boolean getRecordLoadedFlag() {
       return recordLoadedFlag;
    }

    /**
     * Returns true if hmiSignals contains any signal whose ID contains PVT (case-insensitive)
     */
    private boolean hasPvtSignals() {
        // Returns true for the first non-null signal whose ID contains "PVT" in any letter case,
        // so "pvt_pressure" matches. Null signals and null IDs are skipped. The scan holds the
        // hmiSignals lock.
        if (hmiSignals == null) {
            return false;
        }
        synchronized (hmiSignals) {
            for (HmiSignal signal : hmiSignals) {
                if (signal == null) {
                    continue;
                }
                String hmiSignal = signal.getSignalID();

                if (hmiSignal != null && hmiSignal.toUpperCase().contains("PVT")) {
                    LOG.info("PVT signal found : {}", hmiSignal);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The PVT filter button is shown only when the current signals include a PVT signal; this runs
     * whenever the signal lists are replaced.
     */
    private void updatePvtFilterVisibility() {
        boolean visible = hasPvtSignals();
        LOG.info("PVT Visible = {}", visible);
        if (commandBar != null) {
            commandBar.setPvtFilterVisible(visible);
        }
    }
    /**
     * Clears the filter state and returns the loaded recording, or else the last one in the group.
     * It throws NoSuchElementException when nothing is loaded and the group is empty.
     */
    public RecordingMetaVehicleFile getAvailableRecordingData() {
        filterDisplayData.setRecordingBeforeFilter(null);
        filterDisplayData.setSelectedFilterSignals(new ArrayList<HmiSignal>());
        if (currentlyLoadedRecording != null) {
            return currentlyLoadedRecording;
        } else {
            return recordingsGroup.getLast();
        }
    }

    /**
     * Chooses what to do after a sweep. Any non-null recording is loaded by one of the first three
     * branches, so the file-manager and recover branches run only when the group was empty.
     */
    private void checkRecordingData(File recordingDirectory, File archiveRecordingDirectory,
                                    RecordingMetaVehicleFile recordingMetadata) {

        // The CFR DTC screen is hidden first; loading a recording shows it again for non-DL tools.
        DetermineHmiRDStrategy.getStrategy(DetermineHmiRDStrategy.isCFRRunning()).showCfrDtcScreen(false);
        Map<File, ArchiveRecordingInfo> availableArchiveRecordingDataMap =
                RecordingUtils.getArchiveAvailableRecordingData(toolType, false, null);

        // Load Last record selected or new recording added. first time playback tab loaded
        if ((recordingMetadata != null) && ((currentlyLoadedRecording == null) || (newRecordingAddedToGroup))) {
            newRecordingAddedToGroup = false;
            LOG.info("New recording has been added to the group, loading the latest recording...");
            loadRecording(recordingMetadata, isUserUnitChanged);
        }
        // To load archive recordings to load the record selected from archive
        else if ((!newRecordingAddedToGroup)
                && (currentlyLoadedRecording != null)
                && (currentlyLoadedRecording.getVehicleFile().getDescription() != null)
                && (ARCHIVE_DESCRIPTION.equals(currentlyLoadedRecording.getVehicleFile().getDescription()))
                && (recordingMetadata != null)) {
            loadRecording(recordingMetadata, isUserUnitChanged);
        }
        // To open the current recording selected
        else if ((recordingMetadata != null) && (newRecordingAddedToGroup == false)) {
            LOG.trace("Navigating to playback tab while a recovered current recording is loaded! ");
            loadRecording(recordingMetadata, isUserUnitChanged);
        }
        // To load archive files and recordings selected from file manager
        else if (availableArchiveRecordingDataMap != null && !availableArchiveRecordingDataMap.isEmpty() &&
                !isCFRIntroContinue && !DetermineHmiRDStrategy.getStrategy(DetermineHmiRDStrategy.isCFRRunning())
                    .isClosingExistingParameterSelectScreen()) {
            PlaybackFileManagerPopup.focusArchiveTab(true);
            ScreenCapture.setFileName(null);
            if (toolType.equals(ToolType.DL)) {
                showRecordingFileManagerPopup();
            } else if ((currentlyLoadedRecording == null ||
                        (currentlyLoadedRecording.getVehicleFile().getDescription() == null))
                        || !ARCHIVE_DESCRIPTION.equals(currentlyLoadedRecording.getVehicleFile().getDescription())) {
                if (toolType.equals(ToolType.CFR)) {
                    if (checkDeletedRecordingInCFR(recordingDirectory, archiveRecordingDirectory)) {
                        LOG.trace("Deleted CFR Recordings !");
                        PlaybackFileManagerUtils.setFocusArcEnableCurrent(true);
                    }
                    showRecordingFileManagerPopup();
                }
            }
        }
        // Offer to recover deleted recordings
        else if ((checkDeletedDLRecordings(recordingDirectory, archiveRecordingDirectory)) ||
                 (checkDeletedCFRRecordings(recordingDirectory, archiveRecordingDirectory))) {
            PlaybackFileManagerUtils.setArchiveFocus(true);
            showRecordingFileManagerPopup();
            String[] messages = { "playback.recover.deleted.recordings" };
            globalSettingsPopup = new SimplePopup("playback.recover", messages, "fdt.ok");
            globalSettingsPopup.doModal();
            ScreenCapture.setFileName(null);
        }
    }

    /**
     * Check for deleted CFR recording from the previous session
     */
    public static boolean checkDeletedRecordingInCFR(File recordingDirectory, File archiveRecordingDirectory) {

        // True only when the recording directory holds "*.crec_" files and the archive directory
        // exists and holds both "*.arc" and "*.crec" files. With a null directory filter,
        // FileUtils.listFiles does not descend into subdirectories.
        if ((!FileUtils.listFiles(recordingDirectory, new WildcardFileFilter("*.crec_"), null).isEmpty() &&
             archiveRecordingDirectory.isDirectory() &&
             !(FileUtils.listFiles(archiveRecordingDirectory, new WildcardFileFilter("*.arc"), null).isEmpty())) &&
             !(FileUtils.listFiles(archiveRecordingDirectory, new WildcardFileFilter("*.crec"), null).isEmpty())) {
            LOG.trace("There are deleted CFR recodings and not deleted CFR archives !");
            return true;
        } else  {
            return false;
        }
    }

    public RecordingMetaVehicleFile getCurrentlyLoadedRecording() {
        return this.currentlyLoadedRecording;
    }

    /**
     * Leaving the tab unloads a recording that came from an archive. The tab count is then
     * refreshed from a fresh sweep for this tool type.
     */
    public void onPlaybackScreenTabDeselected() {
        isPlaybackTabSelected = false;
        LOG.info("Playback screen has been deselected...");
        ScreenCapture.setPlaybackSelected(false);
        PlaybackFileManagerPopup.focusArchiveTab(false);
        if (PlaybackFileManagerEvent.isRecordingFromArchive()) {
            unloadCurrentRecording();
        }
        boolean isCFR = DetermineHmiRDStrategy.isCFRRunning();
        PlaybackTabItem pbTab = DetermineHmiRDStrategy.getStrategy(isCFR).getPlayBackTabItem();
        Set<RecordingMetaVehicleFile> availableRecordingDataSet =
                RecordingUtils.getAvailableRecordingData(toolType, true);
        pbTab.setRecordingCount(availableRecordingDataSet.size());
        pbTab.redraw();
    }

    /**
     * The data-acquisition callbacks from here down only log the event they receive; the views in
     * this class are fed through the update worker's callbacks.
     */
    @Override
    public void processCommsSample(VehicleCommsSample vehicleCommsSample) {
        LOG.info("VehicleCommsSample : {}", vehicleCommsSample);
    }

    @Override
    public void processError(ErrorEvent errorEvent) {
        LOG.info("ErrorEvent : {}", errorEvent);
    }

    @Override
    public void processNegativeResponse(NegativeResponseEvent negativeResponseEvent) {
        LOG.info("NegativeResponseEvent : {}", negativeResponseEvent);
    }

    @Override
    public void processNoResponse(NoResponseEvent noResponseEvent) {
        LOG.info("NoResponseEvent : {}", noResponseEvent);
    }

    @Override
    public void processRecording(RecordingEvent recordingEvent) {
        LOG.info("RecordingEvent : {}", recordingEvent);
    }

    @Override
    public void processTrigger(TriggerEvent triggerEvent) {
        LOG.info("TriggerEvent : {}", triggerEvent);
    }

    /**
     * The overrides below leave their interface methods empty on this screen.
     */
    @Override
    public void showLiveDisplayBusyScreen(boolean showScreen) {
    }

    @Override
    public void stopDataBufferThread() {

    }

    /**
     * Registered with the theme engine in create(), but a theme change has no effect here; colours
     * are set when the command bar is built and on each load.
     */
    public void themeChanged(ThemeEngineEvent e) {
    }

    @Override
    public void processMeasurementSample(MeasurementSample measurementSample) {
    }

    @Override
    public void processMeasurementEvent(MeasurementEvent mEvt) {
    }

    public void settingsMode(FdtPlotWidget plotWidget) {



        // The popup works in user units, while the signal stores MDX units. The display range, the
        // defaults and the trigger limits are converted before the popup opens. The trigger limits
        // are converted in place on the signal's own TriggerSettings, so they must be converted
        // back after the popup, as the end of the method does.
        XyPlotSeries selectedSeries = plotWidget.getActiveXyPlotSeries();

        HmiSignal hmiSignal = (HmiSignal) selectedSeries.getCustomData(HmiSignal.class.getName());

        List<ConverterState> states = new ArrayList<ConverterState>();
        Variable var = selectedSeries.getVariable();
        // State variables also pass their named states so the popup can offer them.
        if (var instanceof StateVariable) {
            states.addAll(((StateVariable) var).getStates().values());
        }

        double high = hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDisplayRangeHigh());
        double low = hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDisplayRangeLow());

        TriggerSettings triggers = hmiSignal.getTriggerSettings();
        triggers.setUpperLimit(hmiSignal.convertValueMdxToUserUnits(triggers.getUpperLimit()));
        triggers.setLowerLimit(hmiSignal.convertValueMdxToUserUnits(triggers.getLowerLimit()));

        // The default high and low appear twice, filling two pairs of range arguments with the
        // same values.
        SettingsProperties props = new SettingsProperties(
                high,
                low,
                hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeHigh()),
                hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeLow()),
                hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeHigh()),
                hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeLow()),
                triggers,
                null, hmiSignal.getLiteralFormatUnits());
        // VMM signals get their hardware range converted to user units on the instrumentation
        // settings. For PVT_PRESSURE it is rounded, so 12.6 becomes 13, and the properties are
        // rebuilt to include the instrumentation settings.
        if (hmiSignal instanceof VMMSignal) {
            double hardwareRange = hmiSignal.getDefaultHardwareRange();
            if (hmiSignal.getMDLItem().getSignalId().equalsIgnoreCase(PVT_PRESSURE)) {
                ((VMMSignal) hmiSignal).getInstrumentationSettings().
                               setHardwareRange(Math.round(hmiSignal.convertValueMdxToUserUnits(hardwareRange)));
            } else {
                ((VMMSignal) hmiSignal).getInstrumentationSettings().
                        setHardwareRange(hmiSignal.convertValueMdxToUserUnits(hardwareRange));
            }

            props = new SettingsProperties(
                    high,
                    low,
                    hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeHigh()),
                    hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeLow()),
                    hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeHigh()),
                    hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeLow()),
                    triggers, null,
                    ((VMMSignal) hmiSignal).getInstrumentationSettings(), hmiSignal.getLiteralFormatUnits());
        }

        String title = String.format(Translator.getMessage("datalogger.settings.title"), hmiSignal.getAcronym());
        SettingsPopup settingsPopup = new SettingsPopup(title, props, false, plotWidget.getPlotType(), states,
                                                        false, true, null, hmiSignal);
        // Changes made in the popup come back through updateYRange and updatePlotType on this
        // screen.
        settingsPopup.addSettingsUpdateListener(this);
        settingsPopup.doModal();
        // doModal blocks until the popup closes, so the limits go back to MDX units only after the
        // user is done with them.
        triggers.setUpperLimit(hmiSignal.convertValueUserToMdxUnits(triggers.getUpperLimit()));
        triggers.setLowerLimit(hmiSignal.convertValueUserToMdxUnits(triggers.getLowerLimit()));
    }


    @Override
    public void updateYRange(double highRange, double lowRange) {
        // Applies to the plot widget remembered by the settings command. The signal stores the new
        // range in MDX units and the series uses it in user units. The MDX range and the widget
        // order are stored under the signal ID in PlaybackLayout so the user's change can be
        // applied again.
        if (settingsWidget != null) {
            XyPlotSeries selectedSeries = ((FdtPlotWidget) settingsWidget).getActiveXyPlotSeries();
            HmiSignal hmiSignal = (HmiSignal) selectedSeries.getCustomData(HmiSignal.class.getName());
            double mdxHighRange = hmiSignal.convertValueUserToMdxUnits(highRange);
            double mdxLowRange = hmiSignal.convertValueUserToMdxUnits(lowRange);
            hmiSignal.setDisplayRangeHigh(mdxHighRange);
            hmiSignal.setDisplayRangeLow(mdxLowRange);

            selectedSeries.setYMinMax(lowRange, highRange, true);
            settingsWidget.updateYRange();

            UserChangedConfigurations userConfig = new UserChangedConfigurations();
            userConfig.setWidgetType(WidgetType.XY);
            userConfig.setOrder(xyplotContainer.getWidgetOrder(hmiSignal));
            userConfig.setHighRange(mdxHighRange);
            userConfig.setLowRange(mdxLowRange);
            PlaybackLayout.getUserSignalConfig().put(hmiSignal.getSignalID(), userConfig);
            PlaybackLayout.setOrderSignaMap((xyplotContainer.getOrderSignal()), false);
        }
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void updateTriggers(double upperLimit, double lowerLimit, RangeLimitsType triggerType,
                               boolean autoCapture, boolean beepFlag, boolean isTransition,
                               int selectedState, boolean stateNotEqualTo) {
    }


    @Override
    public void updatePlotType(boolean fillSelect, PlotSelectionType plotSelType) {
        // The fill choice gives FILL and any other choice gives LINE, set on both the series and
        // the signal. The widget is then transformed to the chosen plot type and the user
        // configuration is recorded.
        if (settingsWidget != null) {
            XyPlotSeries selectedSeries = ((FdtPlotWidget) settingsWidget).getActiveXyPlotSeries();
            HmiSignal hmiSignal = (HmiSignal) selectedSeries.getCustomData(HmiSignal.class.getName());
            selectedSeries.setPlotType(fillSelect ? XyPlotSeries.PlotType.FILL : XyPlotSeries.PlotType.LINE);
            hmiSignal.setPlotType(fillSelect ? XyPlotSeries.PlotType.FILL : XyPlotSeries.PlotType.LINE);
            settingsWidget.transformPlotType(plotSelType);
            updateUserConfig(plotSelType, hmiSignal, selectedSeries);
        }
    }

    private void updateUserConfig(PlotSelectionType plotSelType, HmiSignal hmiSignal, XyPlotSeries selectedSeries) {

        // Digital selections take their order from the digital container and set the digital flag
        // in the order map; every other type uses the plot container. Unlike updateYRange, the
        // range here is taken from the series' own Y limits.
        UserChangedConfigurations userConfig = new UserChangedConfigurations();
        userConfig.setWidgetType(getWidgetType(plotSelType));
        if (plotSelType == PlotSelectionType.DIGITAL) {
            userConfig.setOrder(digitalWidgetsContainer.getWidgetOrder(hmiSignal));
            userConfig.setHighRange(selectedSeries.getYMax());
            userConfig.setLowRange(selectedSeries.getYMin());
            PlaybackLayout.getUserSignalConfig().put(hmiSignal.getSignalID(), userConfig);
            PlaybackLayout.setOrderSignaMap((digitalWidgetsContainer.getOrderSignal()), true);
        } else {
            userConfig.setOrder(xyplotContainer.getWidgetOrder(hmiSignal));
            userConfig.setHighRange(selectedSeries.getYMax());
            userConfig.setLowRange(selectedSeries.getYMin());
            PlaybackLayout.getUserSignalConfig().put(hmiSignal.getSignalID(), userConfig);
            PlaybackLayout.setOrderSignaMap((xyplotContainer.getOrderSignal()), false);
        }
    }

    private WidgetType getWidgetType(PlotSelectionType plotSelType) {
        return DlPlaybackScreenImplHelper.getWidgetType(plotSelType);
    }

    @Override
    public void updateCaptureSettings(int duration, int preTriggerDuration) {
    }

    @Override
    public void setPreviousDurationSelection(int playbackDduration) {
    }



    @Override
    public void selectSignalWidget(FdtWidget widget) {


        // Selecting a widget deselects every other widget in both containers. Passing null
        // deselects all widgets in the container that does not hold the chosen one.
        if (widget instanceof FdtPlotWidget) {
            FdtPlotWidget plotWidget = (FdtPlotWidget) widget;
            xyplotContainer.deselectOtherPlots(plotWidget);
        } else {
            xyplotContainer.deselectOtherPlots(null);
        }

        if (widget instanceof LiveDisplayDigitalWidget) {
            LiveDisplayDigitalWidget digitalWidget = (LiveDisplayDigitalWidget) widget;
            digitalWidgetsContainer.deselectOtherDigitalWidget(digitalWidget);
        } else {
            digitalWidgetsContainer.deselectOtherDigitalWidget(null);
        }


        selectedWidget = (LiveDisplayWidget) widget;

        // If a series of the selected widget carries a "TIMESTAMP_POSITION" value, playback jumps
        // there with a full start, move and end seek, the same sequence a playback-bar drag
        // produces. Only the first such series is used, and nothing happens while seeking or
        // without a worker.
        List<XyPlotSeries> xyPlotSeriesList = selectedWidget.getXyPlotSeries();
        for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
            Double relativeTimestamp = (Double) xyPlotSeries.getCustomData("TIMESTAMP_POSITION");
            if (relativeTimestamp != null && hmiUpdateWorker != null && checkPlaybackState()) {
                hmiUpdateWorker.seekStarted(relativeTimestamp);
                hmiUpdateWorker.seekPosition(relativeTimestamp);
                playbackBar.setSeekPosition(relativeTimestamp);
                hmiUpdateWorker.seekEnded(relativeTimestamp);
                break;
            }
        }

        // The command bar enables the buttons that apply to the type of widget now selected.
        commandBar.updateButtonState(selectedWidget);
    }

    @Override
    public void postSignalRemovedActions() {
        // Removing a signal can change the plot area width, so the bar's indent is recomputed, the
        // screen is laid out again and the X indicator is redrawn at its position.
        if (playbackBar != null && !playbackBar.isDisposed()) {
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = SWT.FILL;
            gd.horizontalIndent = getPlaybackBarOffset();
            playbackBar.setLayoutData(gd);
            this.layout();
            if (hmiUpdateWorker !=null) {
                hmiUpdateWorker.refreshXIndicatorPosition();
            }
        }
    }

    @Override
    public void updateInstrumentationSettings(double hardwareRange, long samplePeriod, long liveSamplePeriod,
                                              String sampleRateType, int vcmmBlockSize,
                                              DlcSettingsConfig dlcSettingsConfig) {
    }

    public void unitChangeNotification() {

        // The unit-change decision depends on which application holds the baton.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());

        /*
         * If the baton owner application matches the type of the loaded recording,
         * the recording is reloaded with the new units and further unit changes are disabled.
         */
        if( currentlyLoadedRecording != null && batonOwner != null && batonOwner.getApplication() != null ) {
            // A reload happens when the baton owner's ID is the DL string and the file name
            // contains ".d" or "fake", or when it is the CFR string and the name contains ".c". A
            // reload sets unitChangeEnabled to false; any other match result sets it to true.
            if( ( ( batonOwner.getApplication().getProcUid().equals("G1823197") &&
                  ( currentlyLoadedRecording.getMetaData().getRecordingFileName().contains(".d") ||
                    currentlyLoadedRecording.getMetaData().getRecordingFileName().contains("fake") ) ) ||
                    ( batonOwner.getApplication().getProcUid().equals("G1847349") &&
                      currentlyLoadedRecording.getMetaData().getRecordingFileName().contains(".c") ) ) )
            {
                unitChangeEnabled = false;
                updateUnitChange();
            } else {
                unitChangeEnabled = true;
            }
        } else if (currentlyLoadedRecording != null && isGenericPlayback) {
            unitChangeEnabled = false;
            updateUnitChange();
        } else {
            unitChangeEnabled = true;
        }

    }

    public boolean isUnitChangeEnabled() {
        return this.unitChangeEnabled;
    }

    public void updateUnitChange() {
        LOG.debug("PlaybackScreen Unit change notification received.");
        // The current signal layout is saved into the metadata first, so the reload keeps the
        // user's arrangement in the new units.
        saveLiveDisplayConfiguration();
        // The flag is true only for the synchronous part of loadRecording, where it reaches the UI
        // update; it is cleared once loadRecording returns.
        this.isUserUnitChanged=true;
        loadRecording(currentlyLoadedRecording, this.isUserUnitChanged);
        LOG.debug("PlaybackScreen Unit change done.");
        this.isUserUnitChanged=false;
    }

    public void saveLiveDisplayConfiguration() {

        // Nothing is saved unless a live display configuration is current. The method writes into
        // the loaded recording's metadata, so a recording must be loaded.
        LiveDisplayConfiguration liveDisplayConfiguration = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        if (liveDisplayConfiguration != null) {
            Map<Signal, SignalLiveDisplayConfiguration> signalConfig = createSignalConfigurationMap();
            currentlyLoadedRecording.getMetaData().getLiveDisplayConfiguration()
                    .setSignalLiveDisplayConfigurations(signalConfig);
        }
    }

    public void invalidateInstrumentationWidgets() {
        // Each container is invalidated only if it exists and is not disposed.
        if (digitalWidgetsContainer != null && !digitalWidgetsContainer.isDisposed()) {
            digitalWidgetsContainer.invalidateInstrumentationWidgets();
        }
        if (xyplotContainer != null && !xyplotContainer.isDisposed()) {
            xyplotContainer.invalidateInstrumentationWidgets();
        }
    }

    public void loadingStarted() {
        // LOADING falls into the default branch of updateButtonAndZoomControls, which disables
        // transport and zoom. That method re-enables the previous and next buttons, so they and
        // Retrieve are disabled afterwards for the rest of the load.
        playbackState = PlaybackState.LOADING;
        updateButtonAndZoomControls();
        if (!commandBar.isDisposed()) {
            commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_RETRIEVE, false);
            commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_PREVIOUS_RECORDING, false);
            commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_NEXT_RECORDING, false);
        }

    }


    public void loadingComplete(boolean success, RecordingMetaVehicleFile recordingMetadata) {
        // On success the state becomes PAUSED, the recording becomes current and the update worker
        // starts. A non-archive recording also stores the group as the shared recording data set.
        // On failure the current recording stays null.
        if (success) {
            playbackState = PlaybackState.PAUSED;
            updateButtonAndZoomControls();
            currentlyLoadedRecording = recordingMetadata;
            if (!checkArchiveRecordingLoaded() && !recordingsGroup.isEmpty()) {
                RecordingUtils.setRecordingDataSet(recordingsGroup, bIsArchive);
            }

            startUpdateThread();
        } else {
            currentlyLoadedRecording = null;
        }
        // Recomputed here because the call above ran before currentlyLoadedRecording was set.
        updatePrevNextButtonState();
        // If a recording from before filtering is still in the group, it replaces its group entry
        // and becomes current again, and its metadata joins the simulated recording metadata set.
        // Either way, Retrieve is re-enabled at the end.
        if( this.filterDisplayData.getRecordingBeforeFilter() != null &&
                getRecordingIndex(this.filterDisplayData.getRecordingBeforeFilter()) != -1) {
            this.recordingsGroup.set(
                    getRecordingIndex(this.filterDisplayData.getRecordingBeforeFilter()),
                    this.filterDisplayData.getRecordingBeforeFilter());
            this.currentlyLoadedRecording = this.filterDisplayData.getRecordingBeforeFilter();
            this.filterDisplayData.setFilterDisplay(false);
            RecordingUtils.getSimulatedRecordingMetadataSet().
                    add(this.filterDisplayData.getRecordingBeforeFilter().getMetaData());
        }
        if (!commandBar.isDisposed()) {
            commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_RETRIEVE, true);
            layoutDigitalAndPlotScrollComposites();
        }
    }

    public MeasurementModuleDataParser gettMeasurementModuleDataParser() {
        return measurementModuleDataParser;
    }
    public void setMeasurementModuleDataParser(MeasurementModuleDataParser measurementModuleDataParser) {
        this.measurementModuleDataParser = measurementModuleDataParser;
    }
    public boolean disposeMeasurementModuleDataParser() {
        // Disposes only when a parser exists and the loader listener agrees to dispose its side.
        // It returns whether the parser was disposed, and disposeMeasurementDataParser uses that
        // to decide whether to clear the widgets.
        if (measurementModuleDataParser!=null && recordingLoaderWorkerListener!=null
                && recordingLoaderWorkerListener.disposeMeasurementModuleDataParser()) {
            LOG.info("Waiting for previous high resolution data parser to dispose...");
            measurementModuleDataParser.dispose();
            measurementModuleDataParser=null;
            LOG.info("High resolution data parser is disposed!");
            return true;
        }
        return false;
    }

    public void clearsCommandSignalInformation() {
        // New collections replace the old ones, so any reference to the old map or list held
        // elsewhere is left unchanged.
        signalIsCommanded = new HashMap<String,Boolean>();
        commandedHmiSignalList = new ArrayList<HmiSignal>();
    }



    public void disposeAllPlotAndDigitalWidgets() {
        // Each part is checked before disposal so the method works at any stage, including before
        // the first load.
        if (digitalWidgetsContainer != null) {
            digitalWidgetsContainer.disposeAllDigitalWidgets(true);
        }
        if (xyplotContainer != null) {
            xyplotContainer.disposeAllPlotWidgets(true);
        }
        if(tableViewScreen != null && !tableViewScreen.isDisposed()) {
            tableViewScreen.disposeTables();
        }
    }
    public void layoutDigitalAndPlotScrollComposites() {

        // The minimum sizes are computed at the current client width with a height of SWT.DEFAULT
        // (-1). That way the content wraps to the width and only scrolls vertically. The parent
        // layout, redraw and update make the change visible at once.
        if (!this.isDisposed()) {
            Rectangle r = plotScrolledComposite.getClientArea();
            plotScrolledComposite.setMinSize(plotsMainComposite.computeSize(r.width, -1));
            plotScrolledComposite.layout(true, true);
            r = digitalScroll.getClientArea();
            Point pt = digitalWidgetsContainer.computeSize(r.width, -1);
            digitalScroll.setMinSize(pt);
            digitalScroll.layout(true, true);
            this.getParent().layout(true, true);
            this.redraw();
            this.update();
        }
    }
    public void setSignalConfigurationOnDigitalAndPlotContainers(
            Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations) {
        // The containers are configured only when both exist, so one is never updated without the
        // other; the table is updated on its own when present.
        if (digitalWidgetsContainer!=null && xyplotContainer!=null) {
            digitalWidgetsContainer.setSignalConfigurations(signalLiveDisplayConfigurations);
            xyplotContainer.setSignalConfigurations(signalLiveDisplayConfigurations);
        }
        if(tableViewScreen != null && !tableViewScreen.isDisposed()) {
            tableViewScreen.setSignalConfigurations(signalLiveDisplayConfigurations);
        }
    }

    public void setHmiAndVmmSignals(List<HmiSignal> hmiSignals, List<VMMSignal> vmmSignals) {
        // New list objects replace the old ones. Since hmiSignals is also the lock object, later
        // synchronized blocks lock the new list. The PVT button visibility is then recomputed from
        // the new signals.
        this.hmiSignals = new ArrayList<HmiSignal>();
        this.hmiSignals.clear();
        this.hmiSignals.addAll(hmiSignals);

        this.vmmSignals = new ArrayList<VMMSignal>();
        this.vmmSignals.clear();
        this.vmmSignals.addAll(vmmSignals);
        updatePvtFilterVisibility();
    }
    public void initialiseZoomRanges() {

        // Instrumentation zoom ranges are used when a measurement signal is present and link
        // ranges otherwise, both sized to the playback duration. The zoom bar spans 0 to the
        // number of levels minus one, starting at the current level.
        if (!isDisposed()) {
            double playbackDurationMicroSeconds = TimeConverter.secondsToMicroSeconds(playbackDurationSec);

            zoomRanges = (isMeasurementSignalPresent()) ? ZoomRanges
                    .createInstrumentationZoomRangesForPlayback(
                                                playbackDurationMicroSeconds) : ZoomRanges
                    .createLinkZoomRangesForPlayback(playbackDurationMicroSeconds);

            zoomBar.setRange(0.0, zoomRanges.getNumberOfZoomLevels() - 1.0,
                    zoomRanges.getZoomLevel());
            zoomBar.setHoverText(zoomTimelineFormat.format
                    (zoomRanges.getZoomRange(zoomRanges.getZoomLevel()) / 1E06));
            xyplotContainer.setZoomRanges(zoomRanges);
        }
    }
    public void updateZoomRangesForHighResData() {
        // Rebuilds the zoom ranges from the parser's sampling period while keeping the current
        // level index. A reported period of 0 is replaced by 1 picosecond so the range calculation
        // has a non-zero step.
        if (measurementModuleDataParser != null) {
            double playbackDurationMicroSeconds =
                     TimeConverter.secondsToMicroSeconds(playbackDurationSec);
            long samplingPeriodPicoSeconds = measurementModuleDataParser.getSamplingPeriodPicoSeconds();
            if (samplingPeriodPicoSeconds == 0) {
                samplingPeriodPicoSeconds = 1;
            }

            int currentZoomLevel = zoomRanges.getZoomLevel();

            zoomRanges = ZoomRanges.createInstrumentationZoomRangesForHighResPlayback( playbackDurationMicroSeconds,
                    TimeConverter.picoSecondsToMicroSeconds(samplingPeriodPicoSeconds));
            zoomBar.setRange(0.0, zoomRanges.getNumberOfZoomLevels() - 1.0, currentZoomLevel);
            zoomBar.setHoverText(zoomTimelineFormat.format
                    (zoomRanges.getZoomRange(currentZoomLevel) / 1E06));



            xyplotContainer.setZoomRanges(zoomRanges);
        }
    }

    /**
     * Create the digital and plot widgets
     * @param liveDisplayConfiguration
     */
    public void createDigitalAndPlotWidgets(LiveDisplayConfiguration liveDisplayConfiguration) {

        if (!this.isDisposed()) {
            LOG.debug("Creating Digital and Plot widgets.....");
            // Stores the pre-trigger value that checkSignalSpec later reads, so widgets must be
            // created before that check.
            preTriggerTimeMs = liveDisplayConfiguration.getPreTriggerDuration();
            digitalWidgetsContainer.createDigitalWidget(hmiSignals, playbackDurationSec, preTriggerTimeMs);
            xyplotContainer.createPlots(hmiSignals, playbackDurationSec, preTriggerTimeMs);
            if ((LiveDisplayScreen.isTableViewEnabled()) && (tableViewScreen != null)) {
                tableViewScreen.getTableViewScreenHelper().setPlaybackAndTriggerDuration(playbackDurationSec,
                        preTriggerTimeMs);
                // Sorts the shared hmiSignals list by acronym in place, which changes its order
                // for every other user, before building the tables.
                Collections.sort(hmiSignals, new HmiSignalComparator(HmiSignalComparator.ComparatorField.ACRONYM));
                tableViewScreen.getTableViewScreenHelper().addTables(hmiSignals);
                tableViewScreen.redraw();
            }
            LOG.debug("Digital and plot widgets created.");
        }
    }
    /**
     * This method displays a recording manager popup for user to navigate
     * to recording and archives and perform some operations
     */
    public void showRecordingFileManagerPopup() {
        // The archive-loaded flag is refreshed first because the popup reads it. This screen is
        // registered as the popup's listener, and the name of the current recording is passed in.
        checkArchiveRecordingLoaded();
        PlaybackFileManagerPopup playbackFileManagerPopup =
                new PlaybackFileManagerPopup(this.toolType, false, false, false,
                        this.isGenericPlayback, getCurrentlyPlayingRecordName());
        playbackFileManagerPopup.setHmiApplication(hmiApplication);
        playbackFileManagerPopup.addPlaybackManagerListener(this);
        playbackFileManagerPopup.doModeless();
    }

    /**
     * This method manages what to display when recording file list changes:
     */
    public void playbackFileListChange(PlaybackFileManagerEvent e) {

        LOG.trace("Datalogger : Change list of displayed recordings:");
        // The group is rebuilt from the event's set; the filter state is cleared because the old
        // selection may not apply.
        this.recordingsGroup.clear();
        this.filterDisplayData.setRecordingBeforeFilter(null);
        this.filterDisplayData.setSelectedFilterSignals(new ArrayList<HmiSignal>());
        RecordingMetaVehicleFile recordingData;
        Set<RecordingMetaVehicleFile> availableRecordingDataSet = e.getRecordingDataSet();

        Iterator<RecordingMetaVehicleFile> availableRecordingIterator = availableRecordingDataSet.iterator();
        while (availableRecordingIterator.hasNext()) {
            recordingData = availableRecordingIterator.next();
            // Null entries skip the layout check but are still added to the group.
            if (recordingData != null) {
                playbackLayout.checkCurrentAndPreviousRecConf(true, recordingData);
            }
            this.recordingsGroup.add(recordingData);
        }
        // In a fake connection, a first recording whose name lacks "fake" shows an error, and
        // nothing is loaded even though the group was already replaced.
        if (Common.checkFakeConnection() && !(this.recordingsGroup.isEmpty()) &&
                this.recordingsGroup.getFirst().getMetaData() != null &&
                !this.recordingsGroup.getFirst().getMetaData().getRecordingFileName().
                        contains("fake")) {
            PlaybackFileManagerPopupHelper.showSimulationModeErrorPopup();
        } else {
            // A recording chosen from the current archive is shown in the dropdown and loaded
            // directly.
            if (e.isCurrentArchive()) {
                createFileNavigationDropdown();
                recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
                recordingNavigationDropDown.setText(
                        createNewRecordingName(e.getSelectedRecordingFromArchive()));
                loadRecording(e.getSelectedRecordingFromArchive(), isUserUnitChanged);
            } else {
                if (PlaybackFileManagerEvent.isArchiveRecording()) {

                    NotifierDialogPopup.notifyMain("Archive Recording",
                            "\n" + Translator.getMessage("to.open.archive.curr.rec.need.to.be.archived"),
                            600, 120);
                }
                // A single archive recording updates the DL tab count and is loaded as the last
                // element.
                if (PlaybackFileManagerEvent.isArchiveRecording() && recordingsGroup.size() == 1) {
                    if (toolType.equals(ToolType.DL)) {
                        DataLoggerApplicationView appView = DataLoggerApplicationView.
                                getSingleton(this.toolType == ToolType.CFR);
                        if (appView != null) {
                            PlaybackTabItem pbTab = appView.getPlayBackTabItem();
                            if (pbTab != null) {
                                pbTab.setRecordingCount(recordingsGroup.size());
                                pbTab.redraw();
                            }
                        }
                    }
                    createFileNavigationDropdown();
                    recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
                    recordingNavigationDropDown.setText(createNewRecordingName(recordingsGroup.getLast()));
                    loadRecording(recordingsGroup.getLast(), isUserUnitChanged);
                } else {
                    // When only one recording was chosen and the sweep finds recordings on disk,
                    // the group becomes the full sweep. The chosen recording is then found by file
                    // name below instead of loading the last one.
                    boolean loadLast = true;
                    if (recordingsGroup.size() == 1) {
                        Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles =
                                RecordingUtils.getAvailableRecordingData(toolType, false);

                        if (!allAvailableRecordingMetaVehicleFiles.isEmpty()) {
                            loadLast = false;
                            this.recordingsGroup.clear();
                            this.recordingsGroup.addAll(allAvailableRecordingMetaVehicleFiles);
                        }
                    }
                    Collections.sort(recordingsGroup, new RecordingMetaVehicleFileComparator());
                    createFileNavigationDropdown();

                    updateButtonAndZoomControls();

                    newRecordingAddedToGroup = false;
                    Iterator<RecordingMetaVehicleFile> recordingIterator
                                                             = this.recordingsGroup.iterator();
                    DataLoggerApplicationView appView = DataLoggerApplicationView.
                            getSingleton(this.toolType == ToolType.CFR);
                    if (appView != null) {
                        PlaybackTabItem pbTab = appView.getPlayBackTabItem();
                        if (pbTab != null) {
                            pbTab.setRecordingCount(this.recordingsGroup.size());
                            pbTab.redraw();
                            // An empty event set means no recordings remain. Depending on the tool
                            // and on deleted files, the DTC tab is cleared or disabled. The
                            // dropdown, bars and widgets are then torn down and the filter, table
                            // and XY buttons are disabled.
                            if (this.recordingsGroup.isEmpty()) {
                                if (availableRecordingDataSet.isEmpty()) {
                                     File recordingDirectory = CommandUtil.
                                                  invokeCommand(new GetRecordingWorkingDirectory());
                                     File archiveRecordingDirectory = CommandUtil.
                                                         invokeCommand(new GetRecordingArchiveWorkingDirectory());

                                     if (RecordingUtils.getArchiveRecordingData(toolType).isEmpty()) {
                                         if (toolType.equals(ToolType.DL) &&
                                                 !checkDeletedDLRecordings(recordingDirectory,
                                                                      archiveRecordingDirectory)) {
                                           appView.updatePlaybackTabStatus(RecordingUtils
                                                         .getArchiveRecordingData(toolType));
                                         } else if (toolType.equals(ToolType.CFR) &&
                                                 !checkDeletedCFRRecordings(recordingDirectory,
                                                         archiveRecordingDirectory)) {
                                             appView.getTabBar().findTab(appView.getCfrDtcTabView()).setEnabled(false);
                                             appView.updatePlaybackTabStatus(RecordingUtils
                                                         .getArchiveRecordingData(toolType));
                                         } else if (toolType.equals(ToolType.CFR)
                                                   && checkDeletedCFRRecordings(recordingDirectory,
                                                          archiveRecordingDirectory)) {
                                             clearContentOfDtcTab();
                                         }
                                     } else {
                                         clearContentOfDtcTab();
                                     }
                                     recordingNavigationDropDown.removeAll();
                                     commandBar.getRecordingNavigationDropDown().setEnabled(false);
                                     this.commandBar.setRecordingName("",
                                             "Select file manager to view Archive Recordings");
                                     disposePlaybackBar();
                                     disposeAllPlotAndDigitalWidgets();
                                     this.commandBar.setEnabled(DlPlaybackCommandBarImpl.FILTER_DISPLAY, false);
                                     this.commandBar.setEnabled(DlPlaybackCommandBarImpl.TABLEVIEW_DISPLAY, false);
                                     this.commandBar.setEnabled(DlPlaybackCommandBarImpl.XYPLOT_DISPLAY, false);
                                     return;
                                } else {
                                    if (appView.getCfrDtcTabView() != null) {
                                        appView.getCfrDtcTabView().getBrowser().setText("<html><body></body></html>");
                                    }
                                    appView.updatePlaybackTabStatus(availableRecordingDataSet);
                                    appView.gotoLiveDisplayScreen();
                                    return;
                                }

                            }
                        }
                    }

                    /* Search for the loaded recording and set as selected recording */
                    if (this.recordingsGroup.isEmpty()) {
                        unloadCurrentRecording();
                        this.playbackState = PlaybackState.UNLOADED;
                        disposePlaybackBar();
                        updateButtonAndZoomControls();
                    } else if (loadLast) {
                        createFileNavigationDropdown();
                        recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
                        recordingNavigationDropDown.setText(createNewRecordingName(recordingsGroup.getLast()));
                        loadRecording(recordingsGroup.getLast(), isUserUnitChanged);
                    } else {
                        // Loads every recording in the group whose file name equals the first
                        // recording of the event's set.
                        while (recordingIterator.hasNext()) {
                            recordingData = recordingIterator.next();
                            /* Load the recording which was originally loaded before un-checking
                            * this recording
                            */
                            if (recordingData.getVehicleFile().getVehicleFileId().getFileName().
                                    equals(availableRecordingDataSet.iterator().next()
                                                    .getVehicleFile().getVehicleFileId().getFileName())) {
                                createFileNavigationDropdown();
                                if (recordingData.getMetaData() == null) {
                                    recordingData.setMetaData(RecordingMetadataHelper.
                                            loadMetadata(recordingData.getVehicleFile()));
                                }
                                recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
                                recordingNavigationDropDown.setText(createNewRecordingName(recordingData));
                                loadRecording(recordingData, isUserUnitChanged);
                            }
                        }
                    }

                }
            }
        }
    }

    @Override
    public void resetTriggerFlags() {
    }

    public String getCurrentlyPlayingRecordName() {
        return strCurrentPlaybackFileName;
    }

    /**
     * Copies the configuration's manual-recording flag into every series of the digital and plot
     * containers, and into the table if one is showing.
     */
    public void setManualRecordingState(LiveDisplayConfiguration liveDisplayConfiguration) {
        boolean isManualRecording = liveDisplayConfiguration.isManualRecording();
        for( XyPlotSeries series : digitalWidgetsContainer.getXyPlotSeriesList() ) {
            series.setManualRecording(isManualRecording);
        }
        for( XyPlotSeries series : xyplotContainer.getXyPlotSeriesList() ) {
            series.setManualRecording(isManualRecording);
        }
        if (tableViewScreen != null && !tableViewScreen.isDisposed()) {
             for( XyPlotSeries series : tableViewScreen.getXyPlotSeriesList() ) {
                 series.setManualRecording(isManualRecording);
             }
        }
    }

    public void setRecordingStartTimestamp(long timestamp) {
        // resync time for the first sample of the recording
        long ts = LiveDisplayHelper.getCommsTimestampConverter().streamToDeviceTimestamp(timestamp);
        digitalWidgetsContainer.setRecordingStartTimestamp(ts);
        xyplotContainer.setRecordingStartTimestamp(ts);
    }

    public void updateRecordingCountDisplay() {
        // Counts recordings of the CFR tool type, whatever this screen's tool type is. Missing
        // ones are added through addRecordingToGroup, and the last recording in the set's
        // iteration order is loaded. An empty set makes getLast throw NoSuchElementException.
        DataLoggerApplicationView appView =
                DataLoggerApplicationView.getSingleton(this.toolType == ToolType.CFR);
        PlaybackTabItem pbTab = appView.getPlayBackTabItem();
        Set<RecordingMetaVehicleFile> availableRecordingDataSet =
                RecordingUtils.getAvailableRecordingData(ToolType.CFR, true);

        pbTab.setRecordingCount(availableRecordingDataSet.size());
        pbTab.redraw();

        // add all the available recording to recording group
        for (RecordingMetaVehicleFile recording : availableRecordingDataSet) {
            LOG.info("champ recording:" + recording.getMetaData().getRecordingFileName());
            // contains uses the equality of RecordingMetaVehicleFile, while addRecordingToGroup
            // checks for duplicates by vehicle file.
            if (!(this.recordingsGroup.contains(recording))) {
                LOG.info("NOT in recording group add " + recording.getMetaData().getRecordingFileName());
                addRecordingToGroup(recording);
            }

        }
        LinkedList<RecordingMetaVehicleFile> recordingsGroupToLoadInitially =
                                                new LinkedList<RecordingMetaVehicleFile>();
        for (RecordingMetaVehicleFile recordingMetadataUpdated : availableRecordingDataSet) {
            recordingsGroupToLoadInitially.add(recordingMetadataUpdated);
        }
        RecordingMetaVehicleFile recordingMetadata = recordingsGroupToLoadInitially.getLast();
        loadRecording(recordingMetadata, this.isUserUnitChanged);
        FileManagerCurrentArchiveView.setCurrentArchive(null, null);
        updatePrevNextButtonState();
    }

    private int getRecordingIndex(RecordingMetaVehicleFile recording) {
        // Searches from the end, so the highest matching index is returned. Recordings match when
        // their vehicle files are equal, and null or absent recordings give -1.
        int recordingIndex = -1;
        if (recording != null) {
            VehicleFile vehicleFile = recording.getVehicleFile();
            for (int i = recordingsGroup.size() - 1; i >= 0; i--) {
               RecordingMetaVehicleFile compRecording = recordingsGroup.get(i);
                if (vehicleFile.equals(compRecording.getVehicleFile())) {
                    recordingIndex = i;
                    break;
                }
            }
        }
        return  recordingIndex;
    }

    public void recordingStarting() {
        // Recording and playback navigation are kept apart: while recording, Retrieve and the
        // previous and next buttons are disabled.
        if (!commandBar.isDisposed()) {
            commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_RETRIEVE, false);
            commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_PREVIOUS_RECORDING, false);
            commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_NEXT_RECORDING, false);
        }
    }

    public void recordingStopped() {
        // Afterwards the previous and next buttons follow the group again and Retrieve is
        // re-enabled.
        if (!commandBar.isDisposed()) {
            updatePrevNextButtonState();
            commandBar.setEnabled(DlPlaybackCommandBarImpl.COMMAND_RETRIEVE, true);
        }
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void playbackTabselected(boolean isSelected) {
        isPlaybackTabSelected = isSelected;
        // During a VCMM upload every tab except the playback tab is disabled. asyncExec queues
        // this on the SWT thread and the caller does not wait.
        if (DataLoggerApplicationView.isVcmmUploadStarted()) {
            DisplayUtils.asyncExec(new Runnable() {
                @Override
                public void run() {
                    DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(DlPlaybackScreenImpl.this.toolType == ToolType.CFR);
                    TabBar tabBar = appView.getTabBar();
                    for (TabItem tabItem : tabBar.getTabItems()) {
                        if (!tabItem.getTabId().equals("DL_PLAYBACK_TAB")) {
                            tabItem.setEnabled(false);
                        }
                    }
                }
            });
        }
    }

    public boolean isPlaybackTabSelected() {
        return isPlaybackTabSelected;
    }

    /**
     * Static setter shared by all instances; see isCFRClosed for its effect on tab selection.
     */
    public static void isCFRUploadClosed(boolean cfrAppClosed) {
        isCFRClosed = cfrAppClosed;
    }

    public static void isCFRIntroContinue(boolean cfrIntroContinue) {
        isCFRIntroContinue = cfrIntroContinue;
    }

    public void unloadCurrentRecording() {
        // The dropdown is created first if needed so it can be emptied. The rest of the UI is
        // reset to a no-recording state and the current recording and archive view are cleared.
        if (this.recordingNavigationDropDown == null) {
            createFileNavigationDropdown();
        }
        recordingNavigationDropDown.removeAll();
        commandBar.getRecordingNavigationDropDown().setEnabled(false);
        this.commandBar.setEnabled(DlPlaybackCommandBarImpl.FILTER_DISPLAY, false);
        this.commandBar.setEnabled(DlPlaybackCommandBarImpl.TABLEVIEW_DISPLAY, false);
        this.commandBar.setEnabled(DlPlaybackCommandBarImpl.XYPLOT_DISPLAY, false);
        disposeAllPlotAndDigitalWidgets();
        commandBar.setRecordingName("", "Select file manager to view Archive Recordings");
        PlaybackFileManagerEvent.setRecordingFromArchive(false);
        currentlyLoadedRecording = null;
        FileManagerCurrentArchiveView.setCurrentArchive(null, null);
    }

    public boolean checkArchiveRecordingLoaded() {
        // Sets the popup's archive-loaded flag either way and returns whether the loaded recording
        // is an archive.
        if (currentlyLoadedRecording != null && currentlyLoadedRecording.getVehicleFile().getDescription() != null
                && currentlyLoadedRecording.getVehicleFile().getDescription().equals(ARCHIVE_DESCRIPTION)) {
            PlaybackFileManagerPopup.isArchiveRecordingLoaded(true);
            return true;
        } else {
            PlaybackFileManagerPopup.isArchiveRecordingLoaded(false);
            return false;
       }
    }
    /**
     * Check for deleted DL recording from the previous session
     */
    private boolean checkDeletedDLRecordings(File recordingDirectory, File archiveRecordingDirectory) {
         DataLoggerApplicationView appView =
                    DataLoggerApplicationView.getSingleton(this.toolType == ToolType.CFR);
        // && binds tighter than ||, so this returns true only for the DL tool, when the parameter
        // screen is not closing, and when the recording directory has "*.drec_" files or the
        // archive directory exists and has "*.arc_" files.
        if ((FileUtils.listFiles(recordingDirectory, new WildcardFileFilter("*.drec_"), null).isEmpty()) &&
                (!archiveRecordingDirectory.isDirectory() ||
                FileUtils.listFiles(archiveRecordingDirectory, new WildcardFileFilter("*.arc_"), null).isEmpty()) ||
                !toolType.equals(ToolType.DL) || appView.isClosingExistingParameterSelectScreen()) {
                return false;
        } else {
            return true;
        }
    }
    /**
     * Check for deleted CFR records from the previous session
     */
    private boolean checkDeletedCFRRecordings(File recordingDirectory, File archiveRecordingDirectory) {

        // Same shape for CFR: true only for the CFR tool while the intro flag is false, when
        // "*.crec_" files exist in the recording directory or the archive directory holds files
        // matching "*.c*_".
        if ((FileUtils.listFiles(recordingDirectory, new WildcardFileFilter("*.crec_"), null).isEmpty()) &&
                (!archiveRecordingDirectory.isDirectory() ||
                FileUtils.listFiles(archiveRecordingDirectory, new WildcardFileFilter("*.c*_"), null).isEmpty()) ||
                !toolType.equals(ToolType.CFR) || isCFRIntroContinue) {
                return false;
        } else {
            LOG.trace("There are deleted CFR recodings or CFR archives !");
            return true;
        }
    }
    /**
     *  Clears the content shown in the CFR DTC tab.
     */
    private void clearContentOfDtcTab() {

        DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(this.toolType == ToolType.CFR);
        // Empties the DTC browser by loading a blank HTML page when that tab exists.
        if (appView.getCfrDtcTabView() != null) {
            appView.getCfrDtcTabView().getBrowser().setText("<html><body></body></html>");
        }
    }

    public void disposeMeasurementDataParser(PlaybackFileManagerEvent e) {
        // The widgets are disposed only when the parser was actually disposed, since they display
        // its data.
        if (disposeMeasurementModuleDataParser()) {
            disposeAllPlotAndDigitalWidgets();
            LOG.info("Disposed measurement parser and plots !!");
        }
    }
    public void closeRecoverPopup(PlaybackFileManagerEvent e) {
        if (globalSettingsPopup != null && !globalSettingsPopup.isDisposed()) {
            globalSettingsPopup.dispose();
        }
    }

    public ToolType getToolType() {
        return this.toolType;
    }


    public void clearRecordingsGroup() {
        // The group is replaced with a new list rather than cleared. The static file-manager data
        // sets are nulled and every PlaybackLayout collection is emptied so no configuration
        // carries over to the next recording. A PlaybackLayout singleton is created if none
        // exists.
        recordingsGroup = null;
        currentlyLoadedRecording = null;
        FileManagerCurrentArchiveView.setCurrentArchive(null, null);
        PlaybackFileManagerEvent.setRecordingDataSet(null);
        PlaybackFileManagerEvent.setRecordingDataSetArch(null);
        recordingsGroup = new LinkedList<RecordingMetaVehicleFile>();
        // Clear any overlaid or stacked signal configuration so that it does not show
        // on UI for next Recording
        PlaybackLayout.getUserSignalConfig().clear();
        playbackLayout = PlaybackLayout.getSingleton() != null ? PlaybackLayout.getSingleton()
                : PlaybackLayout.createSingleton();
        playbackLayout.getSignalConfigMap().clear();
        playbackLayout.getOverlaidedSignalCurrent().clear();
        playbackLayout.getOverlaidedSignalPrevious().clear();
        playbackLayout.setSimilarRecordings(false);
        playbackLayout.getOverlaidedSignalListCurrent().clear();
        playbackLayout.getOverlaidedSignalListPrevious().clear();
        playbackLayout.getSignalDetailsList().clear();
        playbackLayout.getsigLDConfigurations().clear();
        playbackLayout.getUserManualHmiConfigOverlaided().clear();
    }
    /**
     *  This method is used to get the signal livedisplay configuration
     *  - signalLiveDisplayConfigurations from playbackLayout class.
     **/
    public Map<Signal, SignalLiveDisplayConfiguration> getSignalLiveDisplayConfigurations() {
        // Delegates to PlaybackLayout, which holds the configurations built for overlaid and
        // stacked signals.
        return playbackLayout.getSignalLiveDisplayConfigurations();
    }
    /**
     *  This method is to set the timestamp converter depends upon whether the recording has VCMM signals
     */
    public void setCommsTimestampConverter(Recording recording) {
        // Any multi signal whose spec contains "VCMM" selects the converter built with true;
        // otherwise the one built with false is used. setRecordingStartTimestamp then uses it.
        boolean hasVCMMSignal = false;
        for (MultiSignal signal : recording.getMultiSignals()) {
            String spec = signal.getMDLItem().getSpec();
            if (spec != null && spec.contains("VCMM")) {
                hasVCMMSignal = true;
                break;
            }
        }
        if (hasVCMMSignal) {
            LiveDisplayHelper.setCommsTimestampConverter(CommsTimeStampConverterFactory.getTimestampConverter(true));
        } else {
            LiveDisplayHelper.setCommsTimestampConverter(CommsTimeStampConverterFactory.getTimestampConverter(false));
        }
    }
    /**
     * To check signal spec if it is VCMM and pre-trigger time set is nonzero.
     * @param recording
     */
    public void checkSignalSpec(Recording recording) {
        // The popup shows only when a VCMM signal is present, triggering is enabled and the stored
        // pre-trigger value is above 0. Triggering is then switched off statically, so the popup
        // is not repeated until something enables triggering again.
        boolean hasVCMMSignal = false;
        for (MultiSignal signal : recording.getMultiSignals()) {
            String spec = signal.getMDLItem().getSpec();
            if (spec != null && spec.contains("VCMM") &&
                    isTriggerEnabled() && preTriggerTimeMs > 0) {
                hasVCMMSignal = true;
                break;
            }
        }
        if (hasVCMMSignal) {
            showPreTriggerDataInfoPopup();
            setTriggerEnabled(false);
        }

    }

    /**
     * Display info message popup to show VCMM sampling limitation.
     */
    private void showPreTriggerDataInfoPopup()
    {
        String title = "pretrigger.data.info.title";

        // The "\n" entries are separate message lines that space out the translated paragraphs.
        String [] messages = { Translator.getMessage("pretrigger.data.message.details.1"),
                        "\n", Translator.getMessage("pretrigger.data.message.details.2"),
                        Translator.getMessage("pretrigger.data.message.details.3"),"\n",
                        Translator.getMessage("pretrigger.data.message.details.4") + " " +
                        Translator.getMessage("pretrigger.data.message.details.5") + " " +
                        Translator.getMessage("pretrigger.data.message.details.6")};

        SimplePopupRunnable.showPopup(Translator.getMessage("pretrigger.data.info.title"),
                                      messages, "fdt.ok", true);
    }

    /**
     * @return the triggerEnabled
     */
    public static boolean isTriggerEnabled() {
        // Static, so the value is shared by every playback screen and checkSignalSpec can clear it
        // for all of them.
        return triggerEnabled;
    }

    /**
     * @param triggerEnabled the triggerEnabled to set
     */
    public static void setTriggerEnabled(boolean triggerEnabled) {
        DlPlaybackScreenImpl.triggerEnabled = triggerEnabled;
    }


    /**
     * @return the recordingData
     */
    public static RecordingMetaVehicleFile getRecordingData() {
        // Holds the recording most recently passed to loadRecording, or null after disposal.
        return recordingData;
    }
    /**
     * @param recordingData the recordingData to set
     */
    public static void setRecordingData(RecordingMetaVehicleFile recordingData) {
        DlPlaybackScreenImpl.recordingData = recordingData;
    }
    /**
     * This method will return command bar object
     * @return the object of commandBar
     */
    public DlPlaybackCommandBarImpl getCommandBar() {
        return this.commandBar;
    }
}
