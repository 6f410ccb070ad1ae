package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element SubfunctionsSupported (the subfunctions supported of an MDX description).
 */
public interface SubfunctionsSupported extends MdxObject {
}
