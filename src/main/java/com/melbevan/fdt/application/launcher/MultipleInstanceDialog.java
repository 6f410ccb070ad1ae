/*
 * Asks the user in a modal window whether to continue or abort, and returns the choice. The
 * constructor translates and joins the message keys at once, while the title and button keys are
 * translated only when doModal builds the shell. doModal creates the window on the caller's
 * thread, runs the modal loop and then returns action. The two button handlers set action just
 * before they dispose the shell. display and shell live in fields so that reposition and the
 * handlers reach the same window.
 */
package com.melbevan.fdt.application.launcher;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that allows the user to choose between continuing or aborting.
 */
public class MultipleInstanceDialog {

    private Display display;
    private Shell shell;
    /**
     * The value doModal returns; after the reset at the start of doModal, only the button handlers
     * change it.
     */
    private Action action = Action.ABORT;
    /**
     * Title.
     */
    private String title;
    /**
     * Message.
     */
    private String message;

    private String okButtonText;
    private String cancelButtonText;

    /**
     * Constructor.
     *
     * @param title      Window title message based on translation key
     * @param messages   The message based on translations keys
     * @param okButtonText     Text on first button
     * @param cancelButtonText Text on second button
     */
    public MultipleInstanceDialog(final  String title, final String[] messages,
                                   final String okButtonText, final String cancelButtonText) {
        // title, okButtonText and cancelButtonText are kept as keys and translated in doModal;
        // only the messages are translated here.
        this.title = title;
        this.okButtonText = okButtonText;
        this.cancelButtonText = cancelButtonText;
        // Each key is translated and followed by CRLF; e.g. keys a and b translating to A and B
        // give A, CRLF, B, CRLF, so the label shows one line per key plus a trailing break.
        final StringBuilder sb = new StringBuilder();
        for (String messageTrans : messages) {
            sb.append(Translator.getMessage(messageTrans)).append("\r\n");
            message = sb.toString();
        }

    }

    /**
     * Show Dialog. This call must only be made in the GUI thread!
     *
     * @return Action The action taken by the user
     */
    public Action doModal() {
        // Reset so that a reused instance never returns the previous run's choice. Closing the
        // window from its title bar, without pressing a button, therefore reports ABORT.
        action = Action.ABORT;

        // Widgets are created here directly, with no syncExec, so the caller must already be on
        // the GUI thread; SWT throws an invalid-thread error when widgets are built from another
        // thread.
        display = Display.getDefault();

        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText(Translator.getMessage(title));

        GridLayout gridLayout = new GridLayout();
        // Three columns. Row one holds the icon and the message, which spans two columns. Row two
        // holds an empty spacer under the icon, then the OK and cancel buttons.
        gridLayout.numColumns = 3;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(16);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(16);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(8);

        shell.setLayout(gridLayout);

        Label labelImg = new Label(shell, SWT.NONE);
        labelImg.setImage(display.getSystemImage(SWT.ICON_WARNING));

        GridData gridData = new GridData();
        gridData.heightHint = DisplayScaling.scaleToDpiY(64);
        gridData.widthHint = DisplayScaling.scaleToDpiX(64);
        gridData.horizontalAlignment = SWT.BEGINNING;
        gridData.grabExcessHorizontalSpace = false;
        gridData.verticalAlignment = SWT.BEGINNING;
        gridData.grabExcessVerticalSpace = false;

        labelImg.setLayoutData(gridData);

        Label labelMsg = new Label(shell, SWT.NONE);
        labelMsg.setText(message);
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        labelMsg.setLayoutData(gridData);
        // Fills the first column of the button row so that both buttons line up under the message
        // rather than under the icon.
        Composite spacer = new Composite(shell, SWT.TRANSPARENT);
        gridData = new GridData();
        gridData.horizontalSpan = 1;
        gridData.horizontalAlignment = SWT.BEGINNING;
        spacer.setLayoutData(gridData);

        Button okButton = new Button(shell, SWT.PUSH);
        gridData = new GridData();
        gridData.horizontalSpan = 1;
        gridData.horizontalAlignment = SWT.END;
        gridData.heightHint = DisplayScaling.scaleToDpiY(25);
        gridData.widthHint = DisplayScaling.scaleToDpiX(150);
        okButton.setLayoutData(gridData);

        okButton.setText(Translator.getMessage(okButtonText));
        okButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                onContinue();
            }
        });

        Button cancelButton = new Button(shell, SWT.PUSH);
        gridData = new GridData();
        gridData.horizontalSpan = 1;
        gridData.horizontalAlignment = SWT.END;
        gridData.heightHint = DisplayScaling.scaleToDpiY(25);
        gridData.widthHint = DisplayScaling.scaleToDpiX(150);
        cancelButton.setLayoutData(gridData);

        cancelButton.setText(Translator.getMessage(cancelButtonText));
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                onAbort();
            }
        });

        // pack must run before reposition, which centres the window using the packed size.
        shell.pack();

        reposition();

        shell.open();

        // Run the modal loop
        DisplayUtils.runModalLoop(shell);
        // Read after the modal loop returns; it holds CONTINUE only if the OK button was pressed.
        return action;
    }

    /**
     * Close the window and set the action.
     */
    private void onContinue() {
        // Sets action before disposing the shell, so the value is in place when doModal returns;
        // the null check covers a call made with no shell built.
        if (shell != null) {
            action = Action.CONTINUE;
            shell.dispose();
        }
    }

    /**
     * Close the window.
     */
    private void onAbort() {
        // Records ABORT, the same value a plain window close leaves in place.
        if (shell != null) {
            action = Action.ABORT;
            shell.dispose();
        }
    }

    /**
     * Move the window to the center of the primary display.
     */
    private void reposition() {
        // With no monitors reported, the shell keeps the position the platform gave it. Otherwise
        // it is centred on the primary monitor, and integer division rounds odd sizes down.
        if (shell != null && display != null) {
            Monitor[] monitors = display.getMonitors();
            if (monitors != null && monitors.length > 0) {
                Monitor primaryMonitor = display.getPrimaryMonitor();
                Rectangle rect = primaryMonitor.getBounds();
                Point size = shell.getSize();
                // E.g. a 1920x1080 primary monitor at the origin and a 500x200 shell give location (710, 440).
                Point newLocation = new Point(rect.x + rect.width / 2 - size.x / 2,
                        rect.y + rect.height / 2 - size.y / 2);
                shell.setLocation(newLocation);
            }
        }
    }

    /**
     * The action taken by the user.
     */
    public enum Action {
        /*
         * Continue.
         */
        CONTINUE,
        /*
         * Abort.
         */
        ABORT
    }


}
