package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element UncontrollableEnumValues (the uncontrollable enum values of an MDX description).
 */
public interface UncontrollableEnumValues extends MdxObject {
}
