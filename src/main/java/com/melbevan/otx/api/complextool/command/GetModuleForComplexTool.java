/*
 * Wraps the lookup of one module of the selected vehicle as a command. The address, an optional
 * network and the application are held until execute passes them to the receiver. The two-argument
 * constructor leaves the network null.
 */
package com.melbevan.otx.api.complextool.command;

import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.vehicle.topology.node.NetworkType;

/**
 * The module at an address, as a complex tool application sees it.
 */
public class GetModuleForComplexTool extends AbstractCommand<ComplexToolService, Module, ComplexToolException> {

    private final int nodeAddress;

    private final NetworkType networkType;

    private final Application application;

    public GetModuleForComplexTool(int nodeAddress, Application application) {
        // A null network reaches the receiver as is, which the interface takes as no network
        // constraint.
        this(nodeAddress, null, application);
    }

    public GetModuleForComplexTool(int nodeAddress, NetworkType networkType, Application application) {
        this.nodeAddress = nodeAddress;
        this.networkType = networkType;
        this.application = application;
    }

    @Override
    public Module execute(ComplexToolService receiver) throws ComplexToolException {
        // Whatever module or exception the receiver gives comes back unchanged.
        return receiver.getModuleForComplexTool(nodeAddress, networkType, application);
    }
}
