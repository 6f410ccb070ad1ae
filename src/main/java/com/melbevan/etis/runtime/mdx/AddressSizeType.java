package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element AddressSizeType (the address size type of an MDX description).
 */
public interface AddressSizeType extends MdxObject {
}
