package com.melbevan.etis.vehicle.beans.evis;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a DTC snapshot.
 */
public class SnapshotPIDList {

    private final List<SnapshotPID> snapshotPIDs = new ArrayList<>();

    public List<SnapshotPID> getSnapshotPIDs() {
        return snapshotPIDs;
    }
}
