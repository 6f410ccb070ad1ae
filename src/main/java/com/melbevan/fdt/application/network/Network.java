package com.melbevan.fdt.application.network;

import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Network tool package interface.
 */
public class Network extends HmiComplexToolApplication {
    private static final transient Logger LOG = LoggerFactory.getLogger(Network.class);
    private NetworkImpl networkImpl = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void runApplication() throws Exception {
        LOG.info("Network main.");
        networkImpl = new NetworkImpl();
        // Replaces the default PCM_NODE_ADDRESS of 0x7DF (2015) with 2016 (0x7E0). It must run
        // before startApp, which blocks in real mode.
        networkImpl.changeAddress(2016);
        networkImpl.setComplexToolApplication(this);
        networkImpl.startApp();

    } // End runApplication()

    @Override
    public void stopApplication() {
        LOG.info("Network application has stoped.");
        if (networkImpl != null) {
            networkImpl.stopApp();
        }
        // This is the property that puts NetworkImpl in old comms mode. Only in that mode is there
        // a 5 s pause before super.stopApplication.
        if (PropertyManager.getIntProperty("use.regular.comms.network.monitor", 0) != 0) {
            LOG.info("Delay before reinit battery monitor");
            delaySec(5);
        }
        super.stopApplication();
    }

    /**
     * Busy-waits for the given number of seconds.
     *
     * @param time the time the delay should last
     */
    public void delaySec(int time) {
        // Busy-waits instead of sleeping. 1000L keeps the product a long, so a time of 5 gives
        // 5000 ms.
        long now = System.currentTimeMillis();
        while ((System.currentTimeMillis() - now) < 1000L * time) {
            // empty loop
        }
    } // end delaySec

} // End Network
// End com.melbevan.fdt.application.network.Network
