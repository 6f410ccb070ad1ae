/*
 * Command that loads the stored live display configurations through the VehicleService, passing
 * along a map from class to mix-in class that shapes how they are read.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import java.util.Map;
import java.util.Set;

/**
 * All stored live display configurations, read with the given Jackson mix-ins.
 */
public class RetrieveLiveDisplayConfigurations
        extends AbstractCommand<VehicleService, Set<LiveDisplayConfiguration>, VehicleServiceException> {

    /**
     * Forwarded unchanged to the receiver, the same map instance on each execute.
     */
    private final Map<Class<?>, Class<?>> mixIns;

    public RetrieveLiveDisplayConfigurations(Map<Class<?>, Class<?>> mixIns) {
        this.mixIns = mixIns;
    }

    @Override
    public Set<LiveDisplayConfiguration> execute(VehicleService receiver) throws VehicleServiceException {
        return receiver.retrieveLiveDisplayConfigurations(mixIns);
    }
}
