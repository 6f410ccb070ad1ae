package com.melbevan.etis.runtime.mdx;

import java.math.BigInteger;
import java.util.List;

/**
 * MDX model element MaxMsgSize, as read from an ECU's MDX description.
 */
public interface MaxMsgSize extends MdxObject {

    BigInteger getValue();

    void setValue(BigInteger value);

    String getId();

    void setId(String id);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
