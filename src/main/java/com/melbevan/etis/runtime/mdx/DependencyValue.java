package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DependencyValue, as read from an ECU's MDX description.
 */
public interface DependencyValue extends MdxObject {

    Object getGroup();

    void setGroup(Object value);

    List<DepValue> getDepValue();

    void setDepValue(List<DepValue> value);

    List<DepRange> getDepRange();

    void setDepRange(List<DepRange> value);
}
