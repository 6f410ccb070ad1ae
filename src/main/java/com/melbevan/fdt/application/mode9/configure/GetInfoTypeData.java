/*
 * Gathers decoded Mode 9 info-type values for each ECU address from 2024 to 2031, then hands the
 * combined result to a result screen and a feedback log. Each address has its own list of
 * Mode9InfoType and its own Mode9TestData. looping filters one set of raw values into an info
 * type, and addToModule either merges it into an entry with the same name or appends it. looping
 * also records the address once in trackModules. finishSort must run after the last looping call:
 * it builds listCombined in ascending address order and places it in combinedAll, which
 * getcombinedAll, passtoResultScreen and writeM9Logging all read.
 */
package com.melbevan.fdt.application.mode9.configure;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.fdt.application.mode9.Mode9Impl;
import com.melbevan.fdt.application.mode9.screens.ResultScreen;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.mode9.CombinedMode9TestData;
import com.melbevan.fdt.hmi.mode9.Mode9Data;
import com.melbevan.fdt.hmi.mode9.Mode9InfoType;
import com.melbevan.fdt.hmi.mode9.Mode9TestData;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IPTElementType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IPTElementsType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Mode9AdditionalModulesType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Mode9DataType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Mode9ModuleDataType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will create Mode9InfoType objects and Mode9TestData objects required for testing
 */
public class GetInfoTypeData {

    private static final transient Logger LOG = LoggerFactory.getLogger(GetInfoTypeData.class);

    //To add InfoType information to the correct Mode9TestData object
    private final List<Mode9InfoType> pcmInfo = new ArrayList<Mode9InfoType>();
    /**
     * Each info list is paired with the test data object below it; after every change to the list,
     * addToModule passes that list back to its test data object.
     */
    private final Mode9TestData pcm = new Mode9TestData();
    private final List<Mode9InfoType> tcmInfo = new ArrayList<Mode9InfoType>();
    private final Mode9TestData tcm = new Mode9TestData();
    private final List<Mode9InfoType> sobdmInfo = new ArrayList<Mode9InfoType>();
    private final Mode9TestData sobdm = new Mode9TestData();
    private final List<Mode9InfoType> sobdmdInfo = new ArrayList<Mode9InfoType>();
    private final Mode9TestData sobdmd = new Mode9TestData();
    private final List<Mode9InfoType> becmInfo = new ArrayList<Mode9InfoType>();
    private final Mode9TestData becm = new Mode9TestData();
    private final List<Mode9InfoType> afcmInfo = new ArrayList<Mode9InfoType>();
    private final Mode9TestData afcm = new Mode9TestData();
    private final List<Mode9InfoType> sobdmcInfo = new ArrayList<Mode9InfoType>();
    private final Mode9TestData sobdmc = new Mode9TestData();
    private final List<Mode9InfoType> sobdmbInfo = new ArrayList<Mode9InfoType>();
    private final Mode9TestData sobdmb = new Mode9TestData();

    //To add all Mode9TestData objects to the list
    private final List<Mode9TestData> listCombined = new ArrayList<Mode9TestData>();
    /**
     * combinedAll is filled only by finishSort, so reading it earlier finds no combined tests.
     */
    private final CombinedMode9TestData combinedAll = new CombinedMode9TestData();

    //To keep track of ECUs that have been selected
    private final List<Integer> trackModules = new ArrayList<Integer>();

    public GetInfoTypeData() {
    }

    /**
     * Reports whether looping has recorded this address. Comparing the Integer with an int unboxes
     * it, so values are compared rather than object identity.
     */
    public boolean getTrackModules(int location) {
        for (Integer address : trackModules) {
            if (address == location) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same index picks both the module and its info type. For example, 1 returns the name of
     * the second info type of the second module in address order. An IndexOutOfBoundsException
     * results if either list is too short.
     */
    public String getListCombined(int number) {
        return listCombined
                .get(number).getMode9InfoType()
                .get(number).getInfoName();
    }

    /**
     * The index follows the sorted address order set by finishSort. With addresses 2028 and 2024
     * tracked, index 0 gives "PCM".
     */
    public String getcombinedAll(int number) {
        return combinedAll.getCombinedTests().get(number)
                .getECUName();
    }

    /**
     * Sorts trackModules in place, appends the matching test data objects to listCombined, and
     * then places that list in combinedAll.
     */
    public void finishSort() {
        this.addToCombinedList(trackModules);
        combinedAll.setCombinedTests(listCombined);
    }

    public void passtoResultScreen(Mode9Impl mode9impl) {
        // Boolean.parseBoolean is true only for "true", ignoring case, so the feedback log is
        // written whenever the property is absent or holds any other value.
        if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
            writeM9Logging (mode9impl);
        }
        ResultScreen resultScreen = new ResultScreen(mode9impl, this.combinedAll);
        LOG.info("Show Result Screen");
        resultScreen.showScreen();
        // "Finished Mode 9" is logged only after waitForThread returns.
        resultScreen.waitForThread();
        LOG.info("Finished Mode 9");
    }

    /*
     * Builds a Mode9InfoType from the filtered values, skipping entries containing '?',
     * and adds it to the module at the given address.
     */
    public void looping(String[] filter, String[] add, int address, String infoTypeName) {
        List<Mode9Data> m9Data = new ArrayList<Mode9Data>();
        Mode9InfoType infoType = new Mode9InfoType();
        // One Mode9Data is built per filter entry, but it is kept only if it passes the '?' check.
        for (int i = 0; i < filter.length; i++) {
            Mode9Data data = new Mode9Data();

            String value = filter[i];
            // If add[0] is null, every additional value counts as empty. Otherwise add[i] is read
            // for each i, so add must be at least as long as filter.
            String additional = add[0] != null ? add[i] : "";

            // An entry is dropped when either its value or its additional text contains '?'. For
            // example, filter {"A","?B"} with add {"x","y"} keeps only "A" with additional "x".
            if (!value.contains("?") && !additional.contains("?")) {
                data.setValue(filter[i]);
                // An empty additional string leaves the additional field unset rather than setting
                // it to "".
                if (!additional.isEmpty()) {
                    data.setAdditional(add[i]);
                }
                m9Data.add(data);
            }
        }
        // The info type is still created and added when every entry was filtered out; it then
        // carries an empty data list.
        infoType.setMode9Data(m9Data);
        infoType.setInfoName(infoTypeName);

        this.addToModule(address, infoType);
        // The address is tracked even when addToModule ignores it, but addToCombinedList later
        // skips such addresses.
        this.checkduplicatesList(this.trackModules, address);
    }

    /**
     * Merges a Mode9InfoType into an existing InfoType in the list if the InfoType name matches.
     * @param infoList the list of Mode9InfoType objects to check/merge into
     * @param newInfo the new InfoType to merge
     * @return true if a matching InfoType was found and merged, false otherwise
     */
    private boolean mergeIfInfoTypeExists(List<Mode9InfoType> infoList, Mode9InfoType newInfo) {
        // Only the first entry with an equal name is used, so repeated calls with one info name
        // pile all their values into that single entry.
        for (Mode9InfoType existingInfo : infoList) {
            if (newInfo.getInfoName().equals(existingInfo.getInfoName())) {
                // Merge the data from newInfo into existingInfo
                if (newInfo.getMode9Data() != null && !newInfo.getMode9Data().isEmpty()) {
                    // The new values are appended after the existing ones, so their order matches
                    // the order of the looping calls.
                    existingInfo.getMode9Data().addAll(newInfo.getMode9Data());
                }
                LOG.info("Merged duplicate Mode 9 InfoType: {}", newInfo.getInfoName());
                return true;
            }
        }
        return false;
    }

    /*
     * Adds the InfoType to the Mode9TestData of the ECU at the given address
     */
    public void addToModule(int address, Mode9InfoType info) {
        // Each known address repeats the same steps: merge or append, set the list, then set the
        // short ECU name and the translated full name. Any other address changes nothing.
        switch (address) {
                case 2024:
                        if (!mergeIfInfoTypeExists(this.pcmInfo, info)) {
                                this.pcmInfo.add(info);
                        }
                        // The ECU names are set on every call, so a module gets its names only
                        // once at least one info type has been added for it.
                        this.pcm.setMode9InfoType(this.pcmInfo);
                        this.pcm.setECUName("PCM");
                        this.pcm.setEcuFullName(Translator.getMessage("mode9.pcm"));
                        break;
                case 2025:
                        if (!mergeIfInfoTypeExists(this.tcmInfo, info)) {
                                this.tcmInfo.add(info);
                        }
                        this.tcm.setMode9InfoType(this.tcmInfo);
                        this.tcm.setECUName("TCM");
                        this.tcm.setEcuFullName(Translator.getMessage("mode9.tcm"));
                        break;
                case 2026:
                        if (!mergeIfInfoTypeExists(this.sobdmInfo, info)) {
                                this.sobdmInfo.add(info);
                        }
                        this.sobdm.setMode9InfoType(this.sobdmInfo);
                        this.sobdm.setECUName("SOBDM");
                        this.sobdm.setEcuFullName(Translator.getMessage("mode9.sobdm"));
                        break;
                case 2027:
                        if (!mergeIfInfoTypeExists(this.sobdmdInfo, info)) {
                                this.sobdmdInfo.add(info);
                        }
                        this.sobdmd.setMode9InfoType(this.sobdmdInfo);
                        this.sobdmd.setECUName("AHCM");
                        this.sobdmd.setEcuFullName(Translator.getMessage("mode9.sobdmd"));
                        break;
                case 2028:
                        if (!mergeIfInfoTypeExists(this.becmInfo, info)) {
                                this.becmInfo.add(info);
                        }
                        this.becm.setMode9InfoType(this.becmInfo);
                        this.becm.setECUName("BECM");
                        this.becm.setEcuFullName(Translator.getMessage("mode9.becm"));
                        break;
                case 2029:
                        if (!mergeIfInfoTypeExists(this.afcmInfo, info)) {
                                this.afcmInfo.add(info);
                        }
                        this.afcm.setMode9InfoType(this.afcmInfo);
                        this.afcm.setECUName("AFCM");
                        this.afcm.setEcuFullName(Translator.getMessage("mode9.afcm"));
                        break;
                case 2030:
                        if (!mergeIfInfoTypeExists(this.sobdmcInfo, info)) {
                                this.sobdmcInfo.add(info);
                        }
                        this.sobdmc.setMode9InfoType(this.sobdmcInfo);
                        this.sobdmc.setECUName("SOBDMC");
                        this.sobdmc.setEcuFullName(Translator.getMessage("mode9.sobdmc"));
                        break;
                case 2031:
                        if (!mergeIfInfoTypeExists(this.sobdmbInfo, info)) {
                                this.sobdmbInfo.add(info);
                        }
                        this.sobdmb.setMode9InfoType(this.sobdmbInfo);
                        this.sobdmb.setECUName("SOBDMB");
                        this.sobdmb.setEcuFullName(Translator.getMessage("mode9.sobdmb"));
                        break;
                default:
                        break;
        }
    }

    /**
     * Appends addressIn only if it is not already present. This keeps trackModules free of
     * duplicates, so each module joins listCombined once.
     */
    public void checkduplicatesList(List<Integer> list, int addressIn) {
        boolean pass = false;
        for (Integer address : list) {
            if (address == addressIn) {
                pass = true;
                break;
            }
        }
        if (pass == false) {
            list.add(addressIn);
        }
    }

    /**
     * Sorting mutates the caller's list and fixes the order of modules. For example, [2028, 2024]
     * yields [pcm, becm], and writeM9Logging treats the first of these as the main module.
     */
    public void addToCombinedList(List<Integer> list) {
        Collections.sort(list);
        for (Integer address : list) {
            switch (address) {
                    case 2024:
                            this.listCombined.add(pcm);
                            break;
                    case 2025:
                            this.listCombined.add(tcm);
                            break;
                    case 2026:
                            this.listCombined.add(sobdm);
                            break;
                    case 2027:
                            this.listCombined.add(sobdmd);
                            break;
                    case 2028:
                            this.listCombined.add(becm);
                            break;
                    case 2029:
                            this.listCombined.add(afcm);
                            break;
                    case 2030:
                            this.listCombined.add(sobdmc);
                            break;
                    case 2031:
                            this.listCombined.add(sobdmb);
                            break;
                    default:
                            break;
            }
        }
    }

    /**
     * Reads info types by fixed position. For the first module, index 0 is the VIN, 1 the CAL, 2
     * the CVN, and 3 or 4 the ECU name and the IPT list. For every later module, 0 is the CAL, 1
     * the CVN and 2 the ECU name. If any position is missing, or if no module was selected, the
     * exception is caught and nothing is stored.
     */
    private void writeM9Logging (Mode9Impl mode9impl) {
        AuthorLogUtil.createAuthorLogInfo(mode9impl.getApplication(), "Started writing Feedback log");
        try {
            List<JAXBElement<? extends JAXBSerialisable>> results = new ArrayList<>();
            Mode9DataType m9ParamType = new Mode9DataType();
            Mode9ModuleDataType m9ModuleDataType = new Mode9ModuleDataType();
            IPTElementsType elements  = new IPTElementsType();
            Mode9AdditionalModulesType m9AddLogs = new Mode9AdditionalModulesType();

            /*
             * First module is considered to be main
             * VIN is same on all modules so one is selected
             * CAL/CVN/ECUNAME/IPT is being copied from the first module on the list
             */
            m9ParamType.setMode9VIN(this.combinedAll.getCombinedTests().get(0).getMode9InfoType().get(0).getMode9Data().get(0).getValue());
            String cal = "", cvn = "";

            // CAL values are joined with "__", so "AB" and "CD" become "AB__CD". CVN is read at
            // the same index, so info type 2 needs at least as many entries as info type 1.
            for (int x = 0; x < this.combinedAll.getCombinedTests().get(0).getMode9InfoType().get(1).getMode9Data().size(); x++) {
                    if (x > 0) {
                            cal = cal.concat("__");
                            cvn = cvn.concat("__");
                    }
                    cal = cal.concat(this.combinedAll.getCombinedTests().get(0).getMode9InfoType().get(1).getMode9Data().get(x).getValue());
                    cvn = cvn.concat(this.combinedAll.getCombinedTests().get(0).getMode9InfoType().get(2).getMode9Data().get(x).getValue());
            }
            m9ModuleDataType.setCAL(cal);
            m9ModuleDataType.setCVN(cvn);
            m9ModuleDataType.setModuleName(this.combinedAll.getCombinedTests().get(0).getECUName());
            // By default, info type 3 supplies the IPT name/value pairs and info type 4 supplies
            // the ECU name.
            int IPTRead = 3, IPTWrite=4;
            /*
             * if InfoType 3 has only 1 item it holds the ECU name and the IPT data is InfoType 4
             */
            if (this.combinedAll.getCombinedTests().get(0).getMode9InfoType().get(3).getMode9Data().size() == 1) {
                    IPTRead = 4;
                    IPTWrite=3;
            }
            m9ModuleDataType.setECUName(this.combinedAll.getCombinedTests().get(0).getMode9InfoType().get(IPTWrite).getMode9Data().get(0).getValue());

            for (int x = 0; x < this.combinedAll.getCombinedTests().get(0).getMode9InfoType().get(IPTRead).getMode9Data().size(); x++) {
                    IPTElementType ipt = new IPTElementType();
                    ipt.setIPTName(this.combinedAll.getCombinedTests().get(0).getMode9InfoType().get(IPTRead).getMode9Data().get(x).getValue());
                    // The IPT value comes from the additional text, which stays unset for entries
                    // whose additional string was empty in looping.
                    ipt.setIPTValue(this.combinedAll.getCombinedTests().get(0).getMode9InfoType().get(IPTRead).getMode9Data().get(x).getAdditional());
                    elements.getIPTElement().add(ipt);
            }

            /*
             * Starting from 2nd element on the combined ECU list and store this information as Additional logs
             * no logs will be added if only a single ECU was selected
             */
            for (int x = 1; x < this.combinedAll.getCombinedTests().size(); x++) {
                    Mode9ModuleDataType additionalModule = new Mode9ModuleDataType();
                    cal = "";
                    cvn = "";

                    /*
                     * repeat similar process to storing CAL/CVN/ECUNAME
                     * assumes CAL/CVN is the first 2 items
                     */
                    for (int y = 0; y < this.combinedAll.getCombinedTests().get(x).getMode9InfoType().get(0).getMode9Data().size(); y++) {
                            if (y > 0) {
                                    cal = cal.concat("__");
                                    cvn = cvn.concat("__");
                            }
                            cal = cal.concat(this.combinedAll.getCombinedTests().get(x).getMode9InfoType().get(0).getMode9Data().get(y).getValue());
                            cvn = cvn.concat(this.combinedAll.getCombinedTests().get(x).getMode9InfoType().get(1).getMode9Data().get(y).getValue());
                    }
                    additionalModule.setCAL(cal);
                    additionalModule.setCVN(cvn);
                    additionalModule.setECUName(this.combinedAll.getCombinedTests().get(x).getMode9InfoType().get(2).getMode9Data().get(0).getValue());
                    additionalModule.setModuleName(this.combinedAll.getCombinedTests().get(x).getECUName());
                    
                    /*
                     * setting to the additional module list
                     */
                    m9AddLogs.getMode9ModuleData().add(additionalModule);
            }
            /*
             * storing everything
             */
            m9ParamType.setMode9ModuleData(m9ModuleDataType);
            m9ParamType.setIPTElements(elements);
            m9ParamType.setMode9AdditionalModules(m9AddLogs);
            // Result data is stored only if every earlier read succeeded, because any exception
            // jumps straight to the catch block.
            results.add(mode9impl.getToolsFactoryInstance().createMode9Data(m9ParamType));
            mode9impl.storeResultData(results);
        }
        catch (IndexOutOfBoundsException | NullPointerException e) {
            LOG.info("Failed writing to feedbacklog");
            AuthorLogUtil.createAuthorLogInfo(mode9impl.getApplication(), "Failed writing to feedbacklog");
        }
        // Runs after both the success path and the caught-failure path, so "completed" is logged
        // even when writing failed.
        AuthorLogUtil.createAuthorLogInfo(mode9impl.getApplication(), "completed writing Feedback log");
    }

}
