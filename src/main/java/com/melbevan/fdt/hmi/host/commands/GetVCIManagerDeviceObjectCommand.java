/*
 * Holds no state; executing it returns the receiver's Device directly, so the result is whatever
 * object the receiver gives.
 */
package com.melbevan.fdt.hmi.host.commands;

import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.otx.command.AbstractCommand;

public class GetVCIManagerDeviceObjectCommand extends AbstractCommand<GetVCIDeviceObjectCommandReceiver, Device, Exception> {

	@Override
	public Device execute(GetVCIDeviceObjectCommandReceiver receiver) throws Exception {
		return receiver.getDevice() ;
	}

}
