/*
 * A command that returns the VCI device status flag of the given DeviceSelection, boxed as the
 * Boolean result type the command declares.
 */
package com.melbevan.fdt.hmi.core.application;

import com.melbevan.fdt.services.deviceselection.DeviceSelection;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vci.exception.VCIException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Returns the current status of the VCI device.
 */
public class VciDeviceStatus extends AbstractCommand<DeviceSelection, Boolean, VCIException> {

	private static final Logger LOG = LoggerFactory.getLogger(VciDeviceStatus.class);

    @Override
    public Boolean execute(DeviceSelection ds){
        return ds.isVciDeviceStatus();
    }
}
