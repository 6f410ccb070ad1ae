/*
 * Orders archive entries by parts of the key file's name split on underscores, comparing the
 * second part and then the third, both descending.
 */
package com.melbevan.fdt.hmi.tools.common.recording;

import com.melbevan.otx.services.user.ArchiveRecordingInfo;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

/**
 * Comparison for VIN numbers
 *
 */
class ArchivesVinComparator implements Comparator<Map.Entry<File, ArchiveRecordingInfo>>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(Map.Entry<File, ArchiveRecordingInfo> entry1, Map.Entry<File, ArchiveRecordingInfo> entry2) {
        // If either entry has no recording files the pair ties, and the file names are not
        // examined.
        if (entry1.getValue().getRecordingFiles().isEmpty() || entry2.getValue().getRecordingFiles().isEmpty()) {
            return 0;
        } else {
            String key1 = entry1.getKey().getName();
            String key2 = entry2.getKey().getName();

            // The key's file name is split on underscores; a missing part compares as empty.
            String[] value1 = key1.split("_");
            String[] value2 = key2.split("_");

            // Arguments are swapped to sort descending: for "A_123_5" against "B_123_7" the second
            // parts tie, then "7".compareTo("5") = 2, so the B entry comes first; parts compare as
            // text, so "9" sorts ahead of "10".
            return part(value2, 1).compareTo(part(value1, 1)) == 0 ? part(value2, 2).compareTo(part(value1, 2)) : part(value2, 1).compareTo(part(value1, 1));
        }
    }

    private static String part(String[] parts, int index) {
        // A missing part becomes "", which is smaller than any non-empty text and so sorts last in
        // this descending order.
        return index < parts.length ? parts[index] : "";
    }
}
