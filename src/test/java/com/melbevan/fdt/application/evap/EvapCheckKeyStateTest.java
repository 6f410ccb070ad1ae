package com.melbevan.fdt.application.evap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melbevan.fdt.application.evap.cpv.CPVToolImpl;
import com.melbevan.fdt.application.evap.vbv.VBVToolImpl;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.services.application.command.AcquireApplicationBaton;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

/**
 * EVAP toolbox: a VBV or CPV check started with the engine off asks for the engine running; Exit on
 * that key-state popup stops the tool and its device connection there, before a comms session is
 * made or a valve commanded.
 */
public class EvapCheckKeyStateTest {

    @Test
    public void exitOnTheEngineRunningPopupStopsTheToolBeforeTheVehicleIsCommanded() throws Exception {
        CorePlatform.start();
        CommandHelper.getCommandInvoker().invoke(new AcquireApplicationBaton(
                new ApplicationBuilder("G2123875").buildComplexToolApplication(), false, null));
        String exited = "[ENGINE_RUNNING, stopAll, closeDeviceConnection]";
        assertEquals(exited, run(evap -> new VBVToolImpl(evap).startVbvTool("VBV Check")));
        assertEquals(exited, run(evap -> new CPVToolImpl(evap).startCpvTool("CPV Check")));
    }

    /**
     * Close on a running check's page stops the tool: the check ends by its own stop path there, not
     * at the end of its 120 s timer (here the simulated check, whose cycles last 5 s).
     */
    @Test
    public void stoppingTheToolEndsTheRunningCheck() throws Exception {
        SystemProperties.setProperty(SystemPropertyType.FAKE_CONNECTION, "true");
        try {
            List<Signal> signals = Collections.singletonList(
                    new Signal(0, 0x0390, "FTP_V", 0, 15, "GGDS", new Module(0x7E0, "PCM"), null, "", null));
            EvapImpl evap = new EvapImpl() {
                @Override
                public List<Signal> getSignalList() {
                    return signals;
                }
            };
            evap.setComplexToolApplication(new Evap() {
                @Override
                public void stopAll() {
                    // the host's part of the stop
                }
            });
            VBVToolImpl vbv = new VBVToolImpl(evap);
            Field tool = EvapImpl.class.getDeclaredField("vbvTool");
            tool.setAccessible(true);
            tool.set(evap, vbv);
            Thread check = new Thread(() -> vbv.startVbvTool("VBV Check"));
            check.start();
            Thread.sleep(3000);
            evap.stopApp();
            check.join(15000);
            assertFalse("the check still runs", check.isAlive());
        } finally {
            System.clearProperty(SystemPropertyType.FAKE_CONNECTION.getKey());
        }
    }

    /** Runs the check in a toolbox whose engine is off and whose user exits the key-state popup. */
    private static String run(Consumer<EvapImpl> check) {
        List<String> done = new ArrayList<>();
        List<Signal> signals = Collections.singletonList(
                new Signal(0, 0x0390, "FTP_V", 0, 15, "GGDS", new Module(0x7E0, "PCM"), null, "", null));
        EvapImpl evap = new EvapImpl() {
            private final KeyStateManager exitPressed = new KeyStateManager(this) {
                @Override
                public boolean ignitionStateRequest(String testType) {
                    done.add(testType);
                    return false;
                }
            };

            @Override
            public KeyStateManager getKsmService() {
                return exitPressed;
            }

            @Override
            public boolean readRPMvalue(boolean engineRunning) {
                return false;
            }

            @Override
            public boolean checkVehicleCableConnection() {
                return true;
            }

            @Override
            public List<Signal> getSignalList() {
                return signals;
            }

            @Override
            public void setSingleRateSignals(List<Signal> sessionSignals) {
                throw new AssertionError("a comms session was made after " + done);
            }
        };
        evap.setComplexToolApplication(new Evap() {
            @Override
            public void stopAll() {
                done.add("stopAll");
            }

            @Override
            public void closeDeviceConnection() {
                done.add("closeDeviceConnection");
            }
        });
        check.accept(evap);
        return done.toString();
    }
}
