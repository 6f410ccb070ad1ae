package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element TestStatus (the test status of an MDX description).
 */
public interface TestStatus extends MdxObject {
}
