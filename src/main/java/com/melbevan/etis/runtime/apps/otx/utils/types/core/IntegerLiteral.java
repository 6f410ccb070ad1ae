/*
 * An OTX integer literal; the long is boxed into a GuardedValue, so it starts non-null.
 */
package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX integer literal.
 */
public class IntegerLiteral extends GuardedValue<Long> {

    public IntegerLiteral(long value) {
        super(value);
    }
}
