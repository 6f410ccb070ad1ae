/*
 * Reads and writes the user's preferred measurement device id and lists the installed measurement
 * devices, sending each request as a command through the shared command invoker from
 * CommandHelper. The preferred device is stored inside the user preferences object. Setting it is
 * a read-modify-write: load the preferences, change the device id, then save them back. Invoker
 * and service failures are logged rather than thrown, so a failed read gives null or an empty
 * list, and a failed write is silent. setEmulatorAsPreferredMeasurmentDevice joins these steps: it
 * lists the installed devices, finds the emulator by its display name, and stores its id as the
 * preference.
 */
package com.melbevan.fdt.hmi.core.measurementdevice;

import com.melbevan.etis.runtime.measurement.api.device.MeasurementDevice;
import com.melbevan.etis.runtime.measurement.management.MeasurementManagementException;
import com.melbevan.etis.runtime.measurement.management.command.GetInstalledMeasurementDevices;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.command.SaveUserPreferences;
import com.melbevan.otx.services.user.config.UserPreferences;

import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeasurementDeviceSettings {
    private static final transient Logger LOG = LoggerFactory.getLogger(MeasurementDeviceSettings.class);
    public static final String MEASUREMENT_DEVICE_EMULATOR_NAME = "Measurement Device Emulator";

    /**
     * Returns null when either checked exception is caught, so every caller must handle a null
     * result.
     */
    private UserPreferences getUserPreferences() {
        UserPreferences preferences = null;
        try {
            preferences = CommandHelper
                    .getCommandInvoker()
                    .invoke(new GetUserPreferences());
        } catch (CommandInvokerException e) {
            LOG.error("Exception while trying to execute command - retrieve current user preferences", e);
        } catch (UserServiceException e) {
            LOG.error("Error occurred trying to retrieve current user preferences", e);
        }

        return preferences;
    }

    /**
     * The caller cannot tell whether the save succeeded, because a failure is only logged.
     */
    private void saveUserPreferences(UserPreferences preferences) {
        try {
            CommandHelper
                    .getCommandInvoker()
                    .invoke(new SaveUserPreferences(preferences));
        } catch (CommandInvokerException e) {
            LOG.error("Exception while trying to execute command - save current user preferences", e);
        } catch (UserServiceException e) {
            LOG.error("Error occurred trying to save current user preferences", e);
        }
    }

    /**
     * Returns null both when the preferences cannot be loaded and when they hold no device id.
     */
    public String getPreferredMeasurmentDevice() {
        String deviceId = null;

        UserPreferences userPreferences = getUserPreferences();
        if (userPreferences != null) {
            deviceId = userPreferences.getMeasurementDeviceId();
        }
        return deviceId;
    }

    public void setPreferredMeasurmentDevice(String deviceId) {
        // The whole preferences object is loaded first, so saving it writes the other fields back
        // as they were fetched and changes only the device id.
        UserPreferences userPreferences = getUserPreferences();
        if (userPreferences != null) {
            userPreferences.setMeasurementDevice(deviceId);
            saveUserPreferences(userPreferences);
        } else {
            // When the preferences cannot be loaded, nothing is saved and the preference keeps its
            // stored value.
            LOG.warn("Unable to save preferred measurement device");
        }
    }

    public Collection<MeasurementDevice> getInstalledMeasurementDevices() {
        // Starting from an empty list means a failed command returns an empty collection instead
        // of null, so callers can loop over the result directly.
        Collection<MeasurementDevice> installedMeasurementDevices = Collections.emptyList();
        try {
            installedMeasurementDevices = CommandHelper
                    .getCommandInvoker()
                    .invoke(new GetInstalledMeasurementDevices());
        } catch (CommandInvokerException | MeasurementManagementException e) {
            LOG.warn("Exception while trying to execute command - get installed measurement devices", e);
        }

        return installedMeasurementDevices;
    }

    public void setEmulatorAsPreferredMeasurmentDevice() {
        MeasurementDevice measurementDevice = null;
        for (MeasurementDevice device : getInstalledMeasurementDevices()) {
            // The first device whose name exactly matches the constant is used, and the match is
            // case-sensitive.
            if (device.getName().equals(MEASUREMENT_DEVICE_EMULATOR_NAME)) {
                measurementDevice = device;
                break;
            }
        }

        // If no emulator is installed, or the device list failed to load and came back empty, the
        // current preference is left unchanged.
        if (measurementDevice != null) {
            String id = measurementDevice.getId();
            LOG.info("Setting measurement device to : " + id);
            setPreferredMeasurmentDevice(id);

        } else {
            LOG.error("Failed to find measurement device emulator!");
        }
    }
}
