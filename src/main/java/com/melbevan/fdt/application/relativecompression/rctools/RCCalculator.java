/*
 * Builds a relative compression result from engine cycles. Each `storeCycle` list holds the cycle
 * average at index 0 and per-cylinder RPM at 1..numCylinders. `doCalculations` then averages each
 * index across cycles, takes each cylinder's deviation from the overall mean, takes its difference
 * from the next cylinder (the last wraps to cylinder 1), and flags where that difference should be
 * used. `getEndResults` turns these into scores of 100 minus a percentage. The expected call order
 * is all `storeCycle` calls, then `doCalculations`, then `getEndResults`. All intermediate lists
 * are instance state shared between those steps.
 */
package com.melbevan.fdt.application.relativecompression.rctools;

import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RCCalculator {
	private static final Logger LOG = LoggerFactory.getLogger(RCCalculator.class);
	/**
	 * One list per stored cycle, each with numCylinders + 1 values.
	 */
	private final ArrayList<ArrayList<Double>> cycleBuffer = new ArrayList<ArrayList<Double>> ();
	private final ArrayList<Boolean> useDeltaCyl = new ArrayList<Boolean>();
	private final ArrayList<Double> delMeans	= new ArrayList<Double>();
	private final ArrayList<Double> delCyls		= new ArrayList<Double>();
	private final ArrayList<Double> cylMeans	= new ArrayList<Double>();
	private int numCycles = 0;
	private final int numCylinders;

	public RCCalculator(final int numCyl){
		numCylinders = numCyl;
		// Pre-filled so index 0 can be read by `getEndResults` even if `doCalculations` never ran.
		cylMeans.addAll(Collections.nCopies(numCylinders + 1, 0.0));
	}

	public void doCalculations () {
		// With no cycles, means and deltas stay as they are, and `getEndResults` then returns all
		// zeros because `useDeltaCyl` is empty.
		if (cycleBuffer.isEmpty() ) { return; }

		LOG.info("RCCalculator: Making calculations based on the cycles:");
		devLog("\nNote: Cylinder 0 is the cycle's average RPM\n"); //ZERO indexed for cylinder 0 = AVG RPM of the cycle
		for (int cycle = 0; cycle < numCycles; cycle++){
			devLog("\nCycle :" + (cycle + 1));
			for ( int cylinder = 0; cylinder < numCylinders + 1; cylinder++ ) {
				devLog("\nCylinder " + cylinder + ": " + cycleBuffer.get(cycle).get(cylinder));
			}
		}
		// The order matters: both delta steps read `cylMeans`, and `getUseDeltaCyl` also reads
		// `delCyls`.
		getCylinderAverageRPMs();

		getDeltaMeans();
		getDeltaCylinders();
		getUseDeltaCyl();
	}

	public void storeCycle (ArrayList<Double> cylRpmValues) {

		if( !cylRpmValues.isEmpty()) {
			// The caller's list itself is stored, with its index 0 overwritten by the cycle
			// average.
			ArrayList<Double> cylValues = getCycleAverageRPM(cylRpmValues);
			devLog("Copying cycle " + numCycles + " into main Buffer with values: " + cylValues.toString());
			this.cycleBuffer.add(numCycles, cylValues);
			numCycles++;
		}

	}

	/**
	 * Drops one lowest and one highest cylinder and averages the rest. For example, with 4
	 * cylinders at 1000, 1100, 900 and 1050, it drops 900 and 1100, giving (1000 + 1050) / 2 =
	 * 1025. Comparisons are strict, so ties keep the first index. If all values are equal, low and
	 * high both stay at cylinder 1, and that value becomes the average. With 1 or 2 cylinders, the
	 * divisor branch uses min and max instead.
	 */
	public ArrayList<Double> getCycleAverageRPM (ArrayList< Double > cylValues ){
		double fMaxRpm = 0;
		double fMinRpm = 1000000.0;
		int cylLow = 0;
		int cylHigh = 0;
		double fSumRpm = 0;
		double fAvgRpm = 0;

		for ( int loop = 1; loop < numCylinders + 1; loop++ ) {// ignore the 0th entry it is where avg rpm will go.		
			if (cylValues.get(loop) < fMinRpm){
				cylLow = loop;
				fMinRpm = cylValues.get(loop);
			}//find the min rpm and Associated cylinder

			if (cylValues.get(loop) > fMaxRpm){
				cylHigh = loop;
				fMaxRpm = cylValues.get(loop);
			} //find the max rpm and Associated cylinder
		}
		//If min=max then use that value for average RPM
		if (cylLow == cylHigh){				
			cylValues.set(0, cylValues.get(cylLow));
		} else {
			//else calculate average
			for ( int i = 1; i < numCylinders + 1; i++ ){ //add all other frequencies to sum
				if (i != cylLow && i != cylHigh){
					fSumRpm += cylValues.get(i);
				}
			}

			if (numCylinders > 2) {
				fAvgRpm = fSumRpm / (numCylinders - 2);
			} else {
				fAvgRpm = (fMinRpm + fMaxRpm) / 2;
			}
			cylValues.set(0, fAvgRpm);
		}
		devLog("RCCalculator RPM average: " +  cylValues.get(0));
		return cylValues;
	}

	public ArrayList<Double> getCylinderAverageRPMs() {
		ArrayList<Double> cylTotals = new ArrayList<Double>(Collections.nCopies(numCylinders + 1, 0.0));

		double cylTotal = 0;
		if (!cycleBuffer.isEmpty()){
			for ( int cylinder = 0; cylinder < numCylinders + 1; cylinder++ ) {
				for ( int cycle = 0; cycle < numCycles; cycle++ ) {
					// Index 0 is summed too, so `cylMeans[0]` is the mean of the cycle averages.
					cylTotal = cylTotals.get(cylinder) + cycleBuffer.get(cycle).get(cylinder);
					cylTotals.set(cylinder, cylTotal);
				}
			}

			for ( int cylinder = 0 ; cylinder < numCylinders + 1; cylinder++ ) {
				if (numCycles > 0) { // Avoid dividing by zero
					double cylMean = cylTotals.get(cylinder) / numCycles;
					cylMeans.set(cylinder, cylMean);
				}
			}
		}
		devLog("\nRCCalculator cylinder means:");
		devLog("\nCylinder average(all cycles): " + cylMeans.get(0));
		for ( int cylinder = 1; cylinder < numCylinders + 1; cylinder++ ) {
			devLog("\nCylinder " + cylinder + ": " + cylMeans.get(cylinder));
		}
		return cylMeans;
	}

	public ArrayList<Double> getDeltaMeans() {
		delMeans.addAll(Collections.nCopies(numCylinders + 1, 0.0));

		for ( int cylinder = 1; cylinder < numCylinders + 1; cylinder++) {
			if (cylMeans.get(0) != 0) {//Obviously if all the values = zero  computation is unneeded
				// This is mean/overall − 1. For example, 1050 against an overall 1000 gives 0.05;
				// a slower cylinder gives a negative value.
				double mean = -(1 - (cylMeans.get(cylinder) / cylMeans.get(0)));
				delMeans.set(cylinder, mean);
			}
		}
		devLog("\nRCCalculator delta means:");
		for ( int cylinder = 1; cylinder < numCylinders + 1; cylinder++ ) {
			devLog("\nCylinder " + cylinder + ": " + delMeans.get(cylinder));
		}
		return delMeans;
	}

	public ArrayList<Double> getDeltaCylinders (){
		delCyls.addAll(Collections.nCopies(numCylinders + 1, 0.0));
		double mean;
		for ( int cylinder = 1; cylinder < numCylinders + 1; cylinder++ ) {
			if (cylinder == numCylinders){
			 // The last cylinder is compared with cylinder 1, closing the ring. For example, 1100
			 // against 1000 gives 0.1.
			 mean = (cylMeans.get(cylinder) - cylMeans.get(1)) / cylMeans.get(1);
			 delCyls.add(cylinder,mean);
			}
			else{
				mean = (cylMeans.get(cylinder) - cylMeans.get(cylinder + 1)) / cylMeans.get(cylinder + 1);
				delCyls.set(cylinder, mean);
			}
		}
		devLog("\nRCCalculator delta cylinders:");
		for ( int cylinder = 1; cylinder < numCylinders + 1; cylinder++ ) {
			devLog("\nCylinder " + cylinder + ": " + delCyls.get(cylinder));
		}
		return delCyls;
	}

	public ArrayList<Boolean> getUseDeltaCyl() {
		useDeltaCyl.clear();
		useDeltaCyl.addAll(Collections.nCopies(numCylinders + 1, false));

		for ( int cylinder = 1; cylinder < numCylinders + 1; cylinder++ ) {
			if (cylinder == numCylinders){
				// A cylinder is flagged when it is above the overall mean, its neighbour is below
				// it, and the gap exceeds 4%.
				if (cylMeans.get(cylinder) > cylMeans.get(0) && cylMeans.get(1) < cylMeans.get(0) && delCyls.get(cylinder) > 0.04) {//if cond 1 above average && cond 2 below average && ! (if begins to reach the average ) 
					useDeltaCyl.set(cylinder, true);}
			}
			else if ( cylMeans.get(cylinder) > cylMeans.get(0) && cylMeans.get(cylinder+1) < cylMeans.get(0) && delCyls.get(cylinder) > 0.04 ) {//if cond 1 above average && cond 2 below average && ! (if begins to reach the average ) 
				useDeltaCyl.set(cylinder, true);
			}
		}
		devLog("\nRCCalculator use Delta cylinder values:");
		for ( int cylinder = 1; cylinder < numCylinders + 1; cylinder++ ) {
			devLog("\nCylinder " + cylinder + ": " + useDeltaCyl.get(cylinder));
		}
		return useDeltaCyl;
	}

	public ArrayList<Double> getEndResults () {
		ArrayList<Double> endResults = new ArrayList<Double> (Collections.nCopies(numCylinders + 1, 0.0));
		endResults.set(0, cylMeans.get(0));
		
		// Before `getUseDeltaCyl` has filled the flags, only the overall mean is returned.
		if (useDeltaCyl.isEmpty()) { return endResults;}
		double subtract = 0;
		for ( int cylinder = 1; cylinder < numCylinders + 1; cylinder++ ) {
			if (useDeltaCyl.get(cylinder)) {
				subtract = delCyls.get(cylinder) * 100;
			}
			else{
				subtract = 100 * delMeans.get(cylinder);
			}
			// Negative deltas count as zero, so scores never exceed 100. For example, a delta of
			// 0.05 scores 95, and −0.03 scores 100.
			if (subtract < 0) { subtract = 0;}
			endResults.set(cylinder,100 - subtract);
		}
		LOG.info("\nRCCalculator END RESULTS AVERAGE");
		for ( int cylinder = 1; cylinder < numCylinders + 1; cylinder++ ) {
			devLog("\nCylinder " + cylinder + ": " + endResults.get(cylinder));
		}
		return endResults;
	}

	public int getCurrentNumCycles(){
		return numCycles;
	}

	public void devLog(String log){
		// The `dev.log` system property is read on every call, so it can be toggled at runtime.
		if(Boolean.parseBoolean(System.getProperty("dev.log", "false"))){
			LOG.info(log);
		}
	}
}
