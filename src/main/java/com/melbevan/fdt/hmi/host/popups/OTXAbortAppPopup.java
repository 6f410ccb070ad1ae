/*
 * Shows a confirmation popup for aborting a blocking application, with an optional message, a
 * prompt for a reason and a multi-line comment box. The constructor stores the application, builds
 * the content and then the buttons, and finalises the popup against the popup manager's root
 * composite. The comment box starts with a translated hint in grey, which the first focus clears.
 * Abort turns the box text into a comment, passes it to the application's manager and records
 * SWT.ABORT; Cancel records SWT.CANCEL; both then dispose the popup.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxPreferencesHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OTXAbortAppPopup extends ErrorPopup {

  private Text commentTextBox;   // user comment
  private String userComment = "";
  private HmiApplication blockingApplication;

  private static final String ABORT_BUTTON_NAME = "AbortButton";
  private static final String CANCEL_BUTTON_NAME = "CancelButton";

  public OTXAbortAppPopup(HmiApplication blockingApp) {
    super("fdt.confirm.abort.app.popup.title", getPopupManager()
        .getRootComposite(), false);
    // Set before the buttons are built because the Abort handler reads it; a null value only means
    // the comment is not forwarded.
    blockingApplication = blockingApp;

    createContentArea(Translator.getMessage("fdt.confirm.abort.app.popup.message"));
    createButtonArea();
    finalisePopup(getPopupManager().getRootComposite());
  }

  private void createContentArea(String message) {
    Composite contentsArea = getDialogClientArea().getContentsArea();
    int maxCommentLength = 1024;
    if (contentsArea != null) {
      GridLayout contentsAreaLayout = new GridLayout();
      contentsAreaLayout.numColumns = 1;
      contentsAreaLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
      contentsAreaLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
      contentsAreaLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
      contentsAreaLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
      contentsArea.setLayout(contentsAreaLayout);
      // A null message skips the top label, so the reason prompt becomes the first row.
      if (message != null) {
        Label fieldLabel = new Label(contentsArea, SWT.WRAP);
        fieldLabel.setText(message);
        fieldLabel.setFont(ThemeEngine.getInstance()
            .getFont(ToolboxPreferencesHelper.getInstance()
                .getPopupTextSize()));
        fieldLabel.setForeground(theme
            .getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gridData = new GridData();
        gridData.grabExcessVerticalSpace = true;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.minimumWidth = DisplayScaling.scaleToDpiX(350);
        fieldLabel.setLayoutData(gridData);
      }

      Label selectReasonMsgLable = new Label(contentsArea, SWT.WRAP);
      selectReasonMsgLable.setText(Translator.getMessage("fdt.confirm.abort.app.popup.reason"));
      selectReasonMsgLable.setFont(ThemeEngine.getInstance()
          .getFont(ToolboxPreferencesHelper.getInstance()
              .getPopupTextSize()));
      selectReasonMsgLable.setForeground(theme
          .getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
      GridData gridData = new GridData();
      gridData.grabExcessVerticalSpace = true;
      gridData.grabExcessHorizontalSpace = true;
      gridData.horizontalAlignment = GridData.BEGINNING;
      gridData.minimumWidth = DisplayScaling.scaleToDpiX(350);
      gridData.verticalIndent = DisplayScaling.scaleToDpiY(10);
      selectReasonMsgLable.setLayoutData(gridData);

      commentTextBox = new Text(contentsArea, SWT.MULTI | SWT.WRAP
          | SWT.H_SCROLL | SWT.V_SCROLL);
      commentTextBox.setFont(fieldLabelFont);
      // Grey marks the hint text; the focus listener switches to the normal content colour once
      // the hint is cleared.
      commentTextBox.setForeground(theme.getColor(ThemeItem.LIGHT_GREY));
      commentTextBox.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

      GridData commentTextBoxGridData = new GridData();
      commentTextBoxGridData.widthHint 		= DisplayScaling.scaleToDpiX(400);
      commentTextBoxGridData.heightHint 	= DisplayScaling.scaleToDpiY(90);
      commentTextBox.setLayoutData(commentTextBoxGridData);
      // The hint is real box text, so the Abort handler compares against the same translated
      // string to tell it apart from a user comment.
      commentTextBox.setText(Translator.getMessage("fdt.add.comments"));
      commentTextBox.setTextLimit(maxCommentLength);
      // Adding a listener for automatic restriction of the user comment to 1024
      // chars
      commentTextBox.addVerifyListener(event -> {
        // Get the widget whose text is to be verified
        String oldText = commentTextBox.getText();
        // Determine new text by creating the new string
        // Taking substrings upto the start location
        // Append the new text
        // append substring from the end location
        String newText = oldText.substring(0, event.start) + event.text
            + oldText.substring(event.end);

        // Check if the new string is longer than
        // the maximum acceptable size
        // and set doit flag if it is too long
        if (newText.length() > maxCommentLength) {
          // The candidate text is the old text with the range start..end replaced by the typed
          // text. Example: with 1020 characters, selecting 2 and pasting 10 gives 1020 - 2 + 10 =
          // 1028, which exceeds 1024, so the whole edit is rejected rather than truncated.
          event.doit = false;
        }
      });

      commentTextBox.addFocusListener(new FocusAdapter() {
        // The flag belongs to this listener, so the hint is cleared only on the first focus and
        // later focus keeps what the user typed.
        private boolean firstFocus = true;

        public void focusGained(FocusEvent e) {
          if (firstFocus) {
            commentTextBox.setText("");
            commentTextBox.setForeground(theme
                .getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            firstFocus = false;
          }
        }
      });
    }
  }

  /**
   * Returns "" before Abort is pressed or after Cancel, null after Abort with a blank or hint-only
   * box, and otherwise the trimmed comment.
   */
  public String getUserComment() {
    return userComment;
  }

  private void createButtonArea() {
    createButtonArea(3);

    ButtonWidget abortButton = createButton(SWT.LEFT, "fdt.abort");
    abortButton.setForeground(theme.getColor(ThemeItem.RED_COLOR));
    abortButton.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        String commentHint = Translator.getMessage("fdt.add.comments");
        // Trimming first means a box holding only spaces, or the hint with surrounding spaces,
        // counts as no comment and becomes null.
        userComment = commentTextBox.getText().trim();
        if (userComment.isEmpty()
            || userComment.equals(commentHint)) {
          userComment = null;
        }
        // A missing application or manager only skips forwarding; the selection is still recorded
        // and the popup still closes.
        if (blockingApplication != null && blockingApplication.getHmiApplicationManager() != null) {
          blockingApplication.getHmiApplicationManager().setOtxPopupUserComment(userComment);
        }
        // The selection is set before dispose so code reading it after the popup closes sees
        // ABORT.
        setUserSelection(SWT.ABORT);
        dispose();
      }
    });

    ButtonWidget cancelButton = createButton(SWT.RIGHT, "fdt.cancel");

    cancelButton.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        setUserSelection(SWT.CANCEL);
        dispose();
      }
    });
  }
}
