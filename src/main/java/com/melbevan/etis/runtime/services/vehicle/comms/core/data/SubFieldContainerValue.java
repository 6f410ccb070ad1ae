package com.melbevan.etis.runtime.services.vehicle.comms.core.data;

import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * A record to send to a module, built sub-field by sub-field over the definition it belongs to
 * (such as a {@code Cmd}); bit 0 is the lowest bit of the record's last byte. It starts with every
 * bit 0.
 *
 * @param <T> type of the definition
 */
public class SubFieldContainerValue<T> {

    private final T container;
    private final byte[] record;

    SubFieldContainerValue(final T container, final int size) {
        this.container = container;
        this.record = new byte[size];
    }

    public T getSubFieldContainerObject() {
        return container;
    }

    /** @return the sub-field's current value, which can be changed and set back */
    public SubFieldValue getSubFieldValue(final SubField subField) {
        long bits = 0;
        for (long bit = subField.getLeastSigBit(); bit <= subField.getMostSigBit(); bit++) {
            if ((record[index(bit)] >> (bit % 8) & 1) != 0) {
                bits |= 1L << (bit - subField.getLeastSigBit());
            }
        }
        return new Field(subField, bits);
    }

    /** Writes a value got from {@link #getSubFieldValue} into the record's bits of its sub-field. */
    public void setSubFieldValue(final SubFieldValue value) {
        final Field field = (Field) value;
        final SubField subField = field.subField;
        for (long bit = subField.getLeastSigBit(); bit <= subField.getMostSigBit(); bit++) {
            final int mask = 1 << (bit % 8);
            if ((field.bits >>> (bit - subField.getLeastSigBit()) & 1) != 0) {
                record[index(bit)] |= mask;
            } else {
                record[index(bit)] &= ~mask;
            }
        }
    }

    /** @return the record's bytes as they are sent */
    public ByteCollection getEncodedValue() {
        return ByteCollection.createWrap(record.clone());
    }

    private int index(final long bit) {
        final int index = record.length - 1 - (int) (bit / 8);
        if (index < 0) {
            throw new IllegalArgumentException("Sub-field bit " + bit + " outside the " + record.length + " bytes");
        }
        return index;
    }

    /** The value of one sub-field, as bits from its least significant bit. */
    private static final class Field implements SubFieldValue {

        private final SubField subField;
        private long bits;

        private Field(final SubField subField, final long bits) {
            this.subField = subField;
            this.bits = bits;
        }

        @Override
        public ByteCollection getEncodedValue() {
            return new ByteCollection(bits, (int) ((subField.getMostSigBit() - subField.getLeastSigBit()) / 8 + 1));
        }

        @Override
        public <V> V getDecodedValue(final Class<V> type) {
            if (type == Integer.class) {
                return type.cast((int) bits);
            }
            if (type == Double.class) {
                return type.cast((double) bits);
            }
            return type.cast(bits);
        }

        @Override
        public void setDecodedValue(final long value) {
            final long width = subField.getMostSigBit() - subField.getLeastSigBit() + 1;
            if (width < Long.SIZE && (value >>> width) != 0) {
                throw new IllegalArgumentException(value + " does not fit in " + width + " bits");
            }
            bits = value;
        }
    }
}
