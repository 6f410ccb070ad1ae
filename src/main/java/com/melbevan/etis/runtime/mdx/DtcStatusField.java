package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element DtcStatusField, as read from an ECU's MDX description.
 */
public interface DtcStatusField extends MdxObject {

    String getName();

    void setName(String name);

    short getMask();

    void setMask(short mask);

    short getValue();

    void setValue(short value);

    String getDescription();

    void setDescription(String description);

    String getId();

    void setId(String id);
}
