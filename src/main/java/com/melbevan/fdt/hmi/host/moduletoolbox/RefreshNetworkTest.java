/*
 * Browser function exposed as __fdtRefreshNetworkTest. Before refreshing, it tries to acquire the
 * baton of each running application in turn; the first failure shows a warning popup and returns
 * false to the page. For one particular running procuid it also invokes an LPFTHostCommand and
 * logs any exception from it. If every baton is acquired, the manager's refreshNetworkTest result
 * is returned.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.commands.LPFTHostCommand;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;

import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshNetworkTest extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(RefreshNetworkTest.class);
    private static final String JS_FUNCTION_NAME = "__fdtRefreshNetworkTest";

    public RefreshNetworkTest(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    public Object function(Object[] arguments) {
        final List<Application> runningApplications =
                CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());
        // A null list skips all baton checks and goes straight to the refresh.
        if (runningApplications != null) {
            for (Application runningApp : runningApplications) {

                if (!ToolApplicationBatonListener.getInstance(runningApp.getProcUid()).acquireApplicationBaton()) {
                    showWarning("tools.warn.single.run");
                    // Returns false to the script, and the refresh is not attempted.
                    return false;
                }

                if ("G1828988".equals(runningApp.getProcUid())) {
                    // Exceptions from this command are logged and swallowed, so the loop and the
                    // refresh continue.
                    try {
                        LPFTHostCommand lpftHostCommand = new LPFTHostCommand();
                        CommandHelper.getCommandInvoker().invoke(lpftHostCommand);

                    } catch (Exception e) {
                        LOG.error("Exception is", e);
                    }
                }
            }
        }
        LOG.info("Attempting to Refresh network tests");
        ToolboxManagerSingleton manager = ToolboxManagerSingleton.getInstance();
        return manager.refreshNetworkTest();
    }

    /**
     * Wraps the single message key in an array and shows it in a SimplePopup with the warning and
     * OK keys.
     */
    private void showWarning(String warningMessageKey) {
        String[] textMssIds = new String[] {warningMessageKey};
        SimplePopup warningPopup = new SimplePopup("fdt.warn", textMssIds,
                "fdt.ok");
        warningPopup.doModal();
    }
}
