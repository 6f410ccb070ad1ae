/*
 * Builds vehicle-history records for battery-health results and hands each one to the injected
 * HighVoltageBattHealthprogrammingImpl for storage. The constructor creates three records: one
 * analysis record, one negative-response record and one service-completion record. They are kept
 * for the object's life. Each public write method fills one record, wraps it through the tools
 * factory, and passes a one-element list to storeResultData. writeVHHevAnalysis is the main path:
 * it sets summary fields, then calls the module and ancillary helpers, which append to lists
 * inside the same analysis record before it is stored. Nothing clears those lists, so writing the
 * analysis again on the same instance keeps adding to them.
 */
package com.melbevan.fdt.application.highvoltage.batthealth.becm;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.fdt.application.highvoltage.batthealth.HighVoltageBattHealthprogrammingImpl;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.AncillaryDidCollection;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.HVAllArrays;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.ModuleData;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.ThermistorData;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CellDataType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.HEVBECMAnalysisType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.HEVBECMServiceCompletionType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.HEVBECMVehNegResponseAnalysisType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ModuleAncillaryDataType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ModuleGroupingType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ThermistorGroupingType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HVBevVehicleHistory {
	
	private final static Logger LOG = LoggerFactory.getLogger(HVBevVehicleHistory.class);
	
	/**
	 * Shared by writeVHIndivModuleInfoAndThermistor, writeVHAncillaryDidData and
	 * writeVHHevAnalysis. The first two only append to it; only the third sends it to
	 * storeResultData, so their data is stored only when the third runs after them.
	 */
	private HEVBECMAnalysisType hevAnalysis;
	private HEVBECMVehNegResponseAnalysisType hevbecmVehNegResponseAnalysis;
	private HEVBECMServiceCompletionType hevbecmServiceCompletionType;
	private HighVoltageBattHealthprogrammingImpl impl;
	

	/**
	 * impl supplies both the JAXB tools factory and the storeResultData sink used by every write
	 * method.
	 */
	public HVBevVehicleHistory(HighVoltageBattHealthprogrammingImpl impl) {
		super();
		this.hevAnalysis = new HEVBECMAnalysisType();
		this.hevbecmVehNegResponseAnalysis = new HEVBECMVehNegResponseAnalysisType();
		this.hevbecmServiceCompletionType = new HEVBECMServiceCompletionType();
		this.impl = impl;
	}
	
	/**
	 * Turns one module into a ModuleGroupingType, with one CellDataType per cell and one
	 * ThermistorGroupingType per thermistor, in source order. It then appends that grouping to the
	 * analysis record without storing anything.
	 */
	public void writeVHIndivModuleInfoAndThermistor(ModuleData moduleData) {
		
		ModuleGroupingType moduleGroupingType = new ModuleGroupingType();
		
		//Data for each Cell Grouping
		for (IndvModuleCellData indvCell : moduleData.getModuleCell()) 	{
			CellDataType cellType = new CellDataType();
			cellType.setCellNumber(BigInteger.valueOf(indvCell.getCellNumber()));
			cellType.setCellVolt(BigDecimal.valueOf(indvCell.getVoltage()));
			cellType.setCellCapacity(BigDecimal.valueOf(indvCell.getCapacity()));
			moduleGroupingType.getCellData().add(cellType);
		}
		//Data for each Thermistor Grouping
		for (ThermistorData thermistorData : moduleData.getThermistorData()) {
			ThermistorGroupingType thermGroup = new ThermistorGroupingType();
			thermGroup.setThermistorNumber(BigInteger.valueOf(thermistorData.getThermNum()));
			thermGroup.setThermistorValue(BigDecimal.valueOf(thermistorData.getThermVal()));
			moduleGroupingType.getThermistorGrouping().add(thermGroup);
		}
		
		// Every grouping gets tier level 0; nothing here sets another value.
		moduleGroupingType.setTierLevel(BigInteger.valueOf(0));
		
		//Data for Individual Module Grouping.
		hevAnalysis.getModuleGrouping().add(moduleGroupingType);
	}
	
/**
 * Adds one ModuleAncillaryDataType per DID entry, keeping name, value and unit together in list
 * order; an empty list adds nothing.
 */
public void writeVHAncillaryDidData(List<AncillaryDidCollection> didData) {

		for (AncillaryDidCollection didInfo : didData) {
			ModuleAncillaryDataType moduleAncillaryData = new ModuleAncillaryDataType();
			moduleAncillaryData.setHEVBECMDidName(didInfo.getDidName());
			moduleAncillaryData.setHEVBECMDidValue(BigDecimal.valueOf(didInfo.getDidValue()));
			moduleAncillaryData.setHEVBECMDidUnit(didInfo.getUnit());

			hevAnalysis.getModuleAncillaryData().add(moduleAncillaryData);
		}
	}
	
	/**
	 * Only the keys of moduleAndNumCells are read here; the cell counts are not used. Because it
	 * is a LinkedHashMap, insertion order decides the module order string.
	 */
	public void writeVHHevAnalysis(HVAllArrays allArrays, LinkedHashMap<Integer, Integer> moduleAndNumCells) {
		
		LOG.info("start storing vehicle history data");
		
		StringBuilder moduleOrder = new StringBuilder();
		
		Set<Integer> keys = moduleAndNumCells.keySet();
		
		// i counts keys already appended, and a comma follows only while i is below the key count.
		// So keys 3, 1, 2 give "3,1,2" with no trailing comma, and an empty map gives an empty
		// string.
		int i = 0;
		for(Integer key: keys){
			moduleOrder.append(key);
			i++;
			if(i<keys.size()){				
			moduleOrder.append(",");
			}
		}
		
		hevAnalysis.setModuleOrder(moduleOrder.toString());
		
		// Plain string concatenation of rows then modules, so 12 rows and 8 modules give "12,8".
		hevAnalysis.setModuleRowsColumns(allArrays.getNumRows() + "," + allArrays.getNumOfModules());
		hevAnalysis.setXmbChecksum(allArrays.getAllArraysHelper().getChecksum());
		hevAnalysis.setMaxCellVolt(BigDecimal.valueOf(allArrays.getAllArraysHelper().getMaxCellVoltage()));
		hevAnalysis.setMinCellVolt(BigDecimal.valueOf(allArrays.getAllArraysHelper().getMinCellVoltage()));
		
		// Each combined test becomes one module grouping, in list order. These and the DID entries
		// must be added before the record is handed to the factory below.
		for (int z = 0; z < allArrays.getCombinedTests().size(); z++) {
			
			writeVHIndivModuleInfoAndThermistor(allArrays.getCombinedTests().get(z));
		}		
		
		writeVHAncillaryDidData(allArrays.getDidCollect());
		
		// storeResultData takes a list; here it holds just the one analysis element.
		List<JAXBElement<? extends JAXBSerialisable>> bevResultsData = new ArrayList<>();			
		bevResultsData.add(impl.getToolsFactoryInstance().createHEVBECMAnalysis(hevAnalysis));
		impl.storeResultData(bevResultsData);
		
		LOG.info("vh successfully stored data in vehicle history");
		
	}
	
	/**
	 * Reuses the single negative-response record, overwriting all four fields on each call.
	 * Service number and module address are stored as decimal strings, so a serviceNumber of 49 is
	 * stored as "49".
	 */
	public void writeVHHEVVehNegResponseAnalysis(int serviceNumber, String failureMessage, String nrcCode, int moduleAddress) {
		LOG.info("start storing vehicle history data for service 31 routines  negative response");
		
		hevbecmVehNegResponseAnalysis.setServiceNumber(Integer.toString(serviceNumber));
		hevbecmVehNegResponseAnalysis.setFailureMessage(failureMessage);
		hevbecmVehNegResponseAnalysis.setNRCCode(nrcCode);
		hevbecmVehNegResponseAnalysis.setModuleAddress(Integer.toString(moduleAddress));
		
		List<JAXBElement<? extends JAXBSerialisable>> bevResultsData = new ArrayList<>();
		bevResultsData.add(impl.getToolsFactoryInstance().createHEVBECMVehNegResponseAnalysis(hevbecmVehNegResponseAnalysis));
		impl.storeResultData(bevResultsData);
		

		LOG.info("vh data for negative response for service 31 successfully stored in db");
	}
	
	/**
	 * Overwrites the text of the one service-completion record, then stores it the same way as the
	 * other records.
	 */
	public void writeVHHEVBECMServiceCompletionType(String serviceCompletion) {
		LOG.info("start storing vehicle history data : HEVBECMServiceCompletionType");
		
		hevbecmServiceCompletionType.setServiceCompletion(serviceCompletion);
		
		List<JAXBElement<? extends JAXBSerialisable>> bevServiceCompletionResultsData = new ArrayList<>();
		bevServiceCompletionResultsData.add(impl.getToolsFactoryInstance().createHEVBECMServiceCompletion(hevbecmServiceCompletionType));
		impl.storeResultData(bevServiceCompletionResultsData);

		LOG.info("vh successfully stored data in vehicle history : HEVBECMServiceCompletionType");
	}
}
