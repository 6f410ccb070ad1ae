/*
 * Answers a JavaScript call from the embedded browser with a pretty-printed JSON array that
 * describes each module of the current vehicle, but only when that vehicle's VIN matches the
 * toolbox's selected VIN. function walks the topology's current DID responses and builds one
 * ModuleInfoData per node through createModuleInfoData, nesting entries for gateway children under
 * their parent. createModuleInfoData derives the responding state, DTC count and type, part
 * numbers, update status and a details text from EVIS data, virtual network state and flash
 * actions. checkOTANegResponse and setModuleResponse then adjust the responding state. The static
 * moduleData list and the errorMsg and isGatewayNode fields are shared state that each call
 * resets, and checkOTAAffectedModules reads them once the walk ends.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.SubNodeModule;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.did.DidValue;
import com.melbevan.etis.runtime.apps.otx.core.SharedLibrary;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.DTCList;
import com.melbevan.etis.vehicle.beans.evis.DTCType;
import com.melbevan.etis.vehicle.beans.evis.EvisData;
import com.melbevan.etis.vehicle.beans.evis.ResponseType;
import com.melbevan.etis.vehicle.beans.evis.TestResponse;
import com.melbevan.etis.vehicle.beans.evis.TestResultResponse;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.otx.api.complextool.command.GetModuleForComplexTool;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.service.vehicle.flash.Assembly;
import com.melbevan.service.vehicle.flash.EU5AssemblyImpl;
import com.melbevan.service.vehicle.flash.FlashAction;
import com.melbevan.service.vehicle.topology.VehicleTopology;
import com.melbevan.service.vehicle.topology.did.Did;
import com.melbevan.service.vehicle.topology.did.DidResponse;
import com.melbevan.service.vehicle.topology.did.DidType;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.Node;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.NodeResponseStatusImpl;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;
import com.melbevan.service.vehicle.topology.part.DidResponseMessage;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered under JS_FUNCTION_NAME on the browser passed to the constructor; each invocation
 * ignores its arguments.
 */
public class GetVehicleInfo extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(GetVehicleInfo.class);
    private static final String JS_FUNCTION_NAME = "__fdtVehicleIdGetVehicleInfo";
    private VehicleIdTabbedApplicationView applicationView;
    /**
     * Static, so all instances share one list; function clears it at the start of each call, and
     * getModuleInfoData hands out this same list object, so its contents change on the next call.
     */
    private static List<ModuleInfoData> moduleData = new ArrayList<>();
    /**
     * Set by function before each node is built; when true, createModuleInfoData returns its entry
     * without adding it to moduleData, so gateway children appear only nested under their parent.
     */
    private boolean isGatewayNode;
    /**
     * Message key of the last matching OTA negative response found during a call, passed to the
     * view by checkOTAAffectedModules; null when none was found.
     */
    private String errorMsg;
    /**
     * Module parameter whose value is searched for the text CMDTCs to decide self-test support.
     */
    private static final String SELF_TEST_PARAMETER = "SELF_TEST_PRIMARY_MENU_SELECTIONS";

    public GetVehicleInfo(Browser browser, VehicleIdTabbedApplicationView applicationView) {
        super(browser, JS_FUNCTION_NAME);
        this.applicationView = applicationView;
    }

    @Override
    public Object function(Object[] arguments) {
        LOG.debug("Attempting to get Selected vehicle info...");
        String jsonString = null;
        // Reset the shared results first so a previous call's modules and message don't leak into
        // this answer.
        moduleData.clear();
        errorMsg = null;

        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();

        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
            String selectedVin = ToolboxManagerSingleton.getInstance().getSelectedVin();
            // When there is no current vehicle or it isn't the selected one, moduleData stays
            // empty and the answer is an empty JSON array.
            if (vehicleData != null && selectedVin.equals(vehicleData.getVehicle().getVin().getVin())) {
                Vehicle vehicle = vehicleData.getVehicle();
                VehicleTopology topology = vehicle.getTopology();
                Set<NodeResponse> currentDidList = topology.getCurrentDidList();
                for (NodeResponse nodeResponse : currentDidList) {
                    // Online, a node without responses is skipped, except on VW or JMC vehicles
                    // where it is kept if its DID response set is non-empty; offline, every node
                    // is kept.
                    if (!Common.checkOfflineMode() && !nodeResponse.hasResponses() &&
                        (!isJMCorVW(vehicleData) || nodeResponse.getDidResponses().isEmpty())) {
                        continue;
                    }

                    isGatewayNode = false;
                    // Top-level node: isGatewayNode is false here, so createModuleInfoData also
                    // appends this entry to moduleData.
                    ModuleInfoData data = createModuleInfoData(vehicleData, topology, nodeResponse);

                    if (nodeResponse.hasGatewayChildren()) {
                        List<ModuleInfoData> moduleInfoDataList = new ArrayList<>();
                        for (NodeResponse gateWayNodeResponse : nodeResponse.getGatewayChildren()) {
                            // Only children with responses and at least one DID response are
                            // listed; setting isGatewayNode first keeps them out of the top-level
                            // list.
                            if (gateWayNodeResponse.hasResponses() &&
                                !gateWayNodeResponse.getDidResponses().isEmpty()) {
                                isGatewayNode = true;
                                ModuleInfoData gateWayModuleInfoData =
                                    createModuleInfoData(vehicleData, topology, gateWayNodeResponse);
                                moduleInfoDataList.add(gateWayModuleInfoData);
                            }
                        }
                        // Children use the same ordering as the top-level list and are attached to
                        // the parent's entry, which is already in moduleData.
                        Collections.sort(moduleInfoDataList, new ModuleInfoComparator());
                        data.setModuleInfoDataList(moduleInfoDataList);
                    }
                }
            }
            // Must run after the walk, since it needs the full moduleData list and any errorMsg
            // set during it.
            checkOTAAffectedModules(vehicleData);
            Collections.sort(moduleData, new ModuleInfoComparator());
            mapper.writeValue(jg, moduleData);
            jsonString = sw.toString();
            LOG.debug(jsonString);
        } catch (IOException | TopologyDataException e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }
        return jsonString;
    }

    /**
     * Shows the OTA error and clears the vehicle's read current DID list when at least 75 percent
     * of reported modules are OTANegRes. Example: 3 of 4 modules gives 75.0 and triggers; 2 of 4
     * gives 50.0 and doesn't.
     */
    private void checkOTAAffectedModules(VehicleData vehicleData) {
        List<Integer> actual = new ArrayList<>();
        List<Integer> required = new ArrayList<>();

        for (ModuleInfoData data : moduleData) {
            actual.add(data.getNodeAddress());
            if (data.getResponding().equals("OTANegRes")) {
                required.add(data.getNodeAddress());
            }
        }
        // retainAll keeps every entry of actual whose address is among the OTANegRes addresses, so
        // a module sharing an address with an OTANegRes module is counted as well.
        List<Integer> common = new ArrayList<>(actual);

        common.retainAll(required);

        // An empty list gives 0 instead of dividing by zero.
        double percentage = actual.isEmpty() ? 0.0 : 100.0 * common.size() / actual.size();

        if (percentage >= 75) {
            applicationView.displayOTAErrorMsg(errorMsg);
            vehicleData.getVehicleReadCurrentDidList().clear();
        }
    }

    /**
     * Besides returning the entry, adds it to moduleData unless isGatewayNode is set, and may set
     * errorMsg through checkOTANegResponse.
     */
    private ModuleInfoData createModuleInfoData(VehicleData vehicleData, VehicleTopology topology,
                                                NodeResponse nodeResponse)
        throws TopologyDataException {
        UserSettingsService userSettings = new UserSettingsService();
        boolean isMEB = vehicleData.isMEBVehicle();
        Locale userLocale = userSettings.getLocale();
        // In fake connection mode the device check is skipped and the module starts out as
        // responding.
        boolean isSimulationMode = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION));
        boolean deviceNotConnected = false;
        if (!isSimulationMode) {
            // The device counts as not connected only when both connection checks fail.
            if (!Common.checkVciDeviceConnection() && !SharedLibrary.isVciConnected()) {
                deviceNotConnected = true;
            }
        }

        List<TestResponse> testResponses = new ArrayList<>();
        EvisData evisData = vehicleData.getEvisData();
        // Missing EVIS data leaves an empty DTC list and no test responses.
        DTCList dtcList = new DTCList();
        if (evisData != null) {
            dtcList = evisData.getDTCList();
            if (evisData.getTestResponseList() != null) {
                testResponses = evisData.getTestResponseList().getTestResponses();
            }
        } else {
            LOG.info("Evis Data is null in the vehicle model");
        }

        ModuleInfoData data = new ModuleInfoData();
        StringBuilder buffer = new StringBuilder("");

        Node node = nodeResponse.getNode();
        // Fall back to the node's own name when no acronym is known for its address.
        String name = vehicleData.getModuleAcronym(node.getAddress());
        if (name.isEmpty()) {
            name = node.getName();
        }
        data.setName(name);
        String protocol = node.getSpecificationCat().toString();
        data.setDescription(Translator.getAcronymDescription(name, protocol));
        // The buffer collects the module details text as CRLF-terminated lines.
        buffer.append(name + " - " + data.getDescription() + "\r\n");

        int nPreparedDTCType = 0;
        int numDtcs = 0;
        // Responding comes from the virtual network, checking the module first and the sub-module
        // second; a node found in neither counts as not responding.
        BaseModule moduleBasedOnNetwork = VirtualNetwork.getInstance().getModule(node.getAddress(),
            VirtualNetworkHelper.getNetworkProtocol(nodeResponse));
        SubNodeModule subModuleBasedOnNetwork = VirtualNetwork.getInstance().getSubModule(node.getAddress(),
            VirtualNetworkHelper.getNetworkProtocol(nodeResponse));
        boolean isModuleResponding;
        if (moduleBasedOnNetwork != null) {
            isModuleResponding = moduleBasedOnNetwork.isResponding();
        } else if (subModuleBasedOnNetwork != null) {
            isModuleResponding = subModuleBasedOnNetwork.isResponding();
        } else {
            isModuleResponding = false;
        }
        if (!isSimulationMode) {
            // Not connected with no DTCs at all gives DeviceNotConnected and a count of -1.
            if (deviceNotConnected && dtcList.getDTCs().isEmpty()) {
                data.setResponding("DeviceNotConnected");
                numDtcs = -1;
            } else {
                data.setResponding("Yes");
            }
        } else {
            data.setResponding("Yes");
        }
        data.setNodeAddress(node.getAddress());

        // A DTC counts for this node when its address text matches, it has an id not containing
        // Response, and it isn't ON_DEMAND; one with a network type counts only if the node lists
        // that network. nPreparedDTCType is updated for every such DTC, counted or not.
        for (DTC dtc : dtcList.getDTCs()) {
            DTCType dtcType = dtc.getDtcType();
            if (dtc.getNodeAddress().equalsIgnoreCase(node.getAddressAsString()) &&
                    dtc.getDTCId() != null &&
                    !dtc.getDTCId().contains("Response") &&
                    (dtcType == null || !dtcType.equals(DTCType.ON_DEMAND))) {
                if (dtc.getNetworkType() == null) {
                    numDtcs++;
                } else if (dtc.getNetworkType() != null &&
                        node.getNetworks() != null && node.getNetworks().contains(dtc.getNetworkType())) {
                    numDtcs++;
                }
                nPreparedDTCType = ToolboxUtils.getDTCType(node.getSpecificationCat() == SpecificationCategory.GDS,
                        dtc, nPreparedDTCType);
            }
        }
        // A test response for this node and one of its networks overrides the DTC result when no
        // DTCs were counted or the module isn't responding: counts become -1 and return to 0 only
        // if setModuleResponse leaves Yes. Example: 2 DTCs on a responding module keeps 2.
        for (TestResponse testResponse : testResponses) {
            if (testResponse.getNodeAddress().equalsIgnoreCase(node.getAddressAsString()) &&
                    node.getNetworks().contains(testResponse.getNetworkType()) &&
                    (numDtcs == 0 || (!isModuleResponding))) {
                numDtcs = -1;
                nPreparedDTCType = -1;
                setModuleResponse(testResponse, data, node, isMEB, isModuleResponding);
                if (data.getResponding().equals("Yes")) {
                    numDtcs = 0;
                    nPreparedDTCType = 0;
                }
            }
        }
        // Runs after the test responses so an OTA negative response overrides any responding state
        // set above.
        checkOTANegResponse(node, vehicleData, data);
        // DeviceNotConnected is reported as Yes whenever the count ended at zero or above.
        String responseType = data.getResponding().equals("DeviceNotConnected") && numDtcs >= 0 ? "Yes"
                : data.getResponding();
        data.setResponding(responseType);
        data.setNumDTCs(Integer.toString(numDtcs));
        data.setDTCType(Integer.toString(nPreparedDTCType));

        // Both -1 and 0 report no DTCs in the details text.
        if (numDtcs > 0) {
            buffer.append("- " + numDtcs + " DTCs Detected\r\n");
        } else {
            buffer.append("- No DTCs Detected\r\n");
        }

        Set<DidResponse> didResponses = nodeResponse.getDidResponses();
        boolean foundAssemblyPN = false;
        String response;
        // ASSEMBLY DIDs set the assembly part number until the derived assembly DID is reached,
        // after which none replaces it; without that DID, the last ASSEMBLY DID iterated wins. For
        // STRATEGY DIDs the last one iterated wins.
        for (DidResponse didResponse : didResponses) {
            Did did = didResponse.getDid();
            DidResponseMessage respond = didResponse.getResponse();
            if (respond != null) {
                if (!foundAssemblyPN && DidType.ASSEMBLY.equals(did.getDidType())) {
                    if (DidValue.DERIVED_ASSEMBLY.getValue().equals(did.getIdentifier())) {
                        /* we've found the one and only Assembly DID to use */
                        foundAssemblyPN = true;
                    }
                    response = respond.getResponseAsString();
                    data.setAssemblyPartNum(response);
                }
                if (DidType.STRATEGY.equals(did.getDidType())) {
                    response = respond.getResponseAsString();
                    data.setSoftwarePartNum(response);
                }
                // leave both of these cases, to report on by common logic.
                buffer.append("- DID " + did.getIdentifier());
                buffer.append(" - " + respond.getResponseAsString());
                buffer.append("\r\n");
            }
        }
        boolean softwarePNChanged = false;

        // The software part number is compared against the stored per-node values only online and
        // only when that map has entries.
        if (!Common.checkOfflineMode()) {
            if (!ToolboxUtils.getNodeSoftwarePNMap().isEmpty()) {
                softwarePNChanged = checkIfSoftwarePartNumberChanged(nodeResponse, data);
            }
        }
        data.setSoftwarePNChanged(softwarePNChanged);
        String updateStatus = "No";
        // Update is Yes when any EU5 assembly in any flash action has an available assembly unlike
        // its current one, and the current one equals this module's assembly part number.
        List<FlashAction> flashActionList = topology.getFlashActionList();
        for (FlashAction flashAction : flashActionList) {
            List<Assembly> assemblies = flashAction.getAssemblies();
            for (Assembly assembly : assemblies) {
                if ((Object) assembly instanceof EU5AssemblyImpl) {
                    EU5AssemblyImpl eu5Assembly = (EU5AssemblyImpl) (Object) assembly;
                    String currentAssembly = eu5Assembly.getCurrentAssembly();
                    String availableAssembly = eu5Assembly.getAvailableAssembly();
                    if (!availableAssembly.equalsIgnoreCase(currentAssembly)
                            && data.getAssemblyPartNum().equalsIgnoreCase(currentAssembly)) {
                        updateStatus = "Yes";
                    }
                }
            }
        }
        data.setUpdateStatus(updateStatus);

        // A changed software part number dates the entry now; otherwise the node's own date is
        // used, both as day, full month name and year in the user's locale.
        if (softwarePNChanged) {
            Date date = new Date();
            data.setLastCheckedDate(new SimpleDateFormat("dd MMMM, yyyy", userLocale).format(date));
        } else {
            data.setLastCheckedDate(new SimpleDateFormat("dd MMMM, yyyy", userLocale)
                    .format(nodeResponse.getNode().getDate()));
        }

        data.setModuleDetails(buffer.toString());

        // Gateway children are returned only, to be nested by function.
        if (!isGatewayNode) {
            moduleData.add(data);
        }
        return data;
    }

    /**
     * Marks the module OTANegRes and stores its message key in errorMsg when the read DID list has
     * a node with the same name whose response is an NRC coded 0xF0, 0xF1 or 0xF2; the first match
     * ends the search. The code text is parsed in base 10, so it matches when it reads 240, 241 or
     * 242.
     */
    private void checkOTANegResponse(Node node, VehicleData vehicleData, ModuleInfoData data) {
        String response;
        Set<NodeResponse> nodeRes = vehicleData.getVehicleReadCurrentDidList();
		if (nodeRes != null) {
			for (NodeResponse nodeResponse : nodeRes) {
				if (nodeResponse.getNode().getName().equals(node.getName())) {
					if (nodeResponse.getResponseStatus().getResponseState().equals(NodeResponseStatusImpl.ResponseState.NRC)) {
						int negResponseCode = Integer.parseInt(nodeResponse.getResponseStatus().getNegativeResponseCode());

						if (negResponseCode == 0xF0 || negResponseCode == 0xF1 || negResponseCode == 0xF2) {
							response = setErrorMsg(negResponseCode);
							errorMsg = response;
							data.setResponding("OTANegRes");
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Maps the three handled codes to message keys; any other code gives null.
	 */
	private String setErrorMsg(int negResponseCode) {
		String response;
		switch (negResponseCode) {
		case 0xF0:
			response = "ota.event.inprogress";
			break;
		case 0xF1:
			response = "ota.module.extend.diag.retry";
			break;
		case 0xF2:
			response = "ota.module.diag.priority.retry";
			break;
		default:
			response = null;
		}
		return response;
	}

    private static boolean isJMCorVW(VehicleData vehicleData) {
        return (vehicleData.getVehicleManufacturer() == VehicleManufacturer.VW) ||
            (vehicleData.getVehicleManufacturer() == VehicleManufacturer.JMC);
    }

    /**
     * Returns the shared static list itself, which later calls clear and refill.
     */
    public static List<ModuleInfoData> getModuleInfoData() {
        return moduleData;
    }

    /**
     * Starts at No; for each result, a responding module sets Yes, and a negative result sets
     * Negative, turned into Yes when the module lacks CMDTCs support. Later results overwrite
     * earlier ones, and an empty result list leaves No.
     */
    public void setModuleResponse(TestResponse testResponse, ModuleInfoData data, Node node, boolean isMEB,
                                  boolean isModuleResponse) {
        data.setResponding("No");

        for (TestResultResponse resultResponse : testResponse.getTestResultResponses()) {
            if (isModuleResponse) {
                data.setResponding("Yes");
            }
            if (resultResponse.getResponseType().equals(ResponseType.NEGATIVE)) {
                data.setResponding("Negative");
                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                try {
                    Application app = new ApplicationBuilder("G1823198", "", "G1906412")
                        .buildComplexToolApplication();
                    // Fetches the module for this node's address and the test response's network;
                    // a ComplexToolException is logged and leaves the state Negative.
                    Module module = commandInvoker.invoke(new GetModuleForComplexTool(
                        node.getAddress(),
                        testResponse.getNetworkType(),
                        app));
                    Parameter selfTestParam = module.getParameter(SELF_TEST_PARAMETER);
                    // A missing parameter counts as no CMDTCs support.
                    boolean cmdtcSupport = selfTestParam != null && selfTestParam.getValue().contains("CMDTCs");
                    if (!cmdtcSupport) {
                        data.setResponding("Yes");
                    }
                } catch (ComplexToolException e) {
                    LOG.info("Exception is ", e);
                }

            }
        }
        // A Negative PCM on an MEB vehicle is still reported as Yes.
        if (data.getResponding().equals("Negative") &&
                data.getName().equalsIgnoreCase("PCM") &&
                isMEB) {
            data.setResponding("Yes");
        }
    }

    /**
     * Same CMDTCs test as setModuleResponse, over master-list parameters: true at the first match,
     * false for an empty list or no match.
     */
    public static Boolean isCMDTCsSupported(List<com.melbevan.fdrs.masterlists.Parameter> lazyParameters) {
        for (com.melbevan.fdrs.masterlists.Parameter lazyParameter : lazyParameters) {
            if (lazyParameter.getId().equals(SELF_TEST_PARAMETER)) {
                if (lazyParameter.getValue().contains("CMDTCs")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when this call's software part number differs, ignoring case, from the one stored for
     * the node's address; a node missing from the map counts as changed, since
     * equalsIgnoreCase(null) is false.
     */
    public boolean checkIfSoftwarePartNumberChanged(NodeResponse nodeResponse, ModuleInfoData data) {
        Map<Integer, String> nodeSoftwarePNMap = ToolboxUtils.getNodeSoftwarePNMap();
        int nodeAddress = nodeResponse.getNode().getAddress();
        String previousSoftwarePN = nodeSoftwarePNMap.get(nodeAddress);
        String currentSoftwarePN = data.getSoftwarePartNum();
        return !currentSoftwarePN.equalsIgnoreCase(previousSoftwarePN);
    }
}
