/*
 * Holds one snapshot record's supported DIDs, its samples per record, a description, an id and a
 * DtcSnapshotRecord reference. SnapshotParameters keeps a list of these records.
 */
package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element SnapshotRecordData, as read from an ECU's MDX description.
 */
public interface SnapshotRecordData extends MdxObject {

    DidsSupportedBySnapshot getDidsSupportedBySnapshot();

    void setDidsSupportedBySnapshot(DidsSupportedBySnapshot didsSupportedBySnapshot);

    long getSamplesSnapshotDataPerRecord();

    void setSamplesSnapshotDataPerRecord(long samplesSnapshotDataPerRecord);

    String getDescription();

    void setDescription(String description);

    String getId();

    void setId(String id);

    /**
     * The reference is returned as a DtcSnapshotRecord object, not as an id string.
     */
    DtcSnapshotRecord getSnapshotRef();

    void setSnapshotRef(DtcSnapshotRecord snapshotRef);
}
