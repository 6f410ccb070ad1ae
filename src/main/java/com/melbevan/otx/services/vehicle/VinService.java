package com.melbevan.otx.services.vehicle;

import com.melbevan.otx.services.manager.ConfigurableService;
import com.melbevan.otx.services.vehicle.command.SubmitReadVins;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;
import java.util.Map;

/**
 * Identifies the vehicle from the VINs its modules report; the user interface registers the
 * implementation.
 */
public interface VinService extends ConfigurableService {

    /** Runs vehicle identification again. */
    void performVid();

    /**
     * Hands in the VINs read from the vehicle, each with the modules that reported it, and
     * returns the VIN identification goes on with.
     */
    String submitReadVins(Map<String, List<Module>> vinsMap, SubmitReadVins.Reason reason);
}
