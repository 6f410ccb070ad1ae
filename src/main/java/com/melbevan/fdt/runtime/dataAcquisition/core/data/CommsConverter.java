package com.melbevan.fdt.runtime.dataAcquisition.core.data;

import com.melbevan.etis.runtime.utils.io.codec.Codec;

/**
 * A converter of a vehicle comms signal that decodes its raw bytes with a codec into the target
 * type.
 */
public interface CommsConverter<T> extends Converter<T> {

    /**
     * @return the type the raw value decodes to
     */
    Class<T> getTargetType();

    /**
     * @return the codec that decodes the raw value; raw, as callers name the decoded type
     */
    @SuppressWarnings("rawtypes")
    Codec getCodec();
}
