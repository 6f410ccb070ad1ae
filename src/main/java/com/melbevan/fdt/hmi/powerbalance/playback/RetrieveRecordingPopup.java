package com.melbevan.fdt.hmi.powerbalance.playback;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultRouteButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.tools.common.playback.RecordingRetrievalEvent;
import com.melbevan.fdt.hmi.tools.common.playback.RecordingRetrievalListener;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.otx.services.vehicle.file.ToolType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RetrieveRecordingPopup allows user to choose from list of valid PowerBalance recordings to Retrieve.
 */
public class RetrieveRecordingPopup extends DialogPopup {

	/**
	 * Transient Logger.
	 */
	private static final transient Logger LOG = LoggerFactory.getLogger(RetrieveRecordingPopup.class);

	private ButtonWidget retrieveButton;
	private Combo selectionCombo;
	private List<RecordingRetrievalListener> listeners;

	private Set<RecordingMetaVehicleFile> availableRecordingDataSet;

	/**
	 * RetrieveRecordingPopup constructor.
	 */
	public RetrieveRecordingPopup() {
		super(new RetrieveSignalSelectionPopupOptions());

		listeners = new ArrayList<RecordingRetrievalListener>();

		/* Layout popup. */
		createDisplayArea();
		// createDisplayArea ran first, so selectionCombo already exists and is filled when the
		// empty check below reads its item count.
		createButtonAreaWithSetMarginWidth(2, DisplayScaling.scaleToDpiX(100));

		/* Retrieve button */
		retrieveButton = new DefaultRouteButtonWidget(buttonsArea, SWT.NONE);
		retrieveButton.setText(Translator.getMessage("fdt.retrieve"));
		setButtonLayout(retrieveButton);
		retrieveButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent me) {
				// The combo is SWT.DROP_DOWN without READ_ONLY, so it is editable. Text that
				// matches no recording file name notifies nobody. The handover is queued with
				// asyncExec and runs after dispose() below. It reads only fields, not widgets, so
				// disposal does not stop it.
				recordingSelected(selectionCombo.getText());
				// Close the popup once the selection has been handed over.
				dispose();
			}
		});
		/* Disable Retrieve button if no recordings were found and populated to the selection combo. */
		if (selectionCombo.getItemCount() == 0) {
			// With no recordings, both the combo and Retrieve are disabled, so only Cancel can
			// close the popup.
			selectionCombo.setEnabled(false);
			retrieveButton.setEnabled(false);
		}

		/* Cancel button. */
		ButtonWidget cancelButton = createButton(SWT.NONE, "fdt.cancel");
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent me) {
				dispose();
			}
		});

		// The popup is packed first so that it has its final size before it is moved and
		// repositioned.
		pack();
		/* Popup displayed above root composite. */
		moveAbove(getPopupManager().getRootComposite());
		reposition();
	}

	/**
	 * Adds an RecordingRetrievalListener to invoke events from this popup.
	 *
	 * @param listener Listener to add.
	 */
	public void addRecordingRetrievalListener(RecordingRetrievalListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes an RecordingRetrievalListener to invoke events from this popup.
	 *
	 * @param listener Listener to remove.
	 */
	public void removeRecordingRetrievalListener(RecordingRetrievalListener listener) {
		listeners.remove(listener);
	}

	private void createDisplayArea() {

		// Get the content area to lay out popup components on.
		Composite contentArea = getDialogClientArea().getContentsArea();

		// Setup the GridLayout
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		// Sizes go through DisplayScaling so margins and spacing keep their proportions on
		// high-DPI displays.
		gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
		gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
		gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
		gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
		contentArea.setLayout(gridLayout);

		// Panel under header.
		Composite innerContentArea = new Composite(contentArea, SWT.NONE);
		final GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		innerContentArea.setLayoutData(gd);
		innerContentArea.setBackground(theme.getColor(ThemeItem.APP_PANEL_BG_COLOR));

		// Lay out fields on panel.
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
		gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
		gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
		gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(10);
		innerContentArea.setLayout(gridLayout);

		// Description row 1.
		Label retrieveFromDescriptionLabel = new Label(innerContentArea, SWT.NONE);
		// Font relative to ThemeEngine.
		retrieveFromDescriptionLabel.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_BOLD));
		retrieveFromDescriptionLabel.setText(Translator.getMessage("datalogger.playback.retrieve.popup.select"));
		retrieveFromDescriptionLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		GridData gd1 = new GridData();
		gd1.grabExcessHorizontalSpace = true;
		gd1.horizontalAlignment = SWT.FILL;
		gd1.verticalAlignment = SWT.CENTER;
		retrieveFromDescriptionLabel.setLayoutData(gd1);

		// Selection combo. READ_ONLY limits it to the listed recordings, so no free text can be typed.
		selectionCombo = new Combo(innerContentArea, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gd2 = new GridData();
		gd2.grabExcessHorizontalSpace = true;
		gd2.horizontalAlignment = SWT.FILL;
		gd2.verticalAlignment = SWT.CENTER;
		selectionCombo.setLayoutData(gd2);
		selectionCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		selectionCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

		populateSelectionCombo();
	}

	/**
	 * Retrieve the available PowerBalance Recordings and populate the
	 * Recording Selection combo box with their sorted file names.
	 */
	private void populateSelectionCombo() {
		availableRecordingDataSet = RecordingUtils.getAvailableRecordingData(ToolType.PB, true);

		List<String> fileNames = new ArrayList<String>();
		for (RecordingMetaVehicleFile recordingData : availableRecordingDataSet) {
			fileNames.add(recordingData.getMetaData().getRecordingFileName());
		}
		// Sorting gives the list a fixed order that does not depend on the set's iteration order.
		// The natural String order is case-sensitive: "Zeta" sorts before "alpha".
		Collections.sort(fileNames);

		selectionCombo.setItems(fileNames.toArray(new String[fileNames.size()]));
	}

	/**
	 * Parses down the Retrieved Recording Collection to extract the Retrieved
	 * recording data package that matches the id selected in the List.
	 *
	 * @param recordingId Name of Recording as it appeared in selection list.
	 */
	private void recordingSelected(final String recordingId) {
		Display display = Display.getDefault();
		// If there is no usable default display, the selection is dropped and no listener is
		// notified.
		if ((display != null) && (!display.isDisposed())) {			
			display.asyncExec(new Runnable() {                                             
				@Override
				public void run() {
					// Extract the Retrieved Recording Data that matches the user's selection.
					if (availableRecordingDataSet != null) {
						for (final RecordingMetaVehicleFile recordingData : availableRecordingDataSet) {
							// The match is an exact, case-sensitive comparison of file names. If
							// two entries share a name, only the first one met in set iteration
							// order is sent.
							if (recordingData.getMetaData().getRecordingFileName().equals(recordingId)) {
								RecordingRetrievalEvent recordingRetrievalEvent = 
										new RecordingRetrievalEvent(RetrieveRecordingPopup.this, recordingData);
								RecordingRetrievalEvent.notifyRecordingRetrieval(listeners, recordingRetrievalEvent);
								// No need to continue looping.
								break;
							}
						}
					}
				}
			});
		}
	}
}
