package com.melbevan.fdt.application.jv.bev.batthealth.becm;

import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.ModuleData;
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
 * ValidateCellCapacities checks cell voltage capacities within parameters.
 * 
 */
public class ValidateCellCapacities {

	private List<ModuleData> vListArrayData;
	private Map<Integer, Double> cellNumAndVolt = new HashMap<>();
	private double maxVoltFromPack;
	static final float EPSILON = 0.0000001f;
	private Map<Integer, StringBuilder> moduleToCellsMapping = new HashMap<>();
	private List<Map.Entry<Integer, Double>> cellAndVoltageOrderedList;

	private static final Logger LOG = LoggerFactory.getLogger(ValidateCellCapacities.class);

	/**
	 * Constructor. Builds the cell to voltage lookup and the list of cells ordered by voltage.
	 * 
	 * @param listArrayData List that refers to the arraydata collected.
	 */	
	public ValidateCellCapacities(List<ModuleData> listArrayData) {
		this.vListArrayData = listArrayData;

		for (ModuleData module : vListArrayData) {
			StringBuilder cellsInAModule = new StringBuilder();
			for (IndvModuleCellData indivCap : module.getModuleCell()) {
				// Cell numbers are keys, so a number repeated across modules keeps only the last
				// voltage seen.
				cellNumAndVolt.put(indivCap.getCellNumber(), indivCap.getVoltage());
				// Each cell number is followed by a comma, e.g. "1,2,3,".
				cellsInAModule.append(indivCap.getCellNumber() + ",");
			}
			moduleToCellsMapping.put(module.getArrayNumber(), cellsInAModule);
		}

		// Ascending by voltage. Ties keep HashMap iteration order, because the sort is stable.
		cellAndVoltageOrderedList = sortByValue(cellNumAndVolt);
	}

	/**
	 * Returns the min voltage information of the battery assigned cell.
	 * 
	 * @param minVoltMML Double representing minvoltage.
	 * @return Returns a string listing the cells below the min voltage.
	 */	
	public String calculateMinVoltageFromMML(double minVoltMML) {
		// Text starts with the limit itself, e.g. "3.0V ", followed by the label and the cells
		// below it.
		StringBuilder minVoltMMLString = new StringBuilder(minVoltMML + "V ");

		minVoltMMLString.append("  ");
		minVoltMMLString.append(Translator.getMessage("batt.health.min.threshold"));
		minVoltMMLString.append(".  # ");
		minVoltMMLString.append(Translator.getMessage("batt.health.cell"));
		minVoltMMLString.append(": ");

		for (int i = 0; i < cellAndVoltageOrderedList.size(); i++) {
			if (cellAndVoltageOrderedList.get(i).getValue() < minVoltMML) {
				minVoltMMLString.append(cellAndVoltageOrderedList.get(i).getKey() + ", ");
			}
		}

		// Drops the trailing ", " after the last cell. When no cell is listed, it drops the ": "
		// after the cell label instead.
		return minVoltMMLString.substring(0, minVoltMMLString.length() - 2);
	}

	/**
	 * Returns the max voltage information of the battery assigned cell.
	 * 
	 * @param maxVoltMML Double representing maxVoltMML.
	 * @return Returns a string listing the cells above the max voltage.
	 */
	public String calculateMaxVoltageFromMML(double maxVoltMML) {
		StringBuilder maxVoltMMLString = new StringBuilder(maxVoltMML + "V ");

		maxVoltMMLString.append("  ");
		maxVoltMMLString.append(Translator.getMessage("batt.health.max.threshold"));
		maxVoltMMLString.append(".  # ");
		maxVoltMMLString.append(Translator.getMessage("batt.health.cell"));
		maxVoltMMLString.append(": ");

		for (int i = 0; i < cellAndVoltageOrderedList.size(); i++) {
			if (cellAndVoltageOrderedList.get(i).getValue() > maxVoltMML) {
				maxVoltMMLString.append(cellAndVoltageOrderedList.get(i).getKey() + ", ");
			}
		}

		// Same trimming as the min text: the last ", ", or ": " when no cell exceeds the limit.
		return maxVoltMMLString.substring(0, maxVoltMMLString.length() - 2);
	}

	/**
	 * Returns the max voltage information of the battery pack.
	 * 
	 * @return Returns a string listing the cells reporting the max voltage.
	 */	
	public String calculateMaxVoltageInPack() {
		// Needs at least one cell; on an empty list, get(0) throws IndexOutOfBoundsException.
		double minVolt = cellAndVoltageOrderedList.get(0).getValue();
		double maxVolt = cellAndVoltageOrderedList.get(cellAndVoltageOrderedList.size() - 1).getValue();
		LOG.info("maxVolt is: " + maxVolt);
		setMaxVoltFromPack(maxVolt);
		int maxStart = cellAndVoltageOrderedList.size() - 1;

		StringBuilder maxVoltPackString = new StringBuilder(maxVolt + "V ");

		maxVoltPackString.append("  ");
		maxVoltPackString.append(Translator.getMessage("batt.health.max.battPack"));
		maxVoltPackString.append(".  ");
		maxVoltPackString.append(Translator.getMessage("batt.health.cell"));
		maxVoltPackString.append(": ");

		// When every cell is within EPSILON of the maximum, no cell numbers are listed.
		if (Math.abs(maxVolt - minVolt) > EPSILON) {
			// Walks down from the top while values equal maxVolt within 1e-7. Index 0 holds the
			// minimum, which differs from maxVolt here, so stopping above it drops nothing.
			while (Math.abs(cellAndVoltageOrderedList.get(maxStart).getValue() - maxVolt) < 1e-07
					&& maxStart > 0) {
				maxVoltPackString.append(cellAndVoltageOrderedList.get(maxStart).getKey() + ", ");
				maxStart--;
			}
		}

		return maxVoltPackString.substring(0, maxVoltPackString.length() - 2);
	}

	/**
	 * Returns the sorted voltage cell information of the battery pack.
	 * 
	 * @param unsortMap Map that refers now to the unsorted map information.
	 * @return Returns the mapList of sorted voltage information.
	 */	
	private static List<Map.Entry<Integer, Double>> sortByValue(Map<Integer, Double> unsortMap) {
		List<Map.Entry<Integer, Double>> mapToList = new LinkedList<>(unsortMap.entrySet());

		Collections.sort(mapToList, new Comparator<Map.Entry<Integer, Double>>() {
			@Override
			public int compare(Map.Entry<Integer, Double> firstEntry, Map.Entry<Integer, Double> secondEntry) {
				return firstEntry.getValue().compareTo(secondEntry.getValue());
			}
		});

		return mapToList;
	}

	public double getMaxVoltFromPack() {
		return maxVoltFromPack;
	}

	public void setMaxVoltFromPack(double maxVoltFromPack) {
		this.maxVoltFromPack = maxVoltFromPack;
	}

}
