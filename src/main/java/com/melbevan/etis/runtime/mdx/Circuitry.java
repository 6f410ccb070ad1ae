package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element Circuitry (the circuitry of an MDX description).
 */
public interface Circuitry extends MdxObject {
}
