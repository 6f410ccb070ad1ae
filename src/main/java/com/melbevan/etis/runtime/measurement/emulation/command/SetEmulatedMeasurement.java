/*
 * Command that carries a measurement type and an emulated result fixed at construction and hands
 * both to the receiver when executed. MeasurementManagementImpl keeps one result per type, so a
 * later command for the same type replaces the earlier one.
 */
package com.melbevan.etis.runtime.measurement.emulation.command;

import com.melbevan.etis.runtime.measurement.api.measurement.MeasurementType;
import com.melbevan.etis.runtime.measurement.emulation.model.EmulatedMeasurement;
import com.melbevan.etis.runtime.measurement.management.MeasurementManagement;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Sets the reading (or error) that measurements of the type return while emulated.
 */
public class SetEmulatedMeasurement extends AbstractCommand<MeasurementManagement, Void, RuntimeException> {

    private final MeasurementType type;

    /**
     * Either an EmulatedMeasurementValue or an EmulatedMeasurementError; neither this field nor
     * type is checked for null here.
     */
    private final EmulatedMeasurement measurement;

    public SetEmulatedMeasurement(MeasurementType type, EmulatedMeasurement measurement) {
        this.type = type;
        this.measurement = measurement;
    }

    @Override
    public Void execute(MeasurementManagement receiver) {
        receiver.setEmulatedMeasurement(type, measurement);
        return null;
    }
}
