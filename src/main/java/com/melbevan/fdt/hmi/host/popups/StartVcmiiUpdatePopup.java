/*
 * Shows a confirmation popup with three translated, wrapped message lines and three buttons:
 * continue, select another device, and cancel. Each button first disposes the popup and then, if a
 * listener has been set, reports the matching Result to it. With no listener set, a click only
 * closes the popup. The constructor builds the contents, packs the popup to the finished size,
 * raises it and repositions it, so the popup is ready as soon as it is constructed.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A popup to let an end-user confirm a VCMII update, select another device,
 * or cancel.
 */
public class StartVcmiiUpdatePopup extends DialogPopup {
  
  /** The default width of the field labels. */
  private static final int FIELD_LABEL_WIDTH = 300;
  
  /** The default height of the field labels. */
  private static final int FIELD_LABEL_HEIGHT = 25;
  
  /** The class that listens for which button the user clicks */
  private UserActionListener listener;
  
  /**
   * Constructor.
   */
  public StartVcmiiUpdatePopup() {
    // The width is the 576-pixel design width scaled to the horizontal DPI, and the options supply
    // the translated title and a visible header.
    super(new StartVcmiiUpdatePopupOptions(), DisplayScaling.scaleToDpiX(576) /*preferredWidth*/);
    
    // The contents area may be null; then no message text is added, but the buttons are still
    // built.
    Composite aboutLabels = getDialogClientArea().getContentsArea();
    if (aboutLabels != null) {
      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      layout.marginHeight = DisplayScaling.scaleToDpiY(12);
      layout.marginWidth = DisplayScaling.scaleToDpiX(12);
      layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
      layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
      aboutLabels.setLayout(layout);

      // Each message line wraps inside a box of 600 by 50 design pixels, twice the field label
      // constants, scaled per axis. Each spans two rows of the single-column grid.
      Label strTitle1Label = new Label(aboutLabels, SWT.WRAP);
      strTitle1Label.setText(Translator.getMessage("vcmii.update.confirm.line1"));
      strTitle1Label.setFont(fieldLabelFont);
      strTitle1Label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
      GridData data = new GridData();
      data.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH*2);
      data.heightHint = DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT*2);
      data.verticalSpan = 2;
      strTitle1Label.setLayoutData(data);

      Label strTitle2Label = new Label(aboutLabels, SWT.WRAP);
      strTitle2Label.setText(Translator.getMessage("vcmii.update.confirm.line2"));
      strTitle2Label.setFont(fieldLabelFont);
      strTitle2Label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
      data = new GridData();
      data.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH*2);
      data.heightHint = DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT*2);
      data.verticalSpan = 2;
      strTitle2Label.setLayoutData(data);

      Label strTitle3Label = new Label(aboutLabels, SWT.WRAP);
      strTitle3Label.setText(Translator.getMessage("vcmii.update.confirm.line3"));
      strTitle3Label.setFont(fieldLabelFont);
      strTitle3Label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
      data = new GridData();
      data.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH*2);
      data.heightHint = DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT*2);
      data.verticalSpan = 2;
      strTitle3Label.setLayoutData(data);
    }

    // Three slots are reserved in the button row, one for each of the continue, select-device and
    // cancel buttons created below.
    createButtonArea(3);

    ButtonWidget okButton = createButton(0, "fdt.continue");
    okButton.setEnabled(true);
    // Each handler disposes the popup before reporting, so the listener runs after this popup's
    // widgets are gone and must not touch them.
    okButton.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        dispose();
        if (listener != null) {
          listener.onResult(Result.CONTINUE);
        }
      }
    });
    
    ButtonWidget selectButton = createButton(0, "framework.command.selectdevice");
    selectButton.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        dispose();
        if (listener != null) {
          listener.onResult(Result.SELECT);
        }
      }
    });
    
    ButtonWidget cancelButton = createButton(0, "fdt.cancel");
    cancelButton.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        dispose();
        if (listener != null) {
          listener.onResult(Result.CANCEL);
        }
      }
    });

    // pack sizes the popup to its contents, so it runs only after every label and button exists.
    // Raising and repositioning then use that final size.
    pack();

    // Unlike the requirements popup, this passes null rather than a sibling to moveAbove.
    moveAbove(null);
    reposition();
  }

  /**
   * Replaces any earlier listener. The field is read at click time, so the listener may be set at
   * any point after construction and before the user clicks.
   */
  public void setListener(UserActionListener listener) {
    this.listener = listener;
  }
  
  /**
   * CONTINUE, SELECT and CANCEL correspond to the continue, select-device and cancel buttons.
   */
  public static enum Result {
    CONTINUE, 
    SELECT, 
    CANCEL
  }
  
  public static interface UserActionListener {
    public void onResult(Result action);
  }
  
  ///////////////
  //  Classes  //
  ///////////////
  
  private static class StartVcmiiUpdatePopupOptions extends DialogPopupOptions {
    public StartVcmiiUpdatePopupOptions() {
      setTitle(Translator.getMessage("vcmii.update.title"));
      setHeaderVisible(true);
    }
  }
}
