package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DtcSnapshotSupported, as read from an ECU's MDX description.
 */
public interface DtcSnapshotSupported extends MdxObject {

    List<DtcSnapshotRecord> getDtcSnapshotRecord();

    void setDtcSnapshotRecord(List<DtcSnapshotRecord> dtcSnapshotRecord);
}
