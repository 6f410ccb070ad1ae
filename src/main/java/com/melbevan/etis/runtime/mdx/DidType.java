package com.melbevan.etis.runtime.mdx;

/**
 * Kind of a data identifier (DID) in an MDX description.
 */
public enum DidType {
    SINGLE_VALUE, BITMAPPED, PACKETED, STRATEGY, ASSEMBLY, DYNAMIC
}
