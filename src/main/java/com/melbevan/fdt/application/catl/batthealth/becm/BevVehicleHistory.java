package com.melbevan.fdt.application.catl.batthealth.becm;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.fdt.application.catl.batthealth.CatlBattHealthImpl;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.AncillaryDidCollection;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.CatlAllArrays;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.ModuleData;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.ThermistorData;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CATLBECMAnalysisType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CellDataType;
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
 * The class communicates VH data which later is stored in Vehicle History (VH) to be viewed by Author.
 * <p>
 * And is responsible of declaring stored data in Author for Manual Mode.
 *
 */

public class BevVehicleHistory {

    /**
     * Logs the start and end of each store so a gap between them shows where the write to Vehicle
     * History stopped.
     */
    private static final Logger LOG = LoggerFactory.getLogger(BevVehicleHistory.class);

    /**
     * Used as the base class to store the CATL data in the vehicle history (VH) to be displayed to the user via Author.
     */
    private CATLBECMAnalysisType hevAnalysis = new CATLBECMAnalysisType();

    /**
     * Used as the base class to store the CATL service 31 response in the vehicle history (VH) to be displayed to the
     * user via Author.
     */
    private HEVBECMVehNegResponseAnalysisType hevbecmVehNegResponseAnalysis = new HEVBECMVehNegResponseAnalysisType();

    /**
     * Instance of CatlBattHealthImpl is used to create the result elements and to store them.
     */
    private CatlBattHealthImpl impl;

    /**
     * Constructor of this class.
     *
     * @param impl instance of CatlBattHealthImpl
     */
    public BevVehicleHistory(CatlBattHealthImpl impl) {
        // Every stored result goes through this instance's factory and storeResultData, so it must
        // be non-null before any write method is called.
        this.impl = impl;
    }

    /**
     * The method determines what data values of the current data and stores it into Vehicle History for viewing via
     * Author.
     *
     * @param moduleData The wrapper of cell and thermistor data for a given module.
     */
    public void writeVHIndivModuleInfoAndThermistor(ModuleData moduleData) {
        // create the empty objects needed to fill in before storing off in vh
        ModuleGroupingType moduleGroupingType = new ModuleGroupingType();

        // map the cell data
        for (IndvModuleCellData indvCell : moduleData.getModuleCell()) {
            // A new cell entry is made for each cell, so the groupings list the cells in the order
            // getModuleCell returns them.
            CellDataType cellType = new CellDataType();
            // set the values
            cellType.setCellNumber(BigInteger.valueOf(indvCell.getCellNumber()));
            cellType.setCellVolt(BigDecimal.valueOf(indvCell.getVoltage()));

            // add to the cellgroup type
            moduleGroupingType.getCellData().add(cellType);
        }

        // map the thermistor data
        for (ThermistorData thermistorData : moduleData.getThermistorData()) {
            ThermistorGroupingType thermGroup = new ThermistorGroupingType();
            // The thermistor number and value are copied as they stand, with no scaling or range
            // check.
            thermGroup.setThermistorNumber(BigInteger.valueOf(thermistorData.getThermNum()));
            thermGroup.setThermistorValue(BigDecimal.valueOf(thermistorData.getThermVal()));

            // add to the grouping
            moduleGroupingType.getThermistorGrouping().add(thermGroup);
        }

        // map the module grouping value the tier level
        moduleGroupingType.setTierLevel(BigInteger.valueOf(moduleData.getTierLevel()));

        // add the complete data to the parent type
        hevAnalysis.getModuleGrouping().add(moduleGroupingType);
    }

    /**
     * The method determines what data values of the current data Ancillary Dids for Manual Mode and stores it on Vehicle
     * History.
     *
     * @param didData The DID data to write to the Vehicle History
     */
    public void writeVHAncillaryDidData(List<AncillaryDidCollection> didData) {

        // Each DID becomes its own entry. Entries are appended to the one analysis object for this
        // instance and are never cleared, so a second call adds to what earlier calls wrote.
        for (AncillaryDidCollection didInfo : didData) {
            // create the type to set the data value on
            ModuleAncillaryDataType moduleAncillaryData = new ModuleAncillaryDataType();

            // starts to set the values for the type from where the value was retained
            moduleAncillaryData.setHEVBECMDidName(didInfo.getDidName());
            // The value is stored as a number and the unit is kept as a separate string next to
            // it.
            moduleAncillaryData.setHEVBECMDidValue(BigDecimal.valueOf(didInfo.getDidValue()));
            moduleAncillaryData.setHEVBECMDidUnit(didInfo.getUnit());

            // add the complete dtyp to parent type
            hevAnalysis.getModuleAncillaryData().add(moduleAncillaryData);
        }
    }

    /**
     * This method determines what data values of the current data needs to be stored in Vehicle History.
     *
     * @param allArrays - Helper class containing all the data stored in sequential fashion
     * @param moduleAndNumCells - Module and the number of cells organizational structute
     */
    public void writeVHHevAnalysis(CatlAllArrays allArrays, LinkedHashMap<Integer, Integer> moduleAndNumCells) {

        LOG.info("start storing vehicle history data");

        // stringbuilder of the order
        StringBuilder moduleOrder = new StringBuilder();
        // Key order is the LinkedHashMap insertion order, so the text follows the configured
        // module order. For example, keys 3, 1, 2 give "3,1,2", and an empty map gives "".
        Set<Integer> keys = moduleAndNumCells.keySet();
        int i = 0;
        for (Integer key : keys) {
            moduleOrder.append(key);
            // adds a comma unless this is the last key
            if ((++i) < keys.size()) {
                moduleOrder.append(",");
            }
        }
        hevAnalysis.setModuleOrder(moduleOrder.toString());

        // take min and max from the current data
        hevAnalysis.setMaxCellVolt(BigDecimal.valueOf(allArrays.getAllArraysHelper().getMaxCellVoltage()));
        // Min and max are taken from the helper's computed values, not from the groupings written
        // below.
        hevAnalysis.setMinCellVolt(BigDecimal.valueOf(allArrays.getAllArraysHelper().getMinCellVoltage()));

        // set the other values
        hevAnalysis.setNumberOfModules(BigInteger.valueOf(allArrays.getNumOfModules()));
        // Module and row counts come from allArrays and are not checked against the number of
        // groupings written.
        hevAnalysis.setNumberOfRows(BigInteger.valueOf(allArrays.getNumRows()));

        // Each combined test appends one module grouping, and the stored order follows the list
        // order. Groupings are never cleared, so calling this method twice on one instance stores
        // every module twice.
        for (int z = 0; z < allArrays.getCombinedTests().size(); z++) {
            // iterate the current data and write the data up to the vh arraylist
            writeVHIndivModuleInfoAndThermistor(allArrays.getCombinedTests().get(z));
        }

        // DID data must be appended before the element is created below, otherwise it would be
        // left out of the stored analysis.
        writeVHAncillaryDidData(allArrays.getDidCollect());

        // The list always holds exactly one element: the whole analysis for this instance.
        List<JAXBElement<? extends JAXBSerialisable>> bevResultsData = new ArrayList<>();
        bevResultsData.add(impl.getToolsFactoryInstance().createCATLBECMAnalysis(hevAnalysis));
        impl.storeResultData(bevResultsData);

        LOG.info("vh successfully stored data in vehicle history");
    }

    /**
     * This method determines what data values of the current data needs to be stored in Vehicle History for Author for
     * Service 31 Routines negative response.
     *
     * @param serviceNumber - The service number currently being used while error occurred
     * @param failureMessage - The failure message to store
     * @param nrcCode - The negative response code that was returned
     * @param moduleAddress - The address of the module that we were contacting
     */
    public void writeVHHEVVehNegResponseAnalysis(int serviceNumber, String failureMessage, String nrcCode,
            int moduleAddress) {

        LOG.info("start storing vehicle history data for service 31 routines  negative response");

        // set the negative response values
        hevbecmVehNegResponseAnalysis.setServiceNumber(Integer.toString(serviceNumber));
        // One response object is shared by all calls and its fields are overwritten each time, so
        // each store carries only the values of the latest call.
        hevbecmVehNegResponseAnalysis.setFailureMessage(failureMessage);
        hevbecmVehNegResponseAnalysis.setNRCCode(nrcCode);
        // The address is written in decimal, so 0x7E4 is stored as "2020".
        hevbecmVehNegResponseAnalysis.setModuleAddress(Integer.toString(moduleAddress));

        // store the data
        List<JAXBElement<? extends JAXBSerialisable>> bevResultsData = new ArrayList<>();
        // Every call stores a new element, even if the values have not changed since the last
        // call.
        bevResultsData.add(impl.getToolsFactoryInstance().createHEVBECMVehNegResponseAnalysis(
                hevbecmVehNegResponseAnalysis));
        impl.storeResultData(bevResultsData);

        LOG.info("vh data for negative response for service 31 successfully stored in db");
    }
}
