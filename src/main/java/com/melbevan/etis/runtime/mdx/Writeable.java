package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element Writeable (the writeable of an MDX description).
 */
public interface Writeable extends MdxObject {
}
