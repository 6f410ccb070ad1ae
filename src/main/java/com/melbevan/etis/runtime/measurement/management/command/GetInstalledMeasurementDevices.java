/*
 * Stateless command whose result is the receiver's list of installed measurement devices; its
 * third type argument declares MeasurementManagementException as the checked exception execute may
 * throw.
 */
package com.melbevan.etis.runtime.measurement.management.command;

import com.melbevan.etis.runtime.measurement.api.device.MeasurementDevice;
import com.melbevan.etis.runtime.measurement.management.MeasurementManagement;
import com.melbevan.etis.runtime.measurement.management.MeasurementManagementException;
import com.melbevan.otx.command.AbstractCommand;

import java.util.Collection;

/**
 * The measurement devices installed on this machine.
 */
public class GetInstalledMeasurementDevices
        extends AbstractCommand<MeasurementManagement, Collection<MeasurementDevice>, MeasurementManagementException> {

    @Override
    public Collection<MeasurementDevice> execute(MeasurementManagement receiver) throws MeasurementManagementException {
        // With MeasurementManagementImpl as receiver this never throws
        // MeasurementManagementException: it gives the VCMM alone or an empty list.
        return receiver.getInstalledMeasurementDevices();
    }
}
