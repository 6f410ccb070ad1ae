/*
 * Decodes an enumerated subfield by reading its bytes as one unsigned big-endian number and
 * returning the description of the member with that value, passed through the decoder when one is
 * set. getMembers lists the members for display without using the decoder.
 */
package com.melbevan.dsp.domain.vehicle.data.module.did;

import com.melbevan.fdrs.core.model.common.api.EnumMember;
import com.melbevan.fdrs.core.model.common.api.EnumeratedParameters;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * An enumerated subfield: the description of the member whose value the bytes hold, through the
 * decoder when one is set.
 */
public class EnumeratedDidParameter extends DidParameter {

    private final EnumeratedParameters parameters;

    private EnumeratedDidParameterDecoder decoder;

    public EnumeratedDidParameter(EnumeratedParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public String decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // Signum 1 reads the bytes as unsigned, so a single FF gives 255 rather than -1; longValue
        // keeps only the low 64 bits, so data longer than eight bytes wraps.
        long value = new BigInteger(1, data).longValue();
        for (EnumMember member : parameters.getEnumMember()) {
            // The first member with a matching value wins; when none matches, null is returned, as
            // for empty data.
            if (member.getEnumValue() == value) {
                // Example: bytes 00 02 match the member with value 2, whose description is
                // returned as is or turned into display text by the decoder.
                return decoder == null ? member.getDescription() : decoder.decode(member.getDescription());
            }
        }
        return null;
    }

    /** The members, each value as decimal text with its description. */
    public List<EnumValue> getMembers() {
        List<EnumValue> members = new ArrayList<>();
        for (EnumMember member : parameters.getEnumMember()) {
            // A value of 2 becomes "2"; the description goes in as the translation key without
            // passing through the decoder.
            members.add(new EnumValue(Long.toString(member.getEnumValue()), member.getDescription()));
        }
        return members;
    }

    public EnumeratedDidParameterDecoder getDecoder() {
        return decoder;
    }

    /**
     * Set this before decode to get display text; while it is null, decode returns the raw
     * descriptions.
     */
    public void setDecoder(EnumeratedDidParameterDecoder decoder) {
        this.decoder = decoder;
    }
}
