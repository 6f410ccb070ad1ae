/*
 * An OTX integer variable held as a Long; it starts with the given number.
 */
package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX integer variable.
 */
public class IntegerVariable extends GuardedValue<Long> {

    public IntegerVariable(long value) {
        super(value);
    }
}
