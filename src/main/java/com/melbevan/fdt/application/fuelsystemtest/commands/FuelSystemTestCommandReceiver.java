package com.melbevan.fdt.application.fuelsystemtest.commands;

import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.FTCommandReceiver;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This Class receives the commands from Hmi and executes it
 */
public class FuelSystemTestCommandReceiver implements FTCommandReceiver {

    /**
     * Every command goes straight to this impl, and no method checks it for null.
     */
    private FuelSystemTestImpl fuelSystemTestImpl;

    private static final transient Logger LOG = LoggerFactory.getLogger(FuelSystemTestCommandReceiver.class);

    public FuelSystemTestCommandReceiver(FuelSystemTestImpl fuelSystemTestImpl) {
        this.fuelSystemTestImpl = fuelSystemTestImpl;
    }

    /**
     * this function is called when the user stops the KOEO test on
     * the HMI and in turn this function call method in FuelSystemTestImpl.
     */
    @Override
    public void stopKOEOTest() {
        // Stop and retest commands pass through unchanged, and anything the impl throws reaches
        // the caller.
        fuelSystemTestImpl.stopKOEOTest();
    }

    /**
     * this function is called when the user stops the KOER test on
     * the HMI and in turn this function call method in FuelSystemTestImpl.
     */
    @Override
    public void stopKOERTest() {
        fuelSystemTestImpl.stopKOERTest();
    }

    /**
     * this function is called when user wants to retest KOEO
     */
    @Override
    public void retestKOEOTest() {
        fuelSystemTestImpl.retestKOEOTest();
    }

    /**
     * this function is called when user wants to retest KOER
     */
    @Override
    public void retestKOERTest() {
        fuelSystemTestImpl.retestKOERTest();
    }

    /**
     * this function is called when user wants to retest RIF
     */
    @Override
    public void retestRIFTest() {
        fuelSystemTestImpl.retestRIFTest();
    }

    /**
     * This function is called for the T-adapter removal step.
     */
    @Override
    public void tAdapterRemoval() {
        fuelSystemTestImpl.tAdapterRemoval();
    }

    /**
     * This function is called when the fuel system continues with RIF test.
     */
    @Override
    public void continueRIFTest() {
        // A ComplexToolException is logged and swallowed, so the HMI caller gets no error when
        // continuing RIF fails.
        try {
            fuelSystemTestImpl.continueRIF();
        } catch (ComplexToolException e) {
            LOG.error("Continue RIF Error", e);
        }
    }

    /**
     * This function is called when the fuel system continues with KOER test.
     */
    @Override
    public void continueKOERTest() {
        // A ComplexToolException is logged and swallowed, so the HMI caller gets no error when
        // continuing KOER fails.
        try {
            fuelSystemTestImpl.continueKOER();
        } catch (ComplexToolException e) {
            LOG.error("Continue KOER Error", e);
        }
    }
}
