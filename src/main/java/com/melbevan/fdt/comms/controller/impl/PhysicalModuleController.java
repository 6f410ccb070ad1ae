/*
 * Module controller for a single node reached by physical addressing. Both constructors follow the
 * same steps. They pass the node address to DefaultModuleController, store it and a log prefix,
 * obtain a ServiceFactory from NodeInfoService with the PHYSICAL scheme, and then call
 * prepareServices. The time each of the last two steps takes is logged in milliseconds. The second
 * constructor also hands a NetworkType to the base class and to the factory lookup.
 * isDesiredServiceFactory matches a factory only when both its target address and its scheme fit
 * this node.
 */
package com.melbevan.fdt.comms.controller.impl;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.AddressingScheme;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.fdt.comms.impl.ggds.DefaultModuleController;
import com.melbevan.fdt.comms.impl.helper.ResourceHelperIfc;
import com.melbevan.otx.api.complextool.NodeInfoService;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of the module controller, that provides subset of Ggds
 * services for a physical vehicle module over a communications link.
 *
 */
public class PhysicalModuleController extends DefaultModuleController {

    private static final Logger LOG = LoggerFactory.getLogger(PhysicalModuleController.class);
    
    /**
     * Constructor.
     * 
     * @param vehicle
     * @param resourceHelper
     * @throws FordEtisRuntimeException
     */
    public PhysicalModuleController(Vehicle vehicle, ResourceHelperIfc resourceHelper, NodeInfoService nodeInfoService, int nodeAddress) throws FordEtisRuntimeException, ComplexToolException {
        super(vehicle, resourceHelper,nodeAddress);
        // The inherited nodeAddress is set here because toString reads it.
        this.nodeAddress = nodeAddress;
        // The address is shown as lower-case hex padded to four digits, e.g. 0x7E0 gives "Module
        // (0x07e0)".
        logPrefix = String.format("Module (0x%04x)", nodeAddress);
        
        LOG.debug("{}", new PrefixedRenderer("creating a PhysicalModuleController"));
        // Wall-clock bracket around the factory lookup; the difference is logged as elapsed
        // milliseconds.
        long start = System.currentTimeMillis();
        this.serviceFactory = nodeInfoService.getServiceFactory(nodeAddress, getAddressingScheme());
        long end = System.currentTimeMillis();
        LOG.debug("Time taken for servicefactory for module : "+nodeAddress+" :: "+(end -start));
        start = System.currentTimeMillis();
        prepareServices();
        end = System.currentTimeMillis();
        LOG.debug("Time taken for prepare service for module : "+nodeAddress+" :: "+(end -start));
    }

    /**
     * Takes the same steps as the constructor above, except that nwType is passed to both the base
     * class and NodeInfoService.getServiceFactory.
     */
    public PhysicalModuleController(Vehicle vehicle, ResourceHelperIfc resourceHelper, NodeInfoService nodeInfoService, int nodeAddress, NetworkType nwType) throws FordEtisRuntimeException, ComplexToolException {
        super(vehicle, resourceHelper,nodeAddress,nwType);
        this.nodeAddress = nodeAddress;
        logPrefix = String.format("Module (0x%04x)", nodeAddress);

        LOG.debug("{}", new PrefixedRenderer("creating a PhysicalModuleController"));
        long start = System.currentTimeMillis();
        this.serviceFactory = nodeInfoService.getServiceFactory(nodeAddress, nwType, getAddressingScheme());
        long end = System.currentTimeMillis();
        LOG.debug("Time taken for servicefactory for module : "+nodeAddress+" :: "+(end -start));
        start = System.currentTimeMillis();
        prepareServices();
        end = System.currentTimeMillis();
        LOG.debug("Time taken for prepare service for module : "+nodeAddress+" :: "+(end -start));
    }

    @Override
    protected AddressingScheme getAddressingScheme() {
        return AddressingScheme.PHYSICAL;
    }

    @Override
    public String toString() {
        return "PhysicalModuleController for "+nodeAddress;
    }

    @Override
    protected boolean isDesiredServiceFactory(ServiceFactory factory, int nodeAddress) {
        // The factory's target address is compared as a long against the int node address. For
        // example, a factory targeting 0x7E0 matches node 0x7E0 only if its scheme is also
        // PHYSICAL.
        return factory != null && factory.getTargetAddress().longValue() == nodeAddress
                    && factory.getAddressingScheme() == AddressingScheme.PHYSICAL;
    }
}
