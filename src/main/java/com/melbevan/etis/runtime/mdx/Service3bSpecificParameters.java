package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Service3bSpecificParameters, as read from an ECU's MDX description.
 */
public interface Service3bSpecificParameters extends MdxObject {

    long getMemoryAddressParameterLength();

    void setMemoryAddressParameterLength(long memoryAddressParameterLength);

    String getId();

    void setId(String id);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
