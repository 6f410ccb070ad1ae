package com.melbevan.fdt.runtime.dataAcquisition.core.impl;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.impl.data.DataTypeConverter;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.utils.io.codec.Codec;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;

/**
 * Decodes a comms signal out of the samples that carry its DID: its sub-field's bits as a number,
 * or the whole record as text.
 *
 * @param <T> Integer, Long, Double or String
 */
public class CommsSignalConverterImpl<T> implements CommsConverter<T> {

    private final CommsSignal signal;
    private final Class<T> targetType;
    private final DataTypeConverter<T> codec;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public CommsSignalConverterImpl(final CommsSignal signal, final Class<T> targetType, final Codec textCodec) throws DiagnosticServerException {
        this.signal = signal;
        this.targetType = targetType;
        this.codec = new DataTypeConverter(signal.getSubField(), targetType, targetType == String.class ? textCodec : null);
    }

    /**
     * A converter of the signal with the codec of another converter, such as one of a copy of
     * the signal.
     */
    public CommsSignalConverterImpl(final CommsSignal signal, final DataTypeConverter<T> codec) {
        this.signal = signal;
        this.targetType = codec.getType();
        this.codec = codec;
    }

    @Override
    public Signal getSignal() {
        return signal;
    }

    @Override
    public Class<T> getTargetType() {
        return targetType;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Codec getCodec() {
        return codec;
    }

    /**
     * @return the signal's value in the sample, or null when the sample does not carry it
     */
    @Override
    public T decode(final DaqEvent event) throws DiagnosticServerException {
        if (!(event instanceof VehicleCommsSample)) {
            return null;
        }
        final ByteCollection raw = ((VehicleCommsSample) event).getRawValue(signal);
        return raw == null ? null : decode(raw);
    }

    /**
     * @return the value decoded from the DID record
     */
    public T decode(final ByteCollection record) throws DataDecodingException {
        return codec.decode(record);
    }
}
