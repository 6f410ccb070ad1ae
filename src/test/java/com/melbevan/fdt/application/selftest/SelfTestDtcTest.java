/*
 * Drives SelftestHelper against vehicle data from a JSON file and a local backend server. The
 * helper comes from a SelfTestImpl whose module list is overridden to a fixed PCM, BCM and ABS
 * list. setUp wires one command invoker with connection, VCI, vehicle, system information and i18n
 * receivers, connects to the first installed VCI and selects the VIN. It then hands the invoker to
 * CommandHelper and starts an embedded Felix framework so that ServiceHelper can find the service
 * processor as an OSGi service. Most tests read the PCM's DTCs first, and tearDown stops the
 * framework and then the server.
 */
package com.melbevan.fdt.application.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.EvisData;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.tests.snapshot.JMCSnapshotHelper;
import com.melbevan.fdt.application.selftest.tests.snapshot.SnapshotHelper;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelfTestResultsData;
import com.melbevan.fdt.hmi.selftest.common.SelfTestSessionResults;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.i18n.DefaultI18nService;
import com.melbevan.otx.services.i18n.I18nService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.system.DefaultSystemInformation;
import com.melbevan.otx.services.system.SystemInformation;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;
import com.melbevan.otx.services.vehicle.dflt.VehicleModelClient;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Constants;

import simulation.server.BackendServer;

/**
 * The self test's DTC jobs through its own helper, against the simulated vehicle
 * (src/test/resources/selftest/self-test-vehicle.json: PCM and BCM with DTCs, no ABS) and the
 * back-end stand-in's service bulletins (stubs/server-data/example-backend.json): reading and
 * decoding a module's DTCs, a module that does not answer, and the bulletins of a DTC.
 */
public class SelfTestDtcTest {

    /**
     * The vehicle that setUp selects through the vehicle service.
     */
    private static final String VIN = "1FMXU2LA0PKA00001";

    /**
     * The overridden getAllModules shares this list, so its order (PCM at 0, BCM at 1, ABS at 2)
     * is what the tests index, and removing an entry changes what the helper sees.
     */
    private final ListWrapper<Module> modules = new ListWrapper<>();

    private BackendServer backend;

    private Felix framework;

    private ServiceProcessor processor;

    private SelftestHelper helper;

    @Before
    public void setUp() throws Exception {
        System.setProperty("fdt.vehicle.data", "src/test/resources/selftest/self-test-vehicle.json");
        backend = new BackendServer(new File("stubs/server-data/example-backend.json"), 0);
        backend.start();
        // The location is read only after start and reaches the code under test through this
        // system property.
        System.setProperty(SystemPropertyType.FORD_FDSP_LOCATION.getKey(), backend.getLocation());
        CommandInvoker invoker = new DefaultCommandInvoker(null);
        DefaultDeviceConnectionService connections = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        invoker.registerReceiver(DeviceConnectionService.class, connections);
        invoker.registerReceiver(VCIService.class, connections);
        DefaultVehicleService vehicles = new DefaultVehicleService(new VehicleModelClient());
        invoker.registerReceiver(VehicleService.class, vehicles);
        invoker.registerReceiver(SystemInformation.class, new DefaultSystemInformation());
        invoker.registerReceiver(I18nService.class, new DefaultI18nService());
        // The first installed VCI device is used, and get(0) throws if none is installed.
        invoker.invoke(new ConnectToVci(invoker.invoke(new GetInstalledVCIDevices()).get(0), false));
        vehicles.selectVehicle(VIN);
        // Vehicle identification leaves the vehicle's EVIS data, which the self test updates.
        vehicles.getVehicleData().setEvisData(new EvisData());
        // CommandHelper is initialised last, once every receiver is registered and the vehicle is
        // selected.
        CommandHelper.initialize(invoker);

        processor = new ServiceProcessorImpl(invoker);
        Map<String, Object> config = new HashMap<>();
        // A fresh temporary storage directory for each setUp keeps Felix's bundle cache from being
        // shared between tests.
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("selftest-felix").toString());
        framework = new Felix(config);
        framework.start();
        // The processor is registered under the ServiceProcessor interface with no properties, and
        // ServiceHelper is then given this context for its lookups.
        framework.getBundleContext().registerService(ServiceProcessor.class, processor, null);
        ServiceHelper.setBundleContext(framework.getBundleContext());

        modules.add(module(0x7E0, "PCM"));
        modules.add(module(0x726, "BCM"));
        // Index 2, which the no-response test uses.
        modules.add(module(0x760, "ABS"));
        // The anonymous subclass exists only to return the shared module list; the test keeps just
        // its helper.
        helper = new SelfTestImpl() {
            @Override
            public ListWrapper<Module> getAllModules() {
                return modules;
            }
        }.getSelftestHelper();
    }

    @After
    public void tearDown() throws Exception {
        // Both resources are created in setUp and are stopped here in reverse dependency order.
        framework.stop();
        backend.stop();
    }

    @Test
    public void readsTheModuleDtcsWithTheirStatus() {
        DtcList dtcList = new DtcList();
        // The call both returns the decoded DTCs and sets the test status on the DtcList passed
        // in.
        List<DTCInfo> dtcs = helper.reportCONTDTCsFromService(modules.get(0), dtcList);

        assertEquals("Completed", dtcList.getTestStatus());
        assertEquals(Arrays.asList("P0171", "P0300"), codes(dtcs));
        // Raw status bytes are kept per DTC, in the order the codes were read.
        assertEquals(0x08, dtcs.get(0).getStatusByteDesc());
        assertEquals(0x2F, dtcs.get(1).getStatusByteDesc());
    }

    @Test
    public void aVehicleWithoutEvisDataStillGetsItsDtcs() {
        // This clears the EVIS data that setUp gave the current vehicle, and the read still has to
        // complete.
        GetCurrentVehicle.getCurrentVehicle().setEvisData(null);
        DtcList dtcList = new DtcList();
        List<DTCInfo> dtcs = helper.reportCONTDTCsFromService(modules.get(0), dtcList);

        assertEquals("Completed", dtcList.getTestStatus());
        assertEquals(Arrays.asList("P0171", "P0300"), codes(dtcs));
    }

    @Test
    public void aModuleThatDoesNotAnswerIsReportedAsNoResponse() {
        DtcList dtcList = new DtcList();
        // A silent module yields an empty list and a NoResponse status, not an exception.
        assertTrue(helper.reportCONTDTCsFromService(modules.get(2), dtcList).isEmpty());
        assertEquals("NoResponse", dtcList.getTestStatus());
    }

    @Test
    public void aStatusByteWithoutATextShowsItsHex() {
        DTCInfo dtc = helper.reportCONTDTCsFromService(modules.get(1), new DtcList()).get(0);
        // The status is overwritten with a byte that has no text, so the translation falls back to
        // hex: 0x24 becomes "24".
        dtc.setStatusByteDesc(0x24);
        SortModuleTestData row = new SortModuleTestData();
        row.setSpecificationCategory("GDS");
        row.setProtocol("GDS-CAN");
        // An empty failure type is used, so only the status byte drives the text checked below.
        row.setFailureType("");
        helper.getSelfTestImpl().getSelfTestUtil().registerSpecBasedProcessCommandReceiver();
        SelftestTranslation translation = new SelftestTranslation();
        // The translation is done for the CONT test id.
        translation.getTranslatedValues(dtc, row, "CONT", false);
        assertEquals("24", translation.getStatusByteTranslation());
    }

    @Test
    public void aModuleReadAfterTheNetworkIsResetCarriesItsName() {
        // Clearing the network data first shows that a later read registers 0x7E0 again under the
        // PCM name.
        VirtualNetwork.getInstance().resetData();
        helper.reportCONTDTCsFromService(modules.get(0), new DtcList());
        assertEquals("PCM", VirtualNetwork.getInstance().getModule(0x7E0).getName());
    }

    @Test
    public void aServiceBulletinOfTheServerMatchesTheDtc() {
        DtcList dtcList = new DtcList();
        List<DTCInfo> dtcs = helper.reportCONTDTCsFromService(modules.get(0), dtcList);
        // The list is attached so that getTSBDid finds the same DTCInfo objects through
        // moduleDtcs.
        dtcList.setDtcInfoList(dtcs);
        ModuleDTCInfo moduleDtcs = new ModuleDTCInfo();
        // The address is written without a 0x prefix, matching the node address given to each DTC
        // below.
        moduleDtcs.setModuleNodeAddress("7E0");
        moduleDtcs.setModuleDtcList(new ArrayList<>(Collections.singletonList(dtcList)));
        List<DTC> asked = new ArrayList<>();
        for (DTCInfo dtcInfo : dtcs) {
            DTC dtc = new DTC();
            dtc.setNodeAddress("7E0");
            dtc.setDTCTransform(dtcInfo.getSaeCode());
            // The failure type number is formatted as two uppercase hex digits, for example 5
            // becomes "05".
            dtc.setDTCFailureType(String.format("%02X", dtcInfo.getFailureType().getNumber()));
            asked.add(dtc);
        }

        // Bulletins are written onto the DTCInfo objects, which are the same instances as in dtcs,
        // so the assertions read them from there.
        helper.getTSBDid(Collections.singletonList(moduleDtcs), asked);

        // The first DTC gets no bulletin list, while the second gets article 20-7046 from the
        // server data.
        assertEquals(null, dtcs.get(0).getTsbDid());
        assertEquals("20-7046", dtcs.get(1).getTsbDid().get(0).getArticleId());
    }

    @Test
    public void aModuleWithoutTestListsStillGetsItsResultRow() {
        ModuleDTCInfo moduleDtcs = new ModuleDTCInfo();
        moduleDtcs.setModule("PCM");
        moduleDtcs.setModuleNodeAddress("7E0");
        moduleDtcs.setPhysicalNetworkName("HS-CAN");
        // An empty list of test lists is the case under test; the module must still produce one
        // result row.
        moduleDtcs.setModuleDtcList(new ArrayList<DtcList>());

        SelfTestResultsData results = SelfTestSessionResults.getInstance()
                .parseResultsData(new ArrayList<>(Collections.singletonList(moduleDtcs)));

        assertEquals(1, results.getSortModuleData().size());
        assertEquals("PCM", results.getSortModuleData().get(0).getModule());
    }

    @Test
    public void aVwGgds2SnapshotIsAttachedToItsDtc() {
        // Both DTCs share the id X_012A3B but carry different SAE code forms, so the update for
        // the protocol passed below has to pair them even though the codes differ.
        DTCInfo snapshot = dtc("X_012A3B", "12a3b");
        snapshot.setDtcSnapshot(new ArrayList<>(Collections.singletonList(new SnapShotDID())));
        DTCInfo listed = dtc("X_012A3B", "P12A3B00");
        DtcList dtcList = new DtcList();
        dtcList.setTestId("CONT");
        dtcList.setDtcInfoList(Collections.singletonList(listed));

        new JMCSnapshotHelper(helper, null, new SnapshotHelper(helper)).updateDTCswithSnapshots("VW_GGDS_2",
                Collections.singletonList(snapshot), Collections.singletonList(dtcList));

        // assertSame shows that the snapshot list instance itself is attached to the listed DTC.
        assertSame(snapshot.getDtcSnapshot(), listed.getDtcSnapshot());
    }

    @Test
    public void aMode2ReadThatFailsToMapItsDtcsIsNotCompleted() {
        DtcList cont = new DtcList();
        cont.setTestId("CONT");
        // The same DtcList receives both the status and its own DTCs, and becomes index 0 of the
        // module's lists.
        cont.setDtcInfoList(helper.reportCONTDTCsFromService(modules.get(0), cont));
        ModuleDTCInfo moduleDtcs = new ModuleDTCInfo();
        moduleDtcs.setModuleNodeAddress("7E0");
        moduleDtcs.setNetworkType(NetworkType.HS_CAN);
        moduleDtcs.setModuleDtcList(new ArrayList<>(Collections.singletonList(cont)));

        // mapping the freeze frame throws here: no user service gives the regional settings
        helper.getMode2OBDHelper().readMode2DTCs(modules.get(0), moduleDtcs);

        // The mode 2 read appends a second DtcList at index 1, which stays empty and is marked as
        // not started.
        assertTrue(moduleDtcs.getModuleDtcList().get(1).getDtcInfoList().isEmpty());
        assertEquals("Test not started", moduleDtcs.getModuleDtcList().get(1).getTestStatus());
    }

    @Test
    public void engineRunningIsNotValidatedWithoutTheKeyStateModuleInTheList() throws Exception {
        // The data file is switched to the hybrid vehicle, and the test connects again with no
        // device given.
        System.setProperty("fdt.vehicle.data", "src/test/resources/selftest/hybrid-vehicle.json");
        CommandHelper.getCommandInvoker().invoke(new ConnectToVci(null, false));
        // Removing the PCM at index 0 leaves only the BCM and ABS in the list the helper sees.
        modules.remove(0);

        assertFalse(helper.checkGivenRPMHybrid("ENGINE_RUNNING"));
    }

    @Test
    public void aToolChangeToTheSelfTestHoldingTheBatonLeavesTheOtherToolsUnlocked() {
        Application selfTest = new ApplicationBuilder("G1823198").buildComplexToolApplication();
        // The proxy answers getBatonOwner with the self test as owner, and null for every other
        // method.
        CommandHelper.getCommandInvoker().registerReceiver(ApplicationService.class, Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ApplicationService.class},
                (p, m, a) -> "getBatonOwner".equals(m.getName()) ? new BatonOwner("", selfTest) : null));
        // the host's application manager, which locks the other tools' tabs while the self test is exclusive
        Boolean[] exclusive = {null};
        HmiApplicationManager manager = new HmiApplicationManager(getClass().getClassLoader());
        manager.addApplicationManagerListener((HmiApplicationManagerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {HmiApplicationManagerListener.class}, (p, m, a) -> {
                    if (m.getName().endsWith("Exclusive")) {
                        exclusive[0] = "applicationMakeExclusive".equals(m.getName());
                    }
                    // getPriority gets 0 rather than null, because a proxy that returns null for a
                    // primitive return type throws NullPointerException.
                    return "getPriority".equals(m.getName()) ? 0 : null;
                }));
        SelfTestHmiApplication application = new SelfTestHmiApplication();
        application.setHmiApplicationManager(manager);
        // A display, theme engine and view singleton are set up before the notification, which
        // runs against the self test view.
        Display display = Display.getDefault();
        ThemeEngine.getInstance(display, new Shell(display));
        SelfTestApplicationView.createSingleton(new Shell(display)).setHmiApplication(application);

        helper.getSelfTestImpl().toolChangeNotification("G1823198");
        // FALSE means the last Exclusive call the listener saw was not the make-exclusive one.
        assertEquals(Boolean.FALSE, exclusive[0]);
    }

    /**
     * Builds a DTC from proxy MDX objects with the given id and SAE code, status 0x2F and a
     * failure type with nothing set.
     */
    private static DTCInfo dtc(String id, String saeCode) {
        DTCInfo dtcInfo = new DTCInfo();
        Dtc dtc = ProxyMdxObject.createProxy(Dtc.class);
        dtc.setId(id);
        dtcInfo.setDtc(dtc);
        dtcInfo.setSaeCode(saeCode);
        dtcInfo.setStatusByteDesc(0x2F);
        dtcInfo.setFailureType(ProxyMdxObject.createProxy(DtcFailureType.class));
        return dtcInfo;
    }

    /**
     * Every module is built with the GDS spec on the HS_CAN network.
     */
    private static Module module(int address, String acronym) {
        Module module = new Module(address, acronym);
        module.setSpec("GDS");
        module.setNetworkType(NetworkType.HS_CAN);
        return module;
    }

    /**
     * Returns the SAE codes in list order, so the assertions check both the codes and their read
     * order.
     */
    private static List<String> codes(List<DTCInfo> dtcs) {
        List<String> codes = new ArrayList<>();
        for (DTCInfo dtc : dtcs) {
            codes.add(dtc.getSaeCode());
        }
        return codes;
    }
}
