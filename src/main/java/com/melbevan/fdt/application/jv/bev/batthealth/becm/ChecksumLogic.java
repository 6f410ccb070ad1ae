/*
 * Derives a checksum code from battery cell readings and the VIN, and collects cells lying well
 * below the median. The constructor computes the median first, which sets medianVoltage, then
 * scans every reading against it to fill cellsExceedingThreshold; that order matters because the
 * scan reads the field. calculateCheckSumSetup recomputes the median as a four-digit hex string,
 * reads the last two VIN characters as a number and joins them in calculateCheckSum. Any failure
 * there goes to a handler that logs, records the error and shows a popup that can restart the
 * application.
 */
package com.melbevan.fdt.application.jv.bev.batthealth.becm;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.jv.bev.batthealth.JVBevBattHealthImpl;
import com.melbevan.fdt.application.jv.bev.batthealth.template.JSONParserException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.exceptions.NoResponseException;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.ModuleData;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.ThermistorData;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This
 * <code>ChecksumLogic</code> class is used to provides logic for checksum
 * calculation & cell voltage exceeding threshold in jvbev tool.
 *
 */
public class ChecksumLogic {

    private static final transient Logger LOG = LoggerFactory.getLogger(ChecksumLogic.class);
    /**
     * Holds the median divided by 1000, on the same scale as the readings in
     * findCellVoltageExceedingThreshold; each findMedian run overwrites it.
     */
    private double medianVoltage;
    /**
     * Filled only by findCellVoltageExceedingThreshold and never cleared, so a second call adds
     * the same cells again.
     */
    private List<Double> cellsExceedingThreshold = new ArrayList<>();
    /**
     * Compared against median minus cell voltage, both already divided by 1000.
     */
    private static final double CELL_VOLTAGE_THRESHOLD = .20;
    private JVBevBattHealthImpl jvBevBattHealth;

    /**
     * @param allModuleVoltage
     * @param jvBevBattHealth
     */
    public ChecksumLogic(List<Integer> allModuleVoltage, JVBevBattHealthImpl jvBevBattHealth) {
        // The median must be set before the threshold scan, because the scan compares each cell
        // with medianVoltage.
        this.jvBevBattHealth = jvBevBattHealth;
        findMedian(allModuleVoltage);
        findCellVoltageExceedingThreshold(allModuleVoltage);
    }

    /**
     * This method is used to get VIN number of current vehicle.
     *
     * @return cut vin
     */
    public String getVin() {
        // Takes the characters at indexes 15 and 16, the last two of a 17-character VIN; a shorter
        // VIN throws StringIndexOutOfBoundsException.
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle().getVin();
        LOG.info("cut VIN is: " + vin.getVin().substring(15, 17));
        return vin.getVin().substring(15, 17);
    }

    /**
     * This method is for Checksum calculation process.
     *
     * @param allModuleVoltage
     * @return checksum value
     * @throws VehicleCommsException
     * @throws NegativeResponsesException
     * @throws NoResponseException
     * @throws JSONParserException
     */
    public String calculateCheckSumSetup(List<Integer> allModuleVoltage) throws VehicleCommsException, NegativeResponsesException, NoResponseException, JSONParserException {
        String finalChecksum;
        try {
            // Every Exception here, including a NumberFormatException when the VIN characters are
            // not digits, goes to the handler, and null is returned; the declared checked
            // exceptions can only come from the handler. Recomputing the median also resets
            // medianVoltage but does not refresh cellsExceedingThreshold.
            String moduleVoltage = findMedian(allModuleVoltage);
            Integer vin = Integer.parseInt(getVin());
            finalChecksum = calculateCheckSum(vin, moduleVoltage);
        } catch (Exception e) {
            handleFailureOnChecksumCodeCalculation(e);
            finalChecksum = null;
        }
        return finalChecksum;
    }

    /**
     * @param e
     * @throws VehicleCommsException
     * @throws com.melbevan.fdt.comms.exceptions.NegativeResponsesException
     * @throws com.melbevan.fdt.comms.exceptions.NoResponseException
     * @throws com.melbevan.fdt.application.jv.bev.batthealth.template.JSONParserException
     */
    private void handleFailureOnChecksumCodeCalculation(Exception e) throws VehicleCommsException, NegativeResponsesException, NoResponseException, JSONParserException {

        // Logs, writes an author log entry and error snapshot, stores a HIGH severity checksum
        // error, then shows a translated popup; restartApp runs only when showPopup returns true.
        LOG.error("Failed to calculate checksum code " + e);
        AuthorLogUtil.createAuthorLogInfo(jvBevBattHealth.getApplication(), "Failed to calculate check sum code due to : " + e);
        AuthorLogUtil.createAuthorErrorLogSnapshot(jvBevBattHealth.getApplication(), "Failed to calculate check sum code ", e);
        AuthorLogUtil.storeApplicationError(jvBevBattHealth.getApplication(), e, ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.CHECKSUM_CALCULATION);
        String[] message = {Translator.getMessage("batt.health.checksum.error.msg")};
        if (SimplePopupRunnable.showPopup(Translator.getMessage("app.error"), message, "fdt.ok", true)) {
            jvBevBattHealth.restartApp();
        }

    }

    /**
     * @param vin
     * @param targetVoltage
     * @return
     */
    public String calculateCheckSum(Integer vin, String targetVoltage) {
        // Splits the four-digit hex median into a high and a low byte. Example: median "0F3C" and
        // VIN 42 give 15 and 60; (42 + 15 + 60) % 256 = 117, 255 - 117 = 138, hex "8A", so the
        // code is "0F3C8A". Text shorter than four characters throws.
        Integer subModOne = Integer.decode("0x" + targetVoltage.substring(0, 2));
        LOG.info("checksum subOne:" + subModOne);
        Integer subModTwo = Integer.decode("0x" + targetVoltage.substring(2, 4));
        LOG.info("checksum subTwo:" + subModTwo);
        final Integer summing = 255 - ((vin + subModOne + subModTwo) % 256);

        StringBuilder summingPadding = new StringBuilder();
        // A sum below 16 formats as one hex digit, so a leading zero keeps the suffix two
        // characters long: 5 becomes "05".
        if (String.format("%x", summing).toUpperCase(Locale.ENGLISH).length() < 2) {
            summingPadding.append("0");
        }
        summingPadding.append((String.format("%x", summing).toUpperCase(Locale.ENGLISH)));
        String checkSumCode = targetVoltage + summingPadding.toString();
        LOG.info("Checksum is: " + checkSumCode);
        return checkSumCode;
    }

    /**
     * This method is for finding the median cell voltage.
     *
     * @param allModuleVoltage
     * @return
     */
    public String findMedian(List<Integer> allModuleVoltage) {

        // The list is not sorted here; the middle entries are read as they stand, so the value is
        // the median only when the list arrives in order.
        double valReturn = 0.0;
        LOG.info("Size of Cells is: " + (allModuleVoltage.size()));
        // if there are even number of cells average the center two cells
        if (allModuleVoltage.size() % 2 == 0) {
            // Even count example: 3900, 3901, 3904, 3910 use positions 1 and 2, giving (3901 +
            // 3904) / 2.0 = 3902.5 and medianVoltage 3.9025. An empty list makes the first index
            // -1 and throws.
            int medOne = allModuleVoltage.get(((allModuleVoltage.size() / 2) - 1));
            int medTwo = allModuleVoltage.get((allModuleVoltage.size() / 2));
            LOG.info("position:" + ((allModuleVoltage.size() / 2) - 1) + " medOne: " + medOne + "position:" + (allModuleVoltage.size() / 2) + " medTwo " + medTwo);
            valReturn = (medOne + medTwo) / 2.0;
            LOG.info("Cal med is: " + valReturn);
            setMedianVoltage(valReturn / 1000);
        } else {
            // if there are odd number of cells use the center cell
            valReturn = allModuleVoltage.get((allModuleVoltage.size() / 2));
            LOG.info("median value is: " + valReturn);
            setMedianVoltage(valReturn / 1000);

        }

        // The cast drops any fraction: 3902.5 becomes 3902, hex "F3E".
        String hexString = Integer.toHexString((int) valReturn).toUpperCase(Locale.US);

        // Left-pads to four digits, "F3E" to "0F3E", so calculateCheckSum can cut two bytes.
        while (hexString.length() < 4) {
            hexString = "0" + hexString;
        }
        LOG.info("Hex String is:" + hexString);

        return hexString;
    }

    /**
     * This method is for finding the median thermistor vaules.
     *
     * @param listArrayData
     * @return median thermistor value.
     */
    public double findMedianTherm(List<ModuleData> listArrayData) {
        // Gathers every thermistor value across all modules, sorts them and takes the middle
        // value, or the mean of the middle two: 20, 22, 25, 21 sort to 20, 21, 22, 25 and give
        // 21.5. An empty input fails on index 0 and, like any exception here, is logged and
        // returns 0.0.
        List<Double> thermVals = new ArrayList<>();
        double thermMedianVal = 0.0;
        try {
            for (ModuleData moduleData : listArrayData) {
                for (ThermistorData thermistorData : moduleData.getThermistorData()) {
                    thermVals.add(thermistorData.getThermVal());
                }
            }
            Collections.sort(thermVals);
            if (thermVals.size() % 2 == 0) {
                thermMedianVal = (thermVals.get(thermVals.size() / 2) + thermVals.get((thermVals.size() / 2) - 1)) / 2;
            } else {
                thermMedianVal = thermVals.get(thermVals.size() / 2);
            }

        } catch (Exception e) {
            LOG.error("Failed to calculated thermistor median", e);
        }
        return thermMedianVal;
    }

    /**
     * This method is used to find exceeding values from threshold value.
     *
     * @param allModuleVoltage
     */
    public void findCellVoltageExceedingThreshold(List<Integer> allModuleVoltage) {
        double cellVoltage;
        for (Integer integer : allModuleVoltage) {
            // Divides by 1000.0 to match medianVoltage. Only cells more than 0.20 below the median
            // count, and cells above it never do: with median 3.9, reading 3650 gives 3.65, a gap
            // of 0.25, and is added, while 3750 leaves a gap of 0.15 and is not.
            cellVoltage = integer / 1000.0;
            if (medianVoltage - cellVoltage > CELL_VOLTAGE_THRESHOLD) {
                cellsExceedingThreshold.add(cellVoltage);
            }
        }

    }

    /**
     * @return median voltage.
     */
    public double getMedianVoltage() {
        return medianVoltage;
    }

    /**
     * @return cell voltages more than CELL_VOLTAGE_THRESHOLD below the median.
     */
    public String getCellsExceedingVoltageThreshold() {
        // Joins the values with ", " and cuts the final two characters, so 3.65 and 3.6 give
        // "3.65, 3.6"; with no cells the result is "".
        StringBuilder builder = new StringBuilder();
        for (double cellVoltage : cellsExceedingThreshold) {
            builder.append(cellVoltage + ", ");
        }
        if (builder.length() > 0) {
            return builder.toString().substring(0, builder.length() - 2);
        }
        return "";
    }

    /**
     * @param medianVoltage
     */
    public void setMedianVoltage(double medianVoltage) {
        this.medianVoltage = medianVoltage;
    }

}
