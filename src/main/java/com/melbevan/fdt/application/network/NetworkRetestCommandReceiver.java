/*
 * Handles the retest command from the network view for the NetworkImpl it was given. It takes the
 * application baton and, once held, sends RESTART_ORDER to both the old comms and DSP
 * configurators through their static setMode. A failed acquire ends the call with the lock marked
 * free and no mode change.
 */
package com.melbevan.fdt.application.network;

import com.melbevan.fdt.application.network.configure.ConfigureNetwork;
import com.melbevan.fdt.application.network.configure.ConfigureNetworkDSP;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.network.commands.RetestCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command Receiver to handle RETEST command.
 */
public class NetworkRetestCommandReceiver implements RetestCommandReceiver {
    private static final transient Logger LOG = LoggerFactory.getLogger(NetworkRetestCommandReceiver.class);
    private NetworkImpl networkImpl;

    /**
     * Saves an instance of the Network tool in order to send it commands.
     *
     * @param network the Network tool
     */
    public NetworkRetestCommandReceiver(NetworkImpl network) {
        networkImpl = network;
    }

    /**
     * Retest.
     */
    public void retest() {
        LOG.info("Inside Retest App Command Receiver");
        AuthorLogUtil.createAuthorLogInfo(this.networkImpl.getApplication(), "Clicked Run button to retest");

        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(networkImpl.getApplication().getProcUid());
        // The lock is marked free before the acquire attempt and marked not free only once the
        // baton is held.
        applicationBatonListener.setLockFreeStatus(true);
        if (!BatonManager.acquireApplicationBaton(networkImpl.getApplication(), false, applicationBatonListener)) {
            applicationBatonListener.setLockFreeStatus(true);
           return;
        }
        applicationBatonListener.setLockFreeStatus(false);

        // Both configurators get the order whichever comms mode is active; any exception is logged
        // and written to the author log instead of being thrown.
        try {
            ConfigureNetwork.setMode(TestMode.RESTART_ORDER);
            ConfigureNetworkDSP.setMode(TestMode.RESTART_ORDER);
        } catch (Exception e) {
            LOG.info("Error", e);
            AuthorLogUtil.createAuthorLogInfo(this.networkImpl.getApplication(), "Exception occured during ReTest" + e);
        }
    }

} // End NetworkRetestCommandReceiver
// End com.melbevan.fdt.application.network.NetworkRetestCommandReceiver
