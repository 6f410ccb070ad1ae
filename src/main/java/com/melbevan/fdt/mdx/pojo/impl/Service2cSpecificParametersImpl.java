/*
 * Holds the values of Service2cSpecificParameters: four long limits, two lists of Long lengths, a
 * list of MemorySizeParameter entries, an id and a list of sessions. Every setter calls the
 * inherited checkImmutable() before assigning, including the session-list setter that has no doc
 * comment, and every getter returns the field as stored. The fields are independent: nothing here
 * checks one limit against another or a list length against a count, so callers may set them in
 * any order.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.MemorySizeParameter;
import com.melbevan.etis.runtime.mdx.Service2cSpecificParameters;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

/**
 * Implementation of the interface
 */
public class Service2cSpecificParametersImpl extends AbstractMdxObject implements Service2cSpecificParameters {
    
    private static final long serialVersionUID = -8679132158046312081L;
    /**
     * The four long limits below start at 0 and take any long, including negative values,
     * unchanged.
     */
    private long maxElementsInRequest;
    /**
     * A separate field from maxPeriodicIdsSupported: setting maxPeriodicIdSize to 8 leaves
     * maxPeriodicIdsSupported at whatever it held, or 0 if it was never set.
     */
    private long maxPeriodicIdSize;
    private long maxReferencedElements;
    private long maxPeriodicIdsSupported;
    /**
     * The elements are boxed Long, so a null entry can be stored, and reading it into a long
     * throws NullPointerException.
     */
    private List<Long> memoryAddressParameterLength;
    private List<Long> memorySizeParameterLength;
    /**
     * Holds MemorySizeParameter objects, unlike memorySizeParameterLength, which holds Long
     * numbers.
     */
    private List<MemorySizeParameter> memorySizeParameter;
    private String id;
    private List<Session> sessionRefs;

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#getMaxElementsInRequest()
     */
    public long getMaxElementsInRequest() {
        return maxElementsInRequest;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#setMaxElementsInRequest(long)
     */
    public void setMaxElementsInRequest(long maxElementsInRequest) {
        checkImmutable();
        // The assignment follows the guard, so an exception from checkImmutable() leaves the old
        // limit unchanged.
        this.maxElementsInRequest = maxElementsInRequest;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#getMaxPeriodicIdSize()
     */
    public long getMaxPeriodicIdSize() {
        return maxPeriodicIdSize;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#setMaxPeriodicIdSize(long)
     */
    public void setMaxPeriodicIdSize(long maxPeriodicIdSize) {
        checkImmutable();
        this.maxPeriodicIdSize = maxPeriodicIdSize;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#getMaxReferencedElements()
     */
    public long getMaxReferencedElements() {
        return maxReferencedElements;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#setMaxReferencedElements(long)
     */
    public void setMaxReferencedElements(long maxReferencedElements) {
        checkImmutable();
        // Overwrites the previous value outright, and nothing is added to it or compared with
        // maxElementsInRequest.
        this.maxReferencedElements = maxReferencedElements;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#getMaxPeriodicIdsSupported()
     */
    public long getMaxPeriodicIdsSupported() {
        return maxPeriodicIdsSupported;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#setMaxPeriodicIdsSupported(long)
     */
    public void setMaxPeriodicIdsSupported(long maxPeriodicIdsSupported) {
        checkImmutable();
        this.maxPeriodicIdsSupported = maxPeriodicIdsSupported;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#getMemoryAddressParameterLength()
     */
    public List<Long> getMemoryAddressParameterLength() {
        return memoryAddressParameterLength;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#setMemoryAddressParameterLength(java.util.List)
     */
    public void setMemoryAddressParameterLength(List<Long> memoryAddressParameterLength) {
        checkImmutable();
        // Keeps the caller's list itself, so later edits to that list are seen by
        // getMemoryAddressParameterLength.
        this.memoryAddressParameterLength = memoryAddressParameterLength;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#getMemorySizeParameterLength()
     */
    public List<Long> getMemorySizeParameterLength() {
        return memorySizeParameterLength;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#setMemorySizeParameterLength(java.util.List)
     */
    public void setMemorySizeParameterLength(List<Long> memorySizeParameterLength) {
        checkImmutable();
        this.memorySizeParameterLength = memorySizeParameterLength;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#getMemorySizeParameter()
     */
    public List<MemorySizeParameter> getMemorySizeParameter() {
        return memorySizeParameter;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#setMemorySizeParameter(java.util.List)
     */
    public void setMemorySizeParameter(List<MemorySizeParameter> memorySizeParameter) {
        checkImmutable();
        this.memorySizeParameter = memorySizeParameter;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#getId()
     */
    public String getId() {
        return id;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2cSpecificParameters#setId(java.lang.String)
     */
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }

    /**
     * Returns the stored session list, which is null until setSessionRefs runs.
     */
    public List<Session> getSessionRefs() {
        return sessionRefs;
    }

    /**
     * Like the documented setters, runs checkImmutable() before replacing the reference.
     */
    public void setSessionRefs(List<Session> sessionRefs) {
        checkImmutable();
        // The passed list is kept, not copied, so the caller and this object share it.
        this.sessionRefs = sessionRefs;
    }
}
