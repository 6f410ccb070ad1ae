/*
 * Holds a DTC format identifier byte, a list of MemorySelectionSupported, an id and Session
 * references.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Service19SpecificParameters, as read from an ECU's MDX description.
 */
public interface Service19SpecificParameters extends MdxObject {

    /**
     * A Java byte is signed, so a stored 0x80 reads as -128. The expression value & 0xFF gives 128
     * when the unsigned value is needed.
     */
    byte getDtcFormatIdentifierSupported();

    void setDtcFormatIdentifierSupported(byte dtcFormatIdentifierSupported);

    List<MemorySelectionSupported> getMemorySelectionSupported();

    void setMemorySelectionSupported(List<MemorySelectionSupported> memorySelectionSupported);

    String getId();

    void setId(String id);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
