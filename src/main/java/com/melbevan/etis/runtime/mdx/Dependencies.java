package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element Dependencies (the dependencies of an MDX description).
 */
public interface Dependencies extends MdxObject {
}
