package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element DtcWarningIndicator (the dtc warning indicator of an MDX description).
 */
public interface DtcWarningIndicator extends MdxObject {
}
