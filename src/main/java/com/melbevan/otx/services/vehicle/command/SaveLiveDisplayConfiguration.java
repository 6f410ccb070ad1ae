/*
 * Command that hands one LiveDisplayConfiguration and a class-to-class mix-in map to the
 * VehicleService for storage; it returns null as its Void result and lets VehicleServiceException
 * through.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import java.util.Map;

/**
 * Stores a live display configuration, written as JSON with the given Jackson mix-ins.
 */
public class SaveLiveDisplayConfiguration extends AbstractCommand<VehicleService, Void, VehicleServiceException> {

    private final LiveDisplayConfiguration configuration;
    /**
     * Same map type the retrieve command takes; it is passed to the receiver unchanged alongside
     * the configuration.
     */
    private final Map<Class<?>, Class<?>> mixIns;

    public SaveLiveDisplayConfiguration(LiveDisplayConfiguration configuration, Map<Class<?>, Class<?>> mixIns) {
        this.configuration = configuration;
        this.mixIns = mixIns;
    }

    @Override
    public Void execute(VehicleService receiver) throws VehicleServiceException {
        receiver.saveLiveDisplayConfiguration(configuration, mixIns);
        return null;
    }
}
