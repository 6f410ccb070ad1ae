/*
 * Shows recorded power-balance data for playback: it keeps a sorted group of recordings, loads one
 * at a time on a background thread, then builds charts and a seek bar and hands playback to a
 * PlaybackHmiUpdateWorker. create() must run before any other method, because it makes the command
 * bar, scrolled area and main composite that every other method uses. A load goes through
 * loadRecording and then loader callbacks such as loadingStarted, prepareHmi and loadingComplete,
 * which do their widget work on the display thread with syncExec; loadingComplete starts the
 * worker, whose state and position callbacks return through asyncExec. playbackState,
 * currentlyLoadedRecording and recordingsGroup are shared by these paths and decide which
 * command-bar buttons are enabled. The archive-recording flag read through
 * PlaybackFileManagerEvent decides whether the group holds archive or current recordings, and the
 * tab, file-manager and drop-down handlers switch the group between the two.
 */
package com.melbevan.fdt.hmi.powerbalance.playback;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.playbackbar.PlaybackBar;
import com.melbevan.fdt.hmi.core.widgets.playbackbar.PlaybackBarValueFormatter;
import com.melbevan.fdt.hmi.host.commands.FileManagerCommand;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;
import com.melbevan.fdt.hmi.powerbalance.PlaybackTabItem;
import com.melbevan.fdt.hmi.powerbalance.PowerBalanceApplicationView;
import com.melbevan.fdt.hmi.powerbalance.livedisplay.CommonLiveDisplayScreen;
import com.melbevan.fdt.hmi.powerbalance.recording.PowerBalanceRecording;
import com.melbevan.fdt.hmi.tools.common.playback.BasicPlaybackCommandBarImpl;
import com.melbevan.fdt.hmi.tools.common.playback.PlaybackScreen;
import com.melbevan.fdt.hmi.tools.common.playback.RecordingRetrievalEvent;
import com.melbevan.fdt.hmi.tools.common.playback.RecordingRetrievalListener;
import com.melbevan.fdt.hmi.tools.common.recording.FileManagerCurrentArchiveView;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerPopup;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerUtils;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingMetaVehicleFileComparator;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the implementation of the playback screen for the Power Balance tool.
 */
public class PbPlaybackScreenImpl
        extends CommonLiveDisplayScreen
        implements PlaybackScreen, PlaybackHmiUpdateWorkerListener,
        PowerBalanceRecordingLoaderWorkerListener, ThemeEngineListener {
    private static final Logger LOG = LoggerFactory.getLogger(PbPlaybackScreenImpl.class);
    /**
     * Fallback length used when the first and last sample timestamps give a duration of zero or
     * less. initialisePlaybackVariables also treats any duration equal to this value as the
     * fallback case and then fixes the seek bar range at -5000..5000 ms, so a recording whose
     * samples span exactly 20000 ms gets that range too.
     */
    private static final int DEFAULT_PLAYBACK_DURATION_MS = 20000;

    /**
     * Set in create() and read by the paint listeners and the loading callbacks, so none of them
     * may run before create().
     */
    private ThemeEngine themeEngine = null;

    /**
     * Volatile because the step-repeat threads read it off the display thread. It is null until
     * start() runs after a successful load, and stop() sets it back to null, which also ends any
     * running step-repeat loop; the command handlers check it before each call.
     */
    private volatile PlaybackHmiUpdateWorker hmiUpdateWorker;

    /**
     * The command ids 0 to 9 handled in commandBarSelectionHandler match the indexes passed to
     * setEnabled: 0 retrieve, 1 previous, 2 next, 3 clear, 4 restart, 5 play backwards, 6 step
     * backwards, 7 pause, 8 step forwards, 9 play forwards.
     */
    private BasicPlaybackCommandBarImpl commandBar;

    /**
     * Created by prepareHmi for each loaded recording and disposed when the next load starts, so
     * it is null while no recording is shown.
     */
    private PlaybackBar playbackBar;

    /**
     * Written by the loader callbacks, playbackStateChanged and clearScreen, and read by
     * updateButtonControls and playbackPositionChanged.
     */
    private PlaybackState playbackState = PlaybackState.UNLOADED;
    /**
     * Times in ms of the first and last samples and of the trigger, filled by
     * initialisePlaybackVariables; the trigger is clamped into the first..last range.
     */
    private int recordingFirstSampleTimestampMs;
    private int recordingLastSampleTimestampMs;
    private int recordingTriggerSampleTimestampMs;
    /**
     * Last minus first sample time, or DEFAULT_PLAYBACK_DURATION_MS when that is not positive;
     * passed to the chart widgets as their time span.
     */
    private int playbackDurationMs;
    /**
     * Seek bar range measured from the trigger, so 0 on the bar is the trigger point. Example:
     * first 1000, last 9000, trigger 4000 gives -3000..5000. start() also passes this range to the
     * update worker.
     */
    private int playbackBarMinMs;
    private int playbackBarMaxMs;

    /**
     * Tells onPlaybackScreenTabSelected to load the newest recording in the group; raised when the
     * group gains entries and cleared once that load is made or a recording is loaded by another
     * path.
     */
    private boolean newRecordingAddedToGroup = false;
    /**
     * Ordered by RecordingMetaVehicleFileComparator after most changes. Previous and next
     * navigation use this order, and the navigation drop-down is filled in the same order, so a
     * drop-down index is also an index into this list.
     */
    private LinkedList<RecordingMetaVehicleFile> recordingsGroup = new LinkedList<>();
    /**
     * Null while a recording is loading or after a failed load; set only by loadingComplete on
     * success. The previous and next buttons are enabled from its position in recordingsGroup.
     */
    private RecordingMetaVehicleFile currentlyLoadedRecording = null;

    /**
     * Theme font used to draw the loading message; it comes from the theme engine and is not
     * disposed here.
     */
    private Font loadingMessageFont;
    /**
     * Kept so the loading painter can be removed from mainComposite before a new one is added and
     * once the charts are built.
     */
    private PaintListener loadingMessagePaintListener;
    
    /**
     * Step size handed to each new PlaybackHmiUpdateWorker.
     */
    private double stepSize = 30;
    /**
     * Thread name given to each recording loader thread.
     */
    private static final String PB_HMI_PLAYSCREEN_THREAD_NAME = "PB_HMI_PLAYSCREEN";
    private boolean bIsArchive = false;
    private boolean isGenericPlayback = false;
    /**
     * Display name of the recording last requested by loadRecording, set before its load finishes.
     */
    private String strCurrentPlaybackFileName = "";
    /**
     * Recover-recordings popup, kept so closeRecoverPopup can dispose it.
     */
    private SimplePopup globalSettingsPopup;
    /**
     * Taken from the command bar the first time createFileNavigationDropdown runs; null until
     * then.
     */
    private Combo recordingNavigationDropDown;
    /**
     * Vehicle file description that marks a recording as archive data; selecting such an entry in
     * the drop-down turns archive mode on.
     */
    private static final String ARCHIVE_DESCRIPTION = "archive file data";
    /**
     * Set on mouseDown and cleared on mouseUp of the step buttons; volatile because the
     * step-repeat threads poll them.
     */
    private volatile boolean singleStepForwardRecording = false;
    private volatile boolean singleStepBackwardRecording = false;
    /**
     * Counts presses of each step button so a repeat-step thread ends once a newer press begins.
     */
    private volatile int stepForwardPressCount = 0;
    private volatile int stepBackwardPressCount = 0;

    /**
     * Constructor
     * @param parent Composite
     * @param isArchive indicates if the recording is from archive or currents
     */
    @SuppressFBWarnings(value = "BC_UNCONFIRMED_CAST_OF_RETURN_VALUE")
    public PbPlaybackScreenImpl(Composite parent, boolean isArchive, boolean isGenericPlayback) {
        super(parent, true);
        this.bIsArchive = isArchive;
        this.isGenericPlayback = isGenericPlayback;
    }

    /**
     * Builds the widget tree: the command bar on top, a vertically scrolled main composite for
     * charts below it, and later a seek bar as the last child. It also fills recordingsGroup with
     * the current recordings and flags them so the first tab selection loads the newest one.
     */
    @Override
    public void create() {
        loadingMessageFont = ThemeEngine.getInstance().getFont(ThemeFonts.XLARGE_HEADER_BOLD);

        // The listener added here is removed again in widgetDisposed.
        themeEngine = ThemeEngine.getInstance();
        themeEngine.addThemeEngineListener(this);

        // Single-column outer layout with margins scaled to the screen DPI; clearScreen sets the
        // same layout again.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(4);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);
        setLayout(gridLayout);

        // Created first so the grid layout places it in the top row.
        commandBar = new BasicPlaybackCommandBarImpl(this, SWT.NONE);
        commandBar.create();

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.FILL;
        gd.horizontalSpan = 2;

        commandBar.setLayoutData(gd);
        // Every command item reaches commandBarSelectionHandler, which switches on the Integer
        // held in the item's data.
        commandBar.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                commandBarSelectionHandler(e);
            }
        });

        // Holds mainComposite; scrolling is vertical only, and expanding on both axes lets the
        // content fill the viewport.
        scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        GridData scrolledGridData = new GridData();
        scrolledGridData.grabExcessHorizontalSpace = true;
        scrolledGridData.horizontalAlignment = SWT.FILL;
        scrolledGridData.grabExcessVerticalSpace = true;
        scrolledGridData.verticalAlignment = SWT.FILL;

        scrolledComposite.setLayoutData(scrolledGridData);
        // Scrolls by 30 px per arrow step and 100 px per page.
        scrolledComposite.getVerticalBar().setIncrement(30);
        scrolledComposite.getVerticalBar().setPageIncrement(100);
        // On resize the minimum content size is recomputed for the new width, so the vertical
        // scroll range matches the chart height; when freezeDataUpdate is set the power
        // contribution plot is also rendered again at the new size.
        scrolledComposite.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                Rectangle r = scrolledComposite.getClientArea();

                scrolledComposite.setMinSize(mainComposite.computeSize(r.width, SWT.DEFAULT));

                if (freezeDataUpdate) {
                    powerContributionPlotWidget.renderPlot();
                }
            }
        });

        // Gives the scrolled composite focus whenever it is activated.
        scrolledComposite.addListener(SWT.Activate, new Listener() {
            public void handleEvent(Event e) {
                scrolledComposite.setFocus();
            }
        });

        // Fills a rectangle in the command bar border colour behind the bar, reaching 2 px left of
        // and above it, 1 px past its right edge and 4 px below it, so the strip not covered by
        // the bar shows as a frame.
        addListener(SWT.Paint, new Listener() {
            public void handleEvent(Event e) {
                e.gc.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BORDER));

                Rectangle rect = commandBar.getBounds();
                Rectangle paintRect = new Rectangle(rect.x - 2, rect.y - 2, rect.width + 3, rect.height + 6);

                e.gc.setLineStyle(SWT.LINE_SOLID);
                e.gc.setLineWidth(4);
                e.gc.fillRectangle(paintRect);
            }
        });

        // Create main composite that holds everything else; this is
        // inside the scrolled composite.
        mainComposite = new Composite(scrolledComposite, SWT.NONE);

        // The inner layout uses scaled margins of 2 px, half the outer ones.
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(2);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(2);
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(2);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(2);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(2);

        mainComposite.setBackground(themeEngine.getColor(ThemeColor.BLACK));
        mainComposite.setLayout(gridLayout);
        scrolledComposite.setContent(mainComposite);

        // On disposal, widgetDisposed stops playback and unregisters from the theme engine.
        this.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                PbPlaybackScreenImpl.this.widgetDisposed(e);
            }
        });

        // Here playbackState is UNLOADED and the group is still empty, so every playback button
        // and both previous and next are disabled.
        updateRecordingRetrievalButtons();
        updateButtonControls();

        // load pre existing recordings on creation
        Set<RecordingMetaVehicleFile> availableRecordingDataSet = RecordingUtils.getAvailableRecordingData(ToolType.PB, true);
        // Each current PB recording is added, then the list is sorted and flagged so the first tab
        // selection loads the newest; the previous and next states set above are not recomputed
        // here.
        for (RecordingMetaVehicleFile recordingData : availableRecordingDataSet) {
            recordingsGroup.add(recordingData);
        }
        Collections.sort(recordingsGroup, new RecordingMetaVehicleFileComparator());
        newRecordingAddedToGroup = true;
        // Press-and-hold stepping is handled by these mouse listeners rather than by command ids 6
        // and 8, which only log.
        ButtonWidget buttonForward = commandBar.getPlayStepForwardButton();
        buttonForward.addMouseListener(getMouseListenerForward());

        ButtonWidget buttonBackward = commandBar.getPlayStepBackwardsButton();

        buttonBackward.addMouseListener(getMouseListenerBackward());

        // Pale gold marks archive playback and white marks current recordings; loadRecording
        // repeats this for each load.
        commandBar.setBackground(themeEngine.getColor(PlaybackFileManagerEvent.isArchiveRecording() ? ThemeColor.PALE_GOLD
                : ThemeColor.WHITE));
        commandBar.setColorPlaybackCommandBar(PlaybackFileManagerEvent.isArchiveRecording());

    }

    /**
     * MouseListener for step backwards button
     */
    public MouseListener getMouseListenerBackward() {
        // Each call builds a new listener, and all of them share the backward flag and press
        // counter fields, so one listener per button is enough.
        MouseListener mListener = new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                // The flag is raised before the thread starts so the loop condition holds on its
                // first check.
                singleStepBackwardRecording = true;
                // The counter is bumped on the display thread where mouse events arrive; the new
                // thread keeps its own copy and exits once a later press changes the field.
                final int pressCount = ++stepBackwardPressCount;
                HmiThread stepBack = new HmiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Repeats a step every 250 ms while the button stays pressed. mouseUp
                        // clears the flag and the loop exits after at most one more step. The loop
                        // also stops as soon as the worker is cleared by stop(). The first step
                        // happens only after the first delay. Each press starts a new thread and
                        // ends the thread of any earlier press.
                        while (singleStepBackwardRecording && pressCount == stepBackwardPressCount
                                && hmiUpdateWorker != null) {
                            delayMiliSec(250);
                            // Read into a local because stop() can set the field to null between
                            // the loop check and the call.
                            PlaybackHmiUpdateWorker worker = hmiUpdateWorker;
                            if (worker != null) {
                                worker.stepBackwards();
                            }
                        }
                    }
                }, "PB_StepBackwards");
                stepBack.start();
            }

            @Override
            public void mouseUp(MouseEvent me) {
                singleStepBackwardRecording = false;
                LOG.info("Mouse Backward Depressed");
            }
        };
        return mListener;
    }

    /**
     * MouseListener for step forward button
     */
    public MouseListener getMouseListenerForward() {
        MouseListener mListener = new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                // Same sequence as the backward listener: raise the flag, take a new press number
                // and start a thread that steps every 250 ms until release, a newer press or
                // stop().
                singleStepForwardRecording = true;
                final int pressCount = ++stepForwardPressCount;
                HmiThread stepForward = new HmiThread(new Runnable() {
                    @Override
                    public void run() {
                        while (singleStepForwardRecording && pressCount == stepForwardPressCount
                                && hmiUpdateWorker != null) {
                            delayMiliSec(250);
                            // Local copy for the same reason as in the backward thread.
                            PlaybackHmiUpdateWorker worker = hmiUpdateWorker;
                            if (worker != null) {
                                worker.stepForwards();
                            }
                        }
                    }
                }, "PB_StepForwards");
                stepForward.start();
            }

            @Override
            public void mouseUp(MouseEvent me) {
                // Release ends the repeat; a step already waiting on its delay still runs once.
                singleStepForwardRecording = false;
                LOG.info("Mouse Forward Depressed");
            }
        };
        return mListener;
    }

    /**
     * Custom sleep command
     * 
     * @param miliSeconds
     */
    public void delayMiliSec(int miliSeconds) {
        // An interrupt ends the sleep early and is only logged, so the calling step loop then
        // steps without the full 250 ms wait.
        try {
            Thread.sleep(miliSeconds);
        } catch (InterruptedException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * @param e {@link DisposeEvent}
     */
    private void widgetDisposed(DisposeEvent e) {
        // stop(false) passes false for the worker's wait argument.
        stop(false);
        themeEngine.removeThemeEngineListener(this);
    }

    /**
     * Starts the playback screen.
     */
    public void start() {
        // The worker is built once per loaded recording from the seek range set by
        // initialisePlaybackVariables, starting at position 0, so this must follow that call. A
        // second call while a worker exists only calls its start() again.
        if (hmiUpdateWorker == null) {
            hmiUpdateWorker = new PlaybackHmiUpdateWorker(getDisplay(), playbackBarMinMs, playbackBarMaxMs, 0, stepSize);
            hmiUpdateWorker.addHmiUpdateWorkerListener(this);

        }

        hmiUpdateWorker.start();
    }

    /**
     * Stops the playback screen.
     */
    public void stop(boolean wait) {
        // Clearing the field also ends the step-repeat threads, whose loops test it; the command
        // handlers then do nothing until the next start().
        if (hmiUpdateWorker != null) {
            hmiUpdateWorker.stop(wait);
        }

        hmiUpdateWorker = null;
    }

    /**
     * Event handler for the items of the playback command bar.
     */
    private void commandBarSelectionHandler(SelectionEvent e) {
        // Events without an item are ignored; the item's data must be an Integer command id or the
        // cast fails.
        if (e.item != null) {
            int commandId = ((Integer)e.item.getData()).intValue();

            switch (commandId) {
                case 0: // select recording
                    // A non-zero use.playback.file.manager property selects the file manager
                    // popup; otherwise the simpler retrieval popup is shown.
                    boolean useFileManager = PropertyManager.getIntProperty("use.playback.file.manager", 0) != 0;

                    if (useFileManager) {
                        showRecordingFileManagerPopup();
                    } else {
                        showRecordingSelectionPopup();
                    }
                    break;
                case 1: // previous recording
                    loadPreviousRecordingInGroup();
                    break;
                case 2: // next recording
                    loadNextRecordingInGroup();
                    break;
                case 3: // clear charts
                    // Chart commands need a worker, which exists from a successful load until the
                    // next stop().
                    if (hmiUpdateWorker != null) {
                        invalidatePowerBalanceChartingWidgets();
                    }
                    break;
                case 4: // restart playback
                    if (hmiUpdateWorker != null) {
                        hmiUpdateWorker.resetXIndicatorPosition();
                        invalidatePowerBalanceChartingWidgets();
                    }
                    break;
                case 5: // play backwards
                    if (hmiUpdateWorker != null) {
                        hmiUpdateWorker.playBackwards();
                    }
                    break;
                case 6: // step backwards
                    // Stepping is done by the press-and-hold mouse listeners; this selection only
                    // logs.
                    if (hmiUpdateWorker != null) {
                        LOG.debug("stepBackward");
                    }
                    break;
                case 7: // pause
                    if (hmiUpdateWorker != null) {
                        hmiUpdateWorker.pause();
                    }
                    break;
                case 8: // step forwards
                    if (hmiUpdateWorker != null) {
                        LOG.debug("stepForward");
                    }
                    break;
                case 9: // play forwards
                    if (hmiUpdateWorker != null) {
                        hmiUpdateWorker.playForwards();
                    }
                    break;
                default:
                    // Ids outside 0..9 are logged and ignored.
                    LOG.warn("Unknown command: " + commandId);
                    break;
            }
        }
    }

    /**
     * Handler for the "theme changed" event.
     * 
     * @see com.melbevan.fdt.hmi.core.theme.ThemeEngineListener#themeChanged(com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent)
     */
    public void themeChanged(ThemeEngineEvent e) {
    }

    /**
     * Shows the dialog for selecting a recording.
     */
    public void showRecordingSelectionPopup() {
        // Show the recording selection dialog.
        RetrieveRecordingPopup retrieveRecordingPopup = new RetrieveRecordingPopup();
        // This screen is the listener, so a choice made in the popup comes back through
        // recordingRetrieval.
        retrieveRecordingPopup.addRecordingRetrievalListener(this);
        retrieveRecordingPopup.doModeless();
    }

    /**
     * User has selected a recording; add it to the recording group and load it.
     */
    public void recordingRetrieval(RecordingRetrievalEvent recordingRetrievalEvent) {
        // The chosen recording is added to the group if new, then loaded. addRecordingToGroup
        // raises newRecordingAddedToGroup for a new entry; it is cleared here so the next tab
        // selection does not load the newest recording over this one.
        RecordingMetaVehicleFile recordingMetadata = recordingRetrievalEvent.getRecordingData();

        LOG.info("User has selected recording: " + recordingMetadata.getMetaData().getRecordingFileName());
        addRecordingToGroup(recordingMetadata);
        newRecordingAddedToGroup = false;
        loadRecording(recordingMetadata);
    }

    /**
     * Load the specified recording.
     * 
     * @param recordingData the recording to be loaded
     */
    private void loadRecording(RecordingMetaVehicleFile recordingData) {
        // Entries may hold only a vehicle file; the full metadata is then loaded once and stored
        // on the entry, because the name built below and the drop-down need its VIN and file name.
        RecordingMetadata recordingMetadata = recordingData.getMetaData();
        if (recordingMetadata == null) {
            LOG.info("Partial RecordingMetaVehicleFile found, loading complete metadata...");
            recordingMetadata = RecordingMetadataHelper.loadMetadata(recordingData.getVehicleFile());
            recordingData.setMetaData(recordingMetadata);
            LOG.info("Metadata loaded.");
        }

        // Nothing counts as loaded until loadingComplete reports success, so navigation treats the
        // screen as empty meanwhile.
        currentlyLoadedRecording = null;

        PowerBalanceRecordingLoaderWorker recordingLoaderWorker = new PowerBalanceRecordingLoaderWorker(recordingData);
        recordingLoaderWorker.addPowerBalanceRecordingLoaderWorkerListener(this);

        // The name is shown at once, before loading finishes or fails.
        strCurrentPlaybackFileName = createNewRecordingName(recordingData);
        commandBar.setRecordingName(strCurrentPlaybackFileName, recordingData.getVehicleFile().getDescription());
        LOG.info("Disable Previous/Next/Retrieve on load of recording");
        // Previous, next and retrieve stay disabled until loadingComplete re-enables retrieve and
        // recomputes previous and next, so these buttons cannot start a second load mid-load.
        commandBar.setEnabled(1, false);
        commandBar.setEnabled(2, false);
        commandBar.setEnabled(0, false);
        // The command bar colour follows the current archive flag, which may have been changed
        // just before this load.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                commandBar.setBackground(themeEngine.getColor(PlaybackFileManagerEvent.isArchiveRecording() ? ThemeColor.PALE_GOLD
                        : ThemeColor.WHITE));
                commandBar.setColorPlaybackCommandBar(PlaybackFileManagerEvent.isArchiveRecording());
            }
        });
        // Loading runs off the display thread; the loader reports back through this screen's
        // listener callbacks.
        Thread recordingLoaderThread = new HmiThread(recordingLoaderWorker, PB_HMI_PLAYSCREEN_THREAD_NAME);
        recordingLoaderThread.start();
    }

    /**
     * Builds the display name VIN, underscore, recording date, then _REC and the sequence number;
     * for sequence number 3 the name ends in _REC3. The date is parsed from the recording file
     * name and written as abbreviated month, day, four-digit year and 12-hour time with an AM/PM
     * marker in the default locale. Metadata must be loaded first. The same text fills the
     * drop-down and is set as its selected text.
     */
    private String createNewRecordingName(RecordingMetaVehicleFile recordingData) {
        RecordingMetadata recordingMetadata = recordingData.getMetaData();
        StringBuffer buffer = new StringBuffer();
        buffer.append(recordingMetadata.getVin().getVin());
        buffer.append("_");
        Date recordDate = RecordingUtils.getRecordingDate(recordingData.getMetaData().getRecordingFileName());

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM_dd_yyyy_hh:mm:ssa");

        buffer.append(dateFormat.format(recordDate));
        buffer.append("_REC");
        buffer.append(recordingData.getVehicleFile().getVehicleFileId().getSequenceNumber());
        return buffer.toString();
    }

    // Methods declared by interface PowerBalanceRecordingLoaderWorkerListener.

    /**
     * A recording has started loading.
     */
    public void loadingStarted(final String recordingId) {
        LOG.info("Loading: \"{}\"...", recordingId);

        // we have a new recording being loaded, if we are still playing the currently loaded recording then stop it.
        stop(true);

        // Runs on the loader thread; syncExec holds that thread until the old charts and seek bar
        // are disposed and the loading message is in place.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.syncExec(new Runnable() {
                public void run() {
                    // LOADING falls into the default branch of updateButtonControls, which
                    // disables every playback button.
                    playbackState = PlaybackState.LOADING;
                    updateButtonControls();
                    commandBar.setEnabled(1, false);
                    commandBar.setEnabled(2, false);
                    commandBar.setEnabled(0, false);
                    LOG.info("Disposing of current controls....");

                    disposePowerBalanceChartingWidgets();
                    disposePlaybackBar();

                    // Only one loading painter is kept; the previous one is removed first.
                    if (loadingMessagePaintListener != null) {
                        mainComposite.removePaintListener(loadingMessagePaintListener);
                    }

                    loadingMessagePaintListener = new PaintListener() {
                        public void paintControl(PaintEvent e) {
                            paintLoadingMessage(e);
                        }
                    };

                    mainComposite.addPaintListener(loadingMessagePaintListener);

                    // The content size is recomputed after disposal so the scroll range fits the
                    // now empty composite.
                    Rectangle r = scrolledComposite.getClientArea();

                    scrolledComposite.setMinSize(mainComposite.computeSize(r.width, SWT.DEFAULT));
                    scrolledComposite.layout(true, true);
                }
            });
        }
    }

    private void paintLoadingMessage(PaintEvent e) {
        GC gc = e.gc;
        // The text is centred in this screen's size, not mainComposite's: for a width of 800 and a
        // text 200 px wide, x is 300. Nothing is drawn before the screen has a size, and the old
        // foreground and font are restored so later painters are unaffected.
        Point clientSize = getSize();

        if (clientSize.x != 0 && clientSize.y != 0) {
            Color oldForegroundCol = gc.getForeground();
            Font oldFont = gc.getFont();

            gc.setFont(loadingMessageFont);
            gc.setForeground(themeEngine.getColor(ThemeColor.WHITE));

            String loadingMesage = Translator.getMessage("powerbalance.playback.loadingrecording");
            Point textExtent = gc.stringExtent(loadingMesage);

            gc.drawText(loadingMesage, (clientSize.x - textExtent.x) / 2, (clientSize.y - textExtent.y) / 2);

            gc.setForeground(oldForegroundCol);
            gc.setFont(oldFont);
        }
    }

    /**
     * Creates the playback controls for the loaded recording.
     */
    public void prepareHmi(final PowerBalanceRecording recording, LiveDisplayConfiguration liveDisplayConfiguration) {
        // Builds the charts on the display thread. Order matters: initialisePlaybackVariables sets
        // the data buffer, duration and seek range that the chart widgets and createPlaybackBar
        // read.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.syncExec(new Runnable() {
                public void run() {
                    LOG.info("Creating new Playback controls....");

                    // The loading message is removed before the charts take its place.
                    mainComposite.removePaintListener(loadingMessagePaintListener);

                    initialisePlaybackVariables(recording);
                    createPowerBalanceChartingWidgets(playbackDurationMs);
                    createPlaybackBar();

                    Rectangle r = scrolledComposite.getClientArea();

                    scrolledComposite.setMinSize(mainComposite.computeSize(r.width, SWT.DEFAULT));

                    layout(true, true);
                }
            });
        }
    }

    /**
     * Updates the screen with the given sample.
     */
    public void updateHmiData(PBCylinderData pbCylinderData) {
        // Passes each played sample to the inherited chart update.
        updateData(pbCylinderData);
    }

    /**
     * A recording has finished loading.
     */
    public void loadingComplete(boolean success, final RecordingMetaVehicleFile recordingMetadata,
            PowerBalanceRecording recording) {
        // On success the state becomes PAUSED, the recording is marked loaded and start() builds
        // the worker. On failure currentlyLoadedRecording stays null and playbackState stays
        // LOADING, so playback buttons remain disabled. Either way previous and next are
        // recomputed and retrieve is enabled again.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.syncExec(new Runnable() {
                @SuppressWarnings("synthetic-access")
                public void run() {
                    if (success) {
                        playbackState = PlaybackState.PAUSED;
                        updateButtonControls();
                        currentlyLoadedRecording = recordingMetadata;
                        start();
                    } else {
                        currentlyLoadedRecording = null;
                    }

                    updateRecordingRetrievalButtons();
                    commandBar.setEnabled(0, true);
                }
            });
        }
    }

    /** Initialize playback screen members required for charting. */
    private void initialisePlaybackVariables(PowerBalanceRecording recording) {
        // The screen configuration and data buffer come from the recording and are read by the
        // inherited chart code.
        pbScreenConfiguration = recording.getPowerBalanceScreenConfiguration();
        dataBuffer = recording.getPowerBalanceDataBuffer();

        LOG.info("Calculating playback duration...");
        // Both start at 0 so a failed lookup below leaves a duration of zero or less, which
        // selects the default.
        recordingFirstSampleTimestampMs = 0;
        recordingLastSampleTimestampMs = 0;

        // Attempt to extract the first and last sample timestamps from the recording data buffer.
        // If we cannot find them then use a default duration.
        try {
            // A sample's time is that of its first cylinder entry, narrowed to int.
            PBCylinderData firstPbCylinderData = dataBuffer.getFirst();

            recordingFirstSampleTimestampMs = (int)firstPbCylinderData.getCylinderData().get(0).getTimestamp();

            PBCylinderData lastPbCylinderData = dataBuffer.getLast();

            recordingLastSampleTimestampMs = (int)lastPbCylinderData.getCylinderData().get(0).getTimestamp();
        } catch (NoSuchElementException e) {
            LOG.error("No samples found in data buffer!", e);
        } catch (IndexOutOfBoundsException e) {
            LOG.error("No cylinder data found in sample!", e);
        }

        // Make sure the trigger timestamp is within the minimum and maximum sample times.
        recordingTriggerSampleTimestampMs = recording.getTriggerTimestamp();

        // Clamping example: with first 1000 and last 9000, a trigger of 500 becomes 1000 and a
        // trigger of 12000 becomes 9000.
        if (recordingTriggerSampleTimestampMs < recordingFirstSampleTimestampMs) {
            LOG.error("Recording trigger timestamp is less than the first sample timestamp! Using first sample as trigger point!");
            recordingTriggerSampleTimestampMs = recordingFirstSampleTimestampMs;
        } else if (recordingTriggerSampleTimestampMs > recordingLastSampleTimestampMs) {
            LOG.error("Recording trigger timestamp is greater than the last sample timestamp! Using first sample as trigger point!");
            recordingTriggerSampleTimestampMs = recordingLastSampleTimestampMs;
        }

        // Example: 9000 - 1000 gives 8000 ms.
        playbackDurationMs = recordingLastSampleTimestampMs - recordingFirstSampleTimestampMs;

        // Invalid value for playback duration, use the default duration.
        if (playbackDurationMs <= 0) {
            LOG.error("Invalid value for playback duration {}mS!.  Defaulting to {}mS", playbackDurationMs,
                    DEFAULT_PLAYBACK_DURATION_MS);
            playbackDurationMs = DEFAULT_PLAYBACK_DURATION_MS;
        }

        LOG.info("recordingFirstSampleTimestampMs:{}mS recordingLastSampleTimestampMs:{}mS recordingTriggerSampleTimestampMs:{}mS playbackDurationMs:{}mS",
                recordingFirstSampleTimestampMs, recordingLastSampleTimestampMs, recordingTriggerSampleTimestampMs,
                playbackDurationMs);

        // Calculate the minimum and maximum range for the values allowed on the playback bar,
        // relative to the trigger point.
        playbackBarMinMs = recordingFirstSampleTimestampMs - recordingTriggerSampleTimestampMs;
        // With first 1000, last 9000 and trigger 4000 this gives -3000 and 5000, so 0 on the bar
        // is the trigger.
        playbackBarMaxMs = recordingLastSampleTimestampMs - recordingTriggerSampleTimestampMs;

        // In the default case the range is fixed at ten seconds centred on the trigger, whatever
        // the samples said.
        if (playbackDurationMs == DEFAULT_PLAYBACK_DURATION_MS) {
            playbackBarMinMs = -5000;
            playbackBarMaxMs = 5000;
        }

        LOG.info("playbackBarMinMs:{} playbackBarMaxMs:{}", playbackBarMinMs, playbackBarMaxMs);
    }

    /**
     * Dispose of the playback bar.
     */
    private void disposePlaybackBar() {
        // Set to null so later checks see that no bar exists.
        if (playbackBar != null) {
            playbackBar.dispose();
            playbackBar = null;
        }
    }

    /**
     * Create the playback bar for seeking.
     */
    private void createPlaybackBar() {
        // Created as the last child of this screen, so the grid layout puts it below the scrolled
        // chart area rather than inside it; its range is playbackBarMinMs..playbackBarMaxMs.
        playbackBar = new PlaybackBar(this, SWT.NONE, playbackBarMinMs, playbackBarMaxMs, new PlaybackBarValueFormatter(
                1000.0));

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;

        playbackBar.setLayoutData(gd);

        // Default selection is ignored; every other selection goes to onPlaybackBarSelection.
        playbackBar.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent selectionEvent) {
            }

            public void widgetSelected(SelectionEvent selectionEvent) {
                onPlaybackBarSelection(selectionEvent);
            }
        });
    }

    /**
     * The playback state has changed.
     */
    public void playbackStateChanged(final PlaybackState playbackState) {
        // Called by the worker; asyncExec returns at once so the worker is not held while the
        // buttons update. The parameter shadows the field, hence the qualified assignment.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                public void run() {
                    PbPlaybackScreenImpl.this.playbackState = playbackState;
                    updateButtonControls();
                }
            });
        }
    }

    /**
     * The playback position has changed.
     */
    public void playbackPositionChanged(final double position) {
        // Also called by the worker and applied later on the display thread; the position is in
        // seek bar units.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                public void run() {
                    // guard against concurrent changes to the screen configuration
                    synchronized (pbScreenConfiguration) {
                        // The charts take the indicator relative to the bar's maximum: with range
                        // -3000..5000, position 5000 gives 0 and position -3000 gives -8000.
                        double xIndicatorPosition = position - (double)playbackBarMaxMs;

                        updateSubstitutedStatusAtPosition(xIndicatorPosition);

                        // Deactivation status is refreshed only when the screen configuration
                        // shows that widget.
                        if (pbScreenConfiguration.getCylinderDeactivationWidget()) {
                            updateCylinderDeactivationStatusAtPosition(xIndicatorPosition);
                        }

                        // A new load can dispose these widgets while this task is queued, so each
                        // is checked first.
                        if (powerContributionPlotWidget != null && !powerContributionPlotWidget.isDisposed()) {
                            powerContributionPlotWidget.setXIndicatorPosition(xIndicatorPosition);
                        }
                        if (meanRpmBarWidget != null && !meanRpmBarWidget.isDisposed()) {
                            meanRpmBarWidget.setXIndicatorPosition(xIndicatorPosition);
                        }
                        // While the user is seeking the bar is not moved, so it does not fight the
                        // drag.
                        if (playbackState != PlaybackState.SEEKING && playbackBar != null && !playbackBar.isDisposed()) {
                            playbackBar.setSeekPosition(position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Update the enabled state for the previous and next files buttons based on the currently loaded file and the
     * files in the group.
     */
    private void updateRecordingRetrievalButtons() {
        // With a group of 3, a current recording at index 0 enables only next, at index 2 only
        // previous, at index 1 both. A loaded recording missing from the group gives index -1,
        // which disables previous and enables next when the group is not empty.
        boolean enablePreviousRecording = false;
        boolean enableNextRecording = false;

        if (currentlyLoadedRecording != null) {
            // Enable previous and next buttons if there is a file prior and after the currently loaded file.
            int currentRecordingIndex = recordingsGroup.indexOf(currentlyLoadedRecording);
            enablePreviousRecording = 0 < currentRecordingIndex;
            enableNextRecording = currentRecordingIndex < recordingsGroup.size() - 1;
        } else {
            // If no file is loaded then enable the next button to allow the user to load the first file.
            enableNextRecording = !recordingsGroup.isEmpty();
        }

        commandBar.setEnabled(1, enablePreviousRecording);
        commandBar.setEnabled(2, enableNextRecording);
    }

    /**
     * Update the enabled state of all playback buttons based on the current playback state.
     */
    private void updateButtonControls() {
        // Maps playbackState to ids 3..9. States without a case, such as UNLOADED and LOADING,
        // leave every playback button disabled. Playing disables both step buttons, and pausing at
        // either end disables the buttons that would move past it.
        boolean enableClear = false;
        boolean enableRestart = false;
        boolean enablePlayBackwards = false;
        boolean enableStepBackwards = false;
        boolean enablePause = false;
        boolean enableStepForwards = false;
        boolean enablePlayForwards = false;

        switch (playbackState) {
            case PLAYING_BACKWARDS:
                enableClear = true;
                enableRestart = true;
                enablePlayBackwards = false;
                enableStepBackwards = false;
                enablePause = true;
                enableStepForwards = false;
                enablePlayForwards = true;
                break;
            case PAUSED_BEGINNING:
                enableClear = true;
                enableRestart = true;
                enablePlayBackwards = false;
                enableStepBackwards = false;
                enablePause = false;
                enableStepForwards = true;
                enablePlayForwards = true;
                break;
            case PAUSED:
                enableClear = true;
                enableRestart = true;
                enablePlayBackwards = true;
                enableStepBackwards = true;
                enablePause = false;
                enableStepForwards = true;
                enablePlayForwards = true;
                break;
            case PAUSED_END:
                enableClear = true;
                enableRestart = true;
                enablePlayBackwards = true;
                enableStepBackwards = true;
                enablePause = false;
                enableStepForwards = false;
                enablePlayForwards = false;
                break;
            case PLAYING_FORWARDS:
                enableClear = true;
                enableRestart = true;
                enablePlayBackwards = true;
                enableStepBackwards = false;
                enablePause = true;
                enableStepForwards = false;
                enablePlayForwards = false;
                break;
            default:
                break;
        }

        commandBar.setEnabled(3, enableClear);
        commandBar.setEnabled(4, enableRestart);
        commandBar.setEnabled(5, enablePlayBackwards);
        commandBar.setEnabled(6, enableStepBackwards);
        commandBar.setEnabled(7, enablePause);
        commandBar.setEnabled(8, enableStepForwards);
        commandBar.setEnabled(9, enablePlayForwards);
    }

    /**
     * A detail of NONE starts a seek, DRAG moves it and any other detail ends it; with no worker
     * the bar moves but the charts do not follow.
     */
    private void onPlaybackBarSelection(SelectionEvent selectionEvent) {
        // Update the chart indicator in response to the user seeking to a position on the playback bar.
        double seekPosition = playbackBar.getSeekPosition();

        if (hmiUpdateWorker != null) {
            if (selectionEvent.detail == SWT.NONE) {
                hmiUpdateWorker.seekStarted(seekPosition);
            } else if (selectionEvent.detail == SWT.DRAG) {
                hmiUpdateWorker.seekPosition(seekPosition);
            } else {
                hmiUpdateWorker.seekEnded(seekPosition);
            }
        }
    }

    /**
     * Add the recording data to the recording group and update which recordings can be loaded.
     * 
     * @param recordingData the recording meta vehicle file data to add
     */
    public void addRecordingToGroup(RecordingMetaVehicleFile recordingData) {
        // Null is ignored and an entry equal to one already present is not added again. Otherwise,
        // if archive recordings are shown, the group is emptied and archive mode switched off
        // first so current and archive recordings are not mixed. Metadata must already be loaded,
        // since the log line reads its file name.
        if (recordingData != null) {
            LOG.info("Adding \"{}\" to recording group", recordingData.getMetaData().getRecordingFileName());

            int currentRecordingIndex = recordingsGroup.indexOf(recordingData);
            if (currentRecordingIndex == -1) {//just add non-existing recordings
                // clear old recordings when archive recordings are currently loaded
                if (PlaybackFileManagerEvent.isArchiveRecording()) {
                    recordingsGroup.clear();
                    PlaybackFileManagerEvent.setArchiveRecording(false);
                }
                recordingsGroup.add(recordingData);
                newRecordingAddedToGroup = true;
                Collections.sort(recordingsGroup, new RecordingMetaVehicleFileComparator());
            }

            LOG.info("Recording group contains {} recordings.", recordingsGroup.size());
            updateRecordingRetrievalButtons();
        }
    }

    /**
     * if new recording has been added to the group then load the latest recording from the group
     */
    public void onPlaybackScreenTabSelected() {
        // The baton listener for this key is set lock-free each time the tab is selected.
        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance("G1823199");
        applicationBatonListener.setLockFreeStatus(true);
        LOG.info("Playback screen has been selected...");

        boolean takeRecInLD = false;
        // The flag is consumed once; the newest entry is last in the sorted group.
        if (newRecordingAddedToGroup) {
            newRecordingAddedToGroup = false;
            LOG.info("New recording has been added to the group, loading the latest recording...");
            try {
                // Load the latest recording and fill the navigation drop down.
                loadRecording(recordingsGroup.getLast());
                createFileNavigationDropdown();
                this.recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
                this.recordingNavigationDropDown.setText(createNewRecordingName(recordingsGroup.getLast()));
                // Marks that this selection just loaded a recording, so the archive check below is
                // skipped.
                takeRecInLD = true;
            } catch (NoSuchElementException e) {
                // getLast throws on an empty group; the error is logged and nothing loads.
                LOG.error("onPlaybackScreenTabSelected: Recording group contains no recordings!");
            }
        }
        updateRecFromPlaybackArchive(takeRecInLD);
        // With nothing to show, the screen looks for archives or deleted recordings the user may
        // restore.
        if (recordingsGroup.isEmpty()) {
            checkArchDeleteFileExist();
        }
    }

    /**
     * Updates the current recording group when a new recording or archive was chosen and no recordings were live in recordingsGroup before.
     * 
     * @param takeRecInLD either true if a new recording from the live display was added to the recordingsGroup or false if no. In that case we try to find the
     *            right recordingsGroup to update
     */
    private void updateRecFromPlaybackArchive(boolean takeRecInLD) {
        // The archive set is whatever the file manager last stored in PlaybackFileManagerEvent and
        // may be null.
        Set<RecordingMetaVehicleFile> allAvailableCurrentRecording = RecordingUtils.getAvailableRecordingData(ToolType.PB, true);
        Set<RecordingMetaVehicleFile> allAvailableArchiveRecordings = PlaybackFileManagerEvent.getRecordingDataSetArch();
        // change to the current Archiv anyway if possible and nothing from current recordings in recordingsGroup
        boolean checkCurrent = true;
        // checkCurrent stays true only when no current recording's vehicle file is in the group,
        // that is when the group holds other recordings.
        for (RecordingMetaVehicleFile recCurrent : allAvailableCurrentRecording) {
            for (RecordingMetaVehicleFile recRecordingGroup : recordingsGroup) {
                if (recCurrent.getVehicleFile().equals(recRecordingGroup.getVehicleFile())) {
                    checkCurrent = false;
                }
            }
        }
        // The archive check runs only for a non-empty group, a known archive set, archive mode off
        // and no load just made by onPlaybackScreenTabSelected.
        if (!recordingsGroup.isEmpty() && allAvailableArchiveRecordings != null && checkCurrent && !PlaybackFileManagerEvent.isArchiveRecording() && !takeRecInLD) {
            checkArchiveInRecGroup(allAvailableCurrentRecording, allAvailableArchiveRecordings);
        }
    }

    /**
     * Checks if the recording group display must be refreshed for the selected archive. If it must be refreshed the old group must be cleared and filled with new
     * data.
     * 
     * @param allAvailableCurrentRecording all available recordings for current VIN
     * @param allAvailableArchiveRecordings all available recording for an archive but for one VIN at most
     */
    private void checkArchiveInRecGroup(Set<RecordingMetaVehicleFile> allAvailableCurrentRecording,
            Set<RecordingMetaVehicleFile> allAvailableArchiveRecordings) {
        // checkArchive becomes false when any archive recording's vehicle file is in the group.
        boolean checkArchive = true;
        for (RecordingMetaVehicleFile recArchive : allAvailableArchiveRecordings) {
            for (RecordingMetaVehicleFile recRecordingGroup : recordingsGroup) {
                if (recArchive.getVehicleFile().equals(recRecordingGroup.getVehicleFile())) {
                    checkArchive = false;
                }
            }
        }

        // The group is then replaced by the current recordings: the newest is loaded and listed in
        // the drop-down, or, if there are none, the drop-down is emptied and the charts, seek bar
        // and playback buttons are removed.
        if (!checkArchive) {
            recordingsGroup.clear();
            recordingsGroup.addAll(allAvailableCurrentRecording);
            Collections.sort(recordingsGroup, new RecordingMetaVehicleFileComparator());
            if (recordingsGroup.size() != 0) {
                try {
                    loadRecording(recordingsGroup.getLast());
                    createFileNavigationDropdown();
                    this.recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
                    this.recordingNavigationDropDown.setText(createNewRecordingName(recordingsGroup.getLast()));
                } catch (NoSuchElementException e) {
                    LOG.error("checkArchiveInRecGroup: Recording group contains no recordings!", e);
                }
            } else {
                recordingNavigationDropDown.removeAll();
                disposeCommandChartPlaybackBars();
            }
        }
    }

    /**
     * Retrieve, previous and next are left as they are.
     */
    private void disposeCommandChartPlaybackBars() {
        disposePowerBalanceChartingWidgets();
        disposePlaybackBar();
        commandBar.setEnabled(3, false);
        commandBar.setEnabled(4, false);
        commandBar.setEnabled(5, false);
        commandBar.setEnabled(6, false);
        commandBar.setEnabled(7, false);
        commandBar.setEnabled(8, false);
        commandBar.setEnabled(9, false);
    }

    /**
     * Called when the playback screen tab is deselected.
     */
    public void onPlaybackScreenTabDeselected() {
        // The file manager's current archive selection is cleared each time the tab is left.
        LOG.info("Playback screen has been deselected...");
        FileManagerCurrentArchiveView.setCurrentArchive(null, null);
        // Archive playback ends on leaving: the group is emptied and clearScreen, given true for
        // both flags, rebuilds the screen and sets the state to LOADING. Any current recordings
        // are then put into the group, sorted and flagged so the newest loads on the next tab
        // selection.
        if (PlaybackFileManagerEvent.isArchiveRecording()) {
            recordingsGroup.clear();
            PowerBalanceApplicationView appView = PowerBalanceApplicationView.getSingleton();
            clearScreen(true, true, null, appView);
            PlaybackFileManagerEvent.setArchiveRecording(false);
            Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles = null;
            allAvailableRecordingMetaVehicleFiles = RecordingUtils.getAvailableRecordingData(ToolType.PB, false);
            if (allAvailableRecordingMetaVehicleFiles.size() > 0) {
                LOG.info("Resetting so  current recording shows");
                newRecordingAddedToGroup = true;
                recordingsGroup.addAll(allAvailableRecordingMetaVehicleFiles);
                Collections.sort(recordingsGroup, new RecordingMetaVehicleFileComparator());
            }
        }
    }

    /**
     * Load the previous recording in the group (if available).
     */
    private void loadPreviousRecordingInGroup() {
        LOG.info("Load Previous Record Arrow");
        // 0 also serves as the not-found value, so a current recording missing from the group
        // loads nothing, as does one at index 0. Example: a current recording at index 2 loads
        // index 1. With nothing loaded the button does nothing.
        int currentRecordingIndex = 0;

        if (currentlyLoadedRecording != null) {
            for (int i = 0; i < recordingsGroup.size(); i++) {
                if (recordingsGroup.get(i).equals(currentlyLoadedRecording)) {
                    currentRecordingIndex = i;
                    break;
                }
            }
            if (currentRecordingIndex > 0) {
                // load the previous file in the group if we have a currently loaded file.
                loadRecording(recordingsGroup.get(currentRecordingIndex - 1));
            }
        }
    }

    /**
     * Load the next recording in the group (if available).
     */
    private void loadNextRecordingInGroup() {
        LOG.info("Load Next Record Arrow");
        // -1 marks not found. A current recording at index 1 of 3 loads index 2, and at the last
        // index nothing loads. With nothing loaded the first entry is loaded, which is why
        // updateRecordingRetrievalButtons enables next in that case.
        int currentRecordingIndex = -1;

        if (currentlyLoadedRecording != null) {
            for (int i = 0; i < recordingsGroup.size(); i++) {
                if (recordingsGroup.get(i).equals(currentlyLoadedRecording)) {
                    currentRecordingIndex = i;
                    break;
                }
            }
            if (currentRecordingIndex != -1 && currentRecordingIndex < recordingsGroup.size() - 1) {
                // load the next file in the group if we have a currently loaded file.
                loadRecording(recordingsGroup.get(currentRecordingIndex + 1));
            }
        } else {
            // load the first file in the group if we have none loaded.
            if (!recordingsGroup.isEmpty()) {
                loadRecording(recordingsGroup.get(0));
            }
        }
    }

    /**
     * @return the currentlyLoadedRecording
     */
    public RecordingMetaVehicleFile getCurrentlyLoadedRecording() {
        // Null while a load is running or after a failed load.
        return currentlyLoadedRecording;
    }

    @Override
    public void processProgressBar() {
    }

    /**
     * Return the name of the file currently playing in playback mode. Callers of this method <b>must check that
     * playback mode is currently active before invoking this API </b> or unpredictable behaviour may result.
     * 
     * @return the name of the currently playing file.
     */
    public String getCurrentlyPlayingRecordName() {

        // Set by loadRecording before the load runs, so it can name a recording whose load is
        // still running or has failed.
        return strCurrentPlaybackFileName;
    }

    public void showRecordingFileManagerPopup() {
        // In archive mode the file manager opens with the current archive selected.
        if (PlaybackFileManagerEvent.isArchiveRecording()) {
            PlaybackFileManagerUtils.setSelectionToCurrentArc(true);
        }
        PlaybackFileManagerPopup playbackFileManagerPopup = new PlaybackFileManagerPopup(ToolType.PB, false, false, false, isGenericPlayback,
                getCurrentlyPlayingRecordName());
        // This screen receives the popup's events, including playbackFileListChange.
        playbackFileManagerPopup.addPlaybackManagerListener(this);
        playbackFileManagerPopup.doModeless();

    }

    public void playbackFileListChange(PlaybackFileManagerEvent e) {
        // clear the old recordings
        LOG.trace("Change list of displayed recordings:");
        // The group is replaced by the recordings carried in the event.
        recordingsGroup.clear();
        Set<RecordingMetaVehicleFile> availableRecordingDataSet = e.getRecordingDataSet();
        for (RecordingMetaVehicleFile recordingData : availableRecordingDataSet) {
            recordingsGroup.add(recordingData);
        }
        // For the current archive the chosen recording is listed and loaded directly, without the
        // pjson filter or sorting below.
        if (e.isCurrentArchive()) {
            createFileNavigationDropdown();
            this.recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
            this.recordingNavigationDropDown.setText(createNewRecordingName(e.getSelectedRecordingFromArchive()));
            loadRecording(e.getSelectedRecordingFromArchive());
            return;
        }

        Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles = null;
        // regulate which Archive files should load
        if (PlaybackFileManagerEvent.isArchiveRecording()) {
            // In archive mode the full list is the archive set stored in PlaybackFileManagerEvent,
            // or the archive recordings from RecordingUtils when that is null; otherwise it is the
            // current recordings.
            allAvailableRecordingMetaVehicleFiles = PlaybackFileManagerEvent.getRecordingDataSetArch() == null
                    ? RecordingUtils.getArchiveRecordingData(ToolType.PB) : PlaybackFileManagerEvent.getRecordingDataSetArch();
        } else {
            allAvailableRecordingMetaVehicleFiles = RecordingUtils.getAvailableRecordingData(ToolType.PB, false);
        }
        boolean loadLast = true;
        // An event carrying one recording selects that recording: the group becomes the full list
        // and the recording is found by file name below instead of loading the newest.
        if (recordingsGroup.size() == 1) {
            // a single recording in the event: reload the full list and select that recording
            loadLast = false;
            recordingsGroup.clear();
            recordingsGroup.addAll(allAvailableRecordingMetaVehicleFiles);
        }

        // Remove all files that don't have pjson extension
        int i = 0;
        // Keeps only entries whose file name contains pjson; after a removal i is stepped back so
        // the element shifted into slot i is checked next.
        for (i = 0; i < recordingsGroup.size(); i++) {
            if (!recordingsGroup.get(i).getVehicleFile().getVehicleFileId().getFileName().contains("pjson")) {
                recordingsGroup.remove(i);
                i--;
            }
        }

        Collections.sort(recordingsGroup, new RecordingMetaVehicleFileComparator());
        // Button states are refreshed for the current playbackState.
        updateButtonControls();
        PowerBalanceApplicationView appView = PowerBalanceApplicationView.getSingleton();
        if (appView != null) {
            PlaybackTabItem pbTab = appView.getPlayBackTabItem();
            if (pbTab != null) {
                // Archive mode shows a count of 0 on the tab; otherwise the tab shows the group
                // size.
                if (PlaybackFileManagerEvent.isArchiveRecording()) {
                    pbTab.setRecordingCount(0);
                    pbTab.redraw();
                } else {
                    pbTab.setRecordingCount(recordingsGroup.size());
                    pbTab.redraw();
                }
                newRecordingAddedToGroup = false;
                // An empty group hands control back to the live display, resuming its reader, then
                // looks for deleted recordings or archives; if clearScreen found any the method
                // ends, otherwise the tab status is updated from the event's set.
                if (recordingsGroup.isEmpty()) {
                    if (appView.getLiveDisplayScreen() != null) {
                        appView.getLiveDisplayScreen().setDataBufferReaderWorkerResume();
                        appView.gotoLiveDisplayScreen();
                    }
                    if (checkDeleteRecordingsArchExist(pbTab, appView)) {
                        return;
                    }
                    appView.updatePlaybackTabStatus(availableRecordingDataSet);
                    return;
                }
            }
        }
        // load the last recording of the group
        if (loadLast) {
            // The drop-down is created if missing, then filled and set to the newest entry before
            // that entry is loaded.
            if (this.recordingNavigationDropDown == null) {
                createFileNavigationDropdown();
            }
            this.recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
            this.recordingNavigationDropDown.setText(createNewRecordingName(recordingsGroup.getLast()));
            loadRecording(recordingsGroup.getLast());
        } else {
            // File name of the single recording the event carried; each group entry with that name
            // is listed, selected and loaded.
            String selectFilename = availableRecordingDataSet.iterator().next().getVehicleFile().getVehicleFileId().getFileName();
            for (RecordingMetaVehicleFile recordingData : recordingsGroup) {
                if (recordingData.getVehicleFile().getVehicleFileId().getFileName().equals(selectFilename)) {
                    // Select the matching recording in the recording drop down
                    createFileNavigationDropdown();
                    this.recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
                    this.recordingNavigationDropDown.setText(createNewRecordingName(recordingData));
                    loadRecording(recordingData);
                }
            }
        }
    }

    /** Getter */
    public BasicPlaybackCommandBarImpl getCommandBar() {
        return commandBar;
    }

    public boolean checkDeleteRecordingsArchExist(PlaybackTabItem pbTab, PowerBalanceApplicationView appView) {
        // The archive lookup uses the current vehicle's VIN, and a StringIndexOutOfBoundsException
        // from it counts as no archive data. clearScreen rebuilds the screen in every case, and
        // its result, true when deleted recordings, deleted archives or archive files exist, is
        // returned.
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        String deleteVin = vehicleData.getVehicle().getVin().getVin();
        Map<File, ArchiveRecordingInfo> allAvailableRecordingArchFile = null;
        try {
            allAvailableRecordingArchFile = RecordingUtils.getArchiveAvailableRecordingData(ToolType.PB, false, deleteVin);
        } catch (StringIndexOutOfBoundsException e) {
            allAvailableRecordingArchFile = null;
        }
        boolean deletedRecordingsExist = RecordingUtils.checkDeletedRecordingsExist("prec_");
        boolean deletedArcExist = RecordingUtils.checkDeletedArchiveExist("arc_");
        return clearScreen(deletedRecordingsExist, deletedArcExist, allAvailableRecordingArchFile, appView);
    }

    private void checkArchDeleteFileExist() {
        // Archive files for the current VIN open the file manager on its archive tab; otherwise
        // deleted recordings or archives may raise the recover popup. The playback-closed flag is
        // cleared only afterwards, so the checks above see its earlier value.
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        String deleteVin = vehicleData.getVehicle().getVin().getVin();
        Map<File, ArchiveRecordingInfo> allAvailableRecordingArchFile = null;
        try {
            allAvailableRecordingArchFile = RecordingUtils.getArchiveAvailableRecordingData(ToolType.PB, false, deleteVin);
        } catch (StringIndexOutOfBoundsException e) {
            allAvailableRecordingArchFile = null;
        }
        // show retrieve archive file popup
        if (allAvailableRecordingArchFile != null) {
            if (allAvailableRecordingArchFile.size() > 0) {
                showFileManagerPopup(true);
            } else {
                checkDeleteRecordingsExist();
            }
        } else {
            checkDeleteRecordingsExist();
        }
        PowerBalanceApplicationView.setPlaybackClosed(false);
    }

    private void checkDeleteRecordingsExist() {
        // Acts only when deleted recordings or deleted archives exist and playback has not been
        // closed: it opens the file manager and then a modal recover message, stored in
        // globalSettingsPopup so closeRecoverPopup can dispose it.
        if (RecordingUtils.checkDeletedRecordingsExist("prec_")
                || RecordingUtils.checkDeletedArchiveExist("arc_")) {
            if (!PowerBalanceApplicationView.isPlaybackClosed()) {
                // Show Retrieve recording popup
                showRecordingFileManagerPopup();
                String[] messages = { "playback.recover.deleted.recordings" };
                globalSettingsPopup = new SimplePopup("playback.recover", messages, "fdt.ok");
                globalSettingsPopup.doModal();
            }
        }
    }

    /**
     * Displays the file manager popup, optionally focusing the archive tab.
     */
    private void showFileManagerPopup(boolean focus) {
        LOG.info("show fileManagerPopup");
        // Nothing happens once playback is closed. The archive-tab focus flag is set for this
        // opening and reset to false after the command runs; a failure to open is only logged.
        if (!PowerBalanceApplicationView.isPlaybackClosed()) {

            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (!focus) {
                PlaybackFileManagerPopup.focusArchiveTab(false);
            } else {
                PlaybackFileManagerPopup.focusArchiveTab(true);
            }
            if (commandInvoker != null) {
                try {
                    LOG.info("CommandHelper show fileManagerPopup");
                    CommandHelper.getCommandInvoker().invoke(new FileManagerCommand(ToolType.PB, false, false));
                } catch (Exception e) {
                    LOG.info("Failed to open FileManager ", e);
                }
            }
            PlaybackFileManagerPopup.focusArchiveTab(false);
        }
    }

    @Override
    public void disposeMeasurementDataParser(PlaybackFileManagerEvent e) {
        // not used here
    }

    @Override
    public void closeRecoverPopup(PlaybackFileManagerEvent e) {
        // The field is not cleared, so the isDisposed check keeps a second call from disposing
        // again.
        if (globalSettingsPopup != null) {
            if (!globalSettingsPopup.isDisposed()) {
                globalSettingsPopup.dispose();
            }
        }
    }

    /**
     * Creates the contents of the Dropdown of the recording navigation
     */
    private void createFileNavigationDropdown() {
        LOG.info("new createFileNavigationDropdown");
        // The listener is attached only the first time, while the field is null; later calls just
        // enable the drop-down again.
        if (recordingNavigationDropDown == null) {
            this.recordingNavigationDropDown = this.commandBar.getRecordingNavigationDropDown();
            this.recordingNavigationDropDown.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Drop-down items are built from recordingsGroup in order, so the selection
                    // index is used directly as the group index.
                    updateRecordingsSelectedInDropDown(recordingsGroup.get(recordingNavigationDropDown.getSelectionIndex()));
                }

            });
        }
        if (!this.commandBar.getRecordingNavigationDropDown().isEnabled()) {
            this.commandBar.getRecordingNavigationDropDown().setEnabled(true);
        }
    }

    private void updateRecordingsSelectedInDropDown(RecordingMetaVehicleFile recordingMetaVehicleFile) {
        // A recording whose description marks it as archive data switches archive mode on before
        // loading.
        if (ARCHIVE_DESCRIPTION.equals(recordingMetaVehicleFile.getVehicleFile().getDescription())) {
            PlaybackFileManagerEvent.setArchiveRecording(true);

        }
        // A one-listener event addressed to this screen routes the choice through
        // recordingRetrieval; the entry is already in the group, so addRecordingToGroup leaves the
        // group as it is and only the load follows.
        List<RecordingRetrievalListener> retrievalListeners = new ArrayList<RecordingRetrievalListener>();
        retrievalListeners.add(this);

        RecordingRetrievalEvent recordingRetrievalEvent = new RecordingRetrievalEvent(this, recordingMetaVehicleFile);

        RecordingRetrievalEvent.notifyRecordingRetrieval(retrievalListeners, recordingRetrievalEvent);

    }

    /**
     * Adds the Recordings to the FileNavigation dropdown box
     */
    public String[] addRecordingsToFileNavigationDropDown() {
        // Missing metadata is loaded and stored because the names need the VIN and recording file
        // name. The array keeps group order, which the drop-down selection handler relies on.
        List<String> recordingList = new ArrayList<String>();
        for (RecordingMetaVehicleFile recording : this.recordingsGroup) {
            if (recording.getMetaData() == null) {
                recording.setMetaData(RecordingMetadataHelper.loadMetadata(recording.getVehicleFile()));
            }
            recordingList.add(createNewRecordingName(recording));
        }
        String[] recordingArr = new String[recordingList.size()];
        recordingArr = recordingList.toArray(recordingArr);
        return recordingArr;
    }

    /**
     * Clears the screen and free up invalid resources
     * 
     * @param deletedRecordingsExist
     * @param deletedArcExist
     * @param allAvailableRecordingArchFile
     * @param appView
     * @return if recordings button enabled
     */
    public boolean clearScreen(boolean deletedRecordingsExist, boolean deletedArcExist,
            Map<File, ArchiveRecordingInfo> allAvailableRecordingArchFile, PowerBalanceApplicationView appView) {
        // Rebuilds the screen empty: the seek bar, charts and mainComposite are disposed, along
        // with any loading painter attached to it, and a new black mainComposite becomes the
        // scrolled content.
        disposePlaybackBar();
        // Also create new empty panel.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(4);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);
        setLayout(gridLayout);

        // Create main composite that holds everything else; this is
        // inside the scrolled composite. The old one and its charts are disposed first.
        disposePowerBalanceChartingWidgets();
        // The charts are disposed before their parent composite.
        mainComposite.dispose();
        mainComposite = new Composite(scrolledComposite, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(2);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(2);
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(2);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(2);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(2);
        mainComposite.setBackground(themeEngine.getColor(ThemeColor.BLACK));
        mainComposite.setLayout(gridLayout);
        scrolledComposite.setContent(mainComposite);

        // When anything can be recovered or opened, the drop-down is emptied, the state is set to
        // LOADING so every playback button is disabled, and the playback tab is enabled; appView
        // must be non-null in this case. The return value reports whether this case applied.
        if (deletedRecordingsExist || deletedArcExist
                || (allAvailableRecordingArchFile != null && allAvailableRecordingArchFile.size() > 0)) {
            if (recordingNavigationDropDown != null) {
                recordingNavigationDropDown.removeAll();
            }
            PlaybackTabItem plTabItem = appView.getPlayBackTabItem();
            playbackState = PlaybackState.LOADING;
            updateButtonControls();
            plTabItem.setEnabled(true);
            return true;
        }
        return false;
    }

}
