/*
 * Holds one physical and link layer entry: a ProtocolName, circuitry, a connector, a data rate, an
 * address size and several addresses, plus functional responders, Uudt response addresses,
 * dependencies and an id. Protocol keeps a list of these entries.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element PhysicalAndLinkLayer, as read from an ECU's MDX description.
 */
public interface PhysicalAndLinkLayer extends MdxObject {

    ProtocolName getName();

    void setName(ProtocolName name);

    Circuitry getCircuitry();

    void setCircuitry(Circuitry circuitry);

    Connector getConnector();

    void setConnector(Connector connector);

    long getDataRate();

    void setDataRate(long dataRate);

    AddressSizeType getAddressSize();

    void setAddressSize(AddressSizeType addressSize);

    /**
     * The data rate and all four addresses are primitive long, so no null can mark a missing one.
     * Values up to 2^63-1 fit, which covers any unsigned 32-bit address, such as 0xFFFFFFFF =
     * 4294967295.
     */
    long getPhysicalAddress();

    void setPhysicalAddress(long physicalAddress);

    long getFunctionalAddress();

    void setFunctionalAddress(long functionalAddress);

    long getSecondaryFunctionalAddress();

    void setSecondaryFunctionalAddress(long secondaryFunctionalAddress);

    long getResponseAddress();

    void setResponseAddress(long responseAddress);

    List<FunctionalResponder> getFunctionalResponder();

    void setFunctionalResponder(List<FunctionalResponder> functionalResponder);

    UudtResponseAddresses getUudtResponseAddresses();

    void setUudtResponseAddresses(UudtResponseAddresses uudtResponseAddresses);

    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);

    String getId();

    void setId(String id);
}
