package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element NamedEntity, as read from an ECU's MDX description.
 */
public interface NamedEntity extends MdxObject {

    int getNumber();

    void setNumber(int number);

    String getName();

    void setName(String name);

    String getShortname();

    void setShortname(String shortname);

    String getDescription();

    void setDescription(String description);

    String getId();

    void setId(String id);
}
