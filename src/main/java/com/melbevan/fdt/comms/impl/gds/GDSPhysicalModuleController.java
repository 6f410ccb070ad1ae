/*
 * Specializes the default GDS module controller for physically addressed communication with one
 * node. The superclass is set up first, then a log prefix is built and a service factory is
 * fetched from the node info service for this node and addressing scheme.
 */
package com.melbevan.fdt.comms.impl.gds;

import com.melbevan.etis.runtime.services.vehicle.comms.core.AddressingScheme;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.fdt.comms.impl.helper.ResourceHelperIfc;
import com.melbevan.fdt.controllerbase.impl.ControllerBase;
import com.melbevan.otx.api.complextool.NodeInfoService;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GDSPhysicalModuleController extends GDSDefaultModuleController {
    private static final Logger LOG =
            LoggerFactory.getLogger(GDSPhysicalModuleController.class);

    public GDSPhysicalModuleController(Vehicle vehicle, ResourceHelperIfc resourceHelper,
                                       NodeInfoService otx, int nodeAddress) throws ComplexToolException {
        
        super(vehicle, resourceHelper, nodeAddress);
        // For example, node address 0x7E0 gives "Module (0x07e0)", since %04x pads to four
        // lowercase hex digits.
        logPrefix = String.format("Module (0x%04x)", nodeAddress);
        LOG.debug("{}",new ControllerBase.PrefixedRenderer("creating a GDSPhysicalModuleController"));
        // Because getAddressingScheme is overridden, the factory is requested for PHYSICAL
        // addressing of nodeAddress.
        this.serviceFactory = otx.getServiceFactory(nodeAddress, getAddressingScheme());
    }

    @Override
    AddressingScheme getAddressingScheme() {
        return AddressingScheme.PHYSICAL;
    }

    @Override
    public String toString() {
        return "GDSPhysicalModuleController for " + this.nodeAddress;
    }

}
