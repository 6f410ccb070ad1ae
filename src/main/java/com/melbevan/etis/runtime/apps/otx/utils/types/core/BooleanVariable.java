/*
 * An OTX boolean variable; its boxed Boolean parameter, unlike the literal's, lets it start as
 * null.
 */
package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX boolean variable.
 */
public class BooleanVariable extends GuardedValue<Boolean> {

    public BooleanVariable(Boolean value) {
        super(value);
    }
}
