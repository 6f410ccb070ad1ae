/*
 * Holds two lists of DataFormatIdentifiersSupported entries, four long lengths, an id and a list
 * of sessions. Fields with the 1 suffix are stored separately from their unsuffixed namesakes,
 * each with its own getter and setter, so setting one never changes the other. Every setter calls
 * the inherited checkImmutable() before writing, and every getter returns the field as stored.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DataFormatIdentifiersSupported;
import com.melbevan.etis.runtime.mdx.Service34SpecificParameters;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

/**
 * Implementation of the interface
 */
public class Service34SpecificParametersImpl extends AbstractMdxObject implements Service34SpecificParameters {

    private static final long serialVersionUID = -2320342322752766765L;

    /**
     * Paired with dataFormatIdentifiersSupported1 by name only: calling
     * setDataFormatIdentifiersSupported(a) and then getDataFormatIdentifiersSupported1() still
     * returns null if that field was never set.
     */
    private List<DataFormatIdentifiersSupported> dataFormatIdentifiersSupported;
    /**
     * Unlike the List<Long> fields of the same name in Service23SpecificParametersImpl and
     * Service2cSpecificParametersImpl, these lengths are single primitive longs, so they are 0
     * until set and never null.
     */
    private long memoryAddressParameterLength;
    private long memorySizeParameterLength;
    /**
     * Independent of memoryAddressParameterLength, so setting one leaves the other at its old
     * value, or 0 if it was never written.
     */
    private long memoryAddressParameterLength1;
    private List<DataFormatIdentifiersSupported> dataFormatIdentifiersSupported1;
    /**
     * Likewise separate from memorySizeParameterLength, with its own setter and a default of 0.
     */
    private long memorySizeParameterLength1;
    private String id;
    private List<Session> sessionRefs;

    /**
     * @see com.melbevan.etis.runtime.mdx.Service34SpecificParameters#getDataFormatIdentifiersSupported()
     */
    public List<DataFormatIdentifiersSupported> getDataFormatIdentifiersSupported() {
        return dataFormatIdentifiersSupported;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service34SpecificParameters#setDataFormatIdentifiersSupported(java.util.List)
     */
    public void setDataFormatIdentifiersSupported(
            List<DataFormatIdentifiersSupported> dataFormatIdentifiersSupported) {
        checkImmutable();
        // The caller's list is stored itself, not copied, so later edits to it show through the
        // getter.
        this.dataFormatIdentifiersSupported = dataFormatIdentifiersSupported;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service34SpecificParameters#getMemoryAddressParameterLength()
     */
    public long getMemoryAddressParameterLength() {
        return memoryAddressParameterLength;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service34SpecificParameters#setMemoryAddressParameterLength(long)
     */
    public void setMemoryAddressParameterLength(long memoryAddressParameterLength) {
        checkImmutable();
        // Accepts any long, negatives included, with no range check.
        this.memoryAddressParameterLength = memoryAddressParameterLength;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service34SpecificParameters#getMemorySizeParameterLength()
     */
    public long getMemorySizeParameterLength() {
        return memorySizeParameterLength;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service34SpecificParameters#setMemorySizeParameterLength(long)
     */
    public void setMemorySizeParameterLength(long memorySizeParameterLength) {
        checkImmutable();
        this.memorySizeParameterLength = memorySizeParameterLength;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service34SpecificParameters#getMemoryAddressParameterLength1()
     */
    public long getMemoryAddressParameterLength1() {
        return memoryAddressParameterLength1;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service34SpecificParameters#setMemoryAddressParameterLength1(long)
     */
    public void setMemoryAddressParameterLength1(long memoryAddressParameterLength1) {
        checkImmutable();
        // Writes only the suffixed field, so a value of 4 here leaves memoryAddressParameterLength
        // unchanged.
        this.memoryAddressParameterLength1 = memoryAddressParameterLength1;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service34SpecificParameters#getDataFormatIdentifiersSupported1()
     */
    public List<DataFormatIdentifiersSupported> getDataFormatIdentifiersSupported1() {
        return dataFormatIdentifiersSupported1;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service34SpecificParameters#setDataFormatIdentifiersSupported1(java.util.List)
     */
    public void setDataFormatIdentifiersSupported1(
            List<DataFormatIdentifiersSupported> dataFormatIdentifiersSupported1) {
        checkImmutable();
        // Kept in its own field, so dataFormatIdentifiersSupported is not touched by this call.
        this.dataFormatIdentifiersSupported1 = dataFormatIdentifiersSupported1;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service34SpecificParameters#getMemorySizeParameterLength1()
     */
    public long getMemorySizeParameterLength1() {
        return memorySizeParameterLength1;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service34SpecificParameters#setMemorySizeParameterLength1(long)
     */
    public void setMemorySizeParameterLength1(long memorySizeParameterLength1) {
        checkImmutable();
        this.memorySizeParameterLength1 = memorySizeParameterLength1;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service34SpecificParameters#getId()
     */
    public String getId() {
        return id;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service34SpecificParameters#setId(java.lang.String)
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
     * Follows the same guard-then-assign order as the documented setters.
     */
    public void setSessionRefs(List<Session> sessionRefs) {
        checkImmutable();
        // The reference is kept as given, so the caller and this object share one list.
        this.sessionRefs = sessionRefs;
    }
}
