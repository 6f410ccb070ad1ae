/*
 * Condenses a flat list of per-test DTC rows into one entry per distinct fault, then groups the
 * entries by module node address. createSortModuleTestDataJson drops MODE7 rows and keeps the
 * first row; for each later row it asks checkDataIsAddedToList whether the row folds into an
 * earlier entry. Folding goes through setModuleCompletionStatus and setData, which move test-type
 * slots, snapshots, real-time values, failure type and status byte into the surviving entry.
 * createData then turns each entry's filled slots into completion-status pairs and appends the
 * entry to dataMap, an instance map that keeps growing across calls on the same object.
 */
package com.melbevan.fdt.hmi.selftest.common;

import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfTestSessionSortModuleData {
	private static final Logger LOG = LoggerFactory.getLogger(SelfTestSessionSortModuleData.class);
	public static final String COMPLETED = "Completed";
	/**
	 * The size check runs before each add, so the list can reach 501 entries; the next unmerged
	 * row then logs and ends the loop, and any rows after it are dropped, even ones that could
	 * have merged.
	 */
	private static final int MAX_DATA_LIMIT = 500;
	/**
	 * Keyed by module node address; createData only appends, so after several calls this map holds
	 * entries from all of them.
	 */
	private Map<String, List<SortModuleTestData>> dataMap = new HashMap<>();
	
	public List<SortModuleTestData> createSortModuleTestDataJson(List<SortModuleTestData> sortModulesList) {
		List<SortModuleTestData> newSortModulesList = new ArrayList<>();
		for(SortModuleTestData sortModules : sortModulesList)
		{
			if("MODE7".equals(sortModules.getTestType()))
			{
				continue;
			}
			if(newSortModulesList.isEmpty())
			{
				// Merging the row into itself records its own test type in the matching slot,
				// which createData later turns into a status pair; the returned flag is ignored
				// here and at 266.
				setModuleCompletionStatus(sortModules,sortModules);
				newSortModulesList.add(sortModules);
				continue;
			}
			// A merged row is not added itself; its data now lives in the earlier entry.
			boolean addedToList =checkDataIsAddedToList(newSortModulesList,sortModules);
					
			if(addedToList)
			{
				continue;
			}
			else
			{
				setModuleCompletionStatus(sortModules,sortModules);
				if(newSortModulesList.size()>MAX_DATA_LIMIT)
				{
					LOG.info("Vehicle returned more DTCs than could be displayed - DTC size {} ", newSortModulesList.size());
					break;
				}
				newSortModulesList.add(sortModules);
			}
		}
		return createData(newSortModulesList);
	}

	// Merges the entry into a matching one already in the list; returns true if it was merged
	private boolean checkDataIsAddedToList(List<SortModuleTestData> newSortModulesList, SortModuleTestData sortModules) {
		boolean addedToList = false;
		for(SortModuleTestData newSortModule : newSortModulesList)
		{
			// Rows can match on two paths: Completed rows match on module, network and SAE code,
			// and non-Completed rows match only when both have the same status and empty codes.
			if(newSortModule.getModule().equals(sortModules.getModule()) 
					&& newSortModule.getPhysicalNetworkName().equals(sortModules.getPhysicalNetworkName()) 
					&& COMPLETED.equals(sortModules.getTestCompletionStatus()) 
					&& COMPLETED.equals(newSortModule.getTestCompletionStatus()))
			{
				if(sortModules.getSaeCode().isEmpty() && newSortModule.getSaeCode().isEmpty())
				{
					// A false result here (the entry's CONT slot is already taken) still ends the
					// search, so the caller appends the row as its own entry.
					addedToList = setModuleCompletionStatus(sortModules,newSortModule);
					break;
				}
				else if(sortModules.getSaeCode().equals(newSortModule.getSaeCode()))
				{
					// For unknown codes, equal text is not enough. A different DTC id skips this
					// entry, and the search goes on to later entries.
					if(sortModules.getSaeCode().equals("Unknown ID") 
							|| sortModules.getSaeCode().equals(Translator.getMessage("selftest.test.dtc.unknown")) )
					{
						if(!sortModules.getDtcId().equals(newSortModule.getDtcId()))
						{
							continue;
						}
					}
					// For this protocol, MODE2 and MODEA rows merge on an equal code alone, and
					// HISTORICAL and CONT rows also need an equal failure type; any other test
					// type falls through, and the search goes on.
					if("GGDS-14229".equals(sortModules.getProtocol())) {
						if(("MODE2".equals(sortModules.getTestType()) || "MODEA".equals(sortModules.getTestType()) )
								|| (("HISTORICAL".equals(sortModules.getTestType()) || "CONT".equals(sortModules.getTestType())) && sortModules.getFailureType().equals(newSortModule.getFailureType()) )){
							addedToList = setModuleCompletionStatus(sortModules,newSortModule);
							break;
						}
					}
					else
					{
						// Both arms merge, so for other protocols an equal code is enough.
						if( ("HISTORICAL".equals(sortModules.getTestType()) || "CONT".equals(sortModules.getTestType()))
								&& sortModules.getStatusByte().equals(newSortModule.getStatusByte()))
						{
							addedToList = setModuleCompletionStatus(sortModules,newSortModule);
							break;
						}
						else
						{
							addedToList = setModuleCompletionStatus(sortModules,newSortModule);
							break;
						}
					}
				}
			}
			else if(newSortModule.getModule().equals(sortModules.getModule()) 
					&& newSortModule.getPhysicalNetworkName().equals(sortModules.getPhysicalNetworkName()) 
					&& sortModules.getTestCompletionStatus().equals(newSortModule.getTestCompletionStatus()) 
					&& !COMPLETED.equals(sortModules.getTestCompletionStatus()) 
					&& !COMPLETED.equals(newSortModule.getTestCompletionStatus())
					&& sortModules.getSaeCode().isEmpty() && newSortModule.getSaeCode().isEmpty())
			{
				addedToList = setModuleCompletionStatus(sortModules,newSortModule);
				break;
			}
		}
		return addedToList;
	}

	private boolean setModuleCompletionStatus(SortModuleTestData sortModules, SortModuleTestData newSortModule) {
		// Example: HISTORICAL, CONT and CONT rows share one code. The first CONT fills the entry's
		// CONT slot; the second then returns false, so it becomes a separate entry.
		boolean cmdtcAdded = true;
		if("CONT".equals(sortModules.getTestType()) )
		{
			if("CONT".equals(newSortModule.getCmdtcTestType()))
			{
				cmdtcAdded= false;
			}	
		}
		if(cmdtcAdded)
		{
			setData(sortModules, newSortModule);
		}		
		return cmdtcAdded;
	}

	private void setData(SortModuleTestData sortModules, SortModuleTestData newSortModule) {
		
		setTestDesc(sortModules,newSortModule);
		
		// A CONT row merged into an entry that has no snapshots passes its snapshots over whole,
		// instead of appending them.
		if("CONT".equals(sortModules.getTestType()) && newSortModule.getSnapshots()==null &&sortModules.getSnapshots()!=null)
		{
			newSortModule.setSnapshots(sortModules.getSnapshots());
			setReatTimeData(newSortModule,sortModules);
		}
		else if((("MODE2".equals(sortModules.getTestType()) || "MODEA".equals(sortModules.getTestType()) ) && !sortModules.getFailureType().equals(newSortModule.getFailureType()) && newSortModule.getTestType() != null && newSortModule.getTestType().toUpperCase(Locale.US).startsWith("0X"))
				|| !sortModules.getStatusByte().equals(newSortModule.getStatusByte()))
		{
			setSnapShotTestData(sortModules,newSortModule);
			setReatTimeData(newSortModule,sortModules);
		}
		// Always runs, but it fills only the fields that are still empty on the surviving entry.
		setFailureAndStatusByte(sortModules,newSortModule);
	}

	private void setSnapShotTestData(SortModuleTestData sortModules,
			SortModuleTestData newSortModule) {
		List<SnapshotTestData> snapshotList = null;
		if(newSortModule.getSnapshots()==null)
		{
			snapshotList = new ArrayList<>();
		}
		else
		{
			snapshotList = newSortModule.getSnapshots();
		}
		// If the incoming row has no snapshots, the entry's snapshots are left unset, and a list
		// created above is never stored.
		if(sortModules.getSnapshots()!=null)
		{
			for (SnapshotTestData snapshotTestData :sortModules.getSnapshots()) {
				snapshotList.add(snapshotTestData);
			}
			newSortModule.setSnapshots(snapshotList);
		}
	}

	private void setReatTimeData(SortModuleTestData newSortModule,
			SortModuleTestData sortModules) {
		// Copies the real-time value and unit only when the descriptions match and the entry has
		// neither a unit nor a value.
		if(newSortModule.getSnapShotRealTimeDescription().equals(sortModules.getSnapShotRealTimeDescription()) )
		{
			if(newSortModule.getSnapShotRealTimeUnit().isEmpty() && newSortModule.getSnapShotRealTimeValue().isEmpty() )
			{
				newSortModule.setSnapShotRealTimeValue(sortModules.getSnapShotRealTimeValue());
				newSortModule.setSnapShotRealTimeUnit(sortModules.getSnapShotRealTimeUnit());
			}
		}
	}

	private void setFailureAndStatusByte(SortModuleTestData sortModules,
			SortModuleTestData newSortModule) {
		if(newSortModule.getFailureType().isEmpty() )
		{
			newSortModule.setFailureTypeDescription(sortModules.getFailureTypeDescription());
			newSortModule.setFailureType(sortModules.getFailureType());
			// Vehicle data is fetched each time a failure type is copied; for the two listed
			// manufacturers both fields are reset to empty, which undoes the copy.
			CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
			VehicleData vehicleData = commandInvoker.invoke(new GetVehicleData());
			VehicleManufacturer vehicleManufacturer = vehicleData.getVehicleManufacturer();
			if (vehicleManufacturer == VehicleManufacturer.VW || vehicleManufacturer == VehicleManufacturer.JMC) {
				newSortModule.setFailureTypeDescription("");
				newSortModule.setFailureType("");
			}
		}
		if(newSortModule.getStatusByte().isEmpty())
		{
			newSortModule.setStatusByte(sortModules.getStatusByte());
			newSortModule.setStatusByteDescription(sortModules.getStatusByteDescription());
		}
	}

	private void setTestDesc(SortModuleTestData sortModules, SortModuleTestData newSortModule) {
		// The 0X prefix is checked first, after uppercasing with Locale.US, so "0x1A" counts as
		// on-demand; an unrecognised test type sets no slot and so gets no status pair.
		if(sortModules.getTestType() != null && sortModules.getTestType().toUpperCase(Locale.US).startsWith("0X"))
		{
			newSortModule.setOnDemandTestType(sortModules.getTestType());
		}
		else if("CONT".equals(sortModules.getTestType()))
		{
			newSortModule.setCmdtcTestType(sortModules.getTestType());
		}
		else if("HISTORICAL".equals(sortModules.getTestType()))
		{
			newSortModule.setHistoricalTestType(sortModules.getTestType());
		}
		else if("MODE2".equals(sortModules.getTestType()))
		{
			newSortModule.setMode2TestType(sortModules.getTestType());
		}
		else if("MODEA".equals(sortModules.getTestType()))
		{
			newSortModule.setModeATestType(sortModules.getTestType());
		}
	}

	private List<SortModuleTestData> createData(List<SortModuleTestData> sortModulesList) {
		for(SortModuleTestData sortModules : sortModulesList)
		{
			// Pairs are added in the order on-demand, CONT, MODE2, MODEA, HISTORICAL, and each one
			// carries the entry's single completion status.
			List<ModuleTestCompletionStatus> testPresentForDtc=new ArrayList<>();
			if(!sortModules.getOnDemandTestType().isEmpty())
			{
				ModuleTestCompletionStatus moduleTestCompletionStatus = new ModuleTestCompletionStatus(sortModules.getOnDemandTestType(), sortModules.getTestCompletionStatus());
				testPresentForDtc.add(moduleTestCompletionStatus);
			}
			if(!sortModules.getCmdtcTestType().isEmpty())
			{
				ModuleTestCompletionStatus moduleTestCompletionStatus = new ModuleTestCompletionStatus(sortModules.getCmdtcTestType(), sortModules.getTestCompletionStatus());
				testPresentForDtc.add(moduleTestCompletionStatus);
			}
			if(!sortModules.getMode2TestType().isEmpty())
			{
				ModuleTestCompletionStatus moduleTestCompletionStatus = new ModuleTestCompletionStatus(sortModules.getMode2TestType(), sortModules.getTestCompletionStatus());
				testPresentForDtc.add(moduleTestCompletionStatus);
			}
			if(!sortModules.getModeATestType().isEmpty())
			{
				ModuleTestCompletionStatus moduleTestCompletionStatus = new ModuleTestCompletionStatus(sortModules.getModeATestType(), sortModules.getTestCompletionStatus());
				testPresentForDtc.add(moduleTestCompletionStatus);
			}
			if(!sortModules.getHistoricalTestType().isEmpty())
			{
				ModuleTestCompletionStatus moduleTestCompletionStatus = new ModuleTestCompletionStatus(sortModules.getHistoricalTestType(), sortModules.getTestCompletionStatus());
				testPresentForDtc.add(moduleTestCompletionStatus);
			}
			sortModules.setModuleTestCompletionStatus(testPresentForDtc);
			List<SortModuleTestData> list=new ArrayList<>();
			// A key mapped to null is treated as absent, so a fresh list replaces it.
			if(dataMap.containsKey(sortModules.getModuleNodeAddress())&& dataMap.get(sortModules.getModuleNodeAddress())!=null)
			{
				list=dataMap.get(sortModules.getModuleNodeAddress());
			}
			list.add(sortModules);
			dataMap.put(sortModules.getModuleNodeAddress(), list);
		}
		// Returns the same list it was given, with each entry's completion statuses now set.
		return sortModulesList;
	}

	public Map<String, List<SortModuleTestData>> getDataMap() {
		return dataMap;
	}
	
}
