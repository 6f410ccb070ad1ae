/*
 * Declares filtering of per-key lists of SortModuleTestData, alone or against current DTCs per
 * key, and building one DTC from an entry and an existing list.
 */
package com.melbevan.fdt.hmi.selftest.common;

import com.melbevan.etis.vehicle.beans.evis.DTC;

import java.util.List;
import java.util.Map;

public interface DTCCriteria {

	Map<String, List<SortModuleTestData>> filterDTCData(
			Map<String, List<SortModuleTestData>> dtcTestData);

	List<SortModuleTestData> filterDTCDataWithCurrentDTCData(
			Map<String, List<DTC>> currentDtcs,
			Map<String, List<SortModuleTestData>> dtcTestData);

	DTC createDTC(SortModuleTestData object, List<DTC> listofDTC);
}
