package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element NegativeResponseCodes, as read from an ECU's MDX description.
 */
public interface NegativeResponseCodes extends MdxObject {

    List<Nrc> getNrc();

    void setNrc(List<Nrc> nrc);
}
