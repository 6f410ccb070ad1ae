/*
 * Signals a failed firmware update, app install or uninstall on an updatable device, carrying the
 * ErrorCode through DeviceException.
 */
package com.melbevan.fdt.services.vcmii.device;

import com.melbevan.fdt.services.vcmii.core.ErrorCode;

/**
 * A device operation exception
 *
 */
public class UpdateDeviceException extends DeviceException {
	private static final long serialVersionUID = 5003106608235142200L;

	public UpdateDeviceException(ErrorCode code) {
		super(code);
	}

}
