package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element DtcSnapshotRecord, as read from an ECU's MDX description.
 */
public interface DtcSnapshotRecord extends MdxObject {

    short getNumber();

    void setNumber(short number);

    String getDescription();

    void setDescription(String description);

    String getId();

    void setId(String id);
}
