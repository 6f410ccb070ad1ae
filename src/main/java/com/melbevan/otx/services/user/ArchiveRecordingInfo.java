/*
 * A mutable bean for one archive entry; DefaultUserService writes and reads lists of it in the
 * archive folder's metadata.json with Jackson.
 */
package com.melbevan.otx.services.user;

import java.io.File;
import java.util.List;

/**
 * The recording files of one vehicle to be archived, with a comment.
 */
public class ArchiveRecordingInfo {

    private String vin;
    private String comment;
    private List<File> recordingFiles;

    /**
     * The no-argument constructor and setters let Jackson rebuild entries when metadata.json is
     * read.
     */
    public ArchiveRecordingInfo() {
    }

    public ArchiveRecordingInfo(String vin, String comment, List<File> recordingFiles) {
        this.vin = vin;
        this.comment = comment;
        this.recordingFiles = recordingFiles;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<File> getRecordingFiles() {
        return recordingFiles;
    }

    public void setRecordingFiles(List<File> recordingFiles) {
        this.recordingFiles = recordingFiles;
    }

    /** The description of the archive: its comment. */
    public String getDescription() {
        // Jackson also writes this getter as a description property; on reading, having no setter,
        // it is ignored because the mapper skips unknown properties.
        return comment;
    }
}
