/*
 * Shows an error popup naming the application that blocks progress and lets the user either abort
 * that application or acknowledge with OK. The constructor builds the message, then the buttons,
 * then finalises the popup over the root composite, so content exists before the popup is
 * finalised. Abort stores SWT.ABORT directly, or, when the application demands it, the result of a
 * modal confirmation popup. OK stores SWT.YES. Both buttons dispose the popup, and the caller then
 * reads the stored selection.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;

import java.util.MissingFormatArgumentException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Popup giving the user the option to abort current application. Abort acting differently depending on application.
 */
public class CannotProceedPopup extends ErrorPopup {

    private static final Logger LOG = LoggerFactory.getLogger(CannotProceedPopup.class);

    private HmiApplication blockingApplication;

    /**
     * Constructor for CannotProceedPopup.
     *
     * @param blockingApplication the application that is set to be aborted if the user selects to abort it.
     */
    public CannotProceedPopup(HmiApplication blockingApplication) {
        super("fdt.cannot.proceed.popup.title", getPopupManager().getRootComposite(), false);
        this.blockingApplication = blockingApplication;

        String message = "";
        try {
            String appTitle = blockingApplication.getTitle();
            // The application title fills the translated pattern. If that pattern needs more
            // arguments than this single one, the format throws, and the fallback message below is
            // shown instead.
            message = String.format(Translator.getMessage("fdt.cannot.proceed.popup.message"), appTitle);
        } catch (MissingFormatArgumentException e) {
            LOG.error("MissingFormatArgumentException", e);
            message = Translator.getMessage("cannot.proceed.popup.catch.message");
        }
        // The message must exist before the buttons are added and the popup is finalised against
        // the root composite.
        createContent(message);
        createButtonArea();
        finalisePopup(getPopupManager().getRootComposite());
    }

    private void createButtonArea() {
        createButtonArea(3);
        ButtonWidget button = createButton(SWT.LEFT, "fdt.abort");
        button.setForeground(theme.getColor(ThemeItem.RED_COLOR));

        button.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                // When confirmation is needed, the popup's result is whatever the user chose in
                // the confirmation dialog, not a fixed SWT.ABORT.
                if (blockingApplication.requiresForcedAbortConfirmation()) {
                    ConfirmAbortAppPopup confirmPopup = new ConfirmAbortAppPopup(CannotProceedPopup.this);
                    // doModal blocks until the confirmation popup closes, so its selection is
                    // final by the time it is copied on the next line.
                    confirmPopup.doModal();

                    setUserSelection(confirmPopup.getUserSelection());
                } else {
                    setUserSelection(SWT.ABORT);
                }

                // Both the confirmed and the direct abort paths close this popup once the
                // selection has been stored.
                dispose();
            }
        });

        button = createButton(SWT.RIGHT, "fdt.ok");
        button.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                setUserSelection(SWT.YES);
                dispose();
            }
        });
    }

}
