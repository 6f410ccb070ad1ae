/*
 * Command that sends VINs read from the vehicle, each mapped to a list of Module objects, to the
 * VinService together with a Reason, and returns the String the receiver answers with.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VinService;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;
import java.util.Map;

/**
 * Hands the VINs read from the vehicle to the VIN service.
 */
public class SubmitReadVins extends AbstractCommand<VinService, String, RuntimeException> {

    /** Why the VINs were read. */
    public enum Reason {
        VEHICLE_IDENTIFICATION,
        VEHICLE_RECONNECTED
    }

    /**
     * Keys are VIN strings and values are lists of Module; the map is passed on without copying.
     */
    private final Map<String, List<Module>> vinsMap;

    private final Reason reason;

    public SubmitReadVins(Map<String, List<Module>> vinsMap, Reason reason) {
        this.vinsMap = vinsMap;
        this.reason = reason;
    }

    @Override
    public String execute(VinService receiver) {
        return receiver.submitReadVins(vinsMap, reason);
    }
}
