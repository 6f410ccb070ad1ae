package com.melbevan.otx.log.utils;

/**
 * Number formats for log and message texts, rendered when the text is built.
 */
public final class Formatters {

    private Formatters() {
    }

    /**
     * @return the value in lower case hex, such as 0x7e0
     */
    public static DeferredRenderer hex(final long value) {
        return new DeferredRenderer() {
            @Override
            protected String render() {
                return "0x" + Long.toHexString(value);
            }
        };
    }

    /**
     * @return the value in upper case hex of at least four digits, such as 0x07E0
     */
    public static DeferredRenderer hex4uc(final long value) {
        return new DeferredRenderer() {
            @Override
            protected String render() {
                return String.format("0x%04X", value);
            }
        };
    }

    /**
     * @return the value in upper case hex of at least four digits without prefix, such as 07E0
     */
    public static DeferredRenderer hex4ucBare(final long value) {
        return new DeferredRenderer() {
            @Override
            protected String render() {
                return String.format("%04X", value);
            }
        };
    }

    /**
     * @return the value in upper case hex of at least two digits without prefix, such as 0A
     */
    public static DeferredRenderer hex2ucBare(final long value) {
        return new DeferredRenderer() {
            @Override
            protected String render() {
                return String.format("%02X", value);
            }
        };
    }
}
