package com.melbevan.fdt.hmi.tools.common.playback;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.commandbar.CommandBarWidget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Playback command bar split into three areas: left for file access, center for the title, and
 * right for plot and playback controls. Every image created for a button is kept in images and
 * disposed together with the bar.
 */
public class BasicPlaybackCommandBarImpl extends CommandBarWidget implements PlaybackCommandBar {

    /** Id of command to retrieve a recording. */
    public static final int COMMAND_RETRIEVE = 0;

    /** Id of command to navigate to the previous recording file. */
    public static final int COMMAND_PREVIOUS_RECORDING = 1;

    /** Id of command to navigate to the next recording file. */
    public static final int COMMAND_NEXT_RECORDING = 2;

    /** Id of command to clear (reset) the data. */
    public static final int COMMAND_CLEAR = 3;

    /** Id of command to restart from beginning. */
    public static final int COMMAND_RESTART = 4;

    /** Id of command to play backwards. */
    public static final int COMMAND_PLAY_BACKWARDS = 5;

    /** Id of command to step backwards one row. */
    public static final int COMMAND_STEP_BACKWARDS = 6;

    /** Id of command to pause. */
    public static final int COMMAND_PAUSE = 7;

    /** Id of command to step forwards one row. */
    public static final int COMMAND_STEP_FORWARDS = 8;

    /** Id of command to play forwards. */
    public static final int COMMAND_PLAY_FORWARDS = 9;

    /** Id of command to show drop down of all recordings. */
    public static final int COMMAND_FILE_NAVIGATION_DROP_DOWN = 10;

    /** Starting point for extended Command IDs */
    public static final int COMMAND_EXTENDED_START = 100;

    // label for displaying the name of the recording
    private Label recordingNameLabel;

    // images used - store so can be disposed
    private List<Image> images = new ArrayList<Image>();

    // icon for playing forwards
    private Image playForwardsImage;

    // icon for playing backwards
    private Image playBackwardsImage;

    // The combo-box which allows navigation across all recording files
    private Combo recordingNavigationDropDown;

    // The CombBarButton for step forward button.
    private ButtonWidget playStepForwardButton;

    // The CombBarButton for step backward button.
    private ButtonWidget playStepBackwardsButton;

    /**
     * Set only by create(). Until create() runs they are null, so setColorPlaybackCommandBar must
     * not be called before it.
     */
    private Composite leftComposite;
    private Composite centerComposite;
    private Composite rightComposite;

    /**
     * Set in create(); null before that.
     */
    private ThemeEngine themeEngine = null;

    /**
     * Constructs the basic play back command bar
     * 
     * @param parent - the parent container
     * @param style - the style for the container
     */
    public BasicPlaybackCommandBarImpl(Composite parent, int style) {
        super(parent, style);

        // Add a custom dispose listener
        addDisposeListener(new DisposeListener() {

            /**
             * {@inheritDoc}
             * 
             * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
             */
            @Override
            public void widgetDisposed(DisposeEvent e) {
                // SWT images hold native resources that garbage collection does not free, so they
                // are released here when the widget is disposed.
                basicPlaybackCommandBarWidgetDisposed();
            }
        });
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.melbevan.fdt.hmi.core.widgets.commandbar.CommandBarWidget#create()
     */
    @Override
    public void create() {
        // get the singleton instance of the theme engine
        themeEngine = ThemeEngine.getInstance();

        // set this composite to grab vertical space and center itself vertically
        GridData gd = new GridData();
        // The bar takes extra vertical space and centers itself vertically inside it.
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.CENTER;
        setLayoutData(gd);

        // add the retrieve recording composite to the playback command bar.
        leftComposite = getComposite(SWT.LEFT, 4);
        // Four children follow: spacer, separator, group, separator. This is the same number
        // passed to getComposite above.
        addSpacer(leftComposite);
        addSeparator(leftComposite);
        addWidgetToPBFileAccessGroupComposite(leftComposite);
        addSeparator(leftComposite);

        // Add Title Label to the Composite
        centerComposite = getComposite(SWT.CENTER, 1);
        addTitleGroupComposite(centerComposite);

        // Add the rest of the controls to the far right.
        rightComposite = getComposite(SWT.RIGHT, 5);
        // Five children follow, the same number passed to getComposite above.
        addSeparator(rightComposite);
        addWidgetToPBPlotControlGroupComposite(rightComposite);
        addSeparator(rightComposite);
        addWidgetToPBRecordingGroupComposite(rightComposite);
        addSeparator(rightComposite);
    }

    /**
     * Any nonzero value of "use.playback.file.manager" selects the file-manager label at width 70.
     * The default 0 selects the retrieve label at width 64. Both variants send COMMAND_RETRIEVE,
     * so the command handler cannot tell which label was shown.
     */
    protected ButtonWidget addRetrieveRecordingButton(Composite composite) {
        // get the property for use of the file manager
        boolean useFileManager = PropertyManager.getIntProperty("use.playback.file.manager", 0) != 0;

        ButtonWidget button;

        // if the file manager property is true, call the addCommandBarButton API with
        // "datalogger.filemanager" string and COMMAND_RETRIEVE as parameter
        if (useFileManager) {
            button = addCommandBarButton(composite,
                                         false,
                                         Translator.getMessage("datalogger.filemanager"),
                                         null,
                                         70,
                                         COMMAND_RETRIEVE);
            button.setToolTipText(Translator.getMessage("datalogger.tip.filemanagerplayback"));
        }
        else {
            button = addCommandBarButton(composite,
                                         false,
                                         Translator.getMessage("datalogger.retrieve"),
                                         null,
                                         64,
                                         COMMAND_RETRIEVE);
            button.setToolTipText(Translator.getMessage("datalogger.tip.retrieveplayback"));
        }
        return button;
    }

    /**
     * create() does not add this button. The tooltip is set on both the button and its parent, so
     * hovering the surrounding area also shows it. The image goes into images so it is disposed
     * with the bar.
     */
    protected ButtonWidget addPreviousRecordingButton(Composite composite) {
        // get the previous image
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-skip-to-start-alt3.png");
        // add the command bar button with the above image as image parameter and COMMAND_PREVIOUS_RECORDING as additional
        // parameter
        ButtonWidget button = addCommandBarButton(composite, true, null, image, SWT.DEFAULT, COMMAND_PREVIOUS_RECORDING);
        button.setToolTipText(Translator.getMessage("powerbalance.tip.playback.previousrecording"));
        button.getParent().setToolTipText(Translator.getMessage("powerbalance.tip.playback.previousrecording")); // add the
                                                                                                                 // tooltip
        images.add(image);
        return button;
    }

    /**
     * create() does not add this button. Tooltip and image handling are the same as for the
     * previous-recording button.
     */
    protected ButtonWidget addNextRecordingButton(Composite composite) {
        // get the next image
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-skip-to-end-alt3.png");
        // add the command bar button with the above image as image parameter and COMMAND_NEXT_RECORDING as additional
        // parameter
        ButtonWidget button = addCommandBarButton(composite, true, null, image, SWT.DEFAULT, COMMAND_NEXT_RECORDING);
        button.setToolTipText(Translator.getMessage("powerbalance.tip.playback.nextrecording"));
        button.getParent().setToolTipText(Translator.getMessage("powerbalance.tip.playback.nextrecording")); // add the
                                                                                                             // tooltip
        images.add(image);
        return button;
    }

    /**
     * create() calls neither label variant. Unless a caller or subclass calls one of them,
     * recordingNameLabel stays null and setRecordingName does nothing.
     */
    protected Label addRecordingNameLabel() {
        // create the label for recording name
        recordingNameLabel = addLabel(SWT.LEFT, true, "", null, SWT.DEFAULT, SWT.DEFAULT);
        return recordingNameLabel;
    }

    protected Label addRecordingNameLabel(Composite groupComposite) {
        recordingNameLabel = addLabel(groupComposite, true, "", null, SWT.DEFAULT, SWT.DEFAULT);
        return recordingNameLabel;
    }

    /**
     * create() does not call this; it adds the title through addTitleGroupComposite.
     */
    protected Label addTitleLabel() {
        return addTitle(SWT.NONE, true, Translator.getMessage("datalogger.playback"), null, SWT.DEFAULT, SWT.DEFAULT);
    }

    protected ButtonWidget addClearButton(Composite composite) {
        // get the image for resetting
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-playback-reset.png");
        // add the command bar button with the above image as parameter and COMMAND_CLEAR as additional parameter
        ButtonWidget button = addCommandBarButton(composite, true, null, image, SWT.DEFAULT, COMMAND_CLEAR);
        button.setToolTipText(Translator.getMessage("datalogger.tip.playback.reset"));
        images.add(image);
        return button;
    }

    protected ButtonWidget addRestartButton(Composite composite) {
        // get the image for restarting

        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-restart.png");
        // add the command bar button with the above image as parameter and COMMAND_RESTART as additional parameter
        ButtonWidget button = addCommandBarButton(composite, true, null, image, SWT.DEFAULT, COMMAND_RESTART);
        button.setToolTipText(Translator.getMessage("powerbalance.tip.playback.restart"));
        images.add(image);
        return button;
    }

    /**
     * The image is also kept in its own field for getPlayBackwardsImage. Because it is in images
     * too, it is disposed with the bar, and holders must not dispose it themselves.
     */
    protected ButtonWidget addPlayBackwardsButton(Composite composite) {
        // get the play backwards image
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-previous-alt3.png");
        // add the command bar button with the above image as parameter and COMMAND_PLAY_BACKWARDS as additional parameter
        ButtonWidget button = addCommandBarButton(composite, true, null, image, SWT.DEFAULT, COMMAND_PLAY_BACKWARDS);
        button.setToolTipText(Translator.getMessage("datalogger.tip.playback.playbackwards"));
        images.add(image);
        playBackwardsImage = image;
        return button;
    }

    protected ButtonWidget addStepBackwardsButton(Composite composite) {
        // get the step backwards image
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-step-backwards-alt3.png");
        // add the command bar button with the above image as parameter and COMMAND_STEP_BACKWARDS as additional parameter
        ButtonWidget button = addCommandBarButton(composite, true, null, image, SWT.DEFAULT, COMMAND_STEP_BACKWARDS);
        button.setToolTipText(Translator.getMessage("datalogger.tip.playback.stepbackwards"));
        images.add(image);
        return button;
    }

    protected ButtonWidget addPauseButton(Composite composite) {
        // get the pause image
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-pause-alt3.png");
        // add the command bar button with the above image as parameter and COMMAND_PAUSE as additional parameter
        ButtonWidget button = addCommandBarButton(composite, true, null, image, SWT.DEFAULT, COMMAND_PAUSE);
        button.setToolTipText(Translator.getMessage("datalogger.tip.playback.pause"));
        button.getParent().setToolTipText(Translator.getMessage("datalogger.tip.playback.pause")); // add the tooltip
        images.add(image);
        return button;
    }

    protected ButtonWidget addStepForwardsButton(Composite composite) {
        // get the step forwards image
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-step-forwards-alt3.png");
        // add the command bar button with the above image as parameter and COMMAND_STEP_FORWARDS as additional parameter
        ButtonWidget button = addCommandBarButton(composite, true, null, image, SWT.DEFAULT, COMMAND_STEP_FORWARDS);
        button.setToolTipText(Translator.getMessage("datalogger.tip.playback.stepforwards"));
        images.add(image);
        return button;
    }

    /**
     * The image is also kept in its own field for getPlayForwardsImage. Because it is in images
     * too, it is disposed with the bar, and holders must not dispose it themselves.
     */
    protected ButtonWidget addPlayForwardsButton(Composite composite) {
        // get the play forwards image
        Image image = ScaledImage.createDpiScaledImage("fdt-cmd-bar-next-alt3.png");
        // add the command bar button with the above image as parameter and COMMAND_PLAY_FORWARDS as additional parameter
        ButtonWidget button = addCommandBarButton(composite, true, null, image, SWT.DEFAULT, COMMAND_PLAY_FORWARDS);
        button.setToolTipText(Translator.getMessage("datalogger.tip.playback.playforwards"));
        images.add(image);
        playForwardsImage = image;
        return button;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.melbevan.fdt.hmi.tools.common.playback.PlaybackCommandBar#setRecordingName(java.lang.String, java.lang.String)
     */
    @Override
    public void setRecordingName(String recordingName, String recordingDescription) {
        // The call is ignored when no recording-name label was added. SWT Label.setText rejects
        // null, so recordingName must not be null.
        if (recordingNameLabel != null) {
            recordingNameLabel.setText(recordingName);
            recordingNameLabel.setToolTipText(recordingDescription);
        }
    }

    /**
     * BasicPlaybackCommandBarWidget dispose listener
     */
    private void basicPlaybackCommandBarWidgetDisposed() {
        // dispose of the images
        for (Image image : images) {
            // After this, the images returned by getPlayForwardsImage and getPlayBackwardsImage
            // are disposed as well.
            image.dispose();
        }
    }

    /**
     * {@inheritDoc} <br>
     * 
     * Lays out the parent after the theme has changed.
     * 
     * @see com.melbevan.fdt.hmi.core.widgets.commandbar.CommandBarWidget#themeChanged(com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent)
     */
    @Override
    public void themeChanged(ThemeEngineEvent e) {
        // The two true arguments mark every descendant as changed and lay them all out, so sizes
        // are recomputed for the new theme.
        super.themeChanged(e);

        // layout the parent
        getParent().layout(true, true);
    }

    /**
     * Get the play forwards image.
     * 
     * @return the playForwardsImage
     */
    protected Image getPlayForwardsImage() {
        return playForwardsImage;
    }

    /**
     * Get the play backwards image.
     * 
     * @return the playBackwardsImage
     */
    protected Image getPlayBackwardsImage() {
        return playBackwardsImage;
    }

    // Adds Recording File Access Buttons to the Command Bar
    private void addWidgetToPBFileAccessGroupComposite(Composite leftComposite) {
        // Two columns for the two controls below; the group label spans both.
        Composite fileAccessGroupComposite = createButtonComposite(leftComposite, 2);
        // addRetrievePBFileAccessGroupButton
        addRetrieveRecordingButton(fileAccessGroupComposite);
        // addRecordingNavigationDropdownButton
        addRecordingNavigationDropdownButton(fileAccessGroupComposite);
        // addGroupLabel
        addLabelToButtonsGroup(fileAccessGroupComposite, Translator.getMessage("fileaccess.groups"), 2);
    }

    // Adds Title Labels to the Command Bar
    private void addTitleGroupComposite(Composite centerComposite) {
        // One column, holding only the title.
        Composite plotControlComposite = createButtonComposite(centerComposite, 1);
        // addTitlePBPlotControlGroupButton
        addTitleToButtonsGroup(plotControlComposite, Translator.getMessage("datalogger.playback"), 1);
    }

    // Adds Recording Plot Buttons to the Command Bar
    private void addWidgetToPBPlotControlGroupComposite(Composite rightComposite) {
        // Two columns for the clear and restart buttons; the group label spans both.
        Composite fileAccessGroupComposite = createButtonComposite(rightComposite, 2);
        // addClearPlotButton
        addClearButton(fileAccessGroupComposite);
        // addRestartPlotButton
        addRestartButton(fileAccessGroupComposite);
        // addLabelToButtonsGroup
        addLabelToButtonsGroup(fileAccessGroupComposite, Translator.getMessage("datalogger.plot.controls"), 2);
    }

    // Adds Recording Buttons to the Command Bar
    private void addWidgetToPBRecordingGroupComposite(Composite rightComposite) {
        // Five columns for the five playback buttons; the group label spans all five. Only the two
        // step buttons are kept in fields, for their public getters.
        Composite fileAccessGroupComposite = createButtonComposite(rightComposite, 5);
        // addPlayBackwardsRecordingButton
        addPlayBackwardsButton(fileAccessGroupComposite);
        // addStepBackwardsRecordingButton
        playStepBackwardsButton = addStepBackwardsButton(fileAccessGroupComposite);
        // addPauseRecordingButton
        addPauseButton(fileAccessGroupComposite);
        // addStepForwardsRecordingButton
        playStepForwardButton = addStepForwardsButton(fileAccessGroupComposite);
        // addPlayForwardsRecordingButton
        addPlayForwardsButton(fileAccessGroupComposite);
        // addLabelToButtonsGroup
        addLabelToButtonsGroup(fileAccessGroupComposite,
                               Translator.getMessage("eventViewer.sessions.event.tools.recording"),
                               5);
    }

    /**
     * Selecting in the drop-down is reported as COMMAND_FILE_NAVIGATION_DROP_DOWN. The tooltip is
     * set on the parent too, so the surrounding area shows it.
     */
    protected Combo addRecordingNavigationDropdownButton(Composite groupComposite) {
        // set this as an instance variable
        recordingNavigationDropDown = addCommandBarDropDownButton(groupComposite, COMMAND_FILE_NAVIGATION_DROP_DOWN);
        recordingNavigationDropDown.setToolTipText(Translator.getMessage("recording.files"));
        recordingNavigationDropDown.getParent().setToolTipText(Translator.getMessage("recording.files"));
        return recordingNavigationDropDown;
    }

    /**
     * @return Returns the recordingNavigationDropDown.
     */
    public Combo getRecordingNavigationDropDown() {
        return recordingNavigationDropDown;
    }

    /**
     * @return Returns the playStepForwardButton instance.
     */
    public ButtonWidget getPlayStepForwardButton() {
        return playStepForwardButton;
    }

    /**
     * @return Returns the playStepBackwardsButton instance.
     */
    public ButtonWidget getPlayStepBackwardsButton() {
        return playStepBackwardsButton;
    }

/**
 * Sets the background color of the command bar depending on whether an archive recording is shown.
 * 
 * @param isArchiveRecording - true if the recording is an archive recording
 */
public void setColorPlaybackCommandBar(boolean isArchiveRecording) {
    // Must run after create(). All three areas get the same color: pale gold for an archive
    // recording, white otherwise.
    leftComposite.setBackground(themeEngine.getColor(isArchiveRecording ? ThemeColor.PALE_GOLD : ThemeColor.WHITE));
    centerComposite.setBackground(themeEngine.getColor(isArchiveRecording ? ThemeColor.PALE_GOLD : ThemeColor.WHITE));
    rightComposite.setBackground(themeEngine.getColor(isArchiveRecording ? ThemeColor.PALE_GOLD : ThemeColor.WHITE));
}
}
