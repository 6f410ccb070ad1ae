package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The JavaScript function to determine if the VCMM torch is supported.
 *
 */
public class IsVcmmTorchSupportedFunction extends BrowserFunction {

    /**
     * The name of the log.
     */
    private static final Logger LOG = LoggerFactory.getLogger(IsVcmmTorchSupportedFunction.class);

    /**
     * The name of this JavaScript function.
     */
    private static final String JS_FUNCTION_NAME = "__fdtOtxIsVcmmTorchSupported";

    /**
     * Accessor to the OTX HMI web application.
     */
    private OtxHmiWebApplication otxHmiWebApplication;

    /**
     * Construct the JS function.
     *
     * @param browser
     *            the SWT browser instance
     * @param otxHmiWebApplication
     *            the OTX HMI web application
     */
    public IsVcmmTorchSupportedFunction(final Browser browser, final OtxHmiWebApplication otxHmiWebApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.otxHmiWebApplication = otxHmiWebApplication;
    }

    @Override
    public Object function(final Object[] arguments) {

        // The support query runs on a new thread so the browser call returns at once. Each call
        // starts its own thread and later makes its own handler call.
        Thread t = new HmiThread(new Runnable() {
            @Override
            public void run() {
                threadProc();
            }
        });
        t.start();

        // The page always gets null here, and the real answer arrives later through the JS result
        // handler.
        return null;
    }

    /**
     * The thread procedure to determine support for the VCMM torch.
     */
    private void threadProc() {
        // If isSupported throws, the thread ends and the handler is never called.
        final boolean result = this.otxHmiWebApplication.getVcmmTorch().isSupported();

        // Marshal the call back to the UI thread, passing execution
        // to the JS handler with the supported information
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // %s writes the boolean as a bare JS literal, e.g.
                // __fdtVcmmTorchOperationResultHandler("SUPPORTED_REQUEST", false).
                String jsCode = String.format("__fdtVcmmTorchOperationResultHandler(\"SUPPORTED_REQUEST\", %s)",
                        result);
                // Must stay inside the syncExec block, because SWT allows the browser to be
                // touched only from the UI thread.
                BrowserHelper.executeJsFromBrowserFunction(IsVcmmTorchSupportedFunction.this, jsCode);
            }
        });
    }

}
