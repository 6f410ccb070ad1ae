package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Monitors, as read from an ECU's MDX description.
 */
public interface Monitors extends MdxObject {

    List<NamedEntity> getObdmid();

    void setObdmid(List<NamedEntity> obdmid);
}
