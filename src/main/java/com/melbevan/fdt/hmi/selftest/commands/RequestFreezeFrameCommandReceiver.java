package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.service.vehicle.topology.node.NetworkType;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway library. It containes code to make request of
 * freeze frame data for particular module to Selftest Core service.
 */

public interface RequestFreezeFrameCommandReceiver {

    /**
     * Implemented to get freeze frame data for particular module.
     *
     * @param moduleNodeAddress Ford internal code for module.
     * @param saeCode           Unique code for DTC.
     * @param networkType       Network information.
     * @param specification     OEM specification.
     */
    void requestFreezeFrame(String moduleNodeAddress, String saeCode, NetworkType networkType, String specification);
}
