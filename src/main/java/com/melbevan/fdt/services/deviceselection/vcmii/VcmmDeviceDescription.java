/*
 * Describes a VCMM device: it passes every constructor argument unchanged to
 * VcmiiDeviceDescription and overrides only the device type, image file name and J2534 registry
 * key.
 */
package com.melbevan.fdt.services.deviceselection.vcmii;

import com.melbevan.fdt.services.deviceselection.DeviceDescription;
import com.melbevan.otx.services.user.config.UserSettings;
import com.melbevan.otx.services.vci.VCIDevice;

public class VcmmDeviceDescription extends VcmiiDeviceDescription {
    /**
     * Fixed Windows registry path under HKEY_LOCAL_MACHINE, returned as this type's J2534
     * pass-thru entry.
     */
    private static final String J2534_VCMM_DEVICE = "HKEY_LOCAL_MACHINE\\SOFTWARE\\" + "PassThruSupport.04.04\\Bosch - NGVMM";

    public VcmmDeviceDescription(ConnectionState connectionState, String serialNumber,
            WirelessState wirelessState, ModuleState moduleState, String softwareVersion,
            UserSettings userSettings, VCIDevice vciDevice) {
        super(connectionState, serialNumber, wirelessState, moduleState, 
                softwareVersion, userSettings, vciDevice);
    }

    @Override
    public String getJ2534RegKeyEntry() {
        return J2534_VCMM_DEVICE;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.VCMM;
    }

    @Override
    public String getImagePath() {
        return "fdt-vcmm.png";
    }
}
