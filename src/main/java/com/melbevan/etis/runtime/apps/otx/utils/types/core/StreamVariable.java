package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX stream variable holding a comms event stream.
 */
public class StreamVariable extends GuardedValue<StreamWrapper<?>> {

    public StreamVariable(StreamWrapper<?> value) {
        super(value);
    }
}
