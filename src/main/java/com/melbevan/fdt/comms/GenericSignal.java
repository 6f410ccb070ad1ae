/*
 * Holds one signal identified by node address, DID number and an lsb/msb bit range, and serves it
 * as both a comms and a measurement signal. Identity in equals, hashCode and compareTo uses
 * exactly those four numbers, in that order. The acronym, subfield and channel configuration play
 * no part in identity. Whether the signal counts as measurement or comms is decided on each call
 * from the node address. getJavaUnit needs a channel configuration set through
 * setChannelConfiguration first.
 */
package com.melbevan.fdt.comms;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.etis.runtime.services.common.exceptions.CommsException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.mdx.pojo.impl.DidImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.ChannelConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalType;
import com.melbevan.otx.services.vehicle.model.Signal;

import javax.measure.Unit;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Container for a generic comms or measurement signal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericSignal implements CommsSignal, MeasurementSignal {

    private int nodeAddress;

    private String acronymID;

    private int didID;

    private int lsb;

    private int msb;

    /**
     * Default constructor
     */
    public GenericSignal() {
    }

    /**
     * The did field's initializer has already created a fresh DidImpl before this body runs, so
     * setNumber can be called on it here.
     */
    public GenericSignal(int nodeAddress, String acronymID, int didID, int lsb, int msb, SubField sub) {
        this.nodeAddress = nodeAddress;
        this.acronymID = acronymID;
        this.didID = didID;
        this.lsb = lsb;
        this.msb = msb;
        this.subfield = sub;
        this.did.setNumber(didID);
    }

    public GenericSignal(Signal theSig) {
        // Passes the signal's id as acronymID and its name as the DID number, with no subfield;
        // the naked signal is not stored here and needs setNakedSignal.
        this(theSig.getNodeAddress(), theSig.getSignalId(), theSig.getName(), theSig.getLsb(), theSig.getMsb(), null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a GenericSignal;
        // acronymID is not compared, so signals differing only in acronym are equal.
        if (o == null || getClass() != o.getClass()) return false;
        final GenericSignal signal = (GenericSignal) o;
        return new EqualsBuilder()
                .append(getNodeAddress(), signal.getNodeAddress())
                .append(getDidID(), signal.getDidID())
                .append(getLsb(), signal.getLsb())
                .append(getMsb(), signal.getMsb())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, so equal signals hash alike.
        return new HashCodeBuilder()
                .append(getNodeAddress())
                .append(getDidID())
                .append(getLsb())
                .append(getMsb())
                .toHashCode();
    }

    @Override
    public int compareTo(com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal that) {
        // The argument must be a GenericSignal, or the cast throws ClassCastException. Signals
        // order by node address first, then DID, lsb and msb, so node 5 sorts before node 7
        // whatever their DIDs.
        final GenericSignal that1 = (GenericSignal) that;
        return new CompareToBuilder()
                .append(this.nodeAddress, that1.nodeAddress)
                .append(this.didID, that1.didID)
                .append(this.lsb, that1.lsb)
                .append(this.msb, that1.msb)
                .toComparison();
    }

    @Override
    public SignalType getType() {
        if (MeasurementHelper.isProbeNode(getNodeAddress())) {
            return SignalType.MEASUREMENT;
        } else {
            return SignalType.COMMS;
        }
    }

    @Override
    public String toString() {
        // For node 16, acronym ABC, DID 100, lsb 0 and msb 7 this gives
        // GenericSignal[16/ABC/100/0/7].
        return "GenericSignal" + String.format("[%d/%s/%d/%d/%d]", nodeAddress, acronymID, didID, lsb, msb);
    }

    public Units getMdxUnit() {
        return null;
    }

    @Override
    public Unit<?> getJavaUnit() {
        // Dereferences channelConfig directly, so it throws NullPointerException if no
        // configuration was set. Each listed measurement type maps to one micro-scaled unit, and
        // any other type throws UnsupportedOperationException.
        switch (getChannelConfig().getMeasurementType()) {
            case VOLTAGE:
                return MICRO_VOLT;
            case PRESSURE:
                return MICRO_PSI;
            case CURRENT:
                return MICRO_AMPERE;
            case RESISTANCE:
                return MICRO_OHM;
            case TEMPERATURE:
                return MICRO_DEG_C;
            default:
                throw new UnsupportedOperationException("The measurement type for this measurement signal does not support a known VCMM unit");
        }
    }

    public boolean hasUnits() {
        return false;
    }

    @Override
    public ByteCollection computeMask() throws CommsException {
        return null;
    }

    @Override
    public long getNodeId() {
        return nodeAddress;
    }

    public int getMinimumSize() {
        return lsb;
    }


    private SubField subfield;

    private ChannelConfiguration channelConfig;

    /**
     * Each instance owns its own Did, and the default constructor never calls setNumber on it.
     */
    private Did did = new DidImpl();
    private Signal nakedSignal;

    /**
     * Get the name of this generic signal container
     *
     * @return The name of this generic signal container
     */
    public String getAcronymID() {
        return acronymID;
    }

    /**
     * Get the subfield of this generic signal
     *
     * @return A sub field object
     */
    @Override
    public SubField getSubField() {
        return subfield;
    }

    @Override
    public Did getDid() {
        return did;
    }

    /**
     * Get the did id for this generic signal
     *
     * @return An integer did identifier
     */
    @Override
    public int getId() {
        return didID;
    }

    /**
     * Updates only didID, not the number held by did. Because didID feeds hashCode, changing it
     * while the signal sits in a hash-based collection changes its hash.
     */
    public void setId(int did) {
        this.didID = did;
    }


    /**
     * Get the most significant bit of this generic signal
     *
     * @return An integer value representing the msb
     */
    public int getMsb() {
        return msb;
    }

    /**
     * Get the least significant bit of this generic signal
     *
     * @return An integer value representing the lsb
     */
    public int getLsb() {
        return lsb;
    }

    public int getNodeAddress() {
        return nodeAddress;
    }

    public int getDidID() {
        return didID;
    }

    @Override
    public ChannelConfiguration getChannelConfig() { return channelConfig; }

    public void setChannelConfiguration(ChannelConfiguration channel) {
        this.channelConfig = channel;
    }

    public Signal getNakedSignal() { return nakedSignal; }

    public void setNakedSignal(Signal nakedSignal) { this.nakedSignal = nakedSignal; }
}
