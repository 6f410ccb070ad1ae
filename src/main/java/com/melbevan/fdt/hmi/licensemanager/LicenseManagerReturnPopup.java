package com.melbevan.fdt.hmi.licensemanager;

import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.ErrorPopupOptions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Asks the user whether to return the license to the license server; the answer is read once the
 * popup is disposed.
 */
public class LicenseManagerReturnPopup extends DialogPopup {

    /**
     * The user's answer to the popup; NO until a button is pressed.
     */
    public enum UserAction {
        YES,
        NO
    }

    private UserAction userAction = UserAction.NO;

    private Argument[] arguments;

    public LicenseManagerReturnPopup() {
        super(new ErrorPopupOptions("fdt.return.license", false), DisplayScaling.scaleToDpiX(300));
        createContent(Translator.getMessage("fdt.return.license"));
        createButtonArea(3);
        createButton(SWT.LEFT, "fdt.yes").addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent mouseEvent) {
                userAction = UserAction.YES;
                dispose();
            }
        });
        createButton(SWT.RIGHT, "fdt.no").addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent mouseEvent) {
                userAction = UserAction.NO;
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

    /**
     * Keeps the arguments of the screen the popup now answers for, when the screen is opened
     * again while the popup is up.
     */
    public void setArguments(Argument[] arguments) {
        this.arguments = arguments;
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
