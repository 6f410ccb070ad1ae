package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element IoControlParameter, as read from an ECU's MDX description.
 */
public interface IoControlParameter extends MdxObject {

    String getName();

    void setName(String name);

    byte getNumber();

    void setNumber(byte number);

    String getDescription();

    void setDescription(String description);

    String getId();

    void setId(String id);
}
