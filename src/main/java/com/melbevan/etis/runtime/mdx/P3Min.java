package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element P3Min, as read from an ECU's MDX description.
 */
public interface P3Min extends MdxObject {

    long getValue();

    void setValue(long value);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
