package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element SequenceOf, as read from an ECU's MDX description.
 */
public interface SequenceOf extends MdxObject {

    long getSequenceMin();

    void setSequenceMin(long sequenceMin);

    long getSequenceMax();

    void setSequenceMax(long sequenceMax);

    List<SubField> getSubField();

    List<SubField> getSubFields();

    void setSubField(List<SubField> subField);

    String getId();

    void setId(String id);
}
