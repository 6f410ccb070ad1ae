/*
 * Runs ConfigureMode9DSP.processModule against the simulated vehicle and captures the combined
 * Mode 9 data it passes to the tool's openScreen. The overridden openScreen takes the value out of
 * the first argument and then throws ScreenNotAvailableException. The test then reads the PCM's
 * first three info types in order: the VIN, the calibration ID and the calibration verification
 * number.
 */
package com.melbevan.fdt.application.mode9;

import static org.junit.Assert.assertEquals;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.application.SimulatedVehicleSession;
import com.melbevan.fdt.application.mode9.configure.ConfigureMode9DSP;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.mode9.CombinedMode9TestData;
import com.melbevan.fdt.hmi.mode9.Mode9InfoType;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;

import java.util.List;

import org.junit.Test;

/**
 * Mode 9 over the DSP domain against the simulated vehicle (stubs/vehicle-data/example-vehicle.json):
 * the PCM reports the VIN, one calibration ID and its verification number.
 */
public class Mode9DspTest {

    /**
     * Set by the overridden openScreen and read after processModule returns.
     */
    private CombinedMode9TestData shown;

    @Test
    public void readsVinCalibrationIdAndCvnFromThePcm() throws Exception {
        SimulatedVehicleSession.connect();

        final Application application = new ApplicationBuilder("G1886074").buildComplexToolApplication();
        final HmiComplexToolApplication<Object> tool = new HmiComplexToolApplication<Object>() {
            @Override
            protected void runApplication() {
            }

            @Override
            @SuppressWarnings("unchecked")
            public Screen openScreen(String screenName, Argument... arguments) throws ScreenNotAvailableException {
                // The first argument wraps a value whose own getValue is the combined Mode 9 data.
                shown = ((Argument<CombinedMode9TestData>) arguments[0]).getValue().getValue();
                // No screen exists in the test, so opening one fails after the data has been
                // taken.
                throw new ScreenNotAvailableException("no screen in the test");
            }
        };
        Mode9Impl mode9 = new Mode9Impl() {
            @Override
            public Application getApplication() {
                return application;
            }
        };
        // processModule reaches openScreen through this tool.
        mode9.setComplexToolApplication(tool);
        new ConfigureMode9DSP(mode9).processModule();

        List<Mode9InfoType> pcm = shown.getCombinedTests().get(0).getMode9InfoType();
        assertEquals("1FMXU2LA0PKA00001", pcm.get(0).getMode9Data().get(0).getValue());
        // The calibration ID is compared after trimming, so any padding around it does not matter.
        assertEquals("12ABCDEF", pcm.get(1).getMode9Data().get(0).getValue().trim());
        assertEquals("1A2B3C4D", pcm.get(2).getMode9Data().get(0).getValue());
    }
}
