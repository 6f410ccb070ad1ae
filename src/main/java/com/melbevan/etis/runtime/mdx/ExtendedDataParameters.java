package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element ExtendedDataParameters, as read from an ECU's MDX description.
 */
public interface ExtendedDataParameters extends MdxObject {

    List<DtcExtendedDataRecord> getEdrRefs();

    void setEdrRefs(List<DtcExtendedDataRecord> edrRefs);
}
