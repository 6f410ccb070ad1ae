package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.services.vehicle.utils.DiagnosticDeliverableHelper;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * The helper that reads the diagnostic deliverables of the selected vehicle.
 */
public class GetDiagnosticDeliverableHelper extends AbstractCommand<VehicleService, DiagnosticDeliverableHelper, RuntimeException> {

    @Override
    public DiagnosticDeliverableHelper execute(VehicleService receiver) {
        return receiver.getDiagnosticDeliverableHelper();
    }
}
