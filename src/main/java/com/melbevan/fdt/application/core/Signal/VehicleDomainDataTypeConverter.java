/*
 * Turns a DID record into one subfield's value and back. Decoding reads the whole record as one
 * unsigned number and cuts out the subfield's bits. It right-aligns them in getByteSize bytes and
 * hands those bytes, or the raw number, to the type that dataType picks. Encoding writes text as
 * ASCII. It turns a number back into a raw count through the numeric parameter, rounds it and
 * checks that it fits before writing it in byteSize bytes.
 */
package com.melbevan.fdt.application.core.Signal;

import com.melbevan.dsp.domain.vehicle.data.module.did.DataType;
import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.utils.io.codec.Codec;
import com.melbevan.fdt.application.core.utils.UnitsConverter;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Codes one subfield of a DID as the vehicle domain defines it: numbers through the subfield's
 * resolution and offset (two's complement when SIGNED), states as their raw number, text and bytes
 * as the subfield's parameter decodes them.
 */
public class VehicleDomainDataTypeConverter<T> implements Codec<T> {

    private final Subfield subfield;
    private final Class<T> dataType;
    /**
     * Kept only for getUnitsConverter; neither decode nor encode applies it, so values here stay
     * in the subfield's own units.
     */
    private final UnitsConverter unitsConverter;

    public VehicleDomainDataTypeConverter(final Subfield subfield, final Class<T> dataType,
            final UnitsConverter unitsConverter) {
        this.subfield = subfield;
        this.dataType = dataType;
        this.unitsConverter = unitsConverter;
    }

    public UnitsConverter getUnitsConverter() {
        return unitsConverter;
    }

    /** @return the number of bytes the subfield spans */
    public int getByteSize() {
        // The span in bits is |msb - lsb| + 1, rounded up to whole bytes: msb 11 and lsb 4 give (7
        // + 8) / 8 = 1 byte, msb 8 and lsb 0 give 16 / 8 = 2.
        return (Math.abs(subfield.getMsb() - subfield.getLsb()) + 8) / 8;
    }

    @Override
    public T decode(final ByteBuffer byteBuffer) throws DataDecodingException {
        return decode(ByteCollection.createFrom(byteBuffer));
    }

    /** Decodes the subfield's value out of its DID's record. */
    @Override
    public T decode(final ByteCollection bytes) throws DataDecodingException {
        // A missing or empty record fails here instead of decoding as zero.
        if (bytes == null || bytes.getSize() == 0) {
            throw new DataDecodingException("No data for " + subfield.getName());
        }
        // the subfield's bits (bit 0 is the lowest bit of the record's last byte), right-aligned in whole bytes
        final BigInteger bits = new BigInteger(1, bytes.toArray()).shiftRight(Math.min(subfield.getLsb(), subfield.getMsb()))
                .and(BigInteger.ONE.shiftLeft(Math.abs(subfield.getMsb() - subfield.getLsb()) + 1).subtract(BigInteger.ONE));
        final byte[] field = new byte[getByteSize()];
        // Example: record 0x12 0x34 with lsb 4 and msb 11 gives 0x1234 >> 4 = 0x123, masked to 8
        // bits, 0x23. toByteArray may add a leading zero sign byte (0xA3 becomes 0x00 0xA3), so
        // only the last field.length bytes are copied, right-aligned.
        final byte[] digits = bits.toByteArray();
        final int copy = Math.min(field.length, digits.length);
        System.arraycopy(digits, digits.length - copy, field, field.length - copy, copy);
        final long raw = bits.longValue();
        final DidParameter parameter = subfield.getConverter();
        final Object value;
        if (dataType == Integer.class) {
            value = (int) raw;
        } else if (dataType == Double.class) {
            // Without a numeric parameter the raw count itself is the value, with no resolution or
            // offset.
            value = parameter instanceof NumericDidParameter ? (Double) parameter.decode(field) : (double) raw;
        } else {
            // Text with no parameter is the ByteCollection's own string of the field bytes.
            value = parameter == null ? ByteCollection.createWrap(field).toString() : String.valueOf(parameter.decode(field));
        }
        return dataType.cast(value);
    }

    @Override
    public void encode(final T value, final ByteBuffer byteBuffer) throws DataEncodingException {
        byteBuffer.put(encode(value).toArray());
    }

    @Override
    public int getMinimumByteSize(final T value) throws DataEncodingException {
        return getByteSize();
    }

    @Override
    public ByteCollection encode(final T value) throws DataEncodingException {
        return encode(value, getByteSize());
    }

    @Override
    public ByteCollection encode(final T value, final int byteSize) throws DataEncodingException {
        if (value instanceof String) {
            // Characters outside ASCII become '?', and text longer than byteSize is cut off.
            final byte[] text = ((String) value).getBytes(StandardCharsets.US_ASCII);
            final ByteCollection result = new ByteCollection(byteSize);
            for (int i = 0; i < Math.min(byteSize, text.length); i++) {
                result.setByte(i, text[i]);
            }
            return result;
        }
        if (!(value instanceof Number)) {
            throw new DataEncodingException("Cannot encode " + value + " for " + subfield.getName());
        }
        double number = ((Number) value).doubleValue();
        final DidParameter parameter = subfield.getConverter();
        if (value instanceof Double && parameter instanceof NumericDidParameter) {
            final NumericDidParameter numeric = (NumericDidParameter) parameter;
            // Only Double values are scaled; an Integer state is written as its raw number.
            // Example: offset -40 and resolution 0.5 turn 20.0 into (20 + 40) / 0.5 = 120.
            number = (number - numeric.getOffset()) / numeric.getResolution();
        }
        final long raw = Math.round(number);
        final long min = subfield.getDataType() == DataType.SIGNED ? -(1L << (8 * byteSize - 1)) : 0;
        // One byte takes 0 to 255, or -128 to 127 when SIGNED. The check is skipped from 8 bytes
        // up, where 1L << 64 would wrap to 1 because Java uses only the low six bits of a long
        // shift.
        if (byteSize < 8 && (raw < min || raw >= min + (1L << (8 * byteSize)))) {
            throw new DataEncodingException(value + " does not fit in " + byteSize + " bytes");
        }
        return new ByteCollection(raw, byteSize);
    }
}
