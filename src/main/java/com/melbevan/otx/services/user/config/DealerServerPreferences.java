/*
 * Holds a user's dealer server choice; unlike the other beans here, discovery mode, host and port
 * start with defaults, so a fresh instance already names a manual server at a fixed host and port
 * while enabled stays false.
 */
package com.melbevan.otx.services.user.config;

/**
 * The user's dealer server settings.
 */
public class DealerServerPreferences {

    private boolean enabled;
    private String configName;
    /**
     * Starts as MANUAL, so a new instance needs no discovery mode set.
     */
    private DiscoveryMode discoveryMode = DiscoveryMode.MANUAL;
    private String host = "192.168.0.2";
    /**
     * Starts null; unlike host and port, no default network is given.
     */
    private String network;
    private int port = 10024;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public DiscoveryMode getDiscoveryMode() {
        return discoveryMode;
    }

    public void setDiscoveryMode(DiscoveryMode discoveryMode) {
        this.discoveryMode = discoveryMode;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
