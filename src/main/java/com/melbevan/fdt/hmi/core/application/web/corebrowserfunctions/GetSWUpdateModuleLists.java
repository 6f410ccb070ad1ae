/*
 * Sends the page a comma-separated list of modules for software update. The list is built on a
 * background HmiThread and delivered through __fdtGetSWUpdateResponseHandler. A static busy flag
 * under the class lock keeps at most one request running across instances, and it is cleared
 * inside the DisplayUtils.syncExec runnable after the script runs.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.rest.client.fdsp.command.GetSoftwareUpdateData;
import com.melbevan.otx.services.rest.client.fdsp.command.IsSoftwareUpdatePathSupported;
import com.melbevan.otx.services.rest.client.fdsp.ota.model.SoftwareUpdateData;
import com.melbevan.otx.services.soap.client.exception.ClientException;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("javadoc")
public class GetSWUpdateModuleLists extends BrowserFunction {
    private static final Logger LOG = LoggerFactory.getLogger(GetSWUpdateModuleLists.class);

    private static final String JS_FUNCTION_NAME = "__fdtCoreGetSwUpdateResponse";
    private String message = " ";
    /**
     * Static, so all instances share it.
     */
    private static volatile boolean isGetSWUpdateLists = false;

    public GetSWUpdateModuleLists(final Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public String function(Object[] arguments) {
        new HmiThread(new Runnable() {
            @Override
            public void run() {
                boolean startRequest;
                // Reads and sets the flag in one locked step so overlapping calls cannot both
                // start; a dropped call gets no callback.
                synchronized (GetSWUpdateModuleLists.class) {
                    startRequest = !isGetSWUpdateLists;
                    if (startRequest) {
                        isGetSWUpdateLists = true;
                    }
                }
                if (startRequest) {
                    getSWUpdateResponseAsync();
                }

            }
        }).start();

        return null;
    }

    public void getSWUpdateResponseAsync() {
        CommandInvoker invoker = CommandHelper.getCommandInvoker();
        // When the path is not supported, or the data request throws ClientException, message is
        // not updated. It keeps whatever the last call on this instance set, starting from a
        // single space.
        if (invoker.invoke(new IsSoftwareUpdatePathSupported())) {
            try {
                SoftwareUpdateData softwareUpdateData = invoker.invoke(new GetSoftwareUpdateData());
                LOG.info("MODULES FOR SW UPDATE TAB:{}", softwareUpdateData.getModules());
                // Joins module names with a comma and a space, so modules A and B become "A, B";
                // an empty list gives an empty string.
                message = String.join(", ", softwareUpdateData.getModules());
                LOG.debug("SENDING SW UPDATE MODULE LIST : {}", message);
            } catch (ClientException e) {
                LOG.warn("Exception occured while requesting software update module lists : {}", e);
            }
        }
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // The list is always passed as a quoted JavaScript string, never as an array.
                String script = String.format("__fdtGetSWUpdateResponseHandler(\"%s\")", message);
                BrowserHelper.executeJsFromBrowserFunction(GetSWUpdateModuleLists.this, script);
                isGetSWUpdateLists = false;
            }
        });
    }
}
