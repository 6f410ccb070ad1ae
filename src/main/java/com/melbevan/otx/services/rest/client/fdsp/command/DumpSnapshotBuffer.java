/*
 * Command run against a VehicleService that sends one DTC's snapshot bytes to the back end,
 * passing all four strings unchanged. A ClientException becomes a checked FeedbackServiceException
 * that keeps the original as its cause.
 */
package com.melbevan.otx.services.rest.client.fdsp.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.rest.client.fdsp.exception.FeedbackServiceException;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * Sends the snapshot bytes of a DTC that the DID definitions could not read to the back end.
 */
public class DumpSnapshotBuffer extends AbstractCommand<VehicleService, Void, FeedbackServiceException> {

    /**
     * Stored as given, like the three fields below; nothing here checks the format or rejects
     * null.
     */
    private final String nodeAddress;

    private final String saeCode;

    private final String bufferDump;

    private final String protocol;

    public DumpSnapshotBuffer(String nodeAddress, String saeCode, String bufferDump, String protocol) {
        this.nodeAddress = nodeAddress;
        this.saeCode = saeCode;
        this.bufferDump = bufferDump;
        this.protocol = protocol;
    }

    @Override
    public Void execute(VehicleService receiver) throws FeedbackServiceException {
        try {
            receiver.dumpSnapshotBuffer(nodeAddress, saeCode, bufferDump, protocol);
            // The result type is Void, so null is the only value to return.
            return null;
        } catch (ClientException e) {
            throw new FeedbackServiceException("Sending the snapshot buffer failed", e);
        }
    }
}
