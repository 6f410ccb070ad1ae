package com.melbevan.fdt.hmi.powerbalance.livedisplay;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.commandbar.CommandBarWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command bar for the power balance live display.
 *
 */
public class LiveDisplayCommandBar extends CommandBarWidget {

	/** Logger */
	private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayCommandBar.class);

	// Default fade feature available
	private static final int DEFAULT_FADE_AVAILABLE = 1;

	// Button commands
	public static final int COMMAND_CLEAR 			= 9;
	public static final int COMMAND_MANUAL_INJECTOR = 10;
	public static final int COMMAND_FADE_HISTORICAL = 11;
	public static final int COMMAND_RECORD			= 12;
	public static final int COMMAND_LOG_DATA		= 13;
	public static final int COMMAND_ABORT			= 14;
	public static final int COMMAND_START_BUTTON	= 15;
	public static final int COMMAND_SHOWINFORMATION = 16;

	// Buttons images
	private Image clearImage;
	private Image infoImage;
	private Image fadeHistoricalImage;
	private Image manualInjectorImage;
	private Image manualInjectorOnImage;
	private ButtonWidget fadeHistoricalButton;
	private ButtonWidget manualInjectorButton;
	private ButtonWidget startButton;
	private ButtonWidget clearButton;
	private ButtonWidget infoButton;

	private Image recordImage;
	private Image recordOnImage;
	private Image logDataImage;

	private ButtonWidget recordButton;
	private ButtonWidget abortButton;
	private Image abortImage;
	private ButtonWidget logDataButton;

	private volatile boolean recording = false;
	private volatile Thread recordingBlinkAnimationThread = null;
	private Label pbName;

	private static final String PB_BLINKY_THREAD_NAME = "PB_BLINKY";

	private boolean finishRecording = true;
	private boolean manualInjectorDiesel = false;

	/**
	 * Constructs a new instance of this class given its parent and a style
	 * value describing its behaviour and appearance.
	 *
	 * @param parent
	 *            a widget which will be the parent of the new instance (cannot
	 *            be null)
	 * @param style
	 *            the style of widget to construct
	 * @param injControl
	 *            <code>true</code> if the manual injector button is to be
	 *            disabled
	 *
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
	 *                </ul>
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the parent</li>
	 *                </ul>
	 *
	 * @see SWT
	 * @see Widget#checkSubclass()
	 * @see Widget#getStyle()
	 */
	public LiveDisplayCommandBar(final Composite parent, final int style, final boolean injControl) {
		super(parent, style);

		// When true the manual injector button is disabled here and setRecording never re-enables
		// it.
		manualInjectorDiesel = injControl;
		// Create a composite to hold another composite which will be added in
		// the centre of the command bar
		Composite centerComposite = getComposite(SWT.CENTER, 1);
		addTitleGroupComposite(centerComposite);

		// Create a composite to hold another composite which will be added on
		// the right hand side of the command bar
		Composite rightComposite = getComposite(SWT.RIGHT, 8);
		addSeparator(rightComposite);

		// Add buttons in PB plot control group composite to right composite
		addWidgetToPBPlotControlGroupComposite(rightComposite, injControl);

		// Add separator between groups
		addSeparator(rightComposite);

		// Add buttons in PB recording group composite to right composite
		addWidgetToPBRecordingGroupComposite(rightComposite);

		// Add separator between groups
		addSeparator(rightComposite);

		// Add buttons in PB information group composite to right composite
		addWidgetToPBInformationGroupComposite(rightComposite);

		// Add separator between groups
		addSeparator(rightComposite);

		// Add a DisposeListener to this widget
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent e) {
				liveDisplayCommandBarWidgetDisposed();
			}
		});

	}

	/**
	 * Add group of title related buttons to the given composite.
	 * 
	 * @param composite
	 *            the composite.
	 */
	private void addTitleGroupComposite(Composite composite) {
		Composite plotControlComposite = createButtonComposite(composite, 2);

		// The trailing spaces pad the initial title; updateManualInjector and setRecording later
		// replace it with other messages.
		pbName = addLargeLabel(plotControlComposite, true,
				Translator.getMessage("powerbalance.livedisplay") + "                      ", null, -1, -1);
		// The start button stays hidden until setVisibleForStartButton(true) is called.
		startButton = addCommandBarButton(plotControlComposite, false, "Start", null, -1, COMMAND_START_BUTTON);
		startButton.setVisible(false);
	}

	/**
	 * Add group of buttons to the given composite specific to the PB Plot
	 * Control features.
	 * 
	 * @param composite
	 *            the composite.
	 */
	private void addWidgetToPBPlotControlGroupComposite(Composite composite, boolean fuelMass) {

		Composite plotControlComposite = createButtonComposite(composite, 3);

		// -------------------------------------------------------------------------------------------------
		// Clear display button
		// -------------------------------------------------------------------------------------------------
		clearImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-clear-enable-alt3.png");

		clearButton = addCommandBarButton(plotControlComposite, true, null, clearImage, -1, COMMAND_CLEAR);
		clearButton.setToolTipText(Translator.getMessage("application.command.clearDisplay"));
		// Determine whether the fade historical button should be displayed
		// based on a property setting
		boolean fadeAvailable = (PropertyManager.getIntProperty("power.balance.fade.available",
				DEFAULT_FADE_AVAILABLE) != 0);
		LOG.info("Fade available: " + fadeAvailable);

		if (fadeAvailable) {
			// -------------------------------------------------------------------------------------------------
			// Fade historical data button
			// -------------------------------------------------------------------------------------------------
			fadeHistoricalImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-fade-historical.png");
			fadeHistoricalButton = addCommandBarButton(plotControlComposite, true, null, fadeHistoricalImage, -1,
					COMMAND_FADE_HISTORICAL);
			fadeHistoricalButton.setToolTipText(Translator.getMessage("powerbalance.tip.fadehistorical"));
			fadeHistoricalButton.setDepressedEnabled(false);
		}

		manualInjectorImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-manual-injector.png");
		manualInjectorOnImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-manual-injector-on.png");

		// -------------------------------------------------------------------------------------------------
		// Manual injector button
		// -------------------------------------------------------------------------------------------------
		manualInjectorButton = addCommandBarButton(plotControlComposite, true, null, manualInjectorImage, -1,
				COMMAND_MANUAL_INJECTOR);
		manualInjectorButton.setToolTipText(Translator.getMessage("powerbalance.tip.manualinjector"));
		manualInjectorButton.setDepressedEnabled(false);
		if (manualInjectorDiesel) {
			manualInjectorButton.setEnabled(false);
		}

		// The log data image and button exist only when Common.logData() is true. The dispose
		// handler and updateButtonsStatus repeat this check before touching them.
		if (Common.logData()) {
			logDataImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-log-data.png");
			// -------------------------------------------------------------------------------------------------
			// Log data button
			// -------------------------------------------------------------------------------------------------
			logDataButton = addCommandBarButton(SWT.RIGHT, true, null, logDataImage, -1, COMMAND_LOG_DATA);
			logDataButton.setToolTipText(Translator.getMessage("application.status.logdata"));
			addSpacer(SWT.LEFT, 4);
		}
		// The group label spans the three columns for clear, fade and manual injector.
		addLabelToButtonsGroup(plotControlComposite, Translator.getMessage("datalogger.plot.controls"), 3);
	}

	/**
	 * Add group of buttons to the given composite specific to the PB Recording
	 * features.
	 * 
	 * @param composite
	 *            the composite.
	 */
	private void addWidgetToPBRecordingGroupComposite(Composite composite) {

		Composite plotControlComposite = createButtonComposite(composite, 2);

		recordImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-record-alt3.png");
		recordOnImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-record-on-alt3.png");

		// -------------------------------------------------------------------------------------------------
		// Record button
		// -------------------------------------------------------------------------------------------------
		recordButton = addCommandBarButton(plotControlComposite, true, null, recordImage, -1, COMMAND_RECORD);
		recordButton.setToolTipText(Translator.getMessage("datalogger.tip.recordlivedisplay"));

		// -------------------------------------------------------------------------------------------------
		// Abort button
		// -------------------------------------------------------------------------------------------------
		abortButton = addCommandBarButton(plotControlComposite, false, Translator.getMessage("recording.cancel"), null,
				-1, COMMAND_ABORT);
		abortButton.getParent().setToolTipText(Translator.getMessage("playback.confirm.delete.title"));
		abortButton.setToolTipText(Translator.getMessage("playback.confirm.delete.title"));
		// Abort stays disabled until setRecording(true) enables it.
		abortButton.setEnabled(false);

		addLabelToButtonsGroup(plotControlComposite, Translator.getMessage("eventViewer.sessions.event.tools.recording"),
				2);
	}

	/**
	 * Add group of buttons to the given composite specific to the Information
	 * features.
	 * 
	 * 
	 * @param composite
	 *            the composite.
	 */
	private void addWidgetToPBInformationGroupComposite(Composite composite) {

		Composite plotControlComposite = createButtonComposite(composite, 1);
		infoImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-information-alt3.png");

		// -------------------------------------------------------------------------------------------------
		// Information button
		// -------------------------------------------------------------------------------------------------
		infoButton = addCommandBarButton(plotControlComposite, true, null, infoImage, -1, COMMAND_SHOWINFORMATION);
		infoButton.setToolTipText(Translator.getMessage("application.status.information"));

		addLabelToButtonsGroup(plotControlComposite, Translator.getMessage("application.status.information"), 1);

	}

	/**
	 * Dispose of images on widget disposal.
	 */
	private void liveDisplayCommandBarWidgetDisposed() {
		// SWT images hold native resources that are not released with the widgets, so each image
		// created above is disposed here. The null and logData checks must match the conditions
		// under which the images were created.
		clearImage.dispose();

		if (Common.logData()) {
			logDataImage.dispose();
		}

		if (fadeHistoricalImage != null) {
			fadeHistoricalImage.dispose();
		}
		manualInjectorImage.dispose();
		manualInjectorOnImage.dispose();
		recordImage.dispose();
		recordOnImage.dispose();
		infoImage.dispose();
	}

	@Override
	public void themeChanged(final ThemeEngineEvent e) {
		super.themeChanged(e);
		// layout(true, true) discards cached sizes in every descendant, so the bar takes the sizes
		// of the new theme.
		getParent().layout(true, true);
	}

	/**
	 * Sets the manual injector button selection state to the given value.
	 * 
	 * @param widgetSelected
	 *            the new selection state (<code>true</code> indicates the button
	 *            is selected).
	 */
	public void updateManualInjector(final boolean widgetSelected) {
		manualInjectorButton.setSelectionState(widgetSelected);
		// Recording is blocked while the manual injector is selected. The branch below reads this
		// state back, so it follows widgetSelected.
		recordButton.setEnabled(!widgetSelected);
		abortButton.setEnabled(false);
		String addition = "";
		// "**" is appended only when rc.pb.mml.override parses as true and add.idx equals "2293".
		// If add.idx is absent, equals returns false.
		if (Boolean.parseBoolean(System.getProperty("rc.pb.mml.override", "false"))
				&& "2293".equals(System.getProperty("add.idx"))) {
			addition = "**";
		}
		if (!recordButton.getEnabled()) {
			pbName.setText(Translator.getMessage("powerbalance.manualinjector") + addition);
			manualInjectorButton.setImage(manualInjectorOnImage);
		} else {
			pbName.setText("                  " + Translator.getMessage("powerbalance.livedisplay") + addition);
			manualInjectorButton.setImage(manualInjectorImage);
		}

	}

	/**
	 * Sets the fade historical button selection state to the given value.
	 * 
	 * @param widgetSelected
	 *            the new selection state (<code>true</code> indicates the button
	 *            is selected).
	 */
	public void updateFadeHistorical(final boolean widgetSelected) {
		fadeHistoricalButton.setSelectionState(widgetSelected);
	}
	
	
	public void setVisibleForStartButton(final boolean visibility)
	{
		startButton.setVisible(visibility);
	}

	/**
	 * Sets if currently recording live display.
	 * 
	 * @param recording
	 *            sets if currently recording
	 */
	public void setRecording(boolean recording) {
		this.recording = recording;

		// Both branches skip the widget updates once the record button is disposed. The flag above
		// is still stored.
		if (recording && !recordButton.isDisposed()) {
			// finishRecording is read by blinkRecordButton on the UI thread to decide the final
			// image.
			finishRecording = false;
			pbName.setText(Translator.getMessage("recording.running"));
			recordButton.setEnabled(false);
			abortButton.setEnabled(true);
			// The null check keeps repeated setRecording(true) calls from starting a second blink
			// thread.
			if (recordingBlinkAnimationThread == null) {
				recordingBlinkAnimationThread = new HmiThread(new Runnable() {

					@Override
					public void run() {
						// The loop ends when recording becomes false or the thread is replaced. An
						// interrupt just cuts the 250 ms sleep short. Each pass toggles the image, so one on/off cycle
						// takes about 500 ms.
						while (LiveDisplayCommandBar.this.recording
								&& LiveDisplayCommandBar.this.recordingBlinkAnimationThread == Thread.currentThread()) {
							try {
								blinkRecordButton();
								Thread.sleep(250);

							} catch (InterruptedException e) {
								// The recording stopped suddenly.
							}
						}
					}
				}, PB_BLINKY_THREAD_NAME);

				recordingBlinkAnimationThread.start();
			}
		} else {
			if (!recordButton.isDisposed()) {
				finishRecording = true;
				// stopBlinkyThread clears the reference, so the next setRecording(true) starts a
				// fresh blink thread.
				stopBlinkyThread();
	
				pbName.setText(Translator.getMessage("powerbalance.livedisplay"));
				abortButton.setEnabled(false);
				recordButton.setEnabled(true);
				// Restores the idle image in case the last blink left the "on" image showing.
				recordButton.setImage(recordImage);
			}
		}
		// The manual injector is locked while recording, except when injControl has already
		// disabled it for good.
		if (!manualInjectorDiesel) {
			manualInjectorButton.setEnabled(!recording);
		}

	}

	/**
	 * Runs on the blink thread. syncExec moves the widget access onto the UI thread and blocks the
	 * caller until it has run.
	 */
	private void blinkRecordButton() {
		Display display = Display.getDefault();
		if (display != null && !display.isDisposed()) {
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					if (!recordButton.isDisposed()) {
						Image currentImage = recordButton.getImage();
						Image newImage = (currentImage == recordImage) ? recordOnImage : recordImage;
						recordButton.setImage(newImage);
						// If recording finished while this was queued, the idle image overrides
						// the toggle just made.
						if (finishRecording) {
							recordButton.setImage(recordImage);
						}
					}
				}
			});
		}
	}

	/**
	 * Can be called from any thread. asyncExec returns before the buttons change state.
	 */
	public void updateButtonsStatus(final boolean isRecording) {
		Display display = Display.getDefault();
		if (display != null && !display.isDisposed()) {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (LiveDisplayCommandBar.this.isDisposed()) {
						return;
					}

					// The fade historical button only exists when the fade feature is available
					if (fadeHistoricalButton != null) {
						fadeHistoricalButton.setEnabled(!isRecording);
					}
					if (Common.logData() && !logDataButton.isDisposed()) {

						logDataButton.setEnabled(!isRecording);
						clearButton.setEnabled(!isRecording);
					} else {

						clearButton.setEnabled(!isRecording);

					}
				}
			});
		}
	}

	private void stopBlinkyThread() {

		// Interrupts only a live thread. The reference is dropped either way.
		if (recordingBlinkAnimationThread != null && recordingBlinkAnimationThread.isAlive()) {
			recordingBlinkAnimationThread.interrupt();
		}
		recordingBlinkAnimationThread = null;

	}

}
