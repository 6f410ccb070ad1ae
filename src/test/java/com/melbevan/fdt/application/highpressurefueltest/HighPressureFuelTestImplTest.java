package com.melbevan.fdt.application.highpressurefueltest;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.application.highpressurefueltest.comms.SystemSelect;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * High-pressure fuel test: the routine 0x406F parameters the user overrides on the parameter page
 * replace the module's values, and an override of 0 keeps the module's value.
 */
public class HighPressureFuelTestImplTest {

    /** The tool with its countdown run left out, so that only the parameter step runs. */
    private static class ParameterStepOnly extends HighPressureFuelTestImpl {
        @Override
        public void executeHPFT() {
            // no vehicle run
        }
    }

    @After
    public void clearOverrideSwitch() {
        System.clearProperty("hpft.mmlOverride");
    }

    @Test
    public void overriddenParameterReplacesTheModuleValueUnlessZero() {
        System.setProperty("hpft.mmlOverride", "true");
        final ParameterStepOnly hpft = new ParameterStepOnly();
        final Module pcm = new Module(hpft.getModuleAddress(), "PCM");
        pcm.setParameters(Arrays.asList(new Parameter("RIF_Upper_Pressure", "int", "200"),
                new Parameter("RIF_Pulses_per_Inj", "int", "5")));
        hpft.setSelectedModules(new ArrayList<>(Arrays.asList(pcm)));

        hpft.executeHPFTWithRoutineParamOverride("RIF_Upper_Pressure,300,RIF_Pulses_per_Inj,0");
        final Map<String, String> routine = new SystemSelect(hpft).buildRoutineParams();

        assertEquals("12C", routine.get("Requested Fuel Rail Pressure at Start of Each Cylinder Test"));
        assertEquals("05", routine.get("Requested Number of Injector Pulses Per Cylinder"));
    }
}
