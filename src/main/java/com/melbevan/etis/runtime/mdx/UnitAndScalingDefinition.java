package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element UnitAndScalingDefinition (the unit and scaling definition of an MDX description).
 */
public interface UnitAndScalingDefinition extends MdxObject {
}
