/*
 * Defines one extended data record: a number, a name and short name, a description, a byte size
 * and its sub-fields, all identified by an id. ExtendedDataParameters.getEdrRefs holds lists of
 * this type.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DtcExtendedDataRecord, as read from an ECU's MDX description.
 */
public interface DtcExtendedDataRecord extends MdxObject {

    String getName();

    void setName(String name);

    String getShortname();

    void setShortname(String shortname);

    short getNumber();

    void setNumber(short number);

    String getDescription();

    void setDescription(String description);

    long getByteSize();

    void setByteSize(long byteSize);

    List<SubField> getSubField();

    void setSubField(List<SubField> subField);

    String getId();

    void setId(String id);
}
