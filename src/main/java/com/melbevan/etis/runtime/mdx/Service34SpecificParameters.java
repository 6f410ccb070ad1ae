/*
 * Holds the supported data format identifiers and the memory address and memory size parameter
 * lengths, each kept twice: one unsuffixed set and one set with the suffix 1. An id and Session
 * references complete the entry.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Service34SpecificParameters, as read from an ECU's MDX description.
 */
public interface Service34SpecificParameters extends MdxObject {

    List<DataFormatIdentifiersSupported> getDataFormatIdentifiersSupported();

    void setDataFormatIdentifiersSupported(List<DataFormatIdentifiersSupported> dataFormatIdentifiersSupported);

    /**
     * Here each length is a single long, not a List<Long> as in Service23, Service2c and
     * Service3d.
     */
    long getMemoryAddressParameterLength();

    void setMemoryAddressParameterLength(long memoryAddressParameterLength);

    long getMemorySizeParameterLength();

    void setMemorySizeParameterLength(long memorySizeParameterLength);

    /**
     * The suffix-1 accessors form a second, separate set with the same types. The interface does
     * not link them to the unsuffixed accessors, so a caller must choose which set to read.
     */
    long getMemoryAddressParameterLength1();

    void setMemoryAddressParameterLength1(long memoryAddressParameterLength1);

    List<DataFormatIdentifiersSupported> getDataFormatIdentifiersSupported1();

    void setDataFormatIdentifiersSupported1(List<DataFormatIdentifiersSupported> dataFormatIdentifiersSupported1);

    long getMemorySizeParameterLength1();

    void setMemorySizeParameterLength1(long memorySizeParameterLength1);

    String getId();

    void setId(String id);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
