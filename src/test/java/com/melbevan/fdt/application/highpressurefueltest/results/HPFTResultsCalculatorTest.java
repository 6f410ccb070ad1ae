package com.melbevan.fdt.application.highpressurefueltest.results;

import static org.junit.Assert.assertEquals;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.KeyedDataResponseImpl;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.highpressurefueltest.HighPressureFuelTestImpl;
import com.melbevan.fdt.application.highpressurefueltest.select.ProcessHPFTSignals;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.i18n.DefaultI18nService;
import com.melbevan.otx.services.i18n.I18nService;

import java.util.Collections;

import org.junit.Test;

/**
 * High-pressure fuel test: each injector's flow time comes from the routine 0x406F results (its
 * start and end time) and the rail pressures sampled at those times; an injector whose pressure
 * drops less than the others' gets a longer time.
 */
public class HPFTResultsCalculatorTest {

    @Test
    public void injectorWithTheSmallerPressureDropTakesLonger() {
        DefaultCommandInvoker invoker = new DefaultCommandInvoker(null);
        invoker.registerReceiver(I18nService.class, new DefaultI18nService());
        CommandHelper.initialize(invoker);
        ProcessHPFTSignals signals = new ProcessHPFTSignals(new HighPressureFuelTestImpl(), Collections.emptyList(),
                new StreamVariable(null), 4);
        // cylinder: start time, end time, pressure at the end (kPa); 12000 kPa before each start
        int[][] cylinders = { { 1, 9000, 9400, 8000 }, { 3, 10000, 10400, 8000 }, { 4, 11000, 11400, 8000 },
            { 2, 12000, 12400, 9000 } };
        StringBuilder routine = new StringBuilder("7103406F0000000000");
        for (int[] cylinder : cylinders) {
            for (int time = cylinder[1] - 300; time <= cylinder[2]; time += 100) {
                signals.getTimeValues().add(String.valueOf(time));
                signals.getPressureValues().add(String.valueOf(time <= cylinder[1] ? 12000
                        : 12000 - (12000 - cylinder[3]) * (time - cylinder[1]) / 400));
            }
            routine.append(String.format("%02X%04X%04X", (cylinder[0] << 2) | 1, cylinder[1], cylinder[2]));
        }

        signals.getHpftResultsCalc().interpretRoutineResponse(Collections.singletonList(
                new KeyedDataResponseImpl<>(0x7E8, Collections.emptyMap(), ByteCollection.parse(routine.toString()))));

        assertEquals(Integer.valueOf(140), signals.getHpftResultsCalc().getFinalValues().get(1));
        assertEquals(Integer.valueOf(187), signals.getHpftResultsCalc().getFinalValues().get(2));
    }
}
