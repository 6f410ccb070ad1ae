package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element NegativeResponseCodesSupported, as read from an ECU's MDX description.
 */
public interface NegativeResponseCodesSupported extends MdxObject {

    List<NegativeResponseCode> getNegativeResponseCode();

    void setNegativeResponseCode(List<NegativeResponseCode> negativeResponseCode);
}
