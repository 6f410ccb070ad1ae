package com.melbevan.otx.resource.network;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A network of this PC, reached through one of its network interfaces; dealer servers are looked
 * for on it.
 */
public final class Network {

    private final NetworkInterface networkInterface;

    private Network(NetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }

    public NetworkInterface getInterface() {
        return networkInterface;
    }

    /**
     * @return the networks of the interfaces that are up, have an IPv4 address and are no loopback
     */
    public static List<Network> list() throws IOException {
        List<Network> networks = new ArrayList<>();
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (networkInterface.isUp() && !networkInterface.isLoopback() && hasIpv4Address(networkInterface)) {
                networks.add(new Network(networkInterface));
            }
        }
        return networks;
    }

    /**
     * @return the first network of {@link #list()}
     * @throws IOException when this PC is on no network
     */
    public static Network find() throws IOException {
        List<Network> networks = list();
        if (networks.isEmpty()) {
            throw new IOException("No network interface is up");
        }
        return networks.get(0);
    }

    private static boolean hasIpv4Address(NetworkInterface networkInterface) {
        for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
            if (address instanceof Inet4Address) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return networkInterface.getName() + ":" + networkInterface.getDisplayName();
    }
}
