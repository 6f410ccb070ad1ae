/*
 * Builds the module and feature-code data for the programmable parameters page by matching modules
 * on the virtual network against ECU entries of the parsed VSCS XML held by the view.
 * getModulesAndFeatures drives the flow. It pairs modules with entries by address and reads each
 * matched module's assembly part number (DID F110) into the static assemblyPartNoMap. It then
 * blanks modules whose part number is not listed for their address and, optionally, collects
 * feature codes. Results go to the view and out as JSON. The part-number read must run before
 * filtering and feature collection, because both look up assemblyPartNoMap.
 */
package com.melbevan.fdt.hmi.complextools.program.param;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.GgdsModule;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUDetail;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUHeader;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUInfo;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgramParamHelper {
	private static final Logger LOG = LoggerFactory.getLogger(ProgramParamHelper.class);
	private ProgramParamApplicationView programParamAppView;
	/**
	 * Shared by all instances: maps a normalized hex module address (uppercase, no leading zeros,
	 * e.g. "726") to the converted F110 value; this class only adds or overwrites entries.
	 */
	private static Map<String, String> assemblyPartNoMap = new HashMap<>();
	/**
	 * Maps a feature code to the integer module values of the parameters grouped under it; this
	 * class never clears it, so repeated calls on one instance add to it.
	 */
	private Map<String, ArrayList<Integer>> featureCodeDetails = new HashMap<>();

	public ProgramParamHelper(ProgramParamApplicationView programParamAppView) {
		this.programParamAppView = programParamAppView;
	}

	//get a list of modules from bench and vscs
	public Object getModulesAndFeatures() {
		String finalJson = null;
		ObjectMapper mapper = new ObjectMapper();
		List<BaseModule> modulesList = VirtualNetwork.getInstance().getModules();
		Map<String, List<String>> vscsModuleMap = new HashMap<>();
		Map<String, String> baseModuleMap = new HashMap<>();
		Map<String, Object> filteredModuleMap = new HashMap<>();
		Map<String, Map<String, String>> filteredModuleMaps = new HashMap<>();
		if (programParamAppView.getParsedXmlObject() != null) {
			// A module can match several ECU entries; each match adds that entry's part number to
			// vscsModuleMap, while baseModuleMap keeps one address per module name.
			for (BaseModule modules : modulesList) {
				for (ECUInfo ecuInfo : programParamAppView.getParsedXmlObject().getDataArea().getEcuConfig()
						.getEcuInfoList()) {
					if (checkVehicleModules(modules.getAddressAsString(), ecuInfo)) {
						ECUHeader ecuHeader = ecuInfo.getConfigData().getEcuHeader();
						// Address normalization: "0x0726" splits on the lowercase "x" to "0726",
						// is uppercased, then loses its leading zeros to give "726", the same form
						// Integer.toHexString gives for F110 results.
						baseModuleMap.put(modules.getName(),
								ecuHeader.getModuleAdress().split("x")[1].toUpperCase(Locale.ENGLISH).replaceFirst("^0*", ""));
						generateVSCSModuleMap(vscsModuleMap, ecuHeader);
					}
				}
			}
		}
		getAssemblyPartNumber(baseModuleMap.values());
		// After this, a module whose read part number is not among the VSCS part numbers for its
		// address keeps its name key with a null value.
		filterModule(baseModuleMap, vscsModuleMap);
		filteredModuleMap.put("moduleMap", baseModuleMap);
		// Two maps are built: the JSON one also carries featureCodeDetails, while the one stored
		// on the view holds only modules and features.
		filteredModuleMaps.put("moduleMap", baseModuleMap);
		// Feature collection runs unless the property is set to something other than "true",
		// ignoring case; it defaults to "true".
		if (Boolean.parseBoolean(System.getProperty("enable.default.feature.selection.view", "true"))) {
			Map<String, String> availableFeatures = new HashMap<>();
			getFeatureCodeDetails(availableFeatures);
			LOG.info("feature codes available are :{}", availableFeatures.values());
			filteredModuleMap.put("features", availableFeatures);
			filteredModuleMaps.put("features", availableFeatures);
			filteredModuleMap.put("featureCodeDetails", featureCodeDetails);
		}
		programParamAppView.setFilteredModuleMap(filteredModuleMaps);
		try {
			finalJson = mapper.writeValueAsString(filteredModuleMap);
			Thread.sleep(2000);
		} catch (JsonProcessingException | InterruptedException exception) {
			LOG.error("error getting modules from virtual network:{}", exception);
		}
		// Null if serialization failed; the JSON is built before the sleep, so an interrupted
		// sleep still returns it.
		return finalJson;
	}

	//iterate through VSCS file and get details specific to vehicle and generate feature code drop down
	public Map<String, String> getFeatureCodeDetails(Map<String, String> availableFeatures) {
		// Fills availableFeatures (label to feature code) from VSCS entries whose header comment
		// equals the module's read part number and builds featureCodeMap of parameters per code;
		// entries whose address has no read part number are skipped.
		LOG.info("retrive feature code specific to vehicle from VSCS file");
		if (programParamAppView.getParsedXmlObject() == null) {
			return availableFeatures;
		}
		VehicleData vehicleData = GetCurrentVehicle.getVehicleData();
		Set<String> primaryFeature = vehicleData.getJournaledVehicle().getFeatures().getMinorFeatures();
		Map<String, List<ECUDetail>> featureCodeMap = new HashMap<>();
		// Holds a run of consecutive details that share the DID layout of its first element;
		// featureExist is the vehicle feature code seen in the current run, or null.
		List<ECUDetail> didSpecificECUs = new ArrayList<>();
		String featureExist = null;
		for (ECUInfo ecuInfo : programParamAppView.getParsedXmlObject().getDataArea().getEcuConfig().getEcuInfoList()) {
			ECUHeader ecuHeader = ecuInfo.getConfigData().getEcuHeader();
			// Leading zeros are stripped here, so the lookup uses the same form as the keys of
			// assemblyPartNoMap.
			String assemblyPartNumber = assemblyPartNoMap
					.get(ecuHeader.getModuleAdress().split("x")[1].toUpperCase(Locale.ENGLISH).replaceFirst("^0*", ""));
			if (assemblyPartNumber == null) {
				continue;
			}
			// On entering a new ECU entry, a leftover run with no matching feature is discarded,
			// while a run with a matching feature carries over.
			if (!didSpecificECUs.isEmpty() && featureExist == null) {
				didSpecificECUs.clear();
			}
			for (ECUDetail ecuDetail : ecuInfo.getConfigData().getEcuDetailList()) {
				// Parentheses are stripped, so "(ABC)" is compared as "ABC" against the vehicle's
				// minor features.
				String featureCode = ecuDetail.getFeatureCode().replace("(", "").replace(")", "");
				if (ecuHeader.getComents().equals(assemblyPartNumber)) {
					// Runs before the feature test, so a detail with a new DID layout first
					// flushes the previous run and resets featureExist.
					featureExist = groupParameterByDid(didSpecificECUs, featureExist, featureCodeMap, ecuDetail);
					if (primaryFeature.contains(featureCode)) {
						generateFeatureCodeList(featureCodeMap, featureCode, ecuDetail, availableFeatures);
						featureExist = featureCode;
					}
					ecuDetail.setNodeAddress(ecuHeader.getModuleAdress());
					didSpecificECUs.add(ecuDetail);
				}
			}
		}
		// Flushes the final run, which no later DID change would close.
		if (featureExist != null) {
			featureCodeMap.get(featureExist).addAll(didSpecificECUs);
			for (ECUDetail detail : didSpecificECUs) {
				// Module values are hex strings: "0x1F" becomes 31.
				featureCodeDetails.get(featureExist).add(Integer.parseInt(detail.getModuleValue().replace("0x", ""), 16));
			}
		}
		programParamAppView.setfeatureCodeMap(featureCodeMap);
		LOG.info("total feature codes available are :{}", availableFeatures.size());
		return availableFeatures;
	}

	//prepare default feature code drop down and store the details
	public void generateFeatureCodeList(Map<String, List<ECUDetail>> featureCodeMap, String featureCode,
			ECUDetail ecuDetail, Map<String, String> availableFeatures) {

		// Only the first detail seen for a code creates its lists and dropdown entry; later
		// details with that code leave them as they are.
		if (!featureCodeMap.containsKey(featureCode)) {
			featureCodeMap.put(featureCode, new ArrayList<>());
			featureCodeDetails.put(featureCode, new ArrayList<>());
			// The label is the segment after the first colon with brackets removed, e.g. "A:[Seat
			// heat]" gives "Seat heat"; a repeated label replaces the earlier code.
			String featureDesc = ecuDetail.getDescription().contains(":") ? ecuDetail.getDescription().split(":")[1]
					: ecuDetail.getDescription();
			availableFeatures.put(featureDesc.replace("[", "").replace("]", ""), featureCode);
		}
	}
	
	//checks if the previous and the current DID objects are same
	public boolean compareDidDetails(ECUDetail prevECUDetail, ECUDetail ecuDetail) {
		boolean didExist = false;
		// Two details share a DID when data block, module bit, module byte and actual bits are all
		// equal; a null previous detail never matches.
		didExist = prevECUDetail != null && prevECUDetail.getDataBlock().equals(ecuDetail.getDataBlock())
				&& prevECUDetail.getModuleBit().equals(ecuDetail.getModuleBit())
				&& prevECUDetail.getModuleByte().equals(ecuDetail.getModuleByte())
				&& prevECUDetail.getActualBits().equals(ecuDetail.getActualBits());
		return didExist;
	}
	
	//group the parameter based on the DID and the order they are written
	// if the prev and current DID are not equal then add the prev feature code's parameter objects
	// to the respective drop down options. 
	public String groupParameterByDid(List<ECUDetail> didSpecificECUs, String featureExist,
			Map<String, List<ECUDetail>> featureCodeMap, ECUDetail ecuDetail) {
		// A detail whose layout differs from the run's first element ends the run. If a feature
		// matched, the run is appended to that feature's list and its values to
		// featureCodeDetails. The run is then emptied and null is returned, so the next run starts
		// with no feature.
		if (!didSpecificECUs.isEmpty() && !compareDidDetails(didSpecificECUs.get(0), ecuDetail)) {
			if (featureExist != null) {
				featureCodeMap.get(featureExist).addAll(didSpecificECUs);
				for (int i = 0; i < didSpecificECUs.size(); i++) {
					int moduleValue = Integer.parseInt(didSpecificECUs.get(i).getModuleValue().replace("0x", ""), 16);
					featureCodeDetails.get(featureExist).add(moduleValue);
				}
			}
			didSpecificECUs.clear();
			return null;
		}
		return featureExist;
	}

	// Vehicle Module and Application Module are checked for equality. In addition to that we also add a requirement
	// for valid Modules (with EcuDetailList not empty) to be put in the XML generated file which needs to be used
	// when creating JS View
	public boolean checkVehicleModules(String vehicleModule, ECUInfo ecuInfo) {
		String appModule = ecuInfo.getConfigData().getEcuHeader().getModuleAdress();
		// Matches "0x" plus the vehicle address either as text, ignoring case, or by numeric
		// value: "726" and "0x0726" both decode to 1830. Entries with no ECU details never match.
		return (("0x" + vehicleModule).equalsIgnoreCase(appModule) || appModule.toLowerCase(Locale.ENGLISH).contains("0x")
				&& Integer.decode("0x" + vehicleModule).equals(Integer.decode(appModule))) && !ecuInfo.getConfigData().getEcuDetailList().isEmpty();
	}
	
	//read F110 did value to get the assembly part number of the ECU module
	private String getAssemblyPartNumber(Collection<String> nodeAddressList) {
		String assemblyPartNumber = "";
		String didId = "F110";
		ServiceProcessor selfTestServ = ServiceHelper.getService(ServiceProcessor.class);
		// With a fake connection nothing is read, so assemblyPartNoMap keeps whatever earlier
		// calls stored.
		if (!Common.checkFakeConnection()) {
			try {
				// A single request collects DID F110 for every address and is sent in one
				// readPIDByIdentifier call.
				ReadMultiplePIDsInput readMultiplePIDsInput = new ReadMultiplePIDsInput(false);
				for (String moduleAddress : nodeAddressList) {
					int nodeAddress = Integer.parseInt(moduleAddress, 16);
					BaseModule module = VirtualNetwork.getInstance().getModule(nodeAddress);
					// GgdsModule instances are queried with the GGDS specification, all others
					// with GDS.
					SpecificationCategory spec = module instanceof GgdsModule ? SpecificationCategory.GGDS
							: SpecificationCategory.GDS;
					VehicleNetwork networkType = DSPServiceUtils
							.getVehicleNetworkValue(Common.getModuleNetworkType(nodeAddress));
					readMultiplePIDsInput.addReadPIDInputData(networkType, spec, nodeAddress,
							Integer.parseInt(didId, 16));
				}
				selfTestServ.readPIDByIdentifier(readMultiplePIDsInput);
				List<DSPReadPIDData> readPIDData = selfTestServ.getReadPIDData();
				for (DSPReadPIDData pidData : readPIDData) {
					// Keys are built with Integer.toHexString in uppercase, matching the
					// normalized addresses used for lookups.
					assemblyPartNoMap.put(Integer.toHexString(pidData.getModuleAddr()).toUpperCase(Locale.ENGLISH),
							pidData.getConvertedValue());
				}
			} catch (VehicleCommsException e) {
				// On a communication failure the map keeps any earlier entries and callers carry
				// on.
				LOG.error("exception while reading F110 did value:{}", e);
			}
		}
		return assemblyPartNumber;
	}

	//filter the module with incorrect assembly part number
	private void filterModule(Map<String, String> baseModuleMap, Map<String, List<String>> vscsModuleMap) {
		for (Map.Entry<String, String> baseModule : baseModuleMap.entrySet()) {
			// Replacing the value of an existing key during entry iteration leaves the map's
			// structure unchanged, so the loop continues.
			if (!vscsModuleMap.get(baseModule.getValue()).contains(assemblyPartNoMap.get(baseModule.getValue()))) {
				baseModuleMap.put(baseModule.getKey(), null);
			}
		}
	}

	/**
	 * Returns the shared static map itself, not a copy.
	 */
	public static Map<String, String> getAssemblyPartNumberMap() {
		return assemblyPartNoMap;
	}
	
	// generate vscs module and its respective assembly part numbers
	private void generateVSCSModuleMap(Map<String, List<String>> vscsModuleMap, ECUHeader ecuHeader) {
		String vscsModuleAddress = ecuHeader.getModuleAdress().split("x")[1].toUpperCase(Locale.ENGLISH).replaceFirst("^0*",
				"");
		if (!vscsModuleMap.containsKey(vscsModuleAddress)) {
			vscsModuleMap.put(vscsModuleAddress, new ArrayList<>());
		}
		// Duplicate part numbers for one address are kept as separate list entries.
		vscsModuleMap.get(vscsModuleAddress).add(ecuHeader.getComents());
	}
}
