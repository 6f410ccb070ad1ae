package com.melbevan.fdt.application.highvoltage.batthealth.becm;

import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.ModuleData;
import com.melbevan.fdt.hmi.core.translation.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will validate cells capacities.
 */
public class ValidateCellCapacities {

	/** List of module data. */
	private List<ModuleData> vListArrayData;

	/**
	 * Map to hold cell number and its voltage is stored. This map is used to
	 * sort the cells by their voltages
	 */
	private Map<Integer, Double> cellNumAndVolt = new HashMap<Integer, Double>();

	/** Maximum voltage for the battery pack. */
	private double maxVoltFromPack;

	/** Minimum threshold voltage computed for the battery pack. */
	private double minVolFromPack;

	/** Small delta value for floating point comparisons. */
	static final float EPSILON = 0.0000001f;

	/** This map holds module to its corresponding ell numbers. */
	private Map<Integer, StringBuilder> moduleToCellsMapping = new HashMap<Integer, StringBuilder>();

	/** Cells with their voltages, ordered by voltage. */
	private List<Map.Entry<Integer, Double>> cellAndVoltageOrderedList;

	/** List of cells whose capacity is below the module threshold. */
	private final List<Integer> cellsExceedingThreshold = new ArrayList<Integer>();
	
	/** Map to hold module number and its corresponding capacity average. */
    private Map<Integer, Double> moduleNumAndCapacityAvg = new HashMap<Integer, Double>();
	
	/** Map to hold module number and its corresponding voltage average. */
    private Map<Integer, Double> moduleNumAndVoltageAvg = new HashMap<Integer, Double>();
    
    /** List of cells which are exceeding set threshold for allowable voltage degradation. */
    private final List<Integer> cellsExceedingVoltageThreshold = new ArrayList<Integer>();
    
    /** This holds info for average voltage across all modules. */
    private List<Double> moduleAvgVoltageInfo = new ArrayList<Double>();
    
    /** Maximum allowed voltage drop of a cell below its module average. */
    private double maxThresholdVoltage = 0.03;
    
    /** Percentage below the module average that sets the lower threshold for capacity */
    private double thresholdLimitCapacity = 8;
	
	/** Logger. */
	private static final Logger LOG = LoggerFactory.getLogger(ValidateCellCapacities.class);

	/**
	 * This is constructor to initialize data for this class.
	 * 
	 * @param listArrayData
	 *            list of module data.
	 */
	public ValidateCellCapacities(List<ModuleData> listArrayData) {

		// The caller's list is kept, not copied, and the flagging step at the end of the
		// constructor sets flags on the cells inside it.
		this.vListArrayData = listArrayData;
		// Map to hold the cell #'s and values which is used to find only exact
		// minimum vol cells and max vol cells

		for (ModuleData module : vListArrayData) {

			// Cell numbers are appended as "n," with a trailing comma, so a module's cells read
			// like "1,2,3,".
			StringBuilder cellsInAModule = new StringBuilder();

			// A module with no cells never enters this loop and gets no averages, so each module
			// needs at least one cell before the flagging step reads its averages. Cell numbers
			// are map keys across all modules, so a number repeated in a later module keeps only
			// that module's voltage.
			for (IndvModuleCellData indivCap : module.getModuleCell()) {

				//calculate average for capacity and voltage for this module
				double avgCapacity = calculateAvgForModuleCellData(module.getModuleCell(), "C");
				// Both averages are the same for every cell of the module. moduleAvgVoltageInfo
				// still gets one entry per cell, not one per module.
				double avgVoltage = calculateAvgForModuleCellData(module.getModuleCell(), "V");
				
				// Add voltage and cell number for map before sorting
				cellNumAndVolt.put(indivCap.getCellNumber(), indivCap.getVoltage());

				// finding cell positions which are part of this module.
				cellsInAModule.append(indivCap.getCellNumber() + ",");

				//add the capacity average corresponding to this module to a Map
				moduleNumAndCapacityAvg.put(module.getArrayNumber(), avgCapacity);
				//add the voltage average corresponding to this module to a Map
				moduleNumAndVoltageAvg.put(module.getArrayNumber(), avgVoltage);
				
				//create list of corresponding averages to compute average for all modules
				moduleAvgVoltageInfo.add(avgVoltage);
				
			}
			// add each cell positions to module
			moduleToCellsMapping.put(module.getArrayNumber(), cellsInAModule);
		}
		// sort cell positions which based on voltage
		cellAndVoltageOrderedList = sortByValue(cellNumAndVolt);
		
		//populate flags in module cell data which exceed threshold of average value for the module capacity/voltage
		updateModuleCellsWhichExceedThreshold(vListArrayData);
	}

	/**
	 * Calculate the average voltage ("V") or capacity (any other type)
	 * of the given module cells.
	 * 
	 */
	private double calculateAvgForModuleCellData(List<IndvModuleCellData> moduleCellData, String typeOfCellInfo){
		
		//setup list
		List<Double> cellInfo = new ArrayList<Double>();
		
		// Only "V", in any case, selects voltage; every other type string selects capacity.
		for (IndvModuleCellData indvModuleCellData : moduleCellData) {
			
			//check if voltage or capacity is requested
            if(typeOfCellInfo.equalsIgnoreCase("V")){
            
                cellInfo.add(indvModuleCellData.getVoltage());

			}else{
				
				cellInfo.add(indvModuleCellData.getCapacity());
				
			}
		}
		
		// Every reading equal to the module's lowest one is left out of the average unless all
		// readings are equal.
		return calculateAverage(cellInfo);
	}
	
	/**
	 * calculate average for a list of values, ignoring all occurrences of
	 * the lowest value unless all values are equal
	 * 
	 * 	@param cellInfo
	 *  all values for cell info type
	 */
	private double calculateAverage(List<Double> cellInfo){
		
		List<Double> sortedList = new ArrayList<Double>(cellInfo);
        Collections.sort(sortedList);
        // The list must not be empty, or get(0) throws IndexOutOfBoundsException.
        double lowestValue = sortedList.get(0);
        double highestValue = sortedList.get(sortedList.size() - 1);
        double epsilon = 1e-10; 

        // Example: [3.0, 3.2, 3.4] drops 3.0 and averages 3.3. [3.0, 3.6, 3.6, 3.0] drops both 3.0
        // values and averages 3.6. If all values are within 1e-10 of each other, all are kept.
        if (Math.abs(highestValue - lowestValue) < epsilon) { 

            // These values are all equivalent, keep them all

            } else {

                // These values are not equivalent, drop the lowest value

                removeAllInstances(sortedList, lowestValue);

            }


        if (sortedList.isEmpty() || sortedList.size() == 0){
    		 
    		  return 0.0;
    		 
        }else{
        	 
             double sum = 0;
             
             for (double val : sortedList) {
                 sum += val;
             }
     		 
     		  return sum / (sortedList.size());
     
        	 
         }

		
	}
	
	private void removeAllInstances(List<Double> cellInfo, double lowestValue){
		
	        // A double cannot convert to int, so this calls remove(Object) with a boxed Double and
	        // deletes by value, not by index. Double.equals matches exact values only, so a
	        // reading a tiny amount above the lowest stays.
	        while (cellInfo.contains(lowestValue)) {
				
				cellInfo.remove(lowestValue);
				
			}		
	}
	
	/**
	 * This method will format and set the min voltage to be communicated to the
	 * user based on its minimal MML value.
	 * 
	 * @return formatted min voltage string.
	 */
	public String calculateMinVoltageFromMML(double minVoltMML) {

		// Building string for formatted display of the min voltage and the
		// imrovized values
		final StringBuilder minVoltMMLString = new StringBuilder(minVoltMML + "V ");
		minVoltMMLString.append("  ");
		// Result looks like "<min>V   <threshold text>.  # <cell text>: c1, c2", with cells in
		// ascending voltage order.
		minVoltMMLString.append(Translator.getMessage("batt.health.min.threshold"));
		minVoltMMLString.append(".  # ");
		minVoltMMLString.append(Translator.getMessage("batt.health.cell"));
		minVoltMMLString.append(": ");

		// this is to compare and list all cells below the MML min voltage.

		for (int index = 0; index < cellAndVoltageOrderedList.size(); index++) {

			// Strict comparison, so a cell exactly at the limit is not listed.
			if (cellAndVoltageOrderedList.get(index).getValue().doubleValue() < minVoltMML) {

				minVoltMMLString.append(cellAndVoltageOrderedList.get(index).getKey() + ", ");
			}
		}

		// Cuts the trailing ", ". When no cell matched, this cuts the ": " instead.
		return minVoltMMLString.substring(0, minVoltMMLString.length() - 2);
	}

	/**
	 * This method will format and set the max voltage to be communicated to the
	 * user based on its Maximum MML value.
	 * 
	 * @return formatted max voltage string.
	 */
	public String calculateMaxVoltageFromMML(double maxVoltMML) {

		// Building string for formatted display of the max voltage and the
		// imrovized values
		final StringBuilder maxVoltMMLString = new StringBuilder(maxVoltMML
				+ "V ");
		maxVoltMMLString.append("  ");
		maxVoltMMLString.append(Translator
				.getMessage("batt.health.max.threshold"));
		maxVoltMMLString.append(".  # ");
		maxVoltMMLString.append(Translator.getMessage("batt.health.cell"));
		maxVoltMMLString.append(": ");

		// this is to compare and list all cells above the MML max voltage.

		for (int index = 0; index < cellAndVoltageOrderedList.size(); index++) {

			// Strict comparison, so a cell exactly at the limit is not listed.
			if (cellAndVoltageOrderedList.get(index).getValue().doubleValue() > maxVoltMML) {

				maxVoltMMLString.append(cellAndVoltageOrderedList.get(index)
						.getKey()
						+ ", ");
			}
		}

		// Cuts the trailing ", ". When no cell matched, this cuts the ": " instead.
		return maxVoltMMLString.substring(0, maxVoltMMLString.length() - 2);
	}

	/**
	 * This method will format and set the min voltage to be communicated to the
	 * user based on its minimal value as computed from median & allowable voltage degradation for pack
	 * 
	 * @return formatted min voltage string.
	 */
	public String calculateMinVoltageInPack(double medianVoltage, double allowableDegradation) {

		// The list is sorted ascending, so the last entry is the highest cell voltage, rounded to
		// three decimals: 3.98765 becomes 3.988. An empty list makes get(-1) throw.
		double maxVolt = Math.round(cellAndVoltageOrderedList.get(
				cellAndVoltageOrderedList.size() - 1).getValue().doubleValue() * 1000d)/1000d;

       
		LOG.info("Allowable degradation: " + allowableDegradation);
		// Rounded to millivolts: a median of 3.9 with a degradation of 0.05 gives 3.85.
		double minVolt = Math.round((medianVoltage - allowableDegradation) * 1000d)/1000d;
		
		LOG.info("minVolt is: " + minVolt);
		
		// Stored before any cell is listed, so getMinVolFromPack reflects the last call even when
		// no cell is flagged.
		setMinVolFromPack(minVolt);
		// Building string for formatted display of the min voltage and the
		// imrovized values
		final StringBuilder minVoltPackString = new StringBuilder();
		minVoltPackString.append(Translator
				.getMessage("hybrid.batt.health.min.battPack"));
		minVoltPackString.append(",  ");
		minVoltPackString.append(Translator.getMessage("batt.health.cell"));
		minVoltPackString.append(": ");
		int minStart = 0;
        //	this is to compare and list all cells which needs attention
		//  if the difference between min and max voltage is less than 1mV, no alerting will be given
		
		if(!((maxVolt - minVolt) < 0.001)){
			
			// Walks up from the lowest voltage and lists cells up to minVolt plus 1e-7. It stops
			// at the first higher cell and never reaches the last entry, so the highest cell is
			// never listed.
			for(;(cellAndVoltageOrderedList.get(minStart).getValue().doubleValue() - minVolt) < 0.0000001 && minStart < (cellAndVoltageOrderedList
						.size() -1); minStart++) {
	
				minVoltPackString.append(cellAndVoltageOrderedList.get(minStart)
						.getKey()
						+ ", ");
			}
		}
		
		// Cuts the trailing ", ". When no cell was listed, this cuts the ": " instead.
		return minVoltPackString.substring(0, minVoltPackString
				.length() - 2);
	}

	/**
	 * This will sort the map data by its value
	 * 
	 * @param unsortMap
	 *            unsorted max data.
	 * @return sorted map data by value.
	 */
	private static List<Map.Entry<Integer, Double>> sortByValue(
			Map<Integer, Double> unsortMap) {

		// Collections.sort is stable, so cells with equal voltages keep the HashMap's iteration
		// order.
		List<Map.Entry<Integer, Double>> sortedList = new LinkedList<Map.Entry<Integer, Double>>(
				unsortMap.entrySet());
		Collections.sort(sortedList,
				new Comparator<Map.Entry<Integer, Double>>() {

					@Override
					public int compare(Map.Entry<Integer, Double> entry1,
							Map.Entry<Integer, Double> entry2) {

						// Ascending by voltage. Double.compareTo puts NaN last and -0.0 before
						// 0.0.
						return entry1.getValue().compareTo(entry2.getValue());
					}
				});

		return sortedList;
	}

	/**
	 * This method will return min threshold voltage calculated from battery
	 * pack voltage.
	 * 
	 * @return min vol for battery pack.
	 */
	public double getMinVolFromPack() {
		// Stays 0.0 until calculateMinVoltageInPack has run.
		return minVolFromPack;
	}

	/**
	 * This method will set min threshold voltage calculated from battery pack
	 * voltage.
	 * 
	 * @param minVolFromPack
	 *            is computed double type min voltage value.
	 */
	public void setMinVolFromPack(double minVolFromPack) {
		this.minVolFromPack = minVolFromPack;
	}

	
	/**
	 * This procedure sets flags for cell capacities and voltages that exceed threshold limits for capacities/voltages 
	 */
	private void updateModuleCellsWhichExceedThreshold(List<ModuleData> vListArrayData){
		
		 // Flags are set on the cell objects of the given list, and flagged cell numbers collect
		 // in module order.
		 for (ModuleData moduleData  : vListArrayData) {

	            //update exceeding threshold based on module capacity and directly in the module
			 	updateIndividualCellsWhichExceedThreshold(moduleData);
	
			}
        
	}
	
	/**
	 * This procedure computes the average for all set of values
	 * and returns the value
	 */
	private double calculateModulesAverage(List<Double> moduleAvgInfo){
		
            List<Double> sortedList = new ArrayList<Double>(moduleAvgInfo);
			Collections.sort(sortedList);
			
			 if (sortedList.isEmpty() || sortedList.size() == 0){
	    		 
	    		  return 0.0;
	    		  
			 }else{
	    		 
	             double sum = 0;
	             for (double val : sortedList) {
	                 sum += val;
	             }
	     		
	     		  return sum / (sortedList.size());
	
			 }        	
		
	}

	
	/*
	 * This procedure flags cells whose capacity falls below the module capacity average
	 * by a certain percentage, or whose voltage falls too far below the module voltage average
	 */

     private void updateIndividualCellsWhichExceedThreshold(ModuleData moduleData){

     	   boolean isThresholdExceeded = false;
     	 
           //get module number from module data
           int moduleNum = moduleData.getArrayNumber();
           //get corresponding pre-computed capacity average for module
           double moduleAvgCapacity = moduleNumAndCapacityAvg.get(moduleNum);
           //get corresponding pre-computed voltage average for module
           double moduleAvgVoltage = moduleNumAndVoltageAvg.get(moduleNum);
              
           for (IndvModuleCellData indv : moduleData.getModuleCell()) {

               // Cells with capacity 0 or below skip the capacity check. Example with the 8
               // percent limit: a module average of 50 gives a threshold of 46, so 45.9 is flagged
               // and 46 is not.
               if(indv.getCapacity() > 0.0) {
            	  
            	   //determine if module cell capacity is below module average by a certain percentage
               	   isThresholdExceeded = checkIfModuleCellsAreBelowThresholdByCertainPercentage(moduleAvgCapacity, indv.getCapacity(), thresholdLimitCapacity);
               	                  	   
               	   if(isThresholdExceeded){
               		   
               		indv.setCapacityBelowModuleAverage(true);
               	   }
           }         
               
               // Uses the same flag as the capacity check, so a cell appears here only when its
               // capacity was flagged.
               if(isThresholdExceeded){

               	cellsExceedingThreshold.add(indv.getCellNumber());

               }
            
           
            // checking if voltage is within allowable limit
               
            // If the cell voltage is lower than the module average by more
            // than maxThresholdVoltage, flag this cell
                 if ((((indv.getVoltage() > 0.0) && ((moduleAvgVoltage - indv.getVoltage()) > maxThresholdVoltage)))){

                  	// Example: module average 3.90 V. A cell at 3.86 V drops 0.04 and is flagged;
                  	// a cell at 3.88 V drops 0.02 and is not. Zero or negative voltages are never
                  	// flagged.
                  	indv.setVoltageExceedsModuleAverage(true);
                  	cellsExceedingVoltageThreshold.add(indv.getCellNumber());
                 }
                  		
                 // Reset so a flag from this cell does not carry over to a next cell whose
                 // capacity check is skipped.
                 isThresholdExceeded = false;
             }

     }
     
      
     /**
      * Method determines if the current cells is lower than module average by a certain percentage
      * 
      */
     private boolean checkIfModuleCellsAreBelowThresholdByCertainPercentage(double moduleAverage, double cellValue, double percentage){
     	        
 		//get corresponding minimum threshold capacity 
     	double threshold = moduleAverage - (moduleAverage * (percentage/100));
     	//return true if current cell capacity falls lower than module average
     	return (cellValue < threshold);
     }
     
    /**
   	 * returns cells whose capacity falls below the set limit of the module average
   	 */
   	public String getExceedingThresholdCells(){
   		
   		// Filled once in the constructor. Gives "" when no cell is flagged, otherwise a list such
   		// as "4, 9".
   		return convertCellsToString(cellsExceedingThreshold);

   	}

   	/**
   	 * returns cells whose voltage falls below the module average by more than the set limit
   	 */
       public String getCellsVoltageExceedingThreshold(){
           
               // Filled once in the constructor. Gives "" when no cell is flagged, otherwise a
               // list such as "4, 9".
               return convertCellsToString(cellsExceedingVoltageThreshold);

       }
     

	       /**
	       *  converts list of cells to a comma separated string of cells 
	       *  (used for module cell data retrieved as needed)
	       *  @param cells
	       *  
	       */
	      private String convertCellsToString(List<Integer> cells){
	          
	          
	              // A null or empty list gives "" rather than a dangling separator.
	              if (cells == null || cells.isEmpty()) {return "";}
	              StringBuilder stringBuilder = new StringBuilder();

	              for (Integer cellNum:cells) {
	                  stringBuilder.append(cellNum).append(", ");
	              }
	              
	              //eliminate last ', '
	              
	              if (stringBuilder.length() >= 2){
	                  
	                  stringBuilder.setLength(stringBuilder.length() - 2);
	                  
	              }
	                      	
	              return stringBuilder.toString();
	          
	              
	      }
	      
	      
	}
