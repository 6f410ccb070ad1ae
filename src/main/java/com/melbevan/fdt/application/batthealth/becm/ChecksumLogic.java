package com.melbevan.fdt.application.batthealth.becm;

import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChecksumLogic {
    private static final transient Logger LOG = LoggerFactory.getLogger(ChecksumLogic.class);
    private BattHealthImpl impl;
    private BevUtility bevUtility;
    private double medianVoltage;

    /**
     * For these part numbers, no checksum code is produced while phase 3 is running.
     */
    static final List<String> BECM_SOFTWARE_PART_NUMBER = Arrays.asList("LK98-14C197-CR",
            "NJ98-14C197-BM",
            "NJ98-14C197-AL",
            "RK48-14C197-AA",
            "RK48-14C197-AB");

    /**
     * This constructor leaves impl and bevUtility null. Every other method here uses impl, so they
     * need the other constructor.
     */
    public ChecksumLogic() {

    }

    /**
     * Constructor that set battHealth impl
     */
    public ChecksumLogic(BattHealthImpl impl) {
        this.impl = impl;
        bevUtility = new BevUtility(impl);
    }

    /**
     * Method to retrieve vin and returning the last two characters of the 17 char vin.
     *
     * @return substring of vin
     */
    public String getVin() {
        // Requires a current vehicle and a VIN of at least 17 characters. It returns the
        // characters at index 15 and 16, which are the last two of a 17-character VIN.
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Get vin substring");
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle()
                .getVin();
        LOG.info("cut VIN is: " + vin.getVin()
                .substring(15, 17));
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "cut VIN is: " + vin.getVin()
                .substring(15, 17));
        return vin.getVin()
                .substring(15, 17);
    }

    /**
     * Method to calculate calculateCheckSum
     *
     * @param allModuleVoltage to compute check sum
     */
    public String calculateCheckSumSetup(List<Integer> allModuleVoltage) {
        try {
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Calculate checksum code");
            // Find the checksum
            String moduleVoltage = findMedian(allModuleVoltage);
            // Non-digit VIN characters make parseInt throw. The catch below then shows the popup,
            // restarts the app and returns null.
            Integer vin = Integer.parseInt(getVin());
            return calculateCheckSum(vin, moduleVoltage);
        } catch (Exception e) {
            handleFailureOnChecksumCodeCalculation(e);
            return null;
        }
    }

    /**
     * Method to calculate the calculateCheckSum of vinSubString and module voltage hex code
     *
     * @param vin,targetVoltage- vehicle identifier number and battery voltage code
     * @return checkSumCode
     */

    public String calculateCheckSum(Integer vin, String targetVoltage) {
        // Checksum = 0xFF - ((VIN substring + subOne + subTwo) % 256)

        Integer subModOne = Integer.decode("0x" + targetVoltage.substring(0, 2));
        LOG.info("checksum subOne:" + subModOne);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "checksum subOne:" + subModOne);
        // targetVoltage must have at least four hex characters. The first two and the next two are
        // each read as one byte.
        Integer subModTwo = Integer.decode("0x" + targetVoltage.substring(2, 4));
        LOG.info("checksum subTwo:" + subModTwo);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "checksum subTwo:" + subModTwo);
        // Find the Summing for for all variables in integer
        Integer summing = 0xFF - ((vin + subModOne + subModTwo) % 256);
        // Declare string builder and pad with zero and upper case
        StringBuilder summingPadding = new StringBuilder();
        // Example: VIN digits 42 and targetVoltage "0E74" give 0x0E=14 and 0x74=116. Then
        // 42+14+116=172, and 0xFF-172=83=0x53, so the code is "0E7453". The result is always 0 to
        // 255, so padding only turns one-digit values such as 0xA into "0A".
        if (String.format("%x", summing)
                .toUpperCase(Locale.ENGLISH)
                .length() < 2) {
            summingPadding.append("0");
        }
        summingPadding.append(String.format("%x", summing)
                .toUpperCase(Locale.ENGLISH));
        // A null part number from a failed read is never in the list, so the normal code is
        // produced. Phase 3 is only checked when the part number is listed.
        String checkSumCode = "";
        // No checksum code for the listed software part numbers while phase 3 is running
        if (BECM_SOFTWARE_PART_NUMBER.contains(bevUtility.getVehicleSoftwarePartNumber()) && bevUtility.isPhase3Running()) {
            checkSumCode = "";
        } else {
            checkSumCode = targetVoltage + summingPadding;
        }
        LOG.info("Checksum is: " + checkSumCode);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Checksum is: " + checkSumCode);
        return checkSumCode;
    }

    /**
     * Find median target voltage
     *
     * @param allModuleVoltage
     */
    public String findMedian(List<Integer> allModuleVoltage) {
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Find median for all cell voltages");
        double valReturn = 0.0;
        //median position of voltage values of voltage using number of cells
        LOG.info("Size of Cells is: " + allModuleVoltage.size());
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Size of Cells is: " + allModuleVoltage.size());
        // The middle elements are taken by position without sorting, so the caller's order decides
        // the result. An empty list gives "0000" and leaves the previous median voltage unchanged.
        if (allModuleVoltage.size() != 0) {
            if (allModuleVoltage.size() % 2 == 0) {
                // Calculates Median using two numbers in list/2
                int medOne = allModuleVoltage.get(allModuleVoltage.size() / 2 - 1);
                int medTwo = allModuleVoltage.get(allModuleVoltage.size() / 2);
                LOG.info("position:" + (allModuleVoltage.size() / 2 - 1) + " " + "medOne: " + medOne + "position:" + allModuleVoltage.size() / 2 + " " + "medTwo " + medTwo);
                // Values are in millivolts. For example, 3700 and 3705 give 3702.5, which sets the
                // median voltage to 3.7025 V. The int cast below truncates this to 3702, which is
                // "0E76".
                valReturn = ((medOne + medTwo) / 2.0);
                LOG.info("Cal med is: " + valReturn);
                // Save the target voltage for UI display
                setMedianVoltage(valReturn / 1000);
            } else {
                // Either finds the mid point or median value
                valReturn = allModuleVoltage.get(allModuleVoltage.size() / 2);
                LOG.info("median value is: " + valReturn);
                // Save the target voltage for UI display
                setMedianVoltage(valReturn / 1000);
            }
        }
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Cal med is: " + getMedianVoltage());
        String hexString = Integer.toHexString((int) valReturn)
                .toUpperCase(Locale.US);

        // Pads to at least four hex digits, for example 0x3E8 becomes "03E8". Values above 0xFFFF
        // keep more digits, and calculateCheckSum reads only the first four.
        while (hexString.length() < 4) {
            hexString = "0" + hexString;
        }
        LOG.info("Hex String is:" + hexString);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Hex String is:" + hexString);
        return hexString;
    }

    /**
     * returns median (target) voltage in Volt
     *
     * @return
     */
    public double getMedianVoltage() {
        return this.medianVoltage;
    }

    /**
     * set median (target) voltage
     *
     * @param medianVoltage
     */
    public void setMedianVoltage(double medianVoltage) {
        this.medianVoltage = medianVoltage;
    }

    /**
     * Enter log error and popup in case of failure to calculate check sum code
     *
     * @param e
     */
    private void handleFailureOnChecksumCodeCalculation(Exception e) {
        // After logging and the popup, the app is restarted, and calculateCheckSumSetup returns
        // null to its caller.
        LOG.error("Failed to calculate checksum code." + e);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Failed to calculate check sum code due to :" + e);
        AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "Failed to calculate check sum code ", e);
        AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.CHECKSUM_CALCULATION);
        final String[] message = {Translator.getMessage("batt.health.checksum.error.msg")};
        // Show pop-up message
        SimplePopupRunnable.showPopup(Translator.getMessage("app.error"), message, "fdt.ok", true);
        // Reset Battery Health
        impl.restartApp();
    }
}
