/*
 * Holds one dealer server's name, address, port and availability as settable fields; the port
 * starts at 0 and available at false until set.
 */
package com.melbevan.otx.services.user.config;

/**
 * A dealer server found on the network.
 */
public class DealerServerConfig {

    private String serverName;
    private String serverIp;
    /**
     * An int with no range check, so values outside 0 to 65535 are stored as given.
     */
    private int serverPort;
    private boolean available;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
