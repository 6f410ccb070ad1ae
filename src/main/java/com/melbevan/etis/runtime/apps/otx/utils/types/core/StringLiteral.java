package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import com.melbevan.etis.runtime.apps.otx.utils.exceptions.UnknownEncodingException;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.common.ByteFieldVariable;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * An OTX string literal.
 */
public class StringLiteral extends GuardedValue<String> {

    public StringLiteral(String value) {
        super(value);
    }

    public static StringLiteral of(String value) {
        return new StringLiteral(value);
    }

    /**
     * @return the texts of the values joined in order
     */
    public static StringLiteral concatenate(GuardedValue<?>... values) {
        StringBuilder text = new StringBuilder();
        for (GuardedValue<?> value : values) {
            text.append(value.getValue());
        }
        return new StringLiteral(text.toString());
    }

    /**
     * Turns the text into bytes in the given encoding; "HEX" reads the text as hex digits.
     *
     * @throws UnknownEncodingException for any other encoding
     */
    public ByteFieldVariable encode(GuardedValue<?> encoding) throws UnknownEncodingException {
        if (!"HEX".equals(encoding.getValue())) {
            throw new UnknownEncodingException("Unknown encoding " + encoding.getValue());
        }
        return new ByteFieldVariable(ByteCollection.parse(getValue()));
    }
}
