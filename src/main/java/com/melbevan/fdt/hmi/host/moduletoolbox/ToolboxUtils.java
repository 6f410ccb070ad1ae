/*
 * Builds and keeps the toolbox state for the diagnostic host: the tool list drawn from vehicle
 * data, per-network data sets of modules with their DTC counts, favourite ranks, and the warning
 * rules that decide which module addresses are flagged. All state lives in static fields shared by
 * every caller. loadToolboxInformation fills the tool list. reloadToolBoxData walks the current
 * topology and builds a ModuleInfoData per node through createModuleInfoData, which counts DTCs,
 * applies OTA negative-response checks and attaches tools; storeDataInToolbox then groups each
 * module by network. Warning rules are read once in the static initializer into lookup maps, which
 * warningList consults whenever a data set is built. getToolObject both finds and registers tools
 * in the shared list, so most tool-building paths grow that list as a side effect.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.SubNodeModule;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.DTCList;
import com.melbevan.etis.vehicle.beans.evis.DTCType;
import com.melbevan.etis.vehicle.beans.evis.EvisData;
import com.melbevan.etis.vehicle.beans.evis.ProtocolType;
import com.melbevan.etis.vehicle.beans.evis.ResponseType;
import com.melbevan.etis.vehicle.beans.evis.TestResponse;
import com.melbevan.etis.vehicle.beans.evis.TestResultResponse;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.host.ApplicationManagerView;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.api.complextool.command.GetModuleForComplexTool;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.application.model.ComplexToolApplication;
import com.melbevan.otx.services.application.model.ModuleApplication;
import com.melbevan.otx.services.application.model.ModuleNeutralApplication;
import com.melbevan.otx.services.rest.client.fdsp.command.SendGVMSAlarm;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.config.FavoriteTool;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetDiagnosticDeliverableHelper;
import com.melbevan.otx.services.vehicle.command.GetWarningsConfiguration;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Section;
import com.melbevan.otx.services.vehicle.utils.DiagnosticDeliverableHelper;
import com.melbevan.otx.services.vehicle.warnings.model_.DisableWarning;
import com.melbevan.otx.services.vehicle.warnings.model_.SourceType;
import com.melbevan.otx.services.vehicle.warnings.model_.WarningsConfiguration;
import com.melbevan.service.vehicle.topology.did.Did;
import com.melbevan.service.vehicle.topology.did.DidResponse;
import com.melbevan.service.vehicle.topology.did.DidType;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import com.melbevan.service.vehicle.topology.node.Node;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.NodeResponseStatusImpl;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;
import com.melbevan.service.vehicle.topology.node.Warning;
import com.melbevan.service.vehicle.topology.part.DidResponseMessage;
import com.melbevan.service.vehicle.utils.VehicleTopologyUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Toolbox utilities.
 *
 *
 */
@SuppressWarnings({"PMD.GodClass", "PMD.FormalParameterHidingLocalVariable", "PMD.LinguisticNaming"})
public class ToolboxUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ToolboxUtils.class);
    // Master tool list. getToolObject and addTool append to it and the load methods replace it, so
    // getTools returns whichever list instance is current at the time of the call.
    private static List<Tool> tools = new ArrayList<Tool>();
    // Clone snapshot of tools taken by setOldTools before each reload. setToolStatus uses it to
    // carry a tool's download status across the rebuild, matching tools by title.
    private static List<Tool> oldTools = new ArrayList<Tool>();
    // Per-network data sets built by reloadToolBoxData, one set per pair of network type and
    // trimmed physical network name.
    private static List<ToolboxDataSet> toolboxDataSet = new ArrayList<ToolboxDataSet>();
    // Copies of toolboxDataSet built on demand by getToolBoxDataModules; reloadToolBoxData clears
    // them so the next call rebuilds them from fresh data.
    private static List<ToolboxDataSet> toolboxDataSetModules = new ArrayList<ToolboxDataSet>();
    // Parameter ids read from the self-test module: this one is checked for "CMDTCs", TOOL_ENABLE
    // for "false".
    private static final String SELF_TEST_PARAMETER = "SELF_TEST_PRIMARY_MENU_SELECTIONS";
    private static final String SELF_TEST_PARAMETER_TOOL_ENABLE = "TOOL_ENABLE";
    // DTC type codes passed from one getDTCType call to the next and turned into labels by
    // getType; setDTCs starts its running type at 0, which getType maps to an empty label.
    private static final int ON_CMDTC = 1;
    private static final int ON_DEMAND_DTC = 2;
    private static final int ON_HISTORIC_DTC = 3;
    private static final int ON_PERM = 4;
    // DTC count per node address string, as last computed by setDTCs, including counts replaced by
    // test responses.
    private static Map<String, Integer> nodeDTCMapAfterNT = new HashMap<>();
    private static boolean isDefaultView = true;
    // Moidrefs of favourite tools, in the order read from preferences or appended by
    // toogleFavouriteState.
    private static List<String> currentFavorites = new ArrayList<String>();
    // Rank of each favourite keyed by moidref, counted from 1, while Tool ranks count from 0;
    // setFavorites seeds it from stored favourite tools only while it is empty.
    private static Map<String, Integer> favoriteToolsRankMap = new HashMap<>();
    // DTC list passed to the most recent setDTCs call, whichever node it was for.
    private static DTCList oldDTCList = new DTCList();
    // Software part number per node address, taken from the node's STRATEGY DID response.
    private static Map<Integer, String> nodeSoftwarePNMap = new HashMap<Integer, String>();
    // Accumulated DTCs per node, keyed by Integer.toHexString of the node address; checkVinChanged
    // empties it when a different VIN is read.
    private static Map<String, List<DTC>> nodeDTCMap = new HashMap<>();
    // Reset to empty by checkVinChanged on a VIN change; otherwise only set through
    // setClearedDTCTimeStamp.
    private static String clearedDTCTimeStamp = "";
    // VIN last seen by checkVinChanged; empty until its first call.
    private static String currentVin = "";
    // Node addresses, parsed from hex, that have warnings not disabled by any rule; warningList
    // rebuilds this same list in place and data sets receive it.
    private static List<Integer> warningListNodeData = new ArrayList<>();
    // Model year to program variant ids, from rules that name only years and variants; an empty
    // variant list disables the whole year in isVehicleProgramEnabled.
    private static Map<String, List<String>> modelYears = new HashMap<>();
    // Variant ids disabled regardless of model year.
    private static List<String> vehiclePrograms = new ArrayList<>();
    // Rules that carry a source, code or address, filed under each model year or each variant they
    // name.
    private static Map<String, List<DisableWarning>> modelYearsMap = new HashMap<>();
    private static Map<String, List<DisableWarning>> vehicleProgramsMap = new HashMap<>();
    // Warning source value to warning code; a null or empty code disables every code from that
    // source.
    private static Map<String, String> warningSourceType = new HashMap<>();
    // Rules keyed by module address for rules with no model year and no variant.
    private static Map<String, List<DisableWarning>> moduleAddressMap = new HashMap<>();
    // Selection from the report-data popup, written on the display thread in showReportDataPopup
    // and read afterwards by showGVMSPopUpToUser.
    private static int response;

    static {
        // Runs once when the class loads, so the rule maps are filled only if the property is on
        // at that moment; later changes to the property do not reload them.
        if (isGVMSWarningEnabled()) {
            readWaringRules();
        }
    }
    /**
     * Private constructor.
     */
    private ToolboxUtils() {
    }

    /**
     * @param modAddress the address of the module to load the tools for, if set to 0 the tools are loaded for all the
     *            modules
     * @return otx tools
     */
    public static Map<String, Tool> loadSystemModuleOtxTools(int modAddress) {
        // LinkedHashMap keeps insertion order, so tools come out in system, group, section and
        // module order, and the first module to claim a procUid keeps it.
        LinkedHashMap<String, Tool> menuMap = new LinkedHashMap<String, Tool>();

        for (com.melbevan.otx.services.vehicle.model.System system : getSystems()) {
            List<Group> groups = system.getGroups();
            if (groups != null) {
                for (Group group : groups) {
                    addSystemGroupSubMenu(modAddress, menuMap, group);
                }
            }
        }

        return menuMap;
    }

    private static void addSystemGroupSubMenu(int modAddress, LinkedHashMap<String, Tool> menuMap, Group group) {

        List<Section> sections = group.getSections();
        if (sections != null) {
            for (Section section : sections) {
                List<Module> modules = section.getModules();
                if (modules != null) {
                    sortBeforeAddingToMenu(modAddress, menuMap, modules);
                }
            }
        }
    }

    private static void sortBeforeAddingToMenu(int modAddress, LinkedHashMap<String, Tool> menuMap,
            List<Module> modules) {
        for (Module module : modules) {
            // If a module address is set let's do some filtering. Otherwise add all the tools for modules.
            if ((modAddress != 0) && (module.getNodeAddress() != modAddress)) {
                continue;
            }

            List<ModuleApplication> moduleApps = module.getOTXs();

            if (moduleApps != null) {
                addModuleAppsToToolMap(menuMap, module, moduleApps);
            }
        }
    }

    private static void addModuleAppsToToolMap(LinkedHashMap<String, Tool> menuMap, Module module,
            List<ModuleApplication> moduleApps) {

        // Procedures in this list are placed ahead of the module's other tools: the first loop
        // adds at most one of them, the first not already in the map, and the second loop adds the
        // rest in their own order.
        List<String> appsList = new ArrayList<>();
        appsList.add("G1959944");
        appsList.add("G1989088");
        appsList.add("G2087905");
        appsList.add("G2087834");
        appsList.add("G1873526");
        appsList.add("G2090447");
        appsList.add("G2091613");
        appsList.add("G2091614");
        appsList.add("G2091615");

        // Get internal procedure first
        for (ModuleApplication moduleApplication : moduleApps) {
            String prodId = moduleApplication.getProcUid();
            if (!menuMap.containsKey(prodId) && appsList.contains(prodId)) {
                Tool tool = getToolObject(moduleApplication);
                // getToolObject may return a tool that already exists, in which case its module is
                // reassigned to this module.
                tool.setModule(module);
                menuMap.put(prodId, tool);
                break;
            }
        }
        for (ModuleApplication moduleApplication : moduleApps) {
            String prodId = moduleApplication.getProcUid();
            // Apps whose procUid is already in the map, from this or an earlier module, are
            // skipped.
            if (menuMap.containsKey(prodId) == false) {
                Tool tool = getToolObject(moduleApplication);
                tool.setModule(module);
                menuMap.put(prodId, tool);
            }
        }
    }

    /**
     * @param batonOwnerToolType
     * @return toolType
     */
    public static String getToolTypeForCurrentBatonOwner(BatonOwner batonOwnerToolType) {
        // Maps the baton owner's procedure id, compared ignoring case, to a tool type name. A null
        // owner, a null application or an unlisted id gives NONE; for example G1847348 and
        // G1847349 both give CFR.
        String currentToolId = ToolType.NONE.name();

        if (batonOwnerToolType != null) {
            if (batonOwnerToolType.getApplication() != null) {
                if (batonOwnerToolType.getApplication().getProcUid().equalsIgnoreCase("G1823197")) {
                    currentToolId = ToolType.DL.name();
                } else if ((batonOwnerToolType.getApplication().getProcUid().equalsIgnoreCase("G1847348"))
                        || (batonOwnerToolType.getApplication().getProcUid().equalsIgnoreCase("G1847349"))) {
                    currentToolId = ToolType.CFR.name();
                } else if (batonOwnerToolType.getApplication().getProcUid().equalsIgnoreCase("G1823199")) {
                    currentToolId = ToolType.PB.name();
                } else if (batonOwnerToolType.getApplication().getProcUid().equalsIgnoreCase("G1913058")) {
                    currentToolId = ToolType.MF.name();
                } else {
                    currentToolId = ToolType.NONE.name();
                }
            }
        }
        return currentToolId;
    }

    /**
     * Reads all systems of the current vehicle.
     *
     * @return all systems or null if the data is unavailable
     */
    private static List<com.melbevan.otx.services.vehicle.model.System> getSystems() {
        LOG.debug("Reading all systems.");
        // Stays null when there is no current vehicle.
        List<com.melbevan.otx.services.vehicle.model.System> systems = null;
        VehicleData vd = GetCurrentVehicle.getCurrentVehicle();
        if (vd != null) {
            systems = vd.getSystems();
        }
        return systems;
    }

    /**
     * @return List<Tool> tools
     */
    public static List<Tool> getTools() {
        return tools;
    }

    /**
     * Adds a tool to the list of tools.
     *
     * @param tool Tool to be added
     */
    public static synchronized void addTool(Tool tool) {
        // Duplicates are judged by procUid ignoring case, so a tool reached from both the neutral
        // list and the module list is kept once.
        if (getToolfromProcUid(tool.getApp().getProcUid()) != null) {
            // The tool already exists in the list. This could happen if it's added both to the neutral list as well as the
            // module list
            return;
        }
        tools.add(tool);
    }

    /**
     * Loads the information about toolbox tools from vehicle data.
     *
     * @param forceRefresh
     *            if its true a full refresh of the tool installation status is done else no change in tool status
     */
    public static synchronized void loadToolboxInformation(boolean forceRefresh) {
        // The snapshot must be taken before tools is replaced below; otherwise setToolStatus would
        // have no earlier statuses to carry over.
        setOldTools();
        ToolboxPreferencesHelper.resetHelper();
        // Without a forced refresh an existing list is kept as is, and only favourites, toolbox
        // data and status are refreshed below.
        if (tools.isEmpty() || forceRefresh) {
            LOG.info("Forcing the full refresh of the tools installation status");
            tools = new ArrayList<Tool>();
            VehicleData vd = GetCurrentVehicle.getCurrentVehicle();
            if (vd != null) {
                // A copy is passed because filterBHApps removes entries from the list it receives.
                List<Application> complexToolApps = filterBHApps(new ArrayList<Application>(vd.getComplexTools()));
                if (!complexToolApps.isEmpty()) {
                    for (Application app : complexToolApps) {
                        Tool tool = new Tool(app, forceRefresh);
                        tools.add(tool);
                    }
                }
                List<ModuleNeutralApplication> moduleNeutralApps = vd.getFilteredModuleNeutralApplications();
                // Add module specific tools to the list
                final Map<String, Tool> moduleTools = assignModuleNeutralToolsToMap(tools, moduleNeutralApps, 0);
                tools.addAll(moduleTools.values());
            } else {
                // With no vehicle loaded, only the offline upload tool is offered.
                ComplexToolApplication app = new ApplicationBuilder("G1847349", "G1910054",
                        "G1906414")
                                .setTitle("Customer Flight Recorder - Upload").setOffline(true).buildComplexToolApplication();
                Tool tool = new Tool(app, forceRefresh);
                tools.add(tool);
            }
        }
        if (tools.isEmpty()) {
            LOG.warn("tools are missing from vehicle data");
        } else {
            // setFavorites runs before setToolStatus because the status kept for an uninstalled
            // tool during auto download depends on whether it is a favourite.
            setFavorites(tools);
            setToolboxData(tools);
            setToolStatus(tools, oldTools);
        }
    }

    /**
     * @param applications
     * @return List of applications
     */
    private static List<Application> filterBHApps(List<Application> applications) {
        // Both indexes start at -1, meaning not found; indexOf returns the first element equal to
        // the application.
        int procAppIndex = -1;
        int procComplexToolAppIndex = -1;
        for (Application application : applications) {
            /*
             * If application is the ComplexTool and ComplexToolApp then just pass only one apps to avoiding the
             * application popup in the Toolbox else display both BH apps
             */
            if (application.getProcUid().equalsIgnoreCase("G2276768")) {
                procAppIndex = applications.indexOf(application);
            } else if (application.getProcUid().equalsIgnoreCase("G2379360")) {
                procComplexToolAppIndex = applications.indexOf(application);
            }
        }

        // Only when both procedures are present is the G2276768 entry dropped, leaving G2379360;
        // the passed list itself is changed and returned.
        if (procComplexToolAppIndex != -1 && procAppIndex != -1) {
            applications.remove(applications.get(procAppIndex));
        }
        return applications;
    }

    /**
     * Keeps a copy of the current tools so their status can be carried over.
     */
    private static void setOldTools() {
        // Each tool is cloned so later changes to the live tools do not alter the snapshot; a
        // clone failure is logged and ends the loop, leaving only the tools copied before it.
        oldTools = new ArrayList<Tool>(tools.size());
        try {
            for (Tool tool : tools) {
                oldTools.add((Tool) tool.clone());
            }
        } catch (CloneNotSupportedException e) {
            LOG.error("Error:", e);
        }
    }

    /**
     * Loads the toolbox with only the offline Customer Flight Recorder upload tool.
     */
    public static synchronized void loadToolboxInformationForCFR() {
        setOldTools();
        // Unlike loadToolboxInformation, the list is always replaced here, whether or not a
        // vehicle is loaded.
        tools = new ArrayList<Tool>();
        ToolboxPreferencesHelper.resetHelper();
        ComplexToolApplication app = new ApplicationBuilder("G1847349", "G1910054",
                "G1906414")
                        .setTitle("Customer Flight Recorder - Upload").setOffline(true).buildComplexToolApplication();
        Tool tool = new Tool(app);
        tools.add(tool);
        setFavorites(tools);
        setToolboxData(tools);
        setToolStatus(tools, oldTools);

    }

    /**
     * @param applications application list
     * @return accending sorted application list
     */
    @SuppressWarnings("checkstyle:constantname")
    private static List<Application> sortApplicationList(List<Application> applications) {

        // Sorting a copy leaves the caller's list untouched. List.sort is stable, so applications
        // the comparator ranks equal, such as all unlisted procUids, keep their input order.
        List<Application> sortedList = new ArrayList<Application>(applications);
        sortedList.sort(new ApplicationSortingComparator());
        return sortedList;
    }

    /**
     * Attaches the matching toolbox data entry to each tool.
     *
     * @param toolsFromMaster
     */
    private static void setToolboxData(List<Tool> toolsFromMaster) {
        // Each entry goes to the first tool whose id equals its complex tool id. Entries with no
        // matching tool are ignored, and a later entry with the same id replaces an earlier one on
        // that tool.
        ToolboxData toolboxData = ToolboxData.loadToolboxData();
        if (toolboxData != null) {
            List<ToolboxDataEntry> toolboxDataEntries = toolboxData.getToolboxDataEntries();
            for (ToolboxDataEntry toolboxDataEntry : toolboxDataEntries) {
                for (Tool tool : toolsFromMaster) {
                    if (tool.getId().equals(toolboxDataEntry.getComplexToolId())) {
                        tool.setToolboxDataEntry(toolboxDataEntry);
                        break;
                    }
                }
            }
        } else {
            LOG.info("Failed to load toolbox data!");
        }
    }

    /**
     * Method to set all the favorite tools true
     *
     * @param toolsFromMaster
     */
    private static synchronized void setFavorites(List<Tool> toolsFromMaster) {
        /*
         * Set favorite tools.
         */
        ToolboxPreferencesHelper tph = ToolboxPreferencesHelper.getInstance();
        // The favourites list is re-read on each call, while the rank map is only seeded from
        // stored favourite tools when empty, so stored ranks are read once per run.
        currentFavorites = tph.getFavorites();

        if (favoriteToolsRankMap.isEmpty()) {
            List<FavoriteTool> favoriteTools = tph.getFavoriteTools();
            if (favoriteTools != null) {
                for (FavoriteTool fTool : favoriteTools) {
                    favoriteToolsRankMap.put(fTool.getToolId(), fTool.getRank());
                }
            }
        }

        // Tool ranks follow list position from 0 while the map stores position plus 1; for
        // example, the third favourite gets tool rank 2 and map rank 3. A favourite with no
        // matching tool is skipped but still holds its list slot.
        if (currentFavorites != null) {
            for (int i = 0; i < currentFavorites.size(); i++) {
                String fav = currentFavorites.get(i);
                for (Tool tool : toolsFromMaster) {
                    if (tool.getApp().getMoidref().equals(fav)) {
                        tool.setFavorite(true);
                        tool.setRank(i);
                        favoriteToolsRankMap.put(tool.getApp().getMoidref(), (i + 1));
                        break;
                    }
                }
            }
        } else {
            // A null favourites list from preferences is replaced by an empty one so later add and
            // remove calls can use it.
            currentFavorites = new ArrayList<String>();
        }
    }

    /**
     * @param tools master tools list to save module neutral tools to
     * @param moduleNeutralApps list of the module neutral applications to save
     * @param modAddress the module address for which we want to add the module neutral tools
     * @return the module tools that are not already present in the given tools list
     */
    private static Map<String, Tool> assignModuleNeutralToolsToMap(List<Tool> tools,
            List<ModuleNeutralApplication> moduleNeutralApps, int modAddress) {
        // Each neutral application becomes a tool through getToolObject, which also registers new
        // tools in the shared list. The explicit append is skipped when the target is that shared
        // list, so the tool is not added there a second time.
        if (!moduleNeutralApps.isEmpty()) {
            for (Application app : moduleNeutralApps) {
                Tool tool = getToolObject(app);
                if (tools != getTools()) {
                    tools.add(tool);
                }
            }
        }
        // Module OTX tools for the address, where 0 means all modules; any whose procUid is
        // already in tools are removed, so only new entries are returned.
        Map<String, Tool> toolsMap = loadSystemModuleOtxTools(modAddress);
        for (Tool tool : tools) {
            String procUid = tool.getApp().getProcUid();
            if (toolsMap.containsKey(procUid)) {
                toolsMap.remove(procUid);
            }
        }
        return toolsMap;
    }

    /**
     * @param app application which tool is created or retrieved
     * @return the tool based on the ModuleNeutral application app
     */
    private static Tool getToolObject(Application app) {
        // The lookup needs both moidref, ignoring case, and procUid, in exact case. On a miss, the
        // new tool is appended to the shared list, so callers building local lists still grow
        // tools.
        Tool tool = getToolfromMoUidAndProdUid(app.getMoidref(), app.getProcUid());
        if (tool == null) {
            // Create the tool and add to the list
            tool = new Tool(app);
            tools.add(tool);
        }
        return tool;
    }

    /**
     * Find tool object from list of tools.
     *
     * @param procUid
     * @return Tool
     */
    public static synchronized Tool getToolfromProcUid(String procUid) {
        // Returns the first tool whose procUid matches ignoring case, or null if none does.
        Tool foundTool = null;
        for (Tool tool : tools) {
            if (tool.getApp().getProcUid().equalsIgnoreCase(procUid)) {
                foundTool = tool;
                break;
            }
        }
        return foundTool;
    }

    /**
     * Find tool object from list of tools.
     *
     * @param moidref
     * @param procUid
     * @return Tool
     */
    private static Tool getToolfromMoUidAndProdUid(String moidref, String procUid) {
        Tool foundTool = null;
        for (Tool tool : tools) {
            if (tool.getApp().getMoidref().equalsIgnoreCase(moidref) && tool.getApp().getProcUid().equals(procUid)) {
                foundTool = tool;
                break;
            }
        }
        return foundTool;
    }

    /**
     * Toggle favourite state of a tool.
     *
     * @param procID the tool's id (procuid)
     * @param isfav
     */
    public static void toogleFavouriteState(String procID, boolean isfav) {

        // Only the first tool with the procUid is changed.
        for (Tool tool : tools) {

            if (tool.getApp().getProcUid().equalsIgnoreCase(procID)) {
                tool.setFavorite(isfav);
                String moIDRef = tool.getApp().getMoidref();
                // favorite
                if (isfav) {
                    // Adding puts the tool at the end: with two favourites already, it gets map
                    // rank 3 and tool rank 2, and the list is handed to preferences.
                    currentFavorites.add(moIDRef);
                    favoriteToolsRankMap.put(moIDRef, currentFavorites.size());
                    ToolboxPreferencesHelper.getInstance().setFavorites(currentFavorites);
                    tool.setRank(currentFavorites.size() - 1);
                } else {
                    // Removing closes the gap in the map: with A=1, B=2 and C=3, removing B leaves
                    // A=1 and C=2. The map must already hold the moidref for the rank lookup.
                    currentFavorites.remove(moIDRef);
                    int rankToRemove = favoriteToolsRankMap.get(moIDRef);
                    favoriteToolsRankMap.remove(moIDRef);

                    Set<Map.Entry<String, Integer>> entries = favoriteToolsRankMap.entrySet();

                    for (Map.Entry<String, Integer> mapEntry : entries) {
                        if (mapEntry.getValue() > rankToRemove) {
                            mapEntry.setValue(mapEntry.getValue() - 1);
                        }
                    }
                    tool.setRank(0);
                }
                break;
            }
        }
    }

    /**
     * Get favourite state of the tool.
     *
     * @param procID
     * @return true, if is the tool is favorite else false.
     */
    public static boolean getToolFavouriteState(String procID) {
        // Returns the first matching tool's flag, and false when no tool has the procUid.
        for (Tool tool : tools) {
            if (tool.getApp().getProcUid().equalsIgnoreCase(procID)) {
                return tool.isfavorite();
            }
        }
        return false;
    }

    public static List<ToolboxDataSet> getToolBoxData() {
        return toolboxDataSet;
    }

    public static boolean getModuleSelectView() {
        return ToolboxPreferencesHelper.getInstance().isDefaultView();
    }

    public static void setModuleSelectView(boolean deafultview) {
        ToolboxPreferencesHelper.getInstance().setModuleSelectView(deafultview);
    }

    // Copies are built once and reused until reloadToolBoxData clears the cache. Each set and
    // module is rebuilt field by field into new objects, and the listed fields are the only ones
    // carried over.
    public static List<ToolboxDataSet> getToolBoxDataModules() {
        if (toolboxDataSetModules.isEmpty()) {
            for (ToolboxDataSet set : toolboxDataSet) {
                ToolboxDataSet newSet = new ToolboxDataSet();
                newSet.setNetworkTypes(set.getNetworkTypes());
                newSet.setTranslatedNetworkTypes(set.getTranslatedNetworkTypes());
                newSet.setPhysicalNetworkName(set.getPhysicalNetworkName());

                for (ModuleInfoData info : set.getModules()) {
                    ModuleInfoData data = new ModuleInfoData();
                    data.setAddress(info.getAddress());
                    data.setDescription(info.getDescription());
                    data.setName(info.getName());
                    data.setNumDTCs(info.getNumDTCs());
                    data.setDTCType(info.getDTCType());
                    data.setResponding(info.getResponding());
                    data.setDtcList(info.getDtcList());
                    data.setGatewayNode(info.isGatewayNode());
                    data.setSpec(info.getSpec());
                    newSet.addModule(data);
                }
                // When warnings are enabled, the warning list is rebuilt for each set, and each
                // set receives the same warningListNodeData list.
                if (isGVMSEnabled()) {
                    warningList();
                    newSet.setWarningList(warningListNodeData);
                }
                toolboxDataSetModules.add(newSet);
            }
        }
        return toolboxDataSetModules;
    }

    /**
     * Rebuilds the toolbox data sets from the current vehicle topology.
     *
     * @throws VehicleServiceException
     * @throws TopologyDataException
     */
    public static void reloadToolBoxData() throws TopologyDataException, VehicleServiceException {
        // toolboxDataSet gets a new list, and the module copies are cleared so the next
        // getToolBoxDataModules call rebuilds them from the new sets.
        toolboxDataSet = new ArrayList<ToolboxDataSet>();
        toolboxDataSetModules.clear();
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

        if (vehicleData != null) {
            Set<NodeResponse> didLists = vehicleData.getVehicle().getTopology().getCurrentDidList();
            for (NodeResponse nodeResponse : didLists) {

                // isToolEnabledForNode returns true when the tool is disabled for the node, so
                // this negation keeps every node that is not disabled.
                if (!isToolEnabledForNode(nodeResponse)) {
                    // A node is shown if hasResponses is true, or, on VW or JMC vehicles, if it
                    // has any DID responses.
                    if ((nodeResponse.hasResponses()) || (isJMCorVW(vehicleData)
                            && !nodeResponse.getDidResponses().isEmpty())) {
                        // Create the module info data object
                        ModuleInfoData modData = createModuleInfoData(vehicleData, nodeResponse, false);
                        modData.setGatewayNode(false);
                        storeDataInToolbox(nodeResponse, modData);

                        // Gateway children need both responses and DID responses. They are built
                        // with isGatewayChild true, so they carry only their own module tools.
                        if (nodeResponse.hasGatewayChildren()) {
                            Set<NodeResponse> gatewayChildren = nodeResponse.getGatewayChildren();
                            for (NodeResponse gatewayNodeResp : gatewayChildren) {
                                if ((gatewayNodeResp.hasResponses()) && (!gatewayNodeResp.getDidResponses().isEmpty())) {
                                    ModuleInfoData gatewayModData = createModuleInfoData(vehicleData, gatewayNodeResp,
                                            true);
                                    gatewayModData.setGatewayNode(true);
                                    storeDataInToolbox(gatewayNodeResp, gatewayModData);
                                }
                            }
                        }
                    }
                }
            }

            // Runs after all nodes are grouped, since it measures across every set.
            checkOTAAffectedModules(toolboxDataSet);
        }
    }

    // The result is true when the tool is disabled: only while the self-test tab is selected, and
    // only if the node's TOOL_ENABLE value contains "false". A lookup failure is logged and the
    // node counts as not disabled.
    private static boolean isToolEnabledForNode(NodeResponse nodeResponse) {
        boolean isToolDisabled = false;
        // If the Self Test tab is selected
        if (ApplicationManagerView.isSelfTestTabSelected()) {
            // Retrieve the Self Test application for the node
            int nodeAddress = nodeResponse.getNode().getAddress();

            CommandInvoker invoker = CommandHelper.getCommandInvoker();
            Parameter selfTestSupportParam;
            try {
                ComplexToolApplication app = new ApplicationBuilder("G1823198", "",
                        "G1906412").buildComplexToolApplication();
                Module module = invoker.invoke(new GetModuleForComplexTool(nodeAddress, app));
                // The tool is disabled for this node if TOOL_ENABLE contains false
                selfTestSupportParam = module.getParameter(
                        SELF_TEST_PARAMETER_TOOL_ENABLE);
                if ((selfTestSupportParam != null) && (selfTestSupportParam.getValue().contains("false"))) {
                    isToolDisabled = true;
                }
            } catch (ComplexToolException e) {
                LOG.error("Failed to retrieve the self-test application module for node address: ", e);
            }
        }
        return isToolDisabled;
    }

    /**
     * @param vehicleData
     * @return isJMCorVW
     */
    private static boolean isJMCorVW(VehicleData vehicleData) {
        return vehicleData.getVehicleManufacturer() == VehicleManufacturer.VW
                || vehicleData.getVehicleManufacturer() == VehicleManufacturer.JMC;
    }

    // Builds the display data for one node. Gateway children get empty common, PCM and BECM lists
    // and no module-neutral applications, so their tools are only module-specific OTX tools. Order
    // matters: setDTCs fills count, type and responding first, and checkOTANegResponse may then
    // replace the count with -2. setNodeSoftwarePNData records the node's software part number as
    // a side effect.
    private static ModuleInfoData createModuleInfoData(VehicleData vehicleData, NodeResponse nodeResponse,
            boolean isGatewayChild) {
        List<Tool> commonTools = null;
        List<Tool> pcmTools = null;
        List<Tool> becmTools = null;
        List<ModuleNeutralApplication> moduleNeutralApps = new ArrayList<>();
        boolean isMEBVehicle = vehicleData.isMEBVehicle();
        List<Application> complexToolApps = null;
        if (!isGatewayChild) {
            moduleNeutralApps = vehicleData.getFilteredModuleNeutralApplications();
            complexToolApps = sortApplicationList(
                    filterBHApps(new ArrayList<Application>(vehicleData.getComplexTools())));
            commonTools = getModuleNeutralComplexTools(complexToolApps);
            pcmTools = getPCMComplexTools(complexToolApps);
            becmTools = getBECMComplexTools(complexToolApps);
        } else {
            commonTools = new ArrayList<Tool>();
            pcmTools = new ArrayList<Tool>();
            becmTools = new ArrayList<Tool>();
        }

        // The fake-connection property defaults to false; when it is true, setDTCs leaves the
        // accumulated per-node DTC map untouched.
        boolean isFaking = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION,
                "false"));
        List<TestResponse> testResponses = new ArrayList<>();
        EvisData evisData = vehicleData.getEvisData();
        // Without Evis data, both the DTC list and the test responses stay empty, so the node ends
        // with a count of 0 unless the OTA check changes it.
        DTCList dtcList = new DTCList();
        if (evisData != null) {
            dtcList = evisData.getDTCList();
            if (evisData.getTestResponseList() != null) {
                testResponses = evisData.getTestResponseList().getTestResponses();
            }
        } else {
            LOG.info("The Evis Data entry in the VM was empty");
        }

        ModuleInfoData moduleInfoData = new ModuleInfoData();

        Node node = nodeResponse.getNode();
        String acronym = vehicleData.getModuleAcronym(node.getAddress());
        // An empty acronym from vehicle data falls back to the node name; the acronym and
        // specification category then select the translated description.
        if (acronym.isEmpty()) {
            acronym = node.getName();
        }

        moduleInfoData.setAddress(node.getAddress());
        moduleInfoData.setName(acronym);
        String spec = node.getSpecificationCat().toString();
        moduleInfoData.setDescription(Translator.getAcronymDescription(acronym, spec));
        moduleInfoData.setSpec(spec);

        setDTCs(isFaking,
                dtcList,
                moduleInfoData,
                node, testResponses, isMEBVehicle, nodeResponse);
        checkOTANegResponse(node, vehicleData, moduleInfoData);
        setNodeSoftwarePNData(nodeResponse);
        List<Tool> tools = collectTools(commonTools, pcmTools, becmTools, moduleNeutralApps, node);
        moduleInfoData.setTools(tools);
        return moduleInfoData;
    }

    /**
     * @param node
     * @param vehicleData
     * @param moduleInfoData
     */
    private static void checkOTANegResponse(Node node, VehicleData vehicleData, ModuleInfoData moduleInfoData) {
        // Nodes are matched by name, not address. When a read reported a negative response code,
        // parsed as decimal, of 240, 241 or 242, the module is marked responding with a count of
        // -2, the value checkOTAAffectedModules looks for.
        Set<NodeResponse> vehicleNodeResponses = vehicleData.getVehicleReadCurrentDidList();
        if (vehicleNodeResponses != null) {
            for (NodeResponse nodeResponse : vehicleNodeResponses) {
                if (nodeResponse.getNode().getName().equals(node.getName())) {
                    if (nodeResponse.getResponseStatus().getResponseState()
                            .equals(NodeResponseStatusImpl.ResponseState.NRC)) {
                        int nrc = Integer
                                .parseInt(nodeResponse.getResponseStatus().getNegativeResponseCode());
                        if ((nrc == 240) || (nrc == 241) || (nrc == 242)) {
                            moduleInfoData.setNumDTCs(-2);
                            moduleInfoData.setResponding(true);
                        }
                    }

                }
            }
        }
    }

    /**
     * Flags the OTA negative response status when at least 75% of the modules reported it.
     *
     * @param toolboxDataSetFinal
     */
    private static void checkOTAAffectedModules(List<ToolboxDataSet> toolboxDataSetFinal) {
        // Addresses are collected across all sets, so a module on two networks counts twice in
        // both lists. Example: 8 entries with 6 marked -2 gives 600 / 8 = 75 and sets the status;
        // 5 of 8 gives 62.5 and leaves it unchanged. The status is only set to true here, never
        // cleared.
        List<Integer> allModules = new ArrayList<>();
        List<Integer> otaNegRespModules = new ArrayList<>();
        for (ToolboxDataSet toolboxDataSet : toolboxDataSetFinal) {
            requiredModuleInfoData(toolboxDataSet, allModules, otaNegRespModules);
        }
        List<Integer> commonAllnOtaNegRespModules = new ArrayList<>(allModules);
        commonAllnOtaNegRespModules.retainAll(otaNegRespModules);
        double per = allModules.isEmpty() ? 0
                : (double) (100 * commonAllnOtaNegRespModules.size()) / allModules.size();
        if (per >= 75) {
            ToolboxManagerSingleton.getInstance().setOTANegResStatus(true);
        }
    }

    /**
     * @param toolboxDataSet
     * @param allModules
     * @param otaNegRespModules
     */
    private static void requiredModuleInfoData(ToolboxDataSet toolboxDataSet, List<Integer> allModules,
            List<Integer> otaNegRespModules) {
        // A module counts as OTA-affected only if it is responding and its count is -2, as set by
        // checkOTANegResponse.
        for (ModuleInfoData moduleInfoData : toolboxDataSet.getModules()) {
            allModules.add(moduleInfoData.getAddress());
            if (moduleInfoData.getResponding()) {
                if (moduleInfoData.getNumDTCs() == -2) {
                    otaNegRespModules.add(moduleInfoData.getAddress());
                }
            }
        }
    }

    /**
     * @param complexToolApps
     * @return Tools
     */
    @SuppressWarnings({"checktyle:constantname", "PMD.CyclomaticComplexity", "PMD.NPathComplexity"})
    private static List<Tool> getModuleNeutralComplexTools(List<Application> complexToolApps) {
        // Adds at most one tool per listed moidref, in this fixed order, whatever the input order.
        ArrayList<Tool> commonTools = new ArrayList<Tool>();
        if (!complexToolApps.isEmpty()) {
            findAppAndAddToList(commonTools, complexToolApps, "G1906412");
            findAppAndAddToList(commonTools, complexToolApps, "G1906396");
            findAppAndAddToList(commonTools, complexToolApps, "G1907850");
        }
        return commonTools;
    }

    /**
     * @param complexToolApps
     * @return Tools
     */
    private static List<Tool> getPCMComplexTools(List<Application> complexToolApps) {
        List<Tool> pcmTools = new ArrayList<Tool>();
        if (!complexToolApps.isEmpty()) {
            for (Application app : complexToolApps) {
                // Every non-null application is taken except the three common moidrefs and three
                // listed procUids.
                if ((app != null) && (!app.getMoidref().equalsIgnoreCase("G1906412"))
                        && (!app.getMoidref().equalsIgnoreCase("G1906396"))
                        && (!app.getMoidref().equalsIgnoreCase("G1907850"))
                        && (!app.getProcUid().equalsIgnoreCase("G2276768"))
                        && (!app.getProcUid().equalsIgnoreCase("G2379360"))
                        && (!app.getProcUid().equalsIgnoreCase("G2398633"))) {
                    pcmTools.add(getToolObject(app));
                }
            }

        }
        return pcmTools;
    }

    /**
     * @param complexToolApps
     * @return Tools
     */
    private static List<Tool> getBECMComplexTools(List<Application> complexToolApps) {
        List<Tool> becmTools = new ArrayList<Tool>();
        if (!complexToolApps.isEmpty()) {
            for (Application app : complexToolApps) {
                // The inner parentheses group all four procUid tests under the null check.
                if ((app != null) && (app.getProcUid().equalsIgnoreCase("G2276768")
                        || app.getProcUid().equalsIgnoreCase("G2544180")
                        || app.getProcUid().equalsIgnoreCase("G2379360")
                        || app.getProcUid().equalsIgnoreCase("G2398633"))) {
                    becmTools.add(getToolObject(app));
                }
            }
        }
        return becmTools;
    }

    // Adds the module to one data set per network type of the node, creating a set for each new
    // pair of network type and trimmed physical network name. Nodes without a physical network
    // name are not stored.
    private static void storeDataInToolbox(NodeResponse nodeResponse, ModuleInfoData moduleInfoData) {
        Set<NetworkType> nodeNetworkSet = nodeResponse.getNode().getNetworks();
        List<NetworkType> nodeNetworks = new ArrayList<NetworkType>(nodeNetworkSet);
        String physicalNetworkName = nodeResponse.getNode().getPhysicalNetworkName();

        if (physicalNetworkName != null) {
            boolean found = false;
            // Cut the name after its last digit
            int lastDigitIndex = physicalNetworkName.length() - 1;
            while ((!found) && (lastDigitIndex >= 0)) {
                if (Character.isDigit(physicalNetworkName.charAt(lastDigitIndex))) {
                    found = true;
                } else {
                    lastDigitIndex--;
                }
            }

            if (found) {
                physicalNetworkName = physicalNetworkName.substring(0, (lastDigitIndex + 1)).replaceAll("[^a-zA-Z0-9]", "");
            }

            for (NetworkType networkType : nodeNetworks) {
                boolean newNetwork = true;

                for (ToolboxDataSet data : toolboxDataSet) {
                    if (data.getNetworkTypes().equals(networkType)
                            && data.getPhysicalNetworkName().equals(physicalNetworkName)) {
                        newNetwork = false;
                        data.addModule(moduleInfoData);
                        break;
                    }
                }

                if (newNetwork) {
                    ToolboxDataSet dataSet = new ToolboxDataSet();
                    dataSet.setNetworkTypes(networkType);
                    String message = Translator.getMessage("network." + networkType);
                    // A message that starts and ends with "??" is replaced by the enum name.
                    if (message.startsWith("??") && message.endsWith("??")) {
                        message = networkType.name();
                    }
                    dataSet.setTranslatedNetworkTypes(message);
                    dataSet.setPhysicalNetworkName(physicalNetworkName);
                    dataSet.addModule(moduleInfoData);
                    // The warning list is attached only to newly created sets; modules added to an
                    // existing set reuse that set's list.
                    if (isGVMSEnabled()) {
                        warningList();
                        dataSet.setWarningList(warningListNodeData);
                    }
                    toolboxDataSet.add(dataSet);
                }
            }
        }
    }

    /**
     * @return boolean
     */
    public static boolean isGVMSEnabled() {
        // Both the property, compared ignoring case, and the vehicle-program rules must allow it;
        // each call re-reads the model year and variant id.
        return SystemProperties.getProperty(SystemPropertyType.ENABLE_GVMS_WARNING).equalsIgnoreCase("true")
                && isVehicleProgramEnabled();
    }

    /**
     * @return boolean
     */
    private static boolean isVehicleProgramEnabled() {
        // Starts enabled. It is disabled when the model year has a rule with no variants or with
        // this variant, or when the variant is listed on its own. Example: modelYears {Y: []}
        // disables every vehicle of year Y, while {Y: [X]} disables only variant X in Y.
        boolean isEnable = true;
        String modelYear = getVehicleModelYear();
        String variantId = getVariantId();
        if (modelYears.containsKey(modelYear)) {
            List<String> progarmIds = modelYears.get(modelYear);
            if (progarmIds.size() == 0 || progarmIds.contains(variantId)) {
                isEnable = false;
            }
        }
        if (vehiclePrograms.contains(variantId)) {
            isEnable = false;
        }

        return isEnable;
    }

    /**
     * @param retToolList
     * @param complexToolList
     * @param applicationId
     */
    private static void findAppAndAddToList(List<Tool> retToolList, List<Application> complexToolList,
            String applicationId) {
        // Locate moidref property in the element and compare it with entered moidref
        for (Application app : complexToolList) {
            // Null applications and null moidrefs are skipped, and only the first match is added.
            if ((app != null) && (app.getMoidref() != null)) {
                if (app.getMoidref().equalsIgnoreCase(applicationId)) {
                    retToolList.add(getToolObject(app));
                    break;
                }
            }
        }
    }

    /**
     * Collects the tools to be displayed for the given node.
     *
     * @param commonTools
     * @param pcmTools
     * @param becmTools
     * @param moduleNeutralApps
     * @param node
     * @return Tools
     */
    private static List<Tool> collectTools(List<Tool> commonTools, List<Tool> pcmTools, List<Tool> becmTools,
            List<ModuleNeutralApplication> moduleNeutralApps, Node node) {
        List<Tool> tools = new ArrayList<Tool>();

        // Common tools are left out for nodes on a physical network named PT-CAN, ignoring case; a
        // node with no network name still gets them.
        if ((node.getPhysicalNetworkName() == null) || (!node.getPhysicalNetworkName().equalsIgnoreCase("PT-CAN"))) {
            addToolsToList(tools, commonTools);
        }

        // Add the PCM tools
        if ("PCM".equalsIgnoreCase(node.getName())) {
            // Node names are compared with PCM and BECM ignoring case.
            addToolsToList(tools, pcmTools);
        }

        if ("BECM".equalsIgnoreCase(node.getName())) {
            addToolsToList(tools, becmTools);
        }

        // Add the module specific tools to the list
        final Map<String, Tool> moduleTools = assignModuleNeutralToolsToMap(tools, moduleNeutralApps, node.getAddress());
        for (Tool tool : moduleTools.values()) {
            tools.add(tool);
        }
        return tools;
    }

    /**
     * Append src list at the end of des list
     *
     * @param destList
     * @param srcList
     */
    private static void addToolsToList(List<Tool> destList, List<Tool> srcList) {
        for (Tool tool : srcList) {
            destList.add(tool);
        }
    }

    /**
     * Sets the download status of the tools, carrying over the status of the previous tools where applicable.
     *
     * @param tools
     * @param oldTools
     */
    private static void setToolStatus(List<Tool> tools, List<Tool> oldTools) {
        // Installed tools default to DOWNLOADED but take the status of an old tool with the same
        // title whose status is anything but NOT_DOWNLOADED. Uninstalled tools do the same only
        // while auto download runs and the tool is a favourite or has moidref G1906412; such a
        // tool with no matching old tool keeps its current status. Every other uninstalled tool
        // becomes NOT_DOWNLOADED.
        boolean autoDownloadStatus = ToolboxPreferencesHelper.getInstance().isAutoDownloadInProgress();
        for (Tool tool : tools) {
            if (tool.isToolInstalled()) {
                tool.setToolStatus(Tool.ToolStatus.DOWNLOADED);
                if (oldTools != null) {
                    for (Tool oldTool : oldTools) {
                        if (tool.getTitle().equals(oldTool.getTitle())
                                && !oldTool.getToolStatus().equals(Tool.ToolStatus.NOT_DOWNLOADED)) {
                            tool.setToolStatus(oldTool.getToolStatus());
                            break;
                        }
                    }
                }
            } else {
                if ((autoDownloadStatus) && (tool.isfavorite()
                        || "G1906412".equalsIgnoreCase(tool.getApp().getMoidref())) && (oldTools != null)) {
                    for (Tool oldTool : oldTools) {
                        if (tool.getTitle().equals(oldTool.getTitle())
                                && !oldTool.getToolStatus().equals(Tool.ToolStatus.NOT_DOWNLOADED)) {
                            tool.setToolStatus(oldTool.getToolStatus());
                            break;
                        }
                    }
                } else {
                    tool.setToolStatus(Tool.ToolStatus.NOT_DOWNLOADED);
                }
            }
        }
    }

    /**
     *
     * @param isCMDTCsEnabled
     * @param dtc
     * @param dtcType
     * @return dtcType
     */
    public static int getDTCType(boolean isCMDTCsEnabled, DTC dtc, int dtcType) {
        // The result starts at 2, the on-demand code. setDTCs passes each result back in as
        // dtcType for the next DTC.
        int type = 2;

        // With CMDTCs enabled, any non-null status bit sets type 1 unless the running type is
        // already on-demand.
        if (isCMDTCsEnabled) {
            if ((dtc.getDTCStatusBit() != null) && (dtcType != ON_DEMAND_DTC)) {

                type = ON_CMDTC;
            }
        } else {
            // Otherwise the status is parsed as hex. Bit 0x20 set with none of 0x8f set gives
            // historic, unless the running type is 1 or 2. Example: "20" is 32, and 32 & 0x8f is
            // 0, so with running type 0 the result is 3; "28" is 40, and 40 & 0x8f is 8, so it
            // stays 1.
            if ((dtc.getDTCStatusBit() != null) && (!dtc.getDTCStatusBit().equals(""))) {
                type = ON_CMDTC;
                int statusBitField = Integer.parseInt(dtc.getDTCStatusBit(), 16);
                if ((statusBitField & 0x20) != 0) {
                    if ((statusBitField & 0x8f) == 0
                            && (dtcType != ON_CMDTC && dtcType != ON_DEMAND_DTC)) {
                        type = ON_HISTORIC_DTC;
                    }
                }
            }
        }
        // A MODE2 DTC is always type 1, overriding the choices above.
        if (dtc.getDtcType() != null) {
            if (dtc.getDtcType().equals(DTCType.MODE2)) {
                type = ON_CMDTC;
            }
        }
        // The label is set from the type before the PERM check, which may replace it.
        dtc.setDescription(getType(type));

        // If the DTC is a Perm DTC
        if (dtc.getDtcType() != null) {
            // A PERM DTC gets the ON_PERM label, but the returned type always equals the incoming
            // dtcType: both paths below end with that value.
            if (dtc.getDtcType().equals(DTCType.PERM)) {
                // set the description
                dtc.setDescription(getType(ON_PERM));
                type = ON_PERM;
                if (dtcType != ON_PERM) {
                    type = dtcType;
                }
            }
        }

        return type;
    }

    /**
     * @param dtcType
     * @return typeDescripton
     */
    private static String getType(int dtcType) {
        // Unknown codes, such as the starting 0, give an empty label.
        String typeDescription = "";
        switch (dtcType) {
            case ON_CMDTC:
                typeDescription = "CONT";
                break;
            case ON_DEMAND_DTC:
                typeDescription = "On Demand";
                break;
            case ON_HISTORIC_DTC:
                typeDescription = "HISTORICAL";
                break;
            case ON_PERM:
                typeDescription = "MODEA";
                break;
            default:
                break;
        }
        return typeDescription;
    }

    /**
     * Sets the DTCs, their count and type on the module info data of the node.
     *
     * @param isFaking
     * @param dtcList
     * @param moduleInfoData
     * @param node
     * @param testResponses
     * @param isMEBVehicle
     * @param nodeResponse
     */
    @SuppressWarnings({"checkstyle:parametername", "PMD.CyclomaticComplexity", "PMD.NPathComplexity"})
    private static void setDTCs(boolean isFaking, DTCList dtcList, ModuleInfoData moduleInfoData, Node node,
            List<TestResponse> testResponses, boolean isMEBVehicle, NodeResponse nodeResponse) {

        // typeOfDTC is threaded through getDTCType across all matching DTCs, so the module's type
        // reflects the whole sequence, not only the last DTC.
        int typeOfDTC = 0;
        int numberOfDTCs = 0;

        int nodeAddress = node.getAddress();
        // The module is looked up by address and network protocol, first as a base module, then as
        // a sub-module; if neither exists it counts as not responding.
        BaseModule baseModule = VirtualNetwork.getInstance().getModule(nodeAddress,
                VirtualNetworkHelper.getNetworkProtocol(nodeResponse));
        SubNodeModule subModule = VirtualNetwork.getInstance().getSubModule(nodeAddress,
                VirtualNetworkHelper.getNetworkProtocol(nodeResponse));
        boolean isModuleResponding = false;
        if (baseModule != null) {
            isModuleResponding = baseModule.isResponding();
        } else if (subModule != null) {
            isModuleResponding = subModule.isResponding();
        }

        for (DTC dtc : dtcList.getDTCs()) {
            DTCType dtcType = dtc.getDtcType();

            // A matching DTC belongs to this node by address string, ignoring case, has an id
            // without "Response", and is not ON_DEMAND.
            if (dtc.getNodeAddress().equalsIgnoreCase(node.getAddressAsString())
                    && (dtc.getDTCId() != null) && (!dtc.getDTCId().contains("Response"))
                    && ((dtcType == null) || (!dtcType.equals(DTCType.ON_DEMAND)))) {
                // Count the DTC if it has no network or belongs to one of the node's networks
                if (dtc.getNetworkType() == null) {
                    numberOfDTCs++;
                } else if ((dtc.getNetworkType() != null) && (node.getNetworks() != null)
                        && node.getNetworks().contains(dtc.getNetworkType())) {
                    numberOfDTCs++;
                }

                // Only GDS nodes use the CMDTCs rule in getDTCType.
                boolean isCMDTCsEnabled = node.getSpecificationCat() == SpecificationCategory.GDS ? true : false;
                typeOfDTC = getDTCType(isCMDTCsEnabled, dtc, typeOfDTC);
                // Set the protocol description based on node type
                switch (node.getSpecificationCat()) {
                    case GDS:
                        dtc.setProtocol(ProtocolType.GDS);
                        break;
                    case GGDS:
                        dtc.setProtocol(ProtocolType.GGDS);
                        break;
                    default:
                        dtc.setProtocol(ProtocolType.UNKNOWN);
                        break;
                }

                // VW_GGDS nodes get UNKNOWN protocol above, and take CONT or HISTORICAL labels
                // from their own DTC type rather than from getDTCType's label.
                if (node.getSpecificationCat() == SpecificationCategory.VW_GGDS) {
                    if (DTCType.CMDTC.equals(dtc.getDtcType())) {
                        dtc.setDescription("CONT");
                    }
                    if (DTCType.HISTORICAL.equals(dtc.getDtcType())) {
                        dtc.setDescription("HISTORICAL");
                    }
                }

                // Every matching DTC is listed on the module, even one left uncounted because its
                // network is not among the node's networks.
                moduleInfoData.getDtcList().getDTCs().add(dtc);
            }

        }
        // Responding is set here and may be changed by setTestResultResponse below.
        moduleInfoData.setResponding(true);
        for (TestResponse testResponse : testResponses) {
            if (testResponse.getNodeAddress().equalsIgnoreCase(node.getAddressAsString())
                    && (node.getNetworks().contains(testResponse.getNetworkType()))) {
                // A test response for the node's address and one of its networks replaces the
                // count only when no DTC was counted or the module is not responding; the
                // replacement is the -1 or 0 that setTestResultResponse returns.
                if ((numberOfDTCs == 0) || (!isModuleResponding)) {
                    numberOfDTCs = setTestResultResponse(moduleInfoData, node, testResponse, isMEBVehicle);
                }
            }
        }
        // Recorded before checkOTANegResponse may change the module's count.
        nodeDTCMapAfterNT.put(node.getAddressAsString(), numberOfDTCs);

        if (!isFaking) {
            // The whole list is passed; addNodeDTCMap filters by node itself.
            addNodeDTCMap(node, dtcList.getDTCs());
        }
        moduleInfoData.setNumDTCs(numberOfDTCs);
        moduleInfoData.setDTCType(typeOfDTC);
        // Keeps the last list read, whichever node it was for, for getOldDTCList.
        oldDTCList = dtcList;
    }

    /**
     * @param moduleInfoData
     * @param node
     * @param testResponse
     */
    private static int setTestResultResponse(ModuleInfoData moduleInfoData, Node node, TestResponse testResponse,
            boolean isMEBVehicle) {
        // Starts at -1 and not responding. Each result sets responding from whether it is
        // NO_RESPONSE, so without a negative result the last response decides. A negative result
        // sets responding and -1, then asks for the node's self-test module; if its parameter
        // lacks "CMDTCs", the result becomes 0. A lookup failure is logged and -1 stays.
        int typeOfDTC = -1;

        moduleInfoData.setResponding(false);
        for (TestResultResponse response : testResponse.getTestResultResponses()) {
            // Whether this is negative or positive, we still want this response
            moduleInfoData.setResponding(response.getResponseType() != ResponseType.NO_RESPONSE);

            // There's a Negative Response. Let's check if Self Test is supported for this node and then decide whether
            // to add this module or not
            if (response.getResponseType().equals(ResponseType.NEGATIVE)) {
                moduleInfoData.setResponding(true);
                typeOfDTC = -1;
                // Check from VM whether self test is supported and set responding based on it
                Parameter selfTestSupportParam;

                CommandInvoker invoker = CommandHelper.getCommandInvoker();
                try {
                    ComplexToolApplication app = new ApplicationBuilder("G1823198", "",
                            "G1906412").buildComplexToolApplication();

                    Module module = invoker.invoke(new GetModuleForComplexTool(node.getAddress(),
                            testResponse.getNetworkType(), app));
                    selfTestSupportParam = module.getParameter(SELF_TEST_PARAMETER);
                    boolean selfTestSupport = false;
                    if (selfTestSupportParam != null && selfTestSupportParam.getValue().contains("CMDTCs")) {
                        selfTestSupport = true;
                    }

                    if (!selfTestSupport) {
                        moduleInfoData.setResponding(true);
                        typeOfDTC = 0;
                    }
                } catch (ComplexToolException e) {
                    LOG.info("Exception is ", e);
                }
            }
        }
        typeOfDTC = checkPCMVWMEB(node, typeOfDTC, isMEBVehicle, moduleInfoData.getResponding());
        return typeOfDTC;
    }

    /**
     * @param node
     * @param typeOfDTC
     * @return typeOfDTC
     */
    private static int checkPCMVWMEB(Node node, int typeOfDTC, boolean isMEBVehicle, boolean isResponding) {
        // Only a node named exactly PCM, still at -1, on an MEB vehicle and responding has its -1
        // turned into 0.
        if (node.getName().equals("PCM") && (typeOfDTC == -1)) {
            if (isMEBVehicle) {
                if (isResponding) {
                    typeOfDTC = 0;
                }
            }
        }
        return typeOfDTC;
    }

    /**
     * @param parameterList
     * @return true if the self test parameter lists CMDTCs
     */
    public static Boolean isCMDTCsSupported(List<com.melbevan.fdrs.masterlists.Parameter> parameterList) {
        // Returns true at the first self-test parameter containing "CMDTCs"; otherwise false,
        // including for an empty list.
        for (com.melbevan.fdrs.masterlists.Parameter parameter : parameterList) {
            if (parameter.getId().equals(SELF_TEST_PARAMETER)) {
                if (parameter.getValue().contains("CMDTCs")) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * @param node
     * @param oldDTCList
     */
    private static void addNodeDTCMap(Node node, List<DTC> oldDTCList) {
        // The VIN check must run first so that DTCs stored for another vehicle are dropped before
        // merging.
        checkVinChanged();
        // With a stored list, DTCs from this read that checkDtcPresent finds absent are appended,
        // so the stored list only grows. Without one, the node's comparable DTCs from this read
        // become its list, and nothing is stored if none qualify.
        if ((nodeDTCMap.get(Integer.toHexString(node.getAddress())) != null)
                && (nodeDTCMap.containsKey(Integer.toHexString(node.getAddress())))) {
            List<DTC> newDTCList = nodeDTCMap.get(Integer.toHexString(node.getAddress()));
            List<DTC> finalList = checkDtcPresent(oldDTCList, newDTCList, node.getAddressAsString());
            if (!finalList.isEmpty()) {
                newDTCList.addAll(finalList);
            }
            nodeDTCMap.put(Integer.toHexString(node.getAddress()), newDTCList);
        } else {
            if (!oldDTCList.isEmpty()) {
                List<DTC> moduleDTCs = new ArrayList<>();
                for (DTC dtc : oldDTCList) {
                    if (checkDTCIsNotNull(dtc)) {
                        if (dtc.getNodeAddress().equalsIgnoreCase(node.getAddressAsString())) {
                            moduleDTCs.add(dtc);
                        }
                    }
                }
                if (!moduleDTCs.isEmpty()) {
                    nodeDTCMap.put(Integer.toHexString(node.getAddress()), moduleDTCs);
                }
            }
        }
    }

    private static void checkVinChanged() {
        // The first call only records the VIN. Later calls reset the map and the cleared timestamp
        // when the VIN differs, ignoring case.
        if (currentVin.isEmpty()) {
            currentVin = GetCurrentVehicle.getCurrentVehicle().getVehicle().getVin().getVin();
        } else {
            String oldVin = GetCurrentVehicle.getCurrentVehicle().getVehicle().getVin().getVin();
            if (!currentVin.equalsIgnoreCase(oldVin)) {
                nodeDTCMap = new HashMap<>();
                clearedDTCTimeStamp = "";
                currentVin = oldVin;
            }
        }
    }

    /**
     * @param oldDTCList
     * @param newDTCList
     * @param nodeAddress
     * @return List
     */
    private static List<DTC> checkDtcPresent(List<DTC> oldDTCList, List<DTC> newDTCList, String nodeAddress) {
        // Returns this node's DTCs from the first list that match none of the stored ones. Two
        // DTCs match when both are comparable, their transforms are equal ignoring case, the
        // stored one is PERM or shares status bit and failure type, and their descriptions are
        // equal.
        boolean addDtc = true;
        // List that contains DTCs That present in the current Node but not present in the previous DTC List
        List<DTC> finalList = new ArrayList<>();
        for (DTC oldDTC : oldDTCList) {
            if (oldDTC.getNodeAddress().equalsIgnoreCase(nodeAddress)) {
                addDtc = true;
                // Current Node DTC List check with old List
                for (DTC newDTC : newDTCList) {
                    if (checkDTCIsNotNull(newDTC) && checkDTCIsNotNull(oldDTC)) {
                        if (newDTC.getDTCTransform().equalsIgnoreCase(oldDTC.getDTCTransform())) {
                            if ((newDTC.getDtcType() != null && newDTC.getDtcType().equals(DTCType.PERM))
                                    || (newDTC.getDTCStatusBit() != null
                                    && newDTC.getDTCStatusBit().equals(oldDTC.getDTCStatusBit())
                                    && newDTC.getDTCFailureType() != null
                                    && newDTC.getDTCFailureType().equals(oldDTC.getDTCFailureType()))) {
                                if (newDTC.getDescription().equals(oldDTC.getDescription())) {
                                    addDtc = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Add the dtc to final list
                if (addDtc && checkDTCIsNotNull(oldDTC)) {
                    finalList.add(oldDTC);
                }
            }
        }
        return finalList;
    }

    /**
     * Checks that the DTC has the fields needed to compare it.
     *
     * @param dtc
     * @return true if the DTC can be compared
     */
    private static boolean checkDTCIsNotNull(DTC dtc) {
        // A DTC is comparable when it is PERM, or has a transform, status bit and failure type;
        // either way, it also needs a description.
        if (dtc != null) {
            if (((dtc.getDtcType() != null && dtc.getDtcType().equals(DTCType.PERM))
                    || (dtc.getDTCTransform() != null && dtc.getDTCStatusBit() != null
                    && dtc.getDTCFailureType() != null)) && (dtc.getDescription() != null)) {
                return true;
            }
        }
        return false;
    }

    public static DTCList getOldDTCList() {
        return oldDTCList;
    }

    public static Map<String, Integer> getNodedtcMapAfterNT() {
        return nodeDTCMapAfterNT;
    }

    /**
     * @param nodeResponse
     */
    public static synchronized void setNodeSoftwarePNData(NodeResponse nodeResponse) {
        // Getting Node Number
        int nodeAdd = nodeResponse.getNode().getAddress();
        // Only STRATEGY-type responses with a message are kept; if a node has several, the last
        // one in set order wins.
        Set<DidResponse> nodeSoftPNresps = nodeResponse.getDidResponses();

        for (DidResponse didResponse : nodeSoftPNresps) {
            Did did = didResponse.getDid();
            DidResponseMessage didResp = didResponse.getResponse();
            // Getting the ones that have DID type as STRATEGY only
            if (didResp != null && DidType.STRATEGY.equals(did.getDidType())) {
                String softwarePN = didResp.getResponseAsString();

                nodeSoftwarePNMap.put(nodeAdd, softwarePN);
                // Assuming only one STRATEGY DID will be
                // part of DSUC for each node and carry software PN
            }
        }
    }

    /**
     * @param nodeResponse
     * @return true if the module is in the list of not responded modules
     */
    public static boolean isModuleNonResponding(NodeResponse nodeResponse) {
        boolean moduleNonResponding = false;
        // Addresses are Integers, so contains autoboxes the node address and compares by value.
        List<Integer> nonRespondingModules = ToolboxManagerSingleton.getInstance().getNotRespondedModulesList();
        if (!nonRespondingModules.isEmpty()) {
            if (nonRespondingModules.contains(nodeResponse.getNode().getAddress())) {
                moduleNonResponding = true;
            }
        }
        return moduleNonResponding;
    }

    /**
     * @return the current favorites
     */
    public static List<String> getCurrentFavorites() {
        return currentFavorites;
    }

    /**
     * Moves the favourite with the rank one place up, swapping it with the favourite above.
     *
     * @param category the page list the favourite is shown in; ranks run across all favourites
     * @param oldRank the favourite's rank, from 1
     */
    public static void moveFavouriteToolRankUp(String category, int oldRank) {
        // Moving up swaps with oldRank - 1; rank 1 finds no partner, so nothing changes.
        swapFavouriteRanks(oldRank, oldRank - 1);
    }

    /**
     * Moves the favourite with the rank one place down, swapping it with the favourite below.
     *
     * @param category the page list the favourite is shown in; ranks run across all favourites
     * @param oldRank the favourite's rank, from 1
     */
    public static void moveFavouriteToolRankDown(String category, int oldRank) {
        // Moving down swaps with oldRank + 1; the last rank finds no partner, so nothing changes.
        swapFavouriteRanks(oldRank, oldRank + 1);
    }

    /**
     * Swaps two favourite ranks and saves the new order. The first favourite cannot move up nor
     * the last one down.
     */
    private static void swapFavouriteRanks(int rank, int otherRank) {
        // Both ranks must be in the map, or the call does nothing. Example: with A=1 and B=2,
        // moving rank 2 up gives A=2 and B=1, and the tool ranks become 1 and 0.
        String moved = null;
        String other = null;
        for (Map.Entry<String, Integer> entry : favoriteToolsRankMap.entrySet()) {
            if (entry.getValue() == rank) {
                moved = entry.getKey();
            } else if (entry.getValue() == otherRank) {
                other = entry.getKey();
            }
        }
        if (moved == null || other == null) {
            return;
        }
        favoriteToolsRankMap.put(moved, otherRank);
        favoriteToolsRankMap.put(other, rank);
        // Tool ranks are rebuilt from the map, counting from 0, for every favourite that has a
        // rank.
        for (Tool tool : tools) {
            Integer toolRank = favoriteToolsRankMap.get(tool.getApp().getMoidref());
            if (tool.isfavorite() && toolRank != null) {
                tool.setRank(toolRank - 1);
            }
        }
        // Hands the favourites list to preferences and saves them.
        ToolboxPreferencesHelper helper = ToolboxPreferencesHelper.getInstance();
        helper.setFavorites(currentFavorites);
        helper.saveToolboxPreferences();
    }

    public static Map<String, Integer> getFavoriteToolsRankMap() {
        return favoriteToolsRankMap;
    }

    public static synchronized Map<Integer, String> getNodeSoftwarePNMap() {
        return nodeSoftwarePNMap;
    }

    public static synchronized void clearNodeSoftwarePNmap() {
        nodeSoftwarePNMap.clear();
    }

    /**
     * @return the nodeDTCMap
     */
    public static Map<String, List<DTC>> getNodeDTCMap() {
        return nodeDTCMap;
    }

    /**
     * @return the clearedDTCTimeStamp
     */
    public static String getClearedDTCTimeStamp() {
        return clearedDTCTimeStamp;
    }

    /**
     * @param clearedDTCTimeStamp the clearedDTCTimeStamp to set
     */
    public static void setClearedDTCTimeStamp(String clearedDTCTimeStamp) {
        ToolboxUtils.clearedDTCTimeStamp = clearedDTCTimeStamp;
    }

    public static boolean getSelfTestModuleSelectView() {
        return ToolboxPreferencesHelper.getInstance().isSelfTestDefaultView();
    }

    /**
     * @param selfTestModuleSelectView
     */
    public static void setSelfTestModuleSelectView(boolean selfTestModuleSelectView) {
        ToolboxPreferencesHelper.getInstance().setSelfTestModuleSelectView(selfTestModuleSelectView);

    }

    public static boolean getDataloggerModuleSelectView() {
        return ToolboxPreferencesHelper.getInstance().isDataloggerDefaultView();
    }

    /**
     * @param dataloggerModuleSelectView
     */
    public static void setDataloggerModuleSelectView(boolean dataloggerModuleSelectView) {
        ToolboxPreferencesHelper.getInstance().setDataloggerModuleSelectView(dataloggerModuleSelectView);

    }

    /**
     * Rebuilds the list of node addresses that have warnings not disabled by the warning rules.
     */
    public static void warningList() {
        // Rebuilds the list in place: clears it, reads the current vehicle's warnings and the
        // warnings configuration, then keeps each warning's node address unless a source rule, a
        // module rule, a model-year or variant rule, or an applicable-node entry disables it. Only
        // a TopologyDataException is caught.
        try {
            warningListNodeData.clear();
            List<Warning> notRespondingModules = VehicleTopologyUtilities.getWarnings(
                    GetCurrentVehicle.getCurrentVehicle().getVehicle());
            WarningsConfiguration warningsConfiguration = CommandHelper.getCommandInvoker()
                    .invoke(new GetWarningsConfiguration());

            List<DisableWarning> disableWarnings = warningsConfiguration.getDisableWarnings();
            if (!notRespondingModules.isEmpty()) {
                String modelYear = getVehicleModelYear();
                String variantId = getVariantId();
                // Computed once for all warnings; checkWarningList skips nodes in this list.
                List<String> applicableNodes = validateApplicableWarningNodes(disableWarnings, notRespondingModules,
                        modelYear, variantId);
                for (Warning warning : notRespondingModules) {
                    if (!isSourceCodeDisabled(warning)) {
                        if (!isModuleDisabled(warning)) {
                            List<String> modelYearModules = getModelYearModuleList(warning, modelYear, variantId);
                            List<String> variantModules = getVariantModuleList(warning, variantId);
                            // Model-year and variant addresses are merged into one disable list
                            // per warning.
                            modelYearModules.addAll(variantModules);
                            checkWarningList(warning, modelYearModules, applicableNodes);
                        }
                    }
                }
            }
        } catch (TopologyDataException e) {
            LOG.error("Topology Data Exception", e);
        }
    }

    /**
     * @param warning
     * @param modelYearList
     * @param appicableNodes
     */
    private static void checkWarningList(Warning warning, List<String> modelYearList, List<String> appicableNodes) {
        // Order of tests: a node in the applicable list, or with a null address, is skipped; with
        // an empty disable list the address is added; otherwise it is added only if it is not in
        // that list. Addresses are parsed as hex, so "1A" becomes 26, and each is added once.
        boolean isNodeAddressPresent = warning.getNodeAddress() != null;
        boolean isModelYearModulePresent = modelYearList.isEmpty();
        boolean isModuleInModelYearList = modelYearList.contains(warning.getNodeAddress());
        if (appicableNodes.contains(warning.getNodeAddress())) {
            return;
        } else {
            if (isNodeAddressPresent) {
                if (!isModelYearModulePresent) {
                    if (isModuleInModelYearList) {
                        return;
                    } else {
                        int address = Integer.parseInt(warning.getNodeAddress(), 16);
                        if (!warningListNodeData.contains(address)) {
                            warningListNodeData.add(address);
                        }
                    }
                } else {
                    int address = Integer.parseInt(warning.getNodeAddress(), 16);
                    if (!warningListNodeData.contains(address)) {
                        warningListNodeData.add(address);
                    }
                }
            }
        }
    }

    /**
     * @param warning
     * @param variantId
     * @return the module addresses disabled for the variant
     */
    private static List<String> getVariantModuleList(Warning warning, String variantId) {
        // Empty when no rule is filed under the variant.
        List<String> moduleAddress = new ArrayList<>();
        if (vehicleProgramsMap.containsKey(variantId)) {
            List<DisableWarning> disableWarnings = vehicleProgramsMap.get(variantId);
            for (DisableWarning disableWarning : disableWarnings) {
                addModuleList(warning, moduleAddress, disableWarning);
            }
        } else {
            return new ArrayList<>();
        }
        return moduleAddress;
    }

    /**
     * @param warning
     * @param modelYear
     * @param variantId
     * @return the module addresses disabled for the model year
     */
    private static List<String> getModelYearModuleList(Warning warning, String modelYear, String variantId) {
        // A model-year rule applies when its variant list is empty or contains this variant.
        List<String> moduleAddress = new ArrayList<>();
        if (modelYearsMap.containsKey(modelYear)) {
            List<DisableWarning> disableWarnings = modelYearsMap.get(modelYear);
            for (DisableWarning disableWarning : disableWarnings) {
                if (disableWarning.getProgramVariantId().size() == 0
                        || disableWarning.getProgramVariantId().contains(variantId)) {
                    addModuleList(warning, moduleAddress, disableWarning);
                }
            }
        } else {
            return new ArrayList<>();
        }
        return moduleAddress;
    }

    // Returns true only after the user continues on both popups and the alarm is sent with the
    // given title; every other path, including warnings being disabled, returns false.
    public static boolean showGVMSPopUpToUser(String gvmsAlarmTitle) {
        if (isGVMSEnabled()) {
            boolean gvmsEnable = true;
            String textMessageTitle = Translator.getMessage("submit.gvms.assistance.request.title");
            String[] textMessage = new String[1];
            textMessage[0] = Translator.getMessage("submit.gvms.assistance.request");
            SimplePopup gvmsPopup =
                    new SimplePopup(textMessageTitle, textMessage, "fdt.cancel", "fdt.continue",
                            gvmsEnable);
            gvmsPopup.doModal();
            // 64 is the "continue" selection
            if (gvmsPopup.getUserSelection() == 64) {
                // showReportDataPopup blocks until the popup closes, so response is set before it
                // is read below.
                showReportDataPopup();
                if (response == 64) {
                    GvmsPopupDataIssueRequest gvmsRequestPopup = new GvmsPopupDataIssueRequest();
                    gvmsRequestPopup.doModal();
                    // The alarm is sent after the request popup closes.
                    CommandHelper.getCommandInvoker().invoke(new SendGVMSAlarm(gvmsAlarmTitle, ""));
                    return true;
                }
            }
        }
        return false;
    }

    private static void showReportDataPopup() {
        // syncExec runs the popup on the SWT display thread, where widgets must be created, and
        // waits for it to finish, so response holds the selection when this method returns.
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                ReportADataProblemPopup reportAProblemPopup = new ReportADataProblemPopup();
                reportAProblemPopup.initializeComponents();
                reportAProblemPopup.doModal();
                response = reportAProblemPopup.getUserSelection();
            }
        });
    }

    // Sorts each configured rule into the lookup maps. A rule with no source, code or addresses
    // disables whole vehicles: by model year, with its variants, when it lists years, otherwise by
    // its variants. A rule with neither years nor variants goes to the module or source map. Any
    // other rule is filed under each model year, or under each variant if it lists no years. A
    // RuntimeException is logged and stops reading, keeping the rules read so far.
    private static void readWaringRules() {
        try {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            WarningsConfiguration warningsConfiguartion = commandInvoker
                    .invoke(new GetWarningsConfiguration());
            List<DisableWarning> disableWarnings = warningsConfiguartion.getDisableWarnings();
            for (DisableWarning disableWarning : disableWarnings) {
                List<String> modelYearlist = disableWarning.getModelYear();
                List<String> programVariantIdList = disableWarning.getProgramVariantId();
                List<String> moduleAddressList = disableWarning.getModuleAddress();
                SourceType sourceType = disableWarning.getWarningSource();
                String warningCode = disableWarning.getWarningCode();
                if (sourceType == null && warningCode == null && moduleAddressList.size() == 0) {
                    if (modelYearlist.size() > 0) {
                        addModelYears(modelYearlist, programVariantIdList);
                    } else {
                        vehiclePrograms.addAll(programVariantIdList);
                    }
                } else {
                    if (modelYearlist.size() == 0 && programVariantIdList.size() == 0) {
                        // A rule with a code but no source and no addresses is stored nowhere by
                        // this path.
                        getWarningRulesByModule(moduleAddressList, sourceType, warningCode, disableWarning);
                    } else {
                        boolean hasModelYear = getWarningRulesByModel(modelYearlist, disableWarning);
                        if (!hasModelYear) {
                            getWarningRulesByVariant(programVariantIdList, disableWarning);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            LOG.error("Exception", e);
        }
    }

    /**
     * @param modelYearList
     * @param disableWarning
     * @return true if at least one model year was given
     */
    private static boolean getWarningRulesByModel(List<String> modelYearList, DisableWarning disableWarning) {
        // Appends the rule to each model year's list, creating the list on first use, and returns
        // true if any year was given.
        boolean modelYearEnable = false;
        for (String modelYear : modelYearList) {
            if (modelYearsMap.containsKey(modelYear)) {
                List<DisableWarning> disableWarnings = modelYearsMap.get(modelYear);
                disableWarnings.add(disableWarning);
                modelYearsMap.put(modelYear, disableWarnings);
            } else {
                List<DisableWarning> disableWarnings = new ArrayList<>();
                disableWarnings.add(disableWarning);
                modelYearsMap.put(modelYear, disableWarnings);
            }
            modelYearEnable = true;
        }
        return modelYearEnable;
    }

    /**
     * @param programVariantIdList
     * @param disableWarning
     */
    private static void getWarningRulesByVariant(List<String> programVariantIdList, DisableWarning disableWarning) {
        // Appends the rule to each variant's list, creating the list on first use.
        for (String variantId : programVariantIdList) {
            if (vehicleProgramsMap.containsKey(variantId)) {
                List<DisableWarning> disableWarnings = vehicleProgramsMap.get(variantId);
                disableWarnings.add(disableWarning);
                vehicleProgramsMap.put(variantId, disableWarnings);
            } else {
                List<DisableWarning> disableWarnings = new ArrayList<>();
                disableWarnings.add(disableWarning);
                vehicleProgramsMap.put(variantId, disableWarnings);
            }
        }
    }

    /**
     * @param moduleAddressList
     * @param sourceType
     * @param warningCode
     * @param disableWarning
     */
    private static void getWarningRulesByModule(List<String> moduleAddressList, SourceType sourceType,
            String warningCode, DisableWarning disableWarning) {
        // Addresses take precedence over the source. A rule with a source value maps that source
        // to its code, replacing any earlier code for the same source.
        if (moduleAddressList.size() > 0) {
            addModuleAdress(moduleAddressList, disableWarning);
        } else {
            if (sourceType != null) {
                if (sourceType.value() != null) {
                    warningSourceType.put(sourceType.value(), warningCode);
                }
            }
        }
    }

    /**
     * @return vehicle model year
     */
    private static String getVehicleModelYear() {
        // Requires a current vehicle with features loaded.
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        return vehicleData.getVehicle().getFeatures().getModelYear();

    }

    /**
     * @return Diagnostic Deliverable Variant Id
     */
    private static String getVariantId() {
        // The variant id comes from the diagnostic deliverable helper, fetched through the command
        // invoker on each call.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        DiagnosticDeliverableHelper diagHelper =
                commandInvoker.invoke(new GetDiagnosticDeliverableHelper());
        return diagHelper.getVariantId();
    }

    /**
     * @param modelYearlist
     * @param programVariantIdList
     */
    private static void addModelYears(List<String> modelYearlist, List<String> programVariantIdList) {
        // Variant ids are appended per year; a year first seen with no variants keeps an empty
        // list only until a later rule for the same year adds some.
        for (String modelYear : modelYearlist) {
            if (modelYears.containsKey(modelYear)) {
                List<String> variantIdList = modelYears.get(modelYear);
                variantIdList.addAll(programVariantIdList);
                modelYears.put(modelYear, variantIdList);
            } else {
                List<String> variantIdList = new ArrayList<>();
                variantIdList.addAll(programVariantIdList);
                modelYears.put(modelYear, variantIdList);
            }
        }
    }

    /**
     * @return true if GVMS warnings are enabled in the system properties
     */
    public static boolean isGVMSWarningEnabled() {

        // Boolean.parseBoolean treats null, and anything but "true" ignoring case, as false.
        return Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.ENABLE_GVMS_WARNING));
    }

    /**
     * @param warning
     * @return boolean
     */
    private static boolean isSourceCodeDisabled(Warning warning) {
        // A source listed with a null or empty code disables all of its warnings; otherwise only a
        // matching code, compared as text ignoring case, is disabled.
        if (warningSourceType.containsKey(warning.getSource())) {
            String warningCode = warningSourceType.get(warning.getSource());
            if (warningCode == null || warningCode.length() == 0) {
                return true;
            } else if (warningCode.equalsIgnoreCase(String.valueOf(warning.getCode()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param warning
     * @return true if a module rule disables the warning
     */
    private static boolean isModuleDisabled(Warning warning) {
        // Checks the rules filed under the warning's address. A rule with no source and no code
        // disables it outright. A rule with a source must match the warning's source ignoring
        // case, and then have no code or a matching code. A rule with a code but no source never
        // matches here.
        if (moduleAddressMap.containsKey(warning.getNodeAddress())) {
            List<DisableWarning> warnings = moduleAddressMap.get(warning.getNodeAddress());
            for (DisableWarning disableWarning : warnings) {
                SourceType sourceType = disableWarning.getWarningSource();
                String warningCode = disableWarning.getWarningCode();
                if (sourceType == null && warningCode == null) {
                    if (disableWarning.getModuleAddress().contains(warning.getNodeAddress())) {
                        return true;
                    }
                } else {
                    if (sourceType != null) {
                        if (warning.getSource().equalsIgnoreCase(sourceType.value())) {
                            if (warningCode == null) {
                                return true;
                            } else if (warningCode.equalsIgnoreCase(String.valueOf(warning.getCode()))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param moduleAddressList
     * @param disableWarning
     */
    private static void addModuleAdress(List<String> moduleAddressList, DisableWarning disableWarning) {
        // Appends the rule under each address it names, creating the list on first use.
        for (String moduleAddress : moduleAddressList) {
            if (moduleAddressMap.containsKey(moduleAddress)) {
                List<DisableWarning> disableWarnings = moduleAddressMap.get(moduleAddress);
                disableWarnings.add(disableWarning);
                moduleAddressMap.put(moduleAddress, disableWarnings);
            } else {
                List<DisableWarning> disableWarnings = new ArrayList<>();
                disableWarnings.add(disableWarning);
                moduleAddressMap.put(moduleAddress, disableWarnings);
            }
        }
    }

    /**
     * @param warning
     * @param moduleAddress
     * @param disableWarning
     */
    private static void addModuleList(Warning warning, List<String> moduleAddress, DisableWarning disableWarning) {
        // A rule with neither source nor code adds all its addresses, but only when it names this
        // warning's address; otherwise the source and code decide.
        SourceType sourceType = disableWarning.getWarningSource();
        String warningCode = disableWarning.getWarningCode();
        if (sourceType == null && warningCode == null) {
            if (disableWarning.getModuleAddress().contains(warning.getNodeAddress())) {
                moduleAddress.addAll(disableWarning.getModuleAddress());
            }
        } else {
            addModulesBySource(warning, moduleAddress, disableWarning, sourceType, warningCode);
        }
    }

    /**
     * @param warning
     * @param moduleAddress
     * @param disableWarning
     * @param sourceType
     * @param warningCode
     */
    private static void addModulesBySource(Warning warning, List<String> moduleAddress, DisableWarning disableWarning,
            SourceType sourceType, String warningCode) {
        // The source must match the warning's source ignoring case; flag records whether the rule
        // lists its own addresses.
        if (sourceType != null) {
            if (warning.getSource().equalsIgnoreCase(sourceType.value())) {
                boolean flag = disableWarning.getModuleAddress().size() > 0 ? true : false;
                addModules(warning, moduleAddress, disableWarning, flag, warningCode);
            }
        }
    }

    /**
     * @param warning
     * @param moduleAddress
     * @param disableWarning
     * @param flag
     * @param warningCode
     */
    private static void addModules(Warning warning, List<String> moduleAddress, DisableWarning disableWarning,
            boolean flag, String warningCode) {
        // With no code, or a matching code, the rule's addresses are added if it lists any,
        // otherwise the warning's own address; flag is then reused to log the add result.
        if (warningCode == null || warningCode.equalsIgnoreCase(String.valueOf(warning.getCode()))) {
            flag = flag ? moduleAddress.addAll(disableWarning.getModuleAddress())
                    : moduleAddress.add(warning.getNodeAddress());
            LOG.info("Adding modules from the addModuleList Method " + flag);
        }

    }

    // Collects apply-warning nodes from rules whose code is exactly "112" and equals the warning's
    // code, whose year and variant lists are empty or contain the vehicle's values, whose source
    // is null or equal by toString to the warning's source, and whose addresses contain the
    // warning's address. A node is added once per matching rule and warning pair, so duplicates
    // are possible.
    private static List<String> validateApplicableWarningNodes(List<DisableWarning> disableWarningList,
            List<Warning> notRespondingModulesList, String modelYear, String variantId) {
        List<String> moduleList = new ArrayList<>();
        for (DisableWarning disableWarning : disableWarningList) {
            boolean validModelYear = disableWarning.getModelYear().isEmpty()
                    || disableWarning.getModelYear().contains(modelYear) ? true : false;
            boolean validProgramVariantId = disableWarning.getProgramVariantId().isEmpty()
                    || disableWarning.getProgramVariantId().contains(variantId) ? true : false;
            for (Warning notRespondingModules : notRespondingModulesList) {
                boolean validSource = disableWarning.getWarningSource() == null
                        || disableWarning.getWarningSource().toString().equals(notRespondingModules.getSource()) ? true
                                : false;
                boolean isAddressPresent = disableWarning.getModuleAddress().contains(notRespondingModules
                        .getNodeAddress());
                boolean isValidWarningCode = "112".equals(disableWarning.getWarningCode())
                        && disableWarning.getWarningCode().equals(String.valueOf(notRespondingModules.getCode())) ? true
                                : false;
                if (validModelYear && validProgramVariantId && validSource && isAddressPresent && isValidWarningCode) {
                    moduleList.add(disableWarning.getApplyWarningNode());
                }
            }
        }
        return moduleList;

    }
    /**
     * Implementation of sorting logic for the application list procuid is the identifier for sorting the list
     *
     *
     *
     */
    static class ApplicationSortingComparator implements Comparator<Application>, Serializable {
        private static final long serialVersionUID = 54321L;

        @Override
        public int compare(Application o1, Application o2) {
            // The difference of the fixed ranks sets the order; ranks run from 0 to 19, so the
            // subtraction cannot overflow. Example: G1823197 (1) against G1847349 (13) gives -12,
            // so G1823197 sorts first.
            return getValue(o1.getProcUid()) - getValue(o2.getProcUid());
        }

        /**
         * Unlisted procUids share the last rank, 19; a switch on a null String throws
         * NullPointerException.
         */
        private int getValue(String procUid) {
            int returnValue;

            switch (procUid) {
                case "G1823198":
                    returnValue = 0;
                    break;
                case "G1823197":
                    returnValue = 1;
                    break;
                case "G1908287":
                    returnValue = 2;
                    break;
                case "G1823199":
                    returnValue = 3;
                    break;
                case "G1823200":
                    returnValue = 4;
                    break;
                case "G1913058":
                    returnValue = 5;
                    break;
                case "G1840660":
                    returnValue = 6;
                    break;
                case "G1823201":
                    returnValue = 7;
                    break;
                case "G1828988":
                    returnValue = 8;
                    break;
                case "G1962104":
                    returnValue = 9;
                    break;
                case "G1886073":
                    returnValue = 10;
                    break;
                case "G1886074":
                    returnValue = 11;
                    break;
                case "G1847348":
                    returnValue = 12;
                    break;
                case "G1847349":
                    returnValue = 13;
                    break;
                case "G2123875":
                    returnValue = 14;
                    break;
                case "G2276768":
                    returnValue = 15;
                    break;
                case "G2379360":
                    returnValue = 16;
                    break;
                case "G2444949":
                    returnValue = 17;
                    break;
                case "G2544180":
                    returnValue = 18;
                    break;
                default:
                    returnValue = 19;
                    break;
            }
            return returnValue;
        }
    }
}
