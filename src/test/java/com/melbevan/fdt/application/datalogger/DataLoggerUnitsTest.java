/*
 * Reads one coolant sample through the data logger and converts it twice: first with Fahrenheit
 * stored as the user's temperature unit, then again with Celsius. The test sets up the logger,
 * selects the signal through the parameter-select listener and waits for the converter worker. It
 * then hands the converter to an HMI signal, starts playback and polls the session stream for the
 * first vehicle comms sample. After the unit preference changes, that same sample is converted
 * again once the converter has been reapplied. User preferences are process-wide, so they are
 * captured first and saved back in the finally block whatever the outcome.
 */
package com.melbevan.fdt.application.datalogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.datalogger.listener.ParameterSelectListener;
import com.melbevan.fdt.application.datalogger.livedisplay.LiveDisplay;
import com.melbevan.fdt.application.datalogger.livedisplay.LiveDisplayAcquisitionControlCommandReceiver;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.services.unit.UnitService;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.command.SaveUserPreferences;
import com.melbevan.otx.services.user.config.UnitTypesSettings;
import com.melbevan.otx.services.user.config.UserPreferences;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Test;

/**
 * The data logger shows a value in the unit the user chose: the example vehicle's coolant
 * temperature (DID F405, 50 degC) reads 122 degF with Imperial chosen, and 50 degC again once the
 * user goes back to Metric and the live display takes the converter anew.
 */
public class DataLoggerUnitsTest {

    @Test
    public void theLiveValueFollowsTheUsersTemperatureUnit() throws Exception {
        // This test reuses the live-read test's helpers, so it depends on the logger and MDX those
        // helpers set up.
        DataLoggerImpl dataLogger = DataLoggerLiveReadTest.startDataLogger();
        DataLoggerLiveReadTest.registerTestMdx();
        // the user's units, as the program's UI plugin serves them
        CommandHelper.getCommandInvoker().registerReceiver(UnitService.class, new UnitService());
        // This is a snapshot of the preferences as found, so the finally block can put back
        // exactly what other tests expect.
        UserPreferences before = CommandHelper.getCommandInvoker().invoke(new GetUserPreferences());
        try {
            // The unit is chosen before the signal is selected, so the converters made for the
            // selection are built under Fahrenheit.
            temperatureUnit("Temperature-degF");
            Signal coolant = new Signal(0, 0xF405, "ECT", 0, 7, "GGDS", new Module(0x7E0, "PCM"),
                    Collections.singletonList(new Parameter("DATALOGGER_SIGNAL_TYPE", "STRING", "READ")), "ECT", null);
            dataLogger.setValidatedSignals(Collections.singletonList(coolant));
            GuardedValue<ListWrapper<MDLItem>> selected = new GuardedValue<>();
            // The listener is attached before setValue, so the value change is what starts
            // converter creation for the signal.
            selected.addValueChangeListener(new ParameterSelectListener(dataLogger));
            selected.setValue(new ListWrapper<MDLItem>(Collections.singletonList(coolant)));
            // the converters are made on a worker thread, which clears itself once the list is set
            Thread converters = dataLogger.getConverterThread();
            if (converters != null) {
                // The wait is bounded at 10 s so a stuck worker cannot hang the run; a null thread
                // means the work has already finished and cleared itself.
                converters.join(10_000);
            }
            HmiSignal gauge = new HmiSignal(coolant, dataLogger.getApplication());
            // as the live display gives each shown signal the converter the data logger made
            AppDataBufferProcessor.setConverterAppSignals(dataLogger.getApplication(), gauge,
                    dataLogger.getConvertersListWrapper());

            dataLogger.createSession(new HashMap<>());
            // The stream is opened before play, so no sample published at start-up is missed.
            Stream<DaqEvent> stream = dataLogger.getSession().createStream();
            assertTrue(new LiveDisplayAcquisitionControlCommandReceiver(new LiveDisplay(dataLogger)).play());
            VehicleCommsSample sample = null;
            // This polls for up to 10 s. It sleeps 50 ms only when nothing was available, and
            // reads straight on after a non-sample event.
            for (long end = System.currentTimeMillis() + 10_000; sample == null && System.currentTimeMillis() < end;) {
                DaqEvent event = stream.getAvailable() > 0 ? stream.read() : null;
                sample = event instanceof VehicleCommsSample ? (VehicleCommsSample) event : null;
                Thread.sleep(event == null ? 50 : 0);
            }
            // Comms stop here and the sample is kept for both conversions; if none arrived, sample
            // is null and the next line fails the test with an exception.
            dataLogger.stopCommsSession();
            assertTrue(gauge.updateSignal(sample, sample.getSignals().get(0)));
            // The example traces as 50 degC × 9/5 + 32 = 122 degF, compared within 0.01.
            assertEquals(122.0, ((FloatVariable) gauge.getAppVariable()).getValue(), 0.01);
            assertEquals("degF", gauge.getLiteralFormatUnits());

            temperatureUnit("Temperature-degC");
            // This reapplies the gauge's own comms signal and converter with an empty map, so the
            // unit is taken again from the now-metric preferences.
            gauge.setConverter(gauge.getMyCommsSignal(), gauge.getConveter(), new TreeMap<>());
            assertTrue(gauge.updateSignal(sample, sample.getSignals().get(0)));
            // The unchanged raw sample now reads back as the original 50 degC.
            assertEquals(50.0, ((FloatVariable) gauge.getAppVariable()).getValue(), 0.01);
            assertEquals("degC", gauge.getLiteralFormatUnits());
        } finally {
            CommandHelper.getCommandInvoker().invoke(new SaveUserPreferences(before));
        }
    }

    /** Chooses the temperature unit in the user's preferences, as the user settings popup's OK does. */
    private static void temperatureUnit(final String unit) throws Exception {
        // The preferences are read, modified and saved, so every other setting keeps its current
        // value.
        UserPreferences preferences = CommandHelper.getCommandInvoker().invoke(new GetUserPreferences());
        // Preferences may arrive with no unit settings at all; creating them gives
        // setUnitPreferences a target.
        if (preferences.getUnitTypesSettings() == null) {
            preferences.setUnitTypesSettings(new UnitTypesSettings());
        }
        preferences.getUnitTypesSettings().setUnitPreferences("Temperature", unit);
        CommandHelper.getCommandInvoker().invoke(new SaveUserPreferences(preferences));
    }
}
