package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DtcFailureTypesSupported, as read from an ECU's MDX description.
 */
public interface DtcFailureTypesSupported extends MdxObject {

    List<DtcFailureType> getDtcFailureType();

    void setDtcFailureType(List<DtcFailureType> dtcFailureType);
}
