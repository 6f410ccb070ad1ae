/*
 * Shows a dialog with a drop-down of the recordings available for one tool type and, when Retrieve
 * is pressed, sends listeners the recording whose file name matches the chosen text. The
 * constructor builds the content area first, which fills the combo from RecordingUtils and keeps
 * the returned set. It then adds the Retrieve and Cancel buttons, and both of them close the
 * popup. The selected name is matched back against the stored set. Listener notification is queued
 * with Display.asyncExec, so it runs after the popup has already been disposed.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class RetrieveRecordingPopup extends DialogPopup {

    /**
     * Listeners notified by recordingSelected. Because this is an ArrayList, a listener added
     * twice is notified twice, and remove drops only one of those entries.
     */
    private List<RecordingRetrievalListener> listeners = new ArrayList<>();

    /**
     * Filled once by populateSelectionCombo and later searched by file name to turn the combo text
     * back into its recording. It stays null until population runs.
     */
    private Set<RecordingMetaVehicleFile> availableRecordingDataSet;

    /**
     * The associated {@link ToolType}
     */
    private ToolType toolType;

    private ButtonWidget retrieveButton;

    private Combo selectionCombo;


    /**
     * Create a RetrieveRecordingPopup
     * @param toolType - The associated {@link ToolType}
     */
    public RetrieveRecordingPopup(ToolType toolType) {
        // Create the popup and the popup options
        super(new RetrieveSignalSelectionPopupOptions());
        // This must be assigned before createDisplayArea, because populateSelectionCombo passes
        // toolType to RecordingUtils.
        this.toolType = toolType;

        //Create the display area widgets
        createDisplayArea();

        //Create the button area widgets
        createButtonAreaWithSetMarginWidth(2, DisplayScaling.scaleToDpiX(100));
        // buttonsArea exists only after the createButtonAreaWithSetMarginWidth call above, so the
        // button must be created after it.
        retrieveButton = new DefaultRouteButtonWidget(buttonsArea, SWT.NONE);
        retrieveButton.setText(Translator.getMessage("fdt.retrieve"));
        setButtonLayout(retrieveButton);
        retrieveButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                // An SWT.DROP_DOWN combo is editable, so the text may be typed instead of chosen.
                // If the text matches no recording file name, no listener is notified.
                recordingSelected(selectionCombo.getText());
                // The popup is disposed here, before the queued notification runs. The Runnable
                // therefore reads only fields, not widgets.
                dispose();
            }
        });

        // With no recordings, both the combo and Retrieve are disabled, so an empty name is never
        // sent.
        if (selectionCombo.getItemCount() == 0) {
            selectionCombo.setEnabled(false);
            retrieveButton.setEnabled(false);
        }

        ButtonWidget cancelButton = createButton(SWT.NONE, "fdt.cancel");
        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                dispose();
            }
        });

        //Layout the pop-up and repositions
        pack();
        // The popup is packed to its content size, raised above the root composite, and then
        // repositioned.
        moveAbove(getPopupManager().getRootComposite());
        reposition();

    }
    /**
     * Add a new RecordingRetrievalListener
     *
     * @param listener - The new RecordingRetrievalListener
     */
    public void addRecordingRetrievalListener(RecordingRetrievalListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a RecordingRetrievalListener
     *
     * @param listener - The RecordingRetrievalListener to remove
     */
    public void removeRecordingRetrievalListener(RecordingRetrievalListener listener) {
        listeners.remove(listener);
    }

    /**
     * Create the display area for selecting a recording
     */
    private void createDisplayArea() {
        //Create the layout in the dialog client area
        Composite contentArea = getDialogClientArea().getContentsArea();

        // Outer layout: one column with 12-pixel margins scaled to DPI, and no spacing between
        // cells.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        contentArea.setLayout(gridLayout);

        // Content area for the recording selection
        Composite innerContentArea = new Composite(contentArea, SWT.NONE);

        // The inner panel fills the whole content area and takes any extra space in both
        // directions.
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        innerContentArea.setLayoutData(gd);
        innerContentArea.setBackground(theme.getColor(ThemeItem.APP_PANEL_BG_COLOR));

        // Inner layout: one column with 8-pixel margins and 10 pixels of vertical space between
        // the label and the combo.
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(10);
        innerContentArea.setLayout(gridLayout);

        Font retrieveFromDescriptionLabelFont = null;

        // Create the label to describe the retrieve section
        retrieveFromDescriptionLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_BOLD);
        Label retrieveFromDescriptionLabel = new Label(innerContentArea, SWT.NONE);
        retrieveFromDescriptionLabel.setFont(retrieveFromDescriptionLabelFont);
        retrieveFromDescriptionLabel.setText(Translator.getMessage("datalogger.playback.retrieve.popup.select"));
        retrieveFromDescriptionLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        // Set the layout of the label
        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.horizontalAlignment = GridData.FILL;
        gd1.verticalAlignment = SWT.CENTER;
        retrieveFromDescriptionLabel.setLayoutData(gd1);

        //Create the combo box for the available recordings
        selectionCombo = new Combo(innerContentArea, SWT.DROP_DOWN);
        GridData gd2 = new GridData();
        gd2.grabExcessHorizontalSpace = true;
        gd2.horizontalAlignment = GridData.FILL;
        gd2.verticalAlignment = SWT.CENTER;
        selectionCombo.setLayoutData(gd2);
        selectionCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        selectionCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        // This runs last, because it writes into the selectionCombo created just above.
        populateSelectionCombo();
    }

    /**
     * Populate the selection combo box
     */
    private void populateSelectionCombo() {

        //Get the available recording data recording
        availableRecordingDataSet = RecordingUtils.getAvailableRecordingData(toolType, true);

        //Create a list of the file names
        List<String> fileNames = new ArrayList<>();
        // Each recording adds its file name. Duplicate names are kept, and the sort below orders
        // them alphabetically.
        for ( RecordingMetaVehicleFile recordingData : availableRecordingDataSet ) {
            fileNames.add(recordingData.getMetaData().getRecordingFileName());
        }

        // Sort the file names
        Collections.sort(fileNames);

        // Add the sorted recording to the combo GUI
        selectionCombo.setItems(fileNames.toArray(new String[fileNames.size()]));
    }

    /**
     * Notify the listeners of the selected recording
     */
    private void recordingSelected(final String recordingId) {

        // The current SWT display is used to defer the notification. If it is missing or disposed,
        // the selection is silently dropped.
        Display display = Display.getDefault();
        if ( display != null && display.isDisposed() == false ) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {

                    // The null check covers the case where population never assigned the set.
                    if ( availableRecordingDataSet != null ) {

                        //Find selected recording data
                        for ( RecordingMetaVehicleFile recordingData : availableRecordingDataSet ) {
                            // The match is an exact, case-sensitive string comparison on the
                            // recording file name.
                            if ( recordingData.getMetaData().getRecordingFileName().equals(recordingId) ) {

                                //Notify all listeners that a recording was retrieved
                                RecordingRetrievalEvent recordingRetrievalEvent = new RecordingRetrievalEvent( RetrieveRecordingPopup.this, recordingData );
                                RecordingRetrievalEvent.notifyRecordingRetrieval( listeners, recordingRetrievalEvent );
                                // break stops the search at the first match, so each press
                                // notifies at most one recording, even if several share a file
                                // name.
                                break;
                            }
                        }
                    }
                }
            });
        }
    }
}
