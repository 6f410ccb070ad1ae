/*
 * Answers small questions about the running application and vehicle, and pulls recent lines from
 * the comms log. The three ID checks share one rule. An empty ID falls back to the procUid of the
 * current baton owner, fetched through the command invoker. The ID is then compared against fixed
 * IDs. checkIgnitionLevel and checkVehicleFuelType only read state the caller hands in.
 * extractCommsLog reads the log file under the installation directory and filters it by
 * application ID.
 */
package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.comms.IgnitionState;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for Applications.
 */
public class ApplicationUtil {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationUtil.class);

    /**
     * Returns the baton owner's procUid, or an empty string when there is no owner or the owner
     * carries no application, so callers can compare the result without a null check.
     */
    public static String getGNumFromBaton() {
        String batonGNum = "";
        // get baton owner
        BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
        if (batonOwner != null && batonOwner.getApplication() != null) {
            batonGNum = batonOwner.getApplication().getProcUid();
        }
        return batonGNum;
    }

    /**
     * applicationID must not be null. An empty string lets the baton owner decide, and an empty
     * result from getGNumFromBaton matches neither ID, so the answer is false.
     */
    public static boolean checkApp(String applicationID) {
        //If procUid is empty then get it using Baton class.
        if (applicationID.isEmpty()) {
            String gNumFromBaton = getGNumFromBaton();
            return gNumFromBaton.equals("G1840660") || gNumFromBaton.equals("G2123875");
        } else if (applicationID.equals("G1840660") || applicationID.equals("G2123875")) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same empty-ID fallback as checkApp, with its own pair of fixed IDs.
     */
    public static boolean isA45F(String applicationID) {
        //If procUid is empty then get it using Baton class.
        if (applicationID.isEmpty()) {
            String gNumFromBaton = getGNumFromBaton();
            return gNumFromBaton.equals("G1823201") || gNumFromBaton.equals("G2124959");
        } else if (applicationID.equals("G1823201") || applicationID.equals("G2124959")) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same empty-ID fallback as checkApp, but only one ID matches.
     */
    public static boolean checkDataLoggerApp(String applicationID) {
        //If procUid is empty then get it using Baton class.
        if (applicationID.isEmpty()) {
            String gNumFromBaton = getGNumFromBaton();
            return gNumFromBaton.equals("G1823197");
        } else if (applicationID.equals("G1823197")) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only for OFF or NO_RESPONSE. OTA_NEGATIVE_RESPONSE also sets the flag on the
     * given KeyStateManager before returning false, and every other state returns false without
     * touching ksm.
     */
    public static boolean checkIgnitionLevel(KeyStateManager ksm, IgnitionState ignitionLevel) {
        boolean validA45F = false;
        if (ignitionLevel == IgnitionState.OFF || ignitionLevel == IgnitionState.NO_RESPONSE) {
            validA45F = true;
        }
        if (ignitionLevel == IgnitionState.OTA_NEGATIVE_RESPONSE) {
            ksm.setOtaNegResponse(true);
            validA45F = false;
        }
        return validA45F;
    }

    public static boolean checkVehicleFuelType(CommsServicesReadPCM commsServicesReadPCM) {
        String fuelType = commsServicesReadPCM.getKeyStateScreenName("SELF_TEST_KEY_STATE_TYPE");

        // Calling equalsIgnoreCase on the literal means a null screen name gives false instead of
        // throwing.
        return "hev".equalsIgnoreCase(fuelType);
    }

    public static String extractCommsLog(int linesRequired, String applicationId) {
        final File logFile = new File(Installation.getFDRSDirectory().toString(), "fdrs-comms.log");
        StringBuilder builder = new StringBuilder();
        try {
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(logFile, "r")) {
                long pos = logFile.length() - 1;
                randomAccessFile.seek(pos);

                // Reads the file from its last byte back to the first, one byte per char, then
                // reverses the builder so the text is back in file order. Every byte of the file
                // is read, whatever linesRequired is.
                for (long i = pos; i >= 0; i--) {
                    randomAccessFile.seek(i);
                    char c = (char) randomAccessFile.read();
                    builder.append(c);
                }
                builder.reverse();
            }
        } catch (IOException exe) {
            LOG.error("failed to load comms log", exe);
            // A read failure comes back as a message string rather than an exception, so the
            // caller gets text either way.
            return "Failed to load comms log, Exception occured: " + exe.getMessage();
        }
        // Unknown IDs give an empty string. applicationId must not be null, because switching on a
        // null String throws.
        switch (applicationId) {
            case "G1962104":
                // Keeps ISO15765 TX or RX lines that also contain ,27, or ,67,, then keeps the
                // newest linesRequired of them. With 10 matches and linesRequired 3, skip(7)
                // leaves the last three; if linesRequired is at least the count, all are kept.
                List<String> filteredLines = Arrays.stream(builder.toString().split("\n"))
                        .filter((line) -> (line.contains("ISO15765 TX") || line.contains("ISO15765 RX")) && (line.contains(",27,") || line.contains(",67,")))
                        .collect(Collectors.toList());
                // we only need the latest linesRequired lines from filtered list
                return filteredLines.stream().skip(Math.max(0, filteredLines.size() - linesRequired)).collect(Collectors.joining("\n"));


            case "G1828988":
                List<String> gasFilteredLines = Arrays.stream(builder.toString().split("\n"))
                        .filter((line) -> !line.contains("[00,00,07,DF]"))
                        .collect(Collectors.toList());
                // we only need latest lines from filtered list
                String result = gasFilteredLines.stream().skip(Math.max(0, gasFilteredLines.size() - linesRequired)).collect(Collectors.joining("\n"));
                // The oldest surviving line, which is the file's first line unless it holds
                // [00,00,07,DF], goes before a Comms Log: header and the newest lines. No
                // surviving lines gives an empty string.
                return gasFilteredLines.isEmpty() ? "" : gasFilteredLines.get(0) + "\nComms Log:\n" + result;

            case "G1840660":
                // Works the same way as the first case, but lines must contain ,2F, or ,7F,
                // instead.
                List<String> gasFuelfilteredLines = Arrays.stream(builder.toString().split("\n"))
                        .filter((line) -> (line.contains("ISO15765 TX") || line.contains("ISO15765 RX")) && (line.contains(",2F,") || line.contains(",7F,")))
                        .collect(Collectors.toList());
                // we only need the latest linesRequired lines from filtered list
                return gasFuelfilteredLines.stream().skip(Math.max(0, gasFuelfilteredLines.size() - linesRequired)).collect(Collectors.joining("\n"));

            default:
                return "";
        }
    }
}
