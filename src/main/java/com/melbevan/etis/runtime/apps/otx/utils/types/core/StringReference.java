/*
 * An OTX string reference whose reads and writes go through the GuardedValue lock.
 */
package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX string reference.
 */
public class StringReference extends GuardedValue<String> {

    /**
     * With no argument it holds null, unlike StringVariable, which starts empty.
     */
    public StringReference() {
        super(null);
    }

    public StringReference(String value) {
        super(value);
    }
}
