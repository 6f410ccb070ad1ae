package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Periodic, as read from an ECU's MDX description.
 */
public interface Periodic extends MdxObject {

    List<SecurityLevel> getSecurityRefs();

    void setSecurityRefs(List<SecurityLevel> securityRefs);

    Service getServiceRefs();

    void setServiceRefs(Service serviceRefs);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
