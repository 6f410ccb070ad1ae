/*
 * Exposes a JavaScript function to the embedded browser page that opens a link in the system's
 * default desktop browser. The first argument is turned into a URI, and only http and https links
 * are passed on to the desktop.
 */
package com.melbevan.fdt.hmi.selftest;

import java.awt.Desktop;
import java.net.URI;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowserOpenFunction extends BrowserFunction {
    private static final transient Logger LOG = LoggerFactory.getLogger(BrowserOpenFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtOpenBrowser";

    public BrowserOpenFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);

    }

    @Override
    public Object function(Object[] arguments) {

        try {
            String url = arguments[0].toString();
            URI uri = URI.create(url);
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                Desktop.getDesktop().browse(uri);
            }
            else {
                // Other schemes end up here, and so does a string with no scheme, since getScheme
                // then returns null.
                LOG.warn("Unsupported URI scheme: {}", scheme);
            }
        }
        catch (Exception exception) {
            // A missing first argument, a string that URI.create rejects, or a desktop that cannot
            // browse is only logged here.
            LOG.error("Exception", exception);
        }

        // The page gets true back whether the link opened, was refused or failed.
        return true;
    }
}
