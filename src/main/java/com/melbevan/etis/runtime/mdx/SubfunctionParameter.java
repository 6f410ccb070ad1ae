package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element SubfunctionParameter (the subfunction parameter of an MDX description).
 */
public interface SubfunctionParameter extends MdxObject {
}
