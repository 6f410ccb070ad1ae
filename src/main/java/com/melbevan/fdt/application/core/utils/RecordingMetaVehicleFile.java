package com.melbevan.fdt.application.core.utils;

import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

/**
 * A recording as the playback lists show it: the vehicle file holding its metadata and, once
 * read, the metadata itself. Recordings sort by when their files were made, then by file name.
 */
public class RecordingMetaVehicleFile implements Comparable<RecordingMetaVehicleFile> {

    private final VehicleFile vehicleFile;
    private RecordingMetadata metaData;

    public RecordingMetaVehicleFile(final VehicleFile vehicleFile, final RecordingMetadata metaData) {
        this.vehicleFile = vehicleFile;
        this.metaData = metaData;
    }

    public VehicleFile getVehicleFile() {
        return vehicleFile;
    }

    /** @return the metadata, or null while only the file is known */
    public RecordingMetadata getMetaData() {
        return metaData;
    }

    public void setMetaData(final RecordingMetadata metaData) {
        this.metaData = metaData;
    }

    @Override
    public int hashCode() {
        return vehicleFile == null ? 0 : vehicleFile.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof RecordingMetaVehicleFile)) {
            return false;
        }
        final RecordingMetaVehicleFile other = (RecordingMetaVehicleFile) obj;
        return vehicleFile == null ? other.vehicleFile == null && metaData == other.metaData
                : vehicleFile.equals(other.vehicleFile);
    }

    @Override
    public int compareTo(final RecordingMetaVehicleFile other) {
        final VehicleFileId id = vehicleFile.getVehicleFileId();
        final VehicleFileId otherId = other.vehicleFile.getVehicleFileId();
        final int byDate = id.getDate().compareTo(otherId.getDate());
        return byDate != 0 ? byDate : id.getFileName().compareTo(otherId.getFileName());
    }
}
