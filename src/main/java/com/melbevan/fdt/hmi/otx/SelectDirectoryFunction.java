/*
 * Exposes a JavaScript function through which the page picks a directory with a native SWT dialog.
 * function hands the call to processFunctionInThread along with a callback name. getResultData
 * opens the dialog on the UI thread through syncExec and returns the chosen path, or an empty
 * string when the dialog is cancelled.
 */
package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.web.JsonReturnFunction;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function to open SWT Directory Dialog, return value - selected directory
 * 
 */
public class SelectDirectoryFunction
extends JsonReturnFunction
{
    private static final transient Logger LOG = LoggerFactory.getLogger(SelectDirectoryFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtOtxSelectDirectory";
    private static final String JS_CALLBACK_FUNCTION_NAME = "__fdtOtxSelectDirectoryCallback";

    /**
     * Used only to reach the view whose shell becomes the dialog's parent.
     */
    private OtxHmiWebApplication otxHmiWebApplication = null;

	public SelectDirectoryFunction(Browser browser, OtxHmiWebApplication otxHmiWebApplication) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

		this.otxHmiWebApplication = otxHmiWebApplication;
	}

	@Override
    public Object function(Object[] arguments) {
        return processFunctionInThread(arguments, JS_CALLBACK_FUNCTION_NAME);
    }

    @Override
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON") // Justification: does not make sense to make anonymous class (Runnable) static
    public String getResultData(Object[] arguments) throws Exception {

        // Resolved before syncExec so the Runnable can capture it as a final local.
        final HmiApplicationView view = this.otxHmiWebApplication.getHmiApplicationView();

        // Carries the result out of the Runnable, because the anonymous class cannot reassign a
        // captured local.
        StringBuilder sb = new StringBuilder();
        // syncExec blocks until the dialog closes, so sb is filled before toString runs.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                DirectoryDialog directoryDialog = new DirectoryDialog(view.getShell());
                String directory = directoryDialog.open();

                // open returns null on cancel, which leaves sb empty.
                if (directory != null) {
                    sb.append(directory);
                }
            }
        });

        return sb.toString();
    }
}
