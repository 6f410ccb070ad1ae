/*
 * Describes a security level through a name, a description, an id, a RequestSeedSf object, a
 * SendKeySf object and a list of Dependency objects. The six fields are independent: each has a
 * getter returning the stored reference and a setter that calls the inherited checkImmutable()
 * before overwriting it. Nothing here ties requestSeedSf to sendKeySf or checks the id, so callers
 * may set fields in any order and leave any of them null.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.RequestSeedSf;
import com.melbevan.etis.runtime.mdx.SecurityLevel;
import com.melbevan.etis.runtime.mdx.SendKeySf;

import java.util.List;

/**
 * Implementation of an interface
 */
public class SecurityLevelImpl extends AbstractMdxObject implements SecurityLevel {

    private static final long serialVersionUID = -5532200922482857243L;
    
    private String name;
    /**
     * requestSeedSf and sendKeySf are set separately, and the level holds whatever objects the
     * caller passed, or null if a setter never ran.
     */
    private RequestSeedSf requestSeedSf;
    private SendKeySf sendKeySf;
    private String description;
    /**
     * The setter keeps the caller's list itself, so later changes the caller makes to that list
     * show through getDepRef.
     */
    private List<Dependency> depRef;
    private String id;
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityLevel#getName()
     */
    public String getName() {
        return name;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityLevel#setName(java.lang.String)
     */
    public void setName(String name) {
        // Every setter in this class starts with this call, so the inherited check runs before any
        // of the six fields can change.
        checkImmutable();
        this.name = name;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityLevel#getRequestSeedSf()
     */
    public RequestSeedSf getRequestSeedSf() {
        return requestSeedSf;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityLevel#setRequestSeedSf(com.melbevan.etis.runtime.mdx.RequestSeedSf)
     */
    public void setRequestSeedSf(RequestSeedSf requestSeedSf) {
        checkImmutable();
        this.requestSeedSf = requestSeedSf;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityLevel#getSendKeySf()
     */
    public SendKeySf getSendKeySf() {
        return sendKeySf;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityLevel#setSendKeySf(com.melbevan.etis.runtime.mdx.SendKeySf)
     */
    public void setSendKeySf(SendKeySf sendKeySf) {
        checkImmutable();
        this.sendKeySf = sendKeySf;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityLevel#getDescription()
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityLevel#setDescription(java.lang.String)
     */
    public void setDescription(String description) {
        checkImmutable();
        this.description = description;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityLevel#getDepRef()
     */
    public List<Dependency> getDepRef() {
        return depRef;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityLevel#setDepRef(java.util.List)
     */
    public void setDepRef(List<Dependency> depRef) {
        checkImmutable();
        this.depRef = depRef;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityLevel#getId()
     */
    public String getId() {
        return id;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityLevel#setId(java.lang.String)
     */
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }
}
