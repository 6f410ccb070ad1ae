package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element UnitsAndScaling (the units and scaling of an MDX description).
 */
public interface UnitsAndScaling extends MdxObject {
}
