package com.melbevan.otx.services.vehicle.file;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * Names a stored vehicle file: the vehicle (none for files kept without a selected vehicle), when
 * it was made, what it holds and which tool made it.
 */
public class VehicleFileId {

    private final String vin;

    private final Date date;

    private final VehicleFileType fileType;

    private final ToolType toolType;

    public VehicleFileId(String vin, Date date, VehicleFileType fileType, ToolType toolType) {
        this.vin = vin;
        this.date = date;
        this.fileType = fileType;
        this.toolType = toolType;
    }

    public VehicleFileId(Date date, VehicleFileType fileType, ToolType toolType) {
        this(null, date, fileType, toolType);
    }

    public String getVin() {
        return vin;
    }

    public Date getDate() {
        return date;
    }

    public VehicleFileType getFileType() {
        return fileType;
    }

    public ToolType getToolType() {
        return toolType;
    }

    /** The file name: tool, type and time, for example "NONE_SCREEN_CAPTURE_20240102_030405". */
    public String getFileName() {
        return toolType + "_" + fileType + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VehicleFileId)) {
            return false;
        }
        VehicleFileId other = (VehicleFileId) obj;
        return Objects.equals(vin, other.vin) && Objects.equals(date, other.date) && fileType == other.fileType
                && toolType == other.toolType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(vin, date, fileType, toolType);
    }
}
