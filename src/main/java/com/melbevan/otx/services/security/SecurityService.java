package com.melbevan.otx.services.security;

import com.melbevan.otx.services.security.bytes.override.MdxSecurityBytesOverride;
import com.melbevan.otx.services.security.command.KeyFromSeedResponse;
import com.melbevan.otx.services.security.exception.SecurityServiceException;

import java.util.List;

/**
 * Receiver of the security commands: keys for module seeds, worked out by the back-end security
 * service, and the security bytes that override a module definition's fixed bytes.
 */
public interface SecurityService {

    KeyFromSeedResponse keyFromSeed(String vin, String nodeAddress, String partNumber, String securityLevel,
            String seed) throws SecurityServiceException;

    KeyFromSeedResponse keyFromSeedOffline(String nodeAddress, String securityLevel, String seed, String partNumber)
            throws SecurityServiceException;

    List<MdxSecurityBytesOverride> getAllSecurityBytesOverrides() throws SecurityServiceException;
}
