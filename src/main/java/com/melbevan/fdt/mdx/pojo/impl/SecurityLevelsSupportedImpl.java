/*
 * Wraps one list of SecurityLevel objects. The setter calls the inherited checkImmutable() before
 * storing the list, and the getter returns that same list reference, which stays null until the
 * setter runs.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.SecurityLevel;
import com.melbevan.etis.runtime.mdx.SecurityLevelsSupported;

import java.util.List;

/**
 * Implementation of the POJO
 */
public class SecurityLevelsSupportedImpl extends AbstractMdxObject implements SecurityLevelsSupported {
    
    private static final long serialVersionUID = 1132743315825971602L;
    private List<SecurityLevel> securityLevel;

    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityLevelsSupported#getSecurityLevel()
     */
    public List<SecurityLevel> getSecurityLevel() {
        return securityLevel;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityLevelsSupported#setSecurityLevel(java.util.List)
     */
    public void setSecurityLevel(List<SecurityLevel> securityLevel) {
        // Placed first, so the check runs before the stored list is replaced.
        checkImmutable();
        this.securityLevel = securityLevel;
    }
}
