package com.melbevan.fdt.application.relativecompression.rctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The per-cylinder result of a crank: a cylinder with low compression lets the crankshaft speed up
 * during its stroke, so its RPM runs above the others and its score drops below 100.
 */
public class RCCalculatorTest {

    @Test
    public void scoresTheWeakCylinderBelowTheOthers() {
        RCCalculator calculator = new RCCalculator(4);
        for (int cycle = 0; cycle < 5; cycle++) {
            calculator.storeCycle(new ArrayList<>(Arrays.asList(0.0, 200.0, 202.0, 230.0, 198.0)));
        }
        calculator.doCalculations();

        List<Double> results = calculator.getEndResults();
        assertEquals(201.0, results.get(0), 0.001);
        assertEquals(100.0, results.get(1), 0.001);
        assertEquals(100.0, results.get(4), 0.001);
        assertTrue(results.get(3) < 90.0);
        assertEquals(5, calculator.getCurrentNumCycles());
    }
}
