package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deactivate VCMM Torch Browser Function
 *
 */
public class DeactivateVcmmTorchFunction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(DeactivateVcmmTorchFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtOtxDeactivateVcmmTorch";

    private OtxHmiWebApplication otxHmiWebApplication;

    /**
     * Registers the JavaScript function with the given Browser. When the
     * function is invoked from JavaScript, the <code>function</code> method
     * in this object will be called.
     *
     * @param browser the Browser the function is associated with
     * @param otxHmiWebApplication the application providing the VCMM torch
     */
    public DeactivateVcmmTorchFunction(Browser browser, OtxHmiWebApplication otxHmiWebApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

        this.otxHmiWebApplication = otxHmiWebApplication;
    }

    @Override
    public Object function(Object[] arguments) {
        // The torch call runs on a separate HmiThread so the browser callback, invoked on the
        // display thread, returns at once instead of waiting for deactivation to finish.
        Thread t = new HmiThread(new Runnable() {
            @Override
            public void run() {
                threadProc();
            }
        });
        t.start();

        // JavaScript always gets null here; success or failure reaches the page only later,
        // through __fdtVcmmTorchOperationResultHandler.
        return null;
    }

    private void threadProc() {
        // Perform operation
        final boolean result = otxHmiWebApplication.getVcmmTorch().deactivate();

        // Notify browser on the display thread
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // %s formats the boolean as true or false, a valid JavaScript literal, e.g.
                // __fdtVcmmTorchOperationResultHandler("DEACTIVATE_REQUEST", false).
                String jsCode = String.format("__fdtVcmmTorchOperationResultHandler(\"DEACTIVATE_REQUEST\", %s)", result);
                BrowserHelper.executeJsFromBrowserFunction(DeactivateVcmmTorchFunction.this, jsCode);
            }
        });
    }
}
