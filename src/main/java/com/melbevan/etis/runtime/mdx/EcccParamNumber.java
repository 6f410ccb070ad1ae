package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element EcccParamNumber, as read from an ECU's MDX description.
 */
public interface EcccParamNumber extends MdxObject {

    long getValue();

    void setValue(long value);

    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);

    String getId();

    void setId(String id);
}
