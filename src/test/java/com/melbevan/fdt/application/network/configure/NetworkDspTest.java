/*
 * Tests the network test's ConfigureNetworkDSP against the simulated vehicle. The first test
 * builds an HS-CAN toolbox set holding the PCM and the ABS and registers both addresses with
 * VirtualNetwork. It then runs processNetworkModule on its own thread until the static mode
 * reaches REST, checks dspComms for each address, and orders the run to exit. The other tests
 * check that an ExitCommand sent through the command invoker reaches the tool's stopApplication
 * once, that AcronymComparator sorts a two-letter name last, and that a disable order for an
 * unlisted module leaves the mode at REST. The mode is shared across tests and threads through
 * ConfigureNetworkDSP's static getMode and setMode.
 */
package com.melbevan.fdt.application.network.configure;

import static org.junit.Assert.assertEquals;

import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.SimulatedVehicleSession;
import com.melbevan.fdt.application.network.NetworkImpl;
import com.melbevan.fdt.application.network.TestMode;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.moduletoolbox.ModuleInfoData;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxDataSet;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.network.commands.ExitCommand;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.service.vehicle.topology.node.GatewayType;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import com.melbevan.service.vehicle.topology.node.NodeImpl;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.NodeResponseImpl;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/**
 * The network test polls the modules of the toolbox against the simulated vehicle
 * (stubs/vehicle-data/example-vehicle.json): the PCM (7E0) answers DID D100, the ABS (760) is not
 * in the data file and stays silent.
 */
public class NetworkDspTest {

    @Test
    public void marksTheRespondingAndTheSilentModule() throws Exception {
        SimulatedVehicleSession.connect();

        ToolboxDataSet hsCan = new ToolboxDataSet();
        hsCan.setNetworkTypes(NetworkType.HS_CAN);
        hsCan.setPhysicalNetworkName("HS-CAN");
        hsCan.addModule(module(0x7E0, "PCM"));
        hsCan.addModule(module(0x760, "ABS"));
        // The set is added to the static toolbox data that the poll reads its modules from.
        ToolboxUtils.getToolBoxData().add(hsCan);
        // Both addresses are registered on the HS network of the virtual network before polling
        // starts.
        VirtualNetwork.getInstance().updateModule(0x7E0, VehicleNetwork.HS, false);
        VirtualNetwork.getInstance().updateModule(0x760, VehicleNetwork.HS, false);

        final Application application = new ApplicationBuilder("G1908287").buildComplexToolApplication();
        final HmiComplexToolApplication<Object> tool = new HmiComplexToolApplication<Object>() {
            @Override
            protected void runApplication() {
            }

            @Override
            public Screen openScreen(String screenName, Argument... arguments) {
                return null;
            }
        };
        NetworkImpl network = new NetworkImpl() {
            @Override
            public Application getApplication() {
                return application;
            }
        };
        network.setComplexToolApplication(tool);
        final ConfigureNetworkDSP configure = new ConfigureNetworkDSP(network);
        // The poll runs on its own thread so the test can watch the mode and later end the run
        // with EXIT_ORDER.
        Thread poll = new Thread(() -> configure.processNetworkModule(true));
        poll.start();
        // Waits up to 100 times 100 ms, about 10 s, for REST, and continues to the assertions even
        // if it is never reached.
        for (int i = 0; i < 100 && ConfigureNetworkDSP.getMode() != TestMode.REST; i++) {
            Thread.sleep(100);
        }

        // The PCM answers DID D100 in the data file, while the ABS has no entry there.
        assertEquals(ConfigureNetworkDSP.Status.RESPONSE_RECEIVED, configure.dspComms(0x7E0, VehicleNetwork.HS));
        assertEquals(ConfigureNetworkDSP.Status.NO_RESPONSE, configure.dspComms(0x760, VehicleNetwork.HS));
        // EXIT_ORDER ends the background run, and join waits up to 5 s for it.
        ConfigureNetworkDSP.setMode(TestMode.EXIT_ORDER);
        poll.join(5000);
    }

    /** The results screen's Exit reaches the run's receiver and stops the tool, so its tab closes. */
    @Test
    public void exitOnTheResultsStopsTheTool() throws Exception {
        SimulatedVehicleSession.connect();
        // A one-element array, so the anonymous tool can count calls to stopApplication.
        final int[] stops = new int[1];
        NetworkImpl network = new NetworkImpl();
        network.setComplexToolApplication(new HmiComplexToolApplication<Object>() {
            @Override
            protected void runApplication() {
            }

            @Override
            public void stopApplication() {
                stops[0]++;
            }
        });
        // The exit receiver must be registered before the command is invoked, or nothing would
        // reach the tool.
        new ConfigureNetworkDSP(network).registerNetworkExitCommandReceiver();

        CommandHelper.getCommandInvoker().invoke(new ExitCommand());

        assertEquals(1, stops[0]);
        // Exit also sets the shared mode to EXIT_ORDER.
        assertEquals(TestMode.EXIT_ORDER, ConfigureNetworkDSP.getMode());
    }

    /** A module with a two-letter name is sorted after the PCM instead of stopping the run. */
    @Test
    public void aTwoLetterModuleNameIsSortedAfterThePcm() {
        List<NodeResponse> nodes = new ArrayList<>();
        for (String name : new String[] {"GW", "PCM", "ABS"}) {
            // The three nodes differ only in name, so the order comes from the comparator's
            // handling of names alone.
            nodes.add(new NodeResponseImpl(new NodeImpl(SpecificationCategory.GGDS, name, 0x700, GatewayType.TRUE,
                    "HS-CAN", new HashSet<>(Arrays.asList(NetworkType.HS_CAN)), null, null, 0)));
        }
        Collections.sort(nodes, new AcronymComparator());
        List<String> names = new ArrayList<>();
        for (NodeResponse node : nodes) {
            names.add(node.getNode().getName());
        }
        // PCM comes first, ABS follows, and the two-letter GW goes last.
        assertEquals(Arrays.asList("PCM", "ABS", "GW"), names);
    }

    /** A disable order for a module that is not in the list returns the run to its resting mode. */
    @Test
    public void aDisableOrderForAnUnlistedModuleReturnsToRest() {
        ConfigureNetworkDSP configure = new ConfigureNetworkDSP(new NetworkImpl());
        ConfigureNetworkDSP.setMode(TestMode.REST);
        // Sets the order's parameters for 7E1, which is not in any module list.
        ConfigureNetworkDSP.setParameters("7E1", 5);
        configure.executeActivationECUMode("7E1", ConfigureNetworkDSP.getMode());
        // With no listed module to act on, the mode stays at REST.
        assertEquals(TestMode.REST, ConfigureNetworkDSP.getMode());
    }

    /**
     * Only the address and the name are set; these are the fields the poll and the assertions use.
     */
    private static ModuleInfoData module(int address, String name) {
        ModuleInfoData module = new ModuleInfoData();
        module.setAddress(address);
        module.setName(name);
        return module;
    }
}
