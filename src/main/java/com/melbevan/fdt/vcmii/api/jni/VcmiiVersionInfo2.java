package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.VersionInfo2;
import com.melbevan.fdt.services.vcmii.VersionItem2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to technical version information for ROM and software
 * products.
 *
 */
public class VcmiiVersionInfo2 implements VersionInfo2 {

    private static final Logger LOG = LoggerFactory.getLogger(VcmiiVersionInfo2.class);
    private VcmiiVersionItem2[] clientList = null;
    private VcmiiVersionItem2[] serverList = null;

    /**
     * Takes the server list first and the client list second. Both are copied, so a null argument
     * throws NullPointerException.
     */
    public void setData(VcmiiVersionItem2[] serverList, VcmiiVersionItem2[] clientList) {
        this.clientList = clientList.clone();
        this.serverList = serverList.clone();
    }

    /**
     * Provide software component versions resident on ROM.
     * @return VersionItem interfaces for each component reported
     */
    public VersionItem2[] getClientVersionList() {
        // Until setData runs the lists are null, so both getters throw NullPointerException.
        return clientList.clone();
    }

    /**
     * Provide software component versions resident on Host PC.
     * @return VersionItem interfaces for each component reported
     */
    public VersionItem2[] getServerVersionList() {
        return serverList.clone();
    }

}
