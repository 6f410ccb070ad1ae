/*
 * Builds one module holding one selected measurement signal, whose parameters carry a hardware
 * default and a display range high. It passes a list of that one module to the static deselect
 * helper and checks the display high afterwards.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Clearing the signal selection puts a selected PVT_VACUUM measurement (display high 600 above a
 * hardware default of 500) back to its default display high, as removing it alone does.
 */
public class ParamSelectScreenHelperTest {

    @Test
    public void clearingTheSelectionGivesPvtVacuumItsDefaultDisplayHigh() {
        Module vcmm = new Module(0x700, "VCMM");
        // The parameter values are strings, 500 and 600. The assertion expects 600, the display
        // range high parameter, not the hardware default of 500.
        MMSignal mm = new MMSignal(new Signal(0, 1, "PVT_VACUUM", 0, 15, "VCMM", vcmm, Arrays.asList(
                new Parameter("DATALOGGER_VCMM_HARDWARE_DEFAULT", "", "500"),
                new Parameter("DATALOGGER_DEFAULT_DISPLAY_RANGE_HIGH", "", "600")), "PVT_VACUUM", null));
        VMMSignal signal = new VMMSignal(mm, null);
        signal.setSelected(true);
        HmiModule module = new HmiModule(vcmm);
        module.setHmiSignals(Collections.singletonList(signal));

        ParamSelectScreenHelper.deselectHmiSignals(Collections.singletonList(module));

        // The third argument is the delta for the double comparison; 0.0 demands exactly 600.
        assertEquals(600, signal.getDisplayRangeHigh(), 0.0);
    }
}
