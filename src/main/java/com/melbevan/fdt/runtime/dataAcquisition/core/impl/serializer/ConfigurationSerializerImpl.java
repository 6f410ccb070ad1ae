package com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer;

import java.io.IOException;
import java.io.InputStream;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.pojo.PlaybackConfiguration;

/**
 * Reads a configuration written by a session back for playback.
 */
public class ConfigurationSerializerImpl {

    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public PlaybackConfiguration load(final InputStream in) throws IOException {
        return mapper.readValue(in, PlaybackConfiguration.class);
    }
}
