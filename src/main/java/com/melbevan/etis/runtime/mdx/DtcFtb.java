package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element DtcFtb, as read from an ECU's MDX description.
 */
public interface DtcFtb extends MdxObject {

    DtcFailureType getFailureRef();

    void setFailureRef(DtcFailureType failureRef);
}
