package com.melbevan.fdt.application.catl.batthealth.becm;

import com.melbevan.fdt.hmi.complextools.catl.healthbatt.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.ModuleData;
import com.melbevan.fdt.hmi.core.translation.Translator;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flattens all modules into one cell-number-to-voltage map and keeps it as a list sorted by
 * ascending voltage. The report methods read that list.
 */
public class ValidateCellCapacities {

    private List<ModuleData> vListArrayData;
    /**
     * Keyed by cell number alone, so a cell number repeated across modules keeps only the last
     * voltage seen.
     */
    private Map<Integer, Double> cellNumAndVolt = new HashMap<>();

    private double maxVoltFromPack;

    static final float EPSILON = 0.0000001f;

    /**
     * Maps a module number to a comma-terminated cell list; cells 1, 2 and 3 give "1,2,3,". A
     * repeated module number replaces the earlier list.
     */
    private Map<Integer, StringBuilder> moduleToCellsMapping = new HashMap<>();

    /**
     * Ascending by voltage: index 0 is the lowest cell and the last index the highest.
     */
    private List<Map.Entry<Integer, Double>> cellAndVoltageOrderedList;
    private static final Logger LOG = LoggerFactory.getLogger(ValidateCellCapacities.class);

    public ValidateCellCapacities(List<ModuleData> listArrayData) {
        this.vListArrayData = listArrayData;

        for (ModuleData moduleData : vListArrayData) {
            StringBuilder cellsInAModule = new StringBuilder();
            for (IndvModuleCellData indivCap : moduleData.getModuleCell()) {
                this.cellNumAndVolt.put(indivCap.getCellNumber(), indivCap.getVoltage());
                cellsInAModule.append(indivCap.getCellNumber() + ",");
            }
            moduleToCellsMapping.put(moduleData.getArrayNumber(), cellsInAModule);
        }

        // Sorting must follow the map build, because every later method relies on this order.
        this.cellAndVoltageOrderedList = sortByValue(this.cellNumAndVolt);

    }

    /**
     * Calculates min voltage from mml and compares via cell voltage reading.
     *
     * @param minVoltMML min from mml, dynamic.
     * @return string formatted message for result note.
     */
    public String calculateMinVoltageFromMML(double minVoltMML) {
        StringBuilder minVoltMMLString = new StringBuilder(minVoltMML + "V ");
        minVoltMMLString.append("  ");
        minVoltMMLString.append(Translator.getMessage("batt.health.min.threshold"));
        minVoltMMLString.append(".  # ");
        minVoltMMLString.append(Translator.getMessage("batt.health.cell"));
        minVoltMMLString.append(": ");

        // The comparison is strict, so a cell exactly at the threshold is not listed. Matches come
        // out lowest voltage first: threshold 3.0 with cell 5 at 2.9 and cell 7 at 2.95 gives
        // "...: 5, 7".
        for (int i = 0; i < cellAndVoltageOrderedList.size(); i++) {

            if (cellAndVoltageOrderedList.get(i).getValue() < minVoltMML) {
                minVoltMMLString.append(cellAndVoltageOrderedList.get(i).getKey() + ", ");
            }
        }

        // Drops the trailing ", ". With no match it removes the ": " instead, so the label ends
        // without a separator.
        return minVoltMMLString.substring(0, minVoltMMLString.length() - 2);

    }

    /**
     * Calculates max cell voltage from mml and compares to cells found to be above max mml setting.
     *
     * @param maxVoltMML from mml service.
     *
     */
    public String calculateMaxVoltageFromMML(double maxVoltMML) {

        StringBuilder maxVoltMMLString = new StringBuilder(maxVoltMML + "V ");

        maxVoltMMLString.append("  ");
        maxVoltMMLString.append(Translator.getMessage("batt.health.max.threshold"));
        maxVoltMMLString.append(".  # ");
        maxVoltMMLString.append(Translator.getMessage("batt.health.cell"));
        maxVoltMMLString.append(": ");

        for (int i = 0; i < cellAndVoltageOrderedList.size(); i++) {

            // Strictly above the threshold, and matches come out in ascending voltage order.
            if (cellAndVoltageOrderedList.get(i).getValue() > maxVoltMML) {
                maxVoltMMLString.append(cellAndVoltageOrderedList.get(i).getKey() + ", ");
            }
        }
        return maxVoltMMLString.substring(0, maxVoltMMLString.length() - 2);

    }

    /**
     * Calculates voltage from batt pack.
     *
     * @return string formatted message for notes.
     */
    public String calculateMaxVoltageInPack() {

        // Throws IndexOutOfBoundsException when no cells were supplied.
        double minVolt = cellAndVoltageOrderedList.get(0).getValue();
        double maxVolt = cellAndVoltageOrderedList.get(cellAndVoltageOrderedList.size() - 1).getValue();
        LOG.info("maxVolt is: " + maxVolt);
        // Side effect: getMaxVoltFromPack returns 0.0 until this method has run.
        this.setMaxVoltFromPack(maxVolt);
        StringBuilder maxVoltPackString = new StringBuilder(maxVolt + "V ");

        maxVoltPackString.append("  ");
        maxVoltPackString.append(Translator.getMessage("batt.health.max.battPack"));
        maxVoltPackString.append(".  ");
        maxVoltPackString.append(Translator.getMessage("batt.health.cell"));
        maxVoltPackString.append(": ");

        double diff = maxVolt - minVolt;
        int maxStart = cellAndVoltageOrderedList.size() - 1;

        // Cells are listed only when the pack holds at least two distinct voltages. If all are
        // equal, nothing is appended and the final trim removes the ": ".
        if (java.lang.Math.abs(diff) > EPSILON) {
            // Walks down from the top while values equal the maximum; 3.2, 3.4, 3.4 lists both 3.4
            // cells. Since diff exceeds EPSILON, index 0 is below the maximum, so stopping before
            // it loses no match.
            while ((java.lang.Math.abs(cellAndVoltageOrderedList.get(maxStart).getValue() - maxVolt) < 1e-7)
                    && maxStart > 0) {

                maxVoltPackString.append(cellAndVoltageOrderedList.get(maxStart).getKey() + ", ");
                maxStart--;
                }
        }
        return (maxVoltPackString.substring(0, maxVoltPackString.length() - 2));

    }

    // java method to sort Map in Java by value e.g. HashMap or Hashtable
    // throw NullPointerException if Map contains null values
    // It also sort values even if they are duplicates
    private static List<Map.Entry<Integer, Double>> sortByValue(Map<Integer, Double> unsortMap) {

        // 1. Convert Map to List of Map
        List<Map.Entry<Integer, Double>> mapToList = new LinkedList<Map.Entry<Integer, Double>>(unsortMap.entrySet());

        // 2. Sort list with Collections.sort(), provide a custom Comparator
        // Try switching the o1 o2 position for a different order
        Collections.sort(mapToList, new Comparator<Map.Entry<Integer, Double>>() {
            public int compare(Map.Entry<Integer, Double> o1, Map.Entry<Integer, Double> o2) {
                // Double.compareTo orders ascending. Collections.sort is stable, so equal voltages
                // keep the map's iteration order.
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        return mapToList;

    }

    /**
     * Getter for max voltage from battery pack.
     * @return max voltage in pack.
     */
    public double getMaxVoltFromPack() {
        return maxVoltFromPack;
    }

    /**
     * Setter for max voltage in battery pack.
     * @param maxVoltFromPack max voltage from pack.
     */
    public void setMaxVoltFromPack(double maxVoltFromPack) {
        this.maxVoltFromPack = maxVoltFromPack;
    }
}
