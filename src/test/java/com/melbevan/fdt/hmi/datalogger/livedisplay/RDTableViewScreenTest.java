/*
 * Seeds RDTableViewScreen's static signal values with a reading keyed "RPM-7e0" and makes sure a
 * DataLoggerApplicationView singleton exists. It then builds the screen with one table for the
 * signal and sets the signal's variable to 1200. After updateValuesInTable runs, column 2 of the
 * first row must hold that variable's text.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The remote live display's table (needs a display, Xvfb): a value update for a signal shown in a
 * row (engine speed, read as "800") writes the signal's new value (1200) into that row.
 */
public class RDTableViewScreenTest {

    @Test
    public void aValueUpdateReachesTheSignalsRow() throws Exception {
        HmiSignal rpm = new HmiSignal(
                new Signal(0, 0xF40C, "RPM", 0, 15, "GGDS", new Module(0x7E0, "PCM"), null, "RPM", null), null);
        RDDidData reading = new RDDidData();
        reading.setReponseString("800");
        RDTableViewScreen.setSignalsValue(Collections.singletonMap("RPM-7e0", reading));
        Shell shell = new Shell(CorePlatform.startDisplay());
        // The singleton is created only when absent and on its own shell, so it outlives this
        // test's shell and later tests reuse it.
        if (DataLoggerApplicationView.getSingleton(false) == null) {
            DataLoggerApplicationView.createSingleton(new Shell(shell.getDisplay()), false, null);
        }
        try {
            RDTableViewScreen screen = new RDTableViewScreen(shell, SWT.NONE);
            screen.addTables(new ArrayList<>(Collections.singletonList(rpm)));
            FloatVariable speed = new FloatVariable();
            speed.setValue(1200);
            rpm.setAppVariable(speed);
            screen.updateValuesInTable(rpm);
            // The expected text is speed.toString(), so the check does not assume a number format.
            assertEquals(speed.toString(), screen.getTableList().get(0).getItem(0).getText(2));
        } finally {
            shell.dispose();
        }
    }
}
