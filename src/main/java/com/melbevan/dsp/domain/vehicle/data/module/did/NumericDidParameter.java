package com.melbevan.dsp.domain.vehicle.data.module.did;

import com.melbevan.fdrs.core.model.common.api.NumericParameters;

import java.math.BigInteger;

/**
 * A numeric subfield: the raw number (big-endian, signed for SIGNED) times the resolution plus
 * the offset, in the MDX's units.
 */
public class NumericDidParameter extends DidParameter {

    private final NumericParameters parameters;

    private final DataType dataType;

    public NumericDidParameter(NumericParameters parameters, DataType dataType) {
        this.parameters = parameters;
        this.dataType = dataType;
    }

    public double getResolution() {
        if (parameters.getResolution() == null) {
            return 1;
        }
        return parameters.getResolution().getNumerator().doubleValue()
                / parameters.getResolution().getDenominator().doubleValue();
    }

    public double getOffset() {
        return parameters.getOffset();
    }

    /** The unit name; empty when the MDX gives none. */
    public String getUnit() {
        return parameters.getUnits() == null ? "" : parameters.getUnits().getLiteral();
    }

    @Override
    public Object decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        BigInteger raw = dataType == DataType.SIGNED ? new BigInteger(data) : new BigInteger(1, data);
        return raw.doubleValue() * getResolution() + getOffset();
    }
}
