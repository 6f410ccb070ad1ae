package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element SubParmMsb, as read from an ECU's MDX description.
 */
public interface SubParmMsb extends MdxObject {

    long getValue();

    void setValue(long value);

    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);

    String getId();

    void setId(String id);
}
