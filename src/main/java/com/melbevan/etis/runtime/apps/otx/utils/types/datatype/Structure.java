package com.melbevan.etis.runtime.apps.otx.utils.types.datatype;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An OTX structure: named elements holding values. A screen is handed the values.
 */
public class Structure {

    private final Map<String, Object> values;

    /**
     * @param elements the declared elements with their initial values
     * @param values the values the elements hold now, replacing the initial ones
     */
    public Structure(Map<String, Object> elements, Map<String, Object> values) {
        this.values = new LinkedHashMap<>(elements);
        this.values.putAll(values);
    }

    @JsonValue
    public Map<String, Object> getValues() {
        return values;
    }
}
