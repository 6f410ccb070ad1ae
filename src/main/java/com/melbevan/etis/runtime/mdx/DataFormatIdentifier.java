package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element DataFormatIdentifier, as read from an ECU's MDX description.
 */
public interface DataFormatIdentifier extends MdxObject {

    String getName();

    void setName(String value);

    short getNumber();

    void setNumber(short value);

    String getDescription();

    void setDescription(String value);
}
