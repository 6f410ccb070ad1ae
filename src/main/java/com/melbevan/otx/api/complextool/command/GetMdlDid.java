/*
 * Wraps a master list DID lookup as a command. The node address and DID number are fixed at
 * construction and passed to the receiver's getMdlDid when the command runs.
 */
package com.melbevan.otx.api.complextool.command;

import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.model.MdlDid;

/**
 * A DID of the module at the address as the master lists define it.
 */
public class GetMdlDid extends AbstractCommand<ComplexToolService, MdlDid, ComplexToolException> {

    private final int nodeAddress;

    private final int didId;

    public GetMdlDid(int nodeAddress, int didId) {
        this.nodeAddress = nodeAddress;
        this.didId = didId;
    }

    @Override
    public MdlDid execute(ComplexToolService receiver) throws ComplexToolException {
        // In the default service both ints are matched against hex text parsed from the master
        // lists.
        return receiver.getMdlDid(nodeAddress, didId);
    }
}
