/*
 * Orders archive entries by the recording tool type taken from the name of each entry's first
 * recording file.
 */
package com.melbevan.fdt.hmi.tools.common.recording;

import com.melbevan.otx.services.user.ArchiveRecordingInfo;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

/**
 * Comparison for recording tool types
 *
 */
class ArchivesToolTypeComparator implements Comparator<Map.Entry<File, ArchiveRecordingInfo>>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(Map.Entry<File, ArchiveRecordingInfo> entry1, Map.Entry<File, ArchiveRecordingInfo> entry2) {
        // Entries without recording files sort before all others and compare equal to each other.
        boolean empty1 = entry1.getValue().getRecordingFiles().isEmpty();
        boolean empty2 = entry2.getValue().getRecordingFiles().isEmpty();
        if (empty1 || empty2) {
            // For an empty entry against a non-empty one this is Boolean.compare(false, true) =
            // -1, so the empty entry sorts first; two empty entries give 0.
            return Boolean.compare(!empty1, !empty2);
        } else {
            // Only the first recording file's name decides the tool type; the two types are then
            // compared as plain strings.
            String toolType1 = RecordingUtils.getRecordingToolType(entry1.getValue().getRecordingFiles().get(0)
                    .getName());
            String toolType2 = RecordingUtils.getRecordingToolType(entry2.getValue().getRecordingFiles().get(0)
                    .getName());
            return toolType1.compareTo(toolType2);
        }
    }
}
