/*
 * Shows a blocking unknown-error window on the SWT display thread and disposes it when OK is
 * pressed. doModalInGuiThread builds the shell inside syncExec with an error icon, a fixed
 * heading, a read-only text area holding a translated explanation and a translated OK button. It
 * then packs and centres the shell and runs the shared modal loop. display and shell are kept in
 * fields so that reposition and the OK handler reach the same window. The dialog takes no
 * exception and shows no stack trace.
 */
package com.melbevan.fdt.application.launcher;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This is a message dialog that displays that an unknown error occurred at runtime.
 */
public class UnknownErrorDialog {

    /**
     * Fixed English text; only the body of the text area and the button label go through
     * Translator.
     */
    private static final String TITLE = "FDRS -Unknown Error";
    private static final String MESSAGE = "FDRS has encountered an unknown error and will exit!";

    private Display display;
    private Shell shell;
    /**
     * A system image owned by the display; SWT system images are not disposed by the caller.
     */
    private Image image;

    /**
     * Default constructor.
     */
    public UnknownErrorDialog() {
    }

    /**
     * Show modal dialog, run synchronously in the GUI thread.
     */
    public void doModalInGuiThread() {
        display = Display.getDefault();

        // With no usable display the call returns without showing anything. Otherwise syncExec
        // blocks the caller until the modal loop inside it returns.
        if (display != null && !display.isDisposed()) {
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    shell = new Shell(display, SWT.SHELL_TRIM);

                    GridLayout gridLayout = new GridLayout();
                    // One column, so the icon, heading, text area and button stack vertically in
                    // that order.
                    gridLayout.numColumns = 1;
                    gridLayout.marginHeight = DisplayScaling.scaleToDpiY(16);
                    gridLayout.marginWidth = DisplayScaling.scaleToDpiX(16);
                    gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
                    gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(8);

                    shell.setLayout(gridLayout);

                    Label alertLabel = new Label(shell, SWT.NONE);
                    image = display.getSystemImage(SWT.ICON_ERROR);
                    alertLabel.setImage(image);

                    GridData gridData = new GridData();
                    gridData.heightHint = DisplayScaling.scaleToDpiY(64);
                    gridData.widthHint = DisplayScaling.scaleToDpiX(64);
                    gridData.horizontalAlignment = SWT.BEGINNING;
                    gridData.grabExcessHorizontalSpace = false;
                    gridData.verticalAlignment = SWT.BEGINNING;
                    gridData.grabExcessVerticalSpace = false;
                    alertLabel.setLayoutData(gridData);

                    Label textLabel = new Label(shell, SWT.NONE);
                    textLabel.setText(MESSAGE);
                    gridData = new GridData();
                    gridData.grabExcessHorizontalSpace = true;
                    gridData.horizontalAlignment = SWT.FILL;
                    textLabel.setLayoutData(gridData);


                    Text messageText = new Text(shell, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);

                    gridData = new GridData();
                    gridData.grabExcessHorizontalSpace = true;
                    gridData.horizontalAlignment = SWT.FILL;
                    gridData.grabExcessVerticalSpace = true;
                    gridData.verticalAlignment = SWT.FILL;
                    gridData.heightHint = DisplayScaling.scaleToDpiY(200);
                    gridData.horizontalSpan = 2;
                    messageText.setLayoutData(gridData);

                    // Surrounds the translated fdt.fatal.error text with blank lines; e.g. a
                    // translation X becomes a newline, X, then two newlines, which pads the text
                    // inside the bordered area.
                    StringBuilder builder = new StringBuilder("\n"+Translator.getMessage("fdt.fatal.error")+"\n");
                    builder.append("\n");
                    messageText.setText(builder.toString());
                    messageText.setEditable(false);


                    Button okButton = new Button(shell, SWT.PUSH);
                    // Right-aligned and grabbing spare width, so the button sits at the right edge
                    // of its row.
                    okButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

                    okButton.setText(Translator.getMessage("fdt.ok"));
                    okButton.addSelectionListener(new SelectionAdapter() {
                        @Override
                        public void widgetSelected(SelectionEvent event) {
                            onOk();
                        }
                    });

                    shell.setText(TITLE);
                    // pack sets the size that reposition then centres, so pack must come first.
                    shell.pack();
                    reposition();
                    shell.open();

                    DisplayUtils.runModalLoop(shell);
                }
            });
        }
    }

    /**
     * Disposing the shell closes the dialog; shell is null only if the dialog was never built.
     */
    private void onOk() {
        if (shell != null) {
            shell.dispose();
        }
    }

    private void reposition() {
        // With no monitors reported, the shell stays where pack and the platform left it.
        if (shell != null && display != null) {
            Monitor[] monitors = display.getMonitors();
            if (monitors != null && monitors.length > 0) {
                Monitor primaryMonitor = display.getPrimaryMonitor();
                Rectangle rect = primaryMonitor.getBounds();
                Point size = shell.getSize();
                // E.g. a 1280x1024 primary monitor at the origin and a 600x400 shell give location (340, 312).
                Point newLocation = new Point(rect.x + rect.width / 2 - size.x / 2,
                        rect.y + rect.height / 2 - size.y / 2);
                shell.setLocation(newLocation);
            }
        }
    }
}
