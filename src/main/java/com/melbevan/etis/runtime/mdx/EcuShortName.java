package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element EcuShortName, as read from an ECU's MDX description.
 */
public interface EcuShortName extends MdxObject {

    String getValue();

    void setValue(String value);

    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);
}
