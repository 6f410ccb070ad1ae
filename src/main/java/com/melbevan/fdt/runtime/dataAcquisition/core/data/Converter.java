package com.melbevan.fdt.runtime.dataAcquisition.core.data;

import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;

/**
 * Turns the raw value of a signal into the value shown to the user.
 *
 * @param <T> the type of the converted value
 */
public interface Converter<T> {

    /**
     * @return the signal whose values this converter decodes
     */
    Signal getSignal();

    /**
     * Decodes the value of the signal from a sample that carries it.
     *
     * @param event a comms or measurement sample carrying the signal
     * @return the value
     * @throws DiagnosticServerException when the sample's data cannot be decoded
     */
    T decode(DaqEvent event) throws DiagnosticServerException;

    /**
     * @return the type of the converted values; Object when the converter does not name it
     */
    default Class<?> getTargetType() {
        return Object.class;
    }
}
