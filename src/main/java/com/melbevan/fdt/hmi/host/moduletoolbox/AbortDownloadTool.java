package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>AbortDownloadTool</b> is a browser function that intercepts calls to cancel a tool download.
 */
public class AbortDownloadTool extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(AbortDownloadTool.class);

    private static final String JS_FUNCTION_NAME = "__fdtAbortDownload";

    /** Use super constructor as default */
    public AbortDownloadTool(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    /**
     * Called from script as __fdtAbortDownload(procUid). The proc UID is looked up in the toolbox
     * and the manager's boolean result goes back to the page.
     */
    @Override
    public Object function(Object[] args) {
        LOG.info("Attempting to abort tool download");
        Tool tool = ToolboxUtils.getToolfromProcUid((String)args[0]);
        return ToolboxManagerSingleton.getInstance().abortDownload(tool);
    }
}
