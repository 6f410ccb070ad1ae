package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element Uploadable (the uploadable of an MDX description).
 */
public interface Uploadable extends MdxObject {
}
