package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element StatusBitName (the status bit name of an MDX description).
 */
public interface StatusBitName extends MdxObject {
}
