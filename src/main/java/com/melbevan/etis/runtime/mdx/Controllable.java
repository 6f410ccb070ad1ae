/*
 * Declares get/set pairs for what controlling a value refers to: IO control parameters, security
 * levels, services, sessions and sub fields. Every member is a list of references to other MDX
 * elements.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Controllable, as read from an ECU's MDX description.
 */
public interface Controllable extends MdxObject {

    List<IoControlParameter> getIocpRefs();

    void setIocpRefs(List<IoControlParameter> iocpRefs);

    List<SecurityLevel> getSecurityRefs();

    void setSecurityRefs(List<SecurityLevel> securityRefs);

    List<Service> getServiceRefs();

    void setServiceRefs(List<Service> serviceRefs);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);

    List<SubField> getSubFieldRefs();

    void setSubFieldRefs(List<SubField> subFieldRefs);
}
