/*
 * Command that forwards a Vehicle, the Application involved and a back-end flag to the
 * VehicleService in one call, returning nothing; a VehicleSubmitException from the receiver
 * reaches the caller.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.VehicleSubmitException;

/**
 * Submits the vehicle model a tool changed (the DID values it wrote), optionally to the back end.
 */
public class SubmitVehicle extends AbstractCommand<VehicleService, Void, VehicleSubmitException> {

    private final Vehicle vehicle;

    private final Application application;

    /**
     * Forwarded as is; when false, the receiver is told not to send to the back end.
     */
    private final boolean sendToBackEnd;

    public SubmitVehicle(Vehicle vehicle, Application application, boolean sendToBackEnd) {
        this.vehicle = vehicle;
        this.application = application;
        this.sendToBackEnd = sendToBackEnd;
    }

    @Override
    public Void execute(VehicleService receiver) throws VehicleSubmitException {
        receiver.submitVehicle(vehicle, application, sendToBackEnd);
        return null;
    }
}
