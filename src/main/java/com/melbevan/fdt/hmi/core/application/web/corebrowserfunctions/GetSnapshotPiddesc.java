/*
 * Returns, synchronously to the calling script, the signal title that Translator gives for one
 * pid, serialized as JSON text.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.translation.Translator;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The function to return the pid titles of snapshot from the request pid code.
 */
public class GetSnapshotPiddesc extends BrowserFunction {
    /**
     * JavaScript function name.
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetSnapshotPiddesc";

    private static final Logger LOG = LoggerFactory.getLogger(GetSnapshotPiddesc.class);

    public GetSnapshotPiddesc(final Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(final Object[] arguments) {
        LOG.info("get all snapshot pids description");
        String description = null;
        String pid = null;
        // The first argument is cast to String; a null pid skips the lookup and the script
        // receives null.
        pid = (String) arguments[0];
        ObjectMapper om = new ObjectMapper();

        if (pid != null) {
            try {
                // writeValueAsString yields JSON text, so a plain text title arrives wrapped in
                // quotes. A serialization failure is logged and also leaves the result null.
                description = om.writeValueAsString(Translator.getSignalTitle(pid));
                LOG.info("description: {}", description);
            } catch (JsonProcessingException e) {
                LOG.info("Exception occured while requesting snashot pids : {}", e);
            }
        }
        return description;
    }
}
