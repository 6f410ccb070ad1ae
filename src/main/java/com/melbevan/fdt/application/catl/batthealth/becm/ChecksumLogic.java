package com.melbevan.fdt.application.catl.batthealth.becm;

import com.melbevan.fdt.hmi.complextools.catl.healthbatt.ModuleData;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.ThermistorData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the checksum logic calculating the median value of the module cell voltage and of the
 * thermistor data.
 *
 */
public class ChecksumLogic {

    /**
     * Logger for this class.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(ChecksumLogic.class);
    /**
     * The median voltage of the checked cell body.
     */
    private double medianVoltage;

    /**
     * Comstructor to create one instance of the class.
     *
     * @param allModuleVoltage Array list of module voltages to calculate the median to find outliers in module
     *            readings
     */
    public ChecksumLogic(List<Integer> allModuleVoltage) {

        // The median is computed as soon as the object is built, so getMedianVoltage is valid
        // right away.
        findMedian(allModuleVoltage);
    }

    /**
     * Method determines the median voltage and set medianVoltage and it will be used to compare in max and min in the
     * class
     *
     * @param allModuleVoltage array of all module voltage with new all module added
     */
    public void findMedian(List<Integer> allModuleVoltage) {
        double valReturn = 0;

        LOG.info("Size of Cells is: " + allModuleVoltage.size());
        // The list is not sorted here, so the caller must pass it already sorted for this to be a
        // median. An empty list counts as even and makes get(-1) throw.
        if (allModuleVoltage.size() % 2 == 0) {
            // if the size is an even number of cells we get two medians and average them
            int medOne = allModuleVoltage.get((allModuleVoltage.size() / 2) - 1);
            int medTwo = allModuleVoltage.get(allModuleVoltage.size() / 2);
            LOG.info("position:" + ((allModuleVoltage.size() / 2) - 1) + " medOne: " + medOne + "position:"
                    + (allModuleVoltage.size() / 2) + " medTwo " + medTwo);
            // Dividing by 2.0 keeps the half. For example, 3650 and 3661 give 3655.5, and scaling
            // by 1000 then gives 3.6555.
            valReturn = (medOne + medTwo) / 2.0;
            LOG.info("Cal med is: " + valReturn);
            valReturn = valReturn / 1000.0;
            setMedianVoltage(valReturn);
        } else {
            // if the number is odd we just get 1 median
            valReturn = allModuleVoltage.get(allModuleVoltage.size() / 2);
            LOG.info("median value is: " + valReturn);
            valReturn = valReturn / 1000.0;
            setMedianVoltage(valReturn);
        }
    }

    /**
     * Method determines the median thermistor value and returns it.
     *
     * @param listArrayData list of all data
     * @return double containing the median thermistor value
     */
    public double findMedianTherm(List<ModuleData> listArrayData) {
        List<Double> thermVals = new ArrayList<>();
        double thermMedianVal = 0;

        try {
            for (ModuleData moduleData : listArrayData) {
                for (ThermistorData thermistorData : moduleData.getThermistorData()) {
                    thermVals.add(thermistorData.getThermVal());
                }
            }

            // Sorting a local copy of the values leaves the caller's module data in its original
            // order.
            Collections.sort(thermVals);

            // we do the same thing as we did above to find the median and then return it
            if (thermVals.size() % 2 == 0) {
                // An empty list fails here and falls into the catch, so 0 is returned. A real
                // median of 0 looks the same.
                thermMedianVal = (thermVals.get(thermVals.size() / 2)
                        + thermVals.get((thermVals.size() / 2) - 1)) / 2.0;
            } else {
                thermMedianVal = thermVals.get(thermVals.size() / 2);

            }
        } catch (Exception e) {
            // Any failure, including a null value during the sort, is only logged and the method
            // returns 0.
            LOG.error("Failed to calculated thermistor median", e);
        }
        return thermMedianVal;
    }

    public double getMedianVoltage() {
        return medianVoltage;
    }

    public void setMedianVoltage(double medianVoltage) {
        this.medianVoltage = medianVoltage;
    }
}
