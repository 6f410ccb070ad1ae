/*
 * Builds a playback command bar on top of BasicPlaybackCommandBarImpl. After construction,
 * create() must be called to fill three group composites: left for file access, log and settings;
 * center for the time-axis zoom bar and plot controls; right for the five playback transport
 * buttons. The buttons are stored in fields that later methods change. Each image the class
 * creates goes into the images list and is freed by the dispose listener registered in the
 * constructor. Methods that may run off the UI thread post their work through Display.asyncExec.
 * The filter and toggle buttons exist only when "Playback.filter.recording" is nonzero, so their
 * fields may stay null.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.ZoomBar;
import com.melbevan.fdt.hmi.datalogger.livedisplay.CommonLiveDisplayScreen;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayWidget;
import com.melbevan.fdt.hmi.host.popups.NotifyUser;
import com.melbevan.fdt.hmi.tools.common.playback.BasicPlaybackCommandBarImpl;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DlPlaybackCommandBarImpl extends BasicPlaybackCommandBarImpl
{
    /**
     * Command ids 100 to 106 tag the buttons and zoom bar this subclass adds. Ids such as
     * COMMAND_RETRIEVE and COMMAND_CLEAR used below are inherited from the superclass hierarchy.
     */
    public static final int COMMAND_SETTINGS = 100;

    public static final int COMMAND_ZOOM_BAR = 101;

    public static final int COMMAND_LOG_DATA_TO_VH = 102;

    public static final int FILTER_DISPLAY = 103;

    public static final int TABLEVIEW_DISPLAY = 104;

    public static final int XYPLOT_DISPLAY = 105;

    public static final int PVT_FILTER_TOGGLE = 106;

    /**
     * Set when create() builds the center group; null until then.
     */
    private ZoomBar timeAxisZoomBar;

    /**
     * Enabled only while updateButtonState sees a selected plot widget.
     */
    private ButtonWidget settingsButton;

    /**
     * setPlaybackState swaps this button's image and tooltip between the normal and double-speed
     * forms, and does the same for playBackwardsButton.
     */
    private ButtonWidget playForwardsButton;

    private ButtonWidget playBackwardsButton;

    /**
     * The double-speed images and the four tooltip strings below are loaded when the right group
     * is built, so setPlaybackState needs create() to have run.
     */
    private Image fastForwardImage;

    private Image fastBackwardImage;

    private String playForwardString;

    private String playBackwardString;

    private String fastForwardString;

    private String fastBackwardString;

    /**
     * Captured by addPlayForwardsButton and addPlayBackwardsButton so setPlaybackState can restore
     * the normal image after showing the double-speed one.
     */
    private Image playForwardsImage;

    private Image playBackwardsImage;

    /**
     * Assigned in create(); setColorPlaybackCommandBar depends on it.
     */
    private ThemeEngine themeEngine = null;

    /**
     * The three group composites; setColorPlaybackCommandBar colours all of them, and disposal
     * frees them after the buttons.
     */
    private Composite leftComposite;

    private Composite centerComposite;

    private Composite rightComposite;

    /**
     * Every image this class creates is kept here so the dispose listener can free it, including
     * the images swapped onto the filter button again and again.
     */
    private List<Image> images = new ArrayList<Image>();

    private Combo recordingNavigationDropDown;

    /**
     * Null unless the filter property is nonzero.
     */
    private ButtonWidget filterButton;

    private Image filterImage;

    /**
     * The table and XY buttons are created only when table view is enabled; otherwise they stay
     * null.
     */
    private ButtonWidget tableViewButton;

    private Image tableViewImage;

    private ButtonWidget xyplotButton;

    private Image xyPlotViewImage;

    /**
     * Both toggle images are loaded together when the toggle exists; togglePvtFilterState and
     * setToggleButtonStateOnSwitchRecording pick between them.
     */
    private Image toggleOnImage;

    private Image toggleOffImage;

    /**
     * Null unless "Playback.filter.recording" is nonzero; the public toggle methods either check
     * for it or need it to exist.
     */
    private ButtonWidget toggleButton;

    /**
     * Only sets up the composite and the dispose listener; no child widgets exist until create()
     * runs.
     */
    public DlPlaybackCommandBarImpl(Composite parent, int style)
    {
        // Create the composite framework.
        super(parent, style);
        // Frees the images and child widgets when the bar itself is disposed.
        this.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                dlPlaybackCommandBarWidgetDisposed();
            }
        });
    }

    /**
     * Method to initialize the contents of the command bar composite.
     */
    public void create()
    {
        // Obtain reference to the theme engine (for setting colours)
        themeEngine = ThemeEngine.getInstance();

        // Create the commandBar composite layout.
        GridData gd = new GridData();
        // Grabbing spare vertical space with CENTER alignment keeps the bar centred within its row
        // of the parent's grid layout.
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.CENTER;
        setLayoutData(gd);

        // Create the individual groups.
        leftComposite = getComposite(SWT.LEFT, 6);

        this.addSpacer(leftComposite);
        this.addSeparator(leftComposite);
        addWidgetToDLFileAccessGroupComposite(leftComposite);

        this.addSeparator(leftComposite);
        addWidgetToRecordNameandSettingsComposite(leftComposite);
        this.addSeparator(leftComposite);

        centerComposite = getComposite(SWT.CENTER, 1);
        addWidgetToZoombarandZeroGroupComposite(centerComposite);

        rightComposite = getComposite(SWT.RIGHT, 3);
        this.addSeparator(rightComposite);
        addWidgetToDLRecordControlGroupComposite(rightComposite);
        this.addSeparator(rightComposite);

        // Starts with the settings button disabled because no widget is selected yet; the update
        // runs asynchronously.
        updateButtonState(null);

    }

    /**
     * Does nothing when the toggle was never created or is already disposed. Otherwise it re-lays
     * out the toggle's parent and all its descendants so the change shows.
     */
    public void setPvtFilterVisible(boolean visible)
    {
        if (toggleButton != null && !toggleButton.isDisposed())
        {
            toggleButton.setVisible(visible);
            toggleButton.getParent().layout(true, true);
        }
    }

    /**
     * Returns false when the toggle is absent or disposed, so callers need no null check.
     */
    public boolean isPvtFilterEnabled()
    {
        return toggleButton != null && !toggleButton.isDisposed() && toggleButton.getSelectionState();
    }

    /**
     * Set the background colour of the commandBar
     *
     * @param isArchiveRecording
     *            - the flag to indicate if this is the Archive recording
     */
    public void setColorPlaybackCommandBar(final boolean isArchiveRecording)
    {
        // Requires create() to have run, since themeEngine and the composites are null before it.
        // Archive recordings get PALE_GOLD and all others get WHITE.
        leftComposite.setBackground(themeEngine.getColor(isArchiveRecording ? ThemeColor.PALE_GOLD : ThemeColor.WHITE));
        centerComposite.setBackground(themeEngine.getColor(isArchiveRecording ? ThemeColor.PALE_GOLD : ThemeColor.WHITE));
        rightComposite.setBackground(themeEngine.getColor(isArchiveRecording ? ThemeColor.PALE_GOLD : ThemeColor.WHITE));
    }

    protected Image getPlayForwardsImage()
    {
        return playForwardsImage;
    }

    protected Image getPlayBackwardsImage()
    {
        return playBackwardsImage;
    }

    /**
     * The log button is not kept in a field. Besides its command id, a mouse-down on it shows the
     * "log.data.vehicleHistory" message through NotifyUser.
     */
    private ButtonWidget addLogButton(final Composite groupComposite)
    {
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-log.png");
        ButtonWidget logButton = addCommandBarButton(groupComposite, true, null, image, SWT.DEFAULT, COMMAND_LOG_DATA_TO_VH);
        logButton.setToolTipText(Translator.getMessage("application.status.log"));
        // Enabled straight away, unlike the settings button, which waits for a selection.
        logButton.setEnabled(true);

        // Stored so the dispose listener frees the image.
        images.add(image);
        logButton.addMouseListener(new MouseAdapter()
        {
            public void mouseDown(MouseEvent e)
            {
                NotifyUser.notifyMain(Translator.getMessage("log.data.vehicleHistory"));
            }
        });

        return logButton;
    }

    /**
     * Method to add the settings button.
     *
     * @param groupComposite
     *            - the composite which supports the button.
     * @return - the newly-created button.
     */
    private ButtonWidget addSettingsButton(final Composite groupComposite)
    {
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-settings-alt3.png");
        ButtonWidget button = addCommandBarButton(groupComposite, true, null, image, SWT.DEFAULT, COMMAND_SETTINGS);
        button.setToolTipText(Translator.getMessage("fdt.settings"));
        images.add(image);
        return button;
    }

    /**
     * Method to create the zoom bar for the time axis.
     *
     * @param groupComposite
     *            -the composite which contains the zoom bar object.
     * @return - the newly-created widget.
     */
    private ZoomBar addTimeAxisZoomBar(final Composite groupComposite)
    {
        ZoomBar zoomBar = addZoomBar(groupComposite, COMMAND_ZOOM_BAR);
        zoomBar.setToolTipText(Translator.getMessage("datalogger.timeline.zoom"));
        return zoomBar;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRecordingName(String recordingName, String recordingDescription)
    {
        {
            // After the superclass updates the name, the settings button is disabled again,
            // because updateButtonState(null) treats no widget as selected.
            super.setRecordingName(recordingName, recordingDescription);
            updateButtonState(null);
        }
    }

    /**
     * Runs when the bar is disposed. It first frees each image in images, then the buttons, then
     * the three composites. The filter, table, XY and toggle buttons are null-checked because
     * create() makes them only under property or table-view conditions.
     */
    private void dlPlaybackCommandBarWidgetDisposed()
    {
        // Dispose of the images.
        for (Image image : images)
        {
            image.dispose();
        }
        if (filterButton != null)
        {
            filterButton.dispose();
        }
        settingsButton.dispose();
        playBackwardsButton.dispose();
        playForwardsButton.dispose();
        if (tableViewButton != null)
        {
            tableViewButton.dispose();
        }
        if (xyplotButton != null)
        {
            xyplotButton.dispose();
        }
        if (toggleButton != null)
        {
            toggleButton.dispose();
        }
        leftComposite.dispose();
        rightComposite.dispose();
        centerComposite.dispose();

    }

    @Override
    public void themeChanged(ThemeEngineEvent e)
    {
        super.themeChanged(e);
        // After the superclass applies the theme, the parent and all its descendants are laid out
        // again with their caches flushed.
        this.getParent().layout(true, true);
    }

    /**
     * Enables the settings button only when the given widget is selected.
     *
     * @param selectedWidget
     *            - the currently selected widget, or null if none.
     */
    public void updateButtonState(final LiveDisplayWidget selectedWidget)
    {

        // execute in UI thread
        Display display = Display.getDefault();
        // asyncExec lets callers on any thread use this method; the check skips the update once
        // the default display is gone.
        if (display != null && !display.isDisposed())
        {
            display.asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    // A non-null widget must be an FdtPlotWidget or the cast throws, and null
                    // means the button is disabled. For example, a selected plot gives true and
                    // enables the button.
                    boolean widgetSelected = selectedWidget != null && ((FdtPlotWidget) selectedWidget).getSelection();
                    // The bar may be disposed between posting the runnable and running it, hence
                    // the check.
                    if (!settingsButton.isDisposed())
                    {
                        settingsButton.setEnabled(widgetSelected);
                    }
                }
            });
        }

    }

    /**
     * @return the timeAxisZoomBar
     */
    public ZoomBar getTimeAxisZoombar()
    {
        // Null before create().
        return timeAxisZoomBar;
    }

    public void setPlaybackState(PlaybackState state)
    {
        // The button for the active direction shows the double-speed image and tooltip, and the
        // other button shows its normal form. For example, PLAYING_FORWARDS puts fastForwardImage
        // and the twice-speed tooltip on the forward button. PLAYING_BACKWARDS_TWICE, and any
        // state without its own case, restores both normal forms. A null state throws when the
        // switch runs.
        switch (state)
        {
        case PLAYING_FORWARDS:
            playForwardsButton.setToolTipText(fastForwardString);
            playForwardsButton.setImage(fastForwardImage);
            playBackwardsButton.setToolTipText(playBackwardString);
            playBackwardsButton.setImage(getPlayBackwardsImage());
            break;

        case PLAYING_BACKWARDS_TWICE:
            playBackwardsButton.setToolTipText(playBackwardString);
            playBackwardsButton.setImage(getPlayBackwardsImage());
            playForwardsButton.setToolTipText(playForwardString);
            playForwardsButton.setImage(getPlayForwardsImage());
            break;

        case PLAYING_BACKWARDS:
            playBackwardsButton.setToolTipText(fastBackwardString);
            playBackwardsButton.setImage(fastBackwardImage);
            playForwardsButton.setToolTipText(playForwardString);
            playForwardsButton.setImage(getPlayForwardsImage());
            break;

        default:
            playForwardsButton.setToolTipText(playForwardString);
            playForwardsButton.setImage(getPlayForwardsImage());
            playBackwardsButton.setToolTipText(playBackwardString);
            playBackwardsButton.setImage(getPlayBackwardsImage());
            break;
        }
    }

    private void addWidgetToDLFileAccessGroupComposite(Composite leftComposite)
    {
        // Two columns hold the retrieve button and the recording drop-down; the group label spans
        // both.
        Composite fileAccessGroupComposite = createButtonComposite(leftComposite, 2);
        addRetrieveRecordingButton(fileAccessGroupComposite);
        addRecordingNavigationDropdownButton(fileAccessGroupComposite);
        addLabelToButtonsGroup(fileAccessGroupComposite, Translator.getMessage("fileaccess.groups"), 2);
    }

    private void addWidgetToRecordNameandSettingsComposite(Composite leftComposite)
    {
        Composite recordNameandSettingsComposite = createButtonComposite(leftComposite, 2);
        addLogButton(recordNameandSettingsComposite);
        // settingsButton is assigned here, before create() calls updateButtonState, which
        // dereferences it.
        settingsButton = addSettingsButton(recordNameandSettingsComposite);
        addLabelToButtonsGroup(recordNameandSettingsComposite, Translator.getMessage("datalogger.triggers.and.settings"), 2);
    }

    private void addWidgetToZoombarandZeroGroupComposite(Composite centerComposite)
    {
        // Three columns normally, six when table view is enabled; the group label spans the same
        // count.
        int numOfCols = 3;
        if (LiveDisplayScreen.isTableViewEnabled())
        {
            numOfCols = 6;
        }
        Composite plotControlComposite = createButtonComposite(centerComposite, numOfCols);
        timeAxisZoomBar = addTimeAxisZoomBar(plotControlComposite);
        addClearButton(plotControlComposite);
        // Either call may return null when the filter property is zero, leaving the field null.
        filterButton = addFilterDisplay(plotControlComposite);
        toggleButton = addPvtFilterButton(plotControlComposite);
        // The table and XY view buttons exist only inside this branch; their getters return null
        // otherwise.
        if (CommonLiveDisplayScreen.isTableViewEnabled())
        {
            tableViewButton = addTableViewIcon(plotControlComposite);
            xyplotButton = addXYPlotIcon(plotControlComposite);
        }

        addLabelToButtonsGroup(plotControlComposite, Translator.getMessage("datalogger.plot.controls"), numOfCols);
    }

    private ButtonWidget addXYPlotIcon(Composite plotControlComposite)
    {
        // Also assigns xyplotButton, the same field the caller assigns from the return value.
        xyPlotViewImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-xyplot-view.png");
        xyplotButton = addCommandBarButton(plotControlComposite, true, null, xyPlotViewImage, SWT.DEFAULT, XYPLOT_DISPLAY);
        xyplotButton.setToolTipText(Translator.getMessage("application.command.xyplotView"));

        images.add(xyPlotViewImage);
        // The XY view button starts selected; the table view button keeps its default state.
        xyplotButton.setSelectionState(true);
        return xyplotButton;
    }

    private ButtonWidget addTableViewIcon(Composite plotControlComposite)
    {
        tableViewImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-table-view.png");
        // Sends TABLEVIEW_DISPLAY; unlike the XY button, it is not preselected.
        tableViewButton = addCommandBarButton(plotControlComposite, true, null, tableViewImage, SWT.DEFAULT, TABLEVIEW_DISPLAY);
        tableViewButton.setToolTipText(Translator.getMessage("application.command.tableView"));
        images.add(tableViewImage);

        return tableViewButton;
    }

    /**
     * Reads the same property as addFilterDisplay, so the toggle and the filter button exist
     * together. The initial image follows PVT_FILTER_ON compared case-insensitively with "true",
     * and the selection state is then set from that choice by reference comparison. When the
     * property is zero, the method returns the field unchanged, which is null on the first build.
     */
    private ButtonWidget addPvtFilterButton(Composite plotControlComposite)
    {
        boolean usePlayBackFilter = PropertyManager.getIntProperty("Playback.filter.recording", 0) != 0;
        if (usePlayBackFilter)
        {
            toggleOffImage = ScaledImage.createDpiScaledImage("toggle_off.png");
            toggleOnImage = ScaledImage.createDpiScaledImage("toggle_on.png");
            Image toggleImage = (SystemProperties.getProperty(SystemPropertyType.PVT_FILTER_ON).equalsIgnoreCase("true")) ? toggleOnImage : toggleOffImage;

            toggleButton = addCommandBarButton(plotControlComposite, true, null, toggleImage, SWT.DEFAULT, PVT_FILTER_TOGGLE);
            toggleButton.setToolTipText("Reduces signal noise by averaging PVT data. High-resolution data is unavailable when this filter is enabled");

            images.add(toggleOnImage);
            images.add(toggleOffImage);

            toggleButton.setEnabled(true);
            toggleButton.setSelectionState(toggleImage == toggleOnImage);
            // Created hidden; setPvtFilterVisible(true) shows it.
            toggleButton.setVisible(false);
        }

        return toggleButton;
    }

    /**
     * Flips the selection and the image together and returns the new state. For example, a
     * deselected toggle becomes selected, shows toggleOnImage and returns true. The toggle must
     * exist, and the method does not write PVT_FILTER_ON.
     */
    public boolean togglePvtFilterState()
    {
        boolean enabled = !toggleButton.getSelectionState();
        toggleButton.setSelectionState(enabled);

        if (enabled)
        {
            toggleButton.setImage(toggleOnImage);
        }
        else
        {
            toggleButton.setImage(toggleOffImage);
        }

        toggleButton.redraw();

        return enabled;
    }

    public void setToggleButtonStateOnSwitchRecording()
    {
        // Only needed when the toggle exists, meaning the playback filter property is on.
        if (toggleButton == null)
        {
            return;
        }
        // Boolean.valueOf gives true only for "true" in any case and false for null, matching the
        // equalsIgnoreCase test used when the toggle was built.
        String state = SystemProperties.getProperty(SystemPropertyType.PVT_FILTER_ON);
        toggleButton.setSelectionState(Boolean.valueOf(state));
        // The image follows the same value, so the selection and the picture stay in step.
        if (Boolean.valueOf(state))
        {
            toggleButton.setImage(toggleOnImage);
        }
        else
        {
            toggleButton.setImage(toggleOffImage);
        }

        toggleButton.redraw();
    }

    private void addWidgetToDLRecordControlGroupComposite(Composite rightComposite)
    {
        // Five columns hold the transport buttons in order: play backwards, step backwards, pause,
        // step forwards, play forwards. The label spans all five.
        Composite recordControlGroupComposite = createButtonComposite(rightComposite, 5);
        playBackwardsButton = addPlayBackwardsButton(recordControlGroupComposite);
        addStepBackwardsButton(recordControlGroupComposite);
        addPauseButton(recordControlGroupComposite);
        addStepForwardsButton(recordControlGroupComposite);
        playForwardsButton = addPlayForwardsButton(recordControlGroupComposite);

        // The double-speed images and tooltips loaded here are shown only later, by
        // setPlaybackState; both images are kept in images for disposal.
        fastBackwardImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-playbackwd-double-arrow-alt3.png");
        images.add(fastBackwardImage);
        fastForwardImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-playfwd-double-arrow-alt3.png");
        images.add(fastForwardImage);
        // playForwardString and playBackwardString use the same keys as the buttons' initial
        // tooltips, so restoring them in setPlaybackState gives back the original text.
        playForwardString = Translator.getMessage("datalogger.tip.playback.playforwards");
        fastForwardString = Translator.getMessage("datalogger.tip.playback.playforwardstwicespeed");
        playBackwardString = Translator.getMessage("datalogger.tip.playback.playbackwards");
        fastBackwardString = Translator.getMessage("datalogger.tip.playback.playbackwardstwicespeed");

        addLabelToButtonsGroup(recordControlGroupComposite, Translator.getMessage("eventViewer.sessions.event.tools.recording"), 5);
    }

    protected ButtonWidget addRetrieveRecordingButton(final Composite leftComposite)
    {
        // A nonzero "use.playback.file.manager" picks the file manager label, and both choices
        // send COMMAND_RETRIEVE. These are text buttons, so 70 or 64 is passed in the argument
        // where image buttons pass SWT.DEFAULT.
        boolean useFileManager = PropertyManager.getIntProperty("use.playback.file.manager", 0) != 0;

        ButtonWidget button;

        if (useFileManager)
        {
            button = addCommandBarButton(leftComposite, false, Translator.getMessage("datalogger.filemanager"), null, 70, COMMAND_RETRIEVE);
            button.setToolTipText(Translator.getMessage("datalogger.tip.filemanagerplayback"));
        }
        else
        {
            button = addCommandBarButton(leftComposite, false, Translator.getMessage("datalogger.retrieve"), null, 64, COMMAND_RETRIEVE);
            button.setToolTipText(Translator.getMessage("datalogger.tip.retrieveplayback"));
        }
        return button;
    }

    /**
     * Method to add the previous recording button.
     *
     * @param groupComposite
     *            - the composite on which to add the button.
     * @return - the newly-created button.
     */
    protected ButtonWidget addPreviousRecordingButton(Composite groupComposite)
    {
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-skip-to-start-alt3.png");
        ButtonWidget button = addCommandBarButton(groupComposite, true, null, image, SWT.DEFAULT, COMMAND_PREVIOUS_RECORDING);
        button.setToolTipText(Translator.getMessage("powerbalance.tip.playback.previousrecording"));
        // The tooltip is also set on the button's parent; the pause and next-recording buttons do
        // the same.
        button.getParent().setToolTipText(Translator.getMessage("powerbalance.tip.playback.previousrecording"));
        images.add(image);
        return button;
    }

    /**
     * Method to add the next recording button.
     *
     * @param groupComposite
     *            - the composite on which to add the button.
     * @return - the newly-created button.
     */
    protected ButtonWidget addNextRecordingButton(Composite groupComposite)
    {
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-skip-to-end-alt3.png");
        ButtonWidget button = addCommandBarButton(groupComposite, true, null, image, SWT.DEFAULT, COMMAND_NEXT_RECORDING);
        button.setToolTipText(Translator.getMessage("powerbalance.tip.playback.nextrecording"));
        button.getParent().setToolTipText(Translator.getMessage("powerbalance.tip.playback.nextrecording"));
        images.add(image);
        return button;
    }

    /**
     * Method to add the recording navigation drop-down.
     *
     * @param groupComposite
     *            - the composite on which to add the drop-down.
     * @return - the newly-created drop-down.
     */
    protected Combo addRecordingNavigationDropdownButton(Composite groupComposite)
    {
        // Kept in a field so getRecordingNavigationDropDown can return it; its tooltip is also set
        // on its parent.
        recordingNavigationDropDown = addCommandBarDropDownButton(groupComposite, COMMAND_FILE_NAVIGATION_DROP_DOWN);
        recordingNavigationDropDown.setToolTipText(Translator.getMessage("recording.files"));
        recordingNavigationDropDown.getParent().setToolTipText(Translator.getMessage("recording.files"));
        return recordingNavigationDropDown;
    }

    /**
     * Method to add the clear playback button. This changes the graphs display
     *
     *
     * @param groupComposite
     *            - the composite on which to add the button.
     * @return - the newly-created button.
     */
    protected ButtonWidget addClearButton(Composite groupComposite)
    {
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-playback-reset.png");
        // Sends COMMAND_CLEAR; the image goes into images for disposal.
        ButtonWidget button = addCommandBarButton(groupComposite, true, null, image, SWT.DEFAULT, COMMAND_CLEAR);
        button.setToolTipText(Translator.getMessage("datalogger.tip.playback.reset"));
        images.add(image);
        return button;
    }

    /**
     * Method to add the playback filter button, if the playback filter is
     * enabled.
     *
     * @param groupComposite
     *            - the composite on which to add the button.
     * @return - the filter button, or null if the filter is not enabled.
     */
    public ButtonWidget addFilterDisplay(Composite groupComposite)
    {
        // When the property is zero, nothing is created and the current field is returned, which
        // is null unless it was set earlier.
        boolean usePlayBackFilter = PropertyManager.getIntProperty("Playback.filter.recording", 0) != 0;
        if (usePlayBackFilter)
        {
            filterImage = ScaledImage.createDpiScaledImage("Filter.png");
            // Sends FILTER_DISPLAY; the image is kept for disposal.
            filterButton = addCommandBarButton(groupComposite, true, null, filterImage, SWT.DEFAULT, FILTER_DISPLAY);
            filterButton.setToolTipText(Translator.getMessage("playback.filter"));
            images.add(filterImage);
        }
        return filterButton;
    }

    public void refreshFilterbutton()
    {
        // Posted through asyncExec so the method can be called from any thread; it skips the
        // update if the default display is gone.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed())
        {
            display.asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    // Each call creates a fresh image and records it in images, so the dispose
                    // listener frees it. Does nothing when the filter button is absent or disposed.
                    if (filterButton == null || filterButton.isDisposed())
                    {
                        return;
                    }
                    // changeImageAfterSwitchTab later puts a fresh "Filter.png" image back on the
                    // same button.
                    Image image = ScaledImage.createDpiScaledImage("Filter5_inv.png");
                    filterButton.setImage(image);
                    images.add(image);
                }
            });
        }
    }

    public void changeImageAfterSwitchTab()
    {
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed())
        {
            // Like refreshFilterbutton, each run adds a new image to images, so these images build
            // up until the bar is disposed.
            display.asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!filterButton.isDisposed())
                    {
                        Image image = ScaledImage.createDpiScaledImage("Filter.png");
                        filterButton.setImage(image);
                        images.add(image);
                    }
                }
            });
        }

    }

    /**
     * Method to add the play backwards button.
     *
     * @param groupComposite
     *            - the composite on which to add the button.
     * @return - the newly-created button.
     */
    protected ButtonWidget addPlayBackwardsButton(Composite groupComposite)
    {
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-previous-alt3.png");
        ButtonWidget button = addCommandBarButton(groupComposite, true, null, image, SWT.DEFAULT, COMMAND_PLAY_BACKWARDS);
        button.setToolTipText(Translator.getMessage("datalogger.tip.playback.playbackwards"));
        images.add(image);
        // Remembered so setPlaybackState can restore it after showing fastBackwardImage.
        playBackwardsImage = image;
        return button;
    }

    /**
     * Method to add the step backwards button.
     *
     * @param groupComposite
     *            - the composite on which to add the button.
     * @return - the newly-created button.
     */
    protected ButtonWidget addStepBackwardsButton(Composite groupComposite)
    {
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-step-backwards-alt3.png");
        ButtonWidget button = addCommandBarButton(groupComposite, true, null, image, SWT.DEFAULT, COMMAND_STEP_BACKWARDS);
        button.setToolTipText(Translator.getMessage("datalogger.tip.playback.stepbackwards"));
        images.add(image);
        return button;
    }

    /**
     * Method to add the pause playback button.
     *
     * @param groupComposite
     *            - the composite on which to add the button.
     * @return - the newly-created button.
     */
    protected ButtonWidget addPauseButton(final Composite groupComposite)
    {
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-pause-alt3.png");
        ButtonWidget button = addCommandBarButton(groupComposite, true, null, image, SWT.DEFAULT, COMMAND_PAUSE);
        button.setToolTipText(Translator.getMessage("datalogger.tip.playback.pause"));
        button.getParent().setToolTipText(Translator.getMessage("datalogger.tip.playback.pause"));
        images.add(image);
        return button;
    }

    /**
     * Method to add the step forwards button.
     *
     * @param groupComposite
     *            - the composite on which to add the button.
     * @return - the newly-created button.
     */
    protected ButtonWidget addStepForwardsButton(Composite groupComposite)
    {
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-step-forwards-alt3.png");
        ButtonWidget button = addCommandBarButton(groupComposite, true, null, image, SWT.DEFAULT, COMMAND_STEP_FORWARDS);
        button.setToolTipText(Translator.getMessage("datalogger.tip.playback.stepforwards"));
        images.add(image);
        return button;
    }

    /**
     * Method to add the play forwards button.
     *
     * @param groupComposite
     *            - the composite on which to add the button.
     * @return - the newly-created button.
     */
    protected ButtonWidget addPlayForwardsButton(Composite groupComposite)
    {
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-next-alt3.png");
        ButtonWidget button = addCommandBarButton(groupComposite, true, null, image, SWT.DEFAULT, COMMAND_PLAY_FORWARDS);
        button.setToolTipText(Translator.getMessage("datalogger.tip.playback.playforwards"));
        images.add(image);
        // Remembered so setPlaybackState can restore it after showing fastForwardImage.
        playForwardsImage = image;
        return button;
    }

    /**
     * This getter and those below return null before create(), or when the matching condition left
     * the widget uncreated.
     */
    public Combo getRecordingNavigationDropDown()
    {
        return recordingNavigationDropDown;
    }

    protected ButtonWidget getTableViewButton()
    {
        return tableViewButton;
    }

    protected ButtonWidget getxyplotButton()
    {
        return xyplotButton;
    }

    public ButtonWidget getToggleButton()
    {
        return toggleButton;
    }
}
