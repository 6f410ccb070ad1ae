/*
 * Describes how the tester reaches a module. The constructor wraps the protocol and DLC names in
 * Item objects, and the no-arg constructor leaves every field null. No setters exist, so values
 * stay as constructed.
 */
package com.melbevan.service.vehicle.topology.node;

import java.util.Set;

/**
 * How the tester reaches a module: network, protocol, data rate (kbit/s), DLC and its pins.
 */
public class TesterAccessInterface {

    private NetworkType networkType;

    private Item networkProtocol;

    /**
     * Boxed, so it can be null when no rate is known.
     */
    private Double networkDataRate;

    private Item dLCName;

    private Set<Integer> pins;

    public TesterAccessInterface() {
    }

    /**
     * @param networkDataRate in kbit/s
     */
    public TesterAccessInterface(NetworkType networkType, String networkProtocol, Double networkDataRate, String dLCName,
            Set<Integer> pins) {
        this.networkType = networkType;
        // Always wrapped, so this constructor gives a non-null Item even when the name passed in
        // is null.
        this.networkProtocol = new Item(networkProtocol);
        this.networkDataRate = networkDataRate;
        this.dLCName = new Item(dLCName);
        this.pins = pins;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public Item getNetworkProtocol() {
        return networkProtocol;
    }

    public Double getNetworkDataRate() {
        return networkDataRate;
    }

    public Item getDLCName() {
        return dLCName;
    }

    public Set<Integer> getPins() {
        return pins;
    }

    /** A named item of the interface description. */
    public static class Item {

        private String name;

        public Item() {
        }

        public Item(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
