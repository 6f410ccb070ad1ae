/*
 * Filters self-test DTC results and works out which DTCs from a per-module session master list no
 * longer appear in the current results, turning those into display rows marked as cleared.
 * filterDTCDataWithCurrentDTCData drives the flow: it records non-responding modules, deduplicates
 * each master list, filters the matching current results, compares the two lists, and rewrites the
 * master map in place. Filtering also refreshes the set of test types and the
 * node-address-to-module map that the later steps read. Steps that run through
 * SpecBasedProcessCommand receive only this instance, so their inputs are first stored in fields
 * that the public getters return. setSelectedModules must be called before cleared rows are built.
 */
package com.melbevan.fdt.hmi.selftest.common;

import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.DTCType;
import com.melbevan.etis.vehicle.beans.evis.ProtocolType;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.commands.SpecBasedProcessCommand;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for filtering DTC data.
 */

public class FilterDTCDataForClearedStorage implements DTCCriteria {
	/**
	 * Test types whose entries survive filtering even when they have neither a CMDTC nor a
	 * historical test type.
	 */
	private List<String> allowedDTCType = new ArrayList<String>();
	private SelftestTranslation selftestTranslation;
	/**
	 * Module name, network and physical network, keyed by module node address; filled while
	 * results are filtered and read when cleared DTCs are turned back into rows; entries are only
	 * ever added here.
	 */
	private Map<String, ModuleNameNetworkType> moduleNameNetworkType = new HashMap<String, ModuleNameNetworkType>();
	/**
	 * Every test type seen in the most recently filtered list; addIfDtcCleared only reports master
	 * DTCs whose type is in this set, so the same module's results must be filtered first.
	 */
	private Set<String> currentModuleTestTypes;
	private static final Logger LOG = LoggerFactory.getLogger(FilterDTCDataForClearedStorage.class);
	/**
	 * Node addresses, as text, of entries whose CMDTC or historical test got no response or did
	 * not run; master DTCs from these modules are never reported as cleared.
	 */
	private final List<String> notRespondedModulesList = new ArrayList<String>();
	/**
	 * The non-responding entries themselves, appended to the cleared rows when at least one
	 * cleared DTC was found.
	 */
	private final List<SortModuleTestData> selfTestNotRespondingModules = new ArrayList<SortModuleTestData>();
	/**
	 * Supplied by setSelectedModules and null until then; createSortModuleData iterates it.
	 */
	private List<ModuleDTCInfo> dtcModuleInfoList = null;
	/**
	 * This field and the four below are inputs for SpecBasedProcessCommand: each is set
	 * immediately before the command is invoked with this instance and is exposed through its
	 * public getter.
	 */
	private List<DTC> sortClearedModuleTestData;
	private SortModuleTestData sortModuleTestData;
	private DTC dtcFromMasterList;
	private boolean isNotPresent;
	private String protocol;

	/**
	 * Package-private; the translation helper produces descriptions and status text when cleared
	 * rows are built.
	 */
	FilterDTCDataForClearedStorage(SelftestTranslation selftestTranslation) {
		this.selftestTranslation = selftestTranslation;
		allowedDTCType.add("CONT");
		allowedDTCType.add("HISTORICAL");
        allowedDTCType.add("MODEA");
		currentModuleTestTypes = new HashSet<>();
	}

	/*
	 * filters out modules which does not contain CMDTC DTC test Type and SAE
	 * DTC Number
	 * 
	 * @param selfTestResults - results returned from Self Test
	 * 
	 * @return - Map which contains filtered list of results
	 */

	@Override
	public synchronized Map<String, List<SortModuleTestData>> filterDTCData(
			Map<String, List<SortModuleTestData>> selfTestResults) {
		// Null input returns null. Entries with a null key are left as they are; other lists are
		// filtered in place, so the caller's lists shrink and the same map comes back.
		if (selfTestResults != null) {
			Set<Map.Entry<String, List<SortModuleTestData>>> entrySet = selfTestResults.entrySet();
			for (Map.Entry<String, List<SortModuleTestData>> entry : entrySet) {
				if (entry.getKey() != null) {
					List<SortModuleTestData> sortModuleTestData = entry.getValue();
					List<SortModuleTestData> dtcs = checkTheAllowedDTCType(sortModuleTestData);
					// Each flagged entry is removed by equality, one occurrence per call; an entry
					// caught by both rules in checkTheAllowedDTCType is listed twice and so is
					// removed twice.
					for (SortModuleTestData fake : dtcs) {
						sortModuleTestData.remove(fake);

					}
					entry.setValue(sortModuleTestData);
				}
			}
		}
		return selfTestResults;
	}

	/*
	 * filters out modules which does not contain CMDTC DTC test Type and SAE
	 * DTC Number
	 * 
	 * @param sortModuleTestData - results returned from Self Test
	 * 
	 * @return - List which contains filtered list of results
	 */

	public synchronized List<SortModuleTestData> filterDTCData(List<SortModuleTestData> sortModuleTestData) {
		// Same filtering for one module's list, changed in place and returned;
		// filterDTCDataWithCurrentDTCData relies on this call also refreshing
		// currentModuleTestTypes and the module map.
		List<SortModuleTestData> dtcsNotAllowed = checkTheAllowedDTCType(sortModuleTestData);
		for (SortModuleTestData fake : dtcsNotAllowed) {
			sortModuleTestData.remove(fake);

		}

		return sortModuleTestData;
	}

	/**
	 * Returns the entries to drop without removing them. As side effects, it rebuilds
	 * currentModuleTestTypes from this list alone and records module details for node addresses
	 * not yet known.
	 */
	private List<SortModuleTestData> checkTheAllowedDTCType(List<SortModuleTestData> sortModuleTestData) {
		List<SortModuleTestData> fakesortModuleTestData = new ArrayList<SortModuleTestData>();
		// Cleared first so the set describes only the list passed in, not earlier modules.
		currentModuleTestTypes.clear();
		for (SortModuleTestData sortModuleTest : sortModuleTestData) {
			updateCurrentModuleTestTypes(sortModuleTest);
			// First drop rule: a test type outside CONT, HISTORICAL and MODEA, with both the CMDTC
			// and historical test types empty. For example, an entry with test type X and both of
			// those fields empty is flagged.
			if (!allowedDTCType.contains(sortModuleTest.getTestType())
					&& (sortModuleTest.getCmdtcTestType().isEmpty() && sortModuleTest.getHistoricalTestType().isEmpty())) {
				fakesortModuleTestData.add(sortModuleTest);
			}
			// Second drop rule: any CMDTC, historical or Mode A test type while the SAE code is
			// empty. Every match check in this class requires a non-empty SAE code.
			if ((!sortModuleTest.getCmdtcTestType().isEmpty() && sortModuleTest.getSaeCode().isEmpty())
					|| (!sortModuleTest.getHistoricalTestType().isEmpty() && sortModuleTest.getSaeCode().isEmpty())
                    || (!sortModuleTest.getModeATestType().isEmpty() && sortModuleTest.getSaeCode().isEmpty())) {
				fakesortModuleTestData.add(sortModuleTest);
			}

			// Module details are recorded only when the node address has no record yet and the
			// module name is not itself a key. Later entries for the same address do not change
			// it.
			if ((moduleNameNetworkType.get(sortModuleTest.getModuleNodeAddress()) == null)
					&& !(moduleNameNetworkType.containsKey(sortModuleTest.getModule()))) {
				ModuleNameNetworkType moduleAddressNetwork = new ModuleNameNetworkType(sortModuleTest.getModule(),
						sortModuleTest.getNetwork(), sortModuleTest.getPhysicalNetworkName());
				moduleNameNetworkType.put(sortModuleTest.getModuleNodeAddress(), moduleAddressNetwork);
			}
		}

		return fakesortModuleTestData;
	}

	/**
	 * Adds the main test type as it is, plus each CMDTC, historical and Mode A type that is not
	 * empty.
	 */
	private void updateCurrentModuleTestTypes(SortModuleTestData sortModuleTest) {
		currentModuleTestTypes.add(sortModuleTest.getTestType());
		if (!sortModuleTest.getHistoricalTestType().isEmpty()) {
			currentModuleTestTypes.add(sortModuleTest.getHistoricalTestType());
		}
		if (!sortModuleTest.getCmdtcTestType().isEmpty()) {
			currentModuleTestTypes.add(sortModuleTest.getCmdtcTestType());
		}
        if (!sortModuleTest.getModeATestType().isEmpty()) {
            currentModuleTestTypes.add(sortModuleTest.getModeATestType());
        }
	}

	/*
	 * filters out cleared dtc data to match the current test results data
	 * 
	 * @param sessionMasterDtcList - master dtc data
	 * 
	 * @param resultsDtcData - current self test results
	 * 
	 */

	@Override
	public List<SortModuleTestData> filterDTCDataWithCurrentDTCData(Map<String, List<DTC>> sessionMasterDtcList,
			Map<String, List<SortModuleTestData>> resultsDtcData) {

		// Only one of these two lists is used per run, chosen by Common.isVW(). Each master entry
		// reassigns it, so it holds the current module's deduplicated list.
		List<DTC> clearedDTCsVW = new ArrayList<DTC>();
		List<DTC> clearedDtcs = new ArrayList<DTC>();
		// Both not-responding lists are reset so they reflect this run only. They must be filled
		// before any master list is compared, because addIfDtcCleared consults
		// notRespondedModulesList.
		selfTestNotRespondingModules.clear();
		notRespondedModulesList.clear();
		for (Map.Entry<String, List<SortModuleTestData>> resultsSortModuleTestData : resultsDtcData.entrySet()) {
			checkIfModuleNotRespondedCMDTC(resultsSortModuleTestData.getValue());
		}

		List<DTC> clearedDTCData = new ArrayList<DTC>();
		// An exception is logged and ends the master-map update early. If it happens before the
		// clear below, sessionMasterDtcList keeps its old contents, while DTCs already collected
		// in clearedDTCData are still turned into rows.
		try {
			Map<String, List<DTC>> tempData = new HashMap<String, List<DTC>>();
			Set<Map.Entry<String, List<DTC>>> clearedEntrySet = sessionMasterDtcList.entrySet();
			for (Map.Entry<String, List<DTC>> clearedEntry : clearedEntrySet) {
				List<DTC> clearedDTCs = clearedEntry.getValue();
				if (Common.isVW()) {
					clearedDTCsVW = removeDuplicatesForVWMasterDTCList(clearedDTCs);
				} else {
					clearedDtcs = removeDuplicatesFromMasterDTCList(clearedDTCs);
				}
				// Modules present only in the master map keep their deduplicated list but are not
				// compared, so none of their DTCs is reported as cleared in this run.
				if (resultsDtcData.containsKey(clearedEntry.getKey())) {
					// Filtering must come before sortClearedModule because it refreshes
					// currentModuleTestTypes for this module, which decides which master DTCs may
					// count as cleared.
					List<SortModuleTestData> currentDTCData = filterDTCData(resultsDtcData.get(clearedEntry.getKey()));
					clearedDTCData.addAll(sortClearedModule(currentDTCData, Common.isVW() ? clearedDTCsVW : clearedDtcs));
				}
				// The deduplicated list is what gets stored, so duplicate master entries are not
				// carried into the next run.
				tempData.put(clearedEntry.getKey(), Common.isVW() ? clearedDTCsVW : clearedDtcs);
			}
			// Modules that appear only in the current results get a master list built from their
			// entries that have an SAE code.
			Map<String, List<DTC>> addedModuleMap = addNewlyAddedModule(sessionMasterDtcList, resultsDtcData);
			if (!addedModuleMap.isEmpty()) {
				tempData.putAll(addedModuleMap);
			}
			// The map is cleared and refilled rather than replaced, so callers holding it see the
			// update.
			sessionMasterDtcList.clear();

			sessionMasterDtcList.putAll(tempData);

		} catch (Exception e) {
			LOG.info("", e);
		}

		List<SortModuleTestData> clearedDTCList = new ArrayList<SortModuleTestData>();
		// Rows are built only when something was cleared; otherwise the not-responding entries are
		// not returned either.
		if (clearedDTCData.size() > 0) {
			for (DTC dtc : clearedDTCData) {
				// A DTC whose node address was never recorded during filtering has no module name
				// or network to show, so it is skipped; createSortModuleData needs that record.
				if (moduleNameNetworkType.get(dtc.getNodeAddress()) != null) {
					clearedDTCList.add(createSortModuleData(dtc));
				}
			}
			for (SortModuleTestData notrespondingsortModuleTestData : selfTestNotRespondingModules) {
				clearedDTCList.add(notrespondingsortModuleTestData);
			}
		}
		return clearedDTCList;
	}

	/**
	 * Order is not kept because the result is rebuilt from a HashSet; what counts as a duplicate
	 * depends on DTC's equals and hashCode.
	 */
	private List<DTC> removeDuplicatesFromMasterDTCList(List<DTC> clearedDTCs) {
		// Removing duplicate cleared DTC
		HashSet<DTC> set = new HashSet<>(clearedDTCs);
		return new ArrayList<>(set);
	}

	/**
	 * Before deduplicating, each HISTORICAL entry is rewritten in place: its description is set to
	 * HISTORICAL, its DTC value is rebuilt from the ID and status bit, and its snapshot list is
	 * dropped. The caller's DTC objects change too.
	 */
	private List<DTC> removeDuplicatesForVWMasterDTCList(List<DTC> clearedDTCs) {

		Iterator<DTC> itr = clearedDTCs.iterator();
		String dtcValue = "";
		while (itr.hasNext()) {
			DTC dtcList = itr.next();
			if (dtcList.getDtcType() != null) {
				if (dtcList.getDtcType().equals(DTCType.HISTORICAL)) {
					dtcList.setDescription("HISTORICAL");
					if (dtcList.getDTCId() != null && dtcList.getDTCStatusBit() != null) {
						// Example: ID abcd1234 with status bit 2F gives the text 12342F, stored as
						// UTF-8 bytes. The ID must have at least four characters.
						dtcValue = dtcList.getDTCId().substring(4) + dtcList.getDTCStatusBit();
						byte[] dtcValToByteArray = dtcValue.getBytes(StandardCharsets.UTF_8);
						dtcList.setDTCValue(dtcValToByteArray);
					}
                    dtcList.setSnapshotList(null);
                }
            }
        }
        HashSet<DTC> set = new HashSet<DTC>(clearedDTCs);
        return new ArrayList<DTC>(set);
	}

	private void checkIfModuleNotRespondedCMDTC(List<SortModuleTestData> sortModuleTestData) {
		for (SortModuleTestData sortModuleTest : sortModuleTestData) {
			// Node addresses are hexadecimal text, for example 7E0 parses to 2016. A non-hex
			// address makes parseInt throw, and the exception reaches the caller.
			int nodeAddress = Integer.parseInt(sortModuleTest.getModuleNodeAddress(), 16);

			// A CMDTC or historical entry with status NoResponse or Not run marks its module as
			// not responding, both here and in the toolbox manager's shared list, where the
			// address is added only once.
			if ((!sortModuleTest.getCmdtcTestType().isEmpty() || !sortModuleTest.getHistoricalTestType().isEmpty())
					&& (sortModuleTest.getTestCompletionStatus().equals("NoResponse")
							|| sortModuleTest.getTestCompletionStatus().equals("Not run"))) {
				notRespondedModulesList.add(sortModuleTest.getModuleNodeAddress());
				selfTestNotRespondingModules.add(sortModuleTest);
				if (!ToolboxManagerSingleton.getInstance().getNotRespondedModulesList().contains(nodeAddress)) {
					ToolboxManagerSingleton.getInstance().getNotRespondedModulesList().add(nodeAddress);
				}
			}
			// A module already in the shared list is taken off once any of its entries reports a
			// status other than NoResponse, Not run or Test not started; removeAll drops every
			// copy of the address.
			if (ToolboxManagerSingleton.getInstance().getNotRespondedModulesList().contains(nodeAddress)) {
				if (!sortModuleTest.getTestCompletionStatus().equals("NoResponse")
						&& !sortModuleTest.getTestCompletionStatus().equals("Not run")
						&& !sortModuleTest.getTestCompletionStatus().equals("Test not started")) {
					ToolboxManagerSingleton.getInstance().getNotRespondedModulesList()
							.removeAll(Arrays.asList(nodeAddress));
				}
			}
		}
	}

	/**
	 * These getters return the fields set just before each SpecBasedProcessCommand invocation;
	 * each value is overwritten on the next loop step.
	 */
	public DTC getDtcFromMasterList() {
		return dtcFromMasterList;
	}

	public boolean isNotPresent() {
		return isNotPresent;
	}

	public SortModuleTestData getsortModuleTestData() {
		return sortModuleTestData;
	}

	public List<DTC> getSortClearedModuleTestData() {
		return sortClearedModuleTestData;
	}

	public String getProtocol() {
		return protocol;
	}

	/**
	 * The first pass runs the command for each current result against this master list; the second
	 * returns the master DTCs that are absent from the results. Both passes get the same list
	 * object, so any change made in the first pass is seen by the second.
	 */
	private List<DTC> sortClearedModule(List<SortModuleTestData> currentDTCData,
			List<DTC> sortClearedModuleTestData) {
		checkAndAddClearedDtcsInSessionMasterList(currentDTCData, sortClearedModuleTestData);
		return checkDTCPresentInResultDTCList(currentDTCData, sortClearedModuleTestData);
	}

	private void checkAndAddClearedDtcsInSessionMasterList(List<SortModuleTestData> currentDTCData,
			List<DTC> sortClearedModuleTestData) {
		for (SortModuleTestData currentModule : currentDTCData) {
			// Both fields are set before every invocation because the command is given only this
			// instance.
			this.sortClearedModuleTestData = sortClearedModuleTestData;
			sortModuleTestData = currentModule;
			SpecBasedProcessCommand specBasedProcessCommand = new SpecBasedProcessCommand(this, true, false, false);
			CommandUtil.invokeCommand(specBasedProcessCommand);
		}
	}

	/**
	 * VW variant: the cleared DTCs are first resolved against MDX, then the current result is
	 * looked up among them. If no cleared DTC matches and the result has its key fields and an SAE
	 * code, createDTC appends a new DTC for it to the list.
	 */
	public void checkDtcIsPresentInClearedListforVw(final List<DTC> sortClearedModuleTestData,
			SortModuleTestData currentModule) {
		boolean isNotPresent = true;
		processClearedDTCList(sortClearedModuleTestData, currentModule);

		for (DTC clearedDtc : sortClearedModuleTestData) {
			// updateClearedDTCDetails may change the cleared DTC's transform, failure type and
			// status bit before the comparison, and returns the SAE code used for matching.
			String currentSAECode = updateClearedDTCDetails(currentModule, clearedDtc);
			if (isClearedDtcPresentForVw(currentModule, clearedDtc, currentSAECode)) {
				isNotPresent = false;
				break;
			}

		}
		// The guard accepts a result that passes either the full field check or the check without
		// failure type.
		if (isNotPresent && (checkCurrentDTCIsNotNull(currentModule) || checkCurrentDTCIsNotNullForJMC(currentModule))
				&& !currentModule.getSaeCode().isEmpty()) {

			createDTC(currentModule, sortClearedModuleTestData);
		}
	}

	private boolean isClearedDtcPresentForVw(SortModuleTestData currentModule, DTC clearedDtc, String currentSAECode) {
		return isCurrentDtcValidForVw(currentModule) && isClearedDtcValidForVw(clearedDtc)
				&& isDtcMatchForVw(currentModule, clearedDtc, currentSAECode);
	}

	/**
	 * Codes are compared without regard to case; the status and failure type must be equal
	 * exactly.
	 */
	private boolean isDtcMatchForVw(SortModuleTestData currentModule, DTC clearedDtc, String currentSAECode) {
		return clearedDtc.getDTCTransform().equalsIgnoreCase(currentSAECode)
				&& clearedDtc.getDTCStatusBit().equals(currentModule.getStatusByte())
				&& clearedDtc.getDTCFailureType().equals(currentModule.getFailureType());
	}

	private boolean isCurrentDtcValidForVw(SortModuleTestData currentModule) {
		return checkCurrentDTCIsNotNull(currentModule) && !currentModule.getSaeCode().isEmpty();
	}

	/**
	 * Requires the status bit and failure type, although checkDTCIsNotNull lets PERM entries
	 * through without them.
	 */
	private boolean isClearedDtcValidForVw(DTC clearedDtc) {
		return checkDTCIsNotNull(clearedDtc) && clearedDtc.getDTCStatusBit() != null
				&& clearedDtc.getDTCFailureType() != null;
	}

	/**
	 * JMC variant: the same flow as the VW one, but without the MDX lookup, and a match ignores
	 * failure type.
	 */
	public void checkDtcIsPresentInClearedListForJmc(final List<DTC> sortClearedModuleTestData,
			SortModuleTestData currentModule) {
		boolean isNotPresent = true;
		for (DTC clearedDtc : sortClearedModuleTestData) {
			String currentSAECode = updateClearedDTCDetails(currentModule, clearedDtc);

			if (isClearedDtcPresentForJMC(currentModule, clearedDtc, currentSAECode)) {
				isNotPresent = false;
				break;
			}

		}
		if (isNotPresent && (checkCurrentDTCIsNotNull(currentModule) || checkCurrentDTCIsNotNullForJMC(currentModule))
				&& !currentModule.getSaeCode().isEmpty()) {

			createDTC(currentModule, sortClearedModuleTestData);
		}
	}

	private boolean isClearedDtcPresentForJMC(SortModuleTestData currentModule, DTC clearedDtc, String currentSAECode) {
		return isCurrentDtcValidForJmc(currentModule) && isClearedDtcValidForJmc(clearedDtc)
				&& isDtcMatchForJmc(currentModule, clearedDtc, currentSAECode);
	}

	private boolean isCurrentDtcValidForJmc(SortModuleTestData currentModule) {
		return checkCurrentDTCIsNotNullForJMC(currentModule) && !currentModule.getSaeCode().isEmpty();
	}

	private boolean isClearedDtcValidForJmc(DTC clearedDtc) {
		return checkDTCIsNotNullForJMC(clearedDtc) && clearedDtc.getDTCStatusBit() != null;
	}

	private boolean isDtcMatchForJmc(SortModuleTestData currentModule, DTC clearedDtc, String currentSAECode) {
		return clearedDtc.getDTCTransform().equalsIgnoreCase(currentSAECode)
				&& clearedDtc.getDTCStatusBit().equals(currentModule.getStatusByte());
	}

	/**
	 * Generic variant: compares the full SAE code without trimming and needs no MDX lookup.
	 */
	public void checkDtcIsPresentInClearedList(final List<DTC> sortClearedModuleTestData,
			SortModuleTestData currentModule) {
		boolean isNotPresent = true;
		for (DTC clearedDtc : sortClearedModuleTestData) {
			String currentSAECode = "";
			if (isClearedDtcPresent(currentModule, clearedDtc)) {
				isNotPresent = false;
				break;
			}

		}
		if (isNotPresent && (checkCurrentDTCIsNotNull(currentModule) || checkCurrentDTCIsNotNullForJMC(currentModule))
				&& !currentModule.getSaeCode().isEmpty()) {
			createDTC(currentModule, sortClearedModuleTestData);
		}
	}

	/**
	 * A cleared PERM DTC counts as a match without its code being compared, as long as the current
	 * result is valid; other types must match code, status byte and failure type.
	 */
	private boolean isClearedDtcPresent(SortModuleTestData currentModule, DTC clearedDtc) {
		return isCurrentDtcValid(currentModule) && checkDTCIsNotNull(clearedDtc)
				&& (isPermanentDtc(clearedDtc) || isClearedDtcValid(currentModule, clearedDtc));
	}

	private boolean isPermanentDtc(DTC clearedDtc) {
		return clearedDtc.getDtcType() != null && clearedDtc.getDtcType().equals(DTCType.PERM);
	}

	private boolean isClearedDtcValid(SortModuleTestData currentModule, DTC clearedDtc) {
		return clearedDtc.getDTCTransform().equalsIgnoreCase(currentModule.getSaeCode())
				&& clearedDtc.getDTCStatusBit() != null
				&& clearedDtc.getDTCStatusBit().equals(currentModule.getStatusByte())
				&& isValidFailureType(currentModule, clearedDtc);
	}

	private boolean isValidFailureType(SortModuleTestData currentModule, DTC clearedDtc) {
		return clearedDtc.getDTCFailureType() != null
				&& clearedDtc.getDTCFailureType().equals(currentModule.getFailureType());
	}

	private boolean isCurrentDtcValid(SortModuleTestData currentModule) {
		return checkCurrentDTCIsNotNull(currentModule) && !currentModule.getSaeCode().isEmpty();
	}

	/**
	 * Each cleared DTC is resolved against MDX using the baton owner's application and the current
	 * module's node address; the owner and the helper are fetched again for every DTC.
	 */
	private void processClearedDTCList(List<DTC> sortClearedModuleTestData, SortModuleTestData currentModule) {
		for (DTC clearedDtc : sortClearedModuleTestData) {
			CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
			BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());
			int nodeAddr = Integer.parseInt(currentModule.getModuleNodeAddress(), 16);
			MdxHelper mdxHelper = Common.getMDXHelper(nodeAddr, batonOwner.getApplication());
			setupDTCInfo(mdxHelper, clearedDtc, batonOwner.getApplication(), currentModule.getModuleNodeAddress());
		}

	}

	/**
	 * When the SAE code equals the translated unknown marker, the marker is copied into the
	 * cleared DTC, its failure type is blanked, and an empty string is returned. Otherwise, for
	 * null types and types other than PERM and MODE2, the last two characters are dropped, so
	 * ABCDE12 becomes ABCDE. The SAE code then needs at least two characters.
	 */
	private String updateClearedDTCDetails(SortModuleTestData currentModule, DTC clearedDtc) {
		String currentSAECode = "";
		if (currentModule.getSaeCode().equalsIgnoreCase(Translator.getMessage("selftest.test.dtc.unknown"))) {
			clearedDtc.setDTCTransform(currentModule.getSaeCode());
			clearedDtc.setDTCFailureType("");
		} else {
			currentSAECode = (clearedDtc.getDtcType() == null) || (!(clearedDtc.getDtcType().equals(DTCType.PERM)
					|| (clearedDtc.getDtcType().equals(DTCType.MODE2)))) ? currentModule.getSaeCode()
							.substring(0, currentModule.getSaeCode().length() - 2) : currentModule.getSaeCode();
		}

		// PERM and MODE2 DTCs get an empty status bit and failure type.
		if (clearedDtc.getDtcType() != null && (clearedDtc.getDtcType().equals(DTCType.PERM)
				|| (clearedDtc.getDtcType().equals(DTCType.MODE2)))) {

			clearedDtc.setDTCStatusBit("");
			clearedDtc.setDTCFailureType("");
		}
		return currentSAECode;
	}

	/**
	 * Returns null both when no helper is available and when MDX cannot resolve the ID; a
	 * resolution error is logged.
	 */
	private Dtc validateDTCInMdx(String dtcId, MdxHelper mdxHelper) {
		if (mdxHelper != null) {
			try {
				return mdxHelper.getDtcById(dtcId);
			} catch (MdxResolutionException e) {
				LOG.error("DTC id is not present in MDX :", e);
			}
		}
		return null;

	}

	private void setupDTCInfo(MdxHelper mdxHelper, DTC dTC, Application app, String moduleNodeAddress) {
		if (dTC != null && dTC.getDTCId() != null) {
			// The first four characters of the ID are dropped before the lookup.
			String dtcId = dTC.getDTCId().substring(4, dTC.getDTCId().length());
			Dtc dtc = validateDTCInMdx(dtcId, mdxHelper);
			// Fallbacks: drop a leading 00, then every leading zero. For example, 00012A is tried
			// as 00012A, then 012A, then 12A.
			if (dtc == null) {
				dtcId = dtcId.replaceFirst("^00", "");
				dtc = validateDTCInMdx(dtcId, mdxHelper);
			}
			if (dtc == null) {
				dtcId = dtcId.replaceFirst("^0*", "");
				dtc = validateDTCInMdx(dtcId, mdxHelper);
			}
			// On a match, the ID is replaced by the MDX ID, the failure type is blanked, and the
			// transform is set to the formatted code in upper case.
			if (dtc != null) {
				dTC.setDTCId(dtc.getId());
				dTC.setDTCFailureType("");
				dTC.setDTCTransform(getFormattedCode(dtc.getNumber()).toUpperCase(Locale.US));
			} else if (mdxHelper != null) {
				String dtcIdValue = "dtc_" + dTC.getDTCId().substring(4, dTC.getDTCId().length());
				SelfTestApplicationView.getSingleton().addMDXissueToGrafana(mdxHelper, app, moduleNodeAddress,
						dtcIdValue);
			} else {
				LOG.debug("VW mdx is unavailable - setting up dtc info without MDX");
			}
		}
	}

	/**
	 * Builds the prefix from the top nibble and appends the low three hex digits. For example,
	 * 0x1234 gives 1234, trimmed to 234, with prefix P1, so the result is P1234. 0xC101 gives U0
	 * and 101, so U0101. Values below 0x100 are zero-padded, so 0x2A becomes P002a before the
	 * caller upper-cases it.
	 */
	public String getFormattedCode(int number) {

		String num = String.format("%03x", number);
		return vrFormatDtc(number) + (num.length() > 3 ? num.substring(1) : num);

	}

	/**
	 * Formats the DTC type prefix as a string. DTC must be at most 0xFFFF,
	 * otherwise null is returned. Returned strings are P0-P3, C0-C3, B0-B3 or
	 * U0-U3.
	 */
	private String vrFormatDtc(int dtc) {
		if (dtc <= 0xFFFF) {
			// The top four bits of the 16-bit value choose the letter, and each letter spans four
			// nibble values. For example, 0x9234 has nibble 9, which gives B1.
			int nibble = (dtc >> 12) & 0x0F;
			switch (nibble) {
			case 0:
			case 1:
			case 2:
			case 3:
				return "P" + nibble;
			case 4:
			case 5:
			case 6:
			case 7:
				return "C" + (nibble - 4);
			case 8:
			case 9:
			case 10:
			case 11:
				return "B" + (nibble - 8);
			case 12:
			case 13:
			case 14:
			case 15:
				return "U" + (nibble - 12);
			default:
				return vrFormatHexNumber(dtc, 4);
			}
		}
		return null;
	}

	/**
	 * Formats the number nibble by nibble. When digits is 0 the digit count is
	 * derived from the number.
	 */
	private String vrFormatHexNumber(int num, int digits1) {
		int digits = digits1;
		StringBuilder str = new StringBuilder("");
		// The digit count is derived only when zero is passed; the one call in this class passes
		// 4.
		if (digits == 0) {
			int tempNum = num;
			while (tempNum != 0) {
				tempNum = tempNum >> 8;
				digits++;
			}
		}
		int shift;
		int temp;
		for (int i = 0; i < digits; i++) {
			// The shift walks from the most significant digit down: with 4 digits, i = 0 gives
			// shift 12 and i = 3 gives shift 0, and temp is that nibble.
			shift = (4 * (digits - i - 1));
			temp = (num & (0x0F << shift)) >> shift;
			if (temp < 0xA) {
				str.append('0' + temp);
			} else if (temp <= 0x10) {
				str.append('A' + (temp - 0xA));
			}
		}
		return str.toString();
	}

	/**
	 * Returns the master DTCs that no current result matches, and gives each one without a
	 * timestamp the current time. The match checks in this class set a matched DTC's timestamp to
	 * null, so a DTC that reappears loses its old cleared time and is stamped again when it next
	 * disappears.
	 */
	private List<DTC> checkDTCPresentInResultDTCList(final List<SortModuleTestData> currentDTCData,
			final List<DTC> sessionMasterDtcList) {
		List<DTC> dtcsCleared = new ArrayList<DTC>();
		for (DTC dtcFromMasterList : sessionMasterDtcList) {
			addIfDtcCleared(currentDTCData, dtcsCleared, dtcFromMasterList);
		}
		for (DTC clearedDtc : dtcsCleared) {
			if (clearedDtc.getTimestamp() == null) {
				long milliSeconds = Long.parseLong(String.valueOf(System.currentTimeMillis()));
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(milliSeconds);

				clearedDtc.setTimestamp(calendar.getTime());
			}
		}
		return dtcsCleared;
	}

	private void addIfDtcCleared(List<SortModuleTestData> currentDTCData, List<DTC> dtcsCleared,
			DTC dtcFromMasterList) {
		boolean isNotPresent = true;
		// Master DTCs whose type is not among this module's current test types are skipped, so
		// currentModuleTestTypes must come from filtering the same module.
		if (!(currentModuleTestTypes.contains(getDtcType(dtcFromMasterList)))) {
			return;
		}
		isNotPresent = checkClearedDtcs(currentDTCData, dtcFromMasterList, isNotPresent);

		// Reported as cleared only when no current result matched, the DTC passes one of the field
		// checks, its transform is not empty, and its module is not in the not-responding list.
		if (isNotPresent && (checkDTCIsNotNull(dtcFromMasterList) || checkDTCIsNotNullForJMC(dtcFromMasterList))
				&& !(dtcFromMasterList.getDTCTransform().isEmpty()
						|| notRespondedModulesList.contains(dtcFromMasterList.getNodeAddress()))) {
			dtcsCleared.add(dtcFromMasterList);
		}
	}

	private boolean validateClearedDTCForVW(DTC dtcFromMasterList, SortModuleTestData currentDtc,
			String currentSAECode) {
		return checkCurrentDTCIsNotNull(currentDtc) && !currentDtc.getSaeCode().isEmpty()
				&& checkDTCIsNotNull(dtcFromMasterList) && dtcFromMasterList.getDTCTransform() != null
				&& dtcFromMasterList.getDTCTransform().equalsIgnoreCase(currentSAECode)
				&& dtcFromMasterList.getDTCStatusBit() != null
				&& dtcFromMasterList.getDTCStatusBit().equals(currentDtc.getStatusByte())
				&& dtcFromMasterList.getDTCFailureType() != null
				&& dtcFromMasterList.getDTCFailureType().equals(currentDtc.getFailureType());
	}

	/**
	 * Runs the command once per current result. The boolean it returns becomes the isNotPresent
	 * value stored for the next result and is the final answer, so the command must return a
	 * non-null Boolean.
	 */
	private boolean checkClearedDtcs(List<SortModuleTestData> currentDTCData, DTC dtcFromMasterList,
			boolean isNotPresent) {
		boolean isDtcNotPresent = isNotPresent;
		for (SortModuleTestData currentDtc : currentDTCData) {
			sortModuleTestData = currentDtc;
			this.dtcFromMasterList = dtcFromMasterList;
			this.isNotPresent = isDtcNotPresent;
			SpecBasedProcessCommand specBasedProcessCommand = new SpecBasedProcessCommand(this, false, true, false);
			isDtcNotPresent = (boolean) CommandUtil.invokeCommand(specBasedProcessCommand);
		}
		return isDtcNotPresent;
	}

	/**
	 * Takes the same three values as the command fields. A match clears the master DTC's timestamp
	 * and returns false; otherwise the flag passed in is returned unchanged, so an earlier false
	 * stays false.
	 */
	public boolean checkVWClearedDtcs(SortModuleTestData currentDtc, DTC dtcFromMasterList, boolean isNotPresent) {
		boolean isDtcNotPresent = isNotPresent;
		String currentSAECode = modifyClearedDtcsForVW(dtcFromMasterList, currentDtc);
		if (validateClearedDTCForVW(dtcFromMasterList, currentDtc, currentSAECode)) {
			isDtcNotPresent = false;
			dtcFromMasterList.setTimestamp(null);
			return isDtcNotPresent;
		} else {
			return isDtcNotPresent;
		}
	}

	/**
	 * Same as the VW check, except that its validation ignores failure type; it reuses the VW code
	 * trimming.
	 */
	public boolean checkJMCClearedDtcs(SortModuleTestData currentDtc, DTC dtcFromMasterList, boolean isNotPresent) {
		boolean isDtcNotPresent = isNotPresent;
		String currentSAECode = modifyClearedDtcsForVW(dtcFromMasterList, currentDtc);
		if (validateClearedDTCForJMC(dtcFromMasterList, currentDtc, currentSAECode)) {
			isDtcNotPresent = false;
			dtcFromMasterList.setTimestamp(null);
			return isDtcNotPresent;
		} else {
			return isDtcNotPresent;
		}
	}

	/**
	 * Generic check: compares the full SAE code and leaves the DTC unchanged unless it matches.
	 */
	public boolean checkClearedDtcs(SortModuleTestData currentDtc, DTC dtcFromMasterList, boolean isNotPresent) {
		boolean isDtcNotPresent = isNotPresent;
		String currentSAECode = "";
		if (validateClearedDTC(dtcFromMasterList, currentDtc)) {
			isDtcNotPresent = false;
			dtcFromMasterList.setTimestamp(null);
			return isDtcNotPresent;
		} else {
			return isDtcNotPresent;
		}
	}

	private boolean validateClearedDTCForJMC(DTC dtcFromMasterList, SortModuleTestData currentDtc,
			String currentSAECode) {
		return checkCurrentDTCIsNotNullForJMC(currentDtc) && !currentDtc.getSaeCode().isEmpty()
				&& checkDTCIsNotNullForJMC(dtcFromMasterList) && dtcFromMasterList.getDTCTransform() != null
				&& dtcFromMasterList.getDTCTransform().equalsIgnoreCase(currentSAECode)
				&& dtcFromMasterList.getDTCStatusBit() != null
				&& dtcFromMasterList.getDTCStatusBit().equals(currentDtc.getStatusByte());
	}

	/**
	 * Requires a non-null type on the master DTC, unlike updateClearedDTCDetails. For the unknown
	 * marker, the current result's failure type is blanked and its code is used untrimmed.
	 * Otherwise, codes for types other than PERM and MODE2 lose their last two characters, and
	 * PERM and MODE2 master DTCs get an empty status bit.
	 */
	private String modifyClearedDtcsForVW(DTC dtcFromMasterList, SortModuleTestData currentDtc) {
		String currentSAECode = "";
		if (currentDtc.getSaeCode().equalsIgnoreCase(Translator.getMessage("selftest.test.dtc.unknown"))) {
			currentSAECode = currentDtc.getSaeCode();
			currentDtc.setFailureType("");
		} else {
			currentSAECode = !(dtcFromMasterList.getDtcType().equals(DTCType.PERM)
					|| dtcFromMasterList.getDtcType().equals(DTCType.MODE2))
							? currentDtc.getSaeCode().substring(0, currentDtc.getSaeCode().length() - 2)
							: currentDtc.getSaeCode();
		}

		if (dtcFromMasterList.getDtcType().equals(DTCType.MODE2)
				|| dtcFromMasterList.getDtcType().equals(DTCType.PERM)) {

			dtcFromMasterList.setDTCStatusBit("");
		}
		return currentSAECode;
	}

	/**
	 * A PERM master DTC needs only a matching code; other types also need an equal status byte and
	 * failure type. && binds tighter than ||, so the status and failure checks form one group.
	 */
	private boolean validateClearedDTC(DTC dtcFromMasterList, SortModuleTestData currentDtc) {
		return checkCurrentDTCIsNotNull(currentDtc) && !currentDtc.getSaeCode().isEmpty()
				&& checkDTCIsNotNull(dtcFromMasterList) && dtcFromMasterList.getDTCTransform() != null
				&& dtcFromMasterList.getDTCTransform().equalsIgnoreCase(currentDtc.getSaeCode())
				&& (dtcFromMasterList.getDtcType() != null && dtcFromMasterList.getDtcType().equals(DTCType.PERM)
						|| dtcFromMasterList.getDTCStatusBit() != null
								&& dtcFromMasterList.getDTCStatusBit().equals(currentDtc.getStatusByte())
								&& dtcFromMasterList.getDTCFailureType() != null
								&& dtcFromMasterList.getDTCFailureType().equals(currentDtc.getFailureType()));
	}

	/**
	 * The value returned by ToolboxUtils.getDTCType is not used; the type string is the
	 * description read after the call. A null protocol on the DTC throws here.
	 */
	private String getDtcType(DTC dtc) {
		ToolboxUtils.getDTCType(dtc.getProtocol().equals(ProtocolType.GDS), dtc, 0);
		return dtc.getDescription();

	}

	/**
	 * Returns master lists for result modules that are missing from the master map; modules with
	 * no entries that have an SAE code are left out.
	 */
	private Map<String, List<DTC>> addNewlyAddedModule(Map<String, List<DTC>> clearedDTCData,
			Map<String, List<SortModuleTestData>> resultsDtcData) {
		Map<String, List<DTC>> tempData = new HashMap<String, List<DTC>>();
		final Set<Map.Entry<String, List<SortModuleTestData>>> resultsEntrySet = resultsDtcData.entrySet();

		for (Map.Entry<String, List<SortModuleTestData>> resultsEntry : resultsEntrySet) {
			if (!clearedDTCData.containsKey(resultsEntry.getKey())) {
				Map<String, List<DTC>> map = addNewModuleDTCs(resultsDtcData, resultsEntry.getKey());
				if (!map.isEmpty()) {
					tempData.putAll(map);
				}
			}
		}
		return tempData;
	}

	/**
	 * Each entry with an SAE code contributes one DTC for each non-empty CMDTC, historical and
	 * Mode A test type.
	 */
	private Map<String, List<DTC>> addNewModuleDTCs(Map<String, List<SortModuleTestData>> resultsDtcData,
			String key) {
		final List<DTC> dtcList = new ArrayList<DTC>();
		Map<String, List<DTC>> tempData = new HashMap<String, List<DTC>>();
		for (SortModuleTestData testData : resultsDtcData.get(key)) {
			final List<DTC> dTCList = new ArrayList<DTC>();
			if (!testData.getSaeCode().isEmpty()) {
				createDTC(testData, dTCList);
				dtcList.addAll(dTCList);
			}
		}
		if (!dtcList.isEmpty()) {
			tempData.put(key, dtcList);
		}
		return tempData;
	}

	/**
	 * Builds a DTC for each non-empty CMDTC, historical and Mode A test type, appending each to
	 * the list when the list is not null. Only the last DTC built is returned, or null when all
	 * three are empty; Mode A entries get the PERM type.
	 */
	@Override
	public DTC createDTC(final SortModuleTestData result, final List<DTC> sortClearedModuleTestData) {
		DTC dtc = null;

		if (!result.getCmdtcTestType().isEmpty()) {
			dtc = new DTC();
			setDTCValues(result, sortClearedModuleTestData, dtc, DTCType.CMDTC);
		}
		if (!result.getHistoricalTestType().isEmpty()) {
			dtc = new DTC();
			setDTCValues(result, sortClearedModuleTestData, dtc, DTCType.HISTORICAL);

		}
        if (!result.getModeATestType().isEmpty()) {
            dtc = new DTC();
            setDTCValues(result, sortClearedModuleTestData, dtc, DTCType.PERM);

        }
        return dtc;
    }

	private void setDTCValues(final SortModuleTestData result, final List<DTC> sortClearedModuleTestData, DTC dtc,
			DTCType dtcType) {
		// PERM DTCs get no failure type or status bit; checkDTCIsNotNull accepts PERM entries
		// without them.
		if (!dtcType.equals(DTCType.PERM)) {
			dtc.setDTCFailureType(result.getFailureType());
			dtc.setDTCStatusBit(result.getStatusByte());
		}
		dtc.setDescription(result.getCmdtcTestType());
		dtc.setDtcType(dtcType);
		dtc.setDTCId(result.getDtcId());
		dtc.setDTCTransform(result.getSaeCode());
		// Four big-endian bytes of the DTC number: for example, 0x00012345 becomes 00 01 23 45.
		dtc.setDTCValue(ByteBuffer.allocate(4).putInt(result.getDtcNumber()).array());
		dtc.setNodeAddress(result.getModuleNodeAddress());
		setProtocol(dtc, result.getProtocol());
		dtc.setSnapshotList(null);
		// A new DTC has not been cleared, so it carries no timestamp.
		dtc.setTimestamp(null);
		if (sortClearedModuleTestData != null) {
			sortClearedModuleTestData.add(dtc);
		}
	}

	/**
	 * Maps the protocol text to the enum; any unlisted text, including plain GDS, falls back to
	 * GDS. The text must not be null, because switching on a null String throws.
	 */
	private void setProtocol(DTC dtc, String protocol) {
		switch (protocol) {
		case "GGDS-14229":
			dtc.setProtocol(ProtocolType.GGDS);
			break;
		case "VW_GGDS":
			dtc.setProtocol(ProtocolType.VW_GGDS);
			break;
		case "VW_GGDS_2":
			dtc.setProtocol(ProtocolType.VW_GGDS_2);
			break;
		case "JMC_GGDS":
			dtc.setProtocol(ProtocolType.JMC_GGDS);
			break;
		case "JMC_GGDS_2":
			dtc.setProtocol(ProtocolType.JMC_GGDS_2);
			break;
		case "JMC_GGDS_3":
			dtc.setProtocol(ProtocolType.JMC_GGDS_3);
			break;
		case "JMC_GGDS_4":
			dtc.setProtocol(ProtocolType.JMC_GGDS_4);
			break;
		default:
			dtc.setProtocol(ProtocolType.GDS);
		}
	}

	/**
	 * Requires a module record for the DTC's node address and a non-null dtcModuleInfoList. Fields
	 * are copied from the DTC first and then replaced by the translation helper's results, so
	 * getTranslatedValues must run before its getters are read.
	 */
	private SortModuleTestData createSortModuleData(DTC dtc) {
		SortModuleTestData sortModule = new SortModuleTestData();
		ModuleNameNetworkType moduleAddressNetwork = moduleNameNetworkType.get(dtc.getNodeAddress());
		sortModule.setModule(moduleAddressNetwork.getModuleName());
		sortModule.setNetwork(moduleAddressNetwork.getNetworkType());
		sortModule.setPhysicalNetworkName(moduleAddressNetwork.getPhysicalNetworkName());
		sortModule.setTestType(dtc.getDescription());
		setDTCType(dtc, sortModule);
		String protocol = getProtocol(dtc);
		setDtcProtocol(moduleAddressNetwork.getModuleName(), dtcModuleInfoList, sortModule, protocol);
		sortModule.setDtcId(dtc.getDTCId());
		sortModule.setDtcNumber(selftestTranslation.getDTCNumberFromDTCValue(dtc.getDTCValue()));
		if (dtc.getDTCTransform().equalsIgnoreCase(Translator.getMessage("selftest.test.dtc.unknown"))) {
			sortModule.setSaeCode(dtc.getDTCTransform());
		} else {
			sortModule.setSaeCode(dtc.getDTCTransform().toUpperCase(Locale.US));
		}
		sortModule.setFailureType(dtc.getDTCFailureType());
		sortModule.setStatusByte(dtc.getDTCStatusBit());

		// B2000 gets the VW_GGDS category only under a fake connection, replacing the category
		// that setDtcProtocol set.
		if (dtc.getDTCTransform().equals("B2000")) {
			if (Common.checkFakeConnection()) {
				sortModule.setSpecificationCategory("VW_GGDS");
			}
		}

		DTCInfo dtcInfo = createDTCInfo(sortModule);
		selftestTranslation.getTranslatedValues(sortModule, dtcInfo, sortModule.getTestType());

		sortModule.setDescription(selftestTranslation.getDtcDescription());
		sortModule.setFailureType(selftestTranslation.getFailureTypeNumber());
		sortModule.setFailureTypeDescription(selftestTranslation.getFailureByteTranslation());
		sortModule.setStatusByte(selftestTranslation.getDtcStatusByteDesc());
		sortModule.setStatusByteDescription(selftestTranslation.getStatusByteTranslation());

		sortModule.setTestCompletionStatus("Completed");

		List<ModuleTestCompletionStatus> moduleCompletionStatus = new ArrayList<>();
		moduleCompletionStatus
				.add(new ModuleTestCompletionStatus(sortModule.getTestType(), sortModule.getTestCompletionStatus()));
		sortModule.setModuleTestCompletionStatus(moduleCompletionStatus);
		sortModule.setSnapshots(null);
		// The cleared label is added only when the DTC carries a timestamp; it is the fdt.cleared
		// message followed by the full month name, day and 12-hour time in the user's locale.
		if (dtc.getTimestamp() != null) {
			// Get User Locale
			final Locale userLocale = Translator.getLocale();
			final DateFormat formatter = new SimpleDateFormat("MMMMMMMMMM d - hh:mm aaa", userLocale);
			long milliSeconds = Long.parseLong(String.valueOf(System.currentTimeMillis()));
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(milliSeconds);
			sortModule.setClearedTimeStamp(
					Translator.getMessage("fdt.cleared") + " " + formatter.format(dtc.getTimestamp()));
		}

		return sortModule;
	}

	private DTCInfo createDTCInfo(SortModuleTestData sortModule) {
		DTCInfo dtcInfo = new DTCInfo();
		dtcInfo.setDtcNum(sortModule.getDtcNumber());
		dtcInfo.setFailureTypeCode(sortModule.getFailureTypeCode());
		return dtcInfo;

	}

	/**
	 * Each module entry with the same name overwrites protocol and category, so the last match
	 * wins; setSpecandProtocol runs whether or not any entry matched.
	 */
	private void setDtcProtocol(String moduleName, List<ModuleDTCInfo> dtcModuleInfoList, SortModuleTestData sortModule,
			String protocol) {
		for (ModuleDTCInfo moduleDTCInfo : dtcModuleInfoList) {
			if (moduleName.equals(moduleDTCInfo.getModule())) {
				sortModule.setProtocol(moduleDTCInfo.getProtocol());
				sortModule.setSpecificationCategory(moduleDTCInfo.getProtocol());
				setDTCFormat(sortModule, moduleDTCInfo.getModuleDtcList());

			}
		}

		setSpecandProtocol(sortModule, protocol);
	}

	private void setSpecandProtocol(SortModuleTestData sortModule, String protocol) {

		// The command fields are set before the command runs with this instance.
		sortModuleTestData = sortModule;
		this.protocol = protocol;
		SpecBasedProcessCommand specBasedProcessCommand = new SpecBasedProcessCommand(this, false, false, true);
		CommandUtil.invokeCommand(specBasedProcessCommand);
	}

	/**
	 * Stops at the first DtcList that yields a format; later lists are not consulted.
	 */
	private void setDTCFormat(SortModuleTestData sortModule, List<DtcList> moduleDtcList) {
		boolean isDtcFormat = false;
		for (DtcList dtcList : moduleDtcList) {
			if (dtcList.getDtcInfoList() != null) {
				isDtcFormat = getDtcFormat(sortModule, dtcList.getDtcInfoList());
			}
			if (isDtcFormat) {
				break;
			}
		}
	}

	/**
	 * The first DTCInfo whose DTC has an ID sets the format.
	 */
	private boolean getDtcFormat(SortModuleTestData sortModule, List<DTCInfo> dtcInfoList) {
		boolean isDtcFormat = false;
		for (DTCInfo dtcInfo : dtcInfoList) {
			if (dtcInfo.getDtc() != null && dtcInfo.getDtc().getId() != null) {
				sortModule.setDtcFormat(dtcInfo.getDtcFormat());
				isDtcFormat = true;
				break;
			}
		}
		return isDtcFormat;
	}

	/**
	 * Restores the test-type field that matches the DTC's description; any other description sets
	 * none.
	 */
	private void setDTCType(DTC dtc, SortModuleTestData sortModule) {
		if ("CONT".equals(dtc.getDescription())) {
			sortModule.setCmdtcTestType("CONT");
		} else if ("HISTORICAL".equals(dtc.getDescription())) {
			sortModule.setHistoricalTestType("HISTORICAL");
        } else if ("MODEA".equals(dtc.getDescription())) {
            sortModule.setModeATestType("MODEA");
        }

    }

	/**
	 * Enum to text for the command step. GGDS becomes GGDS, not the GGDS-14229 text that
	 * setProtocol accepts, and a null protocol throws.
	 */
	private String getProtocol(DTC dtc) {

		String protocol;
		switch (dtc.getProtocol()) {
		case GGDS:
			protocol = "GGDS";
			break;
		case GDS:
			protocol = "GDS";
			break;
		case VW_GGDS:
			protocol = "VW_GGDS";
			break;
		case VW_GGDS_2:
			protocol = "VW_GGDS_2";
			break;
		case JMC_GGDS:
			protocol = "JMC_GGDS";
			break;
		case JMC_GGDS_2:
			protocol = "JMC_GGDS_2";
			break;
		case JMC_GGDS_3:
			protocol = "JMC_GGDS_3";
			break;
		case JMC_GGDS_4:
			protocol = "JMC_GGDS_4";
			break;
		default:
			protocol = "UNKNOWN";
			break;
		}
		return protocol;
	}

	/**
	 * PERM DTCs need only a description; other types also need transform, status bit and failure
	 * type.
	 */
	private boolean checkDTCIsNotNull(DTC dtc) {
		if (dtc != null && ((dtc.getDtcType() != null && dtc.getDtcType().equals(DTCType.PERM))
				|| dtc.getDTCTransform() != null && dtc.getDTCStatusBit() != null
						&& dtc.getDTCFailureType() != null)
				&& dtc.getDescription() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Same as checkDTCIsNotNull without the failure type requirement.
	 */
	private boolean checkDTCIsNotNullForJMC(DTC dtc) {
		if (dtc != null && ((dtc.getDtcType() != null && dtc.getDtcType().equals(DTCType.PERM))
				|| dtc.getDTCTransform() != null && dtc.getDTCStatusBit() != null) && dtc.getDescription() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Requires SAE code, status byte, failure type and a non-empty DTC ID.
	 */
	private boolean checkCurrentDTCIsNotNull(SortModuleTestData currentModule) {
		if (currentModule != null && currentModule.getSaeCode() != null && currentModule.getStatusByte() != null
				&& currentModule.getFailureType() != null && (currentModule.getDtcId() != null
						&& !(currentModule.getDtcId().isEmpty()))) {
			return true;
		}
		return false;
	}

	/**
	 * Same as checkCurrentDTCIsNotNull without the failure type requirement.
	 */
	private boolean checkCurrentDTCIsNotNullForJMC(SortModuleTestData currentModule) {
		if (currentModule != null && currentModule.getSaeCode() != null && currentModule.getStatusByte() != null
				&& (currentModule.getDtcId() != null && !(currentModule.getDtcId().isEmpty()))) {
			return true;
		}
		return false;
	}

	/**
	 * Must be called before cleared rows are built; the list is kept by reference.
	 */
	public void setSelectedModules(List<ModuleDTCInfo> dtcModuleInfoList) {
		this.dtcModuleInfoList = dtcModuleInfoList;

	}

}
