package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element NCrTimeout, as read from an ECU's MDX description.
 */
public interface NCrTimeout extends MdxObject {

    long getValue();

    void setValue(long value);

    String getId();

    void setId(String id);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
