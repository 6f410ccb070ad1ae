/*
 * Declares get/set pairs for one command parameter, the element listed by CmdRequestParameters and
 * CmdResponseParameters.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element CmdParam, as read from an ECU's MDX description.
 */
public interface CmdParam extends MdxObject {

    String getName();

    void setName(String value);

    String getShortname();

    void setShortname(String value);

    String getDescription();

    void setDescription(String value);

    long getByteSize();

    void setByteSize(long value);

    /**
     * Sits beside getSubField, which is the getter paired with setSubField; this one has no
     * setter.
     */
    List<SubField> getSubFields();

    List<SubField> getSubField();

    void setSubField(List<SubField> subField);

    SequenceOf getSequenceOf();

    void setSequenceOf(SequenceOf sequenceOf);

    String getId();

    void setId(String value);
}
