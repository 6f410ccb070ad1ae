package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element S3ServerTimeout, as read from an ECU's MDX description.
 */
public interface S3ServerTimeout extends MdxObject {

    long getValue();

    void setValue(long value);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
