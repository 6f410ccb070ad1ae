package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.selftest.common.PidTestData;
import com.melbevan.fdt.hmi.selftest.common.SnapshotTestData;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;

import java.util.ArrayList;
import java.util.List;

/**
 * Selftest snapshot/freeze frame config pojo.
 */
public class SelftestToDlConfig {

    /**
     * nodeAddress field.
     */
    private String nodeAddress;

    /**
     * SS/FF field.
     */
    private String type;
    /**
     * Supported pids of the selected snapshot or freeze frame.
     */
    private List<PidTestData> pidsList = new ArrayList<>();
    /**
     * Pid to exclude.
     */
    private static String excludePid = "Time Since Set";

    /**
     * Gets nodeaddress.
     *
     * @return nodeAddress String
     */
    public String getNodeAddress() {
        return nodeAddress;
    }

    /**
     * Gets the type SS/FF.
     *
     * @return type String
     */
    public String getType() {
        return type;
    }

    /**
     * Gets pids list.
     *
     * @return pidsList List
     */
    public List<PidTestData> getPidsList() {
        return pidsList;
    }

    /**
     * Parameterised constructor.
     *
     * @param dtcData        SortModuleTestData
     * @param snapshotOrFFId snapshot or FF id as string.
     */
    public SelftestToDlConfig(SortModuleTestData dtcData, String snapshotOrFFId) {
        nodeAddress = dtcData.getModuleNodeAddress();
        // getSnapshots must not return null, since the loop below dereferences it.
        List<SnapshotTestData> snapshots = dtcData.getSnapshots();
        for (SnapshotTestData snapshotTestData : snapshots) {
            // Matching ignores case. A null snapshotOrFFId never matches, which leaves type null
            // and the pid list empty.
            if (snapshotTestData.getId().equalsIgnoreCase(snapshotOrFFId)) {
                // The type is derived from the requested id and the prefix check is
                // case-sensitive. "Snapshot 1" gives "SS", while "snapshot 1" still matches the id
                // but gives "FF".
                type = snapshotOrFFId.startsWith("Snapshot") ? "SS" : "FF";
                for (PidTestData pid : snapshotTestData.getPids()) {
                    // Unsupported pids are dropped, and so is the "Time Since Set" pid in any
                    // letter case.
                    if (pid.isSupported() && !pid.getName().equalsIgnoreCase(excludePid)) {
                        pidsList.add(pid);
                    }
                }
                // Only the first matching snapshot is used. With no match, type stays null and
                // pidsList stays empty.
                break;
            }
        }
    }
}
