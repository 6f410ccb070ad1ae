package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element PhysicalAddressingSupported, as read from an ECU's MDX description.
 */
public interface PhysicalAddressingSupported extends MdxObject {

    boolean isValue();

    void setValue(boolean value);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
