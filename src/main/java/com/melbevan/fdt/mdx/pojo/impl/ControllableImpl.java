/*
 * Groups five reference lists behind the Controllable interface: I/O control parameters, security
 * levels, services, sessions and sub-fields. Each list has a getter that returns the stored
 * reference and a setter that calls checkImmutable before replacing it. No setter depends on
 * another, so the lists can be set in any order.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Controllable;
import com.melbevan.etis.runtime.mdx.IoControlParameter;
import com.melbevan.etis.runtime.mdx.SecurityLevel;
import com.melbevan.etis.runtime.mdx.Service;
import com.melbevan.etis.runtime.mdx.Session;
import com.melbevan.etis.runtime.mdx.SubField;

import java.util.List;

public class ControllableImpl extends AbstractMdxObject implements Controllable {

    private static final long serialVersionUID = 5015989448977699891L;

    /**
     * Every list field stays null until its setter runs, so callers reading an unset list get
     * null, not an empty list.
     */
    private List<IoControlParameter> iocpRefs;
    private List<SecurityLevel> securityRefs;
    private List<Service> serviceRefs;
    private List<Session> sessionRefs;
    private List<SubField> subFieldRefs;

    public List<IoControlParameter> getIocpRefs() {
        return iocpRefs;
    }

    /**
     * The list passed in is stored as the same object, so later changes the caller makes to it
     * show through getIocpRefs.
     */
    public void setIocpRefs(List<IoControlParameter> iocpRefs) {
        checkImmutable();
        this.iocpRefs = iocpRefs;
    }

    public List<SecurityLevel> getSecurityRefs() {
        return securityRefs;
    }

    public void setSecurityRefs(List<SecurityLevel> securityRefs) {
        checkImmutable();
        this.securityRefs = securityRefs;
    }

    public List<Service> getServiceRefs() {
        return serviceRefs;
    }

    public void setServiceRefs(List<Service> serviceRefs) {
        checkImmutable();
        this.serviceRefs = serviceRefs;
    }

    public List<Session> getSessionRefs() {
        return sessionRefs;
    }

    public void setSessionRefs(List<Session> sessionRefs) {
        checkImmutable();
        this.sessionRefs = sessionRefs;
    }

    public List<SubField> getSubFieldRefs() {
        return subFieldRefs;
    }

    public void setSubFieldRefs(List<SubField> subFieldRefs) {
        checkImmutable();
        this.subFieldRefs = subFieldRefs;
    }

}
