package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element DtcOperationCycle (the dtc operation cycle of an MDX description).
 */
public interface DtcOperationCycle extends MdxObject {
}
