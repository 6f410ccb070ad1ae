/*
 * Has the same shape as the unsuffixed part of Service34: a list of data format identifiers,
 * single long address and size lengths, an id and Session references.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Service35SpecificParameters, as read from an ECU's MDX description.
 */
public interface Service35SpecificParameters extends MdxObject {

    List<DataFormatIdentifiersSupported> getDataFormatIdentifiersSupported();

    void setDataFormatIdentifiersSupported(List<DataFormatIdentifiersSupported> dataFormatIdentifiersSupported);

    /**
     * Both lengths are primitive long, so an absent length has no null to mark it.
     */
    long getMemoryAddressParameterLength();

    void setMemoryAddressParameterLength(long memoryAddressParameterLength);

    long getMemorySizeParameterLength();

    void setMemorySizeParameterLength(long memorySizeParameterLength);

    String getId();

    void setId(String id);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
