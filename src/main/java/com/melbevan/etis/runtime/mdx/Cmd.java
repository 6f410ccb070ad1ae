/*
 * Declares get/set pairs for one command of an MDX description: its naming, number, description,
 * byte size, type, access parameters, sub fields, audience, dependencies and id.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Cmd, as read from an ECU's MDX description.
 */
public interface Cmd extends MdxObject {

    String getName();

    void setName(String value);

    String getShortname();

    void setShortname(String value);

    int getNumber();

    void setNumber(int value);

    String getDescription();

    void setDescription(String value);

    long getByteSize();

    void setByteSize(long value);

    CmdType getCmdType();

    void setCmdType(CmdType value);

    CmdAccessParameters getAccessParameters();

    void setAccessParameters(CmdAccessParameters value);

    /**
     * Declared alongside getSubField, which is the getter paired with setSubField; this one has no
     * setter of its own.
     */
    List<SubField> getSubFields();

    List<SubField> getSubField();

    void setSubField(List<SubField> subField);

    String getAudience();

    void setAudience(String value);

    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);

    String getId();

    void setId(String value);
}
