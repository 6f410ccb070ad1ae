package com.melbevan.etis.runtime.apps.otx.utils.types.common;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.IntegerLiteral;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * An OTX byte field variable; it starts empty.
 */
public class ByteFieldVariable extends GuardedValue<ByteCollection> {

    public ByteFieldVariable() {
        super(new ByteCollection());
    }

    public ByteFieldVariable(ByteCollection value) {
        super(value);
    }

    /**
     * @return the number of bytes the field holds
     */
    public IntegerLiteral getSize() {
        return new IntegerLiteral(getValue().getSize());
    }

    /**
     * Sets or clears one bit, bit 0 being the least significant bit of the byte; the listeners
     * are told of the changed field.
     */
    public void setBit(IntegerLiteral byteIndex, IntegerLiteral bitPosition, BooleanLiteral value) {
        ByteCollection bytes = getValue().extract(0, getValue().getSize());
        bytes.setBit((int) (long) byteIndex.getValue() * 8 + (int) (long) bitPosition.getValue(), value.getValue());
        setValue(bytes);
    }
}
