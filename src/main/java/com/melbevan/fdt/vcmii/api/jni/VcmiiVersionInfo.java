package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.VersionInfo;
import com.melbevan.fdt.services.vcmii.VersionItem;

/**
 * Provides access to technical version information for VCMII and software
 * products.
 *
 */
public class VcmiiVersionInfo implements VersionInfo {

    private static final String VTX_RT_PRODUCT_VERSION_NAME = "VTX Product Version";
    private VcmiiVersionItem[] clientList = null;
    private VcmiiVersionItem[] serverList = null;

    /**
     * The server list comes first and the client list second. Both arrays are copied, so a null
     * one throws NullPointerException.
     */
    public void setData(VcmiiVersionItem[] serverList, VcmiiVersionItem[] clientList) {
        this.clientList = clientList.clone();
        this.serverList = serverList.clone();
    }

    /**
     * Provide software component versions resident on VCMII.
     * @return VersionItem interfaces for each component reported
     */
    public VersionItem[] getClientVersionList() {
        // Needs setData to have run first; until then the list is null and this throws
        // NullPointerException.
        return clientList.clone();
    }

    /**
     * Provide software component versions resident on Host PC.
     * @return VersionItem interfaces for each component reported
     */
    public VersionItem[] getServerVersionList() {
        return serverList.clone();
    }

    /**
     * Provide client and server VCMII product firmware versions.
     * @param location Server or client ROM identification
     * @return individual production firmware version of VCMII
     */
    @Override
    public VersionItem getFirmwareVersion(VersionInfo.VersionLocation location) {
        // Returns the first item named VTX_RT_PRODUCT_VERSION_NAME in the chosen list. Returns
        // null if nothing matches or the location is neither CLIENT nor SERVER. A null location
        // throws NullPointerException at the switch.
        VersionItem firmware = null;
        VersionItem[] versionList = null;

        switch (location) {
            case CLIENT:
                versionList = getClientVersionList();
                break;
            case SERVER:
                versionList = getServerVersionList();
                break;
            default:
                firmware = null;
                break;
        }

        if (versionList != null) {
            for (VersionItem v : versionList) {
                if (v.getName().equals(VTX_RT_PRODUCT_VERSION_NAME)) {
                    firmware = v;
                    break;
                }
            }
        }

        return firmware;
    }

}
