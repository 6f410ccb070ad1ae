package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element SnapshotParameters, as read from an ECU's MDX description.
 */
public interface SnapshotParameters extends MdxObject {

    List<SnapshotRecordData> getSnapshotRecordData();

    void setSnapshotRecordData(List<SnapshotRecordData> snapshotRecordData);
}
