package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element EcuName, as read from an ECU's MDX description.
 */
public interface EcuName extends MdxObject {

    String getValue();

    void setValue(String value);

    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);
}
