package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Cdid, as read from an ECU's MDX description.
 */
public interface Cdid extends MdxObject {

    int getNumber();

    void setNumber(int number);

    List<CdpMsb> getCdpMsb();

    void setCdpMsb(List<CdpMsb> cdpMsb);

    String getId();

    void setId(String id);
}
