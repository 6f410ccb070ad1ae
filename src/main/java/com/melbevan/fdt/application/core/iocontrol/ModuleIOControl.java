/*
 * Drives input/output control of DID 0x30b on one module, reached through CommsServices at a fixed
 * node address. The constructor fetches the ModuleController up front. getDidController then
 * lazily creates one DidController from it and caches it, and shortTermAdjustment and
 * returnControlToECU both go through that cache. Each public action reports success as a boolean
 * and logs comms failures instead of throwing them. A null controller at either level makes the
 * action return false.
 */
package com.melbevan.fdt.application.core.iocontrol;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SecurityLevel;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleIOControl {

	private static final transient Logger LOG = LoggerFactory.getLogger(ModuleIOControl.class);
	private DidController didController = null;
	private ModuleController moduleController = null;
	private CommsServices commsService;
	private int moduleNodeAddress;

	/**
	 * Passed as the second argument of every shortTermAdjustment call and as the only argument of
	 * returnControlToECU.
	 */
	final static ByteCollection PB_FINAL_MASK = new ByteCollection(0);

	final static ByteCollection PB_FINAL_VALUE = new ByteCollection((byte) 0xFF, 1);

	static final int INJ_RUN_CTRL = 0x30b;

	public ModuleIOControl(CommsServices commsService, int moduleNodeAddress) {
		this.commsService = commsService;
		this.moduleNodeAddress = moduleNodeAddress;
		// If the lookup fails here the field stays null, and getModuleController tries again on
		// its next call.
		moduleController = this.getModuleController();
	}

	public boolean shortTermAdjustment(int value) {
		boolean result = false;
		try {

			// ByteBuffer writes big-endian, so index 3 holds the low-order byte: a value of 0x1234
			// sends 0x34, and the three higher bytes are dropped.
			byte[] dataArray = ByteBuffer.allocate(4 /* Integer byte Size */).putInt(value).array();
			final ByteCollection PB_MASK = new ByteCollection(dataArray[3], 1);

			DidController controller = getDidController(INJ_RUN_CTRL);
			if (controller == null) {
				return result;
			}
			controller.shortTermAdjustment(PB_MASK, PB_FINAL_MASK);

			result = true;
		} catch (FdtCommsException | IllegalArgumentException moduleException) {
			LOG.info(moduleException.getMessage() + moduleException + ": FAILED shortTermAdjustment - ModifyPID ");
		}
		return result;
	}

	public boolean returnControlToECU(int value) {
		boolean result = false;
		try {

			DidController controller = getDidController(INJ_RUN_CTRL);
			if (controller == null) {
				return result;
			}
			controller.returnControlToECU(PB_FINAL_MASK);
			result = true;
		} catch (FdtCommsException moduleException) {
			LOG.error("returnControlToECU"+ moduleException);
			LOG.info(moduleException.getMessage() + ": FAILED returnControlToECU - Exit Command ");
		}
		return result;
	}

	/**
	 * Requests level 3 access. False means no module controller was available or the request
	 * threw, and the cause is only logged.
	 */
	public boolean sendSecurityAccess() {
		try {
			ModuleController controller = getModuleController();
			if (controller == null) {
				return false;
			}
			controller.requestSecurityAccess(SecurityLevel.LEVEL_3);
			return true;
		} catch (FdtCommsException commException) {
			LOG.error("sendSecurityAccess" + commException);
			LOG.info(commException.getMessage() + ":Security Request failed for module");
			return false;
		}
	}

	public DidController getDidController(int didNumber) {
		try {
			// Once the cache is filled, didNumber is ignored: the first number passed creates the
			// controller, and later calls return that same one whatever number they give.
			if (didController == null) {
				ModuleController controller = getModuleController();
				if (controller == null) {
					return null;
				}
				didController = controller.createDidController(didNumber);
			}
		} catch (FdtCommsException moduleException) {
			LOG.info(moduleException + ":Failed to create DidController for DID:" + didNumber);
			return null;
		}
		return didController;
	}

	public ModuleController getModuleController() {
		try {
			if (moduleController == null)
				try {
					moduleController = commsService.getModuleController(moduleNodeAddress);
				} catch (FdtCommsException e) {
					LOG.error("getModuleController failed", e);
				}
		} catch (Exception e) {
			throw e;
		}
		return moduleController;
	}

}
