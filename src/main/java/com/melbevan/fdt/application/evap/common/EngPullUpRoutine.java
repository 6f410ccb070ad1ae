/*
 * Runs one PCM routine. It enters the extended diagnostic session, asks for level-3 security
 * access and starts routine 0x405F only if access is granted. A failed security request shows a
 * popup. Retry repeats the request, and Cancel stops the EVAP application, so the routine is not
 * started.
 */
package com.melbevan.fdt.application.evap.common;

import com.melbevan.fdt.application.core.utils.SecurityAccessErrorPopup;
import com.melbevan.fdt.application.evap.EvapImpl;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.core.translation.Translator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EngPullUpRoutine {
	
	private static final Logger LOG = LoggerFactory.getLogger(EngPullUpRoutine.class);

	private EvapImpl evapImpl;
	private ModuleController moduleController;
	
	/**
	 * Fails with FdtCommsException if the PCM module controller cannot be obtained. No routine
	 * object exists in that case.
	 */
	public EngPullUpRoutine(EvapImpl evapImpl) throws FdtCommsException{
		this.evapImpl = evapImpl;
		moduleController	=	this.evapImpl.getModuleController(EvapSignalsConstants.PCM_NODE_ADDRESS);
	}
	
	public void sendRoutine() throws FdtCommsException {
		ModuleController moduleController	=	evapImpl.getModuleController(EvapSignalsConstants.PCM_NODE_ADDRESS);
		// The session is entered before security access is requested. The routine request comes
		// last.
		moduleController.enterDiagnosticSession(SessionName.EXTENDED, false);
		if (!sendSecurityAccess()) {
			return;
		}
		// Reached only after sendSecurityAccess returns true. Cancel or a false result returns
		// earlier and sends nothing.
		moduleController.startRoutine(0x405F);

	}
	
	/**
	 * Returns true if the request succeeds. After a Retry the outcome of the retried
	 * call is returned, and Cancel stops the whole EVAP application.
	 */
	public boolean sendSecurityAccess() {
		try {
			moduleController.requestSecurityAccess(SecurityLevel.LEVEL_3);
			return true;
		} catch (FdtCommsException e) {
			LOG.error("Security Request failed for module", e);
			if (SecurityAccessErrorPopup.showSecurityAccessErrorPopup(
					Translator.getMessage("iocontrolfailure.securityAccessDenied"),
					new String[] { Translator.getMessage("neg.response.security") })) {
				LOG.info("User Clicked Retry..");
				return sendSecurityAccess();
			} else {
				LOG.info("User Clicked Cancel..");
				// After stopping the application, control falls through to return false.
				evapImpl.stopApp(); 
			}
		}
		return false;
	}

}
