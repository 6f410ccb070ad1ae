/*
 * Runs one reset item through ResetFunctionController against the vehicle data file and checks how
 * a refused reset is recorded. The reset tool is an anonymous subclass with three overrides. Its
 * key-state manager grants every ignition request and reports KOEO, its module list holds only the
 * PCM, and its busy screen does nothing. The controller is subclassed to use a service processor
 * built on the same invoker. That invoker carries device connection, VCI and vehicle receivers and
 * is handed to CommandHelper before the controller runs.
 */
package com.melbevan.fdt.application.reset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.fdt.application.core.tools.framework.ModulesAndSystems;
import com.melbevan.fdt.hmi.complextools.reset.ResetItem;
import com.melbevan.fdt.hmi.complextools.reset.ResetTestResult;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Reset: the reset routine 0x4026 run on the simulated PCM with the key on, engine off; the PCM
 * refuses the reset, so its response code is kept and no power latch is waited for.
 */
public class ResetTest {

    @Test
    public void refusedResetKeepsItsResponseCodeAndSkipsThePowerLatch() throws Exception {
        // The vehicle data path is set before the connection service and processor that use this
        // invoker are created.
        System.setProperty("fdt.vehicle.data", "src/test/resources/vehicle/complex-tools-vehicle.json");
        DefaultCommandInvoker invoker = new DefaultCommandInvoker(null);
        DefaultDeviceConnectionService connection = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        invoker.registerReceiver(DeviceConnectionService.class, connection);
        invoker.registerReceiver(VCIService.class, connection);
        invoker.registerReceiver(VehicleService.class, new DefaultVehicleService());
        // CommandHelper is initialised only after all three receivers are registered on the
        // invoker it will hold.
        CommandHelper.initialize(invoker);
        ServiceProcessor pcmServices = new ServiceProcessorImpl(invoker);
        Module pcm = new Module(0x7E0, "PCM");

        ResetImpl reset = new ResetImpl() {
            // Holding the manager in a field means every call to getKsmService returns the same
            // instance, which is tied to this reset tool.
            private final KeyStateManager keyOnEngineOff = new KeyStateManager(this) {
                @Override
                public boolean ignitionStateRequest(String testType) {
                    // Every ignition-state request reports success, whatever the test type.
                    return true;
                }

                @Override
                public String getCurrentIgnitionState() {
                    // The same state is reported on every query, which is why the result is
                    // expected under its KOEO fields.
                    return "KOEO";
                }
            };

            @Override
            public KeyStateManager getKsmService() {
                return keyOnEngineOff;
            }

            @Override
            public ModulesAndSystems getModulesAndSystems() {
                // A new instance is built on each call with a null constructor argument, and only
                // getModules is overridden.
                return new ModulesAndSystems(null) {
                    @Override
                    public List<Module> getModules() {
                        // The list holds only the PCM at 0x7E0, the same address the reset item
                        // targets.
                        return Collections.singletonList(pcm);
                    }
                };
            }

            @Override
            public void showBusyScreen(String titleMnemonicId, String messageMnemonicId, String... counter) {
            }
        };
        ResetFunctionController controller = new ResetFunctionController(reset) {
            @Override
            public ServiceProcessor getDspService() {
                return pcmServices;
            }
        };

        ResetItem adaptiveTables = new ResetItem("Adaptive tables", 0x05, 0x7E0);
        // Results are keyed by item, so the same ResetItem instance is used for the lookup.
        Map<ResetItem, ResetTestResult> results = controller.executeResets(Collections.singletonList(adaptiveTables));
        ResetTestResult result = results.get(adaptiveTables);
        assertTrue(result.isKOEO());
        assertFalse(result.isPassKOEO());
        // The response code of the refusal is kept as the KOEO failure response.
        assertEquals(0x22, result.getResetfailureresponseKOEO());
        // After the refusal the controller no longer reports itself as in a diagnostic session.
        assertFalse(controller.isStillInDiagSession());
    }
}
