package com.melbevan.fdt.application.network;

import com.melbevan.fdt.application.network.configure.ConfigureNetwork;
import com.melbevan.fdt.application.network.configure.ConfigureNetworkDSP;
import com.melbevan.fdt.hmi.network.commands.ParameterCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command Receiver to handle Parameter.
 */
public class NetworkParameterCommandReceiver implements ParameterCommandReceiver {
    private static final transient Logger LOG = LoggerFactory.getLogger(NetworkParameterCommandReceiver.class);

    /**
     * Pass in Parameter.
     *
     * @param passStringParam  The String Parameter to pass
     * @param passIntegerParam The Integer Parameter to pass
     */
    public void parameter(String passStringParam, Integer passIntegerParam) {
        LOG.info("Inside Parameter App Command Receiver");
        // Parameters go to both configuration classes because either may be the active one. If
        // ConfigureNetwork throws, ConfigureNetworkDSP is skipped and only "Error" is logged.
        try {
            ConfigureNetwork.setParameters(passStringParam, passIntegerParam);
            ConfigureNetworkDSP.setParameters(passStringParam, passIntegerParam);
        } catch (Exception e) {
            LOG.info("Error");
        }
    }

} // End NetworkParameterCommandReceiver
// End com.melbevan.fdt.application.network.NetworkParameterCommandReceiver
