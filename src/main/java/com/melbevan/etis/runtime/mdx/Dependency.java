package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Dependency, as read from an ECU's MDX description.
 */
public interface Dependency extends MdxObject {

    String getName();

    void setName(String value);

    String getDescription();

    void setDescription(String value);

    List<DependencyValue> getDependencyValue();

    void setDependencyValue(List<DependencyValue> dependencyValue);

    String getId();

    void setId(String value);
}
