/*
 * Holds one DID record's raw bytes with the object they belong to, and decodes sub-fields from
 * those bytes on demand through DataTypeConverter. getSubFieldValue decodes a sub-field once as a
 * Long to build its encoded bytes, while its decoded value is converted again from the whole
 * record on each call.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data;

import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.SubFieldValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.impl.data.DataTypeConverter;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * The record of one DID as the module sent it; its sub-fields are cut out of the record by their
 * MDX bit positions.
 */
public class DidValueImpl implements DidValue {

    private final Object did;
    private final ByteCollection encodedValue;

    public DidValueImpl(final Object did, final ByteCollection encodedValue) {
        this.did = did;
        this.encodedValue = encodedValue;
    }

    @Override
    public ByteCollection getEncodedValue() {
        return encodedValue;
    }

    @Override
    public Object getSubFieldContainerObject() {
        return did;
    }

    @Override
    public SubFieldValue getSubFieldValue(final SubField subField) throws DataDecodingException {
        final long bits = decode(subField, Long.class);
        // The byte count comes from the bit span: bits 8 to 23 give 15 / 8 + 1 = 2, so the Long is
        // written back as two bytes.
        final int size = (int) ((subField.getMostSigBit() - subField.getLeastSigBit()) / 8 + 1);
        final ByteCollection encoded = new ByteCollection(bits, size);
        return new SubFieldValue() {
            @Override
            public ByteCollection getEncodedValue() {
                return encoded;
            }

            @Override
            public <T> T getDecodedValue(final Class<T> type) throws DataDecodingException {
                return decode(subField, type);
            }
        };
    }

    /**
     * Decoding failures pass through unchanged; any other DiagnosticServerException becomes a
     * DataDecodingException that carries only its message, so callers deal with one checked type.
     */
    private <T> T decode(final SubField subField, final Class<T> type) throws DataDecodingException {
        try {
            return new DataTypeConverter<>(subField, type, null).decode(encodedValue);
        } catch (DataDecodingException e) {
            throw e;
        } catch (DiagnosticServerException e) {
            throw new DataDecodingException(e.getMessage());
        }
    }
}
