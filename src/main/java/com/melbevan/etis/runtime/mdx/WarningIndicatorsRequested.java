package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element WarningIndicatorsRequested (the warning indicators requested of an MDX description).
 */
public interface WarningIndicatorsRequested extends MdxObject {
}
