/*
 * Shows the system requirements grid in a dialog 400 pixels wide, scaled to DPI, with a single OK
 * button that closes it. The content and buttons are built before pack so sizing sees all of them.
 * The dialog is then raised above the popup manager's root composite and repositioned.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 *
 * Dialog Popup that displays the System Requirements menu.
 */
public class SystemRequirementsPopup extends DialogPopup {

  /**
   * Constructor for System Requirements Popup.
   */
  public SystemRequirementsPopup() {
    super(new SystemRequirementsDialogOptions(), DisplayScaling.scaleToDpiX(400));

    createContent();

    createButtonArea();

    pack();

    moveAbove(getPopupManager().getRootComposite());
    reposition();
  }

  private void createContent() {
    Composite contentsArea = getDialogClientArea().getContentsArea();
    // A null contents area leaves the dialog with only its OK button.
    if (contentsArea != null) {
      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      layout.marginHeight = DisplayScaling.scaleToDpiY(12);
      layout.marginWidth = DisplayScaling.scaleToDpiX(12);
      layout.verticalSpacing = DisplayScaling.scaleToDpiY(400);
      layout.horizontalSpacing = DisplayScaling.scaleToDpiX(300);
      contentsArea.setLayout(layout);
      // The composite lays out its own grid, and its constructor replaces the style passed here
      // with its own fixed border style.
      new SystemRequirementsComposite(contentsArea, SWT.CENTER).setVisible(true);
    }
  }

  private void createButtonArea() {
    // One button slot holds the OK button, whose press only disposes the popup.
    createButtonArea(1);
    ButtonWidget okWidget = createButton(0, "fdt.ok");

    okWidget.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        SystemRequirementsPopup.this.dispose();
      }
    });
  }

}
