package com.melbevan.utils.io;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Writes objects to text or files and reads them back.
 */
public interface SerializerDeserializer {

    String writeValueAsString(Object value) throws IOException;

    void writeValue(File file, Object value) throws IOException;

    <T> T readValue(String content, Class<T> type) throws IOException;

    <T> T readValue(File file, Class<T> type) throws IOException;

    /**
     * Sets classes whose annotations apply to the target classes when writing and reading.
     */
    void setMixIns(Map<Class<?>, Class<?>> mixIns);
}
