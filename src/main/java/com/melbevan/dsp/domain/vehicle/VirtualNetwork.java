package com.melbevan.dsp.domain.vehicle;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.comms.VehicleComms;
import com.melbevan.dsp.domain.vehicle.comms.VehicleCommunication;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.SubNodeModule;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.module.data.DTCFormatMismatchInfo;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.RetrieveDTCInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The modules the diagnostic services have talked to, per address and network, with whether
 * each answered last time.
 */
public final class VirtualNetwork {

    private static final VirtualNetwork INSTANCE = new VirtualNetwork();

    private final Map<String, BaseModule> modules = new ConcurrentHashMap<>();

    private final Map<String, SubNodeModule> subModules = new ConcurrentHashMap<>();

    private VirtualNetwork() {
    }

    public static VirtualNetwork getInstance() {
        return INSTANCE;
    }

    /** The module at the address on any network; null when none was talked to. */
    public BaseModule getModule(int address) {
        for (BaseModule module : modules.values()) {
            if (module.getAddress() == address) {
                return module;
            }
        }
        return null;
    }

    public BaseModule getModule(int address, VehicleNetwork network) {
        return modules.get(key(address, network));
    }

    public SubNodeModule getSubModule(int address, VehicleNetwork network) {
        return subModules.get(key(address, network));
    }

    /**
     * Records whether the module at the address answered, adding it when new, named by the acronym
     * the selected vehicle gives the address, as vehicle identification names it.
     */
    public void updateModule(int address, VehicleNetwork network, boolean responding) {
        BaseModule module = modules.computeIfAbsent(key(address, network), k -> new BaseModule(address, network));
        module.setResponding(responding);
        VehicleData vehicle = module.getName() == null ? GetCurrentVehicle.getCurrentVehicle() : null;
        if (vehicle != null) {
            for (Module described : vehicle.getModules()) {
                if (described.getNodeAddress() == address) {
                    module.setName(described.getAcronym());
                }
            }
        }
    }

    private static String key(int address, VehicleNetwork network) {
        return address + "@" + network;
    }

    /** Every module talked to, on any network. */
    public List<BaseModule> getModules() {
        return new ArrayList<>(modules.values());
    }

    private static final int DID_DTC_FORMAT = 0xF810;

    private static final int FORMAT_04 = 0x04;

    private final Map<Integer, String> nodeValueMap = new ConcurrentHashMap<>();

    private final Map<Integer, String> negativeNRCValueMap = new ConcurrentHashMap<>();

    private final List<DTCFormatMismatchInfo> dtcFormatMismatchInfo = Collections.synchronizedList(new ArrayList<>());

    private final Map<Integer, Integer> overriddenFormats = new ConcurrentHashMap<>();

    /** Forgets every module and every DTC format read. */
    public void resetData() {
        modules.clear();
        subModules.clear();
        nodeValueMap.clear();
        negativeNRCValueMap.clear();
        dtcFormatMismatchInfo.clear();
        overriddenFormats.clear();
    }

    /** The modules that answered the last request sent to them. */
    public List<BaseModule> getRespondingModules() {
        List<BaseModule> responding = new ArrayList<>();
        for (BaseModule module : modules.values()) {
            if (module.isResponding()) {
                responding.add(module);
            }
        }
        return responding;
    }

    /**
     * Whether the module reports its DTCs in the three-byte format 04: the DID F810 value read
     * last, or the format the mismatch handling chose for it.
     */
    public boolean supportsFormat04DTC(int nodeAddress) {
        Integer format = overriddenFormats.get(nodeAddress);
        if (format == null && nodeValueMap.containsKey(nodeAddress)) {
            format = Integer.parseInt(nodeValueMap.get(nodeAddress), 16);
        }
        return format != null && format == FORMAT_04;
    }

    /** DID F810 values by node address, two hex digits each. */
    public Map<Integer, String> getNodeValueMap() {
        return nodeValueMap;
    }

    /** Negative response codes (two hex digits) to DID F810 by node address. */
    public Map<Integer, String> getNegativeNRCValueMap() {
        return negativeNRCValueMap;
    }

    public List<DTCFormatMismatchInfo> getDTCFormatMismatchInfo() {
        return dtcFormatMismatchInfo;
    }

    /** Reads DID F810 (DTC format) of the OBD modules 7E0-7E7 that answered before. */
    public void readDidF810() {
        ServiceProcessor processor = ServiceHelper.getService(ServiceProcessor.class);
        ReadMultiplePIDsInput input = new ReadMultiplePIDsInput(false);
        for (BaseModule module : getRespondingModules()) {
            if (module.getAddress() >= 0x7E0 && module.getAddress() <= 0x7E7) {
                input.addReadPIDInputData(module.getNetworkProtocol(), module.getSpec(), module.getAddress(),
                        DID_DTC_FORMAT);
            }
        }
        try {
            processor.readPIDByIdentifier(input);
        } catch (VehicleCommsException e) {
            return;
        }
        for (DSPReadPIDData data : processor.getReadPIDData()) {
            if (data.getNRC() != null) {
                negativeNRCValueMap.put(data.getModuleAddr(), String.format("%02X", data.getNRC().getCode()));
            } else if (data.getRawByte() != null && data.getRawByte().length > 0) {
                nodeValueMap.put(data.getModuleAddr(), String.format("%02X", data.getRawByte()[0] & 0xFF));
            }
        }
    }

    /**
     * When DID F810 and the answer to 0x19 0x01 disagree, DID F810 wins: the disagreement is
     * recorded and the F810 value is returned as the format to use.
     */
    public String handleMismatchedNodeValues(int nodeAddress, String didF810Value, String dtcFormat) {
        if (didF810Value == null || didF810Value.equalsIgnoreCase(dtcFormat)) {
            return dtcFormat;
        }
        dtcFormatMismatchInfo.add(new DTCFormatMismatchInfo(nodeAddress, didF810Value, dtcFormat, didF810Value));
        overriddenFormats.put(nodeAddress, Integer.parseInt(didF810Value, 16));
        return didF810Value;
    }

    /** Reads the DTCs of every module talked to; each module keeps its own. */
    public void readAllDtc() throws VehicleCommsException {
        ServiceProcessor processor = ServiceHelper.getService(ServiceProcessor.class);
        List<RetrieveDTCInput> inputs = new ArrayList<>();
        for (BaseModule module : getModules()) {
            inputs.add(new RetrieveDTCInput(module.getAddress(), module.getNetworkProtocol(), true, false));
        }
        processor.readDiagnosticTroubleCodes(inputs);
        for (BaseModule module : getModules()) {
            List<DiagnosticTroubleCode> codes = processor.getDiagnosticTroubleCodes(ServiceProcessor.DSP_CONTDTC,
                    module.getAddress(), module.getNetworkProtocol());
            module.getDiagnosticTroubleCodes().clear();
            module.getDiagnosticTroubleCodes().addAll(codes);
        }
    }

    private static final VehicleComms VEHICLE_COMMS = new VehicleComms();

    private static final VehicleComms VEHICLE_DOIP_COMMS = new VehicleComms();

    /** The CAN comms of the vehicle through the VCI. */
    public static VehicleComms getVehicleComms() {
        return VEHICLE_COMMS;
    }

    /** The DoIP comms of the vehicle. */
    public static VehicleComms getVehicleDoipComms() {
        return VEHICLE_DOIP_COMMS;
    }

    /** Sends requests to the network's modules over the shared vehicle connection. */
    public VehicleCommunication getVehicleCommunication() {
        return new VehicleCommunication(CommandHelper.getCommandInvoker());
    }
}
