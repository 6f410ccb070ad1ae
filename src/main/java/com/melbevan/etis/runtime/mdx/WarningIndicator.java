package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element WarningIndicator (the warning indicator of an MDX description).
 */
public interface WarningIndicator extends MdxObject {
}
