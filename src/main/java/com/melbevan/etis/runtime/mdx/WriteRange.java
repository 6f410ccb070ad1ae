package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element WriteRange (the write range of an MDX description).
 */
public interface WriteRange extends MdxObject {
}
