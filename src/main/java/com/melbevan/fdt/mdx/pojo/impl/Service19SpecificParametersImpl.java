/*
 * Holds a byte in dtcFormatIdentifierSupported, a list of MemorySelectionSupported entries, an id
 * and a list of sessions. The four setters each call the inherited checkImmutable() before
 * assigning. The getters return the stored values, and list references are shared rather than
 * copied. Unset lists read as null and the byte reads as 0.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.MemorySelectionSupported;
import com.melbevan.etis.runtime.mdx.Service19SpecificParameters;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

/**
 * Implementation of the interface
 */
public class Service19SpecificParametersImpl extends AbstractMdxObject implements Service19SpecificParameters {
    
    private static final long serialVersionUID = -2976360741691774248L;
    
    /**
     * Java bytes are signed, so a caller passing (byte) 0xF0 stores -16 and reads -16 back;
     * getDtcFormatIdentifierSupported() & 0xFF recovers 240 as an unsigned value.
     */
    private byte dtcFormatIdentifierSupported;
    private List<MemorySelectionSupported> memorySelectionSupported;
    private String id;
    private List<Session> sessionRefs;
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service19SpecificParameters#getDtcFormatIdentifierSupported()
     */
    public byte getDtcFormatIdentifierSupported() {
        return dtcFormatIdentifierSupported;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service19SpecificParameters#setDtcFormatIdentifierSupported(byte)
     */
    public void setDtcFormatIdentifierSupported(byte dtcFormatIdentifierSupported) {
        checkImmutable();
        // Assigned as is with no range check, so every one of the 256 byte values is accepted.
        this.dtcFormatIdentifierSupported = dtcFormatIdentifierSupported;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service19SpecificParameters#getMemorySelectionSupported()
     */
    public List<MemorySelectionSupported> getMemorySelectionSupported() {
        return memorySelectionSupported;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service19SpecificParameters#setMemorySelectionSupported(java.util.List)
     */
    public void setMemorySelectionSupported(List<MemorySelectionSupported> memorySelectionSupported) {
        checkImmutable();
        // The caller's list object itself is stored, so adding to it afterwards also changes what
        // getMemorySelectionSupported returns.
        this.memorySelectionSupported = memorySelectionSupported;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service19SpecificParameters#getId()
     */
    public String getId() {
        return id;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service19SpecificParameters#setId(java.lang.String)
     */
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service19SpecificParameters#getSessionRefs()
     */
    public List<Session> getSessionRefs() {
        return sessionRefs;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service19SpecificParameters#setSessionRefs(java.util.List)
     */
    public void setSessionRefs(List<Session> sessionRefs) {
        checkImmutable();
        this.sessionRefs = sessionRefs;
    }
}
