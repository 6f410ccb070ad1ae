/*
 * An OTX string variable whose reads and writes go through the GuardedValue lock.
 */
package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX string variable.
 */
public class StringVariable extends GuardedValue<String> {

    /**
     * Starts as an empty string, so a read before any write gives text rather than null.
     */
    public StringVariable() {
        super("");
    }

    public StringVariable(String value) {
        super(value);
    }
}
