/*
 * Collects per-module network information into one combined result and hands it to the result
 * screen. Callers feed each module's values through loopingNetwork, which keeps one info entry per
 * module address in ecuInfo and records the address once in trackModules, in first-seen order.
 * finishSortNetwork rebuilds listCombined from those two lists and sets it on combinedAll, the
 * same object the result screen is built with, so it should run before passtoResultScreen for the
 * screen to see fresh data.
 */
package com.melbevan.fdt.application.network.configure;

import com.melbevan.fdt.application.network.NetworkImpl;
import com.melbevan.fdt.application.network.screens.ResultScreen;
import com.melbevan.fdt.hmi.network.CombinedNetworkTestData;
import com.melbevan.fdt.hmi.network.NetworkData;
import com.melbevan.fdt.hmi.network.NetworkInfoType;
import com.melbevan.fdt.hmi.network.NetworkTestData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * This Class takes care getting all the network information and updating the information in the result screen.
 * 
 */
public class GetInfoTypeData {
	private static final transient Logger LOG = LoggerFactory.getLogger(GetInfoTypeData.class);
	private List<NetworkTestData> ecuInfo = new ArrayList<NetworkTestData>();
	private List<NetworkTestData> listCombined = new ArrayList<NetworkTestData>();
	private CombinedNetworkTestData combinedAll = new CombinedNetworkTestData();
	private List<Integer> trackModules = new ArrayList<Integer>();
	private ResultScreen resultScreen = null;

	public void finishSortNetwork() {
		addToCombinedListNetwork(trackModules);
		combinedAll.setCombinedTests(listCombined);
	}

	public void passtoResultScreen(NetworkImpl networkImpl, boolean initializeScreen, boolean firstEcuModulesDone) {
		
		// resultScreen starts null, so the first call must pass initializeScreen true; passing
		// true again replaces the screen object, whose first showScreen starts a new display
		// thread.
		if (initializeScreen) {
			resultScreen = new ResultScreen(networkImpl, combinedAll);
		}
		resultScreen.showScreen(firstEcuModulesDone);
		LOG.debug("Finished Network");
	}

	public void loopingNetwork(String[] filter, Integer[] add, int ecuAddress, String infoTypeName) {

		List<NetworkData> networkData = new ArrayList<>();
		NetworkInfoType info = new NetworkInfoType();

		for (int i = 0; i < filter.length; i++) {
			NetworkData data = new NetworkData();
			data.setValue(filter[i]);
			// Additional values are copied only when the first one is non-null, and then add must
			// be at least as long as filter, since both are indexed by the same i.
			if (add[0] != null) {
				data.setAdditional(add[i]);
			}
			networkData.add(data);
		}
		info.setNetworkData(networkData);
		info.setInfoName(infoTypeName);
		addToModuleNetwork(ecuAddress, info);
		checkduplicatesList(trackModules, ecuAddress);

	}

	public void addToModuleNetwork(int ecuAddress, NetworkInfoType info) {
		NetworkTestData moduleTestData = new NetworkTestData();
		List<NetworkInfoType> moduleInfo = new ArrayList<>();

		moduleInfo.add(info);
		moduleTestData.setNetworkInfoType(moduleInfo);
		// Modules are keyed by upper-case hex of the address, e.g. 2016 becomes "7E0";
		// addToCombinedListNetwork matches on the same form.
		moduleTestData.setECUName(Integer.toHexString(ecuAddress).toUpperCase(Locale.ENGLISH));

		// One entry per module, the latest, so a retest shows the new result. The "complete"
		// marker of a pass does not replace the module's result.
		if (!"complete".equals(info.getInfoName())) {
			ecuInfo.removeIf(old -> old.getECUName().equals(moduleTestData.getECUName()));
		}
		ecuInfo.add(moduleTestData);
	}
	
	public void checkduplicatesList(List<Integer> modules, int address) {
		boolean found = false;
		for (int i = 0; i < modules.size(); i++) {
			if (modules.get(i) == address) {
				found = true;
			}
		}
		if (!found) {
			modules.add(address);
		}
	}

	public void addToCombinedListNetwork(List<Integer> modules) {

		// Rebuilt from scratch on each call, so repeated finishes add no duplicate entries.
		listCombined = new ArrayList<>();

		for (int i = 0; i < modules.size(); i++) {
			NetworkTestData ecu = new NetworkTestData();
			List<NetworkInfoType> infoType = new ArrayList<>();
			// Only the first ecuInfo entry for each module is taken, and only its first info type,
			// so each tracked module gives at most one combined entry and a module with no stored
			// entry is left out.
			for (NetworkTestData info : ecuInfo) {
				if (info.getECUName().equals(Integer.toHexString(modules.get(i)).toUpperCase(Locale.ENGLISH))) {
					infoType.add((info.getNetworkInfoType()).get(0));
					ecu.setNetworkInfoType(infoType);
					ecu.setECUName(info.getECUName());
					listCombined.add(ecu);
					break;
				}
			}
		}
	}
	

}
