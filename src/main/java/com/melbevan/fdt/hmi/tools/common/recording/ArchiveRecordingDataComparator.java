/*
 * Chains several comparators over file-to-archive-info entries: the first one that reports a
 * difference decides the order, and later ones only break ties.
 */
package com.melbevan.fdt.hmi.tools.common.recording;

import com.melbevan.otx.services.user.ArchiveRecordingInfo;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Comparison of multiple {@link Comparator} criteria
 *
 *
 */
class ArchiveRecordingDataComparator implements Comparator<Map.Entry<File, ArchiveRecordingInfo>>, Serializable {
    private static final long serialVersionUID = 1L;
    private List<Comparator<Map.Entry<File, ArchiveRecordingInfo>>> listComparators;

    @SafeVarargs
    public ArchiveRecordingDataComparator(Comparator<Map.Entry<File, ArchiveRecordingInfo>>... comparators) {
        // Arrays.asList wraps the varargs array in a fixed-size list, keeping the caller's order
        // of precedence.
        this.listComparators = Arrays.asList(comparators);
    }

    @Override
    public int compare(Map.Entry<File, ArchiveRecordingInfo> entry1, Map.Entry<File, ArchiveRecordingInfo> entry2) {
        for (Comparator<Map.Entry<File, ArchiveRecordingInfo>> comparator : listComparators) {
            int result = comparator.compare(entry1, entry2);
            if (result != 0) {
                return result;
            }
        }
        // Reached when every comparator ties, or at once when none were given, so the pair
        // compares equal.
        return 0;
    }
}
