/*
 * Plain holder of the proxy choice, host, port, bypass hosts and credentials, filled by the
 * seven-argument constructor and read through getters. It has no setters, so values change only by
 * building a new instance.
 */
package com.melbevan.otx.services.config;

/**
 * How the program reaches the network: directly, through the system proxy or through a proxy
 * given here.
 */
public class ProxySettings {

    /**
     * Where the proxy comes from.
     */
    public enum ProxyType {
        NO_PROXY, SYSTEM, CUSTOM
    }

    private ProxyType proxyType;

    private String proxyHost;

    private int proxyPort;

    /**
     * The array is stored and returned as given, so a change to it by any holder shows through
     * every reader.
     */
    private String[] nonProxyHosts;

    private boolean useProxyAuth;

    private String proxyUsername;

    private String proxyPassword;

    /**
     * Leaves proxyType null, proxyPort 0, useProxyAuth false and the remaining fields null.
     */
    public ProxySettings() {
    }

    public ProxySettings(ProxyType proxyType, String proxyHost, int proxyPort, String[] nonProxyHosts,
            boolean useProxyAuth, String proxyUsername, String proxyPassword) {
        this.proxyType = proxyType;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.nonProxyHosts = nonProxyHosts;
        this.useProxyAuth = useProxyAuth;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public ProxyType getProxyType() {
        return proxyType;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String[] getNonProxyHosts() {
        return nonProxyHosts;
    }

    public boolean isUseProxyAuth() {
        return useProxyAuth;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }
}
