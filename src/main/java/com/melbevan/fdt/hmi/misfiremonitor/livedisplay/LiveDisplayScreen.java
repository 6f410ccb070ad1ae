/*
 * Drives the live misfire-monitor screen: it builds a command bar over a scrollable chart area,
 * runs two workers that read the data buffer and refresh the display, and relays command-bar and
 * input events to the application through the command invoker. A manual recording begins with an
 * asynchronous capture command, but the screen only enters its recording state when the registered
 * status receiver reports that recording started. A background progress thread then drives the
 * playback tab's countdown and bar until the receiver reports a stop, the user aborts, or a time
 * limit passes. The volatile recordingInProgress flag is shared by the UI thread, the command
 * callbacks and the progress thread. Display-wide mouse and key filters pause or resume the buffer
 * reader when the playback or live tab itself is clicked, and are removed again on dispose.
 */
package com.melbevan.fdt.hmi.misfiremonitor.livedisplay;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.hmi.misfiremonitor.MMScreenConfiguration;
import com.melbevan.fdt.hmi.misfiremonitor.MisfireMonitorApplicationView;
import com.melbevan.fdt.hmi.powerbalance.PlaybackTabItem;
import com.melbevan.fdt.hmi.misfiremonitor.commands.AbortRecordings;
import com.melbevan.fdt.hmi.misfiremonitor.commands.CallingRegisterCommand;
import com.melbevan.fdt.hmi.misfiremonitor.commands.ManualCaptureCommand;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MisfireMonitorLogDataCommand;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MisfireMonitorRecordingStatusReceiver;
import com.melbevan.fdt.hmi.misfiremonitor.commands.PauseMM;
import com.melbevan.fdt.hmi.misfiremonitor.commands.RestartMMCommand;
import com.melbevan.fdt.hmi.misfiremonitor.commands.ResumeMM;
import com.melbevan.fdt.hmi.misfiremonitor.commands.SetEnableDisableAutoRecordCommand;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen composite for the live display tab, which also acts as the theme listener; the worker
 * listener callbacks it receives come from CommonLiveDisplayScreen.
 */
@SuppressWarnings({"PMD.CyclomaticComplexity", "PMD.GodClass", "PMD.StdCyclomaticComplexity", "PMD.NPathComplexity"})
public class LiveDisplayScreen extends CommonLiveDisplayScreen implements ThemeEngineListener{

    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayScreen.class);

    private ThemeEngine themeEngine = null;
    // Vector gives synchronized add and remove, because listeners may be registered from other
    // threads than the one that fires recordingStopped or clearData.
    private Vector<LiveDisplayScreenListener> listeners = new Vector<>();
    // Created lazily in start and set back to null in stop, so each start after a stop builds a
    // fresh reader bound to the current dataBuffer.
    private MMDataBufferReaderWorker dataBufferReaderWorker;
    private HmiUpdateWorker hmiUpdateWorker;
    private LiveDisplayCommandBar commandBar;
    // Volatile because the progress thread polls it as its loop condition while UI handlers and
    // command callbacks write it; clearing it is what actually ends that loop.
    private volatile boolean recordingInProgress = false;
    // Passed to createMisfireMonitorChartingWidgets as the duration of the live chart buffer.
    private static final int LIVE_DISPLAY_BUFFER_DURATION = 2000;
    private Listener mouseListener = null;
    private Listener keyPadListener = null;
    // Set in recordCommandSuccess just before the progress thread starts; the thread measures
    // elapsed time against it.
    private long recordingStartTime;
    private Thread recordingProgressBar = null;
    private HmiApplication hmiApplication;
    // Set only when a reader worker existed and was paused, so resume skips the worker call when
    // nothing was paused.
    private boolean isPaused = false;
    private TabItem tabLiveDisplay;
    private TabItem tabPlayback;
    // Field initializer runs after the super constructor and before the constructor body, so the
    // application view singleton must already hold its playback tab by then.
    private final PlaybackTabItem playBackTabItem = MisfireMonitorApplicationView.getSingleton().getPlayBackTabItem();
    // Sentinel that no countdown value computed in setPlaybackControlValues can equal, so the
    // first tick of a recording always pushes a value to the playback tab.
    private static final long DEFAULT_TIME     = -1;
    // Last whole-second countdown sent to the playback tab; used to send only when the displayed
    // second changes.
    private long previousTimeSeconds = DEFAULT_TIME;
    // Last 400 ms bucket of the countdown; the progress bar is only updated when this bucket
    // changes.
    private long previousPrgBarSeconds =  DEFAULT_TIME;
    private static final String MM_PROGRESS_THREAD_NAME = "MM_PROGRESS";

    // Builds the full widget tree and registers receivers and display filters; dataBuffer may
    // still be null here and can be supplied later through setDataBuffer before start.
    @SuppressFBWarnings(value = "BC_UNCONFIRMED_CAST_OF_RETURN_VALUE")
    public LiveDisplayScreen(final HmiApplication hmiApplication,
                             final Composite parent,
                             final GuardedValue<MMScreenConfiguration> mmScreenConfigurationVariable,
                             final GuardedValue<MMDataBuffer> dataBufferVariable,
                             final TabItem tabItemLiveDisplay,
                             final TabItem tabItemPlayback) {
        super(parent, false);
        tabLiveDisplay = tabItemLiveDisplay;
        tabPlayback = tabItemPlayback;
        this.hmiApplication = hmiApplication;
        LOG.info("LiveDisplayScreen");
        AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(),
                                          "Misfire Monitor : LiveDisplayScreen." );
        // Receivers are registered first so recording status notifications are not missed while
        // the rest of the screen is built.
        registerCommandReceivers();

        // Any failure, including a missing invoker, is caught and logged inside, so construction
        // always continues.
        callRegisterStopService();
        this.dataBuffer = dataBufferVariable.getValue(); // Note buffer may not be initialised yet?
        this.mmScreenConfiguration = mmScreenConfigurationVariable.getValue();

        themeEngine = ThemeEngine.getInstance();
        themeEngine.addThemeEngineListener(this);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;  //set to command bar width
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(4);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);
        setLayout(gridLayout);

        commandBar = new LiveDisplayCommandBar(this, SWT.NONE);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;
        gridData.horizontalAlignment = GridData.FILL; //this is the command bar (upper)
        // The command bar fills the width and keeps its own height; vertical excess space goes to
        // the scrolled chart area below.
        gridData.horizontalSpan = 2;
        commandBar.setLayoutData(gridData);

        commandBar.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                // no implementation
            }

            @Override
            public void widgetSelected(final SelectionEvent e) {
                commandBarSelectionHandler(e);
            }
        });
        addListener(SWT.Paint, new Listener() {

            @Override
            public void handleEvent(final Event e) {
                // Fills a slightly larger rectangle behind the command bar so a themed frame shows
                // around it; for a bar at (4,4,100,40) the filled area is (2,2,103,46), so the
                // extra 3 px at the bottom also lies inside the padded area.
                e.gc.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BORDER));
                final Rectangle rect = commandBar.getBounds();
                final Rectangle borderRect = new Rectangle(rect.x - 2, rect.y - 2, rect.width + 3, rect.height + 6);
                e.gc.setLineStyle(SWT.LINE_SOLID);
                e.gc.setLineWidth(4);
                e.gc.fillRectangle(borderRect);
            }
        });

        // Runs on every mouse-down anywhere on the display, not only inside this screen,
        // refreshing the playback tab's recording count before routing the event.
        mouseListener = new Listener() {
            @Override
            public void handleEvent(Event e){
                final MisfireMonitorApplicationView appView = MisfireMonitorApplicationView.getSingleton();
                if (null != appView) {
                    final PlaybackTabItem mmTab = appView.getPlayBackTabItem();
                    if(null != mmTab) {
                        mmTab.setRecordingCount(RecordingUtils.getAvailableRecordingData(ToolType.MF, true).size());
                    }
                 }
                onDisplayEvent(e);
            }
        };

        // Display filters see events before any widget, and they outlive this composite, which is
        // why widgetDisposed removes both.
        getDisplay().addFilter(SWT.MouseDown, mouseListener);

        keyPadListener = new Listener() {
            @Override
            public void handleEvent(Event e){
                onDisplayEvent(e);
            }
        };
        getDisplay().addFilter(SWT.KeyDown, keyPadListener);

        // Only a vertical bar is requested; horizontal expansion makes the content track the
        // viewport width.
        scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        GridData scrollGridData = new GridData();
        scrollGridData.grabExcessHorizontalSpace = true;
        scrollGridData.horizontalAlignment = GridData.FILL;
        scrollGridData.grabExcessVerticalSpace = true;
        scrollGridData.verticalAlignment = GridData.FILL;
        scrolledComposite.setLayoutData(scrollGridData);

        scrolledComposite.getVerticalBar().setIncrement(30);
        scrolledComposite.getVerticalBar().setPageIncrement(100);
        scrolledComposite.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(final ControlEvent e) {
                Rectangle r = scrolledComposite.getClientArea();
                // Minimum size is computed for the current client width with unconstrained height,
                // so the vertical scrollbar appears once the charts are taller than the viewport.
                scrolledComposite.setMinSize(mainComposite.computeSize(r.width, SWT.DEFAULT));
                // If we are using the snapshot mode - then we can reRender the view
                // now that we have got new size - else new drawing the charts on resize
                // to the new area will not work as there are no data to add to charts.
                if (freezeDataUpdate) {
                    powerContributionPlotWidget.renderPlot();
                }
            }
        });
        scrolledComposite.addListener(SWT.Activate, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // Gives the scrolled area keyboard focus when activated so scrollbar keys act on
                // it.
                scrolledComposite.setFocus();
            }
        });

        mainComposite = new Composite(scrolledComposite, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(2);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(2);
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(2);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(2);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(2);
        mainComposite.setLayout(gridLayout);
        mainComposite.setBackground(themeEngine.getColor(ThemeColor.BLACK));

        // Charts are built into mainComposite before it is set as scroll content, so the first
        // resize computes a real minimum size.
        createMisfireMonitorChartingWidgets(LIVE_DISPLAY_BUFFER_DURATION);

        // Makes mainComposite the scrolled content so it is sized by the resize handler above.
        scrolledComposite.setContent(mainComposite);

        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                // Delegates to the private cleanup so recordings, filters, workers and receivers
                // are all released with the widget.
                LiveDisplayScreen.this.widgetDisposed(e);
            }
        });
    }


    /**
     * Add listener.
     *
     * @param listener the listener
     */
    public void addLiveDisplayListener(final LiveDisplayScreenListener listener) {
        // Vector add is synchronized; adding the same listener twice makes it receive each
        // notification twice.
        listeners.add(listener);
    }

    /**
     * Remove listener.
     *
     * @param listener the listener
     */
    public void removeLiveDisplayListener(final LiveDisplayScreenListener listener) {
        // Removes the first matching entry only; a listener added twice stays registered once.
        listeners.remove(listener);
    }

    /**
     * Invokes clearData method.
     */
    private void notifyClearData() {
        // Tells each registered listener to clear its data, all sharing one event whose source is
        // this screen.
        final HmiToolsEvent e = new HmiToolsEvent(this);
        for (LiveDisplayScreenListener listener : listeners) {
            listener.clearData(e);
        }
    }

    // Hands data logging to the application through a command; the user confirmation popup is
    // shown by the caller.
    private void notifyLogData() {
        LOG.info("Invoking MisfireMonitorLogDataCommand");
        CommandUtil.invokeCommand(new MisfireMonitorLogDataCommand());
    }

    // Cleanup order: abort a running recording first while the command bar and playback tab may
    // still be used, then drop display filters, stop workers, and deregister listeners and
    // receivers.
    private void widgetDisposed(final DisposeEvent e) {
        if (recordingInProgress) {
            recordingPrematureStop();
        }
        getDisplay().removeFilter(SWT.MouseDown,mouseListener);
        getDisplay().removeFilter(SWT.KeyDown,keyPadListener);
        stop();
        themeEngine.removeThemeEngineListener(this);
        unregisterCommandReceivers();
    }

    /**
     * Sets the data buffer.
     *
     * @param buffer the buffer
     */
    public void setDataBuffer(final MMDataBuffer buffer) {
        // Takes effect for the reader only when start next creates one, since an existing reader
        // keeps the buffer it was built with.
        this.dataBuffer = buffer;
    }

    // Reuses existing workers if start is called again without stop, and registers this screen as
    // listener only when a worker is first created, so repeated starts add no duplicate listeners.
    public void start() {
        LOG.info("LiveDisplayScreen start");
        AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(),
                "LiveDisplayScreen start." );
        if(hmiUpdateWorker == null) {
            hmiUpdateWorker = new HmiUpdateWorker(getDisplay());
            hmiUpdateWorker.addHmiUpdateWorkerListener(this);
        }
        if(dataBufferReaderWorker == null) {
            dataBufferReaderWorker = new MMDataBufferReaderWorker(dataBuffer);
            dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
        }
        // The update worker is started before the reader, so the update side is already running
        // when the first buffer data is read.
        hmiUpdateWorker.start();
        dataBufferReaderWorker.start();
    }

    /**
     * This stops the MMDataBufferReaderWorker if it is currently running
     * the workers internal timers and resets the LiveDisplayScreen
     * internal workers dataBufferReaderWorker & hmiUpdateWorker to null
     */
    public void stop() {
        // The reader is resumed before being stopped, so a worker paused by the playback tab is
        // not stopped while still paused.
        if( dataBufferReaderWorker != null ){
            dataBufferReaderWorker.resume();
            dataBufferReaderWorker.stop();
        }
        dataBufferReaderWorker = null;
        if( hmiUpdateWorker != null ){
            hmiUpdateWorker.stop();
        }
        // Both references are cleared even if they were already null, so the next start rebuilds
        // both workers.
        hmiUpdateWorker = null;
    }
    @Override
    public void onCommsDataBufferCleared() {

    }

    /**
     * This is a central method to handle event from the Command Bar of UI
     *
     * @param e SelectionEvent
     */
    private void commandBarSelectionHandler(final SelectionEvent e) {
        LOG.info(" commandBarSelectionHandler");
        if (e.item != null) {
            final int commandId = (Integer) e.item.getData();

            switch (commandId) {

                case 9: // clear data
                    notifyClearData();
                    break;

                case 13: // log data
                    notifyLogData();
                    NotifierDialogPopup.notifyMain(Translator.getMessage("application.status.logdata"), Translator.getMessage("datalogger.notificationDialog.message"), 410, 150); //NON-NLS-1$ //NON-NLS-2$
                    break;

                case 12: // record
                    sendRecordCommandToApplication();

                    break;

                case 11: // fade historical
                    // The button's state before this click decides the message: true shows the
                    // disable text, and both the bar and the plot are then set to the opposite
                    // state.
                    final boolean currentState = ((ButtonWidget)e.item).getSelectionState();
                    if (currentState) {
                        NotifierDialogPopup.notifyMain(Translator.getMessage("powerbalance.tip.fadehistorical"), Translator.getMessage("misfiremonitor.disable"), 410, 150);
                    } else {
                        NotifierDialogPopup.notifyMain(Translator.getMessage("powerbalance.tip.fadehistorical"), Translator.getMessage("misfiremonitor.enable"), 410, 150);
                    }
                    commandBar.updateFadeHistorical(!currentState);
                    powerContributionPlotWidget.setFadeHistoricalEnabled(!currentState);
                    break;

                case 14: // stop record
                    recordingPrematureStop();
                    break;

                case 15: // auto record
                    // The button is flipped straight away. It is set back if the async command
                    // reports an error.
                    final boolean thisState = ((ButtonWidget) e.item).getSelectionState();
                    sendtoAppAutoRecord(!thisState);
                    commandBar.updateAutoRecordButton(!thisState);
                    break;

                case 16: // start
                    sendRestartMMCommand();
                    // The start button is hidden right after the restart is sent, even if the
                    // synchronous invoke fails and is only logged.
                    commandBar.setVisibleForStartButton(false);
                    break;

                case 17: // information
                    showInformation();

                    break;

                default:
                    LOG.warn("Unknown command: " + commandId);
                    break;
            }
        }
    }

    // Synchronous invoke; a CommandInvokerException is logged and the UI is not told about it.
    private void sendRestartMMCommand() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invoke(new RestartMMCommand());
            } catch (CommandInvokerException exception) {
                LOG.error("Restart MisfireMonitor failed", exception);
            }
        }
    }

    /**
     * showInformation method is called when informationwidget is pressed.
     * This invokes information screen.
     */
    private void showInformation() {
        // Static call on the application view; this screen keeps no state about the information
        // screen.
        MisfireMonitorApplicationView.displayInformationScreen();
    }

    @Override
    public void themeChanged(ThemeEngineEvent e) {
    }

    /**
     * Triggered when record button hit
     */
    public void sendRecordCommandToApplication() {

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null && !recordingInProgress) {
            try {
                // Success is deliberately empty: the recording state is entered only when the
                // status receiver reports recordingStarted, while an error resets state via
                // recordCommandError.
                commandInvoker.invokeAsync(new ManualCaptureCommand(), new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(final Void aResult) {
                    }

                    @Override
                    public void onCommandExecutionError(final Exception e) {
                        recordCommandError(e);
                    }
                });
            } catch (CommandInvokerException exception) {
                LOG.error("ManualCaptureCommand failed", exception);
            }
        } else {
            LOG.info("In the middle of a recording right now");
        }
    }


    // Registers an anonymous receiver keyed by the receiver interface class;
    // unregisterCommandReceivers deregisters by the same class key.
    private void registerCommandReceivers() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(MisfireMonitorRecordingStatusReceiver.class, new MisfireMonitorRecordingStatusReceiver() {
                @Override
                public void recordingStarted() {
                    LiveDisplayScreen.this.recordingStarted();
                }

                @Override
                public void recordingStopped(final RecordingMetadata recordingData) {
                    LiveDisplayScreen.this.recordingStopped(recordingData);
                }

                // The no-argument stop carries no metadata, so it does not notify listeners; only
                // the metadata variant drives the stop handling.
                public void recordingStopped() {
                    //this should never be called - call the on above
                }

            });
        }
    }

    private void unregisterCommandReceivers() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(MisfireMonitorRecordingStatusReceiver.class);
        }
    }

    /**
     * recordCommandSuccess method deals with what to do if HMIApp can record
     */
    private void recordCommandSuccess() {

        LOG.info("Record button hit make exclu. and blink.");
        recordingInProgress = true;
        hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
        this.commandBar.updateButtonsStatus(recordingInProgress); // update the button status
        this.recordingStartTime = System.currentTimeMillis();
        processProgressBar();
    }

    /**
     * recordCommandError method deals with what to do if HMIApp can NOT record
     */
    private void recordCommandError(final Exception e) {
        LOG.error("Record command error.", e);
        recordingInProgress = false;
        hmiApplication.getHmiApplicationManager().removeAppExclusive();
        this.commandBar.updateButtonsStatus(recordingInProgress);
        stopProgressThread();
    }

    /**
     * Called when the application reports that recording has started.
     */
    private void recordingStarted() {
        // Guards against a second start notification restarting the timer and creating another
        // progress thread while one is already running.
        if (!recordingInProgress) {
            recordCommandSuccess();
        }
        if(!playBackTabItem.isDisposed()) {
            playBackTabItem.updateProgressBarNTimer(true, false);
        }

        LOG.info("Application has started recording.");
        AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(),
                "Application has started recording.");
        updateAcquisitionControlButtons();
    }

    /**
     *  Called when the application reports that recording has stopped.
     *  @param data metadata of the stopped recording
     */
    private void recordingStopped(final RecordingMetadata data) {
        // Clears the flag first so the progress thread loop ends on its next check before the UI
        // is reset.
        LOG.info("Application stopped record");
        AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(),
                "Application stopped record.");
        recordingInProgress = false;
        updateAcquisitionControlButtons();
        if(!playBackTabItem.isDisposed()) {
            playBackTabItem.setRecordingCount(RecordingUtils.getAvailableRecordingData(ToolType.MF,
                    true).size());
            playBackTabItem.updateProgressBarNTimer(recordingInProgress, false);
            // Resets the playback bar to zero of an arbitrary total and clears the countdown
            // display with -1.
            playBackTabItem.setProgressBarSelection(0d, 10000d);
            playBackTabItem.setCountDownTimeMs(-1);
        }

        // Listeners receive the newest recording found by RecordingUtils, not the metadata passed
        // in; the two file names are only logged for comparison.
        final RecordingMetaVehicleFile recordingMetadataLast = RecordingUtils.getLastAvailableRecording
                                                       (ToolType.MF, true);
        LOG.info("From App: " +data.getRecordingFileName());
        LOG.info("Should match Last Record: " +recordingMetadataLast.getMetaData().getRecordingFileName());

        final HmiToolsEvent e = new HmiToolsEvent(this);
        for (LiveDisplayScreenListener listener : listeners) {
            listener.recordingStopped(e, recordingMetadataLast);
        }
        hmiApplication.getHmiApplicationManager().removeAppExclusive();
        this.commandBar.updateButtonsStatus(recordingInProgress);
        stopProgressThread();
    }


    private void updateAcquisitionControlButtons() {
        // Posts to the UI thread so it can be called from the progress thread or command
        // callbacks; recordingInProgress is read when the runnable runs, not when it is posted.
        final Display display = Display.getDefault();
        if ((null != display) && (!display.isDisposed())) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    if(!commandBar.isDisposed()) {
                       commandBar.setRecording(recordingInProgress);
                    }
                }
            });
        }
    }

    // Clicking the live tab widget resumes reading and clicking the playback tab widget pauses it,
    // unless the pb.mm.pause_resume_disable property or the fake-connection system property is
    // true.
    private void onDisplayEvent(final Event e){
        if (checkWidgetParentLiveTab(e, this.tabLiveDisplay)) {
            if (Boolean.parseBoolean(System.getProperty("pb.mm.pause_resume_disable", "false"))
                    || Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                //do nothing
            } else {
                settDataBufferReaderWorkerResume();
            }
        } else if(checkWidgetParentLiveTab(e, this.tabPlayback)) {
            if (Boolean.parseBoolean(System.getProperty("pb.mm.pause_resume_disable", "false"))
                    || Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                //do nothing
            } else {
                setDataBufferReaderWorkerPause();
            }
        }

        // Separately, mouse button 3 or key code 32 on any Composite inside this screen triggers a
        // manual capture.
        if (checkWidgetParent(e)) {
            if(e.button == 3 || e.keyCode == 32){
                sendRecordCommandToApplication();
            }
        }
    }

    // Matches only when the event's own widget equals the given tab; an event on a child of the
    // tab does not count.
    private boolean checkWidgetParentLiveTab(final Event e, TabItem tab) {
        boolean isLiveDisplayTabSelected = false;
        Composite w;

        if (e.widget instanceof Composite) {
            w = (Composite) e.widget;
            if (w.equals(tab)) {
                isLiveDisplayTabSelected = true;
            }
        }

        return isLiveDisplayTabSelected;
    }

    // Walks up from the event widget's parent, so the screen itself is excluded and only its
    // Composite descendants match; events on widgets that are not Composites always return false.
    private boolean checkWidgetParent(final Event e) {
        boolean isLiveDisplayTabSelected = false;
        Composite w;
        Composite parentComposite = null;

        if (e.widget instanceof Composite) {
            w = (Composite) e.widget;
            parentComposite = w.getParent();
        }

        //Keep moving recursively up the parents till no more parents or find LiveDisplayScreen
        while (parentComposite != null) {
            if (parentComposite.equals((Composite) this)) {
                isLiveDisplayTabSelected = true;
                break;
            }
            parentComposite = parentComposite.getParent();
        }
        return isLiveDisplayTabSelected;
    }

    /**
     * A separate thread is running to facilitate progress movement
     * while a recording is in progress.
     */

    @Override
    public void processProgressBar() {

        if (recordingInProgress) {
            if (recordingProgressBar == null) {
                recordingProgressBar = new HmiThread(new Runnable() {
                    public void run() {
                        long totalProgress;
                        long currentProgress;
                        long currentMilliseconds;
                        // Ticks about every 30 ms; an interrupt only cuts one sleep short and is
                        // logged, so the loop really ends when recordingInProgress turns false.
                        while (recordingInProgress){
                            currentMilliseconds  = System.currentTimeMillis();
                            currentProgress = (currentMilliseconds - recordingStartTime) ;
                            // Elapsed time is in milliseconds since recordingStartTime, so the
                            // countdown runs over 6000 ms.
                            totalProgress = 6000;

                            setPlaybackControlValues(currentProgress, totalProgress);
                            // Fallback if no stop notification arrives: 550 ms after the countdown
                            // reaches zero the thread clears the flag itself and resets buttons
                            // and exclusivity on the UI thread.
                            if (currentProgress > 6550) {   //Need .5 seconds to continue even after stop is pushed
                                LOG.info("HMI Break Glass");
                                recordingInProgress = false;
                                updateAcquisitionControlButtons();
                                final Display display = Display.getDefault();
                                if ((null != display) && (!display.isDisposed())) {
                                    display.asyncExec(new Runnable() {
                                        @Override
                                        public void run() {
                                            hmiApplication.getHmiApplicationManager().removeAppExclusive();
                                            if (!commandBar.isDisposed()) {
                                                commandBar.updateButtonsStatus(false);
                                            }
                                        }
                                    });
                                }
                                // Clears the field from inside the thread so a later recording can
                                // start a new one; this thread then exits at its loop check.
                                stopProgressThread();
                            }

                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                LOG.error("fail sleep");
                            }
                        }
                    }
                }, MM_PROGRESS_THREAD_NAME);
                recordingProgressBar.start();
            }
        } else {
            stopProgressThread();
        }
    }


    public LiveDisplayCommandBar getCommandBar() {
        return commandBar;
    }

    // Always sends ResumeMM synchronously, even if the worker was not paused; the worker itself is
    // resumed only if this screen paused it.
    public void settDataBufferReaderWorkerResume(){
        if(dataBufferReaderWorker != null && isPaused) {
           dataBufferReaderWorker.resume();
        }
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.invoke(new ResumeMM());
        }
        isPaused = false;
    }

    // The paused flag is set only when a worker exists, yet PauseMM is sent either way.
    public void setDataBufferReaderWorkerPause() {
        if(dataBufferReaderWorker != null) {
            dataBufferReaderWorker.pause();
            isPaused = true;
        }
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.invoke(new PauseMM());
        }
    }

    // Example: at 1500 ms elapsed the countdown is 4500 ms, shown as ceil(4.5)=5 seconds, and the
    // bar bucket is (4500/400)*1000=11000, so the bar is redrawn once per 400 ms of countdown
    // instead of every 30 ms tick.
    private void setPlaybackControlValues(long currentProgress,long totalProgress) {
        final long countdownMilliSeconds = totalProgress - currentProgress;

        final double floatTime = ((float) totalProgress - (float) currentProgress) / 1000;
        final int countDownSeconds = (int) Math.ceil(floatTime);
        if (previousTimeSeconds != countDownSeconds && !playBackTabItem.isDisposed()) {
            playBackTabItem.setCountDownTimeMs(countDownSeconds);
        }
        previousTimeSeconds = countDownSeconds;

        final long progressBarSeconds = (countdownMilliSeconds / 400) * 1000;
        if ((previousPrgBarSeconds != progressBarSeconds) && !playBackTabItem.isDisposed()) {
            playBackTabItem.setProgressBarSelection(currentProgress, totalProgress);
        }
        previousPrgBarSeconds = progressBarSeconds;
    }

    // Used for both the stop button and disposal: resets the playback tab, flag, buttons,
    // exclusivity and progress thread locally, then asks the application to abort recordings.
    private void recordingPrematureStop(){
        LOG.info("Record stopped prematurely by user...");
        if(!playBackTabItem.isDisposed()) {
            playBackTabItem.updateProgressBarNTimer(false, false);
            playBackTabItem.setCountDownTimeMs(-1);
        }
        if (recordingInProgress) {
            recordingInProgress = false;
            updateAcquisitionControlButtons();
        }
        if(!this.commandBar.isDisposed()) {
            this.commandBar.updateButtonsStatus(false);
        }
        hmiApplication.getHmiApplicationManager().removeAppExclusive();
        stopProgressThread();
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            // Sent last and synchronously, after the local state is already reset, so a failing
            // abort does not leave the UI in recording mode.
            commandInvoker.invoke(new AbortRecordings());
        }
    }

    // Interrupts only a live thread but always clears the reference; the thread ends once
    // recordingInProgress is false.
    private void stopProgressThread(){
        if( recordingProgressBar != null && recordingProgressBar.isAlive() ){
            recordingProgressBar.interrupt();

        }
        recordingProgressBar = null;
    }

    @SuppressFBWarnings(value = "SIC")
    private void sendtoAppAutoRecord(boolean value){
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                // Success is ignored. An async error is logged and the button is set back.
                commandInvoker.invokeAsync(new SetEnableDisableAutoRecordCommand(value),new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(final Void aResult) {
                        // Successfully set auto-recording status.
                    }

                    @Override
                    public void onCommandExecutionError(final Exception e) {
                        // Failed to set auto-recording status.
                        LOG.error("Failed to set auto-recording status", e);
                        final Display display = Display.getDefault();
                        if ((null != display) && (!display.isDisposed())) {
                            display.asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    if (!commandBar.isDisposed()) {
                                        commandBar.updateAutoRecordButton(!value);
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (CommandInvokerException exception) {
                LOG.error("Failed to Enable Auto Record", exception);
            }
        }
    }

    // Catches every exception, so a missing invoker or a failed registration is logged without
    // stopping construction.
    private void callRegisterStopService(){
        try{
            CommandHelper.getCommandInvoker().invoke(new CallingRegisterCommand());
        }catch(Exception e){
            LOG.error("CallingRegisterCommand failed", e);
        }
    }
}
