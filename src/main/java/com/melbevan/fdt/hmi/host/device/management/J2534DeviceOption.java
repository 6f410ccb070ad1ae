package com.melbevan.fdt.hmi.host.device.management;

import com.melbevan.fdt.hmi.core.vci.VciSettings;
import com.melbevan.otx.services.vci.VCIDevice;

/**
 * J2534 Device Option that tracks both a user presentable name and
 * VCIDevice.
 */
public class J2534DeviceOption {

    private final VCIDevice device;
    private final String displayName;

    public J2534DeviceOption(VCIDevice device) {
        // The display name is looked up once here; toString always returns this cached value
        // without asking VciSettings again.
        this.displayName = VciSettings.getDisplayName(device);
        this.device = device;
    }

    @Override
    public String toString() {
        return this.displayName;
    }

    public VCIDevice getDevice() {
        return this.device;
    }
}
