/*
 * Gives the embedded browser a JavaScript function that starts an asynchronous fetch of the
 * selected CV event details and sends the result back to the page through a callback. The script's
 * call returns null at once. The view later calls retrieveSelectedCVEventDataComplete on this
 * object, which turns the details into JSON with Jackson and runs a page-side handler with that
 * JSON through the display utilities. If the application's current view is not a
 * SelfTestApplicationView, nothing is fetched.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.selftest.cv.CVSelectedEventDetails;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetCVSelectedEventsFunction extends BrowserFunction implements GetCVSelectedEventDataListener {

    private static final Logger LOG = LoggerFactory.getLogger(GetCVSelectedEventsFunction.class);

    /**
     * SWT registers the function on the page under this name, so page scripts call it by this
     * exact name.
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetCVSelectedEvents";

    private SelfTestHmiApplication selftestHmiApplication;

    public GetCVSelectedEventsFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        selftestHmiApplication = selfTestHmiApplication;
    }

    @Override
    public Object function(Object[] arguments) {
        LOG.info("Get selected event data");

        HmiApplicationView applicationView = selftestHmiApplication.getHmiApplicationView();
        if (applicationView instanceof SelfTestApplicationView) {
            SelfTestApplicationView view = (SelfTestApplicationView) applicationView;
            // This object is passed as the listener, so the data arrives later through
            // retrieveSelectedCVEventDataComplete, not as this method's return value.
            view.getSelectedCVEventDataAsync(this);
        }

        return null;
    }

    @Override
    public void retrieveSelectedCVEventDataComplete(CVSelectedEventDetails cvSelectedEventDetails) {

        LOG.info("retrieval of selected event data completed");
        try {
            ObjectMapper mapper = new ObjectMapper();
            String newJsonData = mapper.writeValueAsString(cvSelectedEventDetails);
            LOG.trace(newJsonData);
            // The SWT Browser must be driven from the display thread, so the script is wrapped in
            // a Runnable and handed to DisplayUtils.syncExec.
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    // The JSON text is spliced in as the handler's argument literal: details
                    // serialized as {"a":1} become
                    // __fdtCVSelectedEventDataRetrievalCompletedHandler({"a":1}).
                    String jsCode = String.format("__fdtCVSelectedEventDataRetrievalCompletedHandler(%s)", newJsonData);
                    BrowserHelper.executeJsFromBrowserFunction(GetCVSelectedEventsFunction.this, jsCode);
                }
            });
        } catch (JsonProcessingException e) {
            // If serialization fails, the error is logged and the page handler is never called.
            LOG.error("exception", e);
        }
    }
}
