/*
 * DeviceException subtype declared by Device's client-info and transfer methods; it adds no state
 * of its own.
 */
package com.melbevan.fdt.services.vcmii.device;

import com.melbevan.fdt.services.vcmii.core.ErrorCode;

public class ClientInfoAccessException extends DeviceException
{
	private static final long serialVersionUID = 5003106608235142200L;

	public ClientInfoAccessException(ErrorCode code)
	{
		super(code);
	}
}
