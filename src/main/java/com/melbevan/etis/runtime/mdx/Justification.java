package com.melbevan.etis.runtime.mdx;

/**
 * Side to which ASCII or BCD data is justified within its field.
 */
public enum Justification {
    LEFT, RIGHT
}
