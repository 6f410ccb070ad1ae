package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Service2fSpecificParameters, as read from an ECU's MDX description.
 */
public interface Service2fSpecificParameters extends MdxObject {

    List<IoControlParameter> getIoControlParameter();

    void setIoControlParameter(List<IoControlParameter> ioControlParameter);

    String getId();

    void setId(String id);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
