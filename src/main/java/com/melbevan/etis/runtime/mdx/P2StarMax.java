package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element P2StarMax, as read from an ECU's MDX description.
 */
public interface P2StarMax extends MdxObject {

    long getValue();

    void setValue(long value);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
