package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element Versions (the versions of an MDX description).
 */
public interface Versions extends MdxObject {
}
