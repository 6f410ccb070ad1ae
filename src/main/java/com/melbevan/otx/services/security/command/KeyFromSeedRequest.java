/*
 * Command that holds the VIN, node address, part number, security level and seed, fixed at
 * construction, and passes them to the receiver's keyFromSeed when run. The receiver's key or
 * SecurityServiceException is returned or thrown as is.
 */
package com.melbevan.otx.services.security.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.security.SecurityService;
import com.melbevan.otx.services.security.exception.SecurityServiceException;

/**
 * Asks the security service for the key to a module's seed, for the vehicle with the VIN.
 */
public class KeyFromSeedRequest extends AbstractCommand<SecurityService, KeyFromSeedResponse, SecurityServiceException> {

    private final String vin;

    private final String nodeAddress;

    private final String partNumber;

    private final String securityLevel;

    private final String seed;

    public KeyFromSeedRequest(String vin, String nodeAddress, String partNumber, String securityLevel, String seed) {
        this.vin = vin;
        this.nodeAddress = nodeAddress;
        this.partNumber = partNumber;
        this.securityLevel = securityLevel;
        this.seed = seed;
    }

    @Override
    public KeyFromSeedResponse execute(SecurityService receiver) throws SecurityServiceException {
        // The arguments follow the interface's order (vin, node, part number, level, seed). All of
        // them are Strings, so swapping two would still compile.
        return receiver.keyFromSeed(vin, nodeAddress, partNumber, securityLevel, seed);
    }
}
