package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element CONDITIONType (the condition type of an MDX description).
 */
public interface CONDITIONType extends MdxObject {
}
