package com.melbevan.etis.runtime.mdx;

/**
 * Byte order of an ECU's memory.
 */
public enum ConstraintEndian {
    BIG_ENDIAN, LITTLE_ENDIAN
}
