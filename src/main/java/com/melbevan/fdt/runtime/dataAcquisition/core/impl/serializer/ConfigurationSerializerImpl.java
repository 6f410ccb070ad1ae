package com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.pojo.PlaybackConfiguration;

/**
 * Reads a configuration written by a session back for playback.
 */
public class ConfigurationSerializerImpl {

    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * @return the configuration the stream holds
     * @throws UncheckedIOException when the stream can't be read or holds no configuration
     */
    public PlaybackConfiguration load(final InputStream in) {
        try {
            return mapper.readValue(in, PlaybackConfiguration.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
