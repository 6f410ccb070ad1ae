package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element P2Max, as read from an ECU's MDX description.
 */
public interface P2Max extends MdxObject {

    long getValue();

    void setValue(long value);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
