package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The OTX map value, shared between procedures and screens through a {@link MapVariable}.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class MapWrapper<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public MapWrapper() {
        super();
    }

    public MapWrapper(Map<? extends K, ? extends V> entries) {
        super(entries);
    }
}
