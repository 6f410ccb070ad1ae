package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element FunctionalAddressingSupported, as read from an ECU's MDX description.
 */
public interface FunctionalAddressingSupported extends MdxObject {

    boolean isValue();

    void setValue(boolean value);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
