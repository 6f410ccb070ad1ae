package com.melbevan.etis.runtime.apps.otx.core;

import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.deviceconnection.command.CheckVciConnection;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State the OTX procedures and the tools share while they run: whether the running measurement
 * is paused, and whether the vehicle connection is faked (system property
 * {@code otx.fakedConnection}), in which case nothing is sent to a vehicle.
 */
public final class SharedLibrary {

    private static final Logger LOG = LoggerFactory.getLogger(SharedLibrary.class);

    private static volatile boolean measurementPaused;

    private SharedLibrary() {
    }

    public static void pauseMeasurement() {
        LOG.debug("Measurement paused");
        measurementPaused = true;
    }

    public static void resumeMeasurement() {
        LOG.debug("Measurement resumed");
        measurementPaused = false;
    }

    public static boolean isMeasurementPaused() {
        return measurementPaused;
    }

    /**
     * Ends the measurement session: a later measurement starts unpaused.
     */
    public static void deinitMeasurement() {
        measurementPaused = false;
    }

    /**
     * @return whether a VCI is connected, as the device connection service finds it; false while
     *         that service is not running
     */
    public static boolean isVciConnected() {
        try {
            return ServiceManagerFactory.getInstance().getServiceManager().getService(CommandInvoker.class)
                    .invoke(new CheckVciConnection());
        } catch (ServiceManagerNotFoundException | ServiceNotAvailableException | CommandInvokerException
                | DeviceConnectionException e) {
            LOG.debug("No device connection service to ask for the VCI", e);
            return false;
        }
    }

    public static boolean isFakedConnection() {
        return Boolean.getBoolean("otx.fakedConnection");
    }
}
