package com.melbevan.etis.runtime.mdx;

/**
 * How the raw bytes of a DID sub field are to be interpreted.
 */
public enum DataType {
    UNSIGNED, SIGNED, FLOAT, DOUBLE, ENUMERATED, BCD, ASCII, BYTES, DTC;

    /**
     * @return the lower-case name used in MDX descriptions, e.g. "unsigned"
     */
    public String getName() {
        return name().toLowerCase(java.util.Locale.US);
    }
}
