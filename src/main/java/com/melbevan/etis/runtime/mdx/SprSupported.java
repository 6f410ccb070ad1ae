package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element SprSupported, as read from an ECU's MDX description.
 */
public interface SprSupported extends MdxObject {

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);

    boolean isValue();

    void setValue(boolean value);
}
