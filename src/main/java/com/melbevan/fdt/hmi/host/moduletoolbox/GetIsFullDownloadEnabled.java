/*
 * Exposes a script-callable function to an SWT Browser page that reports full download mode as a
 * string, gated by a system property and read through the command invoker.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.application.command.IsFullDownloadMode;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetIsFullDownloadEnabled extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(GetIsFullDownloadEnabled.class);
    /**
     * Global name the page script calls; renaming it breaks those callers.
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetIsFullDownloadEnabled";

    public GetIsFullDownloadEnabled(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    /**
     * Returns "ON" or "OFF" for the current full download mode when the feature is enabled,
     * otherwise "false".
     */
    @Override
    public Object function(Object[] args) {
        // parseBoolean gives false for null or anything but "true" (case ignored), so an unset
        // property disables the feature.
        boolean fullDownloadPlugin = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FULL_DOWNLOAD));
        LOG.debug("Attempting to getFullDownload mode : " + fullDownloadPlugin);

        boolean fullDownload = CommandHelper.getCommandInvoker().invoke(new IsFullDownloadMode());
        // Example: property "TRUE" with mode off gives "OFF"; property unset gives "false"
        // whatever the mode.
        return fullDownloadPlugin ? (fullDownload ? "ON" : "OFF") : "false";
    }
}
