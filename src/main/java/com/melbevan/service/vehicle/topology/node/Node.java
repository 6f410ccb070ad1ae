package com.melbevan.service.vehicle.topology.node;

import java.util.Date;
import java.util.Set;

/**
 * A module of the vehicle network: address, name, networks and diagnostic specification.
 */
public class Node {

    private int address;

    private String name;

    private Set<NetworkType> networks;

    private String physicalNetworkName;

    private SpecificationCategory specificationCat;

    public int getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public Set<NetworkType> getNetworks() {
        return networks;
    }

    public String getPhysicalNetworkName() {
        return physicalNetworkName;
    }

    /** The name of the physical network the module is on, as the vehicle model names it, for example "HS_CAN". */
    public void setPhysicalNetworkName(String physicalNetworkName) {
        this.physicalNetworkName = physicalNetworkName;
    }

    public SpecificationCategory getSpecificationCat() {
        return specificationCat;
    }

    /** The address in lower-case hex, for example "7e0". */
    public String getAddressAsString() {
        return Integer.toHexString(address);
    }

    private Date date;

    private String mdxRef;

    public Node() {
    }

    public Node(int address, String name, Set<NetworkType> networks, SpecificationCategory specificationCat, Date date) {
        this.address = address;
        this.name = name;
        this.networks = networks;
        this.specificationCat = specificationCat;
        this.date = date;
    }

    /** When the module was last read. */
    public Date getDate() {
        return date;
    }

    /** The reference of the module's MDX file; null when the module has none. */
    public String getMdxRef() {
        return mdxRef;
    }

    public void setMdxRef(String mdxRef) {
        this.mdxRef = mdxRef;
    }
}
