package com.melbevan.otx.services.vehicle;

import com.melbevan.otx.services.vehicle.exception.VehicleIDServiceException;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.template.VehicleTemplate;

import java.util.List;

/**
 * Receiver of the vehicle identification commands: reading the selected vehicle's modules (the
 * network test), identifying a vehicle by model instead of VIN, and handing a vehicle on to an
 * external diagnostic program.
 */
public interface VehicleIDService {

    /** Reads the modules of the selected vehicle with the VIN, reporting each stage. */
    void performVehicleIDProcess(String vin, boolean fullNetworkTest);

    /** Selects the vehicle the template describes and reads its modules. */
    void performManualVehicleIDProcess(VehicleTemplate template) throws VehicleIDServiceException;

    /** Stops a running identification after the module being read. */
    void cancelVehicleIDProcess() throws VehicleIDServiceException;

    /** Selects a vehicle diagnosed remotely: no modules are read from here. */
    void selectRemoteVehicle(String vin);

    /** The vehicles that can be chosen by model. */
    List<VehicleTemplate> retrieveVehicleTemplates() throws VehicleServiceException;

    /** Whether the vehicle with the VIN needs the FVA notice before it is selected. */
    boolean isFVAVehiclePopupRequired(String vin);

    boolean isExternalToolInstalled(ExternalToolType type);

    ExternalToolStatus launchExternalTool(ExternalToolType type);
}
