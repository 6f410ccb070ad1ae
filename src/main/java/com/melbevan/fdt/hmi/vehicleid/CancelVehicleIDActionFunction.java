/*
 * Backs the JavaScript function __cancelVehicleIDAction, which stops a running vehicle
 * identification and returns the Vehicle ID UI to its idle state. The vehicle service is asked to
 * cancel first. After that the view, the remote-diagnostic flags and the header tab color are
 * reset.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.ApplicationHostHeader;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.vehicle.command.CancelVehicleIDProcess;
import com.melbevan.otx.services.vehicle.exception.VehicleIDServiceException;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CancelVehicleIDActionFunction extends BrowserFunction {

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(CancelVehicleIDActionFunction.class);

    /**
     * Name of the JavaScript function.
     */
    private static final String JS_FUNCTION_NAME = "__cancelVehicleIDAction";

    private VehicleIdTabbedApplicationView applicationView;

    public CancelVehicleIDActionFunction(Browser browser, VehicleIdTabbedApplicationView vehicleIdTabbedAppView) {
        super(browser, JS_FUNCTION_NAME);
        this.applicationView = vehicleIdTabbedAppView;
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // Without an invoker no cancel request is sent, but the UI reset below still runs.
        if (commandInvoker != null) {
            try {
               commandInvoker.invoke(new CancelVehicleIDProcess());;
            } catch (VehicleIDServiceException e) {
                // A failed cancel is logged at debug level only and does not stop the reset.
                LOG.debug("CancelVehicleIDActionFunction failed.", e);
            }
        }
                applicationView.setVehicleSelectionRunning(false);
                // Goes back to the Vehicle ID tab and passes it the auto-populated VIN, which may
                // be null.
                applicationView.switchToVehicleIDTab(applicationView.getAutoPopulatedVin());
                RemoteDiagManager.setVehicleSelected(false);
                RemoteDiagManager.setRemoteDiag(false);
                // The header tab is recolored only after both remote-diagnostic flags are cleared;
                // the function then returns null to the script.
                DisplayUtils.syncExec(new Runnable() {

                    @Override
                    public void run() {
                        ((ApplicationHostHeader) applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader()).setupRdTabColor();
                    }
                });
        return null;
    }
}
