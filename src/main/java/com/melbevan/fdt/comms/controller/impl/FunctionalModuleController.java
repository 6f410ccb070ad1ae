/*
 * Module controller that reaches a node by functional addressing. The constructor hands the
 * logical address to DefaultModuleController and sets a log prefix. It then obtains a
 * ServiceFactory for the physical address with the FUNCTIONAL scheme and only after that calls
 * prepareServices. The static isFunctionalAddress recognises two fixed addresses as functional.
 * isDesiredServiceFactory accepts any factory whose scheme is functional, whatever node address it
 * is given.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Module controller that provides subset of Ggds services
 * over functional addressing on a communications link.
 *
 */
public class FunctionalModuleController extends DefaultModuleController {

    /**
     * These are the two node addresses that isFunctionalAddress treats as functional; the second
     * is named for 29-bit addressing.
     */
    private static final int FUNCTIONAL_NODE_ADDRESS = 0x7DF;
    private static final int FUNCTIONAL_NODE_ADDRESS_29BIT = 0x700;
    private static final Logger LOG = LoggerFactory.getLogger(FunctionalModuleController.class);

    /**
     * Constructor.
     * 
     * @param vehicle
     * @param resourceHelper
     * @throws FordEtisRuntimeException
     */
    public FunctionalModuleController(Vehicle vehicle, ResourceHelperIfc resourceHelper, NodeInfoService nodeInfoService,
          int logicalNodeAddress, int physicalNodeAddress) throws FordEtisRuntimeException, ComplexToolException {
       super(vehicle, resourceHelper, logicalNodeAddress);
       // The logical address is shown as upper-case hex with at least three digits, e.g. 0x7DF
       // gives "Func Module (0x7DF)".
       logPrefix = String.format("Func Module (0x%03X)", logicalNodeAddress);

       LOG.debug("{}", new PrefixedRenderer("creating a FunctionalModuleController"));
       
       // The factory is looked up by the physical address, while the base class and log prefix use
       // the logical one. It is assigned before prepareServices is called.
       this.serviceFactory = nodeInfoService.getServiceFactory(physicalNodeAddress, getAddressingScheme());
       prepareServices();
    }

    @Override
    protected AddressingScheme getAddressingScheme() {
       return AddressingScheme.FUNCTIONAL;
    }
    
    @Override
    public String toString() {
        return "FunctionalModuleController";
    }

    /**
     * Helper to see if the node address is for a Functional Address.
     * @param nodeAddress to inspect
     * @return true if nodeAddress is a functional address
     */
    public static boolean isFunctionalAddress(int nodeAddress) {
        return nodeAddress == FUNCTIONAL_NODE_ADDRESS || nodeAddress == FUNCTIONAL_NODE_ADDRESS_29BIT;
    }

    @Override
    protected boolean isDesiredServiceFactory(ServiceFactory factory, int nodeAddress) {
        // nodeAddress plays no part here: any non-null factory with the FUNCTIONAL scheme matches.
        return factory != null && factory.getAddressingScheme() == AddressingScheme.FUNCTIONAL;
    }
}
