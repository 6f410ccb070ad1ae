/*
 * Shows a dialog listing the recordings that RecordingUtils returns for ToolType.MF, and reports
 * the chosen one to registered listeners. The constructor builds the content area, fills and sorts
 * the combo, adds the retrieve and cancel buttons, then sizes and places the popup. Pressing
 * retrieve reads the combo text, queues a lookup on the UI thread and disposes the popup. The
 * lookup matches that text against the stored recording set and sends a RecordingRetrievalEvent to
 * the listener list. Listeners can only be added after construction, and they receive the event
 * only if added before the queued lookup runs.
 */
package com.melbevan.fdt.hmi.misfiremonitor.playback;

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
 * Popup for selecting a misfire monitor recording to retrieve.
 * 
 * 
 */
public class RetrieveRecordingPopup extends DialogPopup {

    private static final Logger LOG = LoggerFactory.getLogger(RetrieveRecordingPopup.class);

    private ButtonWidget retrieveButton;

    private Combo selectionCombo;

    /**
     * The lookup reads this list when it runs, not when retrieve is pressed. add does not check
     * for duplicates, so the same listener can be registered more than once.
     */
    private List<RecordingRetrievalListener> listeners =
            new ArrayList<RecordingRetrievalListener>();

    /**
     * Filled by populateSelectionCombo and searched later by the queued lookup, so it must hold
     * the same recordings the combo lists.
     */
    private Set<RecordingMetaVehicleFile> availableRecordingDataSet;

    /**
     * The combo is filled inside createDisplayArea, so the empty check below sees the real item
     * count.
     */
    public RetrieveRecordingPopup() {
        super(new RetrieveSignalSelectionPopupOptions());

        createDisplayArea();

        // Must run before retrieveButton is created, because the button is parented to
        // buttonsArea.
        createButtonAreaWithSetMarginWidth(2, DisplayScaling.scaleToDpiX(100));

        retrieveButton = new DefaultRouteButtonWidget(buttonsArea, SWT.NONE);
        retrieveButton.setText(Translator.getMessage("fdt.retrieve"));
        setButtonLayout(retrieveButton);

        retrieveButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                // The combo text is read now because the popup is disposed before the async lookup
                // runs. Text that matches no file name notifies no one.
                recordingSelected(selectionCombo.getText());
                dispose();
            }
        });

        // With no recordings, selection and retrieve are disabled and only cancel stays usable.
        if (selectionCombo.getItemCount() == 0) {
            selectionCombo.setEnabled(false);
            retrieveButton.setEnabled(false);
        }

        // Cancel only disposes the popup, so listeners receive no event.
        ButtonWidget cancelButton = createButton(SWT.NONE, "fdt.cancel");
        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                dispose();
            }
        });

        // pack runs after both buttons exist, so the computed size includes them.
        pack();

        // Keeps the popup drawn above the root composite.
        moveAbove(getPopupManager().getRootComposite());

        reposition();
    }

    public void addRecordingRetrievalListener(RecordingRetrievalListener listener) {
        listeners.add(listener);
    }

    public void removeRecordingRetrievalListener(RecordingRetrievalListener listener) {
        // ArrayList.remove drops only the first equal entry. A listener that was never added
        // leaves the list unchanged.
        listeners.remove(listener);
    }

    private void createDisplayArea() {
        Composite contentArea = getDialogClientArea().getContentsArea();
        // The outer layout is one column with a 12 pixel margin, scaled for DPI, around the inner
        // panel.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        contentArea.setLayout(gridLayout);

        Composite innerContentArea = new Composite(contentArea, SWT.NONE);

        // The inner panel fills the content area in both directions, so its background colour
        // covers the whole client area.
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        innerContentArea.setLayoutData(gd);
        innerContentArea.setBackground(theme.getColor(ThemeItem.APP_PANEL_BG_COLOR));

        // The 10 pixel vertical spacing, scaled for DPI, separates the label from the combo.
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(10);
        innerContentArea.setLayout(gridLayout);

        Label retrieveFromDescriptionLabel = new Label(innerContentArea, SWT.NONE);
        retrieveFromDescriptionLabel.setFont(ThemeEngine.getInstance().getFont(
                ThemeFonts.SMALL_BOLD));
        retrieveFromDescriptionLabel.setText(Translator
                .getMessage("datalogger.playback.retrieve.popup.select"));
        retrieveFromDescriptionLabel
                .setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.horizontalAlignment = SWT.FILL;
        gd1.verticalAlignment = SWT.CENTER;
        retrieveFromDescriptionLabel.setLayoutData(gd1);

        // READ_ONLY limits the combo to the listed recordings, so no free text can be typed.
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

    private void populateSelectionCombo() {
        // Each call replaces the stored set, so the lookup searches whatever was read most
        // recently.
        availableRecordingDataSet =
                RecordingUtils.getAvailableRecordingData(ToolType.MF, true);

        List<String> fileNames = new ArrayList<String>();

        // One name is added per recording, so recordings that share a file name show up as
        // repeated combo items.
        for (RecordingMetaVehicleFile recordingData : availableRecordingDataSet) {
            fileNames.add(recordingData.getMetaData().getRecordingFileName());
        }

        // Names are sorted for display, so the set's iteration order is not shown.
        Collections.sort(fileNames);

        // setItems replaces any existing items. Sorted names such as "b", "a" are listed as "a",
        // "b".
        selectionCombo.setItems(fileNames.toArray(new String[fileNames.size()]));
    }

    /**
     * The lookup runs later on the UI thread, after the popup is disposed. If file names repeat,
     * the first match in set order wins. The event source is the popup.
     */
    private void recordingSelected(final String recordingId) {
        Display display = Display.getDefault();
        // With no usable display, the selection is dropped without notice.
        if ((display != null) && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    // If the set was never filled, the lookup finds nothing and no listener is
                    // notified.
                    if (availableRecordingDataSet != null) {
                        for (RecordingMetaVehicleFile recordingData : availableRecordingDataSet) {
                            if (recordingData.getMetaData().getRecordingFileName()
                                    .equals(recordingId)) {
                                RecordingRetrievalEvent recordingRetrievalEvent =
                                        new RecordingRetrievalEvent(RetrieveRecordingPopup.this, recordingData);
                                RecordingRetrievalEvent.notifyRecordingRetrieval(listeners,
                                        recordingRetrievalEvent);
                                // Stops at the first match, so each retrieve sends at most one
                                // event.
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

}
