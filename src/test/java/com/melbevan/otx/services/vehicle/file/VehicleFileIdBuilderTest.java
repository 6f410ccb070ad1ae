package com.melbevan.otx.services.vehicle.file;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Ids derived from the id of a recording, such as its comment file's.
 */
public class VehicleFileIdBuilderTest {

    @Test
    public void theCommentOfALaterRecordingBelongsToThatRecording() {
        VehicleFileId recording = new VehicleFileId("1FTEX1EP5GKF00000_20240102_030405+0000_3.drec");

        VehicleFileId comment = new VehicleFileIdBuilder(recording).setFileType(VehicleFileType.COMMENT).create();

        assertTrue(comment.isRelated(recording));
    }
}
