package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element AgingCounter, as read from an ECU's MDX description.
 */
public interface AgingCounter extends MdxObject {

    DtcExtendedDataRecord getEdrRef();

    void setEdrRef(DtcExtendedDataRecord edrRef);
}
