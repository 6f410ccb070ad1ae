package com.melbevan.dsp.domain.vehicle.virtualnetwork;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.VehicleComms;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.module.did.DidDataProvider;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.vehicle.beans.PhysicalVehicle;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.DTCList;
import com.melbevan.etis.vehicle.beans.evis.EvisData;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.mdx.MdxService;
import com.melbevan.otx.services.mdx.MdxServiceException;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.vehicle.topology.VehicleTopology;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.NodeResponseStatusImpl;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps the vehicle topology's networks onto the networks the diagnostic services send on, and
 * keeps the virtual network's module states, DTCs and DID definitions in step with the vehicle data.
 */
public final class VirtualNetworkHelper {

    private VirtualNetworkHelper() {
    }

    /**
     * The network to reach the module on: DoIP; HS2 for the second and later high-speed CANs and
     * MS1; MS for medium-speed CAN; else HS.
     */
    public static VehicleNetwork getNetworkProtocol(NodeResponse nodeResponse) {
        Set<NetworkType> networks = nodeResponse.getNode().getNetworks();
        if (networks == null) {
            return VehicleNetwork.HS;
        }
        if (networks.contains(NetworkType.DOIP)) {
            return VehicleNetwork.DOIP;
        }
        if (networks.contains(NetworkType.HS2) || networks.contains(NetworkType.HS3)
                || networks.contains(NetworkType.HS4) || networks.contains(NetworkType.MS1)) {
            return VehicleNetwork.HS2;
        }
        if (networks.contains(NetworkType.MS_CAN)) {
            return VehicleNetwork.MS;
        }
        return VehicleNetwork.HS;
    }

    private static final Logger LOG = LoggerFactory.getLogger(VirtualNetworkHelper.class);

    private static final DidDataProvider DID_PROVIDER = new MdxDidDataProvider();

    /** Records that the module (address in hex) did not answer. */
    public static void updateModuleNoResponse(String nodeAddress, VehicleNetwork network) {
        VirtualNetwork.getInstance().updateModule(Integer.parseInt(nodeAddress, 16), network, false);
    }

    /** Records that the module answered, negatively. */
    public static void updateModuleNegativeResponse(int nodeAddress, VehicleNetwork network) {
        VirtualNetwork.getInstance().updateModule(nodeAddress, network, true);
    }

    /** The negative response code the module answered last; null when none or no module. */
    public static NegativeResponseCode getNegResponseCode(BaseModule module) {
        return module == null ? null : module.getNegativeResponseCode();
    }

    /** The DID definitions of the modules. */
    public static DidDataProvider getDidProviderObject() {
        return DID_PROVIDER;
    }

    /** The module whose DIDs {@link DidDataProvider#getDidByAddress(int)} looks up. */
    public static void setModule(Module module) {
        DID_PROVIDER.setModule(module);
    }

    /** The DTC of the module's MDX with the id; null when the MDX has none or cannot be had. */
    public static Dtc validateDTCInMdx(String dtcId, DiagnosticTroubleCode dtc, int moduleAddr) {
        try {
            MdxHelper mdxHelper = ServiceHelper.getService(MdxService.class).getMdxHelper(moduleAddr, null);
            return mdxHelper == null ? null : mdxHelper.getDtcById(dtcId);
        } catch (MdxServiceException | MdxResolutionException | RuntimeException e) {
            LOG.info("DTC {} of {} not found in MDX", dtcId, Integer.toHexString(moduleAddr), e);
            return null;
        }
    }

    /** Puts the DTCs the modules of the virtual network reported into the vehicle's EVIS data. */
    public static void copyDTCsToEvisData(VehicleData vehicleData, VirtualNetwork virtualNetwork) {
        DTCList list = new DTCList();
        for (BaseModule module : virtualNetwork.getModules()) {
            for (DiagnosticTroubleCode code : module.getDiagnosticTroubleCodes()) {
                DTC dtc = new DTC(module.getAddressAsString(), code.getDtcId(), code.getFailureType(),
                        code.getStatusCode());
                dtc.setDTCTransform(code.getFormattedCode());
                dtc.setDTCValue(code.getValue());
                dtc.setDtcType(code.getDtcType());
                list.getDTCs().add(dtc);
            }
        }
        if (vehicleData.getEvisData() == null) {
            vehicleData.setEvisData(new EvisData());
        }
        vehicleData.getEvisData().setDTCList(list);
        if (vehicleData.getVehicle() instanceof PhysicalVehicle) {
            ((PhysicalVehicle) vehicleData.getVehicle()).setEvisData(vehicleData.getEvisData());
        }
    }

    /**
     * Updates how each module of the vehicle read current DID list (VRCDL) answered: a module the
     * virtual network talked to answered positively, with its negative code, or not at all. With
     * onlyKnown, modules the virtual network never talked to keep their state.
     */
    public static void updateVRCDL(VehicleData vehicleData, VirtualNetwork virtualNetwork, boolean onlyKnown) {
        for (NodeResponse nodeResponse : vehicleData.getVehicleReadCurrentDidList()) {
            BaseModule module = virtualNetwork.getModule(nodeResponse.getNode().getAddress());
            if (module == null && onlyKnown) {
                continue;
            }
            NodeResponseStatusImpl status = nodeResponse.getResponseStatus();
            if (module == null || !module.isResponding()) {
                status.setResponseState(NodeResponseStatusImpl.ResponseState.NO_RESPONSE);
            } else if (module.getNegativeResponseCode() != null) {
                status.setResponseState(NodeResponseStatusImpl.ResponseState.NRC);
                status.setNegativeResponseCode(Integer.toString(module.getNegativeResponseCode().getCode()));
            } else {
                status.setResponseState(NodeResponseStatusImpl.ResponseState.POSITIVE);
            }
        }
    }

    /** Gives the vehicle's topology the vehicle read current DID list; the same vehicle data is returned. */
    public static VehicleData updateVehicleData(VehicleData vehicleData, VirtualNetwork virtualNetwork)
            throws TopologyDataException {
        if (vehicleData.getVehicle().getTopology() == null) {
            vehicleData.getVehicle().setTopology(new VehicleTopology());
        }
        vehicleData.getVehicle().getTopology().setCurrentDidList(
                new java.util.HashSet<>(vehicleData.getVehicleReadCurrentDidList()));
        return vehicleData;
    }

    /**
     * Fills the virtual network with the vehicle's modules, each not yet answered, on the high
     * speed network.
     *
     * @param clear true to forget the modules talked to before
     */
    public static VirtualNetwork buildVirtualNetwork(VehicleData vehicleData, VehicleComms vehicleComms,
            VehicleComms doipComms, CommandInvoker commandInvoker, boolean clear) throws TopologyDataException {
        VirtualNetwork virtualNetwork = VirtualNetwork.getInstance();
        if (clear) {
            virtualNetwork.resetData();
        }
        for (Module module : vehicleData.getModules()) {
            virtualNetwork.updateModule(module.getNodeAddress(), VehicleNetwork.HS, false);
        }
        return virtualNetwork;
    }
}
