/*
 * Browser function exposed to page script as __fdtRefreshDownload. It takes a tool procuid, finds
 * the matching tool, and returns the result of the singleton manager's refreshDownload call.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshDownloadTool extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(RefreshDownloadTool.class);
    private static final String JS_FUNCTION_NAME = "__fdtRefreshDownload";

    public RefreshDownloadTool(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    public Object function(Object[] arguments) {
        // The first argument must be present and must be a String, or the cast throws.
        String appProcUid = (String) arguments[0];
        Tool tool = ToolboxUtils.getToolfromProcUid(appProcUid);
        ToolboxManagerSingleton manager = ToolboxManagerSingleton.getInstance();
        return manager.refreshDownload(tool, true);
    }
}
