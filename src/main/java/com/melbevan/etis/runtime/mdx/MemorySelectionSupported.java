package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element MemorySelectionSupported, as read from an ECU's MDX description.
 */
public interface MemorySelectionSupported extends MdxObject {

    String getName();

    void setName(String name);

    short getNumber();

    void setNumber(short number);

    String getDescription();

    void setDescription(String description);
}
