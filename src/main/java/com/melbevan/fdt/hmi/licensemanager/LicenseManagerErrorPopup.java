package com.melbevan.fdt.hmi.licensemanager;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.ErrorPopupOptions;
import com.melbevan.fdt.services.licensemanager.exceptions.LicenseManagerException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows why a license operation failed and lets the user retry it or cancel; the choice is read
 * once the popup is disposed.
 */
public class LicenseManagerErrorPopup extends DialogPopup {

    /**
     * The user's answer to the popup; CANCEL until a button is pressed.
     */
    public enum UserAction {
        RETRY,
        CANCEL
    }

    private UserAction userAction = UserAction.CANCEL;

    /**
     * @param exception the failure to show; null shows the general error text
     */
    public LicenseManagerErrorPopup(LicenseManagerException exception) {
        super(new ErrorPopupOptions("fdt.error", false), DisplayScaling.scaleToDpiX(300));
        createContent(exception != null ? exception.getMessage() : Translator.getMessage("fdt.error"));
        createButtonArea(3);
        createButton(SWT.LEFT, "licensemanager.button.retry").addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent mouseEvent) {
                userAction = UserAction.RETRY;
                dispose();
            }
        });
        createButton(SWT.RIGHT, "fdt.cancel").addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent mouseEvent) {
                userAction = UserAction.CANCEL;
                dispose();
            }
        });
        pack();
        reposition();
    }

    private void createContent(String text) {
        Composite contents = getDialogClientArea().getContentsArea();
        contents.setLayout(new GridLayout(1, false));
        new Label(contents, SWT.WRAP).setText(text);
    }

    public UserAction getUserAction() {
        return userAction;
    }

    /**
     * Takes the popup down without a choice being made.
     */
    public void close() {
        dispose();
    }
}
