package com.melbevan.otx.api.complextool;

import java.util.Collection;
import java.util.List;

import com.melbevan.etis.runtime.services.vehicle.comms.core.AddressingScheme;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.NodeCommunicationInfo;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.vehicle.topology.node.NetworkType;

/**
 * Opens the diagnostic services of the vehicle's modules on the connected VCI, each described
 * by its MDX.
 */
public interface NodeInfoService {

    /** The functional (OBD) request address. */
    int FUNCTIONAL_ADDRESS = 0x7DF;

    /**
     * @return the services of the module, sent to its own address (physical) or to every module
     *         (functional)
     */
    ServiceFactory getServiceFactory(int nodeAddress, AddressingScheme addressingScheme) throws ComplexToolException;

    /** As {@link #getServiceFactory(int, AddressingScheme)}, for the module on the given network. */
    ServiceFactory getServiceFactory(int nodeAddress, NetworkType networkType, AddressingScheme addressingScheme)
            throws ComplexToolException;

    /** @return the OBD services, described by the OBD MDX */
    ServiceFactory getODBServiceFactory(AddressingScheme addressingScheme) throws ComplexToolException;

    /** @return the OBD services of one module, sent to its own address */
    ServiceFactory getODBServiceFactoryNetwork(Integer nodeAddress) throws ComplexToolException;

    /** @return how to reach each module the signals and packets come from, each module once */
    List<NodeCommunicationInfo> resolveNodeCommunicationInfos(List<Signal> signals, List<Packet> packets) throws ComplexToolException;

    /** @return how to reach each of the modules */
    List<NodeCommunicationInfo> resolveNodeCommunicationInfos(Collection<Integer> nodeAddresses) throws ComplexToolException;
}
