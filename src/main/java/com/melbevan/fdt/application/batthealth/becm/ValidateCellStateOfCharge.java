/*
 * Finds cells whose state of charge, capacity or voltage falls too far below their module's
 * average, and flags low charge across the pack. All the work runs in the constructor. It first
 * computes per-module averages that leave out each module's lowest readings. It then checks every
 * cell against those averages and against fixed limits, filling flags and cell-number lists. The
 * public methods only read these results: they return boolean flags, comma-joined cell lists, or a
 * localized summary of the module averages.
 */
package com.melbevan.fdt.application.batthealth.becm;

import com.melbevan.fdt.hmi.complextools.healthbatt.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.healthbatt.ModuleData;
import com.melbevan.fdt.hmi.core.translation.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidateCellStateOfCharge {
    private List<ModuleData> vListArrayData;
    private Map<Integer, Double> moduleNumAndStateOfChargeAvg = new HashMap<>();
    private Map<Integer, Double> moduleNumAndCapacityAvg = new HashMap<>();
    private Map<Integer, Double> moduleNumAndVoltageAvg = new HashMap<>();

    private final List<Integer> cellsExceedingThreshold = new ArrayList<>();
    private final List<Integer> cellsExceedingThresholdBy85 = new ArrayList<>();
    private final List<Integer> cellsExceedingVoltageThreshold = new ArrayList<>();
    private List<Double> moduleAvgVoltageInfo = new ArrayList<>();

    private boolean isCellsStateOfChargeBelow10 = false;
    private boolean isModulesAvgStateOfChargeBelow10 = false;
    private boolean isCellsStateOfChargeBelowThresholdBy85 = false;

    /**
     * The two SOC limits and the capacity limit are percentages below the module average;
     * minStateOfCharge is an absolute SOC level, and maxThresholdVoltage is an absolute voltage
     * gap.
     */
    private double thresholdLimitStateOfCharge = 4;
    private double thresholdLimitCapacity = 8;
    private double minStateOfCharge = 10.1;
    private double maxThresholdStateOfCharge = 85;
    private double maxThresholdVoltage = .03;

    private static final Logger LOG = LoggerFactory.getLogger(ValidateCellStateOfCharge.class);

    public ValidateCellStateOfCharge(List<ModuleData> vListArrayData) {
        this.vListArrayData = vListArrayData;

        for (ModuleData moduleData : vListArrayData) {
            // "SOC" selects state of charge and "V" selects voltage; any other key, such as "C",
            // selects capacity.
            double avgStateOfCharge = calculateAvgForModuleCellData(moduleData.getModuleCell(),"SOC");
            double avgCapacity = calculateAvgForModuleCellData(moduleData.getModuleCell(),"C");
            double avgVoltage = calculateAvgForModuleCellData(moduleData.getModuleCell(),"V");

            // Keyed by module number; a repeated module number replaces the earlier module's
            // averages.
            moduleNumAndStateOfChargeAvg.put(moduleData.getArrayNumber(), avgStateOfCharge);
            moduleNumAndCapacityAvg.put(moduleData.getArrayNumber(), avgCapacity);
            moduleNumAndVoltageAvg.put(moduleData.getArrayNumber(), avgVoltage);
            
            moduleAvgVoltageInfo.add(avgVoltage);
        }
        
        updateModuleCellsWhichExceedThreshold(vListArrayData);
    }

    private double calculateAvgForModuleCellData(List<IndvModuleCellData> moduleCellData, String typeOfCellInfo) {
        List<Double> cellInfo = new ArrayList<>();

        for (IndvModuleCellData indvModuleCellData : moduleCellData) {
            // calc avg for stateofCharge
            if(typeOfCellInfo.equalsIgnoreCase("SOC")) {
                cellInfo.add(indvModuleCellData.getStateOfCharge());
            } else if(typeOfCellInfo.equalsIgnoreCase("V")) {
                cellInfo.add(indvModuleCellData.getVoltage());
            } else {
                cellInfo.add(indvModuleCellData.getCapacity());
            }
        }
        return calculateAverage(cellInfo);
    }

    /**
     * Computes a trimmed mean: every copy of the lowest value is dropped unless all values are
     * equal within 1e-10. For example, [3, 5, 5, 7] loses the 3 and averages to 17/3 ≈ 5.667. An
     * empty list makes the get(0) call throw.
     */
    private double calculateAverage(List<Double> cellInfo) {
        List<Double> sortedList = new ArrayList<>(cellInfo);
        Collections.sort(sortedList);

        double lowestValue = sortedList.get(0);
        double highestValue = sortedList.get(sortedList.size() - 1);

        //To Compare two double values based on a certain level of precision, e.g., when performing calculations that involve division or multiplication.
        double epsilon = 1e-10;
        if (!(Math.abs(highestValue - lowestValue) < epsilon)) {
            removeAllInstances(sortedList, lowestValue);
        }

        if (sortedList.isEmpty() || sortedList.size() == 0) {
            return 0;
        }

        double sum = 0;
        for (double val : sortedList) {
            sum = sum + val;
        }

        return sum / sortedList.size();

    }

    /**
     * The double is boxed to Double, so remove(Object) is used rather than remove(int index). Only
     * values exactly equal to the minimum are removed.
     */
    private void removeAllInstances(List<Double> cellInfo, double lowestValue) {
        while (cellInfo.contains(lowestValue))
            cellInfo.remove(lowestValue);
    }

    private void updateModuleCellsWhichExceedThreshold(List<ModuleData> vListArrayData) {
        List<Double> moduleAvgStateOfChargeInfo = new ArrayList<>();
        for (ModuleData moduleData : vListArrayData) {
            updateIndividualCellsWhichExceedThreshold(moduleData, moduleAvgStateOfChargeInfo);
        }

        // This pack average is a plain mean of the module averages, with nothing dropped.
        double modulesAvgStateOfCharge = calculateModulesAverage(moduleAvgStateOfChargeInfo);
        checkIfStateOfChargeBelow10(modulesAvgStateOfCharge);
    }

    private void updateIndividualCellsWhichExceedThreshold(ModuleData moduleData,
                                                           List<Double> moduleAvgStateOfChargeInfo) {
        boolean isThresholdExceeded = false;
        int moduleNum = moduleData.getArrayNumber();

        // Unboxing requires the constructor to have stored an average for this module number.
        double moduleAvgStateOfCharge = moduleNumAndStateOfChargeAvg.get(moduleNum);
        double moduleAvgCapacity = moduleNumAndCapacityAvg.get(moduleNum);
        double moduleAvgVoltage = moduleNumAndVoltageAvg.get(moduleNum);
        
        moduleAvgStateOfChargeInfo.add(moduleAvgStateOfCharge);

        for (IndvModuleCellData indv : moduleData.getModuleCell()) {
            // This check runs for every cell, including cells whose SOC is zero or negative.
            checkIfStateOfChargeExceedsThresholds(indv, moduleAvgStateOfCharge);

            if (indv.getStateOfCharge() >0 ) {
               // A 4% limit on a module average of 80 gives 76.8, so a cell at 76 is flagged.
               if (checkIfModuleCellsAreBelowThresholdByCertainPercentage(moduleAvgStateOfCharge,
                       indv.getStateOfCharge(), thresholdLimitStateOfCharge)) {
                   isThresholdExceeded = true;
                   indv.setStateOfChargeBelowModuleAverage(true);
               }
            }
            
            if (indv.getCapacity() > 0 ) {
               // An 8% limit on a 40 Ah module average gives 36.8 Ah.
               if(checkIfModuleCellsAreBelowThresholdByCertainPercentage(moduleAvgCapacity,indv.getCapacity(),thresholdLimitCapacity)){
                   isThresholdExceeded = true;
                   indv.setCapacityBelowModuleAverage(true);
               }
            }
            
            // A cell that fails both the SOC and the capacity checks is still added only once.
            if(isThresholdExceeded) cellsExceedingThreshold.add((Integer)indv.getCellNumber());
            
            // Only voltages below the average count. An average of 3.70 and a cell at 3.66 give a
            // gap of 0.04 > 0.03, so the cell is flagged.
            if ((indv.getVoltage() > 0) && (moduleAvgVoltage - indv.getVoltage()) > maxThresholdVoltage) {
				indv.setVoltageExceedsModuleAverage(true);
				cellsExceedingVoltageThreshold.add((Integer)indv.getCellNumber());
			}
            
            // Reset so that one cell's result does not carry over to the next cell.
            isThresholdExceeded = false;
        }
    }

    private void checkIfStateOfChargeBelow10(double moduleAvgStateOfCharge) {
        // Set only when the overall average is above 0 and below 10.1. The flag is never
        // cleared once set.
        if (moduleAvgStateOfCharge < minStateOfCharge && moduleAvgStateOfCharge > 0) {
            isModulesAvgStateOfChargeBelow10 = true;
        }
    }

    private void checkIfStateOfChargeExceedsThresholds(IndvModuleCellData indvModuleCellData,
                                                      double moduleAvgStateOfCharge) {

        // Includes cells with SOC 0; once set, the flag stays true.
        if (!isCellsStateOfChargeBelow10 && indvModuleCellData.getStateOfCharge() < minStateOfCharge) {
            isCellsStateOfChargeBelow10 = true;
        }

        // An 85% limit on an average of 80 gives 12, so a cell at 11 is listed. There is no > 0
        // guard here, so a zero-SOC cell in a module with a positive average is listed too.
        if (checkIfModuleCellsAreBelowThresholdByCertainPercentage(moduleAvgStateOfCharge,
                indvModuleCellData.getStateOfCharge(), maxThresholdStateOfCharge)) {
            isCellsStateOfChargeBelowThresholdBy85 = true;
            cellsExceedingThresholdBy85.add(indvModuleCellData.getCellNumber());
        }
    }

    private boolean checkIfModuleCellsAreBelowThresholdByCertainPercentage (double moduleAverage, double cellValue, double percentage) {
        // The threshold is average × (1 − percentage/100), and the comparison is strict, so a cell
        // exactly at the threshold passes.
        double threshold = moduleAverage - moduleAverage * (percentage / 100);
        return cellValue < threshold;
    }

    public boolean isCellsStateOfChargeBelowThresholdBy85() {
        return isCellsStateOfChargeBelowThresholdBy85;
    }

    public boolean isCellsStateOfChargeBelow10() {
        return isCellsStateOfChargeBelow10;
    }


    public boolean isModulesAvgStateOfChargeBelow10() {
        return isModulesAvgStateOfChargeBelow10;
    }

    public String getModuleAverages() {
        String separator = ", ";
        boolean firstIterationFlag = true;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Translator.getMessage("batt.health.module.avg"));
        stringBuilder.append(" ");

        // Modules come out in HashMap iteration order, not in the order of the input list.
        for (Map.Entry<Integer, Double> entry : moduleNumAndStateOfChargeAvg.entrySet()) {
            if (firstIterationFlag) {
                firstIterationFlag = false;
            } else {
                stringBuilder.append(separator);
            }
            // Module 4 Avg: 81.000%, 41.44Ah, Module 3 Avg: 81.000% . . .
            stringBuilder.append(Translator.getMessage("batt.health.module") + " " + entry.getKey());
            stringBuilder.append(" ");
            // Values are formatted with three decimals in the default locale, for example 81 →
            // "81.000%" and 41.44 → "41.440Ah".
            stringBuilder.append(Translator.getMessage("batt.health.avg") +
                    String.format("%.3f", ((double) entry.getValue() * 1000) / 1000) +
                    "%, " + String.format("%.3f", ((double) moduleNumAndCapacityAvg.get(entry.getKey()) * 1000) / 1000) + "Ah");

        }
        return stringBuilder.toString();
    }

    private double calculateModulesAverage(List<Double> moduleAvgInfo) {
        List<Double> sortedList = new ArrayList<>(moduleAvgInfo);
        Collections.sort(sortedList);

        // An empty module list returns 0, which leaves the pack-level flag unset because the flag
        // requires an average above 0.
        if (sortedList.isEmpty() || sortedList.size() == 0) {
            return 0;
        }

        // Calculate average
        double sum = 0;
        for (double val : sortedList) {
            sum = sum + val;
        }

        return sum / sortedList.size();
    }
    
    /**
     * Null or empty input gives "". Otherwise the cell numbers are joined with ", " in the order
     * they were added: module order, then cell order within each module.
     */
    private String convertCellsToString(List<Integer> cells) {
        if (cells == null || cells.isEmpty())
            return "";

        StringBuilder stringBuilder = new StringBuilder();
        for (Integer cellNum : cells) {
            stringBuilder.append(cellNum).append(", ");
        }
        // Remove the last comma and space
        if (stringBuilder.length() >= 2) {
           stringBuilder.setLength(stringBuilder.length() - 2);
        }

        return stringBuilder.toString();
    }

    public String getCellsVoltageExceedingThreshold() {
    	return convertCellsToString(cellsExceedingVoltageThreshold);
    }
    
    /**
     * Lists cells flagged by the 4% SOC check or the 8% capacity check.
     */
    public String getExceedingThresholdCells() {
        return convertCellsToString(cellsExceedingThreshold);
    }

    /**
     * Lists cells flagged by the 85% SOC check.
     */
    public String getCellsExceedingThresholdBy85() {
        return convertCellsToString(cellsExceedingThresholdBy85);
    }
}
