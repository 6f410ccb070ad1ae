/*
 * Holds two lists of Long lengths, a list of MemorySizeParameter entries, an id and a list of
 * sessions. Every setter calls the inherited checkImmutable() before assigning, including the
 * session-list setter that has no doc comment. The two Long lists are separate fields with no link
 * in this class, so their sizes need not match.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.MemorySizeParameter;
import com.melbevan.etis.runtime.mdx.Service23SpecificParameters;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

/**
 * Implementation of the interface
 */
public class Service23SpecificParametersImpl extends AbstractMdxObject implements Service23SpecificParameters {

    private static final long serialVersionUID = -9184382055551559000L;
    /**
     * The elements are boxed Long, so a list may hold null, and unboxing such an element to long
     * throws NullPointerException.
     */
    private List<Long> memoryAddressParameterLength;
    private List<Long> memorySizeParameterLength;
    /**
     * Distinct from memorySizeParameterLength: this field holds MemorySizeParameter objects, while
     * that one holds Long numbers.
     */
    private List<MemorySizeParameter> memorySizeParameter;
    private String id;
    private List<Session> sessionRefs;

    /**
     * @see com.melbevan.etis.runtime.mdx.Service23SpecificParameters#getMemoryAddressParameterLength()
     */
    public List<Long> getMemoryAddressParameterLength() {
        return memoryAddressParameterLength;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service23SpecificParameters#setMemoryAddressParameterLength(java.util.List)
     */
    public void setMemoryAddressParameterLength(List<Long> memoryAddressParameterLength) {
        checkImmutable();
        // The caller's list is kept as is, so later edits to it show through
        // getMemoryAddressParameterLength.
        this.memoryAddressParameterLength = memoryAddressParameterLength;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service23SpecificParameters#getMemorySizeParameterLength()
     */
    public List<Long> getMemorySizeParameterLength() {
        return memorySizeParameterLength;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service23SpecificParameters#setMemorySizeParameterLength(java.util.List)
     */
    public void setMemorySizeParameterLength(List<Long> memorySizeParameterLength) {
        checkImmutable();
        this.memorySizeParameterLength = memorySizeParameterLength;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service23SpecificParameters#getMemorySizeParameter()
     */
    public List<MemorySizeParameter> getMemorySizeParameter() {
        return memorySizeParameter;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service23SpecificParameters#setMemorySizeParameter(java.util.List)
     */
    public void setMemorySizeParameter(List<MemorySizeParameter> memorySizeParameter) {
        checkImmutable();
        this.memorySizeParameter = memorySizeParameter;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service23SpecificParameters#getId()
     */
    public String getId() {
        return id;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service23SpecificParameters#setId(java.lang.String)
     */
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }

    /**
     * Returns the stored session list reference, or null if setSessionRefs was never called.
     */
    public List<Session> getSessionRefs() {
        return sessionRefs;
    }

    /**
     * Calls checkImmutable() before replacing the list, in line with the other setters, and keeps
     * the passed reference rather than a copy.
     */
    public void setSessionRefs(List<Session> sessionRefs) {
        checkImmutable();
        this.sessionRefs = sessionRefs;
    }
}
