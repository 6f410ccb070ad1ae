package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Popup displays an error with a text area.
 */
public class DataIssuePopup extends DialogPopup {

    /**
     * Label wrap width in units before DPI scaling.
     */
    private static final int FIELD_LABEL_WIDTH = 350;

    /**
     * Stays SWT.CANCEL unless a button sets it, so closing without a button reads as cancel.
     */
    private int userSelection = SWT.CANCEL;

    /**
     * Popup displays an error with a text area.
     *
     * @param errorId
     *            value contains string will be displayed as title
     * @param message
     *            value contains string will be displayed in text area
     */
    public DataIssuePopup(String errorId, String message) {
        // By default this is not an info popup, the exit button uses "fdt.exit", and there is no
        // proceed button.
        this(errorId, message, false, "fdt.exit");
    }

    /**
     * Popup displays an error with a text area.
     *
     * @param errorId
     *            value contains string will be displayed as title
     * @param message
     *            value contains string will be displayed in text area
     * @param isMerInfo
     *            if it is true then it is basic information popup
     * @param exitLabel
     *            label of button used to close the popup
     */
    public DataIssuePopup(String errorId, String message, boolean isMerInfo, String exitLabel) {
        // An empty proceed text means no proceed button is added.
        this(errorId, message, isMerInfo, exitLabel, "");
    }

    /**
     * Popup displays an error with a text area.
     *
     * @param errorId
     *            value contains string will be displayed as title
     * @param message
     *            value contains string will be displayed in text area
     * @param isMerInfo
     *            if it is true then it is basic information popup
     * @param exitLabel
     *            label of button used to close the popup
     * @param proceedText
     *            label of the optional proceed button
     */
    public DataIssuePopup(String errorId, String message, boolean isMerInfo, String exitLabel, String proceedText) {
        // errorId becomes the title. The message is shown as given, with no translation in this
        // class.
        super(new MessageBoxPopupOption(errorId), DisplayScaling.scaleToDpiX(300));

        createContent(message);
        createButtonArea(isMerInfo, exitLabel, proceedText);

        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    /**
     * Create the ERROR REPORT message popup window.
     *
     * @param msg
     *            the message
     */
    private void createContent(String msg) {
        // Splits on "~" and drops the whitespace around it. For example "Load failed ~ Retry
        // later" gives two lines.
        List<String> message = Arrays.asList(msg.split("\\s*~\\s*"));

        Composite compositeArea = getDialogClientArea().getContentsArea();

        if (compositeArea != null) {
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            compositeArea.setLayout(gridLayout);

            Label lblMessage = new Label(compositeArea, SWT.WRAP);

            for (String str : message) {
                // Skips null, blank and literal "NULL" segments in any case. Each kept segment
                // ends with a newline.
                if ((str != null) && (!str.equalsIgnoreCase("NULL")) && (str.trim().length() > 0)) {
                    lblMessage.setText(lblMessage.getText() + str + "\n");
                }
            }
            lblMessage.setFont(fieldLabelFont);
            lblMessage.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

            GridData data = new GridData();
            data.grabExcessVerticalSpace = true;
            data.grabExcessHorizontalSpace = true;
            data.horizontalAlignment = GridData.CENTER;
            data.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
            lblMessage.setLayoutData(data);
        }
    }

    /**
     * Creates the button area, with an optional proceed button.
     *
     * @param isMerInfo
     *            if true then button label is "fdt.ok" otherwise "fdt.continue", and no exit button is shown
     * @param exitLabel
     *            label of button used to close the popup
     * @param proceedText
     *            text for the proceed button. If empty, no proceed button will be added.
     */
    private void createButtonArea(boolean isMerInfo, String exitLabel, String proceedText) {

        // proceedText must not be null. With proceed text there are up to three buttons in four
        // columns. Without it there are one or two buttons in three columns.
        int buttonAreaColumnCount = (proceedText.isEmpty() ? 3 : 4);

        createButtonArea(buttonAreaColumnCount);

        // With proceed text, proceed sets SWT.RETRY and "continue without refresh" sets SWT.OK.
        // isMerInfo does not change these labels.
        if (!proceedText.isEmpty()) {
            ButtonWidget btnProceedMer = createButton(SWT.NONE, proceedText);

            btnProceedMer.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent mouseEvent) {
                    userSelection = SWT.RETRY;
                    DataIssuePopup.this.dispose();
                }
            });

            ButtonWidget btnContinue = createButton(SWT.NONE, "fdt.continueWithoutRefresh");

            btnContinue.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent mouseEvent) {
                    userSelection = SWT.OK;
                    DataIssuePopup.this.dispose();
                }
            });
        }
        else {
            // Both labels lead to SWT.OK. Only the text changes with isMerInfo.
            ButtonWidget btnContinue = createButton(SWT.NONE, (isMerInfo ? "fdt.ok" : "fdt.continue"));

            btnContinue.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent mouseEvent) {
                    userSelection = SWT.OK;
                    DataIssuePopup.this.dispose();
                }
            });
        }

        // An info popup has no exit button, so exitLabel is ignored and the popup can only be
        // closed with OK or by other means, which leaves SWT.CANCEL.
        if (!isMerInfo) {
            ButtonWidget btnCancel = createButton(SWT.NONE, exitLabel);
            btnCancel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent mouseEvent) {
                    userSelection = SWT.CANCEL;
                    DataIssuePopup.this.dispose();
                }
            });
        }

    }

    public final int getUserSelection() {
        return userSelection;
    }
}
