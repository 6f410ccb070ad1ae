package com.melbevan.fdt.application.network;

import com.melbevan.fdt.application.network.configure.ConfigureNetwork;
import com.melbevan.fdt.application.network.configure.ConfigureNetworkDSP;
import com.melbevan.fdt.hmi.network.commands.ExitCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command Receiver to handle Exit App Command.
 */
public class NetworkExitCommandReceiver implements ExitCommandReceiver {
    private static final transient Logger LOG = LoggerFactory.getLogger(NetworkExitCommandReceiver.class);

    private NetworkImpl networkImpl;

    /**
     * @param networkImpl the network application that the Exit ends
     */
    public NetworkExitCommandReceiver(NetworkImpl networkImpl) {
        this.networkImpl = networkImpl;
    }

    /**
     * Exit the network application: ends its run and stops the tool, so its tab closes.
     */
    public void exitNetwork() {
        LOG.info("Inside Exit App Command Receiver");
        // EXIT_ORDER is set on both configuration classes, since either one may be active
        // depending on the comms property. If the first call throws, the DSP one is not set.
        try {
            ConfigureNetwork.setMode(TestMode.EXIT_ORDER);
            ConfigureNetworkDSP.setMode(TestMode.EXIT_ORDER);
        } catch (Exception e) {
            LOG.info("Error");
        }
        networkImpl.getComplexToolApplication().stopAll();
    }

} // End NetworkExitCommandReceiver
// End com.melbevan.fdt.application.network.NetworkExitCommandReceiver
