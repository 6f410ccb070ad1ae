/*
 * Command that packs one read value and its context into a string map and hands that map to the
 * VehicleService.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.etis.vehicle.beans.evis.VehicleDataValueDataType;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one value a tool read from a module (its DID) to the engineering data of the vehicle.
 */
public class WriteDataValueToEngineeringData extends AbstractCommand<VehicleService, Void, RuntimeException> {

    /**
     * LinkedHashMap keeps insertion order, so the receiver sees procUid, group, name, dataType,
     * value, module, nodeAddress and did in that order.
     */
    private final Map<String, String> value = new LinkedHashMap<>();

    public WriteDataValueToEngineeringData(String procUid, String group, String name,
            VehicleDataValueDataType dataType, String value, String moduleAcronym, String nodeAddress, String didId) {
        this.value.put("procUid", procUid);
        this.value.put("group", group);
        this.value.put("name", name);
        // Stored as the enum constant's name, so a null dataType throws NullPointerException here;
        // null strings in the other arguments become null values.
        this.value.put("dataType", dataType.name());
        this.value.put("value", value);
        this.value.put("module", moduleAcronym);
        this.value.put("nodeAddress", nodeAddress);
        this.value.put("did", didId);
    }

    @Override
    public Void execute(VehicleService receiver) {
        receiver.writeDataValueToEngineeringData(value);
        return null;
    }
}
