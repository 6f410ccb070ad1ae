package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element FalseAccessData, as read from an ECU's MDX description.
 */
public interface FalseAccessData extends MdxObject {

    long getFalseAccessAttempts();

    void setFalseAccessAttempts(long falseAccessAttempts);

    long getFalseAccessDelay();

    void setFalseAccessDelay(long falseAccessDelay);

    String getId();

    void setId(String id);

    SecurityLevel getSecurityRefs();

    void setSecurityRefs(SecurityLevel securityRefs);
}
