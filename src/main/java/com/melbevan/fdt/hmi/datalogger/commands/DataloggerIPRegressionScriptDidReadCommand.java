/*
 * Carries a DID list, a node address and a maximum response packet size, and on execute forwards
 * all three unchanged to checkDidStatus, returning the receiver's list of responses. The command
 * reads nothing itself; the receiver performs the reads.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.datalogger.GetRegressionScriptDIDResponse;
import com.melbevan.otx.command.AbstractCommand;

import java.util.List;

/**
 * Command to read DID Info in DL mode and return a value
 */
public class DataloggerIPRegressionScriptDidReadCommand extends AbstractCommand<DataLoggerIPRegressionScriptCommandReceiver, List, FdtCommsException>
{
    /**
     * Held by reference, not copied, so changes the caller makes to the list before execute are
     * seen by the receiver.
     */
    private List<Integer> didList;
    private int nodeAddress;
    /**
     * Passed to the receiver as its maxRespPacketSize argument.
     */
    private int maxElement;


    public DataloggerIPRegressionScriptDidReadCommand(List<Integer> didList, int nodeAddress, int maxElement)
    {
        this.didList = didList;
        this.nodeAddress = nodeAddress;
        this.maxElement = maxElement;
    }

    /**
     * @param commandReceiver command receiver
     * @return response from DL
     */
    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    public List<GetRegressionScriptDIDResponse> execute(DataLoggerIPRegressionScriptCommandReceiver commandReceiver)
    {
        return commandReceiver.checkDidStatus(didList, nodeAddress, maxElement);
    }
}
