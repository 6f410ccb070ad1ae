package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element DtcStatusBit, as read from an ECU's MDX description.
 */
public interface DtcStatusBit extends MdxObject {

    StatusBitName getName();

    void setName(StatusBitName name);

    byte getNumber();

    void setNumber(byte number);

    String getDescription();

    void setDescription(String description);

    String getId();

    void setId(String iId);
}
