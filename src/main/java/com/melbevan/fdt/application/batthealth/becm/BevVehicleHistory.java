/*
 * Collects BEV battery analysis results and hands them to BattHealthImpl.storeResultData, which
 * stores them in Vehicle History. writeVHHevAnalysis is the main path. It first sets summary
 * values on the shared hevAnalysis object from AllArrays and the module order. It then adds one
 * module grouping for each combined test, then the ancillary DID rows. Finally it wraps the object
 * in a JAXB element from the impl's tools factory and stores it. Negative-response and
 * service-completion records are separate, each kept in its own reused field and stored right
 * away. The lists inside hevAnalysis are never cleared, so repeated calls on one instance keep
 * adding to them.
 */
package com.melbevan.fdt.application.batthealth.becm;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.hmi.complextools.healthbatt.AllArrays;
import com.melbevan.fdt.hmi.complextools.healthbatt.AncillaryDidCollection;
import com.melbevan.fdt.hmi.complextools.healthbatt.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.healthbatt.ModuleData;
import com.melbevan.fdt.hmi.complextools.healthbatt.ThermistorData;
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

/**
 * This class is used to write BEV battery data into Vehicle History.
 */
public class BevVehicleHistory {

    private static final Logger LOG = LoggerFactory.getLogger(BevVehicleHistory.class);
    /**
     * This single object is shared by every write method for the analysis record, so its lists
     * grow with each call on this instance.
     */
    private HEVBECMAnalysisType hevAnalysis = new HEVBECMAnalysisType();
    /**
     * Reused on every call: the scalar values are overwritten each time, and the same object is
     * stored again.
     */
    private HEVBECMVehNegResponseAnalysisType hevbecmVehNegResponseAnalysis = new HEVBECMVehNegResponseAnalysisType();
    private HEVBECMServiceCompletionType hevbecmServiceCompletionType = new HEVBECMServiceCompletionType();
    private BattHealthImpl impl;

    /**
     * Constructor that set battHealth impl
     *
     * @param impl
     */
    public BevVehicleHistory(BattHealthImpl impl) {
        this.impl = impl;
    }

    /**
     * Store individual module data for each cell data and store the thermistor data
     *
     * @param moduleData
     */
    public void writeVHIndivModuleInfoAndThermistor(ModuleData moduleData) {
        // One grouping per module, holding all of that module's cells and thermistors plus its
        // tier level.
        ModuleGroupingType moduleGroupingType = new ModuleGroupingType();
        CellDataType cellType;
        ThermistorGroupingType thermGroup;
        // Loop for cell module
        for (IndvModuleCellData indvCell : moduleData.getModuleCell()) {
            // A new object is made for each cell, so the entries added to the list never share
            // state.
            cellType = new CellDataType();
            cellType.setCellNumber(BigInteger.valueOf(indvCell.getCellNumber()));
            cellType.setCellStateOfCharge(BigDecimal.valueOf(indvCell.getStateOfCharge()));
            cellType.setCellVolt(BigDecimal.valueOf(indvCell.getVoltage()));
            cellType.setCellCapacity(BigDecimal.valueOf(indvCell.getCapacity()));
            // list<CellDataType>
            moduleGroupingType.getCellData()
                    .add(cellType);
        }
        // Loop for thermistor values
        for (ThermistorData thermistorData : moduleData.getThermistorData()) {
            thermGroup = new ThermistorGroupingType();
            thermGroup.setThermistorNumber(BigInteger.valueOf(thermistorData.getThermNum()));
            thermGroup.setThermistorValue(BigDecimal.valueOf(thermistorData.getThermVal()));
            // list<ThermistorGroupingType>
            moduleGroupingType.getThermistorGrouping()
                    .add(thermGroup);
        }
        // The finished grouping is appended to the shared analysis, so groupings appear in the
        // order the caller passes modules in.
        moduleGroupingType.setTierLevel(BigInteger.valueOf(moduleData.getTierLevel()));
        hevAnalysis.getModuleGrouping()
                .add(moduleGroupingType);
    }

    /**
     * Add ancillary data for each ancillary did value to the hev analysis
     *
     * @param didData
     */

    public void writeVHAncillaryDidData(List<AncillaryDidCollection> didData) {
        ModuleAncillaryDataType moduleAncillaryData;
        // An empty list adds nothing. A null list throws a NullPointerException from the enhanced
        // for loop.
        for (AncillaryDidCollection didInfo : didData) {
            // A new entry is made for each DID, so no two rows share state.
            moduleAncillaryData = new ModuleAncillaryDataType();
            moduleAncillaryData.setHEVBECMDidName(didInfo.getDidName());
            moduleAncillaryData.setHEVBECMDidValue(BigDecimal.valueOf(didInfo.getDidValue()));
            moduleAncillaryData.setHEVBECMDidUnit(didInfo.getUnit());

            hevAnalysis.getModuleAncillaryData()
                    .add(moduleAncillaryData);
        }
    }

    /**
     * Store hev analysis.
     *
     * @param allArrays         the all arrays
     * @param moduleAndNumCells the modules in order, mapped to their number of cells
     */
    public void writeVHHevAnalysis(AllArrays allArrays, LinkedHashMap<Integer, Integer> moduleAndNumCells) {

        LOG.info("start storing vehicle history data");

        // Only the map keys are written; the cell counts are not used here. Keys come out in
        // insertion order, so keys 3, 1, 2 give "3,1,2".
        StringBuilder moduleOrder = new StringBuilder();
        Set<Integer> keys = moduleAndNumCells.keySet();

        int i = 0;
        for (Integer key : keys) {
            moduleOrder.append(key);
            i++;
            // A comma is added only between keys: after the last key, i equals the size and no
            // comma follows. An empty map gives "".
            if (i < keys.size()) {
                moduleOrder.append(",");
            }
        }
        hevAnalysis.setModuleOrder(moduleOrder.toString());
        // Written as "rows,modules". For example, 8 rows and 12 modules give "8,12".
        hevAnalysis.setModuleRowsColumns(allArrays.getNumRows() + "," + allArrays.getNumOfModules());
        hevAnalysis.setXmbChecksum(allArrays.getChecksum());
        hevAnalysis.setMaxCellVolt(BigDecimal.valueOf(allArrays.getMaxCellVoltage()));
        hevAnalysis.setMinCellVolt(BigDecimal.valueOf(allArrays.getMinCellVoltage()));
        hevAnalysis.setExcludedData(allArrays.getExcludedModules());
        hevAnalysis.setIncludedData(allArrays.getIncludedModules());

        // get data from combined test for individual cell data and thermistor data
        for (int z = 0; z < allArrays.getCombinedTests()
                .size(); z++) {
            // Each combined test adds one module grouping to hevAnalysis before the ancillary data
            // and the store step run.
            writeVHIndivModuleInfoAndThermistor(allArrays.getCombinedTests()
                    .get(z));
        }
        //get data for last step ancillary did data
        writeVHAncillaryDidData(allArrays.getDidCollect());
        // set bevresults data
        List<JAXBElement<? extends JAXBSerialisable>> bevResultsData = new ArrayList<JAXBElement<? extends JAXBSerialisable>>();
        // The factory wraps the whole accumulated analysis as one JAXB element, and that element
        // is the only entry in the list.
        bevResultsData.add(impl.getToolsFactoryInstance()
                .createHEVBECMAnalysis(hevAnalysis));
        // vehicle history method
        impl.storeResultData(bevResultsData);
        LOG.info("vh successfully stored data in vehicle history");
    }

    /**
     * Store data for service 31 when there is a vehicle negative response
     *
     * @param serviceNumber
     * @param failureMessage
     * @param nrcCode
     * @param moduleAddress
     */
    public void writeVHHEVVehNegResponseAnalysis(int serviceNumber, String failureMessage, String nrcCode, int moduleAddress) {

        LOG.info("start storing vehicle history data for service 31 routines  negative response");

        // Integer.toString gives decimal digits, so a caller passing 0x31 stores "49".
        hevbecmVehNegResponseAnalysis.setServiceNumber(Integer.toString(serviceNumber));
        hevbecmVehNegResponseAnalysis.setFailureMessage(failureMessage);
        hevbecmVehNegResponseAnalysis.setNRCCode(nrcCode);
        // The address is also stored as a decimal string, in the same way as the service number.
        hevbecmVehNegResponseAnalysis.setModuleAddress(Integer.toString(moduleAddress));

        // set bevresults data for negative response
        List<JAXBElement<? extends JAXBSerialisable>> bevResultsData = new ArrayList<JAXBElement<? extends JAXBSerialisable>>();
        // Wraps the same reused object, which by now holds the values just set, as the only entry
        // in the list passed to storeResultData.
        bevResultsData.add(impl.getToolsFactoryInstance()
                .createHEVBECMVehNegResponseAnalysis(hevbecmVehNegResponseAnalysis));
        // vehicle history method
        impl.storeResultData(bevResultsData);
        LOG.info("vh data for negative response for service 31 successfully stored in db");
    }

    /**
     * Store data at the end of every service cycle
     *
     * @param serviceCompletion
     */
    public void writeVHHEVBECMServiceCompletionType(String serviceCompletion) {

        LOG.info("start storing vehicle history data : HEVBECMServiceCompletionType");

        // Overwrites any earlier completion value on the reused object before it is wrapped and
        // stored.
        hevbecmServiceCompletionType.setServiceCompletion(serviceCompletion);
        // set bevresults data

        List<JAXBElement<? extends JAXBSerialisable>> bevServiceCompletionResultsData = new ArrayList<JAXBElement<? extends JAXBSerialisable>>();
        bevServiceCompletionResultsData.add(impl.getToolsFactoryInstance()
                .createHEVBECMServiceCompletion(hevbecmServiceCompletionType));
        // vehicle history method
        impl.storeResultData(bevServiceCompletionResultsData);
        LOG.info("vh successfully stored data in vehicle history : HEVBECMServiceCompletionType");
    }
}
