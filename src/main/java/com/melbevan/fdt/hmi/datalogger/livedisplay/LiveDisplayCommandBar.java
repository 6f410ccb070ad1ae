/*
 * Builds and drives the command bar of a live data display: it lays out the save and retrieve,
 * command-plot, triggers and settings, plot-control and recording button groups, and keeps their
 * enabled, selected and tooltip states in step with the selected plot widget, the recording state
 * and the data source. Callers report state changes through updateOSCButtonState,
 * updateRecordingButtonEnableState, updateButtonsStatus, updateTriggers and setRecording, and most
 * of these marshal their work onto the SWT display thread. setRecording starts a background thread
 * that toggles the record button image every 250 ms while the volatile recording flag stays true.
 * Images created here belong to the bar and are released by the dispose listener, which also
 * detaches the bar from the theme engine.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.SearchBarWidget;
import com.melbevan.fdt.hmi.core.widgets.ZoomBar;
import com.melbevan.fdt.hmi.core.widgets.commandbar.CommandBarWidget;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.host.popups.NotifyUser;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command bar for the live display, split into left, center and right regions. Each button is
 * registered with a command id, which the inherited setEnabled(int, boolean) uses to find it
 * again.
 */
public class LiveDisplayCommandBar extends CommandBarWidget
{
    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayCommandBar.class);

    /**
     * Shared theme engine, read for the commanded button's hover colors and detached from this bar
     * on dispose.
     */
    private ThemeEngine themeEngine = null;

    // Widget commands
    public static final int COMMAND_SAVE = 0;
    public static final int COMMAND_RETRIEVE = 1;
    public static final int COMMAND_COMMANDED_MODE = 2;
    public static final int COMMAND_INCREMENT_VALUE = 3;
    public static final int COMMAND_DECREMENT_VALUE = 4;
    public static final int COMMAND_SETTINGS = 5;
    public static final int COMMAND_ZOOM_BAR = 6;
    public static final int COMMAND_CLEAR = 9;
    public static final int COMMAND_PLAY = 10;
    public static final int COMMAND_RECORD = 11;
    public static final int COMMAND_PAUSE = 12;
    public static final int COMMAND_LOG_DATA = 13;
    public static final int COMMAND_CLEARTRIGGERS = 14;
    public static final int COMMAND_LOG_DATA_TO_VH = 15;
    public static final int COMMAND_CAPTURE = 16;
    public static final int COMMAND_TABLE_VIEW = 17;
    public static final int COMMAND_XYPLOT_VIEW = 19;

    /**
     * Every image field is created through ScaledImage in the builder methods and disposed in
     * widgetDisposed, so this bar owns them.
     */
    private Image saveImage;
    private Image retrieveImage;
    private Image clearTriggersImage;
    private Image commandedImage;
    private Image incrementImage;
    private Image decrementImage;

    private Image logImage;
    private ZoomBar zoomBar;
    private Image clearImage;
    private Image tableView;
    private Image xyplotView;
    private Image settingsImage;
    private Image playImage;
    private Image captureImage;
    private Image recordImage;
    /**
     * Lit variant of the record icon; blinkRecordButton alternates between this and recordImage
     * while recording.
     */
    private Image recordOnImage;
    private Image pauseImage;

    /**
     * Button references kept for later state updates. tableViewButton and xyplotViewButton stay
     * null unless table view is enabled, and logDataButton stays null unless Common.logData() was
     * true during construction.
     */
    private ButtonWidget clearTriggersButton;
    private ButtonWidget commandedButton;
    private ButtonWidget incrementButton;
    private ButtonWidget decrementButton;
    private ButtonWidget settingsButton;
    private ButtonWidget captureButton;
    private ButtonWidget recordButton;
    private ButtonWidget saveButton;
    private ButtonWidget logDataButton;
    private ButtonWidget clearButton;
    private ButtonWidget tableViewButton;
    private ButtonWidget xyplotViewButton;
    private ButtonWidget pauseButton;
    
    /**
     * Volatile because the blink thread reads it in its loop while the caller of setRecording
     * writes it from another thread.
     */
    private volatile boolean recording = false;
    /**
     * The blink thread currently allowed to run. Its loop keeps going only while this field still
     * points to it, so clearing or replacing the field ends the loop at its next check.
     */
    private volatile Thread recordingBlinkAnimationThread = null;
    /**
     * Plain flag that is only read and written through its accessors; no method in this class uses
     * it to change button state.
     */
    private boolean commandedModeEntered = false;
    /**
     * Result of the last updateTriggers call: true when at least one signal has a trigger type
     * other than NONE with its beep flag set.
     */
    private boolean beep = false;

    /**
     * Fail codes are compared as exact strings in commandedButtonFailFlagCheck, so the switch only
     * matches a code written in this exact hex form and case; for example "0x7f" would fall to the
     * default branch.
     */
    public static final String SUBFUNCTION_NOT_SUPPORTED = "0x12";
    public static final String INCORRECT_MESSAGE_LENGTH_OR_INVALID_FORMAT = "0x13";
    public static final String CONDITIONS_NOT_CORRECT = "0x22";
    public static final String REQUEST_SEQUENCE_ERROR = "0x24";
    public static final String REQUEST_OUT_OF_RANGE = "0x31";
    public static final String SECURITY_ACCESS_DENIED = "0x33";
    public static final String INVALID_KEY = "0x35";
    public static final String EXCEED_NUMBER_OF_ATTEMPTS = "0x36";
    public static final String REQUIRED_TIME_DELAY_NOT_EXPIRED = "0x37";
    public static final String NO_COMMS_RESPONSE = "0x63";
    public static final String SERVICE_NOT_SUPPORTED_IN_ACTIVE_SESSION = "0x7F";

    // Token related failure codes
    public static final String TOKEN_CHECK_FAILED = "0x01";
    public static final String TOKEN_WRONG_SERVER = "0x02";
    public static final String PROJECT_WRONG = "0x03";
    public static final String SFD_OID_NOT_SUPPORTED = "0x04";
    public static final String TOKEN_VERSION_NOT_SUPPORTED = "0x05";
    public static final String TOKEN_TYPE_NOT_SUPPORTED = "0x06";
    public static final String INVALID_TOKEN_NEWER_EXIST = "0x07";
    public static final String TOKEN_CORRUPT = "0x08";
    public static final String ROLE_NOT_SUPPORTED = "0x09";
    public static final String DURATION_NOT_SETABLE = "0x0A";
    public static final String SERVER_ALREADY_INDVIDUALIZED = "0x0B";
    public static final String SERVER_NOT_INDVIDUALIZED = "0x0C";

    /**
     * Search field in the plot-control group. Listeners added through addModifyListener are
     * attached to it, so it must be built before any of them are registered.
     */
    private SearchBarWidget searchBar;

    /**
     * Builds each group in a fixed order: the left region holds the PID, command-plot and triggers
     * groups with separators between them, the center holds plot controls, and the right holds
     * recording. Every button field must be assigned before updateOSCButtonState runs at the end,
     * or that call would hit a null reference.
     */
    public LiveDisplayCommandBar(Composite parent, int style)
    {
        super(parent, style, 4, true);

        themeEngine = ThemeEngine.getInstance();
        // The left region starts with a spacer and then a separator, so each of its three groups
        // has a separator on both sides.
        Composite leftComposite = getComposite(SWT.LEFT, 8);
        addSpacer(leftComposite);
        addSeparator(leftComposite);
        addWidgetToPidGroupComposite(leftComposite);
        addSeparator(leftComposite);
        addWidgetToCommandPlotComposite(leftComposite);
        addSeparator(leftComposite);
        addWidgetToTriggersAndSettingsComposite(leftComposite);
        addSeparator(leftComposite);

        Composite centerComposite = getComposite(SWT.CENTER, 1);
        addWidgetToPlotControlComposite(centerComposite);

        Composite rightComposite = getComposite(SWT.RIGHT, 3);
        addSeparator(rightComposite);
        addWidgetToRecordingComposite(rightComposite);
        addSeparator(rightComposite);

        // The anonymous listener forwards to the private widgetDisposed, so all images and buttons
        // are released when the bar itself is disposed.
        addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                LiveDisplayCommandBar.this.widgetDisposed(e);
            }
        });
      //Updating command bar buttons enable/disable state.
        updateOSCButtonState(null, false);
    }


    /**
     * This function adds widgets to the Pid group composite
     *
     * @param leftComposite composite composite to add
     * @return void return type
     */
    private void addWidgetToPidGroupComposite(Composite leftComposite)
    {
        // Two widgets, save and retrieve, go into this group, and the same count of 2 is passed to
        // addLabelToButtonsGroup for the group caption.
        Composite pidGroupComposite = createButtonComposite(leftComposite, 2);
        saveImage = ScaledImage.createDpiScaledImage("fdt-cmd-save.png");
        saveButton = addCommandBarButton(pidGroupComposite, true, null, saveImage, SWT.DEFAULT, COMMAND_SAVE);

        saveButton.setToolTipText(Translator.getMessage("datalogger.tip.save"));

        // Check if data came from .ff or .ss file
        if (LiveDisplayHelper.isStaticSignalsPresent())
        {
            // When static signals are present, save is disabled and its parent composite carries
            // the explanation tooltip. updateButtonsStatus checks for static signals too, so it
            // will not enable save again.
            saveButton.getParent().setToolTipText(Translator.getMessage("not.available.with.ff.or.ss.data"));
            saveButton.setEnabled(false);
        }

        retrieveImage = ScaledImage.createDpiScaledImage("fdt-cmd-retrieve.png");
        ButtonWidget retrieveButton = addCommandBarButton(pidGroupComposite, true, null, retrieveImage, SWT.DEFAULT, COMMAND_RETRIEVE);

        retrieveButton.setToolTipText(Translator.getMessage("datalogger.tip.retrieve"));

        // Retrieve starts disabled whatever the data source. The static-signal check below only
        // changes its tooltip.
        retrieveButton.setEnabled(false);

        // Check if live display data came from .ff or .ss file
        if (LiveDisplayHelper.isStaticSignalsPresent())
        {
            retrieveButton.getParent().setToolTipText(Translator.getMessage("not.available.with.ff.or.ss.data"));
            retrieveButton.setEnabled(false);
        }

        addLabelToButtonsGroup(pidGroupComposite, Translator.getMessage("pid.groups"), 2);
    }

    /**
     * This function adds widgets to the Command Plot composite
     *
     * @param leftComposite composite composite to add
     * @return void return type
     */
    private void addWidgetToCommandPlotComposite(Composite leftComposite)
    {
        // Holds the commanded, increment and decrement buttons, hence a count of 3 for both the
        // composite and the caption.
        Composite commandPlotComposite = createButtonComposite(leftComposite, 3);
        commandedImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-commanded-alt3.png");
        commandedButton = addCommandBarButton(commandPlotComposite, true, null, commandedImage, SWT.DEFAULT, COMMAND_COMMANDED_MODE);
        commandedButton.setToolTipText(Translator.getMessage("datalogger.tip.commandsignal"));
        // The button carries the active tooltip and its parent carries an inactive one.
        // updateOSCButtonState later rewrites only the button's own tooltip, for example with
        // fail-code text.
        commandedButton.getParent().setToolTipText(Translator.getMessage("datalogger.tip.commandsignal.inactive"));

        incrementImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-increment-alt3.png");
        incrementButton = addCommandBarButton(commandPlotComposite, true, null, incrementImage, SWT.DEFAULT, COMMAND_INCREMENT_VALUE);
        incrementButton.setToolTipText(Translator.getMessage("datalogger.tip.incrementsignal"));
        incrementButton.getParent().setToolTipText(Translator.getMessage("datalogger.tip.incrementsignal"));

        decrementImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-decrement-alt3.png");
        decrementButton = addCommandBarButton(commandPlotComposite, true, null, decrementImage, SWT.DEFAULT, COMMAND_DECREMENT_VALUE);
        decrementButton.setToolTipText(Translator.getMessage("datalogger.tip.decrementsignal"));
        decrementButton.getParent().setToolTipText(Translator.getMessage("datalogger.tip.decrementsignal"));

        addLabelToButtonsGroup(commandPlotComposite, Translator.getMessage("datalogger.command.plot"), 3);
    }

    /**
     * This function adds widgets to the Triggers and Settings composite
     *
     * @param leftComposite composite composite to add
     * @return void return type
     */
    private void addWidgetToTriggersAndSettingsComposite(Composite leftComposite)
    {
        // Holds the log, clear-triggers and settings buttons, three in all.
        Composite triggersAndSettingsComposite = createButtonComposite(leftComposite, 3);

        logImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-log.png");
        // The log button is enabled once here and no state-update method in this class changes it
        // later.
        ButtonWidget logButton = addCommandBarButton(triggersAndSettingsComposite, true, null, logImage, SWT.DEFAULT,
                COMMAND_LOG_DATA_TO_VH);
        logButton.setToolTipText(Translator.getMessage("application.status.log"));
        logButton.setEnabled(true);
        logButton.getParent().setToolTipText(Translator.getMessage("application.status.log"));
        // On mouse press it shows a main-window notification with the translated vehicle-history
        // message.
        logButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent e)
            {
                NotifyUser.notifyMain(Translator.getMessage("log.data.vehicleHistory"));
            }
        });

        // Clear-triggers is enabled or disabled later by updateTriggers, depending on whether any
        // signal has an active trigger.
        clearTriggersImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-clear-triggers-alt3.png");
        clearTriggersButton = addCommandBarButton(triggersAndSettingsComposite, true, null, clearTriggersImage, SWT.DEFAULT,
                COMMAND_CLEARTRIGGERS);
        clearTriggersButton.setToolTipText(Translator.getMessage("datalogger.tip.clearTriggers"));
        clearTriggersButton.getParent().setToolTipText(Translator.getMessage("datalogger.tip.clearTriggers"));

        settingsImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-settings-alt3.png");
        settingsButton = addCommandBarButton(triggersAndSettingsComposite, true, null, settingsImage, SWT.DEFAULT, COMMAND_SETTINGS);
        settingsButton.setToolTipText(Translator.getMessage("fdt.settings"));
        settingsButton.getParent().setToolTipText(Translator.getMessage("fdt.settings"));

        addLabelToButtonsGroup(triggersAndSettingsComposite, Translator.getMessage("datalogger.triggers.and.settings"), 3);
    }

    /**
     * This function adds widgets to the Plot Control composite
     *
     * @param centerComposite composite composite to add
     * @return void return type
     */
    private void addWidgetToPlotControlComposite(Composite centerComposite)
    {
        // The count is the number of widgets in the group: zoom bar, clear and search make 3, and
        // table view adds two more buttons for 5. The same count is used for the caption span at
        // the end.
        int numOfCols = 3;
        if(LiveDisplayScreen.isTableViewEnabled())
        {
            numOfCols=5;
        }
        Composite plotControlComposite = createButtonComposite(centerComposite, numOfCols);
        
        // The zoom bar registers under COMMAND_ZOOM_BAR, and enableZoomBar later toggles it from
        // any thread.
        zoomBar = getZoomBarGridComposite(plotControlComposite, COMMAND_ZOOM_BAR);
        zoomBar.setToolTipText(Translator.getMessage("datalogger.timeline.zoom"));
        zoomBar.getParent().setToolTipText(Translator.getMessage("datalogger.timeline.zoom"));
        
        clearImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-clear-enable-alt3.png");
        clearButton = addCommandBarButton(plotControlComposite, true, null, clearImage, SWT.DEFAULT, COMMAND_CLEAR);
        clearButton.setToolTipText(Translator.getMessage("application.command.clearDisplay"));
        clearButton.getParent().setToolTipText(Translator.getMessage("application.command.clearDisplay"));
 
        if (LiveDisplayScreen.isTableViewEnabled())
        {
            tableView = ScaledImage.createDpiScaledImage("fdt-cmd-bar-table-view.png");
            tableViewButton = addCommandBarButton(plotControlComposite, true, null, tableView, SWT.DEFAULT, COMMAND_TABLE_VIEW);
            tableViewButton.setToolTipText(Translator.getMessage("application.command.tableView"));
            tableViewButton.getParent().setToolTipText(Translator.getMessage("application.command.tableView"));

            xyplotView = ScaledImage.createDpiScaledImage("fdt-cmd-bar-xyplot-view.png");
            xyplotViewButton = addCommandBarButton(plotControlComposite, true, null, xyplotView, SWT.DEFAULT, COMMAND_XYPLOT_VIEW);
            xyplotViewButton.setToolTipText(Translator.getMessage("application.command.xyplotView"));
            xyplotViewButton.getParent().setToolTipText(Translator.getMessage("application.command.xyplotView"));

            // Default set the xyplotViewButton
            xyplotViewButton.setSelectionState(true);
        }

        // Callers subscribe to text changes in this search field through addModifyListener and
        // removeModifyListener.
        searchBar = addSearchGridWidget(plotControlComposite);

        addLabelToButtonsGroup(plotControlComposite, Translator.getMessage("datalogger.plot.controls"), numOfCols);
    }

    /**
     * Queues the change on the display thread and returns at once, so a caller on another thread
     * does not wait. It then re-lays out the parent so the zoom bar is redrawn in its new state.
     */
    public void enableZoomBar(final boolean enable)
    {
        DisplayUtils.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                zoomBar.setEnabled(enable);
                getParent().layout(true);
            }
        });
    }

    /**
     * This function adds widgets to the Recording Composite
     *
     * @param rightComposite composite
     * @return void return type
     */
    private void addWidgetToRecordingComposite(Composite rightComposite)
    {
        // Read once to size the group and again to decide whether to add the log-data button, so
        // both decisions agree.
        boolean logData = Common.logData();

        int numColumns = 4;

        if (logData)
        {
            numColumns = 5;
        }

        Composite recordingComposite = createButtonComposite(rightComposite, numColumns);

        captureImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-capture-alt3.png");
        captureButton = addCommandBarButton(recordingComposite, true, null, captureImage, SWT.DEFAULT, COMMAND_CAPTURE);

        captureButton.setToolTipText(Translator.getMessage("screencapture.tip"));
        captureButton.getParent().setToolTipText(Translator.getMessage("screencapture.tip"));

        // Both record icons are created up front so that blinking only swaps references and never
        // allocates images.
        recordImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-record-alt3.png");
        recordOnImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-record-on-alt3.png");

        recordButton = addCommandBarButton(recordingComposite, true, null, recordImage, SWT.DEFAULT, COMMAND_RECORD);
        recordButton.setToolTipText(Translator.getMessage("datalogger.tip.recordlivedisplay"));

        // Check if live display data came from .ff or .ss file
        if (LiveDisplayHelper.isStaticSignalsPresent())
        {
            // With static signals the record button starts disabled.
            // updateRecordingButtonEnableState and setEnabled both keep it disabled in that case.
            recordButton.getParent().setToolTipText(Translator.getMessage("not.available.with.ff.or.ss.data"));
            recordButton.setEnabled(false);
        }

        playImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-next-alt3.png");
        ButtonWidget playButton = addCommandBarButton(recordingComposite, true, null, playImage, SWT.DEFAULT,
                COMMAND_PLAY);
        playButton.setToolTipText(Translator.getMessage("datalogger.tip.resumelivedisplay"));

        // Check if live display data came from .ff or .ss file
        if (LiveDisplayHelper.isStaticSignalsPresent())
        {
            // For play and pause, only the tooltip changes here. Pause is disabled later through
            // the setEnabled override when static signals are present.
            playButton.getParent().setToolTipText(Translator.getMessage("not.available.with.ff.or.ss.data"));
        }
        else
        {
            playButton.getParent().setToolTipText(Translator.getMessage("datalogger.tip.resumelivedisplay"));
        }

        pauseImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-pause-alt3.png");
        pauseButton = addCommandBarButton(recordingComposite, true, null, pauseImage, SWT.DEFAULT, COMMAND_PAUSE);
        pauseButton.setToolTipText(Translator.getMessage("datalogger.tip.pauselivedisplay"));

        // Check if live display data came from .ff file / .ss file
        if (LiveDisplayHelper.isStaticSignalsPresent())
        {
            pauseButton.getParent().setToolTipText(Translator.getMessage("not.available.with.ff.or.ss.data"));
        }
        else
        {
            pauseButton.getParent().setToolTipText(Translator.getMessage("datalogger.tip.pauselivedisplay"));
        }

        if (logData)
        {
            // The only text-labelled button in the bar. It has no image, a fixed width of 60, and
            // is added only when data logging is on, so the column count of 5 covers it.
            logDataButton = addCommandBarButton(recordingComposite, false,
                    Translator.getMessage("application.status.logdata"), null, 60, COMMAND_LOG_DATA);
            logDataButton.setToolTipText(Translator.getMessage("datalogger.tip.logdata"));
            logDataButton.getParent().setToolTipText(Translator.getMessage("datalogger.tip.logdata"));
        }

        addLabelToButtonsGroup(recordingComposite, Translator.getMessage("eventViewer.sessions.event.tools.recording"),
                numColumns);
    }

    /**
     * This function returns whether commanded mode is entered or not
     *
     * @return commandedModeEntered boolean
     */
    public boolean isCommandedModeEntered()
    {
        return commandedModeEntered;
    }

    /**
     * Stores the flag only; the button states are not changed by this setter.
     */
    public void setCommandedModeEntered(boolean commandedModeEntered)
    {
        this.commandedModeEntered = commandedModeEntered;
    }

    public ButtonWidget getCommandedButton()
    {
        return commandedButton;
    }

    /**
     * This function returns the increment button.
     *
     * @return ButtonWidget. IncrementButton widget
     */
    public ButtonWidget getIncrementButton()
    {
        return incrementButton;
    }

    /**
     * This function returns the decrement button.
     *
     * @return ButtonWidget. decrementButton widget
     */
    public ButtonWidget getDecrementButton()
    {
        return decrementButton;
    }

    /**
     * Returns null when table view is disabled, because the button is never created in that case.
     */
    public ButtonWidget getTableViewButton() { return tableViewButton; }

    public ButtonWidget getXyPlotViewButton() { return xyplotViewButton; }

    /**
     * This function unregisters the themeEngineListener as well as disposes all of
     * the GUI components
     *
     * @return void return type
     */
    private void widgetDisposed(DisposeEvent e)
    {
        // Image disposal goes first. tableView and xyplotView are null-checked because they exist
        // only when table view was enabled during construction.
        themeEngine.removeThemeEngineListener(this);
        saveImage.dispose();
        retrieveImage.dispose();
        commandedImage.dispose();
        incrementImage.dispose();
        decrementImage.dispose();
        logImage.dispose();
        clearTriggersImage.dispose();
        clearImage.dispose();
        settingsImage.dispose();
        playImage.dispose();
        captureImage.dispose();
        recordImage.dispose();
        recordOnImage.dispose();
        pauseImage.dispose();
        if (tableView != null)
        {
            tableView.dispose();
        }
        if (xyplotView != null)
        {
            xyplotView.dispose();
        }

        // The button's current image is recordImage or recordOnImage, and both were already
        // disposed above. The isDisposed test keeps them from being disposed a second time.
        if (recordButton.getImage() != null && !recordButton.getImage().isDisposed())
        {
            recordButton.getImage().dispose();
        }

        recordButton.dispose();
        clearTriggersButton.dispose();
        commandedButton.dispose();
        incrementButton.dispose();
        decrementButton.dispose();
        settingsButton.dispose();
        captureButton.dispose();
        saveButton.dispose();
        clearButton.dispose();
        // View buttons only exist when table view is enabled
        if (tableViewButton != null)
        {
            tableViewButton.dispose();
        }
        if (xyplotViewButton != null)
        {
            xyplotViewButton.dispose();
        }
    }

    /**
     * A true value starts a new blink thread only when none is registered, so repeated calls do
     * not stack threads. A false value clears the registration, and the running thread exits after
     * its current sleep.
     */
    public void setRecording(boolean recording)
    {
        this.recording = recording;
        if (recording)
        {
            // If setRecording(false) then setRecording(true) happen within one 250 ms sleep, the
            // field is null again and a new thread starts. The old thread then sees it is no
            // longer the registered one and stops, so only one thread keeps blinking.
            if (recordingBlinkAnimationThread == null)
            {
                recordingBlinkAnimationThread = new HmiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Both conditions are needed. The recording flag stops blinking when
                        // recording ends, and the identity check makes a replaced thread exit even
                        // if recording is still true.
                        while (LiveDisplayCommandBar.this.recording
                                && LiveDisplayCommandBar.this.recordingBlinkAnimationThread == Thread.currentThread())
                        {
                            try
                            {
                                blinkRecordButton();

                                // 250 ms per toggle means the icon changes twice per second, a
                                // full on-off cycle every 500 ms. An interrupt only cuts the sleep
                                // short, and the loop conditions are checked again afterwards.
                                Thread.sleep(250);
                            }
                            catch (InterruptedException e)
                            {
                            }
                        }
                    }
                });
                recordingBlinkAnimationThread.start();
            }
        }
        else
        {
            // Resets the icon to the unlit image so the button does not stay in its lit state
            // after recording stops.
            recordButton.setImage(recordImage);

            recordingBlinkAnimationThread = null;
        }
    }

    /**
     * Runs on the blink thread and hands the image swap to the display thread. Because syncExec
     * blocks until the swap is done, the thread sleeps only after the icon has changed.
     */
    private void blinkRecordButton()
    {
        Display display = Display.getDefault();

        if (display != null && !display.isDisposed())
        {
            // The Runnable checks for disposal and the recording flag again, because either can
            // change between the loop test and the moment the display thread runs it.
            display.syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!recordButton.isDisposed())
                    {

                        if (recording)
                        {

                            Image currentImage = recordButton.getImage();
                            // Compares by reference. Any image other than recordImage, including
                            // recordOnImage, is replaced by recordImage, and recordImage is
                            // replaced by recordOnImage, so the icon alternates.
                            Image newImage = (currentImage == recordImage) ? recordOnImage : recordImage;
                            recordButton.setImage(newImage);

                        }

                    }
                }
            });
        }
    }

    /**
     * This function enables/disables Record Button and is used to enable/disable based on the
     * Enable Status of LiveDisplayWidgets
     *
     * @param bEnable Record button Status
     * @return void return type
     */
    public void updateRecordingButtonEnableState(final boolean bEnable)
    {
        // Asynchronous, so it can be called from any thread. Static signals always win: for
        // example, bEnable=true with static signals present still leaves the button disabled.
        DisplayUtils.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                // Check if live display data came from .ff or .ss file
                if (LiveDisplayHelper.isStaticSignalsPresent())
                {
                    recordButton.setEnabled(false);
                }
                else
                {
                    recordButton.setEnabled(bEnable);
                }
            }

        });

    }

    /**
     * This function updates the Status (enable / disable) of the following OSC Buttons Settings,
     * Increment/Decrement, and Commanded Mode
     *
     * @param selectedWidget             Selected LiveDisplayWidget
     * @param dataAcquisitionRunning status
     * @return void return type
     */
    public void updateOSCButtonState(final LiveDisplayWidget selectedWidget, final boolean dataAcquisitionRunning)
    {
        // syncExec blocks the caller until the display thread has applied every state change. The
        // constructor relies on this, with a null widget, to start with the commanded, increment
        // and decrement buttons disabled.
        DisplayUtils.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                // selectedWidget must be an FdtPlotWidget, or the cast throws ClassCastException.
                // A null widget or a widget that is not selected counts as no selection.
                boolean widgetSelected = selectedWidget != null && ((FdtPlotWidget) selectedWidget).getSelection();

                // The bar may have been disposed while the Runnable was queued, so nothing is
                // touched in that case.
                if (!isDisposed())
                {
                    // Settings is locked only while recording. The flag is the same volatile field
                    // that setRecording writes.
                    if (recording)
                    {
                        settingsButton.setEnabled(false);
                    }
                    else
                    {
                        settingsButton.setEnabled(true);
                    }

                    // Both a selected widget and running acquisition are needed. If either is
                    // missing, the final else disables all three command-plot buttons.
                    if (widgetSelected && dataAcquisitionRunning)
                    {
                        boolean commandedEnable = selectedWidget.isCommandedEnable();

                        boolean commandedModeState = selectedWidget.getCommandedModeState();

                        // Enable command state
                        if (commandedEnable)
                        {
                            LOG.debug("IO Control supported by active series.");

                            commandedButton.setEnabled(true);
                            // The current background is captured before any color change, so the
                            // non-failure branch can use it as the depressed color.
                            Color defaultColor = commandedButton.getBackground();

                            //setting commandedButton tooltips and button colors for error
                            commandedButton.setFailFlag(false);
                            // In the failure branch, the tooltip is first set from the fail code,
                            // then the button is painted red in every interaction state.
                            if (selectedWidget.getIOControlFailFlag())
                            {
                                commandedButtonFailFlagCheck();
                                Display display = Display.getCurrent();
                                Color red = display.getSystemColor(SWT.COLOR_RED);
                                commandedButton.setFailFlag(true);
                                commandedButton.setBackgroundMode(3);
                                commandedButton.setSelectedColor(red);
                                commandedButton.setDepressedColor(red);
                                commandedButton.setHoverColor(red);
                                // The active series can be null, and then the VW-specific tooltip
                                // override below is skipped.
                                XyPlotSeries selectedSeries = ((FdtPlotWidget) selectedWidget).getActiveXyPlotSeries();

                                if (CommsServicesReadPCM.isVw() && selectedSeries != null)
                                {
                                    HmiSignal hmiSignal = (HmiSignal) selectedSeries.getCustomData(HmiSignal.class.getName());
                                    // Checks the number of decimal digits in the node address. For
                                    // example, 12345 gives "12345", which has length 5 > 4 and
                                    // passes, while 1234 does not. This overrides the fail-code
                                    // tooltip set just above.
                                    if (hmiSignal != null && String.valueOf(hmiSignal.getNodeAddress()).length() > 4)
                                    {
                                        commandedButton.setToolTipText(Translator.getMessage("one.at.a.time"));
                                    }
                                }
                            }
                            else
                            {
                                //set flag to false and tooltip to default with button colors to default too
                                commandedButton.setFailFlag(false);
                                commandedButton.setToolTipText(Translator.getMessage("datalogger.tip.commandsignal"));
                                // Restores the normal tooltip and theme hover colors, so the red
                                // failure styling from an earlier call does not persist after the
                                // failure clears.
                                commandedButton.setBackgroundMode(4);
                                commandedButton.setSelectedColor(themeEngine
                                        .getColor(ThemeColor.BUTTON_CMD_BAR_HOVER_BACKGROUND));
                                commandedButton.setDepressedColor(defaultColor);
                                commandedButton.setHoverColor(themeEngine
                                        .getColor(ThemeColor.BUTTON_CMD_BAR_HOVER_BACKGROUND));
                            }
                        }
                        else
                        // Disable command state
                        {
                            LOG.debug("IO Control not supported by active series.");

                            // Only the commanded button is disabled here. Increment and decrement
                            // are handled by the commanded-mode check that follows.
                            commandedButton.setEnabled(false);
                        }

                        // Evaluated whether or not commanded mode is supported, so the selection
                        // state always matches the widget's reported mode.
                        if (commandedModeState)
                        {
                            handleCommandModeButtonStates(selectedWidget);

                        }
                        else
                        {
                            LOG.debug("Active series is not in commanded mode.");
                            // Clears the selected look and disables stepping, since increment and
                            // decrement apply only in commanded mode.
                            commandedButton.setSelectionState(false);
                            incrementButton.setEnabled(false);
                            decrementButton.setEnabled(false);
                        }
                    }
                    else
                    // no active series, disable all
                    {
                        commandedButton.setEnabled(false);
                        incrementButton.setEnabled(false);
                        decrementButton.setEnabled(false);
                    }
                }
            }

            // Builds a tooltip from the fail code followed by its translated text. A null code
            // leaves the tooltip as it was, and an unrecognised code is logged as a warning and
            // also leaves it unchanged.
            private void commandedButtonFailFlagCheck()
            {
                if (commandedButton.getFailCode() != null)
                {
                    switch (commandedButton.getFailCode())
                    {
                    case SUBFUNCTION_NOT_SUPPORTED:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.subfunction.notsupported"));
                        break;
                    case INCORRECT_MESSAGE_LENGTH_OR_INVALID_FORMAT:
                        commandedButton.setToolTipText(
                                commandedButton.getFailCode() + Translator.getMessage("iocontrolfailure.incorrectMessageLengthOrInvalidFormat"));
                        break;
                    case CONDITIONS_NOT_CORRECT:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.conditionsNotCorrect"));
                        break;
                    case REQUEST_SEQUENCE_ERROR:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.requestSequenceError"));
                        break;
                    case REQUEST_OUT_OF_RANGE:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.requestOutOfRange"));
                        break;
                    case SECURITY_ACCESS_DENIED:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.securityAccessDenied"));
                        break;
                    case INVALID_KEY:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.invalidKey"));
                        break;
                    case EXCEED_NUMBER_OF_ATTEMPTS:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.exceedNumberOfAttempts"));
                        break;
                    case REQUIRED_TIME_DELAY_NOT_EXPIRED:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.requiredTimeDelayNotExpired"));
                        break;
                    case NO_COMMS_RESPONSE:
                        // The only case with a fixed English suffix instead of a translated
                        // message.
                        commandedButton.setToolTipText(commandedButton.getFailCode() + " NO_COMMS_RESPONSE");
                        break;
                    case SERVICE_NOT_SUPPORTED_IN_ACTIVE_SESSION:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.serviceNotSupportedInActiveSession"));
                        break;
                    case TOKEN_CHECK_FAILED:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.token.check.failed"));
                        break;
                    case TOKEN_WRONG_SERVER:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.token.wrong.server"));
                        break;
                    case PROJECT_WRONG:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.project.wrong"));
                        break;
                    case SFD_OID_NOT_SUPPORTED:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.sfd.not.supported"));
                        break;
                    case TOKEN_VERSION_NOT_SUPPORTED:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.token.version.notsupp"));
                        break;
                    case TOKEN_TYPE_NOT_SUPPORTED:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.token.type.notsupp"));
                        break;
                    case INVALID_TOKEN_NEWER_EXIST:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.invalid.token"));
                        break;
                    case TOKEN_CORRUPT:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.token.corrupt"));
                        break;
                    case ROLE_NOT_SUPPORTED:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.role.not.support"));
                        break;
                    case DURATION_NOT_SETABLE:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.duration.notset"));
                        break;
                    case SERVER_ALREADY_INDVIDUALIZED:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.server.indvidualized"));
                        break;
                    case SERVER_NOT_INDVIDUALIZED:
                        commandedButton.setToolTipText(commandedButton.getFailCode()
                                + Translator.getMessage("iocontrolfailure.server.notindvidualized"));
                        break;
                    default:
                        LOG.warn("Unknown error code {}", commandedButton.getFailCode());
                        break;
                    }
                }
            }

            // Marks the commanded button as selected, then decides whether stepping is allowed.
            // Stepping is blocked for a diagnostic command whose subfield is undefined, or under
            // VW for a node address longer than four digits. For example, a diagnostic signal with
            // a defined subfield and node address 123 leaves increment and decrement enabled.
            private void handleCommandModeButtonStates(LiveDisplayWidget selectedWidget)
            {
                LOG.info("Active series is in commanded mode.");
                commandedButton.setSelectionState(true);
                boolean isCommandSignalWithUndefinedSubfield = false;
                XyPlotSeries selectedSeries = ((FdtPlotWidget) selectedWidget).getActiveXyPlotSeries();
                HmiSignal hmiSignal = null;
                if (selectedSeries != null)
                {
                    hmiSignal = (HmiSignal) selectedSeries.getCustomData(HmiSignal.class.getName());
                    if (hmiSignal != null)
                    {
                        // Stays false when there is no active series or it carries no HmiSignal,
                        // so by default increment and decrement are enabled.
                        isCommandSignalWithUndefinedSubfield = hmiSignal.isDiagnosticCommand() && !hmiSignal.isSubfieldDefined();
                    }
                }

                // The hmiSignal null test is needed because the VW check can be reached without a
                // signal ever being found.
                if (isCommandSignalWithUndefinedSubfield
                        || (CommsServicesReadPCM.isVw() && hmiSignal != null
                        && String.valueOf(hmiSignal.getNodeAddress()).length() > 4))
                {
                    LOG.info("Active series is a command signal with undefined subfield.");
                    incrementButton.setEnabled(false);
                    decrementButton.setEnabled(false);
                }
                else
                {
                    incrementButton.setEnabled(true);
                    decrementButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Runs three passes over the same list: enable clear-triggers, work out a single beep flag,
     * then push that flag to every signal's variable. An empty list disables clear-triggers and
     * sets beep to false.
     */
    public void updateTriggers(List<HmiSignal> hmiSignals)
    {
        // Reset first so that the value from a previous call does not carry over when no signal
        // qualifies now.
        beep = false;
        boolean aSignalHasTrigger = false;
        for (HmiSignal hmiSignal : hmiSignals)
        {
            TriggerSettings triggerSettings = hmiSignal.getTriggerSettings();
            RangeLimitsType triggerType = triggerSettings.getTriggerType();
            // A trigger counts when its type is not NONE and either a type is set or a selected
            // state other than -1 exists. For example, type null with state 2 counts, type null
            // with state -1 does not, and NONE never counts.
            if ((triggerType != RangeLimitsType.NONE) && ((triggerType != null) || (triggerSettings.getSelectedState() != -1)))
            {
                aSignalHasTrigger = true;

                break;
            }
        }

        if (aSignalHasTrigger)
        {
            clearTriggersButton.setEnabled(true);
        }
        else
        {
            clearTriggersButton.setEnabled(false);
        }

        for (HmiSignal hmiSignal : hmiSignals)
        {
            TriggerSettings triggerSettings = hmiSignal.getTriggerSettings();
            RangeLimitsType triggerType = triggerSettings.getTriggerType();
            // There is no separate null test here: a null trigger type is not NONE, so a signal
            // with a null type and its beep flag set still turns beep on.
            if ((triggerType != RangeLimitsType.NONE) && triggerSettings.getBeepFlag())
            {
                beep = true;

                break;
            }
        }

        // The beep setting is shared by all signals. If one signal qualifies, every variable is
        // set to beep on its trigger, and signals without an app variable are skipped.
        for (HmiSignal hmiSignal : hmiSignals)
        {
            Variable variable = hmiSignal.getAppVariable();
            if (variable != null)
            {
                variable.setBeepOnTrigger(beep);
            }
        }
    }

    public ButtonWidget getclearTriggersButton()
    {
        return clearTriggersButton;
    }

    public ButtonWidget getSettingsButton()
    {
        return settingsButton;
    }

    /**
     * Returns the selection state that updateOSCButtonState sets from the widget's commanded-mode
     * state.
     */
    public boolean getCommandedModeButtonState()
    {
        return commandedButton.getSelectionState();
    }

    @Override
    public void themeChanged(ThemeEngineEvent e)
    {
        // The parent is laid out again after the inherited theme handling, with all descendants
        // included, so size changes from the new theme reach nested widgets.
        super.themeChanged(e);
        getParent().layout(true, true);
    }

    /**
     * This function updates the button states. Enabled by default but disabled
     * when data capture is in progress
     * @param isRecording The data capture/recording status
     */
    public void updateButtonsStatus(final boolean isRecording)
    {
        // Asynchronous, and skipped entirely when there is no usable display. The disposal check
        // below uses saveButton to stand for the whole bar.
        Display display = Display.getDefault();

        if (display != null && !display.isDisposed())
        {
            display.asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!saveButton.isDisposed())
                    {
                        // Save is only re-enabled when no static signals exist. This matches the
                        // constructor, which disabled it for static data.
                        if (LiveDisplayHelper.getStaticSignals(false).isEmpty())
                        {
                            saveButton.setEnabled(!isRecording);
                        }

                        // Log data button is only added when data logging is enabled
                        if (Common.logData())
                        {
                            // Relies on Common.logData() returning the same value it returned
                            // during construction, because logDataButton is null otherwise.
                            logDataButton.setEnabled(!isRecording);
                        }

                        // Clear and capture are disabled while a capture or recording is running,
                        // and enabled again when it ends.
                        clearButton.setEnabled(!isRecording);
                        captureButton.setEnabled(!isRecording);
                    }
                }
            });
        }
    }

    public final boolean isBeep()
    {
        return beep;
    }

    public ZoomBar getZoombar()
    {
        return zoomBar;
    }

    /**
     * Forwards to the search field, so listeners see text edits in the plot-control search box.
     */
    public void addModifyListener(ModifyListener listener)
    {
        searchBar.addModifyListener(listener);
    }

    public void removeModifyListener(ModifyListener listener)
    {
        searchBar.removeModifyListener(listener);
    }

    /**
     * Applies the static-signal rule to calls made by command id as well. Record is forced off
     * through the parent class, pause is disabled directly on its button without calling the
     * parent, and every other id is passed on unchanged.
     */
    @Override
    public void setEnabled(int commandId, boolean enabled)
    {
        if (commandId == COMMAND_RECORD && LiveDisplayHelper.isStaticSignalsPresent())
        {
            super.setEnabled(commandId, false);
        }
        else if (commandId == COMMAND_PAUSE && LiveDisplayHelper.isStaticSignalsPresent())
        {
            // Only the disable case is handled. A request to enable pause while static signals are
            // present is ignored.
            pauseButton.setEnabled(false);
        }
        else
        {
           super.setEnabled(commandId, enabled);
        }
    }


}
