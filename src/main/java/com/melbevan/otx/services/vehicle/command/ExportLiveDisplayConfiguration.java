/*
 * Command that captures a set of live display configurations and a target URI at construction and
 * writes them out through VehicleService.exportLiveDisplayConfigurations.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import java.net.URI;
import java.util.Set;

/**
 * Writes live display configurations to a file the user chose.
 */
public class ExportLiveDisplayConfiguration extends AbstractCommand<VehicleService, Void, RuntimeException> {

    private final Set<LiveDisplayConfiguration> configurations;
    /**
     * importLiveDisplayConfigurations reads from a URI of this kind and returns the ids the
     * configurations are stored under.
     */
    private final URI target;

    public ExportLiveDisplayConfiguration(Set<LiveDisplayConfiguration> configurations, URI target) {
        this.configurations = configurations;
        this.target = target;
    }

    @Override
    public Void execute(VehicleService receiver) {
        receiver.exportLiveDisplayConfigurations(configurations, target);
        // Null fills the Void result.
        return null;
    }
}
