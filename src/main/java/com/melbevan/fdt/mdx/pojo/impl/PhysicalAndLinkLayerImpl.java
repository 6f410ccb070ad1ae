/*
 * Holds the settings of one physical and link layer as a mutable bean: a protocol name, circuitry,
 * connector, data rate, address size, four numeric addresses, functional responders, UUDT response
 * addresses, dependency references and an id. Every setter first calls checkImmutable() from
 * AbstractMdxObject and only then writes its field, so whatever that check enforces applies to
 * each property alike. Getters just return the stored value, and nothing here validates, copies or
 * links the values to one another.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.AddressSizeType;
import com.melbevan.etis.runtime.mdx.Circuitry;
import com.melbevan.etis.runtime.mdx.Connector;
import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.FunctionalResponder;
import com.melbevan.etis.runtime.mdx.PhysicalAndLinkLayer;
import com.melbevan.etis.runtime.mdx.ProtocolName;
import com.melbevan.etis.runtime.mdx.UudtResponseAddresses;

import java.util.List;

public class PhysicalAndLinkLayerImpl extends AbstractMdxObject implements PhysicalAndLinkLayer {

    /**
     * When instances go through Java serialization, this stamp must match between writer and
     * reader; changing it makes previously written data unreadable.
     */
    private static final long serialVersionUID = 4793691923264135746L;

    private ProtocolName name;
    private Circuitry circuitry;
    private Connector connector;
    /**
     * The primitive fields from here to responseAddress start at 0 until set, so a getter cannot
     * tell an unset value from an explicit 0.
     */
    private long dataRate;
    private AddressSizeType addressSize;
    private long physicalAddress;
    private long functionalAddress;
    private long secondaryFunctionalAddress;
    private long responseAddress;
    /**
     * Both list fields keep the caller's list reference, and the getter hands back that same list,
     * so edits made through it change this object without passing through checkImmutable().
     */
    private List<FunctionalResponder> functionalResponder;
    private UudtResponseAddresses uudtResponseAddresses;
    private List<Dependency> depRef;
    private String id;

    public ProtocolName getName() { return this.name; }

    public void setName(ProtocolName name) {
        // checkImmutable() runs before the assignment, so if it throws, the field keeps its
        // previous value; every setter below follows the same order.
        checkImmutable();
        this.name = name;
    }

    public Circuitry getCircuitry() { return this.circuitry; }

    public void setCircuitry(Circuitry circuitry) {
        checkImmutable();
        this.circuitry = circuitry;
    }

    public Connector getConnector() { return this.connector; }

    public void setConnector(Connector connector) {
        checkImmutable();
        this.connector = connector;
    }

    public long getDataRate() { return this.dataRate; }

    public void setDataRate(long dataRate) {
        checkImmutable();
        this.dataRate = dataRate;
    }

    public AddressSizeType getAddressSize() { return this.addressSize; }

    public void setAddressSize(AddressSizeType addressSize) {
        checkImmutable();
        this.addressSize = addressSize;
    }

    public long getPhysicalAddress() { return this.physicalAddress; }

    public void setPhysicalAddress(long physicalAddress) {
        checkImmutable();
        this.physicalAddress = physicalAddress;
    }

    public long getFunctionalAddress() { return this.functionalAddress; }

    public void setFunctionalAddress(long functionalAddress) {
        checkImmutable();
        this.functionalAddress = functionalAddress;
    }

    public long getSecondaryFunctionalAddress() { return this.secondaryFunctionalAddress; }

    public void setSecondaryFunctionalAddress(long secondaryFunctionalAddress) {
        checkImmutable();
        this.secondaryFunctionalAddress = secondaryFunctionalAddress;
    }

    public long getResponseAddress() { return this.responseAddress; }

    public void setResponseAddress(long responseAddress) {
        checkImmutable();
        this.responseAddress = responseAddress;
    }

    public List<FunctionalResponder> getFunctionalResponder() {
        return this.functionalResponder;
    }

    public void setFunctionalResponder(List<FunctionalResponder> functionalResponder) {
        checkImmutable();
        this.functionalResponder = functionalResponder;
    }

    public UudtResponseAddresses getUudtResponseAddresses() { return this.uudtResponseAddresses; }

    public void setUudtResponseAddresses(UudtResponseAddresses uudtResponseAddresses) {
        checkImmutable();
        this.uudtResponseAddresses = uudtResponseAddresses;
    }

    public List<Dependency> getDepRef() { return this.depRef; }

    public void setDepRef(List<Dependency> depRef) {
        checkImmutable();
        this.depRef = depRef;
    }

    public String getId() { return this.id; }

    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }
}
