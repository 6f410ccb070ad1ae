package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element Note, as read from an ECU's MDX description.
 */
public interface Note extends MdxObject {

    long getNumber();

    void setNumber(long number);

    String getName();

    void setName(String name);

    Date getDate();

    void setDate(Date date);

    String getOriginator();

    void setOriginator(String originator);

    String getDescription();

    void setDescription(String description);

    String getId();

    void setId(String id);
}
