package com.melbevan.fdt.application.misfiremonitor.common;

import com.melbevan.fdt.application.misfiremonitor.MisfireMonitorImpl;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SecurityLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the engine pull up routine on the module after requesting security access.
 */
public class EngPullUpRoutine {

    private static final Logger LOG = LoggerFactory.getLogger(EngPullUpRoutine.class);
    private final ModuleController moduleController;

    /**
     * @param mmImpl instance of MisfireMonitorImpl
     * @throws FdtCommsException
     */
    public EngPullUpRoutine(MisfireMonitorImpl mmImpl) throws FdtCommsException {
        // The controller is resolved once, for the monitor's own module address, so every call on
        // this instance talks to that module.
        moduleController = mmImpl.getModuleController(mmImpl.getModuleAddress());
    }

    /**
     * Method for sending RID to module
     * @throws FdtCommsException
     */
    public void sendRoutine() throws FdtCommsException {
        // Security access is requested before the routine is started, since the start request goes
        // to the same module.
        moduleController.requestSecurityAccess(SecurityLevel.LEVEL_3);
        // Start the routine identifier
        moduleController.startRoutine(0x405F);
    }

    /**
     * Method for sending Security Access
     * @return true if security access is requested successfully
     */
    public boolean sendSecurityAccess() {
        try {
            moduleController.requestSecurityAccess(SecurityLevel.LEVEL_3);
        } catch (FdtCommsException e) {
            LOG.error(":Security Request failed for module", e);
            return false;
        }
        return true;
    }

}
