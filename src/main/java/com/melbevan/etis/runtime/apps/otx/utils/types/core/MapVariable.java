package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX map variable; it starts with an empty map unless one is given.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class MapVariable<K, V> extends GuardedValue<MapWrapper<K, V>> {

    public MapVariable() {
        this(new MapWrapper<K, V>());
    }

    public MapVariable(MapWrapper<K, V> value) {
        super(value);
    }
}
