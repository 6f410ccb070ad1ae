/*
 * Shows a vehicle-cable communication error as a dialog with a wrapped, multi-line message and
 * three buttons: open device explorer, retry and cancel. Each enabled button stores its choice in
 * userSelection and disposes the dialog, and getUserSelection reports that choice afterwards. The
 * constructor adds the content, then the buttons, packs the dialog to fit, then moves it above the
 * popup manager's root composite and repositions it.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DLCNotConnectPopup extends DialogPopup {

    private static final Logger LOG = LoggerFactory.getLogger(DLCNotConnectPopup.class);
    /**
     * The width is in unscaled pixels and is converted for the screen DPI where the label's layout
     * data is built.
     */
    private static final int FIELD_LABEL_WIDTH = 350;


    /** Open device manager selection */
    public static final int OPEN_DEVICE_MGR                        = 0x00000003;

    /**
     * Stays SWT.CANCEL if the dialog is closed without any button being clicked.
     */
    private int userSelection = SWT.CANCEL;

    /**
     * Popup displays an error with a text area
     *
     * @param title value contains string will be displayed as title
     * @param message value contains string will be displayed in text area
     */
    public DLCNotConnectPopup(String title, String message) {
        // The title is shown as given, while the message is a translation key that is translated
        // on the next line. For this reason the no-arg constructor passes an already translated
        // title together with a raw message key.
        super(new MessageBoxPopupOption(title), DisplayScaling.scaleToDpiX(300));

        createContent(Translator.getMessage(message));
        createButtonArea();
        // Packing sizes the dialog to its content before it is moved and repositioned.
        pack();

        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    public DLCNotConnectPopup() {
        this(Translator.getMessage("fdt.comms.error.check.vehicle.cable"), "fdt.comms.error.check.vehicle.cable.message");
    }

    /**
     * Create the ERROR REPORT message popup window
     *
     * @param content the content which is need to show on the popup
     */
    private void createContent(String content) {
       // The text is split at each tilde, and whitespace around the tilde is dropped, so "Check
       // cable ~ Retry" becomes the two lines "Check cable" and "Retry".
       List<String> message = Arrays.asList(content.split("\\s*~\\s*"));

       Composite compositeArea = getDialogClientArea().getContentsArea();

       // If there is no contents area, no label is created and the message is not shown.
       if (compositeArea != null) {
           GridLayout gridLayout = new GridLayout();
           gridLayout.numColumns = 1;
           gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
           gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
           gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
           gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
           compositeArea.setLayout(gridLayout);

           // One wrapping label collects every line, instead of one label per part.
           Label lblMessage = new Label(compositeArea, SWT.WRAP);

           for (String str : message) {
               // Skips null parts, parts equal to "NULL" in any case, and blank parts. For
               // example, "A~~null~B" gives the text "A\nB\n", and every kept part ends with a
               // newline, including the last.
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
           // The width hint makes the label wrap at the DPI-scaled 350 pixels rather than grow to
           // fit its text.
           data.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
           lblMessage.setLayoutData(data);
       }

    }

    /**
     * Creates the button area

     * */
    private void createButtonArea() {
        // Three columns, one for each button created below.
        createButtonArea(3);

        ButtonWidget button = createButton(SWT.NONE, "fdt.open.device.explorer");
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent mouseEvent) {
                userSelection = OPEN_DEVICE_MGR;
                DLCNotConnectPopup.this.dispose();
            }
        });      
        // The button is created disabled, and SWT does not deliver mouse events to disabled
        // controls, so OPEN_DEVICE_MGR cannot be chosen while it stays disabled.
        button.setEnabled(false);

        button = createButton(SWT.NONE, "fdt.retry");
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent mouseEvent) {
                userSelection = SWT.RETRY;
                DLCNotConnectPopup.this.dispose();
            }
        });

        button = createButton(SWT.NONE, "fdt.cancel");
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent mouseEvent) {
                userSelection = SWT.CANCEL;
                DLCNotConnectPopup.this.dispose();
            }
        });
    }

    /**
     * Meant to be read after the dialog has closed. It returns the last button pressed, or
     * SWT.CANCEL if none was.
     */
    public final int getUserSelection() {
        return userSelection;
    }

}
