package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element Tests (the tests of an MDX description).
 */
public interface Tests extends MdxObject {
}
