/*
 * Mutable holder for the outcome of one connection attempt. It starts as DISCONNECTED with the
 * VCMII result type, no device, and the generic failure code, and each setter replaces one value.
 */
package com.melbevan.fdt.services.deviceselection.vcmii;

import com.melbevan.etis.runtime.vci.j2534.api.ErrorCode;
import com.melbevan.fdt.services.deviceselection.commands.DeviceConnectionResult;
import com.melbevan.fdt.services.vcmii.device.Device;

public class VcmiiDeviceConnectionResult implements DeviceConnectionResult {

	private STATUS status = STATUS.DISCONNECTED;
	/**
	 * Masking keeps the low 32 bits and the cast turns them into an int, so codes above 0x7FFFFFFF
	 * become negative. Example: 0x80000001L becomes -2147483647.
	 */
	private int failureCode = (int)(ErrorCode.ERR_FAILED.getCode() & 0xFFFFFFFFL);
	private Device vcmiiDevice = null;
	private RESULT_TYPE resultType = RESULT_TYPE.VCMII;
	
	@Override
	public void setDevice(Device device) {
		vcmiiDevice = device;
	}
	
	@Override
	public Device getDevice() {
		return vcmiiDevice;
	}
	
	@Override
	public void setFailureCode(long failCode) {
		// Bits above the low 32 are dropped before the cast. Example: 0x100000005L is stored as 5.
		failureCode = (int)(failCode & 0xFFFFFFFFL);
	}

	@Override
	public int getFailureCode() {
		return failureCode;
	}
	
	@Override
	public void setConnectionStatus(STATUS stat) {
		status = stat;
	}

	@Override
	public DeviceConnectionResult.STATUS getConnectionStatus() {
		return status;
	}

	@Override
	public void setResultType(RESULT_TYPE resType) {
		this.resultType = resType;
	}
	
	@Override
	public DeviceConnectionResult.RESULT_TYPE getResultType() {
		return resultType;
	}

}
