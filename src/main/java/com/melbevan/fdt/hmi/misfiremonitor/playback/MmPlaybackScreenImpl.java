/*
 * Plays back recorded misfire monitor data. It keeps a sorted group of recordings and loads one at
 * a time on a background loader thread. A load starts in loadRecording, and the loader then calls
 * back loadingStarted (stop the worker, show a loading message), prepareHmi (work out the time
 * range, build the charts and playback bar) and loadingComplete (remember the loaded entry, start
 * a new PlaybackHmiUpdateWorker). The loading, state and position callbacks switch to the SWT UI
 * thread through syncExec or asyncExec before they touch widgets. Command ids 0 to 9, the held
 * step buttons and the playback bar all act on one worker, held in a volatile field that is null
 * until start and again after stop. create must run before any other method, because it builds the
 * command bar and composites the rest depend on.
 */
package com.melbevan.fdt.hmi.misfiremonitor.playback;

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
import com.melbevan.fdt.hmi.misfiremonitor.MMCylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MisfireMonitorApplicationView;
import com.melbevan.fdt.hmi.powerbalance.PlaybackTabItem;
import com.melbevan.fdt.hmi.misfiremonitor.livedisplay.CommonLiveDisplayScreen;
import com.melbevan.fdt.hmi.misfiremonitor.recording.MisfireMonitorRecording;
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
 * Playback tab of the misfire monitor tool. The fields it uses without declaring them, such as
 * mainComposite, scrolledComposite, dataBuffer, mmScreenConfiguration and the pedal, load and plot
 * widgets, come from CommonLiveDisplayScreen, as do the chart builders and updateData. It listens
 * to its own loader and update workers and to the file manager popup, so recordings arrive by
 * several paths, and each of them ends in loadRecording.
 */
public class MmPlaybackScreenImpl extends CommonLiveDisplayScreen
        implements PlaybackScreen, PlaybackHmiUpdateWorkerListener, MisfireMonitorRecordingLoaderWorkerListener,
        ThemeEngineListener {
        
    /** Logger */
    private static final Logger LOG = LoggerFactory.getLogger(MmPlaybackScreenImpl.class);
    
    /** Default playback duration if found invalid in recording */
    private static final int DEFAULT_PLAYBACK_DURATION_MS = 20000;

    /** Theme engine */
    private ThemeEngine themeEngine = null;
    
    /** Playback update worker */
    private volatile PlaybackHmiUpdateWorker hmiUpdateWorker;

    /** Command bar for playback features */
    private BasicPlaybackCommandBarImpl commandBar;
    
    /** Playback bar */
    private PlaybackBar playbackBar;
    
    /** The current state of the playback performed by this object */
    private PlaybackState playbackState = PlaybackState.UNLOADED;
        
    /** Timestamp of first sample in recording, in mS */
    private int recordingFirstSampleTimestampMs;
    
    /** Timestamp of last sample in recording, in mS */
    private int recordingLastSampleTimestampMs;
    
    /** Timestamp of trigger in recording, in mS */
    private int recordingTriggerSampleTimestampMs;
    
    /** Actual duration of current playback, in mS */
    private int playbackDurationMs;

    /** Minimum actual playback bar value, in mS */
    private int playbackBarMinMs;

    /** Maximum actual playback bar value, in mS */
    private int playbackBarMaxMs;
    
    /**
     * Set when a recording enters the group by any path other than recordingRetrieval.
     * onPlaybackScreenTabSelected clears it and loads the last group entry. create sets it even
     * when no recordings were found; getLast then fails on tab selection, and that failure is
     * caught and logged.
     */
    private boolean newRecordingAddedToGroup = false; 
    
    /**
     * Recordings that previous/next and the navigation drop-down walk through. It is re-sorted
     * with RecordingMetaVehicleFileComparator after most changes. The drop-down's selection index
     * is used directly as an index into this list, so the drop-down items are rebuilt from it
     * whenever it is replaced.
     */
    private LinkedList<RecordingMetaVehicleFile> recordingsGroup = new LinkedList<RecordingMetaVehicleFile>();
    
    /**
     * Set to a recording only by loadingComplete on success. It is reset to null at the start of
     * each loadRecording and on a failed load, so previous/next see no current recording while a
     * load is running.
     */
    private RecordingMetaVehicleFile currentlyLoadedRecording = null;

    /**
     * Font for the centred loading message, taken from the theme in create.
     */
    private Font loadingMessageFont;
    
    /**
     * Kept in a field so prepareHmi can remove the loading message, and so loadingStarted replaces
     * an earlier listener instead of stacking a second one.
     */
    private PaintListener loadingMessagePaintListener;

    /** Step size passed to the playback update worker */
    private double stepSize = 30d;
  
    /**
     * Thread name given to each recording loader thread started by loadRecording.
     */
    private static final String MM_HMI_PLAYSCREEN_THREAD_NAME = "MM_HMI_PLAYSCREEN";

    /**
     * Stored from the constructor argument. The archive state that the code checks comes from
     * PlaybackFileManagerEvent.isArchiveRecording.
     */
    private boolean bIsArchive = false;
    
    /**
     * Passed on to PlaybackFileManagerPopup when the file manager is opened.
     */
    private boolean isGenericPlayback = false;
    
    // Name of the recording currently in playback
    private String strCurrentPlaybackFileName = "";
    
    /**
     * Recover-deleted-recordings prompt, opened modally by checkDeleteRecordingsExist.
     * closeRecoverPopup disposes it if it is still open.
     */
    private SimplePopup globalSettingsPopup;
    
    /**
     * Null until createFileNavigationDropdown first takes it from the command bar. Its items
     * mirror recordingsGroup in order.
     */
    private Combo recordingNavigationDropDown ;
    
    /**
     * Vehicle file description that marks a drop-down entry as an archive recording in
     * updateRecordingsSelectedInDropDown.
     */
    private static final String ARCHIVE_DESCRIPTION = "archive file data";

    /**
     * True while the step-forward button is held. mouseUp clears it, and the step thread stops at
     * its next check.
     */
    private volatile boolean singleStepForwardRecording = false;
    
    /**
     * True while the step-backwards button is held, with the same stopping rule as the forward
     * flag.
     */
    private volatile boolean singleStepBackwardRecording = false;

    /**
     * Counts presses of each step button so a repeat-step thread ends once a newer press begins.
     */
    private volatile int stepForwardPressCount = 0;
    /**
     * Backward counterpart of stepForwardPressCount. Only mouseDown on the step-backwards button
     * increments it.
     */
    private volatile int stepBackwardPressCount = 0;

    /**
     * Constructor.
     * @param parent
     */
    @SuppressFBWarnings("BC_UNCONFIRMED_CAST_OF_RETURN_VALUE")
    public MmPlaybackScreenImpl(Composite parent, boolean isArchive, boolean isGenericPlayback) {
        // Only the two flags are stored here. The command bar, composites and recording group are
        // built by create, which must be called next.
        super(parent, true);
        bIsArchive = isArchive;
        this.isGenericPlayback = isGenericPlayback;
    }
      
    /**
     * Builds the screen and fills the recording group, and must run once after construction. The
     * steps are, in order: outer grid, command bar, scrolled area, border painting, content
     * composite, dispose hook, initial button states, then the group and the held-step listeners.
     */
    public void create() {
        loadingMessageFont = ThemeEngine.getInstance().getFont(ThemeFonts.XLARGE_HEADER_BOLD);
        themeEngine = ThemeEngine.getInstance();
        // Removed again in widgetDisposed.
        themeEngine.addThemeEngineListener(this);

        GridLayout gridLayout;
        GridData gd;
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        // clearScreen reapplies these same margin and spacing values when it rebuilds the screen.
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(4);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);
        this.setLayout(gridLayout);

        // Describes command bar
        commandBar = new BasicPlaybackCommandBarImpl(this,SWT.NONE);
        // The bar's buttons and drop-down exist only after create, so this runs before layout
        // data, listeners or setEnabled calls.
        commandBar.create();
        
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.FILL;
        gd.horizontalSpan = 2;
        commandBar.setLayoutData(gd);
        // Routes every button of the bar to commandBarSelectionHandler, which reads the command id
        // from the selected item's data.
        commandBar.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                commandBarSelectionHandler(e);
            }
        });

        // Define the area between the command bars and the status bar
        scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
        // The content expands in both directions to fill the viewport. The minimum size set on
        // resize decides when the vertical bar appears.
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.FILL;
        scrolledComposite.setLayoutData(gd);
        // Scrolls by 30 pixels per arrow step and 100 per page.
        scrolledComposite.getVerticalBar().setIncrement(30);
        scrolledComposite.getVerticalBar().setPageIncrement(100);  // ideally this should be dynamically set according to the visible page size
        
        scrolledComposite.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                 // The minimum size is the content's preferred height at the current width.
                 // Content taller than the view then scrolls instead of being squeezed.
                 Rectangle r = scrolledComposite.getClientArea();
                 scrolledComposite.setMinSize(mainComposite.computeSize(r.width,  SWT.DEFAULT));
                 if(freezeDataUpdate) //Redraw only if at beginning/end of recording
                 {
                     powerContributionPlotWidget.renderPlot();
                 }               
             }
          });
        
        // Focus moves to the scrolled area whenever it is activated.
        scrolledComposite.addListener (SWT.Activate, new Listener () {
            public void handleEvent (Event e) {
            	scrolledComposite.setFocus ();
            }
          });
        
        this.addListener(SWT.Paint, new Listener ()
        {
            public void handleEvent(Event e)
            {
                // Fills a border-coloured block behind the command bar: its bounds grown 2 px to
                // the left and top, 3 px wider and 6 px taller. A bar at (4, 4, 800, 40) gets a
                // fill of (2, 2, 803, 46).
                e.gc.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BORDER));
                Rectangle rect = commandBar.getBounds();
                Rectangle rect1 = new Rectangle(rect.x - 2, rect.y -2,
                        rect.width + 3, rect.height + 6);
                e.gc.setLineStyle(SWT.LINE_SOLID);
                e.gc.setLineWidth(4);
                e.gc.fillRectangle(rect1);
            }
        });

        // Content of the scrolled area. The charts, gauges and loading message go here, and
        // clearScreen disposes and rebuilds it with these same settings.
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

        scrolledComposite.setContent (mainComposite);
        
        // On disposal, the worker is stopped without waiting and the theme listener is removed.
        this.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
            	MmPlaybackScreenImpl.this.widgetDisposed(e);
            }
        });
        
        // At this point nothing is loaded, the group is still empty and playbackState is UNLOADED.
        // So previous, next and ids 3 to 9 all start disabled.
        updateRecordingRetrievalButtons();
        updateButtonControls();
        
        // The initial group is every recording the utility returns for the MF tool, sorted. The
        // flag then makes the first tab selection load the last one.
        Set<RecordingMetaVehicleFile> availableRecordingDataSet = RecordingUtils.getAvailableRecordingData(
                                                                                                           ToolType.MF, true);
        
        
        for (RecordingMetaVehicleFile recordingData : availableRecordingDataSet)
        {
            recordingsGroup.add(recordingData);
        }
        Collections.sort(recordingsGroup, new RecordingMetaVehicleFileComparator());
        
        newRecordingAddedToGroup = true;
        
        // Held-button stepping is wired here through mouse listeners. The selection events for ids
        // 6 and 8 only log.
        ButtonWidget buttonForward = commandBar.getPlayStepForwardButton();
        buttonForward.addMouseListener(getMouseListenerForward());
        
        ButtonWidget buttonBackward = commandBar.getPlayStepBackwardsButton();
        buttonBackward.addMouseListener(getMouseListenerBackward());
        
        // Pale gold background in archive mode, white otherwise. loadRecording repeats this on
        // each load.
        commandBar.setBackground(themeEngine.getColor(PlaybackFileManagerEvent.isArchiveRecording()
          		? ThemeColor.PALE_GOLD : ThemeColor.WHITE));
        commandBar.setColorPlaybackCommandBar(PlaybackFileManagerEvent.isArchiveRecording());
    }
    
    /**
     * Returns a new listener on each call. create registers one on the step-backwards button.
     */
    public MouseListener getMouseListenerBackward()
    {
        // While the button is held, a new thread steps the worker once every 250 ms. The first
        // step comes after the first delay. The loop ends at its next check after mouseUp clears
        // the flag or the worker is dropped by stop. Each press starts another thread and ends the
        // thread of any earlier press.
        MouseListener mListener = new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent me)
            {
                singleStepBackwardRecording = true;
                final int pressCount = ++stepBackwardPressCount;
                
                Runnable stepBackRunnable = new HmiThread(
                new Runnable()
                {
                    public void run()
                    {
                        // The flags are checked before the delay, not after it. So a press
                        // released at 600 ms still steps at about 250, 500 and 750 ms, and even a
                        // click shorter than 250 ms gives one step.
                        while (singleStepBackwardRecording && pressCount == stepBackwardPressCount
                                && hmiUpdateWorker != null)
                        {
                            delayMiliSec(250);
                            // Copied to a local because stop may set the field to null between the
                            // loop check and this call.
                            PlaybackHmiUpdateWorker worker = hmiUpdateWorker;
                            if (worker != null)
                            {
                                worker.stepBackwards();
                            }
                        }
                    }
                    
                }, "MM_StepBackwards");
                
                // The cast relies on HmiThread being a Thread. The loop runs off the UI thread, so
                // its sleeps do not hold up the UI.
                Thread stepBack = (Thread) stepBackRunnable;
                stepBack.start();
            }
            
            @Override
            public void mouseUp(MouseEvent me)
            {
                singleStepBackwardRecording = false;
                LOG.info("Mouse Backward Depressed");
            }            
        };        
        return mListener;        
    }
    
    /**
     * Mirrors the backward listener but calls stepForwards and uses its own flag and counter.
     * Releasing or pressing one button therefore does not end the other button's thread.
     */
    public MouseListener getMouseListenerForward()
    {
        MouseListener mListener = new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent me)
            {                
                singleStepForwardRecording = true;
                final int pressCount = ++stepForwardPressCount;
                
                Runnable stepForwardRunnable = new HmiThread(
                new Runnable()
                {
                    public void run()
                    {
                        // Same timing as the backward loop: one step after each 250 ms delay, plus
                        // one last step after release, because the check comes before the delay.
                        while (singleStepForwardRecording && pressCount == stepForwardPressCount
                                && hmiUpdateWorker != null)
                        {
                            delayMiliSec(250);
                            PlaybackHmiUpdateWorker worker = hmiUpdateWorker;
                            if (worker != null)
                            {
                                worker.stepForwards();
                            }
                        }
                    }
                    
                }, "MM_StepForwards");

                Thread stepForward = (Thread) stepForwardRunnable;
                stepForward.start();
            }
            
            @Override
            public void mouseUp(MouseEvent me)
            {
                singleStepForwardRecording = false;
                LOG.info("Mouse Forward Depressed");
            }
        };        
        return mListener;        
    }
    
    /**
     * Sleeps the calling thread. An interrupt only ends the current delay early and is logged; the
     * step loops then carry on by their flags.
     */
    public void delayMiliSec(int miliSeconds)
    {
        try
        {            
            Thread.sleep(miliSeconds);                                
        }
        catch (InterruptedException e)
        {
            LOG.error(e.getMessage(), e);
        }     
    }

    /**
     * stop(false) asks the worker to stop and drops the reference at once, without waiting for the
     * worker's run method to return.
     */
    private void widgetDisposed(DisposeEvent e)
    {
        stop(false);
        themeEngine.removeThemeEngineListener(this);
    }
       
    /**
     * Starts the screen playback thread.
     */
    public void start()
    {
        // A worker is built only when none exists, using the bar range and step size from the last
        // initialisePlaybackVariables, so start must follow prepareHmi. Because loadingStarted
        // calls stop(true), each new recording gets a new worker with its own range.
        if(hmiUpdateWorker == null)
        {
            hmiUpdateWorker = new PlaybackHmiUpdateWorker(getDisplay(),
                                                        playbackBarMinMs,
                                                        playbackBarMaxMs,
                                                        0d,
                                                        stepSize);
            
            hmiUpdateWorker.addHmiUpdateWorkerListener(this);
        }
        // An existing worker is started again rather than replaced.
        hmiUpdateWorker.start();
    }

    /**
     * Stops the screen playback thread.
     * @param wait  if true, the thread will not exit until the run method returns.  This provides a synchronous way to stop.
     */
    public void stop(boolean wait)
    {
        // With wait true, the caller blocks until the worker's run returns. The field is cleared
        // either way, which also ends any held-step threads at their next check.
        if(hmiUpdateWorker != null)
        {
            hmiUpdateWorker.stop(wait);
        }
        hmiUpdateWorker = null;
    }

    /**
     * Handle selections from the command bar.
     * @param e
     */
    private void commandBarSelectionHandler(SelectionEvent e)
    {
        // Command ids match those used with commandBar.setEnabled: 0 retrieve, 1 previous, 2 next,
        // 3 to 9 the playback controls. Events with no item are ignored. Playback commands do
        // nothing while no worker exists, that is before a load completes or after stop.
        if(e.item != null)
        {
            int commandId = (Integer)e.item.getData();
            switch(commandId)
            {
                case 0: // recording file manager
                    // A nonzero value of the property use.playback.file.manager (default 0) opens
                    // the file manager popup. Otherwise the simpler retrieval popup opens.
                    boolean useFileManager = PropertyManager.getIntProperty("use.playback.file.manager",
                                                                            0) != 0;
                    if(useFileManager)
                    {
                        showRecordingFileManagerPopup();
                    }
                    else
                    {
                        showRecordingSelectionPopup();
                    }
                    break;

                case 1: // load previous recording
                    loadPreviousRecordingInGroup();
                    break;

                case 2: // load next recording
                    loadNextRecordingInGroup();
                    break;

                case 3: // clear
                    if(hmiUpdateWorker != null)
                    {
                        // Clear only invalidates the charts here; the worker is not called.
                        invalidatePowerBalanceChartingWidgets();
                    }
                    break;

                case 4: // restart
                    if(hmiUpdateWorker != null)
                    {
                        // Restart resets the worker's indicator position before it invalidates the
                        // charts.
                        hmiUpdateWorker.resetXIndicatorPosition();
                        invalidatePowerBalanceChartingWidgets();
                    }
                    break;

                case 5: // play backwards
                    if(hmiUpdateWorker != null)
                    {
                        hmiUpdateWorker.playBackwards();
                    }
                    break;

                case 6: // step backward
                    if(hmiUpdateWorker != null)
                    {
                        // Stepping is done by the mouse listeners added in create, so this
                        // selection event only logs.
                        LOG.debug("stepBackward");
                    }
                    break;

                case 7: // pause
                    if(hmiUpdateWorker != null)
                    {
                        hmiUpdateWorker.pause();
                    }
                    break;

                case 8: // step forward
                    if(hmiUpdateWorker != null)
                    {
                        LOG.debug("stepForward");
                    }                    
                    break;

                case 9: // play forwards
                    if(hmiUpdateWorker != null)
                    {
                        hmiUpdateWorker.playForwards();
                    }                    
                    break;

                default:
                    LOG.warn("Unknown command: " + commandId);
                    break;
            }
        }        
    }

    /**
     * Nothing to do on a theme change. The colours used are read from the theme engine each time a
     * paint or load runs.
     */
    @Override
    public void themeChanged(ThemeEngineEvent e)
    {
    }
    
    public void showRecordingSelectionPopup()
    {
        // The chosen recording comes back through recordingRetrieval, because this screen
        // registers as the popup's listener.
        RetrieveRecordingPopup retrieveRecordingPopup = new RetrieveRecordingPopup();        
        retrieveRecordingPopup.addRecordingRetrievalListener(this);
        retrieveRecordingPopup.doModeless();
    }

    @Override
    public void recordingRetrieval(RecordingRetrievalEvent recordingRetrievalEvent)
    {
        RecordingMetaVehicleFile recordingMetadata = recordingRetrievalEvent.getRecordingData();
       
        // getMetaData must be non-null here, because its file name is logged before loadRecording
        // would load missing metadata.
        LOG.info("User has selected recording: " + recordingMetadata.getMetaData().getRecordingFileName());
        
        addRecordingToGroup(recordingMetadata);
        // Cleared after adding because the recording is loaded right away. Otherwise the next tab
        // selection would load the group's last entry a second time.
        newRecordingAddedToGroup = false;
        loadRecording(recordingMetadata);
    }

    private void loadRecording(RecordingMetaVehicleFile recordingData)
    {    
        // Partial entries carry only the vehicle file. Full metadata is read and stored on the
        // entry, so later names and lookups can use it.
        RecordingMetadata recordingMetadata = recordingData.getMetaData();
        if(recordingMetadata == null)
        {
            LOG.info("Partial RecordingMetaVehicleFile found, loading complete metadata...");
            recordingMetadata = RecordingMetadataHelper.loadMetadata(recordingData.getVehicleFile());
            recordingData.setMetaData(recordingMetadata);
            LOG.info("Metadata loaded.");
        }
        
        // Cleared before the load, so previous/next act as if nothing were loaded until
        // loadingComplete sets it again.
        currentlyLoadedRecording = null;
        MisfireMonitorRecordingLoaderWorker recordingLoaderWorker = new MisfireMonitorRecordingLoaderWorker(recordingData);
        recordingLoaderWorker.addMisfireMonitorRecordingLoaderWorkerListener(this);
        // The name is built after the metadata is ensured, because it reads the VIN and recording
        // file name from it.
        strCurrentPlaybackFileName = createNewRecordingName(recordingData);
        commandBar.setRecordingName(strCurrentPlaybackFileName, recordingData.getVehicleFile().getDescription());
      
        // Disable buttons until new recording loaded
        LOG.info("Disable Previous/Next/Retrieve on load of recording");
        // Ids 1, 2 and 0 (previous, next, retrieve) stay disabled until loadingComplete. A second
        // load therefore cannot start from the bar while this one runs.
        commandBar.setEnabled(1, false);
        commandBar.setEnabled(2, false);
        commandBar.setEnabled(0, false);
        
        // The archive colouring is applied through DisplayUtils.syncExec before the loader thread
        // starts.
        DisplayUtils.syncExec(new Runnable()
        {            
            @Override
            public void run()
            {
                commandBar.setBackground(themeEngine.getColor(PlaybackFileManagerEvent.isArchiveRecording()
                    ? ThemeColor.PALE_GOLD : ThemeColor.WHITE));
                commandBar.setColorPlaybackCommandBar(PlaybackFileManagerEvent.isArchiveRecording());
            }
        });
        
        // The loader runs on its own thread, and this method returns at once. The rest of the load
        // happens in the loader's callbacks on this screen.
        Runnable recordingLoaderThread = new HmiThread(recordingLoaderWorker, MM_HMI_PLAYSCREEN_THREAD_NAME);

        Thread recordingLoader = (Thread)recordingLoaderThread;
        recordingLoader.start();
    }

    /**
     * Builds the name shown in the command bar and drop-down: VIN, an underscore, the recording
     * date, then _REC and the vehicle file sequence number. RecordingUtils derives the date from
     * the recording file name.
     */
    private String createNewRecordingName(RecordingMetaVehicleFile recordingData)
    {
        RecordingMetadata recordingMetadata = recordingData.getMetaData();
        StringBuffer buffer = new StringBuffer();
        buffer.append(recordingMetadata.getVin().getVin());
        buffer.append("_");
        
        
        Date recordDate = RecordingUtils.getRecordingDate(recordingData.getMetaData().getRecordingFileName());
       
        // The pattern gives the abbreviated month, day, four-digit year and 12-hour time with an
        // AM/PM marker, joined by underscores. Month and marker text follow the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM_dd_yyyy_hh:mm:ssa");
        buffer.append(dateFormat.format(recordDate));
        buffer.append("_REC");
        buffer.append(recordingData.getVehicleFile().getVehicleFileId().getSequenceNumber());
        
        return buffer.toString();
    }

    /**
     * Called by the loader when a load begins.
     */
    @Override
    public void loadingStarted(String recordingId)
    {
        LOG.info("Loading: \"{}\"...", recordingId);
        
        LOG.info("Stopping threads.");        
        // Stops the running worker and waits for its run to return before the charts and bar it
        // updates are disposed below. This also forces start to build a new worker with the new
        // range.
        stop(true);
        
        // Widget changes go through the default display's syncExec, so this method returns only
        // after the screen has switched to the loading state.
        Display display = Display.getDefault();
        if(display != null && !display.isDisposed())
        {
            display.syncExec(new Runnable()
            {
                public void run()
                {
                    // LOADING has no case in updateButtonControls and falls to its default, so ids
                    // 3 to 9 are all disabled.
                    playbackState = PlaybackState.LOADING;
                    updateButtonControls();
                    // Disable buttons until new recording loaded
                    commandBar.setEnabled(1, false);
                    commandBar.setEnabled(2, false);
                    commandBar.setEnabled(0, false);                    
                
                    // Remove and dispose all existing charting and playback bar widgets
                    LOG.info("Disposing of current controls....");
                    disposePowerBalanceChartingWidgets();
                    disposePlaybackBar();
                                      
                    // Add the loading message to the main composite
                    // Remove an existing paint listener if already present
                    if(loadingMessagePaintListener != null)
                    {
                        mainComposite.removePaintListener(loadingMessagePaintListener);
                    }

                    loadingMessagePaintListener = new PaintListener()
                    {
                        public void paintControl(PaintEvent e)
                        {
                            paintLoadingMessage(e);
                        }
                    };
                    mainComposite.addPaintListener(loadingMessagePaintListener);

                    // Indicate layout change of the scrollable composite
                    Rectangle r = scrolledComposite.getClientArea();
                    // Recomputes the scroll extent now that the charts are gone, then lays out all
                    // descendants.
                    scrolledComposite.setMinSize(mainComposite.computeSize(r.width, SWT.DEFAULT));

                    scrolledComposite.layout(true, true);
                }
            });
         }
    }

    /**
     * Draws the translated loading text centred on this screen's size, and draws nothing while
     * either dimension is zero. For an 800 by 600 screen and text measuring 300 by 40, the text is
     * drawn at (250, 280).
     */
    private void paintLoadingMessage(PaintEvent e)
    {
        GC gc = e.gc;
        Point clientSize = getSize();
        
        //Don't attempt to paint to invalid widget size.
        if(clientSize.x == 0 || clientSize.y == 0)
        {
            return;
        }
        
        //need to do setFont() call and restore existing;
        Color oldForegroundCol = gc.getForeground();
        Font oldFont = gc.getFont();

        gc.setFont(loadingMessageFont); 
        gc.setForeground(themeEngine.getColor(ThemeColor.WHITE));
       
        String loadingMesage = Translator.getMessage("powerbalance.playback.loadingrecording");

        Point textExtent = gc.stringExtent(loadingMesage);
        gc.drawText(loadingMesage, (clientSize.x - textExtent.x) / 2,
                    (clientSize.y - textExtent.y) / 2);
    
        gc.setForeground(oldForegroundCol);
        gc.setFont(oldFont);
        
    }

    /**
     * Called by the loader with the decoded recording. All widget work runs inside syncExec on the
     * default display.
     */
    @Override
    public void prepareHmi(MisfireMonitorRecording recording, LiveDisplayConfiguration liveDisplayConfiguration)
    {
        Display display = Display.getDefault();
        if(display != null && !display.isDisposed())
        {
            display.syncExec(new Runnable()
            {
                public void run()
                {
                    LOG.info("Creating new Playback controls....");
                    
                    // Remove the loading message paint listener
                    mainComposite.removePaintListener(loadingMessagePaintListener);
                    
                    // Use the information contained in the new recording object to
                    // initialise other variable quantities used by this screen    
                    initialisePlaybackVariables(recording);
                    // The charts are sized from playbackDurationMs and the bar from
                    // playbackBarMinMs and playbackBarMaxMs, so both come after
                    // initialisePlaybackVariables.
                    createMisfireMonitorChartingWidgets(playbackDurationMs);
                    createPlaybackBar();

                    // Indicate layout change of the scrollable composite
                    Rectangle r = scrolledComposite.getClientArea();  
                    scrolledComposite.setMinSize(mainComposite.computeSize(r.width, SWT.DEFAULT));

                    // Re-layout the main composite containing the gauges and HMI widgets
                    layout(true, true);
                }
            });
        }    
    }

    /**
     * Copies the recording's configuration and data buffer into the inherited fields, then works
     * out the time range. Timestamps come from the first cylinder entry of the first and last
     * samples, truncated to int. Worked: first 1000, last 16000 and trigger 6000 give a duration
     * of 15000 and a bar from -5000 to 10000, with 0 at the trigger.
     */
    private void initialisePlaybackVariables(MisfireMonitorRecording recording)
    {
        mmScreenConfiguration = recording.getMisfireMonitorScreenConfiguration();
        
        dataBuffer = recording.getMisfireMonitorDataBuffer();
        
        // Work out the playback duration
        LOG.info("Calculating playback duration...");
        
        recordingFirstSampleTimestampMs = 0;
        recordingLastSampleTimestampMs = 0;
        // An empty buffer, or a sample with no cylinder entries, is logged and leaves the
        // timestamps at 0. That later yields the default duration.
        try
        {
            MMCylinderData firstMmCylinderData = dataBuffer.getFirst();
            recordingFirstSampleTimestampMs = (int)firstMmCylinderData.getCylinderData().get(0).getTimestamp();
            
            MMCylinderData lastMmCylinderData = dataBuffer.getLast();
            recordingLastSampleTimestampMs = (int)lastMmCylinderData.getCylinderData().get(0).getTimestamp();
        }
        catch(NoSuchElementException e)
        {
            LOG.error("No samples found in data buffer!", e);
        }
        catch(IndexOutOfBoundsException e)
        {
            LOG.error("No cylinder data found in sample!", e);
        }
        
        recordingTriggerSampleTimestampMs = recording.getTriggerTimestamp();       
        // The trigger is clamped into the sample range: below the first sample it becomes the
        // first, above the last it becomes the last. With first 1000 and last 16000, a trigger of
        // 500 becomes 1000 and one of 20000 becomes 16000.
        if(recordingTriggerSampleTimestampMs < recordingFirstSampleTimestampMs)
        {
            LOG.error("Recording trigger timestamp is less than the first sample timestamp! Using first sample as trigger point!");
            recordingTriggerSampleTimestampMs = recordingFirstSampleTimestampMs;
        }
        else if(recordingTriggerSampleTimestampMs > recordingLastSampleTimestampMs)
        {
            LOG.error("Recording trigger timestamp is greater than the last sample timestamp! Using first sample as trigger point!");
            recordingTriggerSampleTimestampMs = recordingLastSampleTimestampMs;
        }
        
        playbackDurationMs = recordingLastSampleTimestampMs - recordingFirstSampleTimestampMs;

        // A zero or negative span falls back to DEFAULT_PLAYBACK_DURATION_MS. For an empty buffer,
        // first and last are both 0, so the duration is 0 and becomes 20000.
        if(playbackDurationMs <= 0)
        {
            LOG.error("Invalid value for playback duration {}mS!.  Defaulting to {}mS", playbackDurationMs, DEFAULT_PLAYBACK_DURATION_MS);
            playbackDurationMs = DEFAULT_PLAYBACK_DURATION_MS;
        }

        LOG.info("recordingFirstSampleTimestampMs:{}mS recordingLastSampleTimestampMs:{}mS recordingTriggerSampleTimestampMs:{}mS playbackDurationMs:{}mS",
                 recordingFirstSampleTimestampMs, recordingLastSampleTimestampMs, recordingTriggerSampleTimestampMs, playbackDurationMs);

        // Bar limits are offsets from the trigger: negative before it, positive after it.
        playbackBarMinMs = recordingFirstSampleTimestampMs - recordingTriggerSampleTimestampMs;
        playbackBarMaxMs = recordingLastSampleTimestampMs - recordingTriggerSampleTimestampMs;
        
        // Whenever the duration equals the default, the bar range is fixed at 5000 ms either side
        // of the trigger, whatever the sample timestamps.
        if(playbackDurationMs == DEFAULT_PLAYBACK_DURATION_MS)
        {
            playbackBarMinMs = -5000;
            playbackBarMaxMs = 5000;
        }
        LOG.info("playbackBarMinMs:{} playbackBarMaxMs:{}", playbackBarMinMs, playbackBarMaxMs);
    }
    
    /**
     * Does nothing when no bar exists. It clears the field so a later createPlaybackBar starts
     * fresh.
     */
    private void disposePlaybackBar()
    {
        if(playbackBar != null)
        {
            playbackBar.dispose();
            playbackBar = null;
        }
    }
      
    private void createPlaybackBar()
    {
        GridData gd;
        // The bar is added to this screen after the scrolled area in the one-column grid, so it
        // sits below it. It spans the trigger-relative range from initialisePlaybackVariables.
        playbackBar = new PlaybackBar(this,SWT.NONE, playbackBarMinMs, playbackBarMaxMs, new PlaybackBarValueFormatter(1000d));
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        playbackBar.setLayoutData(gd);
        // Only widgetSelected is acted on. Its detail value tells the start, drag and end of a
        // seek apart in onPlaybackBarSelection.
        playbackBar.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetDefaultSelected(SelectionEvent selectionEvent)
            {
                // Ignore
            }

            @Override
            public void widgetSelected(SelectionEvent selectionEvent)
            {
                onPlaybackBarSelection(selectionEvent);
            }          
        });
    }

    /**
     * Worker callback that passes each sample to the inherited updateData. This method does not
     * switch threads itself.
     */
    @Override
    public void updateHmiData(MMCylinderData mmCylinderData)
    {
        updateData(mmCylinderData);
    }

    /**
     * Runs on the UI thread via syncExec. On success, the state goes to PAUSED and a fresh worker
     * starts. On failure, no worker is started and no recording counts as loaded. Either way,
     * previous/next are recomputed and retrieve is enabled again.
     */
    @Override
    public void loadingComplete(boolean success, RecordingMetaVehicleFile recordingMetadata, MisfireMonitorRecording recording)
    {
        Display display = Display.getDefault();
        if(display != null && !display.isDisposed())
        {
            display.syncExec(new Runnable()
            {
                public void run()
                {
                    if(success)
                    {
                        playbackState = PlaybackState.PAUSED;
                        updateButtonControls();
                        // After recording load complete we start the update worker.
                        currentlyLoadedRecording = recordingMetadata;
                        start();
                    }
                    else
                    {
                        currentlyLoadedRecording = null;
                    }

                    updateRecordingRetrievalButtons();
                    commandBar.setEnabled(0, true);                
                }
            });            
        }            
    }

    /**
     * asyncExec lets the worker carry on without waiting for the UI. The parameter shadows the
     * field, hence the qualified assignment.
     */
    @Override
    public void playbackStateChanged(PlaybackState playbackState)
    {
        Display display = Display.getDefault();
        if(display != null && !display.isDisposed())
        {
            display.asyncExec(new Runnable()
            {
                public void run()
                {
                   MmPlaybackScreenImpl.this.playbackState = playbackState;
                    updateButtonControls();
                }
            });            
        }            
    }

    /**
     * Maps the worker's bar position onto the widgets' x indicator, which counts back from the end
     * of the recording: indicator = position - playbackBarMaxMs. With a bar of -5000 to 10000,
     * position 4000 gives -6000 and the end gives 0.
     */
    @Override
    public void playbackPositionChanged(final double position)
    {
        Display display = Display.getDefault();
        if(display != null && !display.isDisposed())
        {
            display.asyncExec(new Runnable()
            {
                public void run()
                {
                    // The indicator updates run while holding the lock on mmScreenConfiguration,
                    // so they do not interleave with other code that synchronises on that object.
                    synchronized (mmScreenConfiguration)
                    {
                        double xIndicatorPosition = position - playbackBarMaxMs;
                        pedalWidget.setXIndicatorPosition(xIndicatorPosition);
                        pedalWidget.refreshValue();
                        loadWidget.setXIndicatorPosition(xIndicatorPosition);
                        loadWidget.refreshValue();                       
                        updateMisfireStatusAtPosition(xIndicatorPosition);                      
                        // The plot and mean RPM widgets are checked for disposal because a load or
                        // clearScreen may have removed them while this task waited in the queue.
                        if(powerContributionPlotWidget != null && !powerContributionPlotWidget.isDisposed())
                        {
                            powerContributionPlotWidget.setXIndicatorPosition(xIndicatorPosition);                            
                        }
                        if(meanRpmBarWidget != null && !meanRpmBarWidget.isDisposed())
                        {
                            meanRpmBarWidget.setXIndicatorPosition(xIndicatorPosition);                        
                        }
                        
                        // While SEEKING, the bar is left alone, so the worker's reported position
                        // does not move the thumb the user is dragging.
                        if(playbackState != PlaybackState.SEEKING)
                        {
                            if(playbackBar != null && !playbackBar.isDisposed())
                            {
                                playbackBar.setSeekPosition(position);
                            }
                        }
                    }
                }
            });            
        }            
    }
    
    /**
     * Previous needs an index above 0, and next an index below the last. Worked: with 3 recordings
     * and the loaded one at index 2, previous is on and next is off. A loaded recording missing
     * from the group gives -1, which turns previous off and next on whenever the group has at
     * least one entry. With nothing loaded, only next can be enabled, matching
     * loadNextRecordingInGroup starting at index 0.
     */
    private void updateRecordingRetrievalButtons()
    {
        boolean enablePreviousRecording = false;
        boolean enableNextRecording = false;

        if(currentlyLoadedRecording != null)
        {
            int currentRecordingIndex = recordingsGroup.indexOf(currentlyLoadedRecording); // -1 if not found
            enablePreviousRecording = 0 < currentRecordingIndex;
            enableNextRecording = currentRecordingIndex < recordingsGroup.size() - 1;
        }
        else
        {
            enableNextRecording = !recordingsGroup.isEmpty();                
        }
        
        commandBar.setEnabled(1, enablePreviousRecording);
        commandBar.setEnabled(2, enableNextRecording);
    }
      
    /**
     * Maps playbackState onto ids 3 to 9 (clear, restart, play backwards, step backwards, pause,
     * step forwards, play forwards). Any state without a case, such as UNLOADED, LOADING or
     * SEEKING, disables all seven.
     */
    private void updateButtonControls()
    {
        boolean enableClear;
        boolean enableRestart;
        boolean enablePlayBackwards;
        boolean enableStepBackwards;
        boolean enablePause;
        boolean enableStepForwards;
        boolean enablePlayForwards;
      
        // Determine which buttons need to be enable based on playback state
        switch(playbackState)
        {
            // While playing in either direction, stepping is off, and pause plus the opposite play
            // direction are on.
            case PLAYING_BACKWARDS:
                enableClear = true;
                enableRestart = true;
                enablePlayBackwards = false;
                enableStepBackwards = false;
                enablePause = true;
                enableStepForwards = false;
                enablePlayForwards = true;
                break;
                
            // At the start, backward movement and pause are off. At PAUSED_END, the forward
            // controls are off instead.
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
                enableClear = false;
                enableRestart = false;
                enablePlayBackwards = false;
                enableStepBackwards = false;
                enablePause = false;
                enableStepForwards = false;
                enablePlayForwards = false;
                break;
        }
         
        // Set new state for the command bar buttons
        commandBar.setEnabled(3, enableClear);
        commandBar.setEnabled(4, enableRestart);
        commandBar.setEnabled(5, enablePlayBackwards);
        commandBar.setEnabled(6, enableStepBackwards);
        commandBar.setEnabled(7, enablePause);
        commandBar.setEnabled(8, enableStepForwards);
        commandBar.setEnabled(9, enablePlayForwards);
    }

    /**
     * A detail of 0 starts a seek, 1 moves it, and any other value ends it. Each passes the bar's
     * current seek position to the worker. Without a worker, the event is ignored.
     */
    private void onPlaybackBarSelection(SelectionEvent selectionEvent)
    {
        double seekPosition = playbackBar.getSeekPosition();
        if(hmiUpdateWorker != null)
        {
            if(selectionEvent.detail == 0)
            {
                hmiUpdateWorker.seekStarted(seekPosition);
            }
            else if(selectionEvent.detail == 1)
            {
                hmiUpdateWorker.seekPosition(seekPosition);
            }
            else
            {
                hmiUpdateWorker.seekEnded(seekPosition);
            }
        }
    }

    /**
     * Null input is ignored. A recording already in the group (by equals) is not added again, and
     * the flag is left as it was. In archive mode, the group is emptied and archive mode is turned
     * off first, so the added recording is not mixed with archive entries.
     */
    public void addRecordingToGroup(RecordingMetaVehicleFile recordingData)
    {
        if (recordingData != null)
        {
            // The entry must carry metadata, because its file name is logged here.
            LOG.info("Adding \"{}\" to recording group", recordingData.getMetaData().getRecordingFileName());

            int currentRecordingIndex = recordingsGroup.indexOf(recordingData);
            if(currentRecordingIndex == -1)
            {
                if(PlaybackFileManagerEvent.isArchiveRecording())
                {
                    recordingsGroup.clear();
                    PlaybackFileManagerEvent.setArchiveRecording(false);
                }
                recordingsGroup.add(recordingData);
                newRecordingAddedToGroup = true;
                
                Collections.sort(recordingsGroup,new RecordingMetaVehicleFileComparator());
            }

            LOG.info("Recording group contains {} recordings.", recordingsGroup.size());

            updateRecordingRetrievalButtons();
        }
    }

    /**
     * Checks if a recording has come in from the Live Display tab and is yet to be loaded.
     */
    public void onPlaybackScreenTabSelected()
    {
        LOG.info("Playback screen has been selected...");
        // Sets the lock-free status on the tool's baton listener each time the tab is selected.
        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance("G1913058");
        applicationBatonListener.setLockFreeStatus(true);
        boolean takeRecInLD = false;
        // The last group entry is loaded and the drop-down filled only when the flag is set. An
        // empty group throws from getLast, which is logged and leaves takeRecInLD false.
        if(newRecordingAddedToGroup)
        {
            newRecordingAddedToGroup = false;
            LOG.info("New recording has been added to the group, loading the latest recording...");
            try
            {
                // The load starts before the drop-down is filled. The drop-down text is then set
                // to the same entry's name, so the shown selection matches what is loading.
                loadRecording(recordingsGroup.getLast());
                createFileNavigationDropdown();

                recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
                recordingNavigationDropDown.setText(createNewRecordingName(recordingsGroup.getLast()));
                takeRecInLD = true;
            }
            catch(NoSuchElementException e)
            {
                LOG.error("onPlaybackScreenTabSelected: Recording group contains no recordings!", e);
            }
        }
        // With takeRecInLD true, the archive check inside is skipped, because a recording was just
        // loaded.
        updateRecFromPlaybackArchive(takeRecInLD);
        // An empty group leads to a prompt for archives or deleted recordings.
        if(recordingsGroup.isEmpty())
        {
            checkArchDeleteFileExist();
        }
    }

    /**
     * Looks up archive recordings for the current vehicle's VIN, treating a
     * StringIndexOutOfBoundsException from the lookup as no archives. Non-empty archives open the
     * file manager on the archive tab; otherwise the deleted-recordings check runs. Playback is
     * marked not closed only afterwards, so the checks above still see the earlier closed flag.
     */
    private void checkArchDeleteFileExist()
    {
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        String deleteVin = vehicleData.getVehicle().getVin().getVin();

        Map<File, ArchiveRecordingInfo> allAvailableRecordingArchFile = null;
        try
        {
            allAvailableRecordingArchFile = RecordingUtils.getArchiveAvailableRecordingData(ToolType.MF, false,
                                                                                            deleteVin);
        }
        catch (StringIndexOutOfBoundsException e)
        {
            allAvailableRecordingArchFile = null;
        }
        if (allAvailableRecordingArchFile != null)
        {
            if (allAvailableRecordingArchFile.size() > 0)
            {
                showFileManagerPopup(true);
            }
            else
            {
                checkDeleteRecordingsExist();
            }
        }
        else
        {
            checkDeleteRecordingsExist();
        }
        MisfireMonitorApplicationView.setPlaybackClosed(false);
    }

    private void checkDeleteRecordingsExist()
    {
        // Prompts only if a deleted recording or archive exists, judged by the mrec_ and arc_
        // prefixes, and playback is not marked closed. The file manager opens first, then the
        // modal recover message, which closeRecoverPopup can dispose.
        if ((RecordingUtils.checkDeletedRecordingsExist("mrec_") || RecordingUtils
            .checkDeletedArchiveExist("arc_")) && !MisfireMonitorApplicationView.isPlaybackClosed())
        {
            // if deleted recordings exist then prompt user
            showRecordingFileManagerPopup();
            String[] messages = {"playback.recover.deleted.recordings"};
            globalSettingsPopup = new SimplePopup("playback.recover",
                                                   messages, "fdt.ok");
            globalSettingsPopup.doModal();
        }
    }

    /**
     * Does nothing while playback is marked closed. The archive-tab focus flag is set from the
     * argument for this invocation only and reset to false afterwards, so later opens do not
     * inherit it. A failed invoke is logged, and the flag is still reset.
     */
    private void showFileManagerPopup(boolean focus)
    {
        LOG.info("show fileManagerPopup");
        if(!MisfireMonitorApplicationView.isPlaybackClosed())
        {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (!focus)
            {
              PlaybackFileManagerPopup.focusArchiveTab(false);
            }
            else
            {
                PlaybackFileManagerPopup.focusArchiveTab(true); 
            }
            if (commandInvoker != null)
            {
                try
                {
                    LOG.info("CommandHelper show fileManagerPopup");
                    CommandHelper.getCommandInvoker().invoke(
                                                             new FileManagerCommand(
                                                                                    ToolType.MF,
                                                                                    false,
                                                                                    false));
                }
                catch (Exception e)
                {
                    LOG.info("Failed to open FileManager ", e);
                }
            }
            PlaybackFileManagerPopup.focusArchiveTab(false);
        }
    }

    /**
     * Tell the screen that it has been deselected.
     */
    public void onPlaybackScreenTabDeselected()
    {
        LOG.info("Playback screen has been deselected...");
        // Clears the file manager's current archive selection each time the tab is left.
        FileManagerCurrentArchiveView.setCurrentArchive(null, null);
        // Leaving the tab in archive mode replaces the group with the current recordings in
        // comparator order. The flag then makes the next selection load the last entry.
        if(PlaybackFileManagerEvent.isArchiveRecording())
        {
            recordingsGroup.clear();
            MisfireMonitorApplicationView appView = MisfireMonitorApplicationView.getSingleton();
            // Passing true for both deleted flags takes clearScreen's first branch: empty content,
            // drop-down emptied, state LOADING and the tab kept enabled.
            clearScreen(true, true, null, appView);
            PlaybackFileManagerEvent.setArchiveRecording(false);

            Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles = null;
            // If no current recordings exist, the group stays empty and the flag is not set.
            allAvailableRecordingMetaVehicleFiles = RecordingUtils.getAvailableRecordingData(ToolType.MF, false);
            if(allAvailableRecordingMetaVehicleFiles.size() > 0) {
                LOG.info("Resetting so  current recording shows");
                newRecordingAddedToGroup = true;
                recordingsGroup.addAll(allAvailableRecordingMetaVehicleFiles);
                Collections.sort(recordingsGroup, new RecordingMetaVehicleFileComparator());
            }
        }
    }
    
    /**
     * Does nothing when no recording is loaded. The index defaults to 0, so a loaded recording not
     * found in the group also loads nothing. Worked: with index 2 loaded, index 1 is loaded.
     */
    private void loadPreviousRecordingInGroup()
    {
        LOG.info("Load Previous Record Arrow");
        int currentRecordingIndex = 0;
        if(currentlyLoadedRecording != null)
        {
            for (int i = 0; i < recordingsGroup.size(); i++)
            {
                if (recordingsGroup.get(i).equals(currentlyLoadedRecording))
                {
                    currentRecordingIndex = i;
                    break;
                }
            }
        } 
        else
        {
            return;
        }

        if(currentRecordingIndex > 0)
        {
            loadRecording(recordingsGroup.get(currentRecordingIndex - 1));
        }
    }
    
    /**
     * With nothing loaded, the first group entry is loaded, if there is one. Worked: with 3
     * entries and index 1 loaded, index 2 is loaded; with index 2 loaded, nothing is loaded.
     */
    private void loadNextRecordingInGroup()
    {
        LOG.info("Load Next Record Arrow");
        // If the loaded recording is not found, the index stays -1 and nothing is loaded.
        int currentRecordingIndex = -1;
        if(currentlyLoadedRecording != null)
        {
            for (int i = 0; i < recordingsGroup.size(); i++)
            {
                if (recordingsGroup.get(i).equals(currentlyLoadedRecording))
                {
                    currentRecordingIndex = i;
                    break;
                }
            }

            if (currentRecordingIndex != -1 && currentRecordingIndex < recordingsGroup.size() - 1)
            {
                loadRecording(recordingsGroup.get(currentRecordingIndex + 1));
            }
        } 
        else
        {
            if(!recordingsGroup.isEmpty())
            {
                loadRecording(recordingsGroup.get(0));
            }
        } 
    }
    
    /**
     * Null while a load runs and after a failed load.
     */
    public RecordingMetaVehicleFile getCurrentlyLoadedRecording()
    {
        return currentlyLoadedRecording;
    }

    /**
     * Not used by playback screen
     */
    public void processProgressBar()
    {
        // Not needed
    }
    
    // Name of the recording shown in the command bar
    public String getCurrentlyPlayingRecordName()
    {
        // Empty until the first loadRecording.
        return strCurrentPlaybackFileName;
    }
    
    /**
     * In archive mode, the file manager is first told to select the current archive. The popup
     * gets the generic-playback flag and the name shown in the command bar, and reports changes
     * back through playbackFileListChange and this screen's other manager callbacks.
     */
    public void showRecordingFileManagerPopup()
    {
        if(PlaybackFileManagerEvent.isArchiveRecording())
        {
            PlaybackFileManagerUtils.setSelectionToCurrentArc(true);
        }
        PlaybackFileManagerPopup playbackFileManagerPopup = new PlaybackFileManagerPopup(ToolType.MF,
                                                                                         false,
                                                                                         false,
                                                                                         false,
                                                                                         isGenericPlayback,
                                                                                         getCurrentlyPlayingRecordName());
        playbackFileManagerPopup.addPlaybackManagerListener(this);
        playbackFileManagerPopup.doModeless();
        
    }

    /**
     * Rebuilds the group from the file manager's event and decides what to load. For the current
     * archive, it loads the event's selected recording and returns without sorting or filtering.
     * Otherwise, a single-entry event means that recording is selected within the full list, while
     * a larger event means the last entry after sorting is loaded.
     */
    @Override
    public void playbackFileListChange(PlaybackFileManagerEvent e)
    {
        LOG.trace("MisfireMonitor : Change list of displayed recordings:");
        recordingsGroup.clear();
        Set<RecordingMetaVehicleFile> availableRecordingDataSet = e.getRecordingDataSet();

        for (RecordingMetaVehicleFile recordingData : availableRecordingDataSet)
        {
            recordingsGroup.add(recordingData);
        }

        if (e.isCurrentArchive())
        {
            // The drop-down items come from the event's set in its iteration order, and the
            // selected archive recording is loaded directly.
            createFileNavigationDropdown();

            recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
            recordingNavigationDropDown.setText(createNewRecordingName(e.getSelectedRecordingFromArchive()));
            loadRecording(e.getSelectedRecordingFromArchive());
            return;
        }

        Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles = null;
        // The full list comes from the archive set in archive mode and from the current recordings
        // otherwise. It is used only when the event holds exactly one recording.
        if(PlaybackFileManagerEvent.isArchiveRecording())
        {
            allAvailableRecordingMetaVehicleFiles = PlaybackFileManagerEvent.getRecordingDataSetArch();
        }
        else
        {
            allAvailableRecordingMetaVehicleFiles = RecordingUtils.getAvailableRecordingData(ToolType.MF, false);
        }

        boolean loadLast = true;
        // Worked: an event holding only R, with a full list {A, R, B}, replaces the group with all
        // three. R is later loaded by file name instead of the last entry.
        if(recordingsGroup.size() == 1)
        {
            loadLast = false;
            recordingsGroup.clear();
            recordingsGroup.addAll(allAvailableRecordingMetaVehicleFiles);
        }

        //Remove any recordings that are not mjson files from the list
        int i = 0;
        // Entries whose file name lacks mjson are dropped. Stepping i back after a removal stops
        // the next element, which shifts into slot i, from being skipped.
        for(i=0; i < recordingsGroup.size(); i++)
        {
            if(!recordingsGroup.get(i).getVehicleFile().getVehicleFileId().getFileName().contains("mjson"))
            {
                recordingsGroup.remove(i);
                i--;
            }
        }
        
        Collections.sort(recordingsGroup,new RecordingMetaVehicleFileComparator());
        // Button states are refreshed from the unchanged playbackState; the load below changes
        // them again.
        updateButtonControls();

        MisfireMonitorApplicationView appView = MisfireMonitorApplicationView.getSingleton();
        if(appView != null)
        {
            PlaybackTabItem mmTab = appView.getPlayBackTabItem();
            if(mmTab != null)
            {
                // In archive mode the tab shows a count of 0, otherwise the number of remaining
                // recordings.
                if(PlaybackFileManagerEvent.isArchiveRecording())
                {
                    mmTab.setRecordingCount(0);
                    mmTab.redraw();
                }
                else
                {
                    mmTab.setRecordingCount(recordingsGroup.size());
                    mmTab.redraw();
                }
                newRecordingAddedToGroup = false; 
                // With nothing left, live display resumes and becomes the visible screen, and
                // checkDeleteRecordingsArchExist clears this screen. The tab status is updated
                // from the event's set only when that check reports nothing to recover. No load
                // follows.
                if(recordingsGroup.isEmpty())
                {
                    if(appView.getLiveDisplayScreen() != null)
                    {
                        appView.getLiveDisplayScreen().settDataBufferReaderWorkerResume();
                    	appView.gotoLiveDisplayScreen();
                    }
                    // check to see if deleted recordings still exist
                    if(!checkDeleteRecordingsArchExist(mmTab, appView))
                    {
                        appView.updatePlaybackTabStatus(availableRecordingDataSet);                                
                    }
                    return;
                }
            }
        }

        // The drop-down is created on first need and filled before the last entry's load starts.
        if(loadLast)
        {
            if(recordingNavigationDropDown == null)
            {
                createFileNavigationDropdown();
            }
            recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
            recordingNavigationDropDown.setText(createNewRecordingName(recordingsGroup.getLast()));
            loadRecording(recordingsGroup.getLast());
        }
        else
        {
            // The event's single recording is matched by file name against the filtered group. A
            // name removed by the mjson filter finds no match, and nothing is loaded.
            String selectFilename = availableRecordingDataSet.iterator().next().getVehicleFile().getVehicleFileId().getFileName();

            for(RecordingMetaVehicleFile recordingData : recordingsGroup)
            {
                if(recordingData.getVehicleFile().getVehicleFileId().getFileName().equals(selectFilename))
                {
                    createFileNavigationDropdown();

                    recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
                    recordingNavigationDropDown.setText(createNewRecordingName(recordingData));
                    loadRecording(recordingData);
                }
            }
        }
    }
    public BasicPlaybackCommandBarImpl getCommandBar()
    {
        return commandBar;
    }

    /**
     * Checks to see if deleted recordings/archives still exist, if a popup needs to be shown to prompt a recover
     * @param mmTab
     * @param appView
     * @return true if file manager/recover should be called
     */
    public boolean checkDeleteRecordingsArchExist(PlaybackTabItem mmTab, MisfireMonitorApplicationView appView)
    {
        // Same archive lookup as checkArchDeleteFileExist, with a StringIndexOutOfBoundsException
        // counted as no archives.
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        String deleteVin = vehicleData.getVehicle().getVin().getVin();

        Map<File, ArchiveRecordingInfo> allAvailableRecordingArchFile = null;
        try
        {
            allAvailableRecordingArchFile = RecordingUtils.getArchiveAvailableRecordingData(ToolType.MF, false,
                                                                                            deleteVin);
        }
        catch (StringIndexOutOfBoundsException e)
        {
            allAvailableRecordingArchFile = null;
        }
        boolean deletedRecordingsExist = RecordingUtils.checkDeletedRecordingsExist("mrec_");
        boolean deletedArcExist = RecordingUtils.checkDeletedArchiveExist("arc_");

        // clearScreen is called whatever the result, so this check also empties the screen
        // content.
        return clearScreen(deletedRecordingsExist, deletedArcExist, allAvailableRecordingArchFile, appView);
    }

    public void disposeMeasurementDataParser(PlaybackFileManagerEvent e)
    {
        // burden on Measurement Data Playback - not needed in Misfire Monitor                
    }

    /**
     * Closes the recover prompt if it is still open.
     */
    public void closeRecoverPopup(PlaybackFileManagerEvent e)
    {
        if (globalSettingsPopup != null && !globalSettingsPopup.isDisposed())
        {
            globalSettingsPopup.dispose();
        }
    }
    
    /**
     * The selection listener is added only when the drop-down is first taken from the command bar,
     * so repeated calls do not stack listeners; each call re-enables it. A selection index is used
     * directly as a group index, which holds because the items are built from the group in its
     * order.
     */
    private void createFileNavigationDropdown()
    {
        LOG.info("new createFileNavigationDropdown");
        if(recordingNavigationDropDown == null)
        {
            recordingNavigationDropDown = commandBar.getRecordingNavigationDropDown();

            recordingNavigationDropDown.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    updateRecordingsSelectedInDropDown(recordingsGroup.get(recordingNavigationDropDown.getSelectionIndex()));
                }
            });
        }
        if(!commandBar.getRecordingNavigationDropDown().isEnabled())
        {
            commandBar.getRecordingNavigationDropDown().setEnabled(true);
        }
    }

    /**
     * Marks archive mode when the entry's description matches ARCHIVE_DESCRIPTION, then sends a
     * retrieval event to this screen alone. A drop-down choice thus takes the same path as the
     * retrieval popup: recordingRetrieval adds it to the group and loads it.
     */
    private void updateRecordingsSelectedInDropDown(RecordingMetaVehicleFile recordingMetaVehicleFile)
    {
        List<RecordingRetrievalListener> retrievalListeners = new ArrayList<RecordingRetrievalListener>();
        if(ARCHIVE_DESCRIPTION.equals(recordingMetaVehicleFile.getVehicleFile().getDescription()))
        {
            PlaybackFileManagerEvent.setArchiveRecording(true);
        }
        retrievalListeners.add(this);
        RecordingRetrievalEvent recordingRetrievalEvent = new RecordingRetrievalEvent(this,recordingMetaVehicleFile);
        RecordingRetrievalEvent.notifyRecordingRetrieval(retrievalListeners, recordingRetrievalEvent);
    }

    /**
     * This method add all the recording into File navigation dropdown
     */
    public String[] addRecordingsToFileNavigationDropDown()
    {
        // Metadata missing on an entry is loaded and stored on it, because createNewRecordingName
        // needs the VIN and file name. The array keeps group order, so drop-down indices match
        // group indices.
        List<String> recordingList = new ArrayList<String>();
        for(RecordingMetaVehicleFile recording : recordingsGroup)
        {
            if(recording.getMetaData()==null)
            {
                recording.setMetaData(RecordingMetadataHelper.loadMetadata(recording.getVehicleFile()));
            }
            recordingList.add(createNewRecordingName(recording));
        }
        String[] recordingArr = new String[recordingList.size()];
        recordingArr = recordingList.toArray(recordingArr);
        
        return recordingArr;
    }

    /**
     * The archive check runs only when no current recording's vehicle file is in the group, the
     * group is not empty, an archive set is known, archive mode is off, and no recording was just
     * loaded on tab selection.
     */
    private void updateRecFromPlaybackArchive(boolean takeRecInLD)
    {
        Set<RecordingMetaVehicleFile> allAvailableCurrentRecording = RecordingUtils.getAvailableRecordingData(ToolType.MF,
                                                                                                               true);
        Set<RecordingMetaVehicleFile> allAvailableArchiveRecordings = PlaybackFileManagerEvent.getRecordingDataSetArch();
        boolean checkCurrent = true;
        for(RecordingMetaVehicleFile recCurrent : allAvailableCurrentRecording)
        {
            for(RecordingMetaVehicleFile recRecordingGroup : recordingsGroup)
            {
                if(recCurrent.getVehicleFile().equals(recRecordingGroup.getVehicleFile()))
                {
                    checkCurrent = false;
                }
            }
        }
        if(!recordingsGroup.isEmpty() && allAvailableArchiveRecordings != null &&  checkCurrent && !PlaybackFileManagerEvent.isArchiveRecording() && !takeRecInLD)
        {
            checkArchiveInRecGroup(allAvailableCurrentRecording, allAvailableArchiveRecordings);
        }
    }

    /**
     * If any archive recording's vehicle file is in the group, the group is replaced by the
     * current recordings, sorted, and the last one is loaded with the drop-down refilled. Worked:
     * a group holding archive entries X and Y, with current recordings A and B, becomes A and B,
     * and the later of the two in comparator order is loaded. With no current recordings, the
     * drop-down is emptied and the charts, bar and ids 3 to 9 are removed.
     */
    private void checkArchiveInRecGroup(Set<RecordingMetaVehicleFile> allAvailableCurrentRecording,
                                        Set<RecordingMetaVehicleFile> allAvailableArchiveRecordings)
    {
        boolean checkArchive = true;
        for(RecordingMetaVehicleFile recArchive : allAvailableArchiveRecordings)
        {
            for(RecordingMetaVehicleFile recRecordingGroup : recordingsGroup)
            {
                if(recArchive.getVehicleFile().equals(recRecordingGroup.getVehicleFile()))
                {
                    checkArchive = false;
                }
            }
        }
        if(!checkArchive)
        {
            recordingsGroup.clear();
            recordingsGroup.addAll(allAvailableCurrentRecording);
            Collections.sort(recordingsGroup, new RecordingMetaVehicleFileComparator());

            // if recordingsGroup is not empty
            if(recordingsGroup.size() != 0)
            {
                try
                {
                    loadRecording(recordingsGroup.getLast());
                    createFileNavigationDropdown();
                    recordingNavigationDropDown.setItems(addRecordingsToFileNavigationDropDown());
                    recordingNavigationDropDown.setText(createNewRecordingName(recordingsGroup.getLast()));
                }
                catch(NoSuchElementException e)
                {
                    LOG.error("checkArchiveInRecGroup: Recording group contains no recordings!");
                }
            }
            else
            {
                // Get the File Navigation drop down empty in case list of recording available is empty
                recordingNavigationDropDown.removeAll();
                
                //dispose the Gauges widget for MM gauges and the Playback Bar  
                disposeCommandChartPlaybackBars();
            }
        } 
    }

    /**
     * Disables ids 3 to 9 directly without changing playbackState, so the next
     * updateButtonControls call can enable them again.
     */
    private void disposeCommandChartPlaybackBars()
    {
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
     * Clears the screen of all current recordings
     * @param deletedRecordingsExist
     * @param deletedArcExist
     * @param allAvailableRecordingArchFile
     * @param appView
     * @return true if file manager/recover should be called
     */
    public boolean clearScreen(boolean deletedRecordingsExist, boolean deletedArcExist,
                               Map<File, ArchiveRecordingInfo> allAvailableRecordingArchFile,
                               MisfireMonitorApplicationView appView)
    {
        // Rebuilds this screen's layout and an empty content composite with the same settings as
        // create.
        disposePlaybackBar();
            
        GridLayout gridLayout;
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);    
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(4);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);
        this.setLayout(gridLayout);
        
        // The old content and its charts are disposed and replaced with an empty composite.
        disposePowerBalanceChartingWidgets();
        // Disposing the composite also disposes any children still on it, along with the listeners
        // attached to it, such as the loading message painter.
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
    
        // The scrolled area must point at the new composite, because the old one is disposed.
        scrolledComposite.setContent (mainComposite);
    
        // Returns true when any deleted recording, deleted archive or archive file exists. The
        // drop-down is then emptied, the state is set to LOADING so ids 3 to 9 are disabled, and
        // the playback tab is enabled. appView is used only in this branch. Otherwise nothing else
        // changes and false is returned.
        if((deletedRecordingsExist || deletedArcExist)
                || (allAvailableRecordingArchFile != null && allAvailableRecordingArchFile.size() > 0))
        {
            if(recordingNavigationDropDown != null)
            {
                recordingNavigationDropDown.removeAll();
            }
            
            // Re-enable the playback tab
            PlaybackTabItem plTabItem = appView.getPlayBackTabItem();
            playbackState = PlaybackState.LOADING;
            updateButtonControls();
            plTabItem.setEnabled(true);
            return true;
        }
        else
        {
            return false;
        }   
    }
}
