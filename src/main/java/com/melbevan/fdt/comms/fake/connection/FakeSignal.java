/*
 * Comms signal identified by node address, DID id and the lsb-to-msb bit range, compared by value
 * over those four fields. equals, hashCode and compareTo all read the same fields in the same
 * order, so hashed and sorted collections agree on which signals count as duplicates; the acronym
 * id appears only in toString. Unit, mask, DID, sub-field, size and node id queries return null,
 * false or zero rather than data derived from the fields.
 */
package com.melbevan.fdt.comms.fake.connection;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.etis.runtime.services.common.exceptions.CommsException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalType;
import com.melbevan.otx.services.vehicle.model.Signal;

import javax.measure.Unit;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Comms signal stand-in identified by node address, DID and bit range.
 */
public class FakeSignal implements CommsSignal {

    private final int nodeAddress;

    private final String acronymID;

    private final int didID;

    private final int lsb;

    private final int msb;

    /**
     * Stores the values as given; lsb and msb are not checked for order or range, so lsb greater
     * than msb is accepted.
     */
    public FakeSignal(final int nodeAddress, final String acronymid, final int didID, final int lsb, final int msb) {
        super();
        this.nodeAddress = nodeAddress;
        this.acronymID = acronymid;
        this.didID = didID;
        this.lsb = lsb;
        this.msb = msb;
    }

    public FakeSignal(final Signal signal) {
        this (signal.getNodeAddress(), signal.getSignalId(), signal.getName(), signal.getLsb(), signal.getMsb());
    }


    @Override
    public boolean equals(final Object obj) {
        // Only an object of exactly this class can be equal, so a subclass instance fails the
        // getClass check; acronymID is left out, so two signals that differ only in acronym are
        // equal.
        boolean result = false;

        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (this.getClass() == obj.getClass()) {

            final FakeSignal other = (FakeSignal) obj;

            result = new EqualsBuilder().append(this.getNodeAddress(), other.getNodeAddress())
                    .append(this.getDidID(), other.getDidID())
                    .append(this.getLsb(), other.getLsb())
                    .append(this.getMsb(), other.getMsb()).isEquals();
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal signals always share a hash
        // code.
        return new HashCodeBuilder()
                .append(this.getNodeAddress())
                .append(this.getDidID())
                .append(this.getLsb())
                .append(this.getMsb()).toHashCode();
    }

    @Override
    public int compareTo(final com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal signal) {
        // The cast throws ClassCastException for any other Signal implementation; ordering is by
        // node address, then DID id, then lsb, then msb, so (1,5,0,7) sorts before (1,5,8,15).
        final FakeSignal other = (FakeSignal) signal;
        return new CompareToBuilder().append(this.nodeAddress, other.nodeAddress)
                .append(this.didID, other.didID)
                .append(this.lsb, other.lsb)
                .append(this.msb, other.msb)
                .toComparison();
    }

    @Override
    public SignalType getType() {
        return SignalType.COMMS;
    }

    @Override
    public String toString() {
        // Prints all five fields, including the acronym that equality ignores, for example
        // FakeSignal[7/X/10/0/7].
        return "FakeSignal" + String.format("[%d/%s/%d/%d/%d]", nodeAddress, acronymID, didID, lsb, msb);
    }

    public Units getMdxUnit() {
        return null;
    }

    public boolean hasUnits() {
        return false;
    }

    public Unit<?> getJavaUnit() {
        return null;
    }

    public int getNodeAddress() {
        return nodeAddress;
    }

    public String getAcronymID() {
        return acronymID;
    }

    public int getDidID() {
        return didID;
    }

    public int getLsb() {
        return lsb;
    }

    public int getMsb() {
        return msb;
    }

    @Override
    public ByteCollection computeMask() throws CommsException {
        return null;
    }

    @Override
    public Did getDid() {
        return null;
    }

    public int getMinimumSize() {
        return 0;
    }

    @Override
    public long getNodeId() {
        return 0;
    }

    @Override
    public SubField getSubField() {
        return null;
    }

}
