/*
 * An OTX boolean reference held in a GuardedValue; its primitive parameter means it starts
 * non-null.
 */
package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX boolean reference.
 */
public class BooleanReference extends GuardedValue<Boolean> {

    public BooleanReference(boolean value) {
        super(value);
    }
}
