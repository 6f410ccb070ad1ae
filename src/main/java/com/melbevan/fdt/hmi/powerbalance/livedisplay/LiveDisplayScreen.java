/*
 * Builds the live power balance screen: a bordered command bar above a vertically scrolled
 * composite holding the chart widgets created by the superclass. start() lazily creates a
 * PBDataBufferReaderWorker over the shared data buffer and an HmiUpdateWorker on the display, and
 * stop() clears the buffer and discards both workers. Command bar selections and display-wide
 * mouse and key filters drive clearing, manual injector mode, fading, recording, logging,
 * aborting, restarting and pausing or resuming. A recording is marked in progress when the
 * recording-started receiver fires. A 6000 ms countdown thread then runs until a stop
 * notification, an error, a user abort or a 6550 ms cutoff ends it. Disposal removes the filters,
 * receivers and theme listener added in the constructor.
 */
package com.melbevan.fdt.hmi.powerbalance.livedisplay;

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
import com.melbevan.fdt.hmi.powerbalance.NotifierDialog;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.PBScreenConfiguration;
import com.melbevan.fdt.hmi.powerbalance.PlaybackTabItem;
import com.melbevan.fdt.hmi.powerbalance.PowerBalanceApplicationView;
import com.melbevan.fdt.hmi.powerbalance.commands.AbortRecordings;
import com.melbevan.fdt.hmi.powerbalance.commands.CallingRegisterCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.HideManualInjectorACNotificationCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.ManualCaptureCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.NotifyACStatusReceiver;
import com.melbevan.fdt.hmi.powerbalance.commands.NotifyManualInjectorModeCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.PausePB;
import com.melbevan.fdt.hmi.powerbalance.commands.PowerBalanceLogDataCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.PowerBalanceRecordingStatusReceiver;
import com.melbevan.fdt.hmi.powerbalance.commands.RestartPBCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.ResumePB;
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
 * Uses fields inherited from CommonLiveDisplayScreen (data buffer, screen configuration,
 * composites, plot widget) and acts as listener for both workers it starts.
 */
public class LiveDisplayScreen extends CommonLiveDisplayScreen implements ThemeEngineListener {

    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayScreen.class);

    /**
     * Set in the constructor; the paint listener reads border colours from it on every paint, and
     * the listener registration is removed on dispose.
     */
    private ThemeEngine themeEngine = null;
    /**
     * Listeners told about data clearing and finished recordings; duplicates are allowed, and
     * remove drops only the first matching entry.
     */
    private Vector<LiveDisplayScreenListener> listeners = new Vector<>();

    /**
     * Both workers are created on demand by start() and set to null by stop(), so a later start()
     * builds fresh ones from the current buffer and addIdx.
     */
    private PBDataBufferReaderWorker dataBufferReaderWorker;
    private HmiUpdateWorker hmiUpdateWorker;
    private LiveDisplayCommandBar commandBar;
    /**
     * Volatile because the progress thread loops on it while UI code and command receivers write
     * it; clearing it is what ends that loop.
     */
    private volatile boolean recordingInProgress = false;

    /**
     * Extra sample count taken from the screen configuration; it is handed to the reader worker
     * when start() creates one and to the plot when manual injector mode changes.
     */
    private int addIdx;
    /**
     * Set once the manual injector AC notice has been sent; nothing here sets it back to false, so
     * that notice is sent at most once per screen instance.
     */
    private boolean acInfoShown = false;

    /**
     * Passed to createPowerBalanceChartingWidgets when the charts are built.
     */
    private static final int LIVE_DISPLAY_BUFFER_DURATION = 2000;
    /**
     * Both filter instances are kept so that exactly the same objects can be removed from the
     * Display on dispose.
     */
    private Listener mouseListener = null;
    private Listener keyPadListener = null;
    /**
     * Wall-clock milliseconds at record start; the progress thread subtracts it from the current
     * time to get elapsed progress.
     */
    private long recordingStartTime;
    /**
     * The countdown thread, or null when none has been started since the last
     * stopProgressThread().
     */
    private Thread recordingProgressBar = null;
    private HmiApplication hmiApplication;

    
    /**
     * True only if a reader worker existed when pausing, so resume() is called on the worker only
     * after a real pause.
     */
    private boolean isPaused = false;

    private TabItem tabLiveDisplay;
    private TabItem tabPlayback;
    /**
     * Captured once at construction from the application view singleton; every use below first
     * checks isDisposed.
     */
    private final PlaybackTabItem playBackTabItem = PowerBalanceApplicationView.getSingleton().getPlayBackTabItem();

    private static final long DEFAULT_TIME = -1;
    /**
     * Both start at -1 so that the first countdown and progress-bar values computed differ from
     * them and are pushed to the playback tab.
     */
    private long previousTimeSeconds = DEFAULT_TIME;
    private long previousPrgBarSeconds = DEFAULT_TIME;
    private static final String PB_PROGRESS_THREAD_NAME = "PB_PROGRESS";

    /**
     * While true, right click and space bar do not start a recording.
     */
    private boolean inManualInjector = false;

    /**
     * Constructs the Live Data Display Screen.
     *
     * @param hmiApplication the HMI application
     * @param parent Parent composite
     * @param pbScreenConfigurationVariable the screen configuration
     * @param dataBufferVariable the data buffer
     * @param tabItemLiveDisplay the live display tab
     * @param tabItemPlayback the playback tab
     */
    @SuppressFBWarnings("BC_UNCONFIRMED_CAST_OF_RETURN_VALUE")
    public LiveDisplayScreen(HmiApplication hmiApplication,
            Composite parent,
            GuardedValue<PBScreenConfiguration> pbScreenConfigurationVariable,
            GuardedValue<PBDataBuffer> dataBufferVariable,
            TabItem tabItemLiveDisplay, TabItem tabItemPlayback) {
        // Runs the superclass setup before any field set here is used.
        super(parent, false);

        // These two tabs are compared with the event widget in onDisplayEvent to detect clicks on
        // the live or playback tab.
        tabLiveDisplay = tabItemLiveDisplay;
        tabPlayback = tabItemPlayback;

        this.hmiApplication = hmiApplication;

        LOG.info("LiveDisplayScreen");
        AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication()
                , "Power Balance : LiveDisplayScreen.");
        
        // Receivers are registered before the UI is built and are deregistered by class in
        // widgetDisposed.
        registerCommandReceivers();
        registerACStatusReceiver();

        // Call the Register Service here. 
        callRegisterStopService();
        
        // Store the view data
        dataBuffer = dataBufferVariable.getValue();
        // Store the measurement setup.
        pbScreenConfiguration = pbScreenConfigurationVariable.getValue();

        // Cache the additional sample count.
        addIdx = pbScreenConfiguration.getAddIdx();

        // The theme listener is removed in widgetDisposed; themeChanged itself does nothing.
        themeEngine = ThemeEngine.getInstance();
        themeEngine.addThemeEngineListener(this);
        // We use a grid layout of sizes 1 throughout
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        // Margins and spacing are scaled for the screen DPI so the layout keeps the same
        // proportions on dense displays.
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(4);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);
        this.setLayout(gridLayout);

        // Now add the live display command bar
        commandBar = new LiveDisplayCommandBar(this, SWT.NONE, pbScreenConfiguration.getInjControl());

        // Add the command bar here. This will be sized fully left and right.
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.FILL;
        gd.horizontalSpan = 2;
        commandBar.setLayoutData(gd);
        // Only plain selection matters; each selection is routed to commandBarSelectionHandler by
        // command id.
        commandBar.addSelectionListener(new SelectionListener() {
            @Override
			public void widgetDefaultSelected(SelectionEvent e) {
                //do nothing
            }

            @Override
			public void widgetSelected(SelectionEvent e) {
                commandBarSelectionHandler(e);
            }
        });

        // Paint a border around the edge of the command bar
        this.addListener(SWT.Paint, new Listener() {
            @Override
			public void handleEvent(Event e) {
                // Fills a rectangle slightly larger than the command bar behind it, leaving a
                // visible frame; for a bar at (10, 20, 100, 40) the filled area is (8, 18, 103,
                // 46).
                e.gc.setBackground(themeEngine.getColor(ThemeColor.APP_CMD_BAR_BORDER));
                Rectangle rect = commandBar.getBounds();
                Rectangle rect1 = new Rectangle(rect.x - 2, rect.y - 2, rect.width + 3, rect.height + 6);
                e.gc.setLineStyle(SWT.LINE_SOLID);
                e.gc.setLineWidth(4);
                e.gc.fillRectangle(rect1);

            }
        });

        // Added as a Display filter, so it sees every mouse press in the application, not only
        // presses inside this screen; it refreshes the playback tab's PB recording count, then
        // hands the event to onDisplayEvent.
        mouseListener = new Listener() {
            @Override
            public void handleEvent(final Event e) {
                PowerBalanceApplicationView appView = PowerBalanceApplicationView.getSingleton();
                if (appView != null) { //Refresh the PB recording count on every mouse press
                    PlaybackTabItem pbTab = appView.getPlayBackTabItem();
                    if (pbTab != null) {
                        pbTab.setRecordingCount(RecordingUtils.getAvailableRecordingData(ToolType.PB, true).size());
                    }
                }

                onDisplayEvent(e);
            }
        };
        // Display filters outlive this widget unless removed, which widgetDisposed does with the
        // same instance.
        getDisplay().addFilter(SWT.MouseDown, mouseListener);

        // Key presses anywhere in the display go to onDisplayEvent, where the space bar can start
        // a recording.
        keyPadListener = new Listener() {
            @Override
            public void handleEvent(final Event e) {
                onDisplayEvent(e);
            }
        };
        getDisplay().addFilter(SWT.KeyDown, keyPadListener);

        // Now create the scrolled composite
        scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.horizontalAlignment = SWT.FILL;
        gd1.grabExcessVerticalSpace = true;
        gd1.verticalAlignment = SWT.FILL;

        scrolledComposite.setLayoutData(gd1);

        // Line and page scroll steps for the vertical bar.
        scrolledComposite.getVerticalBar().setIncrement(30);

        scrolledComposite.getVerticalBar().setPageIncrement(100);

        // On resize, the minimum content size is recomputed from the main composite's preferred
        // height at the current width, so the scroll bar appears only when the charts do not fit.
        // When updates are frozen, the plot is re-rendered here because no live data will redraw
        // it.
        scrolledComposite.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                Rectangle r = scrolledComposite.getClientArea();
                scrolledComposite.setMinSize(mainComposite.computeSize(r.width, SWT.DEFAULT));
                if (freezeDataUpdate) {
                    powerContributionPlotWidget.renderPlot();
                }
            }
        });
        // Gives the scrolled composite focus when the screen is activated.
        scrolledComposite.addListener(SWT.Activate, new Listener() {
            @Override
            public void handleEvent(Event event) {
                scrolledComposite.setFocus();

            }
        });

        // Create the main composite
        mainComposite = new Composite(scrolledComposite, SWT.None);
        // The inner layout reuses the variable but is a new object with 2-pixel margins and
        // spacing, separate from the outer 4-pixel layout.
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        // 1 column with small margins and spacing
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(2);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(2);
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(2);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(2);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(2);
        mainComposite.setBackground(themeEngine.getColor(ThemeColor.BLACK));
        mainComposite.setLayout(gridLayout);

        // Create the charting widgets.
        createPowerBalanceChartingWidgets(LIVE_DISPLAY_BUFFER_DURATION);

        // Set after the charts exist so the scrolled composite has its full content to measure.
        scrolledComposite.setContent(mainComposite);
        // Dispose handling is delegated to the private widgetDisposed below.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                LiveDisplayScreen.this.widgetDisposed(e);
            }
        });

    }

    public void addLiveDisplayListener(LiveDisplayScreenListener listener) {
        listeners.add(listener);
    }

    public void removeLiveDisplayListener(LiveDisplayScreenListener listener) {
        listeners.remove(listener);
    }

    /**
     * One event object is shared by all listeners and delivered in registration order; triggered
     * by command 9.
     */
    private void notifyClearData() {
        HmiToolsEvent e = new HmiToolsEvent(this);
        for (LiveDisplayScreenListener listener : listeners) {
            listener.clearData(e);
        }
    }

    /**
     * Fires PowerBalanceLogDataCommand; the log data case in the command bar handler shows its
     * notification after this returns, without checking any result.
     */
    private void notifyLogData() {
        LOG.info("Invoking PowerBalanceLogDataCommand");
        CommandUtil.invokeCommand(new PowerBalanceLogDataCommand());
    }

    /**
     * Called when the screen is disposed.
     *
     * @param e the dispose event
     */
    private void widgetDisposed(DisposeEvent e) {
        // Cleanup order: abort any running recording, remove the display filters, stop the
        // workers, then drop the theme and command registrations.
        LOG.info("widgetDisposed Closing screen?");

        // A running recording is aborted first, so its exclusivity is released and AbortRecordings
        // is sent before the workers and receivers go away.
        if (recordingInProgress) {
            recordingPrematureStop();
        }

        // Remove the mouse and key filters
        getDisplay().removeFilter(SWT.MouseDown, mouseListener);
        getDisplay().removeFilter(SWT.KeyDown, keyPadListener);

        // stop() also clears the shared data buffer.
        stop();
        // Remove the theme engine listener
        themeEngine.removeThemeEngineListener(this);

        // Unregister command receivers
        unregisterCommandReceivers();
        unregisterACStatusReceiver();
    }

    /**
     * Only a reader worker created by a later start() sees the new buffer; a running worker keeps
     * the buffer it was built with. stop() clears whichever buffer is current.
     */
    public void setDataBuffer(PBDataBuffer dataBuffer) {
        this.dataBuffer = dataBuffer;
    }

    /**
     * Like setDataBuffer, this affects only a worker created by a later start(), and the plot's
     * next manual injector mode change.
     */
    public void setAddIdx(int addIdx) {
        this.addIdx = addIdx;
    }

    /**
     * Starts the Live Data Display Screen.
     */
    public void start() {

        LOG.info("LiveDisplayScreen start");
        AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(), 
        		"LiveDisplayScreen start.");

        // Workers that already exist are reused and started again rather than replaced; each is
        // created with this screen as its listener.
        if (hmiUpdateWorker == null) {
            hmiUpdateWorker = new HmiUpdateWorker(getDisplay());
            hmiUpdateWorker.addHmiUpdateWorkerListener(this);
        }

        if (dataBufferReaderWorker == null) {
            // The reader gets the buffer and addIdx values current at this moment.
            dataBufferReaderWorker = new PBDataBufferReaderWorker(dataBuffer, addIdx);
            dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
        }

        hmiUpdateWorker.start();
        dataBufferReaderWorker.start();
    }

    /**
     * Stops the Live Data Display screen.
     */
    public void stop() {
        LOG.info("LiveDisplayScreen stop.");
        AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(), 
        		"LiveDisplayScreen stop.");

        // The buffer is cleared before the workers are stopped, and it is cleared even if start()
        // was never called.
        dataBuffer.clear();

        if (dataBufferReaderWorker != null) {
            // stop() followed by clear() leaves the worker both halted and empty before the
            // reference is dropped.
            dataBufferReaderWorker.stop();
            dataBufferReaderWorker.clear();
        }

        // Setting the reference to null means the next start() builds a new worker from the
        // current buffer and addIdx.
        dataBufferReaderWorker = null;

        if (hmiUpdateWorker != null) {
            hmiUpdateWorker.stop();
        }

        hmiUpdateWorker = null;
    }   

    /**
     * When the comms data buffer is emptied, the displayed values are reset through the inherited
     * clearValues.
     */
    @Override
    public void onCommsDataBufferCleared() {
        clearValues();
    }    

    /**
     * Handle selection in the command bar.
     */
    private void commandBarSelectionHandler(SelectionEvent e) {
        // Handle the command bar selection
        if (e.item != null) {
            // Each command bar item must carry an Integer id as its data; anything else fails the
            // cast.
            int commandId = ((Integer) e.item.getData()).intValue();

            // Ids 9 to 16 map to command bar actions; any other id is only logged.
            switch (commandId) {

                case 9: { // clear data
                    notifyClearData();
                }
                break;
                // The button state is read before the bar is updated, so the new mode is its
                // negation; a button reading false turns manual injector mode on.
                case 10: { // manual injector mode
                    boolean currentState = ((ButtonWidget) e.item).getSelectionState();
                    inManualInjector =  !currentState;
                    commandBar.updateManualInjector(!currentState);
                    powerContributionPlotWidget.setManualInjectorMode(!currentState, addIdx, pbScreenConfiguration.getFuelMass());
                    // The AC notice is sent only when the mode turns on, pbAcInd equals 1 and the
                    // notice has not been sent yet; turning the mode off hides the notice only if
                    // it was sent.
                    if (!currentState && pbAcInd == 1 && !acInfoShown) {
                        sendManualInjectorModeON();
                        acInfoShown = true;
                    } else if (currentState && acInfoShown) {
                        hideManualInjectorACNotification();
                    }
                    clearValues();
                }
                break;
                // The popup says disable when the button currently reads selected, because the
                // state passed on below is the negation of that reading.
                case 11: { // fade historical
                    boolean thisState = ((ButtonWidget) e.item).getSelectionState();

                    if (thisState) {
                        NotifierDialogPopup.notifyMain(Translator.getMessage(
                                "powerbalance.tip.fadehistorical"),
                                Translator.getMessage("powerbalance.tip.fadehistorical")
                                        + " " + Translator.getMessage("misfiremonitor.disable"),
                                410, 150);
                    } else {
                        NotifierDialogPopup.notifyMain(Translator.getMessage(
                                "powerbalance.tip.fadehistorical"),
                                Translator.getMessage("powerbalance.tip.fadehistorical")
                                        + " " + Translator.getMessage("misfiremonitor.enable"),
                                410, 150);
                    }
                    commandBar.updateFadeHistorical(!thisState); //Internally Updates widget
                    powerContributionPlotWidget.setFadeHistoricalEnabled(!thisState); //updates chart
                }
                break;
                // Ignored while a recording is already in progress.
                case 12: { // record
                    sendRecordCommandToApplication();
                }
                break;
                case 13: { // log data
                    notifyLogData();

                    NotifierDialogPopup.notifyMain(Translator.getMessage(
                            "application.status.logdata"),
                            Translator.getMessage("datalogger.notificationDialog.message"),
                            410, 150);
                }
                break;
                case 14: { // stop recording early
                    recordingPrematureStop();
                }
                break;
                // Sends RestartPBCommand synchronously, then hides the start button whatever the
                // outcome.
                case 15: { // restart
                    sendRestartPBCommand();
                    commandBar.setVisibleForStartButton(false);
                    break;
                }
                case 16: { // show information
                    showInformation();
                    break;
                }
                default: {
                    LOG.warn("Unknown command: " + commandId);
                }
                break;
            }
        }
    }

    /**
     * Opens the information screen through the application view's static method.
     */
    private void showInformation() {
        LOG.warn("Unknown command: implement browser function changed");
        PowerBalanceApplicationView.displayInformationScreen();
    }

    /**
     * A missing command invoker silently skips the restart, and invoker failures are only logged.
     */
    private void sendRestartPBCommand() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invoke(new RestartPBCommand());
            } catch (CommandInvokerException e) {
                LOG.error("Restart PB failed", e);
            }
        }
    }

    /**
     * Same pattern as the restart: skipped without an invoker, and failures are logged.
     */
    private void sendManualInjectorModeON() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invoke(new NotifyManualInjectorModeCommand());
            } catch (CommandInvokerException e) {
                LOG.error("NotifyManualInjectorModeCommand failed", e);
            }
        }
    }

    private void hideManualInjectorACNotification() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invoke(new HideManualInjectorACNotificationCommand());
            } catch (CommandInvokerException e) {
                LOG.error("HideManualInjectorACNotificationCommand failed", e);
            }
        }
    }

    /**
     * Registration is keyed by NotifyACStatusReceiver.class, and both callbacks forward to this
     * screen's popup handlers.
     */
    public void registerACStatusReceiver() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(NotifyACStatusReceiver.class, new NotifyACStatusReceiver() {

                @Override
                public void notifyACOn() {
                    LiveDisplayScreen.this.notifyACOn();
                }

                @Override
                public void hideNotificationPopUp() {
                    LiveDisplayScreen.this.hideACNotificationPopUp();
                }
            });
        }
    }

    /**
     * Deregistration by class removes whatever receiver is registered under it.
     */
    public void unregisterACStatusReceiver() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(NotifyACStatusReceiver.class);
        }
    }

    private void notifyACOn() {
        LOG.info("Air Conditioning is ON");

        NotifierDialog.notifyMain(Translator.getMessage("powerbalance.notificationDialog.title"),
                Translator.getMessage("powerbalance.notificationDialog.message"));
    }

    private void hideACNotificationPopUp() {
        LOG.info("Hide Air Conditioning Pop Up");

        NotifierDialog.hideNotificationPopUp();
    }

    /**
     * Nothing is recoloured on theme change; only the border paint reads its colour from the theme
     * each time it draws.
     */
    @Override
    public void themeChanged(ThemeEngineEvent e) {
    }

    /**
     * Send the data record command.
     */
    public void sendRecordCommandToApplication() {
        // A second request during an active recording is only logged.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null && !recordingInProgress) {
            try {
                // Runs asynchronously. A successful call changes nothing here, because the
                // recording state is set when the recording-started receiver fires; only the error
                // callback resets the state.
                commandInvoker.invokeAsync(new ManualCaptureCommand(), new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                        //record command success
                    }

                    @Override
                    public void onCommandExecutionError(Exception e) {
                        recordCommandError(e);
                    }
                });
            } catch (CommandInvokerException e) {
                LOG.error("ManualCaptureCommand failed", e);
            }
        } else {
            LOG.info("In the middle of a recording right now");
        }
    }

    /**
     * Recording start and stop notifications can come from other applications as well as from this
     * screen's record command.
     */
    private void registerCommandReceivers() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            //Handle recording started/stopped via other applications
            commandInvoker.registerReceiver(PowerBalanceRecordingStatusReceiver.class,
                    new PowerBalanceRecordingStatusReceiver() {

                @Override
                public void recordingStarted() {
                    LiveDisplayScreen.this.recordingStarted();
                }

                @Override
                public void recordingStopped(RecordingMetadata recordingData) {
                    LiveDisplayScreen.this.recordingStopped(recordingData);
                }

                public void recordingStopped() {
                    // not used here
                }
            });
        }
    }

    private void unregisterCommandReceivers() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(PowerBalanceRecordingStatusReceiver.class);
        }
    }

    /**
     * Do the processing needed when a recording starts.
     */
    private void recordCommandSuccess() {
        // Order matters here: the flag is set first, and the start time is set next, so the
        // progress thread that processProgressBar starts has a running flag and a fresh start
        // time.
        LOG.info("Record button hit make exclu. and blink.");
        recordingInProgress = true;
        hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
        commandBar.updateButtonsStatus(recordingInProgress);
        recordingStartTime = System.currentTimeMillis();
        processProgressBar();

    }

    /**
     * Take action in the case of error.
     */
    private void recordCommandError(Exception e) {
        // Undoes recordCommandSuccess: clears the flag, releases exclusivity, restores the buttons
        // and stops the countdown thread.
        LOG.error("Record command error.", e);
        recordingInProgress = false;
        hmiApplication.getHmiApplicationManager().removeAppExclusive();
        commandBar.updateButtonsStatus(recordingInProgress);
        stopProgressThread();
    }

    public LiveDisplayCommandBar getCommandBar() {
        return commandBar;
    }

    private void recordingStarted() {
        // Repeated start notifications do not reset the start time or start a second countdown
        // thread.
        if (!recordingInProgress) {
            recordCommandSuccess();
        }
        if (!playBackTabItem.isDisposed()) {
            playBackTabItem.updateProgressBarNTimer(true, false);
        }
        LOG.info("From App record start");
        // The button update is queued on the UI thread and reads the flag when it runs.
        updateAcquisitionControlButtons();
    }

    private void recordingStopped(RecordingMetadata recordingMetadata) {
        LOG.info("Application stopped record");
        // Clearing the flag first makes the countdown loop exit on its next check.
        recordingInProgress = false;

        updateAcquisitionControlButtons();

        if (!playBackTabItem.isDisposed()) {
            playBackTabItem.setRecordingCount(RecordingUtils.getAvailableRecordingData(ToolType.PB, true).size());
            playBackTabItem.updateProgressBarNTimer(recordingInProgress, false);
            // Resets the playback tab: progress bar to 0 of 10000 and countdown to -1.
            playBackTabItem.setProgressBarSelection(0.0, 10000.0);
            playBackTabItem.setCountDownTimeMs(-1);
        }

        // Fetch the last recording
        RecordingMetaVehicleFile recordingMetadataLast
            = RecordingUtils.getLastAvailableRecording(ToolType.PB, true);

        // The metadata passed in is only logged; listeners receive the most recent PB recording
        // found on disk instead.
        LOG.info("From App: " + recordingMetadata.getRecordingFileName());
        LOG.info("Should match Last Record: " + recordingMetadataLast.getMetaData().getRecordingFileName());

        // Notify listeners to take action after the recording stops
        HmiToolsEvent e = new HmiToolsEvent(this);
        // Each listener gets a new shared event together with the last available recording.
        for (LiveDisplayScreenListener listener : listeners) {
            listener.recordingStopped(e, recordingMetadataLast);
        }

        // Exclusivity is released only after the listeners have run.
        hmiApplication.getHmiApplicationManager().removeAppExclusive();
        commandBar.updateButtonsStatus(recordingInProgress);
        stopProgressThread();
    }

    private void updateAcquisitionControlButtons() {
        // Uses asyncExec on the default display so it can be called from the progress thread; the
        // queued runnable reads recordingInProgress when it runs, not when it is queued.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (!commandBar.isDisposed()) {
                        commandBar.setRecording(recordingInProgress);
                    }
                }
            });
        }
    }

    /**
     * Handles display-wide mouse and key events: pauses or resumes the live data
     * when a tab is clicked, and starts a recording on right click or space bar.
     *
     * @param e the display event
     */
    private void onDisplayEvent(Event e) {

        // Live tab selected: resume live data
        if (checkWidgetParentLiveTab(e, tabLiveDisplay)) {
            // Pause and resume are skipped when the system property pb.mm.pause_resume_disable is
            // true or the FAKE_CONNECTION system property is true. Both are read on every event.
            if (!Boolean.parseBoolean(System.getProperty("pb.mm.pause_resume_disable", "false"))
                    && !Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                setDataBufferReaderWorkerResume();
            }
        } else if (checkWidgetParentLiveTab(e, tabPlayback)) {
            // From playback
            if (!Boolean.parseBoolean(System.getProperty("pb.mm.pause_resume_disable", "false"))
                    && !Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                setDataBufferReaderWorkerPause();
            }
        }

        // Button 3 is the right mouse button and key code 32 is the space bar. The event widget
        // must lie inside this screen, and manual injector mode must be off.
        if (checkWidgetParent(e) && (e.button == 3 || e.keyCode == 32)) {
            if (!inManualInjector) {
                sendRecordCommandToApplication();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processProgressBar() {
        // At most one countdown thread exists: a new one is created only when the field is null.
        if (recordingInProgress) {
            if (recordingProgressBar == null) {
                recordingProgressBar = new HmiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Every 30 ms it pushes elapsed and total time to the playback tab; for
                        // example, 2500 ms after start the countdown reads ceil(3.5) = 4 seconds.
                        while (recordingInProgress) {
                            long currentMilliseconds = System.currentTimeMillis();
                            long currentProgress = currentMilliseconds - recordingStartTime;
                            long totalProgress = 6000L;

                            setPlaybackControlValues(currentProgress, totalProgress);

                            // Cutoff: once more than 6550 ms have passed without a stop
                            // notification, the thread clears the flag and queues the exclusivity
                            // release and button reset on the UI thread.
                            if (currentProgress > 6550L) {
                                LOG.info("HMI Break Glass");
                                recordingInProgress = false;
                                updateAcquisitionControlButtons();
                                Display display = Display.getDefault();
                                if (display != null && !display.isDisposed()) {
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
                                // Here the thread interrupts itself, so the following sleep throws
                                // at once and is logged. The loop then ends because the flag is
                                // already false.
                                stopProgressThread();
                            }

                            try {
                                Thread.sleep(30L);
                            } catch (InterruptedException e) {
                                LOG.error("fail sleep");
                            }
                        }
                    }
                }, PB_PROGRESS_THREAD_NAME);
                recordingProgressBar.start();
            }
        } else {
            // Called while no recording is running, this only stops any leftover thread.
            stopProgressThread();
        }
    }

    /**
     * Starts at the event widget's parent and walks up the tree; returns true when this screen is
     * an ancestor. Events whose widget is not a Composite always return false.
     */
    private boolean checkWidgetParent(Event e) {
        boolean isLiveDisplayTabSelected = false;
        Composite parentComposite = null;

        if (e.widget instanceof Composite) {
            Composite w = (Composite) e.widget;
            parentComposite = w.getParent();
        }

        while ((parentComposite != null) && !isLiveDisplayTabSelected) {
            if (parentComposite.equals(this)) {
                isLiveDisplayTabSelected = true;
            }

            parentComposite = parentComposite.getParent();
        }

        return isLiveDisplayTabSelected;
    }

    /**
     * This method checks whether the event widget is the given tab.
     *
     * @param e
     * @param tab
     *
     * @return true if the event widget is the given tab
     */
    private boolean checkWidgetParentLiveTab(Event e, TabItem tab) {
        // True only when the event widget is the tab itself; clicks on widgets inside the tab do
        // not match.
        boolean isLiveDisplayTabSelected = false;

        if (e.widget instanceof Composite) {
            Composite w = (Composite) e.widget;
            if (w.equals(tab)) {
                isLiveDisplayTabSelected = true;
            }
        }
        return isLiveDisplayTabSelected;
    }

    /**
     * Method to set dataBufferReaderWorker to Resume.
     */
    public void setDataBufferReaderWorkerResume() {
        // The worker is resumed only after a recorded pause, but ResumePB is sent and isPaused
        // cleared on every call.
        if (dataBufferReaderWorker != null && isPaused) {
            dataBufferReaderWorker.resume();
        }

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.invoke(new ResumePB());
        }

        isPaused = false;
    }

    /**
     * Method to set dataBufferReaderWorker to Pause.
     */
    public void setDataBufferReaderWorkerPause() {
        // isPaused is set only if a worker existed, while PausePB is sent regardless.
        if (dataBufferReaderWorker != null) {
            dataBufferReaderWorker.pause();
            isPaused = true;
        }

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.invoke(new PausePB());
        }
    }

    /**
     * Updating Playback widgets accordingly :
     *  - Countdown timer
     *  - Progress bar
     */
    private void setPlaybackControlValues(long currentProgress, long totalProgress) {
        // Example: 2500 of 6000 ms gives a countdown of 3500 ms and floatTime 3.5, which ceil
        // turns into 4 whole seconds.
        long countdownMilliSeconds = totalProgress - currentProgress;
        double floatTime = ((float) totalProgress - (float) currentProgress) / 1000f;
        int countDownSeconds = (int) Math.ceil(floatTime);

        // The whole-second countdown is pushed only when it changes and the tab is alive; the
        // stored value is updated either way.
        if (previousTimeSeconds != (countDownSeconds) && !playBackTabItem.isDisposed()) {
            playBackTabItem.setCountDownTimeMs(countDownSeconds);
        }
        previousTimeSeconds = countDownSeconds;

        // Integer division groups the remaining time into 400 ms steps; 3500 ms gives 1000 * 8 =
        // 8000, so the bar is updated at most once per step.
        long progressBarSeconds = 1000 * (countdownMilliSeconds / 400);

        if (previousPrgBarSeconds != progressBarSeconds && !playBackTabItem.isDisposed()) {
            playBackTabItem.setProgressBarSelection(currentProgress,
                totalProgress);

        }
        previousPrgBarSeconds = progressBarSeconds;
    }

    private void recordingPrematureStop() {
        LOG.info("Recording stopped prematurely by user...");
        // The playback tab is reset before the state changes, and only if the tab still exists.
        if (!playBackTabItem.isDisposed()) {
            playBackTabItem.updateProgressBarNTimer(false, false);

            playBackTabItem.setCountDownTimeMs(-1);
        }

        // The flag is cleared here so the countdown loop ends; the button refresh is queued only
        // if a recording was actually marked as running.
        if (recordingInProgress) {
            recordingInProgress = false;
            updateAcquisitionControlButtons();
        }

        if (!commandBar.isDisposed()) {
            commandBar.updateButtonsStatus(false);
        }

        // Exclusivity is released even when no recording was marked as running.
        hmiApplication.getHmiApplicationManager().removeAppExclusive();
        stopProgressThread();

        /* abort the recording after the progress bar and timers are stopped */
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.invoke(new AbortRecordings());
        }
    }

    private void stopProgressThread() {
        // Interrupting only wakes the thread from its sleep; the loop actually ends because
        // recordingInProgress is false. The field is set to null either way, so a new thread can
        // be created later.
        if (recordingProgressBar != null && recordingProgressBar.isAlive()) {
            recordingProgressBar.interrupt();

        }
        recordingProgressBar = null;
    }

    /**
     * Register the stop service while starting Power Balance screen
     */
    private void callRegisterStopService() {
        // There is no null check on the invoker here; any exception, including one from a missing
        // invoker, is caught and only logged.
        try {
            CommandHelper.getCommandInvoker().invoke(new CallingRegisterCommand());
        } catch (Exception e) {
            LOG.error("CallingRegisterCommand failed", e);
        }
    }
}
