/*
 * Turns converted pressure and time samples into RIF timing values. calculate interpolates the
 * time at which a given pressure was crossed between two neighbouring samples. flowResult builds
 * elapsed times for a sample range, then linearRegression fits pressure against them by least
 * squares to get the time taken to fall from flowmax to flowmin.
 */
package com.melbevan.fdt.application.fuelsystemtest.results;

import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.application.fuelsystemtest.select.ProcessFSTSignals;
import com.melbevan.fdt.application.fuelsystemtest.select.TestParameters;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Description: Computes RIF timing results from the converted pressure and
 * pressure time signals, by linear interpolation and linear regression.
 * 
 */
public class RIFResults {
    private static final Logger LOG = LoggerFactory.getLogger(RIFResults.class);
    private ArrayList<Integer> diffTimeBuffer;
    private ProcessFSTSignals processFSTSignals;
    private FuelSystemTestImpl fuelSystemTestImpl;
    /**
     * Shared cursor into the sample lists, reset at the start of flowResult and of
     * linearRegression.
     */
    private int index;

    /**
     * Creates the result calculator
     * 
     * @param processFSTSignals source of the converted pressure and time values
     * @param fuelSystemTestImpl source of the test parameters
     */

    public RIFResults(ProcessFSTSignals processFSTSignals, FuelSystemTestImpl fuelSystemTestImpl) {
	this.processFSTSignals = processFSTSignals;
	this.fuelSystemTestImpl = fuelSystemTestImpl;
    }

    public double calculate(int pressVal, int i) {
	double time;
	double exactTime = 0;

	// Index i must be at least 1 and inside both lists, since samples i-1 and i are read;
	// otherwise 0 is returned.
	if (((i > 0) && (i < processFSTSignals.getConvertedValuesPressure().size()))
		&& (i < processFSTSignals.getConvertedValuesPressureTime().size())) {
	    LOG.trace("array size of pressure :" + processFSTSignals.getConvertedValuesPressure().size()
		    + " for value of index :" + i + " array size of time:"
		    + processFSTSignals.getConvertedValuesPressureTime().size());
	    int pVal = processFSTSignals.getConvertedValuesPressure().get(i - 1);
	    int tVal = processFSTSignals.getConvertedValuesPressureTime().get(i - 1);
	    int pNextVal = processFSTSignals.getConvertedValuesPressure().get(i);
	    int tNextVal = processFSTSignals.getConvertedValuesPressureTime().get(i);
	    if ((pVal - pNextVal) > 0) {
		// All operands are int, so the division truncates before the result is stored. Example: p
		// 100 at t 10, next 80 at t 20, pressVal 95 gives 15*-10/20 = -7, plus 20 = 13. Only a
		// falling pressure is used; otherwise 0 is returned.
		time = (((pressVal - pNextVal) * (tVal - tNextVal)) / (pVal - pNextVal)) + tNextVal;
		exactTime = time;
		LOG.trace("exactTime :" + exactTime);
	    } else {
		LOG.error("Divide By Zero Exception");
	    }

	} else {
	    LOG.trace("pressure size array :" + processFSTSignals.getConvertedValuesPressure().size()
		    + "Time size array :" + processFSTSignals.getConvertedValuesPressureTime().size());
	}
	return exactTime;
    }

    public int flowResult(int pressVal, int i, int k) {
	int diffTime = 0;
	int time;
	diffTimeBuffer = new ArrayList<Integer>();
	// Samples i-1 to k-1 take part, and each buffer entry is the time elapsed since sample i-1.
	// Times 100, 104, 109 with i 1 and k 3 give [0, 4, 9].
	int numSamples = k - i + 1;
	index = i;
	diffTimeBuffer.add(0);
	for (int j = 0; j + 1 < numSamples; j++) {
	    time = processFSTSignals.getConvertedValuesPressureTime().get(index)
		    - processFSTSignals.getConvertedValuesPressureTime().get(index - 1) + diffTimeBuffer.get(j);
	    diffTimeBuffer.add(time);
	    index++;
	}
	// With k below i, only the starting 0 entry is added and 0 is returned.
	if (numSamples > 0) {
	    diffTime = linearRegression(numSamples, i);
	}
	return diffTime;
    }

    private int linearRegression(int n, int starti) {

	TestParameters testParameters = fuelSystemTestImpl.getTestParameters();
	int exactTime = 0;
	int pressmax = testParameters.getFlowmax();
	int pressmin = testParameters.getFlowmin();
	double timemax = 0;
	double timemin = 0;
	double a = 0;
	double b = 0;
	double c = 0;
	double sumX = 0;
	double sumY = 0;
	double sumXY = 0;
	double sumX2 = 0;
	double squareSumX = 0;
	index = starti;
	// Pairs each elapsed time with the pressure at the same sample, at index - 1.
	for (int i = 0; i < n; i++) {
	    sumX += diffTimeBuffer.get(i);
	    if (index > 0 && !processFSTSignals.getConvertedValuesPressure().isEmpty()) {
		sumY += processFSTSignals.getConvertedValuesPressure().get(index - 1);
		sumXY += diffTimeBuffer.get(i) * processFSTSignals.getConvertedValuesPressure().get(index - 1);
	    }
	    sumX2 += diffTimeBuffer.get(i) * diffTimeBuffer.get(i);
	    index++;
	}
	// Example: x 0, 4, 8 with y 100, 80, 60 gives c 96, slope b -5 and intercept a 100. With
	// flowmax 90 and flowmin 70, timemax is 2, timemin is 6 and the result is 4.
	squareSumX = sumX * sumX;
	c = n * sumX2 - squareSumX;
	try {
	    b = ((n * sumXY - sumX * sumY)) / c;
	    a = ((sumY - (b * sumX)) / n);
	    timemax = (pressmax - a) / b;
	    timemin = (pressmin - a) / b;
	    exactTime = (int) Math.round(timemin - timemax);
	} catch (ArithmeticException e) {
	    LOG.trace("ArithmeticException " + e);
	}
	LOG.trace("exactTime :" + exactTime);
	return exactTime;
    }

}
