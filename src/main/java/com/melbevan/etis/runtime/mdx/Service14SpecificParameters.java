package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Service14SpecificParameters, as read from an ECU's MDX description.
 */
public interface Service14SpecificParameters extends MdxObject {

    List<Integer> getGroupOfDtcSupported();

    void setGroupOfDtcSupported(List<Integer> groupOfDtcSupported);

    String getId();

    void setId(String id);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
