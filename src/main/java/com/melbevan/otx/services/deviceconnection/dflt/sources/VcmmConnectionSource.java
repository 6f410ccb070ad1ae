package com.melbevan.otx.services.deviceconnection.dflt.sources;

import com.bosch.vcmm.measurement.JMmApiInterface;
import com.bosch.vcmm.measurement.MeasurementException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;

/**
 * Opens and closes the measurement module (VCM M) through its measurement library.
 */
public class VcmmConnectionSource {

    private final CommandInvoker commandInvoker;

    public VcmmConnectionSource(CommandInvoker commandInvoker) {
        this.commandInvoker = commandInvoker;
    }

    /** Connects the measurement module and returns its open API. */
    public JMmApiInterface open() throws DeviceConnectionException {
        JMmApiInterface api = new JMmApiInterface();
        try {
            api.JMMConnect();
        } catch (MeasurementException e) {
            throw new DeviceConnectionException("Unable to connect the VCM M: " + e.getMessage(), e);
        }
        return api;
    }

    /** The device state bits of the measurement module; 0x08 flags a library version mismatch. */
    public int getVCMMDeviceState() throws MeasurementException {
        return new JMmApiInterface().JMMGetDeviceState();
    }

    public static void close(JMmApiInterface api) {
        try {
            api.JMMDisconnect();
        } catch (MeasurementException e) {
            // already disconnected
        }
    }
}
