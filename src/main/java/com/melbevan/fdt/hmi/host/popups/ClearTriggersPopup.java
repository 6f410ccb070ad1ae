/*
 * Asks whether to release the trigger of one named signal or all triggers, using two radio buttons
 * plus Yes and No buttons. The constructor fills the contents area, adds the buttons, then packs
 * and positions the popup so its size is known before placement. Yes records SWT.YES and maps the
 * checked radio button to "ALL" or "SINGLE". No records SWT.NO. Both buttons dispose the popup.
 * Callers read getUserSelection and getRadioButtonSelected afterwards, and they should check the
 * selection first, because the radio choice is only set on Yes.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Popup for releasing either the selected trigger or all triggers.
 */
public class ClearTriggersPopup extends DialogPopup {

    private Button selectedSignalTriggerButton;

    private Button allTriggerButton;

    /**
     * This stays SWT.CANCEL unless Yes or No is clicked.
     */
    private int userSelection = SWT.CANCEL;

    /**
     * This remains empty after No, or after Yes when neither radio button is checked.
     */
    private String radioButtonSelected = "";

    private static final String ALL = "ALL";

    private static final String SINGLE = "SINGLE";

    public ClearTriggersPopup(String title, String selectedSignalName, boolean singleEnabled, boolean allEnabled) {
        // The second argument is 300 scaled for the display's horizontal DPI.
        super(new ClearTriggersPopupOptions(title), DisplayScaling.scaleToDpiX(300));
        createRadioButton(selectedSignalName, singleEnabled, allEnabled);
        createButtonArea();

        // Packing first fixes the popup's size, so moveAbove and reposition work with the real
        // dimensions.
        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void createRadioButton(String selectedSignalName, boolean singleEnabled, boolean allEnabled) {
        Composite area = getDialogClientArea().getContentsArea();
        // Without a contents area, no radio buttons are created and both button fields stay null.
        if (area != null) {
            GridLayout layout = new GridLayout();
            layout.numColumns = 2;

            layout.marginHeight = DisplayScaling.scaleToDpiY(12);
            layout.marginWidth = DisplayScaling.scaleToDpiX(12);
            layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);

            area.setLayout(layout);

            SelectionAdapter selectionAdapter =

                    new SelectionAdapter() {
                        @Override
                        public void widgetSelected(SelectionEvent event) {
                        }
                    };

            selectedSignalTriggerButton = new Button(area, SWT.RADIO);
            // The signal name is passed as the single message argument, giving a label specific to
            // that signal.
            String message = Translator.getMessage("datalogger.releaseThisTrigger", new Object[]{selectedSignalName});
            selectedSignalTriggerButton.setText(message);
            selectedSignalTriggerButton.setEnabled(singleEnabled);
            // The single-signal option starts checked only when it is enabled.
            selectedSignalTriggerButton.setSelection(singleEnabled);
            selectedSignalTriggerButton.addSelectionListener(selectionAdapter);

            allTriggerButton = new Button(area, SWT.RADIO);
            allTriggerButton.setText(Translator.getMessage("datalogger.releaseAllTrigger"));
            allTriggerButton.setEnabled(allEnabled);
            // This option starts checked whenever the single option is disabled, even if
            // allEnabled is false. For example, with singleEnabled=false and allEnabled=false,
            // "all" is checked but greyed out.
            allTriggerButton.setSelection(!singleEnabled);
            allTriggerButton.addSelectionListener(selectionAdapter);
        }
    }

    protected void createButtonArea() {
        createButtonArea(3);

        ButtonWidget button = createButton(SWT.NONE, "fdt.yes");
        button.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                userSelection = SWT.YES;
                // "All" is tested first, so it wins if both buttons report as selected. If neither
                // is checked, radioButtonSelected keeps its previous value.
                if (allTriggerButton.getSelection()) {
                    radioButtonSelected = ALL;
                } else if (selectedSignalTriggerButton.getSelection()) {
                    radioButtonSelected = SINGLE;
                }
                dispose();
            }
        });

        button = createButton(SWT.NONE, "fdt.no");

        button.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                // radioButtonSelected is left untouched, so callers should check for SWT.YES
                // before reading it.
                userSelection = SWT.NO;
                dispose();
            }
        });
    }

    public final String getRadioButtonSelected() {
        return radioButtonSelected;
    }

    public final int getUserSelection() {
        return userSelection;
    }

}
