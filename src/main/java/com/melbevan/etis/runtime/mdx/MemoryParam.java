/*
 * Mutable description of one memory parameter, giving its byte offset and size, its endianness
 * constraint and its sub-fields, each exposed through getter and setter pairs.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element MemoryParam, as read from an ECU's MDX description.
 */
public interface MemoryParam extends MdxObject {

    String getName();

    void setName(String name);

    String getShortname();

    void setShortname(String shortname);

    String getDescription();

    void setDescription(String description);

    long getByteOffset();

    void setByteOffset(long byteOffset);

    long getByteSize();

    void setByteSize(long byteSize);

    ConstraintEndian getMemoryArchitecture();

    void setMemoryArchitecture(ConstraintEndian memoryArchitecture);

    /**
     * Sub-fields have two getters, but only getSubField has a matching setter.
     */
    List<SubField> getSubFields();

    List<SubField> getSubField();

    void setSubField(List<SubField> subField);

    String getId();

    void setId(String id);
}
