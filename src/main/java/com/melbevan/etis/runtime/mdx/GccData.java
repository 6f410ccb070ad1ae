package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element GccData, as read from an ECU's MDX description.
 */
public interface GccData extends MdxObject {

    List<Cdid> getCdid();

    void setCdid(List<Cdid> cdid);
}
