/*
 * Mutable description of one ECU memory region read from MDX, with its start address, byte size,
 * access parameters, the memory parameters it contains, and dependency references, each exposed as
 * a getter and setter pair.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element MemoryArea, as read from an ECU's MDX description.
 */
public interface MemoryArea extends MdxObject {

    String getName();

    void setName(String name);

    String getShortname();

    void setShortname(String shortname);

    String getDescription();

    void setDescription(String description);

    long getStartAddress();

    void setStartAddress(long startAddress);

    long getByteSize();

    void setByteSize(long byteSize);

    MemoryAccessParameters getAccessParameters();

    void setAccessParameters(MemoryAccessParameters accessParameters);

    List<MemoryParam> getMemoryParam();

    void setMemoryParam(List<MemoryParam> memoryParam);

    /**
     * Dependencies come back as resolved Dependency objects, not as id strings.
     */
    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);

    String getId();

    void setId(String id);
}
