package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element SecurityLevelsSupported, as read from an ECU's MDX description.
 */
public interface SecurityLevelsSupported extends MdxObject {

    List<SecurityLevel> getSecurityLevel();

    void setSecurityLevel(List<SecurityLevel> securityLevel);
}
