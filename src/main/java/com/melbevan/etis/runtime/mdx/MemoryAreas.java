package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element MemoryAreas, as read from an ECU's MDX description.
 */
public interface MemoryAreas extends MdxObject {

    List<MemoryArea> getMemoryArea();

    void setMemoryArea(List<MemoryArea> memoryArea);
}
