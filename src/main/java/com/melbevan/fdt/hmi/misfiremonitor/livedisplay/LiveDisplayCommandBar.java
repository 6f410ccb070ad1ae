/*
 * Builds the live display command bar and keeps its buttons in step with the recording state. The
 * constructor adds a title group with a hidden start button, then plot controls, recording
 * controls and an information button, with a separator between and after the groups. Each button
 * carries one of the COMMAND_* ids. Callers drive it through setRecording, updateButtonsStatus,
 * updateFadeHistorical and updateAutoRecordButton. setRecording(true) starts a background thread
 * that flips the record image while the volatile recording flag is true and that thread is still
 * the registered one. Images made during construction are disposed when the bar is disposed.
 */
package com.melbevan.fdt.hmi.misfiremonitor.livedisplay;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.commandbar.CommandBarWidget;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveDisplayCommandBar extends CommandBarWidget {
	private static final transient Logger LOG = LoggerFactory.getLogger(LiveDisplayCommandBar.class);

	/**
	 * Used when the property power.balance.fade.available is absent; any nonzero value shows the
	 * fade button, so 0 hides it and 1 or 2 show it.
	 */
	private static final int DEFAULT_FADE_AVAILABLE = 1;

	// all buttons need to have specific IDs
	public static final int COMMAND_CLEAR = 9;

	public static final int COMMAND_MANUAL_INJECTOR = 10;

	public static final int COMMAND_FADE_HISTORICAL = 11;

	public static final int COMMAND_RECORD = 12;
	public static final int COMMAND_LOG_DATA = 13;
	public static final int COMMAND_ABORT  = 14;
	public static final int COMMAND_AUTORECORD  = 15;
	public static final int COMMAND_START  = 16;
	public static final int COMMAND_INFO_BUTTON  = 17;

	// button images
	private Image clearImage;

	private Image fadeHistoricalImage;

	private ButtonWidget fadeHistoricalButton;

	private Image recordImage;

	private Image recordOnImage;

	private Image logDataImage;

	private Image infoImage;

	private ButtonWidget recordButton;

	private ButtonWidget abortButton;
	
	private ButtonWidget autoRecordButton;

	private ButtonWidget logDataButton;

	private ButtonWidget startButton;

	private ButtonWidget infoButton;

	/**
	 * Volatile so the blink thread sees the value setRecording writes on another thread and leaves
	 * its loop once it turns false.
	 */
	private volatile boolean recording = false;

	
	/**
	 * The blink loop keeps running only while this field still points at its own thread, so
	 * setting it to null or to a new thread ends the old loop.
	 */
	private volatile Thread recordingBlinkAnimationThread = null;

	private Label mmName;
	
	private ButtonWidget clearButton;

	private static final String MM_BLINKY_THREAD_NAME = "MM_BLINKY";

	/**
	 * Read inside the UI runnable of blinkRecordButton; once true, each pending flip is undone so
	 * the button ends on recordImage.
	 */
	private boolean finishRecording = true;
		
	/**
	 * Constructor of LiveDisplayCommandBar.
	 * 
	 * @param parent the parent 
	 * @param style bit-wise OR of widget styles
	 */	
	public LiveDisplayCommandBar(Composite parent, int style) {
		super(parent, style);

		Composite centerComposite = getComposite(16777216, 1);
		addTitleGroupComposite(centerComposite);

		Composite rightComposite = getComposite(131072, 7);
		addSeparator(rightComposite);
		addWidgetToPBPlotControlGroupComposite(rightComposite);
		addSeparator(rightComposite);
		addWidgetToPBRecordingGroupComposite(rightComposite);
		addSeparator(rightComposite);
		addWidgetToMMInformationGroupComposite(rightComposite);
		
		addSeparator(rightComposite);

		// Frees the images created by the group builders when SWT disposes this bar.
		addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				LiveDisplayCommandBar.this.widgetDisposed(e);
			}

		});
	}

	private void addTitleGroupComposite(Composite composite) {
		Composite plotControlComposite = createButtonComposite(composite, 2);

		// setRecording later swaps this title between the running message and the live display
		// message.
		mmName = addLargeLabel(plotControlComposite, true, Translator.getMessage("powerbalance.livedisplay") + "                      ", null, -1, -1);
		
		startButton = addCommandBarButton(plotControlComposite, false, "Start", null, -1, COMMAND_START);
		startButton.setToolTipText("Start");
		// Stays hidden until a caller passes true to setVisibleForStartButton.
		startButton.setVisible(false);

	}

	/**
	 *  Create the group for the PowerBalance Plot Control
	 * @param composite the parent composite
	 */
	private void addWidgetToPBPlotControlGroupComposite(Composite composite) {
		Composite plotControlComposite = createButtonComposite(composite, 2);

		// Create the Clear Button
		clearImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-clear-enable-alt3.png");
		clearButton = addCommandBarButton(plotControlComposite, true, null, clearImage, -1, COMMAND_CLEAR);
		clearButton.setToolTipText(Translator.getMessage("application.command.clearDisplay"));

		// Create the Fade button
		boolean fadeAvailable = PropertyManager.getIntProperty("power.balance.fade.available", DEFAULT_FADE_AVAILABLE) != 0;
		LOG.info("Fade available: " + fadeAvailable);

		if (fadeAvailable) {
			fadeHistoricalImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-fade-historical.png");
			fadeHistoricalButton = addCommandBarButton(plotControlComposite, true, null, fadeHistoricalImage, -1, COMMAND_FADE_HISTORICAL);
			fadeHistoricalButton.setToolTipText(Translator.getMessage("powerbalance.tip.fadehistorical"));
			fadeHistoricalButton.setDepressedEnabled(false);

		}

		// The same Common.logData() check guards widgetDisposed and updateButtonsStatus, so
		// logDataImage and logDataButton are used only when this branch ran.
		if (Common.logData()) {
			// Create the Log Data Button
			logDataImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-log-data.png");
			logDataButton = addCommandBarButton(131072, true, null, logDataImage, -1, COMMAND_LOG_DATA);
			logDataButton.setToolTipText(Translator.getMessage("application.status.logdata"));
			addSpacer(16384, 4);
		}

		addLabelToButtonsGroup(plotControlComposite, Translator.getMessage("datalogger.plot.controls"), 2);
	}
	
	private void addWidgetToMMInformationGroupComposite(Composite composite) {
		Composite plotControlComposite = createButtonComposite(composite, 1);

		infoImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-information-alt3.png");
		infoButton = addCommandBarButton(plotControlComposite, true, null, infoImage, -1, COMMAND_INFO_BUTTON);
		infoButton.setToolTipText(Translator.getMessage("application.status.information"));

		addLabelToButtonsGroup(plotControlComposite, Translator.getMessage("application.status.information"), 1);
	}

	/**
	 *  Create the PowerBalance recording group
	 * @param composite the parent composite
	 */
	private void addWidgetToPBRecordingGroupComposite(Composite composite) {
		Composite plotControlComposite = createButtonComposite(composite, 3);

		// Create the Record Button
		recordImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-record-alt3.png");
		recordOnImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-record-on-alt3.png");
		recordButton = addCommandBarButton(plotControlComposite, true, null, recordImage, -1, COMMAND_RECORD);
		recordButton.setToolTipText(Translator.getMessage("datalogger.tip.recordlivedisplay"));

		// Create the auto record toggle
		autoRecordButton = addCommandBarButton(plotControlComposite, false, Translator.getMessage("autoRecordDisable"), null, -1, COMMAND_AUTORECORD);
		autoRecordButton.getParent().setToolTipText(Translator.getMessage("autoRecordDisable"));
		autoRecordButton.setToolTipText(Translator.getMessage("autoRecordDisable"));
		autoRecordButton.setEnabled(true);
		autoRecordButton.setDepressedEnabled(false);
		
		// Captured before any green is applied, so updateAutoRecordButton can restore the original
		// look when auto-record is turned off.
		defautoRecordColor = autoRecordButton.getBackground();

		// Create the Abort Button
		abortButton = addCommandBarButton(plotControlComposite, false, Translator.getMessage("recording.cancel"), null, -1, COMMAND_ABORT);
		abortButton.getParent().setToolTipText(Translator.getMessage("playback.confirm.delete.title"));
		abortButton.setToolTipText(Translator.getMessage("playback.confirm.delete.title"));
		// Starts disabled; setRecording(true) enables it and setRecording(false) disables it
		// again.
		abortButton.setEnabled(false);

		addLabelToButtonsGroup(plotControlComposite, Translator.getMessage("eventViewer.sessions.event.tools.recording"), 3);
	}

	/**
	 * clearImage, recordImage, recordOnImage and infoImage always exist after construction; the log data and
	 * fade images exist only under their conditions.
	 */
	private void widgetDisposed(DisposeEvent e) {
		clearImage.dispose();

		if (Common.logData()) {
			logDataImage.dispose();
		}

		// Null when the fade property was 0, because the fade group was then never built.
		if (fadeHistoricalImage != null) {
			fadeHistoricalImage.dispose();
		}
		recordImage.dispose();
		recordOnImage.dispose();
		infoImage.dispose();
	}

	@Override
	public void themeChanged(ThemeEngineEvent e) {
		super.themeChanged(e);

		// Re-lays out the parent and all its descendants after the theme has been applied to this
		// bar.
		getParent().layout(true, true);
	}

	public void updateFadeHistorical(boolean widgetSelected) {
		// fadeHistoricalButton exists only when fading is available, so this must be called only
		// in that case.
		fadeHistoricalButton.setSelectionState(widgetSelected);
	}
	
	public void setVisibleForStartButton(boolean visibility) {
		this.startButton.setVisible(visibility);
	}

	/**
	 * Changes widgets directly, so it must run on the UI thread. The flag is stored first, even
	 * when the record button is already disposed.
	 */
	public void setRecording(boolean recording) {
		this.recording = recording;

		if (recording) {
			if (!recordButton.isDisposed()) {
				finishRecording = false;
				this.recordButton.setEnabled(false);
				this.abortButton.setEnabled(true);

				mmName.setText(Translator.getMessage("recording.running"));
				
				// Only start a blinky thread if one hasn't already been started!
				if (this.recordingBlinkAnimationThread == null) {
					this.recordingBlinkAnimationThread = new HmiThread(new Runnable() {
						@Override
						public void run() {
							// Two exit conditions: recording set to false, or stopBlinkyThread
							// clearing the field so it no longer matches this thread.
							while (LiveDisplayCommandBar.this.recording
									&& LiveDisplayCommandBar.this.recordingBlinkAnimationThread == Thread.currentThread()) {
								try {
									blinkRecordButton();
									// One flip every 250 ms gives a full off/on cycle of 500 ms.
									// An interrupt from stopBlinkyThread ends the sleep early and
									// the loop condition is then checked again.
									Thread.sleep(250);
								} catch (InterruptedException e) {
									// Stop spurious exceptions
								}
							}
						}
					}, MM_BLINKY_THREAD_NAME);
					this.recordingBlinkAnimationThread.start();
				}
			}
		} else {
			if (!recordButton.isDisposed()) {
				finishRecording = true;
				// The thread is stopped before the image is reset, so a later flip does not
				// overwrite the reset image.
				stopBlinkyThread();
				mmName.setText(Translator.getMessage("powerbalance.livedisplay"));
				abortButton.setEnabled(false);
				this.recordButton.setEnabled(true);
				// The blink may have stopped on recordOnImage, so the idle image is set here.
				this.recordButton.setImage(this.recordImage);
			}
		}
	}
	
	private void blinkRecordButton() {
		Display display = Display.getDefault();

		if (display != null && !display.isDisposed()) {
			// syncExec blocks the blink thread until the UI thread has run the flip, so each 250
			// ms pause starts after the image has changed.
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					
					
					if (!recordButton.isDisposed()) {
						Image currentImage = recordButton.getImage();
						
						
						// Alternates between the two images by reference: recordImage becomes
						// recordOnImage, and any other image becomes recordImage.
						Image newImage = currentImage == recordImage ? recordOnImage : recordImage;
						
						recordButton.setImage(newImage);
						
						// Covers a flip that was queued just before recording stopped: the image
						// is put back to recordImage at once.
						if (finishRecording) {
							recordButton.setImage(recordImage);
						}
					}
				}
			});
			
		}
				
	}
	
	private Color defautoRecordColor;
	

	/**
	 * Uses asyncExec, so it may be called from any thread; while recording, the fade, log data and
	 * clear buttons are disabled, and they are enabled again afterwards.
	 */
	public void updateButtonsStatus(final boolean isRecording) {
		Display display = Display.getDefault();
		
		if (display != null && !display.isDisposed()) {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					// The bar can be disposed between the call and the moment the queued runnable
					// runs.
					if (LiveDisplayCommandBar.this.isDisposed()) {
						return;
					}
					// The fade button only exists when fading is available
					if (fadeHistoricalButton != null) {
						fadeHistoricalButton.setEnabled(!isRecording);
					}
					// The clear button gets the same state in both branches; the log data button
					// is touched only when it was created.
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
		// Only a live thread is interrupted, but the field is cleared in every case, so the next
		// setRecording(true) starts a fresh thread.
		if (recordingBlinkAnimationThread != null && recordingBlinkAnimationThread.isAlive()) {
			recordingBlinkAnimationThread.interrupt();
		}
		
		recordingBlinkAnimationThread = null;
	}

	/**
	 * Selected shows the enable text in green for the selected and hover colours; deselected shows
	 * the disable text and puts back the background saved at construction.
	 */
	public void updateAutoRecordButton(boolean widgetSelected) {
		autoRecordButton.setSelectionState(widgetSelected);
		
		ThemeEngine theme = ThemeEngine.getInstance();
		
		if (widgetSelected) {
			autoRecordButton.setText(Translator.getMessage("autoRecordEnable"));	
			autoRecordButton.setSelectedColor(theme.getColor(ThemeColor.GREEN));
			autoRecordButton.setHoverColor(theme.getColor(ThemeColor.GREEN));
		} else {
			autoRecordButton.setText(Translator.getMessage("autoRecordDisable"));
			autoRecordButton.setSelectedColor(defautoRecordColor);
			autoRecordButton.setHoverColor(defautoRecordColor);
		}
		
	}

}
