package com.melbevan.fdt.application.lowpressurefueltest.common;

import com.melbevan.fdt.application.core.utils.SecurityAccessErrorPopup;
import com.melbevan.fdt.application.lowpressurefueltest.LowPressureFuelTestImpl;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.hmi.core.translation.Translator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class is for sending the Engine pull up routine.
 * 
 */
public class EngPullUpRoutine {

    private static final Logger LOG = LoggerFactory.getLogger(EngPullUpRoutine.class); //Logger
    private final LowPressureFuelTestImpl lpftImpl;
    private final ModuleController moduleController;

    /**
     *
     * @param lpftImpl Instance to be saved to common variable
     * @throws FdtCommsException Exception
     */
    @SuppressWarnings("nls")
    public EngPullUpRoutine(LowPressureFuelTestImpl lpftImpl) throws FdtCommsException {
        this.lpftImpl = lpftImpl;
        // The controller is fixed at construction for the module address reported at that moment.
        // A later change of address is not picked up.
        this.moduleController = this.lpftImpl.getModuleController(lpftImpl.getModuleAddress()); //Create module controller
    }

    /**
     * Send the "Start Engine Pull up routine" command to the Module.
     *
     * @throws FdtCommsException if the communication with the module fails
     */
    @SuppressWarnings("nls")
    public void sendRoutine() throws FdtCommsException {
        // The order is fixed: extended diagnostic session, then security access at level 3, then
        // routine 0x405F. Secured routines normally require a non-default session and granted
        // access before they can start.
        lpftImpl.enterExtendedDiagnosticSession();
        if (!this.sendSecurityAccess()) {
            return;
        }
        moduleController.startRoutine(0x405F);
    }

    /**
     * This method helps user to retry getting security access to a module if negative response is received from it
     * @return boolean value (true if security samples are processed successfully else false)
     */
    @SuppressWarnings("nls")
    public boolean sendSecurityAccess(){
        // On failure the user chooses. Retry calls this method again recursively, and every
        // further failure adds a stack frame. Cancel stops the whole application through stopAll.
        // The catch path returns the result of the retry, or false on cancel.
        try {
            moduleController.requestSecurityAccess(SecurityLevel.LEVEL_3);
            return true;
        } catch (FdtCommsException e) {
            LOG.error("Security Request failed for module", e);
                if (SecurityAccessErrorPopup.showSecurityAccessErrorPopup(Translator.getMessage("iocontrolfailure.securityAccessDenied"),
                        new String[] { Translator.getMessage("neg.response.security") })) {
                    LOG.info("User Clicked Retry..");
                    return sendSecurityAccess();
                } else {
                    LOG.info("User Clicked Cancel..");
                    lpftImpl.getComplexToolApplication().stopAll();
                }
            return false;
        }
    }
}
