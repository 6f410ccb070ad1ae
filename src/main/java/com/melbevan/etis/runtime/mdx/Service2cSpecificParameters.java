/*
 * Holds four count limits (elements per request, periodic id size, referenced elements and
 * periodic ids supported) together with memory address and size length lists, MemorySizeParameter
 * entries, an id and Session references.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Service2cSpecificParameters, as read from an ECU's MDX description.
 */
public interface Service2cSpecificParameters extends MdxObject {

    /**
     * The four limits are primitive long, so none of them can be null.
     */
    long getMaxElementsInRequest();

    void setMaxElementsInRequest(long maxElementsInRequest);

    long getMaxPeriodicIdSize();

    void setMaxPeriodicIdSize(long maxPeriodicIdSize);

    long getMaxReferencedElements();

    void setMaxReferencedElements(long maxReferencedElements);

    long getMaxPeriodicIdsSupported();

    void setMaxPeriodicIdsSupported(long maxPeriodicIdsSupported);

    /**
     * This is the same List<Long> memory-length pair that Service23 and Service3d use. Service34
     * and Service35 keep these lengths as single long values instead.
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
