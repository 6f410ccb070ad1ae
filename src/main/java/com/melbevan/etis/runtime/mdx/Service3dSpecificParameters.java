/*
 * Has the same accessor shape as Service23: List<Long> memory address and size lengths,
 * MemorySizeParameter entries, an id and Session references.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Service3dSpecificParameters, as read from an ECU's MDX description.
 */
public interface Service3dSpecificParameters extends MdxObject {

    /**
     * The elements are boxed Long values, so any of them can be null. Unboxing a null element into
     * a long throws NullPointerException.
     */
    List<Long> getMemoryAddressParameterLength();

    void setMemoryAddressParameterLength(List<Long> memoryAddressParameterLength);

    List<Long> getMemorySizeParameterLength();

    void setMemorySizeParameterLength(List<Long> memorySizeParameterLength);

    List<MemorySizeParameter> getMemorySizeParameter();

    void setMemorySizeParameter(List<MemorySizeParameter> memorySizeParameter);

    String getId();

    void setId(String id);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
