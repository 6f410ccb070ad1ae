package com.melbevan.fdt.application.fuelsystemtest.common;

import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SecurityLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EngPullUpRoutine {

    private static final Logger LOG = LoggerFactory.getLogger(EngPullUpRoutine.class);

    private FuelSystemTestImpl ftImpl;

    private ModuleController moduleController;

    public EngPullUpRoutine(FuelSystemTestImpl fsti) throws FdtCommsException {
        this.ftImpl = fsti;
        // The controller is resolved once, for the module address the impl holds at construction.
        this.moduleController = ftImpl.getModuleController(ftImpl.getModuleAddress());
    }

    /*
     * Starting routine for ADC ENG PULLUP
     */
    public void sendRoutine() throws FdtCommsException {
        // Order matters: extended session first, then security access, then routine 0x405F. The
        // routine is started only if sendSecurityAccess() returns true.
        ftImpl.enterExtendedDiagnosticSession();
        if (!sendSecurityAccess()) {
            return;
        }
        moduleController.startRoutine(0x405F);
    }

    /**
     * Requests level 3 security access on the module.
     *
     * @return true if access was granted, false otherwise
     */
    public boolean sendSecurityAccess() {
        try {
            moduleController.requestSecurityAccess(SecurityLevel.LEVEL_3);
        } catch (FdtCommsException e) {
            // A failure is logged and reported as false, not thrown.
            LOG.error("Security Request failed for module", e);
            return false;
        }
        return true;
    }

}
