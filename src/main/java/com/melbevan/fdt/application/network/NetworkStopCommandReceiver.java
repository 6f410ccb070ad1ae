/*
 * Handles the stop command for the network application by pausing module polling. stopNetwork
 * writes the click to the author log and asks for the application baton through the per-process
 * baton listener. Only when the baton is granted does it set the shared static mode of both
 * ConfigureNetwork and ConfigureNetworkDSP to PAUSE_ORDER. If the baton is refused, polling keeps
 * running.
 */
package com.melbevan.fdt.application.network;

import com.melbevan.fdt.application.network.configure.ConfigureNetwork;
import com.melbevan.fdt.application.network.configure.ConfigureNetworkDSP;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.network.commands.StopCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for Receiving StopCommand and taking appropriate action.
 *
 */
public class NetworkStopCommandReceiver implements StopCommandReceiver {

    private static final transient Logger LOG = LoggerFactory
            .getLogger(NetworkRetestCommandReceiver.class); // NOPMD

    /**
     * Supplies the application used for the author log entries and for the baton lookup.
     */
    private NetworkImpl networkImpl; // NOPMD

    /**
     * Instantiate the StopCommandReceiver implementation
     *
     * @param networkImpl
     *            the network application
     */
    public NetworkStopCommandReceiver(NetworkImpl networkImpl) {
        this.networkImpl = networkImpl;
    }

    @Override
    public void stopNetwork() {
        LOG.info("Inside Stop App Command Receiver");
        AuthorLogUtil.createAuthorLogInfo(networkImpl.getApplication(), "Clicked Stop button to stop updating app");

        // Acquiring baton
        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                .getInstance(networkImpl.getApplication().getProcUid());
        applicationBatonListener.setLockFreeStatus(true);
        // When this call returns false, neither mode is changed.
        if (!BatonManager.acquireApplicationBaton(networkImpl.getApplication(), false, applicationBatonListener)) {
            applicationBatonListener.setLockFreeStatus(true);
        } else {
            applicationBatonListener.setLockFreeStatus(true);
            try {
                // When ConfigureNetwork's polling pass sees PAUSE_ORDER, it stops after the
                // current node. Its main loop then waits in 100 ms steps until another mode is
                // set.
                ConfigureNetwork.setMode(TestMode.PAUSE_ORDER);
                ConfigureNetworkDSP.setMode(TestMode.PAUSE_ORDER);
            } catch (Exception e) {
                // A failure in either setter is logged and added to the author log, not passed to
                // the caller. If the first setter throws, the DSP mode stays unchanged.
                LOG.info("Error", e);
                AuthorLogUtil.createAuthorLogInfo(networkImpl.getApplication(),
                        "Exception occured during Stop Application" + e);
            }
        }
    }
}
