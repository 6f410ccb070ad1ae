/*
 * Asks whether to release signals, offering a radio choice between releasing one named signal and
 * releasing all of them, with Yes and No buttons. The constructor builds the radio pair from the
 * caller's flags and selection count, adds the buttons, then packs, raises and repositions the
 * popup. Yes records SWT.YES and the chosen radio as ALL or SINGLE; No records SWT.NO; callers
 * read both through the getters after the popup closes.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;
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

public class ReleaseCommandsPopup extends DialogPopup {

  private Button selectedSignalReleaseButton;
  private Button allReleaseButton;
  /**
   * Stays empty unless Yes is pressed while one of the radio buttons is selected.
   */
  private String radioButtonSelected = "";
  private static final String ALL = "ALL";
  private static final String SINGLE = "SINGLE";

  /**
   * Remains CANCEL if the popup closes by any path other than the two buttons.
   */
  private int userSelection = SWT.CANCEL;

  public ReleaseCommandsPopup(int selectionCount, String title, String signalName, boolean singleButtonStateValue, boolean allButtonStateValue) {
    super(new ReleaseCommandsPopupOptions(title), DisplayScaling.scaleToDpiX(300));
    createRadioButton(selectionCount, signalName, singleButtonStateValue, allButtonStateValue);
    createButtonArea();
    pack();
    // Ensure the popup is always shown in front of its parent
    moveAbove(getPopupManager().getRootComposite());
    reposition();
  }

  // The selection listener is an anonymous inner class, so the findbugs warning is suppressed.
  @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
  private void createRadioButton(int selectionCount, String signalName, boolean singleButtonStateValue, boolean allButtonStateValue) {
    Composite contentsArea = getDialogClientArea().getContentsArea();
    if (contentsArea != null) {
      GridLayout contentsAreaLayout = new GridLayout();
      // Two columns put the two radio buttons side by side in one row.
      contentsAreaLayout.numColumns = 2;
      contentsAreaLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
      contentsAreaLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
      contentsAreaLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
      contentsAreaLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
      contentsArea.setLayout(contentsAreaLayout);

      // Adding SelectionListener
      SelectionAdapter selListener = new SelectionAdapter() {

        public void widgetSelected(SelectionEvent event) {
          // No implementation required.
        }
      };

      selectedSignalReleaseButton = new Button(contentsArea, SWT.RADIO);
      // Getting the translated "release this signal" text for the signal name
      String releaseSignalLbl = Translator.getMessage("datalogger.releaseThisSignal", signalName);

      selectedSignalReleaseButton.setText(releaseSignalLbl);
      selectedSignalReleaseButton.setSelection(singleButtonStateValue);
      selectedSignalReleaseButton.addSelectionListener(selListener);

      allReleaseButton = new Button(contentsArea, SWT.RADIO);
      allReleaseButton.setText(Translator.getMessage("datalogger.releaseAllSignal"));
      // The all button's initial selection is the inverse of its flag, so passing true starts it
      // unselected.
      allReleaseButton.setSelection(!(allButtonStateValue));
      allReleaseButton.addSelectionListener(selListener);
      // Checking if single signal label and all button
      if (!(singleButtonStateValue)) {
        selectedSignalReleaseButton.setEnabled(false);
        allReleaseButton.setEnabled(true);
        allReleaseButton.setSelection(true);

      } else {
        if (selectionCount == 1) {
          selectedSignalReleaseButton.setEnabled(singleButtonStateValue);
          allReleaseButton.setEnabled(!(allButtonStateValue));
        }
        if (selectionCount > 1) {
          selectedSignalReleaseButton.setEnabled(singleButtonStateValue);
          allReleaseButton.setEnabled(allButtonStateValue);
        }
      }
    }
  }

  protected void createButtonArea() {
    createButtonArea(3);
    // Create the buttons and their onPush responses
    createButton(0, "fdt.yes").addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        userSelection = SWT.YES;
        // ALL is checked first, so if both radio buttons end up selected the result is ALL.
        if (allReleaseButton.getSelection()) {
          radioButtonSelected = ALL;
        } else if (selectedSignalReleaseButton.getSelection()) {
          radioButtonSelected = SINGLE;
        }
        dispose();
      }
    });
    createButton(0, "fdt.no").addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        userSelection = SWT.NO;
        dispose();
      }
    });
  }

  /**
   * @return the radio button value user selected
   */
  public final String getRadioButtonSelected() {
    return radioButtonSelected;
  }

  /**
   * @return the user Selection
   */
  public final int getUserSelection() {
    return userSelection;
  }

}
