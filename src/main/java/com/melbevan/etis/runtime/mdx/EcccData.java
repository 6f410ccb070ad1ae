package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element EcccData, as read from an ECU's MDX description.
 */
public interface EcccData extends MdxObject {

    List<EcccParamNumber> getEcccParamNumber();

    void setEcccParamNumber(List<EcccParamNumber> ecccParamNumber);
}
