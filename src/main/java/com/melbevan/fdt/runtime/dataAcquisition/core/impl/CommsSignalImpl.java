/*
 * Represents one sub-field of one DID on one module, identified by node address, DID number and
 * the sub-field's lowest and highest bit. equals, hashCode and compareTo all use exactly these
 * four values, so two instances built from separately resolved Did objects still match when the
 * values agree. The physical unit is read from the sub-field's MDX data definitions, and
 * computeMask marks the sub-field's bits within the DID record.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl;

import java.util.Objects;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.services.common.exceptions.CommsException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalWithUnits;
import com.melbevan.fdsp.quantity.unitspec.impl.UnitSpecImpl;
import com.melbevan.etis.runtime.mdx.DataDefinition;
import javax.measure.Unit;

/**
 * A sub-field of a DID of one module, as resolved from the module's MDX.
 */
public class CommsSignalImpl implements CommsSignal, SignalWithUnits {

    private final long nodeId;
    private final Did did;
    private final SubField subField;

    public CommsSignalImpl(final long nodeId, final Did did, final SubField subField) {
        this.nodeId = nodeId;
        this.did = did;
        this.subField = subField;
    }

    @Override
    public SignalType getType() {
        return SignalType.COMMS;
    }

    @Override
    public long getNodeId() {
        return nodeId;
    }

    @Override
    public Did getDid() {
        return did;
    }

    @Override
    public SubField getSubField() {
        return subField;
    }

    /**
     * @return the unit of the sub-field's numeric values, as the unit specification names it, or
     *         null when the sub-field has none or the specification does not know it
     */
    @Override
    public Unit<?> getJavaUnit() {
        // Only the first data definition with numeric units decides the result; if the unit
        // specification cannot map those units, null is returned and later definitions are not
        // tried.
        if (subField.getDataDefinition() != null) {
            for (final DataDefinition definition : subField.getDataDefinition()) {
                if (definition.getNumericParameters() != null && definition.getNumericParameters().getUnits() != null) {
                    try {
                        return new UnitSpecImpl().getUnitFor(definition.getNumericParameters().getUnits()).getJavaUnit();
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return the DID record's bytes with the sub-field's bits set (bit 0 is the lowest bit of the
     *         last byte)
     */
    @Override
    public ByteCollection computeMask() throws CommsException {
        final int size = (int) did.getByteSize();
        // A most significant bit at or beyond the DID's bit count would index before the start of
        // the array, so it is rejected; a 2-byte DID allows bits 0 to 15.
        if (subField.getMostSigBit() >= size * 8L) {
            throw new CommsException("Sub-field " + subField.getName() + " lies outside the " + size + " bytes of DID " + did.getNumber());
        }
        final byte[] mask = new byte[size];
        // Bit b lands in byte size - 1 - b/8. Example: a 2-byte DID with bits 3-10 gives 07 F8,
        // where bits 3-7 fill the top of the last byte and bits 8-10 the bottom of the first.
        for (long bit = subField.getLeastSigBit(); bit <= subField.getMostSigBit(); bit++) {
            mask[size - 1 - (int) (bit / 8)] |= 1 << (bit % 8);
        }
        return ByteCollection.createWrap(mask);
    }

    @Override
    public int compareTo(final Signal other) {
        // The argument is cast to CommsSignal, so ordering is defined only among comms signals: by
        // node, then DID number, then lowest bit, then highest bit.
        final CommsSignal that = (CommsSignal) other;
        int result = Long.compare(nodeId, that.getNodeId());
        if (result == 0) {
            result = Integer.compare(did.getNumber(), that.getDid().getNumber());
        }
        if (result == 0) {
            result = Long.compare(subField.getLeastSigBit(), that.getSubField().getLeastSigBit());
        }
        if (result == 0) {
            result = Long.compare(subField.getMostSigBit(), that.getSubField().getMostSigBit());
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // The DID is compared by number rather than by object, as in compareTo and hashCode; an
        // instance of another CommsSignal class is never equal.
        if (!(obj instanceof CommsSignalImpl)) {
            return false;
        }
        final CommsSignalImpl that = (CommsSignalImpl) obj;
        return nodeId == that.nodeId && did.getNumber() == that.did.getNumber()
            && subField.getLeastSigBit() == that.subField.getLeastSigBit() && subField.getMostSigBit() == that.subField.getMostSigBit();
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeId, did.getNumber(), subField.getLeastSigBit(), subField.getMostSigBit());
    }

    @Override
    public String toString() {
        // Example: node 0x7E0, DID 0xF40D and bits 0-7 print as CommsSignal[7e0/f40d/0-7], in
        // lowercase hex with the DID padded to four digits.
        return String.format("CommsSignal[%x/%04x/%d-%d]", nodeId, did.getNumber(), subField.getLeastSigBit(), subField.getMostSigBit());
    }
}
