package com.melbevan.etis.vehicle.beans.evis;

/**
 * A snapshot or freeze frame of a DTC: its id (the kind of record, for example first or last
 * event), the raw record bytes and its parameters.
 */
public class Snapshot {

    private final String snapshotId;

    private final byte[] snapshotRaw;

    private SnapshotPIDList snapshotPIDList;

    public Snapshot(String snapshotId) {
        this(snapshotId, null);
    }

    public Snapshot(String snapshotId, byte[] snapshotRaw) {
        this.snapshotId = snapshotId;
        this.snapshotRaw = snapshotRaw;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public byte[] getSnapshotRaw() {
        return snapshotRaw;
    }

    public SnapshotPIDList getSnapshotPIDList() {
        return snapshotPIDList;
    }

    public void setSnapshotPIDList(SnapshotPIDList snapshotPIDList) {
        this.snapshotPIDList = snapshotPIDList;
    }
}
