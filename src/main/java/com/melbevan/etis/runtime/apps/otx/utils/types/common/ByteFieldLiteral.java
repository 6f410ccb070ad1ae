package com.melbevan.etis.runtime.apps.otx.utils.types.common;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * An OTX byte field literal written as hex digits, such as "22F190".
 */
public class ByteFieldLiteral extends GuardedValue<ByteCollection> {

    public ByteFieldLiteral(String hex) {
        super(ByteCollection.parse(hex));
    }
}
