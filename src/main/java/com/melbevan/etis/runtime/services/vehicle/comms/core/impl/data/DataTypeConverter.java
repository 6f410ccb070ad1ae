package com.melbevan.etis.runtime.services.vehicle.comms.core.impl.data;

import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.etis.runtime.mdx.DataType;
import com.melbevan.etis.runtime.mdx.NumericParameters;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.utils.io.codec.AbstractCodec;
import com.melbevan.etis.runtime.utils.io.codec.Codec;

import java.nio.ByteBuffer;

/**
 * Codes the value of one sub-field of a DID record: the bits from the sub-field's least to its most
 * significant bit (bit 0 is the lowest bit of the record's last byte), two's complement when the
 * sub-field's data type is SIGNED. Double values are physical:
 * the bits times the resolution plus the offset of the sub-field's numeric parameters in the MDX.
 * A target codec, when set, codes the whole record instead (text DIDs).
 *
 * @param <T> value type: Integer, Long or Double
 */
public class DataTypeConverter<T> extends AbstractCodec<T> {

    private final SubField subField;
    private final Class<T> type;
    private Codec targetCodec;

    public DataTypeConverter(SubField subField, Class<T> type, Codec targetCodec) throws DiagnosticServerException {
        if (subField == null || subField.getMostSigBit() < subField.getLeastSigBit()) {
            throw new DiagnosticServerException("No valid sub-field to convert");
        }
        this.subField = subField;
        this.type = type;
        this.targetCodec = targetCodec;
    }

    /** @return the type values are decoded to */
    public Class<T> getType() {
        return type;
    }

    public Codec getTargetCodec() {
        return targetCodec;
    }

    public void setTargetCodec(Codec targetCodec) {
        this.targetCodec = targetCodec;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T decode(ByteBuffer byteBuffer) throws DataDecodingException {
        if (targetCodec != null) {
            return (T) targetCodec.decode(byteBuffer);
        }
        byte[] raw = new byte[byteBuffer.remaining()];
        byteBuffer.get(raw);
        long bits = 0;
        for (long bit = subField.getLeastSigBit(); bit <= subField.getMostSigBit(); bit++) {
            int index = raw.length - 1 - (int) (bit / 8);
            if (index < 0) {
                throw new DataDecodingException("Sub-field bit " + bit + " outside the " + raw.length + " bytes");
            }
            if ((raw[index] >> (bit % 8) & 1) != 0) {
                bits |= 1L << (bit - subField.getLeastSigBit());
            }
        }
        if (isSigned()) {
            final int unused = Long.SIZE - (int) (subField.getMostSigBit() - subField.getLeastSigBit() + 1);
            bits = bits << unused >> unused;
        }
        if (type == Integer.class) {
            return type.cast((int) bits);
        }
        if (type == Double.class) {
            final NumericParameters numeric = getNumericParameters();
            return type.cast(numeric == null ? (double) bits : bits * getResolution(numeric) + numeric.getOffset());
        }
        return type.cast(bits);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void encode(T value, ByteBuffer byteBuffer) throws DataEncodingException {
        if (targetCodec != null) {
            targetCodec.encode(value, byteBuffer);
            return;
        }
        final NumericParameters numeric = type == Double.class ? getNumericParameters() : null;
        long bits = numeric == null ? ((Number) value).longValue()
            : Math.round((((Number) value).doubleValue() - numeric.getOffset()) / getResolution(numeric));
        int width = (int) (subField.getMostSigBit() - subField.getLeastSigBit() + 1);
        final long high = isSigned() ? bits >> (width - 1) : width < Long.SIZE ? bits >>> width : 0;
        if (high != 0 && !(high == -1 && isSigned())) {
            throw new DataEncodingException(value + " does not fit in " + width + " bits");
        }
        int size = byteBuffer.remaining();
        byte[] raw = new byte[size];
        for (int i = 0; i < width; i++) {
            if ((bits >>> i & 1) != 0) {
                long bit = subField.getLeastSigBit() + i;
                int index = size - 1 - (int) (bit / 8);
                if (index < 0) {
                    throw new DataEncodingException("Sub-field bit " + bit + " outside the " + size + " bytes");
                }
                raw[index] |= 1 << (bit % 8);
            }
        }
        byteBuffer.put(raw);
    }

    /** @return whether the sub-field's first data definition is SIGNED: two's complement over its bits */
    private boolean isSigned() {
        return subField.getDataDefinition() != null && !subField.getDataDefinition().isEmpty()
            && subField.getDataDefinition().get(0).getDataType() == DataType.SIGNED;
    }

    /** @return the numeric parameters of the sub-field's first data definition that has them, or null */
    private NumericParameters getNumericParameters() {
        if (subField.getDataDefinition() != null) {
            for (final DataDefinition definition : subField.getDataDefinition()) {
                if (definition.getNumericParameters() != null) {
                    return definition.getNumericParameters();
                }
            }
        }
        return null;
    }

    private static double getResolution(final NumericParameters numeric) {
        return numeric.getResolution() == null ? 1
            : numeric.getResolution().getNumerator().doubleValue() / numeric.getResolution().getDenominator().doubleValue();
    }

    @Override
    public int getMinimumByteSize(T value) throws DataEncodingException {
        return (int) (subField.getMostSigBit() / 8 + 1);
    }
}
