/*
 * Checks the voltages of all cells in a pack and builds localized text that names the cells
 * outside a threshold. The constructor flattens every module's cells into cell-number maps and
 * sorts the entries by ascending value once. The four report methods then scan that sorted voltage
 * list: two compare against a given threshold, and two compare against a limit derived from the
 * pack. The pack limits they use are kept in fields, which the getters expose after the matching
 * method has run.
 */
package com.melbevan.fdt.application.batthealth.becm;

import com.melbevan.fdt.hmi.complextools.healthbatt.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.healthbatt.ModuleData;
import com.melbevan.fdt.hmi.core.translation.Translator;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidateCellCapacities {

	private List<ModuleData> vListArrayData;
	/**
	 * Keyed by cell number across all modules, so if a cell number appears in two modules the
	 * later module's value replaces the earlier one.
	 */
	private Map<Integer, Double> cellNumAndCapacity = new HashMap<Integer, Double>();
	private Map<Integer, Double> cellNumAndVolt = new HashMap<Integer, Double>();
	
	private double maxVoltFromPack;
	private double minVolFromPack;
	//hash map containing module number and coresponding cells inside that module
	private Map<Integer, StringBuilder> moduleToCellsMapping = new HashMap<Integer, StringBuilder>();
	
	// sorted lists
	private List<Entry<Integer, Double>> cellAndCapacityOrderedList;
	/**
	 * Ascending by voltage; every report method depends on this order to walk from either end.
	 */
	private List<Entry<Integer, Double>> cellAndVoltageOrderedList;

	private static final Logger LOG = LoggerFactory.getLogger(ValidateCellCapacities.class);

	public ValidateCellCapacities(List<ModuleData> listArrayData) {
		this.vListArrayData = listArrayData;
		for(ModuleData module : vListArrayData) {
			StringBuilder cellsInAModule = new StringBuilder();
			for (IndvModuleCellData indivCap : module.getModuleCell()) {
				cellNumAndCapacity.put(indivCap.getCellNumber(),indivCap.getCapacity());
				cellNumAndVolt.put(indivCap.getCellNumber(),indivCap.getVoltage());
				cellsInAModule.append(indivCap.getCellNumber()+",");
			}
			moduleToCellsMapping.put(module.getArrayNumber(), cellsInAModule);
		}
		
		cellAndCapacityOrderedList = sortByValue(cellNumAndCapacity);
		cellAndVoltageOrderedList = sortByValue(cellNumAndVolt);
	}

	public String calculateMinVoltageFromMML(double minVoltMML) {
		//<MIN_THRESHOLD> Min Thresh. - Cell Number(s) based on informing module(s)
		StringBuilder minVoltMMLString = new StringBuilder(minVoltMML+"V ");

		minVoltMMLString.append("  ");
		minVoltMMLString.append(Translator.getMessage("batt.health.min.threshold"));
		minVoltMMLString.append(".  # ");
		minVoltMMLString.append(Translator.getMessage("batt.health.cell"));
		minVoltMMLString.append(": ");

		// The list is ascending, so matching cells are written from lowest to highest voltage.
		for (int i= 0 ; i< cellAndVoltageOrderedList.size(); i++) {
			if (cellAndVoltageOrderedList.get(i).getValue() < minVoltMML) {
				minVoltMMLString.append(cellAndVoltageOrderedList.get(i).getKey() + ", ");
			}
		}
		
		// Drops the trailing ", " after the last cell; if no cell matched, it instead cuts the ":
		// " after the label.
		return minVoltMMLString.substring(0, minVoltMMLString.length()-2);
	}

	public String calculateMaxVoltageFromMML(double maxVoltMML) {
		//<MAX_THRESHOLD> Max Thresh. - Cell Number(s) based on informing module(s)
		StringBuilder maxVoltMMLString = new StringBuilder(maxVoltMML+"V ");

		maxVoltMMLString.append("  ");
		maxVoltMMLString.append(Translator.getMessage("batt.health.max.threshold"));
		maxVoltMMLString.append(".  # ");
		maxVoltMMLString.append(Translator.getMessage("batt.health.cell"));
		maxVoltMMLString.append(": ");

		for (int i= 0 ; i< cellAndVoltageOrderedList.size(); i++) {
			// Strictly greater, so a cell exactly at the threshold is not listed; cells come out
			// lowest first because of the ascending order.
			if (cellAndVoltageOrderedList.get(i).getValue() > maxVoltMML) {
				maxVoltMMLString.append(cellAndVoltageOrderedList.get(i).getKey() + ", ");
			}
		}
		
		return maxVoltMMLString.substring(0, maxVoltMMLString.length()-2);
	}
	
	// <MIN_THRESHOLD> Min Thresh. - # <CELL>: <cell#>, <cell#>, <cell#> . . .
	public String calculateMinVoltageInPack(double medianVoltage, double allowableDegradation) {
		
		// Rounded to three decimals so it can be compared with minVolt on the same scale; an empty
		// pack makes this get throw.
		double maxVolt = Math.round(cellAndVoltageOrderedList.get(cellAndVoltageOrderedList.size() - 1).getValue()* 1000.0) / 1000.0;
		
		LOG.info("Allowable degradation: " + allowableDegradation);

		// For example, a median of 3.700 and an allowable degradation of 0.050 give a limit of
		// 3.650.
		double minVolt = Math.round((medianVoltage - allowableDegradation) * 1000.0) /1000.0; 
		LOG.info("minVolt is: " + minVolt);
		
		this.setMinVolFromPack(minVolt);
		StringBuilder minVoltPackString = new StringBuilder(minVolt + "V ");
		minVoltPackString.append("  ");
		minVoltPackString.append(Translator.getMessage("batt.health.min.battPack"));
		minVoltPackString.append(".  ");
		minVoltPackString.append(Translator.getMessage("batt.health.cell"));
		minVoltPackString.append(": ");

		int minStart = 0;
		double EPSILON = 0.001;
		
		// Nothing is listed when the highest cell is within 0.001 of the limit or below it,
		// because then the whole pack counts as being at the limit.
		if(!(maxVolt - minVolt < EPSILON)) {
			// Walks up from the lowest cell while its voltage is at or below the limit (1e-7
			// tolerance). The size-1 bound means the highest cell is never listed. With cells
			// 3.60, 3.64, 3.66, 3.70 and a limit of 3.65, cells one and two are listed.
			while(cellAndVoltageOrderedList.get(minStart).getValue() - minVolt < 0.0000001 &&
					minStart < cellAndVoltageOrderedList.size() - 1) {
					minVoltPackString.append(cellAndVoltageOrderedList.get(minStart).getKey() + ", ");
					minStart++;
			}
		}
		return minVoltPackString.substring(0, minVoltPackString.length()-2);
	}

	public String calculateMaxVoltageInPack() {
		// USEC: MaxThresh. - Cell #: 17, 21, 26 
		double minVolt = cellAndVoltageOrderedList.get(0).getValue();
		// The two ends of the sorted list give the pack minimum and maximum with no extra scan.
		double maxVolt = cellAndVoltageOrderedList.get(cellAndVoltageOrderedList.size() - 1).getValue();
		LOG.info("maxVolt is: " + maxVolt);

		this.setMaxVoltFromPack(maxVolt);
		StringBuilder maxVoltPackString = new StringBuilder(maxVolt + "V ");
		maxVoltPackString.append("  ");
		maxVoltPackString.append(Translator.getMessage("batt.health.max.battPack"));
		maxVoltPackString.append(".  ");
		maxVoltPackString.append(Translator.getMessage("batt.health.cell"));
		maxVoltPackString.append(": ");

		int maxStart = cellAndVoltageOrderedList.size() -1;
		
		// If every cell has the same voltage, no cell is reported as the maximum.
		if(maxVolt != minVolt) {
			// Walks down from the top while the voltage matches the maximum, so tied cells are all
			// listed, highest index first. The maxStart > 0 bound means the lowest entry is never
			// listed.
			while(Math.abs(cellAndVoltageOrderedList.get(maxStart).getValue() - maxVolt) < 0.0000001 &&
				 maxStart > 0) {
				maxVoltPackString.append(cellAndVoltageOrderedList.get(maxStart).getKey() + ", ");
				maxStart--;
			}
		}
		return maxVoltPackString.substring(0, maxVoltPackString.length()-2);
	}
	
	//sort them hash map
	private static List<Entry<Integer, Double>> sortByValue(Map<Integer, Double> unsortMap) {

        // 1. Convert Map to List of Map
        List<Entry<Integer, Double>> mapToList = new LinkedList<Entry<Integer, Double>>(unsortMap.entrySet());

        // 2. Sort list with custom comparator via Java inner class
        Collections.sort(mapToList, new Comparator<Entry<Integer, Double>>() {
        	
            @Override
            public int compare(Entry<Integer, Double> o1, Entry<Integer, Double> o2) {

                // Collections.sort is stable, so cells with equal values keep the order in which
                // the HashMap iterated them.
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        return mapToList;
	}
	
	/**
	 * Holds 0.0 until calculateMaxVoltageInPack has stored the pack maximum.
	 */
	public double getMaxVoltFromPack() {
		return maxVoltFromPack;
	}

	public void setMaxVoltFromPack(double maxVoltFromPack) {
		this.maxVoltFromPack = maxVoltFromPack;
	}
	
	/**
	 * Holds 0.0 until calculateMinVoltageInPack has stored the rounded lower limit.
	 */
	public double getMinVolFromPack() {
		return minVolFromPack;
	}

	public void setMinVolFromPack(double minVolFromPack) {
		this.minVolFromPack = minVolFromPack;
	}
	
}
