/*
 * Shows a blocking error window on the SWT display thread and disposes it when OK is pressed.
 * doModalInGuiThread builds the shell inside syncExec. It fills the shell with either the
 * fatal-error text plus the exception's message and stack trace, or a short already-started
 * notice. It then sizes the shell, centres it with reposition and hands it to the shared modal
 * loop. display and shell are kept in fields so that reposition and the OK handler, which run
 * later, reach the same window.
 */
package com.melbevan.fdt.application.launcher;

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
 * This is a message dialog that displays that an exception occurred at runtime.
 */
public class FatalErrorDialog {

    /**
     * TITLE and MESSAGE belong to the stack-trace variant, and TITLE1 and MESSAGE1 to the short
     * variant; all four are fixed text and are not translated.
     */
    private static final String TITLE = "FDRS - Fatal Error";
    private static final String TITLE1 = "FDRS";
    private static final String MESSAGE = "FDRS has encountered a fatal error and will exit!";
    private static final String MESSAGE1 = "FDRS already started!";

    /**
     * Set by doModalInGuiThread and read by reposition and onOk; each call replaces them.
     */
    private Display display;
    private Shell shell;
    /**
     * A system image owned by the display; SWT system images must not be disposed by the caller,
     * and this class never disposes it.
     */
    private Image image;
    private Exception exception;

    /**
     * Creates the dialog for the given exception.
     */
    public FatalErrorDialog(Exception exception) {
        this.exception = exception;
    }

    /**
     * Show modal dialog, run synchronously in the GUI thread.
     */
    public void doModalInGuiThread(final boolean displayStackTrace) {
        // getDefault returns the UI display, creating one if none exists yet. If the display has
        // already been disposed, nothing is shown and the call returns at once.
        display = Display.getDefault();

        if (display != null && !display.isDisposed()) {
            // syncExec runs the body on the UI thread and blocks the calling thread until it
            // returns, so the caller waits for as long as the modal loop keeps the dialog up.
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    shell = new Shell(display, SWT.SHELL_TRIM);

                    // Two columns: the icon sits in the first and the heading in the second, while
                    // the text area and the button span both.
                    GridLayout gridLayout = new GridLayout();
                    gridLayout.numColumns = 2;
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

                    // True gives the fatal-error heading plus the stack trace; false gives only
                    // the one-line already-started notice and no text area.
                    if (displayStackTrace) {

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

                        // Writes the message line, then one " at frame" line per stack element,
                        // each ending in a newline; e.g. message boom with two frames gives three
                        // lines. Only this exception's own frames are listed and causes are not
                        // walked. A null message prints as the word null.
                        StringBuffer buffer = new StringBuffer(exception.getMessage() + "\n");
                        for (StackTraceElement element : exception.getStackTrace()) {
                            buffer.append(" at ");
                            buffer.append(element.toString());
                            buffer.append("\n");
                        }
                        messageText.setText(buffer.toString());
                        messageText.setEditable(false);
                    } else {
                        Label textLabel = new Label(shell, SWT.NONE);
                        textLabel.setText(MESSAGE1);
                        gridData = new GridData();
                        gridData.grabExcessHorizontalSpace = true;
                        gridData.horizontalAlignment = SWT.FILL;
                        textLabel.setLayoutData(gridData);
                    }

                    Button okButton = new Button(shell, SWT.PUSH);

                    gridData = new GridData();
                    // Spans both columns and aligns to the end, so in either variant the button
                    // sits at the bottom right.
                    gridData.horizontalSpan = 2;
                    gridData.horizontalAlignment = SWT.END;
                    gridData.heightHint = DisplayScaling.scaleToDpiY(25);
                    gridData.widthHint = DisplayScaling.scaleToDpiX(150);
                    okButton.setLayoutData(gridData);

                    okButton.setText("OK");
                    okButton.addSelectionListener(new SelectionAdapter() {
                        @Override
                        public void widgetSelected(SelectionEvent event) {
                            onOk();
                        }
                    });
                    if (displayStackTrace) {
                        shell.setText(TITLE);
                    } else {
                        shell.setText(TITLE1);
                    }
                    // pack sizes the shell from the layout hints before reposition reads that
                    // size; swapping the two would centre the unpacked size.
                    shell.pack();
                    reposition();
                    shell.open();

                    DisplayUtils.runModalLoop(shell);
                }
            });
        }
    }

    /**
     * Disposing the shell closes the dialog; the null check covers a call made before any shell
     * was built.
     */
    private void onOk() {
        if (shell != null) {
            shell.dispose();
        }
    }

    /**
     * Only the monitor list is checked for existence; the position itself comes from the primary
     * monitor. If no monitors are reported, the shell keeps the place the platform gave it.
     */
    private void reposition() {
        if (shell != null && display != null) {
            Monitor[] monitors = display.getMonitors();
            if (monitors != null && monitors.length > 0) {
                Monitor primaryMonitor = display.getPrimaryMonitor();
                Rectangle rect = primaryMonitor.getBounds();
                Point size = shell.getSize();
                // Centres on the primary monitor, e.g. 1920x1080 at the origin with a 400x300
                // shell gives (760, 390).
                Point newLocation = new Point(rect.x + rect.width / 2 - size.x / 2,
                        rect.y + rect.height / 2 - size.y / 2);
                shell.setLocation(newLocation);
            }
        }
    }
}
