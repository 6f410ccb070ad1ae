/*
 * An OTX boolean literal; the primitive parameter is boxed into the GuardedValue, so it starts
 * non-null.
 */
package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX boolean literal.
 */
public class BooleanLiteral extends GuardedValue<Boolean> {

    public BooleanLiteral(boolean value) {
        super(value);
    }
}
