package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.service.vehicle.topology.node.NetworkType;

/**
 * This class is used to make a request to receive freeze frame data for particular module.
 * <br>
 * This class is instantiated when Service Gateway receive UI event to show freeze frame data
 * for particular module.
 */

public class RequestFreezeFrameCommand extends AbstractCommand<RequestFreezeFrameCommandReceiver, Void, RuntimeException> {

    /**
     * All four values are captured at construction and forwarded unchanged, and none is checked
     * for null here.
     */
    private String moduleNodeAddress;

    private String saeCode;

    private NetworkType networkType;

    private String specification;

    /**
     * Executed when freeze frame request is made.
     *
     * @param moduleNodeAddress Ford internal code for module.
     * @param saeCode           Unique code for DTC.
     * @param networkType       Network information.
     * @param specification     OEM specification.
     */
    public RequestFreezeFrameCommand(String moduleNodeAddress, String saeCode, NetworkType networkType, String specification) {
        super();
        this.moduleNodeAddress = moduleNodeAddress;
        this.saeCode = saeCode;
        this.networkType = networkType;
        this.specification = specification;
    }


    @Override
    public Void execute(RequestFreezeFrameCommandReceiver receiver) {
        // The order must match requestFreezeFrame: node address, SAE code, network type, then
        // specification. Three are Strings, so a swap still compiles.
        receiver.requestFreezeFrame(moduleNodeAddress, saeCode, networkType, specification);
        return null;
    }

}
