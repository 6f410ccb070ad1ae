package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element TestRunCriteria (the test run criteria of an MDX description).
 */
public interface TestRunCriteria extends MdxObject {
}
