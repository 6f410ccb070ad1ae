package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Offline Mode Popup implementation class.
 * 
 */
public class OfflineModePopup extends DialogPopup {

    /** response if run offline is selected */
    public static final int RUN_OFFLINE = 1;
    
    /** response if retry login is selected */
    public static final int RETRY_LOGIN = 2;
    
    private static final int FIELD_LABEL_WIDTH = 350;

    /** user selection */
    private int userSelection = SWT.ABORT;
    
    private boolean canRunOffline;
    
    /**
     * Constructor.
     * 
     * @param title
     *            Popup title.
     * @param message
     *            Login message.
     * @param offline
     *           True if offline is an option.
     */
    public OfflineModePopup(String title, String message, boolean offline) {
        super(new MessageBoxPopupOption(title), DisplayScaling.scaleToDpiX(300));

        // This must be set before createButtonArea, which reads it.
        canRunOffline = offline;
        
        createContent(message);
        createButtonArea();
        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    /**
     * Creates content.
     * 
     * @param message
     *            Login message.
     */
    private void createContent(String message) {

        Composite clientArea = getDialogClientArea().getContentsArea();

        if (null != clientArea) {

            // Content in contentArea will be centered, if no widget is there
            // which has the grabExcessSpace flag as true.
            GridLayout layout = new GridLayout();
            layout.numColumns = 1;
            layout.marginHeight = DisplayScaling.scaleToDpiY(12);
            layout.marginWidth = DisplayScaling.scaleToDpiX(12);
            layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            clientArea.setLayout(layout);

            // Message label - Login Message.
            Label messageLabel = new Label(clientArea, SWT.WRAP);
            messageLabel.setText(message);
            messageLabel.setFont(fieldLabelFont);
            messageLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            GridData gridData = new GridData();
            gridData.grabExcessVerticalSpace = true;
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = GridData.CENTER;
            gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
            messageLabel.setLayoutData(gridData);
        }
    }

    /** Creates dialog button area. */
    private void createButtonArea() {
        // Three slots are reserved even when Run Offline is not offered.
        createButtonArea(3);
                
        // When offline is not allowed, RUN_OFFLINE can never be returned.
        if (canRunOffline)
        {
            // Run offline button.
            ButtonWidget runOfflineButton = createButton(0, "login.runoffline");
            runOfflineButton.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent event) {
                    userSelection = RUN_OFFLINE;
    
                    dispose();
                }
            });
        }
        
        // Retry button.
        ButtonWidget retryButton = createButton(0, "login.retry");
        retryButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                userSelection = RETRY_LOGIN;

                dispose();
            }
        });
        
        // Cancel button.
        ButtonWidget cancelButton = createButton(0, "fdt.cancel");
        cancelButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                // This restates the default explicitly, so Cancel returns SWT.ABORT.
                userSelection = SWT.ABORT;

                dispose();
            }
        });
    }

    /** @return user selection. */
    public final int getUserSelection() {
        // Returns RUN_OFFLINE, RETRY_LOGIN or SWT.ABORT.
        return userSelection;
    }
    
}
