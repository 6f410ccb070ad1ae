package com.melbevan.dsp.domain.vehicle.data.module.did;

import com.melbevan.fdrs.core.model.common.api.EnumMember;
import com.melbevan.fdrs.core.model.common.api.EnumeratedParameters;

import java.math.BigInteger;

/**
 * An enumerated subfield: the description of the member whose value the bytes hold.
 */
public class EnumeratedDidParameter extends DidParameter {

    private final EnumeratedParameters parameters;

    public EnumeratedDidParameter(EnumeratedParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public Object decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        long value = new BigInteger(1, data).longValue();
        for (EnumMember member : parameters.getEnumMember()) {
            if (member.getEnumValue() == value) {
                return member.getDescription();
            }
        }
        return null;
    }
}
