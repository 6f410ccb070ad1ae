/*
 * Holds the snapshots in one final list. The getter hands out that same list, so callers fill it
 * directly.
 */
package com.melbevan.etis.vehicle.beans.evis;

import java.util.ArrayList;
import java.util.List;

/**
 * The snapshots of a DTC.
 */
public class SnapshotList {

    private final List<Snapshot> snapshots = new ArrayList<>();

    public List<Snapshot> getSnapshots() {
        return snapshots;
    }
}
