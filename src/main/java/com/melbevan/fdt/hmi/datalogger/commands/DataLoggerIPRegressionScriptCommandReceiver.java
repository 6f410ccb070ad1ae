package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.hmi.datalogger.GetRegressionScriptDIDResponse;

import java.util.List;

/**
 * Receiver for the regression script commands: the DID read command calls checkDidStatus and the
 * keystate command calls checkKeystateStatus, passing arguments through unchanged.
 */
public interface DataLoggerIPRegressionScriptCommandReceiver
{

    /**
     * Gets List of didList and return the Responses containing response
     * status and did value.
     *
     * @param didList           List of DID to be read
     * @param modAddr           Module echo address for the DID
     * @param maxRespPacketSize max response packet size
     * @return List<GetRegressionScriptDIDResponse> List of values for the dids requested
     */

    List<GetRegressionScriptDIDResponse> checkDidStatus(List<Integer> didList, int modAddr, int maxRespPacketSize);

    /**
     * Checks Primary and Secondary Keystate for validity against IPKEY,CRANK,ACCY
     *
     * @return boolean whether check succeeded
     */
    boolean checkKeystateStatus();
}
