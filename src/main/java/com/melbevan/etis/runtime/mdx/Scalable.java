package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Scalable, as read from an ECU's MDX description.
 */
public interface Scalable extends MdxObject {

    Service getServiceRefs();

    void setServiceRefs(Service serviceRefs);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
