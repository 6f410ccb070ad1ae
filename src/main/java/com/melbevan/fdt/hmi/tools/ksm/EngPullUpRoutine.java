/*
 * Drives one diagnostic routine on a module: enter the extended session, obtain level 3 security
 * access, then start routine 0x405F. Security failures are shown to the user, who may retry or
 * cancel, and cancel stops the sequence without starting the routine.
 */
package com.melbevan.fdt.hmi.tools.ksm;

import com.melbevan.fdt.application.core.utils.SecurityAccessErrorPopup;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.core.translation.Translator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EngPullUpRoutine {

	private static final Logger LOG = LoggerFactory.getLogger(EngPullUpRoutine.class);

	private ModuleController moduleController;

	/**
	 * Only stores the controller; no module traffic happens until sendRoutine.
	 */
	public EngPullUpRoutine(ModuleController moduleController) throws FdtCommsException {
		this.moduleController = moduleController;
	}

	public void sendRoutine() throws FdtCommsException {
		// The extended session is entered first; security access and the routine start run inside
		// it. The routine is started only once access is granted.
		moduleController.enterDiagnosticSession(SessionName.EXTENDED, false);
		if (!sendSecurityAccess()) {
			return;
		}
		int routineId = 0x405F;
		moduleController.startRoutine(routineId);
	}

	public boolean sendSecurityAccess() {
		try {
			moduleController.requestSecurityAccess(SecurityLevel.LEVEL_3);
			return true;
		} catch (FdtCommsException e) {
			LOG.error("Security Request failed for module", e);
			if (SecurityAccessErrorPopup.showSecurityAccessErrorPopup(Translator.getMessage("iocontrolfailure.securityAccessDenied"), new String[] { Translator.getMessage("neg.response.security") })) {
				LOG.info("User Clicked Retry..");
				// Each retry is a recursive call, so this returns only once access is granted or
				// the user cancels.
				return sendSecurityAccess();
			} else {
				LOG.info("User Clicked Cancel..");
			}
			// Returning false makes sendRoutine return before startRoutine, with the extended
			// session still entered.
			return false;
		}
	}
}
