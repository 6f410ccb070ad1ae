package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Bs, as read from an ECU's MDX description.
 */
public interface Bs extends MdxObject {

    short getValue();

    void setValue(short value);

    String getId();

    void setId(String id);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
