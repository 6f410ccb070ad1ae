/*
 * Command that holds node address, security level, seed and part number, fixed at construction,
 * and passes them to the receiver's offline key lookup when run. The key or the
 * SecurityServiceException comes straight back from the receiver.
 */
package com.melbevan.otx.services.security.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.security.SecurityService;
import com.melbevan.otx.services.security.exception.SecurityServiceException;

/**
 * Asks the security service for the key to a module's seed without a VIN.
 */
public class KeyFromSeedOfflineRequest
        extends AbstractCommand<SecurityService, KeyFromSeedResponse, SecurityServiceException> {

    private final String nodeAddress;

    private final String securityLevel;

    private final String seed;

    private final String partNumber;

    public KeyFromSeedOfflineRequest(String nodeAddress, String securityLevel, String seed, String partNumber) {
        this.nodeAddress = nodeAddress;
        this.securityLevel = securityLevel;
        this.seed = seed;
        this.partNumber = partNumber;
    }

    @Override
    public KeyFromSeedResponse execute(SecurityService receiver) throws SecurityServiceException {
        // Here the part number comes last; KeyFromSeedRequest puts it before the level.
        return receiver.keyFromSeedOffline(nodeAddress, securityLevel, seed, partNumber);
    }
}
