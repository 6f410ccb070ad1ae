/*
 * Command with no arguments that, run against the MeasurementManagement receiver, empties its
 * emulated readings and returns null for its Void result.
 */
package com.melbevan.etis.runtime.measurement.emulation.command;

import com.melbevan.etis.runtime.measurement.management.MeasurementManagement;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Drops every emulated reading.
 */
public class ClearEmulatedMeasurements extends AbstractCommand<MeasurementManagement, Void, RuntimeException> {

    @Override
    public Void execute(MeasurementManagement receiver) {
        receiver.clearEmulatedMeasurements();
        return null;
    }
}
