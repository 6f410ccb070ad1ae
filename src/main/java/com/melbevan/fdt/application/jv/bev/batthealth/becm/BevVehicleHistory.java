/*
 * Turns battery-health results into JAXB beans and hands them to
 * JVBevBattHealthImpl.storeResultData for vehicle history. Three beans are created once per
 * instance and reused: one for the full analysis, one for a routine negative response and one for
 * a service completion message. writeVHHevAnalysis fills the analysis header, then calls the
 * module and ancillary writers, which append into that same bean's lists, and only then wraps and
 * stores it. The other two writers each set their own bean's fields and store it at once.
 */
package com.melbevan.fdt.application.jv.bev.batthealth.becm;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.fdt.application.jv.bev.batthealth.JVBevBattHealthImpl;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.AncillaryDidCollection;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.JVBevAllArrays;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.ModuleData;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.ThermistorData;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CellDataType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.HEVBECMServiceCompletionType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.HEVBECMVehNegResponseAnalysisType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.JVBECMAnalysisType;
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
 * This class is used to store all the data in vehicle history
 *
 */
public class BevVehicleHistory {

    private static final Logger LOG = LoggerFactory.getLogger(BevVehicleHistory.class);
    private JVBECMAnalysisType jvbecmAnalysis;
    private HEVBECMVehNegResponseAnalysisType jvbecmVehNegResponseAnalysis;
    private HEVBECMServiceCompletionType jvbecmServiceCompletionType;
    /**
     * The negative-response record gets this address through Integer.toString, so it is written in
     * decimal form, not hex.
     */
    private static final int BECMA_NODE_ADDRESS = 0x17FC007B;
    private JVBevBattHealthImpl impl;

    public BevVehicleHistory(JVBevBattHealthImpl impl) {
        // The beans are built once here and reused on every write, so list fields in the analysis
        // bean keep entries added by earlier calls on the same instance, and scalar fields are
        // overwritten.
        this.jvbecmAnalysis = new JVBECMAnalysisType();
        this.jvbecmVehNegResponseAnalysis = new HEVBECMVehNegResponseAnalysisType();
        this.jvbecmServiceCompletionType = new HEVBECMServiceCompletionType();
        this.impl = impl;
    }

    /**
     * This method is used to store all the data in vehicle history
     *
     * @param allArrays
     * @param moduleAndNumCells
     */
    public void writeVHHevAnalysis(JVBevAllArrays allArrays, LinkedHashMap<Integer, Integer> moduleAndNumCells) {
        LOG.info("start storing vehicle history data");
        // Builds a comma-separated list of module keys in the map's insertion order, which
        // LinkedHashMap keeps: keys 3, 1, 2 give "3,1,2", and an empty map gives "". The counter
        // stops a comma after the last key.
        StringBuilder moduleOrder = new StringBuilder();
        int i = 0;
        Set<Integer> keys = moduleAndNumCells.keySet();
        for (Integer key : keys) {
            moduleOrder.append(key);
            i++;
            if (i < keys.size()) {
                moduleOrder.append(",");
            }
        }
        this.jvbecmAnalysis.setModuleOrder(moduleOrder.toString());
        // Rows come before modules, so 2 rows of 8 modules is written as "2,8".
        this.jvbecmAnalysis.setModuleRowsColumns(allArrays.getNumRows() + "," + allArrays.getNumOfModules());
        this.jvbecmAnalysis.setXmbChecksum(allArrays.getAllArraysHelper().getChecksum());
        this.jvbecmAnalysis.setMaxCellVolt(BigDecimal.valueOf(allArrays.getAllArraysHelper().getMaxCellVoltage()));
        this.jvbecmAnalysis.setMinCellVolt(BigDecimal.valueOf(allArrays.getAllArraysHelper().getMinCellVoltage()));
        this.jvbecmAnalysis.setNumberOfModules(BigInteger.valueOf(allArrays.getNumOfModules()));
        this.jvbecmAnalysis.setNumberOfRows(BigInteger.valueOf(allArrays.getNumRows()));
        this.jvbecmAnalysis.setTypeOfRead("DID read");

        // Each combined test adds one module grouping, in list order, to the shared bean; this
        // must happen before the wrap below, or the groupings would not be in the stored record.
        for (int z = 0; z < allArrays.getCombinedTests().size(); z++) {
            writeVHIndivModuleInfoAndThermistor(allArrays.getCombinedTests().get(z));
        }

        writeVHAncillaryDidData(allArrays.getDidCollect());

        // The filled analysis is wrapped through the tools factory and stored as a one-element
        // list.
        List<JAXBElement<? extends JAXBSerialisable>> bevResultsData = new ArrayList<>();
        bevResultsData.add(impl.getToolsFactoryInstance().createJVBECMAnalysis(this.jvbecmAnalysis));
        impl.storeResultData(bevResultsData);

        LOG.info("vh successfully stored data in vehicle history");
    }

    /**
     * This method is used to store the individual module data
     *
     * @param moduleData
     */
    public void writeVHIndivModuleInfoAndThermistor(ModuleData moduleData) {
        // Builds one grouping of cell voltages, thermistor readings and tier level and appends it
        // to the shared analysis bean. Nothing is stored here, so a direct call only reaches
        // history when writeVHHevAnalysis next stores the bean. Empty cell and thermistor lists
        // give a grouping holding just the tier.
        ModuleGroupingType moduleGroupingType = new ModuleGroupingType();
        CellDataType cellType;
        ThermistorGroupingType thermGroup;
        for (IndvModuleCellData indvCell : moduleData.getModuleCell()) {
            // A new bean per cell keeps each list entry distinct; reusing one would add the same
            // object repeatedly.
            cellType = new CellDataType();
            cellType.setCellNumber(BigInteger.valueOf(indvCell.getCellNumber()));
            cellType.setCellVolt(BigDecimal.valueOf(indvCell.getVoltage()));
            moduleGroupingType.getCellData().add(cellType);
        }

        for (ThermistorData thermistorData : moduleData.getThermistorData()) {
            thermGroup = new ThermistorGroupingType();
            thermGroup.setThermistorNumber(BigInteger.valueOf(thermistorData.getThermNum()));
            thermGroup.setThermistorValue(BigDecimal.valueOf(thermistorData.getThermVal()));
            moduleGroupingType.getThermistorGrouping().add(thermGroup);
        }

        moduleGroupingType.setTierLevel(BigInteger.valueOf(moduleData.getTierLevel()));
        this.jvbecmAnalysis.getModuleGrouping().add(moduleGroupingType);
    }

    /**
     * This method is used to store the ancillary DID data
     *
     * @param didData
     */
    public void writeVHAncillaryDidData(List<AncillaryDidCollection> didData) {
        // Each DID becomes one ancillary entry in list order on the shared bean; an empty list
        // adds nothing, and nothing is stored until writeVHHevAnalysis runs.
        for (AncillaryDidCollection didInfo : didData) {
            ModuleAncillaryDataType moduleAncillaryData = new ModuleAncillaryDataType();
            moduleAncillaryData.setHEVBECMDidName(didInfo.getDidName());
            moduleAncillaryData.setHEVBECMDidValue(BigDecimal.valueOf(didInfo.getDidValue()));
            moduleAncillaryData.setHEVBECMDidUnit(didInfo.getUnit());
            this.jvbecmAnalysis.getModuleAncillaryData().add(moduleAncillaryData);
        }
    }

    /**
     * This method is used to store service 31 routine negative response to
     * vehicle history
     *
     * @param serviceNumber
     * @param failureMessage
     * @param nrcCode
     * @param didId
     */
    public void writeVHJVVehNegResponseAnalysis(int serviceNumber, final String failureMessage,
            final String nrcCode, int didId) {
        LOG.info("start storing vehicle history data for service 31 routines  negative response");
        // The service number is written in decimal, so 49 becomes "49".
        this.jvbecmVehNegResponseAnalysis.setServiceNumber(Integer.toString(serviceNumber));
        // The DID id is appended straight after the message with no separator, in decimal:
        // "Routine failed " and 4660 give "Routine failed 4660".
        this.jvbecmVehNegResponseAnalysis.setFailureMessage(failureMessage + didId);
        this.jvbecmVehNegResponseAnalysis.setNRCCode(nrcCode);
        this.jvbecmVehNegResponseAnalysis.setModuleAddress(Integer.toString(BECMA_NODE_ADDRESS));

        List<JAXBElement<? extends JAXBSerialisable>> bevResultsData = new ArrayList<>();

        // Stored at once. The same bean is reused, so a later call overwrites all four fields
        // before storing again.
        bevResultsData.add(impl.getToolsFactoryInstance().createHEVBECMVehNegResponseAnalysis(this.jvbecmVehNegResponseAnalysis));
        impl.storeResultData(bevResultsData);
        LOG.info("vh data for negative response for service 31 successfully stored in db");
    }
    
    /**
     * This method is used to store the service completion status in vehicle history.
     * 
     * @param serviceCompletion
     */
    public void writeVHJVBECMServiceCompletionType(String serviceCompletion) {
        LOG.info("start storing vehicle history data : JVBECMServiceCompletionType");
        // Stored straight away, reusing one bean whose single field each call overwrites.
        this.jvbecmServiceCompletionType.setServiceCompletion(serviceCompletion);
        List<JAXBElement<? extends JAXBSerialisable>> bevServiceCompletionResultsData = new ArrayList<>();
        bevServiceCompletionResultsData.add(impl.getToolsFactoryInstance().createHEVBECMServiceCompletion(this.jvbecmServiceCompletionType));
        impl.storeResultData(bevServiceCompletionResultsData);
        LOG.info("vh successfully stored data in vehicle history : JVBECMServiceCompletionType");
    }

}
