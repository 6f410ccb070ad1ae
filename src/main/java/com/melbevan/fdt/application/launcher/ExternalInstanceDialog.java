/*
 * Shows a blocking SWT warning window with a translated message and a single continue button, and
 * reports whether that button was pressed. doModal builds the shell, centers it on the primary
 * monitor, runs the modal loop and then returns the action field. onContinue is the only place
 * that sets CONTINUE and disposes the shell, so closing the window any other way returns ABORT.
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

public class ExternalInstanceDialog {

    /** Enum used for the dialog action. */
    public enum Action {
        CONTINUE,
        ABORT
    }

    private Display display;
    private Shell shell;
    /**
     * Starts as ABORT; only onContinue changes it.
     */
    private Action action = Action.ABORT;

    /**
     * Blocking call that starts the dialog.
     *
     * @return Action used for the action
     * @see ExternalInstanceDialog.Action
     */
    public Action doModal() {
        // Reset on each call so that a reused dialog object does not return a CONTINUE from an
        // earlier run.
        action = Action.ABORT;
        display = Display.getDefault();
        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText(Translator.getMessage("fdrs.longProductName"));
        final GridLayout layout = new GridLayout();
        // With three columns the five children fill two rows: icon, message and a spacer, then a
        // spacer and the continue button, which sits under the message.
        layout.numColumns = 3;

        // Set the margins
        layout.marginHeight = DisplayScaling.scaleToDpiY(16);
        layout.marginWidth = DisplayScaling.scaleToDpiX(16);
        layout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
        layout.horizontalSpacing = DisplayScaling.scaleToDpiY(8);
        layout.makeColumnsEqualWidth = false;
        shell.setLayout(layout);

        final Label iconLabel = new Label(shell, SWT.NONE);
        iconLabel.setImage(display.getSystemImage(SWT.ICON_WARNING));
        GridData gd = new GridData();
        gd.heightHint = DisplayScaling.scaleToDpiY(64);
        gd.widthHint = DisplayScaling.scaleToDpiX(64);
        gd.horizontalAlignment = GridData.END;
        gd.grabExcessHorizontalSpace = false;
        gd.verticalAlignment = SWT.BEGINNING;
        gd.grabExcessVerticalSpace = false;
        iconLabel.setLayoutData(gd);

        final Label labelFirst = new Label(shell, SWT.NONE);
        labelFirst.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true));
        labelFirst.setText(String.format("%s", Translator
                .getMessage("tools.warn.ids.run")));
        gd = new GridData();
        gd.horizontalSpan = 1;
        labelFirst.setLayoutData(gd);

        final Composite horizontalSpacing1 = new Composite(shell, SWT.TRANSPARENT);
        final GridData dlgSpacing1 = new GridData();
        dlgSpacing1.horizontalSpan = 1;
        dlgSpacing1.horizontalAlignment = SWT.BEGINNING;
        horizontalSpacing1.setLayoutData(dlgSpacing1);

        final Composite horizontalSpacing2 = new Composite(shell, SWT.TRANSPARENT);
        final GridData dlgSpacing2 = new GridData();
        dlgSpacing2.horizontalSpan = 1;
        dlgSpacing2.horizontalAlignment = SWT.BEGINNING;
        horizontalSpacing2.setLayoutData(dlgSpacing2);

        // There is no abort button; closing the window is the only other way out, and it leaves
        // action at ABORT.
        final Button continueButton = new Button(shell, SWT.PUSH);
        gd = new GridData(GridData.CENTER, GridData.CENTER, false, true);
        gd.horizontalSpan = 1;
        gd.heightHint = DisplayScaling.scaleToDpiY(25);
        gd.widthHint = DisplayScaling.scaleToDpiX(150);
        continueButton.setLayoutData(gd);
        continueButton.setText(Translator.getMessage("fdt.continue"));
        continueButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                onContinue();
            }
        });

        // Packing before reposition gives the shell its final size, which the centering math
        // needs.
        shell.pack();
        reposition();
        shell.open();
        // Blocks here; once onContinue has disposed the shell, the stored action is returned.
        DisplayUtils.runModalLoop(shell);
        return action;
    }

    private void onContinue() {
        // Guards against a call made before doModal has created the shell.
        if (shell != null) {
            action = Action.CONTINUE;
            shell.dispose();
        }
    }

    private void reposition() {
        if (shell == null || display == null) {
            return;
        }

        final Monitor[] monitors = display.getMonitors();
        // With no monitor reported, the shell keeps its default location.
        if (monitors == null || monitors.length <= 0) {
            return;
        }

        final Rectangle monitorBounds = display.getPrimaryMonitor().getBounds();
        final Point dialogSize = shell.getSize();
        // Centers on the primary monitor. On 1920x1080 at the origin a 400x200 dialog lands at
        // (760, 440).
        final Point p = new Point(monitorBounds.x + monitorBounds.width / 2 - dialogSize.x / 2,
                monitorBounds.y + monitorBounds.height / 2 - dialogSize.y / 2);
        shell.setLocation(p);
    }
}
