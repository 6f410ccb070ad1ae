package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element JlrvcParmNumber, as read from an ECU's MDX description.
 */
public interface JlrvcParmNumber extends MdxObject {

    long getNumber();

    void setNumber(long number);

    List<SubParmMsb> getSubParmMsb();

    void setSubParmMsb(List<SubParmMsb> subParmMsb);

    String getId();

    void setId(String id);
}
