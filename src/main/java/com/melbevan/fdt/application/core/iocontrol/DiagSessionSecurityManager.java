package com.melbevan.fdt.application.core.iocontrol;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.services.DiagSessionInput;
import com.melbevan.otx.services.security.exception.SecurityServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unlocks a module for IO control on vehicles whose modules take their security key from the
 * security service: extended session, then seed and key through {@link SecurityRequest}.
 */
public class DiagSessionSecurityManager {

    private static final Logger LOG = LoggerFactory.getLogger(DiagSessionSecurityManager.class);

    /** @return true when the module granted security access */
    public boolean requestSecurityAccess(final int nodeAddress, final SuperModuleController superMod) {
        try {
            new SecurityRequest().requestSecurityAccess(nodeAddress, false,
                    DSPServiceUtils.getVehicleNetworkValue(superMod.getNetworkType()),
                    DiagSessionInput.Session.EXTENTED_SESSION, false);
            return true;
        } catch (SecurityServiceException | VehicleCommsException e) {
            LOG.error("Security access of {} failed", Integer.toHexString(nodeAddress), e);
            return false;
        }
    }
}
