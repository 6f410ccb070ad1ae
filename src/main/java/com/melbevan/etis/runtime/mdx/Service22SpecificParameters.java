package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Service22SpecificParameters, as read from an ECU's MDX description.
 */
public interface Service22SpecificParameters extends MdxObject {

    long getMaxElementsInRequest();

    void setMaxElementsInRequest(long maxElementsInRequest);

    String getId();

    void setId(String id);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
