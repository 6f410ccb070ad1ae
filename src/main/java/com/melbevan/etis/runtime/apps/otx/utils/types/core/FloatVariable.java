package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX float variable.
 */
public class FloatVariable extends GuardedValue<Float> {

    public FloatVariable() {
        super(0f);
    }

    /**
     * The value is held as a float, as the screens read it.
     */
    public FloatVariable(double value) {
        super((float) value);
    }
}
