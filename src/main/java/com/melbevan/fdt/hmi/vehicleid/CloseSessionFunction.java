/*
 * Backs the JavaScript function __closeCurrentSession, which ends the current Vehicle ID session
 * and starts a new identification. The view is reset first. Stored vehicle data is cleared through
 * the service only when there is no auto-populated VIN. The toolbox list is then emptied, and the
 * remote-diagnostic flags and header tab color are reset.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.ApplicationHostHeader;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.vehicle.command.ClearVehicleData;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the JavaScript function to close Vehicle ID session.
 */
public class CloseSessionFunction extends BrowserFunction {

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(CloseSessionFunction.class);

    /**
     * Name of the JavaScript function.
     */
    private static final String JS_FUNCTION_NAME = "__closeCurrentSession";

    private VehicleIdTabbedApplicationView applicationView;

    public CloseSessionFunction(Browser browser, VehicleIdTabbedApplicationView vehicleIdTabbedAppView) {
        super(browser, JS_FUNCTION_NAME);
        this.applicationView = vehicleIdTabbedAppView;
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        try {
            // Runs before the VIN check below, so that check sees the auto-populated VIN as it is
            // after the view reset.
            applicationView.clearAndInitiateVehicleID();
                // When an auto-populated VIN exists the stored vehicle data is kept; a missing
                // invoker also skips the clear.
                if (commandInvoker != null && applicationView.getAutoPopulatedVin() == null) {
                    CommandHelper.getCommandInvoker().invoke(new ClearVehicleData());
                }
                applicationView.setVehicleSelectionRunning(false);
                // Empties the shared tool list; an exception thrown here or above goes to the
                // catch.
                ToolboxUtils.getTools().clear();
        } catch (Exception e) {
            // Any failure above is logged and the session is left open, so the flags below stay set.
            LOG.error("CloseSessionFunction failed.", e);
            return null;
        }
        // These flags are reset only when the try block succeeds.
        RemoteDiagManager.setVehicleSelected(false);
        RemoteDiagManager.setRemoteDiag(false);
        // Header recoloring runs last, after both flags are cleared.
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                ((ApplicationHostHeader) applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader()).setupRdTabColor();
            }
        });
        return null;
    }
}
