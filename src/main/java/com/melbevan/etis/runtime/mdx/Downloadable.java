package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Downloadable, as read from an ECU's MDX description.
 */
public interface Downloadable extends MdxObject {

    List<SecurityLevel> getSecurityRefs();

    void setSecurityRefs(List<SecurityLevel> securityRefs);

    List<Service> getServiceRefs();

    void setServiceRefs(List<Service> serviceRefs);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
