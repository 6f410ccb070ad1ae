/*
 * Command that returns the device currently selected in the given DeviceSelection, adding no logic
 * of its own.
 */
package com.melbevan.fdt.hmi.core.application;

import com.melbevan.fdt.services.deviceselection.DeviceDescription;
import com.melbevan.fdt.services.deviceselection.DeviceSelection;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vci.exception.VCIException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets the selected device from the provided device selection.
 * 
 * @see com.melbevan.fdt.services.deviceselection.DeviceSelection
 */
public class GetSelectedDevice extends AbstractCommand<DeviceSelection, DeviceDescription, VCIException> {

    private static final Logger LOG = LoggerFactory.getLogger(VciDeviceStatus.class);

    @Override
    public DeviceDescription execute(final DeviceSelection deviceSelection) {
        // The result is passed through unchanged, with no null check on either the selection or
        // the device it returns.
        return deviceSelection.getSelectedDevice();
    }
}
