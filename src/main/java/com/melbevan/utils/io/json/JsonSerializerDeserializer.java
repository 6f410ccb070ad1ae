package com.melbevan.utils.io.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.melbevan.utils.io.SerializerDeserializer;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * JSON through Jackson. Unknown properties are skipped when reading.
 */
public class JsonSerializerDeserializer implements SerializerDeserializer {

    private final ObjectMapper mapper = new ObjectMapper();

    public JsonSerializerDeserializer() {
        this(true);
    }

    /**
     * @param indent whether the written JSON is indented
     */
    public JsonSerializerDeserializer(boolean indent) {
        mapper.configure(SerializationFeature.INDENT_OUTPUT, indent);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Override
    public String writeValueAsString(Object value) throws IOException {
        return mapper.writeValueAsString(value);
    }

    @Override
    public void writeValue(File file, Object value) throws IOException {
        mapper.writeValue(file, value);
    }

    @Override
    public <T> T readValue(String content, Class<T> type) throws IOException {
        return mapper.readValue(content, type);
    }

    @Override
    public <T> T readValue(File file, Class<T> type) throws IOException {
        return mapper.readValue(file, type);
    }

    @Override
    public void setMixIns(Map<Class<?>, Class<?>> mixIns) {
        mapper.setMixIns(mixIns);
    }
}
