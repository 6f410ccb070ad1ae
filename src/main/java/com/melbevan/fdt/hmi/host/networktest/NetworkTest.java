/*
 * Static helpers that drive the vehicle network test through the shared command invoker.
 * runNetworkTest selects the "swt-vin-service" VIN implementation and opens a vehicle connection
 * unless the fake-connection property is set. It then asks whether the given VIN needs a full
 * network test and runs the vehicle ID applications with that answer, turning connection, vehicle
 * ID and runtime failures into ApplicationServiceException. checkNetworkTestRan and
 * getLastNTRunTime only read results back, falling back to false and 0 when the vehicle ID service
 * fails.
 */
package com.melbevan.fdt.hmi.host.networktest;

import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.ApplicationServiceException;
import com.melbevan.otx.services.deviceconnection.command.GetVehicleConnection;
import com.melbevan.otx.services.deviceconnection.exception.VehicleConnectionException;
import com.melbevan.otx.services.manager.command.SetActiveImplementation;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.session.command.IsFullNetworkTestRequired;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.VinService;
import com.melbevan.otx.services.vehicle.command.CheckNetworkTestRan;
import com.melbevan.otx.services.vehicle.command.GetLastNetworkTestRan;
import com.melbevan.otx.services.vehicle.command.RunVehicleIDApplications;
import com.melbevan.otx.services.vehicle.exception.VehicleIDServiceException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkTest {
    private static final Logger LOG = LoggerFactory.getLogger(NetworkTest.class);

    /*************************************************************************************************************************
     * @methodName runNetworkTest
     * @param vin String
     * @return None
     * @functionDescription method to run Network Test
     *************************************************************************************************************************/
    @SuppressFBWarnings("NN_NAKED_NOTIFY")
    public static void runNetworkTest(String vin) throws ApplicationServiceException, NotifierException {
        LOG.info("Attempting to run network test and data collection applications");

        CommandInvoker invoker = CommandHelper.getCommandInvoker();
        try {
			/*
			 * Set the active Vin Service implementation to the SWT one.
			 */
            invoker.invoke(new SetActiveImplementation(VinService.class, "swt-vin-service"));

            // The property defaults to "false", and parseBoolean is true only for "true" in any
            // letter case, so a value such as "yes" still leads to a real connection request.
            boolean isDeviceConnectionFake = Boolean
                    .parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION, "false"));
            if (!isDeviceConnectionFake) {
                // The returned connection is not kept; the call matters for its failure, since a
                // VehicleConnectionException here stops the method before any test runs.
                invoker.invoke(new GetVehicleConnection(DeviceConnection.class, false));
            }

            // The answer for this VIN is passed straight on as the only argument of
            // RunVehicleIDApplications; both commands run after the VIN implementation has been
            // switched above.
            boolean isFullNetworkTestRequired = (boolean) invoker.invoke(new IsFullNetworkTestRequired(vin));
            invoker.invoke(new RunVehicleIDApplications(isFullNetworkTestRequired));

        } catch (VehicleConnectionException e) {
            // Each catch keeps the original exception as the cause, so callers see one exception
            // type whichever step failed.
            throw new ApplicationServiceException("Unable to obtain a vehicle connection", e);
        } catch (VehicleIDServiceException e) {
            throw new ApplicationServiceException("Unable to run vehicle ID applications", e);
        } catch (FdrsRuntimeException e) {
            // Like the two cases above, this one is reported to the caller.
            LOG.error("FDRS Runtime exception has occurred", e);
            throw new ApplicationServiceException("FDRS Runtime exception has occurred", e);
        }
    }

    /*************************************************************************************************************************
     * @methodName checkNetworkTestRan
     * @return boolean
     * @functionDescription method to check Network Test
     *************************************************************************************************************************/
    public static boolean checkNetworkTestRan() {
        boolean networkTestRan = false;
        CommandInvoker invoker = CommandHelper.getCommandInvoker();
        try {
            // A VehicleIDServiceException is swallowed, so a failed check returns the same false
            // as a test that has not run.
            networkTestRan = (boolean) invoker.invoke(new CheckNetworkTestRan());
        } catch (VehicleIDServiceException ignored) {

        }
        return networkTestRan;
    }

    /*************************************************************************************************************************
     * @methodName getLastNTRunTime
     * @return long
     * @functionDescription method to getLastNTRunTime
     *************************************************************************************************************************/
    public static long getLastNTRunTime() {
        // Stays 0 when the lookup fails, which callers cannot tell apart from a stored time of 0.
        long lastNTRunTime = 0;
        CommandInvoker invoker = CommandHelper.getCommandInvoker();
        try {
            // The VIN comes from the current vehicle rather than a parameter, so the result refers
            // to whichever vehicle is current at call time.
            String vin = GetCurrentVehicle.getCurrentVehicle().getVehicle().getVin().getVin();
            Date lastNTRan = invoker.invoke(new GetLastNetworkTestRan(vin));
            // getTime converts the date to milliseconds since the Unix epoch.
            lastNTRunTime = lastNTRan.getTime();
        } catch (VehicleIDServiceException ex) {
            LOG.error("VehicleIDServiceException", ex);
        }
        return lastNTRunTime;
    }
}
