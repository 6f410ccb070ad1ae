/*
 * Fetches connected vehicle and over-the-air update data for a fixed VIN from a local
 * BackendServer fed by a JSON file, and parses it into events. It also fills the service bulletin
 * lists of DTC rows through ConnectedVehicleHelper. setUp starts an OSGi framework, the server and
 * a command invoker carrying a vehicle service, then points the service location property at the
 * server. tearDown restores the invoker that was active before and stops everything.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.ClassPathFrameworkUtilHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.selftest.ConnectedVehicleHelper;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.rest.client.fdsp.command.GetConnectedVehicleData;
import com.melbevan.otx.services.rest.client.fdsp.command.GetOTAVehicleData;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Constants;

import simulation.server.BackendServer;

/**
 * The self test's connected vehicle events: the vehicle's connected vehicle and over-the-air
 * update data fetched from the back-end stand-in (stubs/server-data/example-backend.json) as
 * ConnectedVehicleHelper asks for them, and parsed into the events the view lists.
 */
public class ConnectedVehicleEventsTest {

    private static final String VIN = "1FMXU2LA0PKA00001";

    private Felix framework;

    private BackendServer backend;

    private CommandInvoker invoker;

    /**
     * Captured when the instance is built, before setUp replaces the invoker, so tearDown can
     * restore it.
     */
    private final CommandInvoker previousInvoker = CommandHelper.getCommandInvoker();

    @Before
    public void setUp() throws Exception {
        Map<String, Object> config = new HashMap<>();
        // A new temporary storage directory per run, so no bundle cache is shared between runs.
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("cv-felix").toString());
        framework = new Felix(config);
        framework.start();
        // as Main hands it on once the framework has started
        ClassPathFrameworkUtilHelper.setSystemBundle(framework);
        // The server reads its data from the JSON file, relative to the working directory. The
        // actual address is read back with getLocation.
        backend = new BackendServer(new File("stubs/server-data/example-backend.json"), 0);
        backend.start();
        // The service location is a JVM-wide system property. It is not cleared in tearDown, so it
        // keeps this server's location after the test.
        System.setProperty(SystemPropertyType.FORD_FDSP_LOCATION.getKey(), backend.getLocation());
        invoker = new DefaultCommandInvoker(null);
        DefaultVehicleService vehicles = new DefaultVehicleService();
        invoker.registerReceiver(VehicleService.class, vehicles);
        // Selecting the vehicle after CommandHelper is initialised makes the selection go through
        // the same invoker the helper uses.
        CommandHelper.initialize(invoker);
        vehicles.selectVehicle(VIN);
    }

    @After
    public void tearDown() throws Exception {
        // The invoker is restored first and the framework stopped last, the reverse of setUp.
        CommandHelper.initialize(previousInvoker);
        backend.stop();
        ClassPathFrameworkUtilHelper.setSystemBundle(null);
        framework.stop();
    }

    @Test
    public void anOverTheAirUpdateOfTheServerIsListedAsAnEvent() throws Exception {
        // Asks for events from the epoch until now, so no recorded event is cut off by the date
        // range.
        String events = invoker.invoke(new GetConnectedVehicleData(VIN, new Date(0), new Date(), "12345", "USA",
                false, true));
        String updates = invoker.invoke(new GetOTAVehicleData(VIN, "USA"));
        ParseConnectedVehicleData parser = new ParseConnectedVehicleData();

        // The event JSON and the update JSON are parsed together. The result is keyed, and each
        // key also indexes the selection list read below.
        Map<String, CVEvents> parsed = parser.parseEvents(events, new HashSet<String>(), updates);

        // of the two updates, only the one whose vehicle status the view shows (OTAM_S1021)
        assertEquals(1, parsed.size());
        List<CVDtcIdentifier> listed = parser.getCvEventSelectionList().get(parsed.keySet().iterator().next());
        assertEquals("OTAM_S1021", listed.get(0).getOTACode());
    }

    @Test
    public void eachDtcRowListsOnlyItsOwnServiceBulletins() {
        // Two rows for different node addresses and codes, so a bulletin crossing over from one
        // row to the other would change the size assertions.
        SortModuleTestData misfire = row("7E0", "P0300");
        SortModuleTestData lostComms = row("726", "U0121");

        new ConnectedVehicleHelper().getTsbForConnectedVehicleDtcs(Arrays.asList(misfire, lostComms),
                new ParseConnectedVehicleData());

        assertEquals(1, misfire.getTsbDidList().size());
        assertEquals("20-7046", misfire.getTsbDidList().get(0).getArticleId());
        assertEquals(1, lostComms.getTsbDidList().size());
        assertEquals("23-2105", lostComms.getTsbDidList().get(0).getArticleId());
    }

    /**
     * Builds a DTC row with only the node address, code and failure type "00" filled in, which is
     * all that bulletin matching is given here.
     */
    private static SortModuleTestData row(String nodeAddress, String saeCode) {
        SortModuleTestData row = new SortModuleTestData();
        row.setModuleNodeAddress(nodeAddress);
        row.setSaeCode(saeCode);
        row.setFailureType("00");
        return row;
    }
}
