package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A Question Popup is an extension of abstract dialog popup which provides a
 * dialog with YES/NO/Cancel buttons
 * 
 */
public class QuestionPopup extends DialogPopup {
  /**
   * Stays CANCEL unless Yes or No is pressed, so any other close reports cancel.
   */
  private int userSelection = SWT.CANCEL;
  private static final int FIELD_LABEL_WIDTH = 350;

  /**
   * Constructor
   * 
   * @param title
   *          : Title of the Dialog
   * @param message
   *          : Message to be displayed on Content area
   */
  public QuestionPopup(String title, String message) {
    super(new QuestionPopupOptions(title),
        DisplayScaling.scaleToDpiX(300));

    createContent(message);
    createButtonArea();
    // pack first, so moveAbove and reposition work from the final popup size.
    pack();
    // Ensure the popup is always shown in front of its parent
    moveAbove(getPopupManager().getRootComposite());
    reposition();
  }

  private void createContent(String message) {
    // Get the root client area
    Composite contentsArea = getDialogClientArea().getContentsArea();
    if (contentsArea != null) {
      GridLayout contentsAreaLayout = new GridLayout();
      contentsAreaLayout.numColumns = 1;
      contentsAreaLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
      contentsAreaLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
      contentsAreaLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
      contentsAreaLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
      contentsArea.setLayout(contentsAreaLayout);

      Label fieldLabel = new Label(contentsArea, SWT.WRAP);
      fieldLabel.setText(message);
      fieldLabel.setFont(fieldLabelFont);
      fieldLabel.setForeground(theme
          .getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
      GridData gridData = new GridData();
      gridData.grabExcessVerticalSpace = true;
      gridData.grabExcessHorizontalSpace = true;
      gridData.horizontalAlignment = GridData.CENTER;
      // The fixed width hint, combined with SWT.WRAP, makes long messages wrap at about 350 scaled
      // pixels rather than stretch the label.
      gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
      fieldLabel.setLayoutData(gridData);
    }
  }

  protected void createButtonArea() {
    createButtonArea(3);
    // Create the buttons and their onPush responses
    createButton(0, "fdt.yes")
        .addMouseListener(new MouseAdapter() {
          public void mouseDown(MouseEvent e) {
            // Each handler records its choice before dispose, so the value is readable once the
            // popup has closed.
            userSelection = SWT.YES;
            dispose();
          }
        });
    createButton(0, "fdt.no")
        .addMouseListener(new MouseAdapter() {
          public void mouseDown(MouseEvent e) {
            userSelection = SWT.NO;
            dispose();
          }
        });
    createButton(0, "fdt.cancel")
        .addMouseListener(new MouseAdapter() {
          public void mouseDown(MouseEvent e) {
            userSelection = SWT.CANCEL;
            dispose();
          }
        });
  }

  /**
   * @return the user input
   */
  public final int getUserSelection() {
    // One of SWT.YES, SWT.NO or SWT.CANCEL.
    return userSelection;
  }
}
