/*
 * Decodes an ASCII subfield by reading the bytes as US-ASCII text and stripping the configured
 * fill character from both ends, while fill characters inside the text stay.
 */
package com.melbevan.dsp.domain.vehicle.data.module.did;

import com.melbevan.fdrs.comms.rnd.model.mdl2.api.AsciiParameters;

import java.nio.charset.StandardCharsets;

/**
 * An ASCII subfield: the text of the bytes without the fill characters (a value such as "0x00").
 */
public class AsciiDidParameter extends DidParameter {

    private final AsciiParameters parameters;

    public AsciiDidParameter(AsciiParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public Object decode(byte[] data) {
        if (data == null) {
            return null;
        }
        // Integer.decode accepts "0x20", "32" or "040" alike; with no fill value NUL is stripped,
        // and a value it cannot parse throws NumberFormatException.
        char fill = parameters.getAsciiFillValue() == null ? '\0'
                : (char) Integer.decode(parameters.getAsciiFillValue()).intValue();
        String text = new String(data, StandardCharsets.US_ASCII);
        int start = 0;
        int end = text.length();
        // Example: with fill NUL, bytes 00 41 42 00 00 become "AB"; data made only of fill ends
        // with start equal to end and yields an empty string, not null.
        while (start < end && text.charAt(start) == fill) {
            start++;
        }
        while (end > start && text.charAt(end - 1) == fill) {
            end--;
        }
        return text.substring(start, end);
    }
}
