package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX encoding literal, such as "HEX", naming how a string becomes bytes.
 */
public class EncodingLiteral extends GuardedValue<String> {

    public EncodingLiteral(String value) {
        super(value);
    }
}
