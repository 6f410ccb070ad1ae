package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element DtcFailureType, as read from an ECU's MDX description.
 */
public interface DtcFailureType extends MdxObject {

    short getNumber();

    void setNumber(short iNumber);

    String getDescription();

    void setDescription(String iDescription);

    String getId();

    void setId(String iId);
}
