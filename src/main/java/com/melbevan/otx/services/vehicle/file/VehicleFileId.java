package com.melbevan.otx.services.vehicle.file;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names a stored vehicle file: the vehicle (none for files kept without a selected vehicle), when
 * it was made, what it holds and which tool made it, its number among the recordings and whether it
 * is deleted. Its file name is "VIN_yyyyMMdd_HHmmss+zone_N.&lt;tool prefix&gt;&lt;extension&gt;", with a
 * trailing "_" once deleted.
 */
public class VehicleFileId {

    private static final Pattern FILE_NAME =
            Pattern.compile("(\\w*?)_(\\d{8}_\\d{6})([+-]\\d{4})?_?\\D*?(\\d*)\\.(\\w)(\\w+?)(_?)");

    private final Integer sequenceNumber;

    private final String extension;

    private final boolean deleted;

    private final String vin;

    private final Date date;

    private final VehicleFileType fileType;

    private final ToolType toolType;

    public VehicleFileId(String vin, Date date, VehicleFileType fileType, ToolType toolType) {
        this(vin, date, fileType, toolType, 0);
    }

    public VehicleFileId(String vin, Date date, VehicleFileType fileType, ToolType toolType, int sequenceNumber) {
        this.vin = vin;
        this.date = date;
        this.fileType = fileType;
        this.toolType = toolType;
        this.sequenceNumber = sequenceNumber;
        this.extension = extensionOf(fileType);
        this.deleted = false;
    }

    /**
     * The id a file name stands for.
     *
     * @throws IllegalArgumentException when the name is not a vehicle file's name
     */
    public VehicleFileId(String fileName) {
        Matcher matcher = FILE_NAME.matcher(fileName);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not a vehicle file name: " + fileName);
        }
        try {
            String zone = matcher.group(3);
            this.date = zone == null ? new SimpleDateFormat("yyyyMMdd_HHmmss").parse(matcher.group(2))
                    : new SimpleDateFormat("yyyyMMdd_HHmmssZ").parse(matcher.group(2) + zone);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a vehicle file name: " + fileName, e);
        }
        this.vin = matcher.group(1).isEmpty() ? null : matcher.group(1);
        this.sequenceNumber = matcher.group(4).isEmpty() ? 0 : Integer.valueOf(matcher.group(4));
        this.toolType = ToolType.from(matcher.group(5));
        this.extension = matcher.group(6);
        this.deleted = !matcher.group(7).isEmpty();
        this.fileType = "json".equals(extension) ? VehicleFileType.REC_META
                : "info".equals(extension) ? VehicleFileType.COMMENT
                        : "png".equals(extension) ? VehicleFileType.SCREEN_CAPTURE : VehicleFileType.REC_VEHICLE;
    }

    private static String extensionOf(VehicleFileType fileType) {
        switch (fileType) {
        case REC_META:
            return "json";
        case COMMENT:
            return "info";
        case SCREEN_CAPTURE:
            return "png";
        default:
            return "rec";
        }
    }

    public Integer getSequenceNumber() {
        return sequenceNumber;
    }

    public boolean isDeleted() {
        return deleted;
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

    /** The file name, for example "1FTEX1EP5GKF00000_20240102_030405+0000_3.djson". */
    public String getFileName() {
        return (vin == null ? "" : vin) + "_" + new SimpleDateFormat("yyyyMMdd_HHmmssZ").format(date) + "_"
                + sequenceNumber + "." + toolType.getExtensionPrefix() + extension + (deleted ? "_" : "");
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VehicleFileId)) {
            return false;
        }
        VehicleFileId other = (VehicleFileId) obj;
        return Objects.equals(vin, other.vin) && Objects.equals(date, other.date) && fileType == other.fileType
                && toolType == other.toolType && Objects.equals(sequenceNumber, other.sequenceNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vin, date, fileType, toolType, sequenceNumber);
    }

    /** Whether the name is a vehicle file's name. */
    public static boolean isVehicleFileName(String fileName) {
        return FILE_NAME.matcher(fileName).matches();
    }

    /** Whether the other file belongs to the same recording: same vehicle, time, tool and number. */
    public boolean isRelated(VehicleFileId other) {
        return Objects.equals(vin, other.vin) && Objects.equals(date, other.date) && toolType == other.toolType
                && Objects.equals(sequenceNumber, other.sequenceNumber);
    }
}
