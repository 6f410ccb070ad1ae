/*
 * Decides whether the battery phase 3 behaviour applies to the current vehicle and reads the
 * battery module's software part number. isPhase3Running combines three checks: a static switch on
 * BattHealthImpl, the MML lookup in isBattPhase3ValueExist, and a flag held by the BEV procedure.
 * ChecksumLogic uses both public checks to decide whether to leave the checksum code empty.
 */
package com.melbevan.fdt.application.batthealth.becm;

import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BevUtility {
    private static final Logger LOG = LoggerFactory.getLogger(BattHealthImpl.class);
    private BattHealthImpl battHealthImpl;
    private static final Integer BECM_NODE_ADDRESS = 2020;

    public BevUtility(BattHealthImpl battHealthImpl) {
        this.battHealthImpl = battHealthImpl;
    }

    /**
     * Checks whether bevPhase3 value exist in mml and vehicle supports 0x4092 positive response
     *
     * @return true if phase 3 was indicated and 0x4092 doesn't return negative response
     */
    public boolean isPhase3Running() {
        // The checks short-circuit in order, so the MML reads, and any popups they may raise, only
        // happen when phase 3 is enabled. The procedure flag is read last.
        if(BattHealthImpl.isPhase3Enabled() &&
                isBattPhase3ValueExist() &&
                battHealthImpl.getBevProcedure().getPositiveResponseOnAdd0x4092Flag()) {
            return true;
        }
        return false;
    }

    /**
     * business function reads the battery software part no. on successful read return string else null
     */
    public String getVehicleSoftwarePartNumber() {
        String partNumber = null;
        try {
            ServiceProcessor serviceProcessor = ServiceHelper.getService(ServiceProcessor.class);
            BaseModule module = VirtualNetwork.getInstance().getModule(BECM_NODE_ADDRESS);
            // Reads identifier 0xF188 from the module found at BECM_NODE_ADDRESS. This relies on
            // the registered ServiceProcessor being a ServiceProcessorImpl.
            partNumber = ((ServiceProcessorImpl)serviceProcessor).readPIDvalue(module.getAddress(), module.getNetworkProtocol(), 0xF188);
        } catch (VehicleCommsException exp) {
            // Only comms failures are caught here. The method then returns null, and
            // ChecksumLogic's list lookup on null is false, so the checksum is still appended.
            LOG.error("failed to get part no.", exp);
        }
        return partNumber;
    }

    /*
    * Call MML to check whether battery phase 3 value exist
    * @return batteryStatus- True/False
    * */
    public boolean isBattPhase3ValueExist() {
        // With no current vehicle, no MML parameter is read and the method returns false.
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        if(vehicleData != null) {
            ConfigureBevSettingsMML config = new ConfigureBevSettingsMML(battHealthImpl.getModule(), battHealthImpl);
            String vehicleLine = config.getVehicleLine();
            LOG.info("MML Vehicle Line value: " + vehicleLine);
            String battPhase3Value = config.checkMMLForBattPhase3();
            Map<String, String> vehicleLineBattPhase3Pair = new HashMap<String, String>();
            vehicleLineBattPhase3Pair.put("CX727", "727P3");
            vehicleLineBattPhase3Pair.put("P702", "702P3");
            vehicleLineBattPhase3Pair.put("V363", "363P3");
            vehicleLineBattPhase3Pair.put("V710", "710P3");
            // Both parts must match as a pair. For example, vehicle line "P702" with MML value
            // "702P3" gives true, while "P702" with "727P3" gives false.
            for (Map.Entry<String, String> entry : vehicleLineBattPhase3Pair.entrySet()) {
                if (vehicleLine.equals(entry.getKey()) && battPhase3Value.equals(entry.getValue())) {
                    return true;
                }
            }
        } else {
            LOG.info("Vehicle data not found...");
        }
        return false;
    }
}
