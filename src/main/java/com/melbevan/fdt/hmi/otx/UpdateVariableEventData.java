package com.melbevan.fdt.hmi.otx;

import com.melbevan.utils.io.json.JsonSerializerDeserializer;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A screen variable's new value as the OTX page receives it in __fdtOtxUpdateVariableHandler. The
 * value sent may be a browser-friendly form of the variable's value, such as the unwrapped DTCs of
 * a DTC list.
 *
 * @param <T> type of the variable's value
 */
public class UpdateVariableEventData<T> {

    private static final Logger LOG = LoggerFactory.getLogger(UpdateVariableEventData.class);

    private final String name;

    private final Object value;

    public UpdateVariableEventData(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * @return this event as JSON, or null when it cannot be written
     */
    public String toJson() {
        try {
            return new JsonSerializerDeserializer(false).writeValueAsString(this);
        } catch (IOException e) {
            LOG.error("UpdateVariableEventData JSON exception", e);
            return null;
        }
    }
}
