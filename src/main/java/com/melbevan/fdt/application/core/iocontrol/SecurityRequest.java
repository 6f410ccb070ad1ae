package com.melbevan.fdt.application.core.iocontrol;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.NegativeResponseException;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.services.DiagSessionInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.security.command.KeyFromSeedOfflineRequest;
import com.melbevan.otx.services.security.command.KeyFromSeedRequest;
import com.melbevan.otx.services.security.command.KeyFromSeedResponse;
import com.melbevan.otx.services.security.exception.SecurityServiceException;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagnostic session changes and security access a tool asks of one module, through the vehicle
 * domain's service processor.
 */
public class SecurityRequest {

    private static final Logger LOG = LoggerFactory.getLogger(SecurityRequest.class);

    /** The security access level the tools unlock. */
    private static final int SECURITY_LEVEL = 0x01;

    private String partNumber;

    /** The module's part number, which names its security data. */
    public void setPartNumber(final String partNumber) {
        this.partNumber = partNumber;
    }

    public String getPartNumber() {
        return partNumber;
    }

    /**
     * Puts the module into the session.
     *
     * @return true when the module accepted
     */
    public boolean changeDiagnosticSession(final int nodeAddress, final DiagSessionInput.Session session) {
        try {
            ServiceHelper.getService(ServiceProcessor.class)
                    .sessionChange(new DiagSessionInput(nodeAddress, VehicleNetwork.HS, session));
            return true;
        } catch (VehicleCommsException e) {
            LOG.error("Session change of {} failed", Integer.toHexString(nodeAddress), e);
            return false;
        }
    }

    /**
     * Puts the module into the session and unlocks its security access: the module's seed goes to
     * the security service, whose key is sent back to the module. GGDS modules name their security
     * data by the part number set before.
     *
     * @param offline true to ask the security service without the vehicle's VIN
     * @throws SecurityServiceException when no key is had or the module refuses it
     * @throws VehicleCommsException when the module can't be reached
     */
    public void requestSecurityAccess(final int nodeAddress, final boolean isGGDS, final VehicleNetwork network,
            final DiagSessionInput.Session session, final boolean offline)
            throws SecurityServiceException, VehicleCommsException {
        final ServiceProcessor processor = ServiceHelper.getService(ServiceProcessor.class);
        processor.sessionChange(new DiagSessionInput(nodeAddress, network, session));
        final String part = isGGDS ? partNumber : null;
        try {
            processor.requestSecurityAccess(nodeAddress, network, SECURITY_LEVEL,
                    seed -> keyFromSeed(nodeAddress, seed, part, offline));
        } catch (KeyNotAvailable e) {
            throw (SecurityServiceException) e.getCause();
        } catch (NegativeResponseException e) {
            throw new SecurityServiceException("Module " + Integer.toHexString(nodeAddress)
                    + " refused security access: " + e.getNegativeResponseCode(), e);
        }
    }

    private static byte[] keyFromSeed(final int nodeAddress, final byte[] seed, final String part,
            final boolean offline) {
        final String node = Integer.toHexString(nodeAddress);
        final String level = String.format("%02X", SECURITY_LEVEL);
        final String seedHex = DatatypeConverter.printHexBinary(seed);
        try {
            final KeyFromSeedResponse response = CommandHelper.getCommandInvoker().invoke(offline
                    ? new KeyFromSeedOfflineRequest(node, level, seedHex, part)
                    : new KeyFromSeedRequest(Common.getVinNumber(), node, part, level, seedHex));
            return DatatypeConverter.parseHexBinary(response.getSecurityKey());
        } catch (SecurityServiceException e) {
            throw new KeyNotAvailable(e);
        }
    }

    /** Carries the security service's failure out of the key calculation. */
    private static final class KeyNotAvailable extends RuntimeException {

        private static final long serialVersionUID = 1L;

        KeyNotAvailable(final SecurityServiceException cause) {
            super(cause);
        }
    }
}
