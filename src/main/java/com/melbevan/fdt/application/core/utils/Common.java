package com.melbevan.fdt.application.core.utils;

import com.melbevan.otx.services.user.command.SaveUserPreferences;
import com.melbevan.otx.services.user.config.ApplicationPreferences;
import com.melbevan.etis.runtime.mdx.Cmd;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.event.source.MonitorChangeEventSource;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenClosedEventSource;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenVariable;
import com.melbevan.etis.runtime.apps.otx.utils.ParallelExecutor;
import com.melbevan.etis.runtime.mdx.NumericRanges;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdsp.quantity.unitspec.impl.UnitSpecImpl;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.KeyStateManagerPopupHookup;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.api.complextool.command.GetModuleSignals;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.deviceconnection.command.CheckVciConnection;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.mdx.MdxService;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.system.command.GetConnectivityMode;
import com.melbevan.otx.services.unit.UnitGroup;
import com.melbevan.otx.services.unit.UnitsAndGroups;
import com.melbevan.otx.services.unit.command.GetAvailableUnitsAndGroups;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.config.UserPreferences;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.fdt.application.core.tools.framework.ModulesAndSystems;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import com.melbevan.service.vehicle.topology.node.Node;
import com.melbevan.service.vehicle.topology.node.NodeResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the tool screens and the helpers every tool shares: connection and mode checks, the
 * vehicle's signals, key-state popups, and waiting for an OTX screen to close.
 */
public class Common {

    private static final Logger LOG = LoggerFactory.getLogger(Common.class);

    private static volatile boolean fastTrack;
    private static final Map<Object, Object> MODULE_DID_LIST = new ConcurrentHashMap<>();
    private static final Map<Integer, MdxHelper> MDX_HELPERS = new ConcurrentHashMap<>();

    private boolean test;

    /** @return true when the program runs on simulated vehicle data instead of a device */
    public static boolean checkFakeConnection() {
        return Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION));
    }

    /** @return true when the program runs without the back-end servers */
    public static boolean checkOfflineMode() {
        return CommandUtil.invokeCommand(new GetConnectivityMode()) == ConnectivityMode.OFFLINE;
    }

    /** @return true when a vehicle interface is connected */
    public static boolean checkVciDeviceConnection() {
        return Boolean.TRUE.equals(CommandUtil.invokeCommand(new CheckVciConnection()));
    }

    /**
     * @return true when live displays offer the log data button, which writes the shown signals'
     *         definitions to a log; a developer's aid, on in developer mode only
     */
    public static boolean logData() {
        return SystemProperties.getBoolean(SystemPropertyType.DEVELOPER_MODE);
    }

    public static boolean isVW() {
        return CommsServicesReadPCM.isVw();
    }

    public static boolean isFastTrack() {
        return fastTrack;
    }

    public static void setFastTrack(final boolean value) {
        fastTrack = value;
    }

    /** @return the VIN of the current vehicle, or "" when none is selected */
    public static String getVinNumber() {
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        return vehicleData == null ? "" : vehicleData.getVehicle().getVin().getVin();
    }

    /**
     * @return the network of the module at the node address in the selected vehicle's topology;
     *         null when the vehicle or the module is unknown
     */
    public static NetworkType getModuleNetworkType(final int nodeAddress) {
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        if (vehicleData != null && vehicleData.getVehicleReadCurrentDidList() != null) {
            for (final NodeResponse response : vehicleData.getVehicleReadCurrentDidList()) {
                final Node node = response.getNode();
                if (node != null && node.getAddress() == nodeAddress && node.getNetworks() != null
                        && !node.getNetworks().isEmpty()) {
                    return node.getNetworks().iterator().next();
                }
            }
        }
        return null;
    }

    /**
     * @return the physical network name of the module at the node address in the selected
     *         vehicle's topology; null when the vehicle or the module is unknown
     */
    public static String getModulePhysicalNetworkName(final int nodeAddress) {
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        if (vehicleData != null && vehicleData.getVehicleReadCurrentDidList() != null) {
            for (final NodeResponse response : vehicleData.getVehicleReadCurrentDidList()) {
                final Node node = response.getNode();
                if (node != null && node.getAddress() == nodeAddress) {
                    return node.getPhysicalNetworkName();
                }
            }
        }
        return null;
    }

    /** @return the prefix followed by the current date and time, as a recording's base name */
    public static String generateRecordingFilename(final String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }

    /** Logs how long a step took since startTime (milliseconds). */
    public static void logTimings(final long startTime, final String step) {
        LOG.debug("{} took {} ms", step, System.currentTimeMillis() - startTime);
    }

    /** The raw DID data the tools collected for each module, kept for the session. */
    public static Map<Object, Object> getModuleDidList() {
        return MODULE_DID_LIST;
    }

    public static void clearModuleDidList() {
        MODULE_DID_LIST.clear();
    }

    /** @return true when no module DID data is kept */
    public static boolean checkHashMapEmpty() {
        return MODULE_DID_LIST.isEmpty();
    }

    /**
     * Called when a tool reading the PCM is refreshed. The comms services take the PCM's address
     * from the fixed {@link CommsServicesReadPCM#PCM_NODE_ADDRESS} and look the module up again
     * each time they load, so no address is kept here that would need resetting.
     */
    public static void resetCommsServicePcmNodeAddress() {
        LOG.debug("PCM node address stays {}", Integer.toHexString(CommsServicesReadPCM.PCM_NODE_ADDRESS));
    }

    /**
     * @return the unit the user chose for the quantity of the signal's unit, or null when the
     *         signal names no known unit
     */
    public static Unit getUserUnit(final MDLItem mdlItem, final Application application) {
        final String literal = mdlItem.getParameterStringValue("UNITS_RAW");
        final Units units = literal == null ? null : Units.get(literal);
        return units == null ? null : getUserUnit(units);
    }

    /** @return the unit the user chose for the quantity of that MDX unit, or null */
    public static Unit getUserUnit(final Units units) {
        try {
            final Unit mdxUnit = new UnitSpecImpl().getUnitFor(units);
            final String quantity = mdxUnit.getID().split("-")[0];
            final UserPreferences preferences = CommandUtil.invokeCommand(new GetUserPreferences());
            final String unitId = preferences == null || preferences.getUnitTypesSettings() == null ? null
                    : preferences.getUnitTypesSettings().getUnitPreferences(quantity);
            final UnitsAndGroups unitsAndGroups = CommandUtil.invokeCommand(new GetAvailableUnitsAndGroups());
            if (unitId != null && unitsAndGroups != null) {
                for (final UnitGroup group : unitsAndGroups.getUnitGroups()) {
                    for (final Unit unit : group.getUnits()) {
                        if (unit.getID().equals(unitId)) {
                            return unit;
                        }
                    }
                }
            }
            return mdxUnit;
        } catch (Exception e) {
            LOG.debug("No user unit for {}", units, e);
            return null;
        }
    }

    /**
     * @return the MDX of the module at that node address, read once and kept until the cache is
     *         cleared; null when the MDX service cannot give it
     */
    public static MdxHelper getMDXHelper(final int nodeAddress, final Application application) {
        MdxHelper helper = MDX_HELPERS.get(nodeAddress);
        if (helper == null) {
            try {
                helper = ServiceManagerFactory.getInstance().getServiceManager().getService(MdxService.class)
                        .getMdxHelper(nodeAddress, application);
                MDX_HELPERS.put(nodeAddress, helper);
            } catch (Exception e) {
                LOG.error("No MDX for module {}", Integer.toHexString(nodeAddress), e);
            }
        }
        return helper;
    }

    /** @return true when the MDX of the module can be read */
    public static boolean validateMDXFile(final Module module, final Application application) {
        return module != null && getMDXHelper(module.getNodeAddress(), application) != null;
    }

    public static void clearMdxHelperCache() {
        MDX_HELPERS.clear();
    }

    /** @return the values the MDX allows for the signal, or null when it names none */
    public static NumericRanges getNumericRangesForDid(final MDLItem mdlItem, final Application application) {
        final MdxHelper helper = getMDXHelper(mdlItem.getNodeAddress(), application);
        try {
            return helper == null ? null : helper.getNumericRanges(mdlItem.getName(), mdlItem.getLsb(), mdlItem.getMsb());
        } catch (Exception e) {
            LOG.error("MDX has no ranges for {}", mdlItem.getSignalId(), e);
            return null;
        }
    }

    /** @return the MDX type of the signal's DID, or null when the MDX does not hold the DID */
    public static DidType getSignalMdxDidType(final Signal signal, final Application application) {
        final MdxHelper helper = getMDXHelper(signal.getNodeAddress(), application);
        try {
            if (helper != null) {
                for (final Did did : helper.getDids()) {
                    if (did.getNumber() == signal.getName()) {
                        return did.getDidType();
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("MDX has no DID for {}", signal.getSignalId(), e);
        }
        return null;
    }

    /** @return true when the item is a signal the tools read, not a command */
    public static boolean isReadSignal(final MDLItem mdlItem) {
        return mdlItem instanceof Signal;
    }

    /** @return the signals the vehicle's definition holds for the module */
    @SuppressWarnings("unchecked")
    public static List<Signal> getModuleSignals(final Module module, final Application application) {
        final List<Signal> signals = CommandUtil.invokeCommand(new GetModuleSignals(module, application));
        return signals == null ? new ArrayList<Signal>() : signals;
    }

    /**
     * @return the diagnostic commands of the module, as its MDX describes them: one for each
     *         subfield of each command, or one for a command without subfields (bits -1); none
     *         when the MDX cannot be read
     */
    public static List<Command> getModuleCommands(final Module module, final Application application) {
        final List<Command> commands = new ArrayList<>();
        final MdxHelper helper = getMDXHelper(module.getNodeAddress(), application);
        try {
            for (final Cmd cmd : helper == null ? Collections.<Cmd>emptyList() : helper.getCmds()) {
                if (cmd.getSubField() == null || cmd.getSubField().isEmpty()) {
                    commands.add(new Command(cmd.getNumber(), cmd.getName(), -1, -1, module, cmd.getName(),
                            cmd.getDescription()));
                } else {
                    for (final SubField subField : cmd.getSubField()) {
                        commands.add(new Command(cmd.getNumber(), subField.getName(), (int) subField.getLeastSigBit(),
                                (int) subField.getMostSigBit(), module, subField.getName(), cmd.getDescription()));
                    }
                }
            }
        } catch (MdxResolutionException e) {
            LOG.error("MDX commands of module {} cannot be read", module.getAcronym(), e);
        }
        return commands;
    }

    /** Reads the MDX of each of the vehicle's modules into the cache, for the tools that follow. */
    public static void populateMdxHelpers(final Application application) {
        for (final Module module : new ModulesAndSystems(application).getModules()) {
            getMDXHelper(module.getNodeAddress(), application);
        }
    }

    /** @return the module's signals that are the selected one */
    public static List<Signal> getSelectedModuleSignals(final Module module, final Application application,
            final SignalId selectedSignal) {
        return getSelectedModuleSignals(module, application, Collections.singletonList(selectedSignal));
    }

    /** @return the module's signals that are among the selected ones */
    public static List<Signal> getSelectedModuleSignals(final Module module, final Application application,
            final List<SignalId> selectedSignals) {
        final List<Signal> result = new ArrayList<>();
        for (final Signal signal : getModuleSignals(module, application)) {
            final SignalId id = new SignalId(signal.getNodeAddress(), signal.getName(), signal.getSignalId(),
                    signal.getLsb(), signal.getMsb());
            if (selectedSignals.contains(id)) {
                result.add(signal);
            }
        }
        return result;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(final boolean test) {
        this.test = test;
    }

    /**
     * Releases what a screen of a tool holds when it is done; a screen overrides it, nothing here.
     */
    public void clearObjects() {
    }

    /**
     * Shows a key-state popup and waits for the user.
     *
     * @param buttonNames the key-state buttons the MML names ("ON~OFF~")
     * @return true when the user continued
     */
    public boolean showKeyStateInstScreen(final HmiComplexToolApplication<?> complexToolApplication,
            final String applicationTag, final String screenName, final StringBuilder buttonNames) {
        final AtomicBoolean result = new AtomicBoolean(false);
        final KeyStateManagerPopupHookup popup = new KeyStateManagerPopupHookup(complexToolApplication,
                applicationTag, screenName, buttonNames);
        popup.addHookupListener(new HookupListener() {
            @Override
            public void onHookupContinue(final HookupEvent event) {
                result.set(true);
            }

            @Override
            public void onHookupCancel(final HookupEvent event) {
                result.set(false);
            }

            @Override
            public void onHookupApplicationAbort(final HookupEvent event) {
                result.set(false);
            }
        });
        popup.showScreen();
        popup.waitForThread();
        return result.get();
    }

    /**
     * Waits until the screen closes or, sooner, until any of the values changes, as many times as
     * count says.
     */
    public void runLatchParallelExecutor(final int count, final ScreenVariable screenReference,
            final GuardedValue<?>... values) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(count);
        final ParallelExecutor executor = new ParallelExecutor(count);
        try {
            for (final GuardedValue<?> value : values) {
                executor.execute(new MonitorChangeEventSource(latch, null, value));
            }
            executor.execute(new ScreenClosedEventSource(latch, null, screenReference));
            latch.await();
        } finally {
            executor.shutdownNow();
        }
    }

    /**
     * @return the network of the module at the node address: the one it is known on, else the one
     *         the selected vehicle's topology gives
     */
    public static NetworkType getModuleNetworkType(final int nodeAddress, final NetworkType networkType) {
        return networkType != null ? networkType : getModuleNetworkType(nodeAddress);
    }

    /** @return the description of the selected vehicle's VIN, for example its model; "" when none */
    public static String getVinDescription() {
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        final String description = vehicleData == null ? null : vehicleData.getVehicle().getVin().getDescription();
        return description == null ? "" : description;
    }

    /** @return the name of the unit the user chose for the signal, or null when it has none */
    public static String getUserUnitsString(final MDLItem signal, final Application application) {
        final Unit unit = getUserUnit(signal, application);
        return unit == null ? null : unit.getDisplayName();
    }

    /**
     * @return true when the running application has a data issue that names the module, by its
     *         acronym or its node address
     */
    public static boolean checkIfDataIssue(final String moduleAcronym, final String nodeAddress,
            final HmiComplexToolApplication<?> complexToolApplication) {
        try {
            final Application application = complexToolApplication == null ? null
                    : complexToolApplication.getApplication();
            if (application == null || !application.isDataIssue() || application.getIssueNodes() == null) {
                return false;
            }
            for (final String node : application.getIssueNodes()) {
                if (node.equalsIgnoreCase(moduleAcronym) || node.equalsIgnoreCase(nodeAddress)) {
                    return true;
                }
            }
        } catch (ComplexToolException e) {
            LOG.debug("No running application", e);
        }
        return false;
    }

    /** @return the size in bytes the module's MDX gives the signal's DID; 0 when unknown */
    public static long getSignalMdxDidSize(final Signal signal, final Application application) {
        final MdxHelper helper = getMDXHelper(signal.getNodeAddress(), application);
        try {
            if (helper != null) {
                for (final Did did : helper.getDids()) {
                    if (did.getNumber() == signal.getName()) {
                        return did.getByteSize();
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("MDX has no DID of {}", signal.getSignalId(), e);
        }
        return 0;
    }

    /** @return the font size the user chose for result pages; 0 when none was chosen */
    public static int getUserFontSettings() {
        final UserPreferences preferences = CommandUtil.invokeCommand(new GetUserPreferences());
        return preferences == null || preferences.getApplicationPreferences() == null ? 0
                : preferences.getApplicationPreferences().getFontSize();
    }

    /** Keeps the font size the user chose for result pages in the user's preferences. */
    public static void storeUserFontSettings(final int fontSize) {
        final UserPreferences preferences = CommandUtil.invokeCommand(new GetUserPreferences());
        if (preferences != null) {
            if (preferences.getApplicationPreferences() == null) {
                preferences.setApplicationPreferences(new ApplicationPreferences());
            }
            preferences.getApplicationPreferences().setFontSize(fontSize);
            CommandUtil.invokeCommand(new SaveUserPreferences(preferences));
        }
    }
}
