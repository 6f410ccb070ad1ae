/*
 * Builds plain-text self-test reports from DTC result objects and returns them as strings.
 * printRevisedTestResults writes a module and test-id header for each DtcList, then appends the
 * block that printRevisedCMDTCsTestResults returns for that list, so each list repeats its own
 * "Test Results" heading. printRevisedCMDTCsTestResults writes one entry per DTCInfo and passes
 * its StringBuilder to printSnapshotDid, which appends the snapshot rows. Null or empty input
 * gives a heading and a "not found" line, not an error.
 */
package com.melbevan.fdt.application.selftest.printresult;

import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.fdt.application.selftest.utils.dtc.DTCUtil;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintResultValues {

    private static final Logger LOG = LoggerFactory.getLogger(PrintResultValues.class);

    /**
     * Private, so the class cannot be instantiated and is used only through its static methods.
     */
    private PrintResultValues() {
    }

    public static String printRevisedCMDTCsTestResults(List<DTCInfo> dtcInfoList) {
        final StringBuilder results = new StringBuilder("\n\n Test Results:- \n----------------------------------------");
        if (null != dtcInfoList && !dtcInfoList.isEmpty()) {
            LOG.debug("Printing the  results object of size = " + dtcInfoList.size());
            for (final DTCInfo dtcInfo : dtcInfoList) {//NOSONAR
                String strDesc = "";
                int dtcnumber;
                final Dtc dtc = dtcInfo.getDtc();
                // The number comes from the attached Dtc when there is one, otherwise from the
                // stored dtcNum. Without a Dtc the description stays empty.
                dtcnumber = (null == dtc) ? dtcInfo.getDtcNum() : dtcInfo.getDtc().getNumber();
                if (null != dtc) {
                    strDesc = dtcInfo.getDtc().getDescription();
                }
                // The number is shown twice: once as the code from DTCUtil and once as four
                // uppercase hex digits, e.g. 4660 gives "(0x1234)".
                results.append("\n\nDTC CODE = " + DTCUtil.convertToPcode(dtcnumber) + String.format(" (0x%04X) ", dtcnumber)
                        + String.format(", Description = %s", strDesc));
                // The failure type is appended only when present, as two uppercase hex digits,
                // e.g. 86 gives "56".
                if ((null != dtcInfo.getFailureType())) {
                    results.append(
                            String.format("Failure type= %02X (%s)", dtcInfo.getFailureType().getNumber(), dtcInfo.getFailureType().getDescription()));
                }
                results.append("\n---------------------------------------------------------------------------------\n");
                // The snapshot table header is written only when the DTC has at least one snapshot
                // entry. A null snapshot list is treated as empty.
                if (null != dtcInfo.getDtcSnapshot() && !dtcInfo.getDtcSnapshot().isEmpty()) {
                    results.append(
                            "\nSnapshot Data:-\n\t\t DID   \t Name/Description                           \t Data               \t Value");
                    printSnapshotDid(results, dtcInfo);
                }//end of snapshot
            }
        } else {
            results.append("\nNo DTCs found !");
        }

        results.append("\n\n");
        return results.toString();
    }


    /**
     * Appends one row per DID that has a signal ID: the DID id as four hex digits, then the name
     * and the value, each padded to 40 characters. DIDs without a signal ID are skipped silently.
     * A snapshot with an empty DID list adds a "No Snapshot data found:" line instead.
     */
    private static void printSnapshotDid(StringBuilder results, DTCInfo dtcInfo) {
        for (final SnapShotDID snapshotDid : dtcInfo.getDtcSnapshot()) {
            if (!snapshotDid.getDidList().isEmpty()) {
                for (final DID did : snapshotDid.getDidList()) {
                    if (did.getSignalID() != null) {
                        results.append(String.format("%n\t\t %04X ", did.getSignalID().getDidId()) + String.format("\t %-40s \t ", did.getName())
                                + String.format("\t %-40s \t ", did.getValue()));
                    }
                }
            } else {
                results.append("\nNo Snapshot data found:");
            }
        }
    }


    /**
     * The same module text is written into every list header; only the test id changes between
     * entries. A null or empty dtcList gives "No Results found !".
     */
    public static String printRevisedTestResults(List<DtcList> dtcList, String module) {
        final StringBuilder results = new StringBuilder("\n\n Selftest Test Results:- \n****************************************");
        if (null != dtcList && !dtcList.isEmpty()) {
            LOG.debug("Printing the test results object of size = {}", dtcList.size());
            for (final DtcList dtcs : dtcList) {
                results.append("\n\n Module : " + module + "\n TestId..." + dtcs.getTestId()
                        + "\n****************************************");
                final List<DTCInfo> dtcInfoList = dtcs.getDtcInfoList();
                results.append(printRevisedCMDTCsTestResults(dtcInfoList));
            }
        } else {
            results.append("\nNo Results found !");
        }

        results.append("\n\n");
        return results.toString();
    }


}
