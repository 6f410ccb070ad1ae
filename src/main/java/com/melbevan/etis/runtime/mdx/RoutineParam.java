/*
 * Describes one parameter of a routine request or response: names, a description, a byte size, and
 * an inner layout given as SubField lists and a SequenceOf.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element RoutineParam, as read from an ECU's MDX description.
 */
public interface RoutineParam extends MdxObject {

    String getName();

    void setName(String name);

    String getShortname();

    void setShortname(String shortname);

    String getDescription();

    void setDescription(String description);

    long getByteSize();

    void setByteSize(long byteSize);

    /**
     * getSubFields and getSubField both return List<SubField>, and there is only the one setter,
     * setSubField. The interface does not say how the two getters relate.
     */
    List<SubField> getSubFields();

    List<SubField> getSubField();

    void setSubField(List<SubField> subField);

    SequenceOf getSequenceOf();

    void setSequenceOf(SequenceOf sequenceOf);

    String getId();

    void setId(String id);
}
