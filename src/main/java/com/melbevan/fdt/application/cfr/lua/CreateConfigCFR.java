/*
 * Builds a capture configuration for the current vehicle's VIN from the selected modules, trigger
 * DIDs and data signals as a Jackson JSON tree, and unless the CFRRdImpl test flag is set writes
 * it as a JSON file, a Lua table in config.lua and a config.csv. For each module, createLuaJson
 * calls jsonModules, which sets the rapidRate field that addConfigData then reads. jsonData
 * follows and registers one ConfigTrigMaskShift per data point in maskshift, and jsonTriggers
 * looks these up by DID name, so data must be built before triggers. uniqueDIDList and
 * duplicateDIDs accumulate across all modules. createLuaJson reads dirloc, configId, configLoc and
 * rcfrExpirationDays, so their setters belong before it.
 */
package com.melbevan.fdt.application.cfr.lua;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.cfr.CFRRdImpl;
import com.melbevan.fdt.application.cfr.ECGCheck;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateConfigCFR {
    private static final transient Logger LOG = LoggerFactory.getLogger(CreateConfigCFR.class);
    private String vin;
    private Double preTrigger;
    private Double postTrigger;
    /**
     * Holds the triggers for every module; each one is matched to a module through its module
     * address.
     */
    private List<TriggerConfig> trigList = new ArrayList<>();
    private List<Integer> numModules = new ArrayList<>();
    /**
     * Holds the selected signals for every module; jsonData filters them by module address.
     */
    private List<Signal> didList = new ArrayList<>();
    private List<ModuleInfo> moduleList = new ArrayList<>();
    private int rcfrExpirationDays;
    private CFRRdImpl cfrImpl;
    private String dirloc;
    private String configLoc;
    /**
     * Filled by createDataPointMaskShift with one entry per data point and read by jsonTriggers;
     * it is never cleared, so entries from earlier modules remain.
     */
    private MaskShiftTrigConfigList maskshift = new MaskShiftTrigConfigList();
    private String configId;
    private ECGCheck ecgCheck;
    /**
     * Holds comma-terminated "address==msb_lsb" entries for repeated rapid-rate data points; it is
     * never reset, so once it is non-empty every later module gets a duplicateDIDs field.
     */
    private String duplicateDIDs = "";
    /**
     * Maps a DID address to the comma-terminated "msb_lsb" configured ranges already seen on
     * rapid-rate modules.
     */
    private HashMap<String, String> uniqueDIDList = new HashMap<>();
    /**
     * Set for each module by jsonModules and read by addConfigData while that module's data is
     * built.
     */
    private boolean rapidRate = false;
    private boolean manDiag = true;
    private boolean coRoutine = true;
    private int timeDelay = 5000;
    /**
     * Reset for each data point and read by createDataPointMaskShift to mark repeats.
     */
    private boolean unique = true;
    /**
     * Switches writeIndividualEvents from buffering one line to writing one field per line.
     */
    private boolean passedDtCFlag = false;

    public CreateConfigCFR(Double preTrig, Double postTrig, List<TriggerConfig> trigConfig,
            List<Integer> uniqueModules, List<Signal> selectedDIDList, List<ModuleInfo> moduleList,
            CFRRdImpl cfrImpl) {
        this.ecgCheck = new ECGCheck();
        LOG.info("JSON CFR");
        // The VIN is captured once, from the vehicle that is current at construction.
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle().getVin();
        this.vin = vin.getVin();
        this.cfrImpl = cfrImpl;
        preTrigger = preTrig;
        postTrigger = postTrig;
        trigList = trigConfig;
        numModules = uniqueModules;
        didList = selectedDIDList;
        this.moduleList = moduleList;
    }

    public void setRcfrExpirationDays(int rcfrExpirationDays) {
        this.rcfrExpirationDays = rcfrExpirationDays;
    }

    /**
     * This methods sets directory location and configId.
     * 
     * @param dirLoc
     * @param configId
     */
    protected void setDirLocAndConfidID(String dirLoc, String configId) {
        this.dirloc = dirLoc;
        this.configId = configId;
    }

    /**
     * This method will create the config files (.json, config.lua, config.csv)
     */
    public void createLuaJson() {
        // Build main JSON
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Init main node has vin, preTrigger, postTrigger, info
            ObjectNode main = jsonInit(mapper);
            ArrayNode modulesArray = mapper.createArrayNode();
            List<ObjectNode> moduleInfoList = new ArrayList<>();
            // For each module create node
            for (ModuleInfo module : this.moduleList) {
                ObjectNode moduleInfo = jsonModules(mapper, module);
                ArrayNode dataValues = jsonData(mapper, module.getModuleAddress(), didList, trigList);
                ArrayNode triggersArray = jsonTriggers(mapper, module.getModuleAddress(), trigList);
                moduleInfo.set("triggers", triggersArray);
                moduleInfo.set("data", dataValues);
                if (!duplicateDIDs.equals("")) {
                    moduleInfo.put("duplicateDIDs", duplicateDIDs);
                }
                moduleInfoList.add(moduleInfo);
            }
            modulesArray.addAll(moduleInfoList);
            main.set("modules", modulesArray);
            // Expiry is an epoch-millisecond instant, not a day count.
            main.put("expiryTime", getExpiryDateInMillis(rcfrExpirationDays));
            String json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(main);

            // With the test flag set, the JSON is built but no file is written.
            if (!cfrImpl.getTestFlag()) {
                writeJsonFile(json);

                // Build config.lua
                String luaConfig = json.replaceAll("(\"(?=[a-z]))", "").replaceAll("(?<=[a-z])(\"(?=[\\s]))", "")
                        .replaceAll("\\[", "{").replaceAll("\\]", "}").replaceAll(":", "=");
                // The first regex drops a quote that precedes a lowercase letter, the second drops
                // a quote after a lowercase letter and before whitespace; so the pretty-printed
                // "vin" : "1ABC" becomes vin = "1ABC", and JSON arrays become Lua braces.
                LOG.info("newConfig: " + luaConfig);
                writeConfigLua(luaConfig);

                // The CSV is built from the tree, not from the string.
                writeConfigCSVFile(modulesArray);

            }

        } catch (JsonProcessingException e) {
            LOG.info("Error Create JSON file");
            // Serialization failures are rethrown unchecked, so no file is written.
            throw new RuntimeException(e);
        }
    }

    private long getExpiryDateInMillis(int expiryDays) {
        long millis = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Calendar.DATE adds whole days in the default time zone; 0 gives the current instant and
        // a negative count gives a past one.
        c.add(Calendar.DATE, expiryDays);
        return c.getTimeInMillis();
    }

    /**
     * Create object main and put vin, preTrig, postTrig into Object main.
     * 
     * @param mapper
     * @return object.
     */
    public ObjectNode jsonInit(ObjectMapper mapper) {
        ObjectNode main = mapper.createObjectNode();
        main.put("vin", this.vin);
        main.put("configId", this.configId);
        main.put("timedelay", this.timeDelay);
        main.put("mandiag", this.manDiag);
        main.put("coroutine", this.coRoutine);
        if (this.ecgCheck.isECG2()) {
            main.put("ecg", "ECG2");
        } else {
            main.put("ecg", "ECG1");
        }

        ObjectNode times = mapper.createObjectNode();
        times.put("pretrigger", this.preTrigger);
        times.put("posttrigger", this.postTrigger);
        main.set("times", times);
        return main;
    }

    /**
     * Build modules object into JSON file.
     * 
     * @param mapper
     * @param module
     * @return object
     */
    public ObjectNode jsonModules(ObjectMapper mapper, ModuleInfo module) {
        ObjectNode moduleInfo = mapper.createObjectNode();
        moduleInfo.put("name", module.getModuleName());
        moduleInfo.put("address", module.getModuleAddress());
        // Only the value 1 enables rapid rate for this module.
        this.rapidRate = ((module.getRapidRate() == 1) ? true : false);
        moduleInfo.put("rapidRate", this.rapidRate);
        // Rapid-rate info is added only for the exact strings 0x7E0 and 0x7E1.
        boolean checkRapidRateModuleAddress = this.rapidRate && (module.getModuleAddress().equals("0x7E0") || module.getModuleAddress().equals("0x7E1"));
        if (checkRapidRateModuleAddress) {
            ObjectNode rrData = mapper.createObjectNode();
            rrData.put("network", "0x20");

            ArrayNode addrValues = createArrayNodes(mapper, module);

            rrData.set("rrAddr", addrValues);
            moduleInfo.set("rapidRateInfo", rrData);
        }
        // dtcMask must stay the last field added here, because writeIndividualEvents ends its
        // first CSV line at dtcMask, and triggers and data are added after it.
        moduleInfo.put("dtcMask", module.getDtcFormat());

        return moduleInfo;
    }

    private ArrayNode createArrayNodes(ObjectMapper mapper, ModuleInfo module) {
        ArrayNode addrValues = mapper.createArrayNode();
        // 0x7E0 maps to 0x6A0 and 0x6A1; any other address, which here can only be 0x7E1, maps to
        // 0x6A4 and 0x6A5.
        addrValues.add(module.getModuleAddress().equals("0x7E0") ? "0x6A0" : "0x6A4");
        addrValues.add(module.getModuleAddress().equals("0x7E0") ? "0x6A1" : "0x6A5");
        return addrValues;
    }

    /**
     * Build Triggers JSON DIDs with Trigger parameters.
     * 
     * @param mapper
     * @param moduleAddress
     * @param trigList
     * @return array
     */
    public ArrayNode jsonTriggers(ObjectMapper mapper, String moduleAddress, List<TriggerConfig> trigList) {
        ArrayNode triggersArray = mapper.createArrayNode();
        List<ObjectNode> triggerList = new ArrayList<>();
        for (TriggerConfig sigTrig : trigList) {
            LOG.info("Trig PY: moduleAddress " + moduleAddress + " sigModAddr:" + sigTrig.getModuleAddress());
            if (moduleAddress.equals(sigTrig.getModuleAddress())) {
                ObjectNode triggerInfo = mapper.createObjectNode();
                triggerInfo.put("did", sigTrig.getDidName());
                triggerInfo.put("address", sigTrig.getDid());
                // Drops the first and last characters of the trigger setting, so a setting needs
                // at least two characters or substring throws StringIndexOutOfBoundsException.
                triggerInfo.put("condition",
                        sigTrig.getTriggerSetting().substring(1, sigTrig.getTriggerSetting().length() - 1));
                ArrayNode triggerValues = mapper.createArrayNode();
                triggerValues.add(sigTrig.getParamOne());
                triggerValues.add(sigTrig.getParamTwo());

                // Relies on jsonData having already registered a config under this DID name;
                // getMask ORs bits into that config's stored mask.
                ConfigTrigMaskShift shiftMask = this.maskshift.returnSpecificConfig(sigTrig.getDidName());
                triggerInfo.put("mask", shiftMask.getMask());
                triggerInfo.put("offset", shiftMask.getShift());
                triggerInfo.set("values", triggerValues);
                triggerList.add(triggerInfo);
            }
        }
        triggersArray.addAll(triggerList);
        return triggersArray;
    }

    /**
     * Build data DID information into JSON.
     * 
     * @param mapper
     * @param modAddr
     * @param didList
     * @param trigList
     * @return array
     */
    public ArrayNode jsonData(ObjectMapper mapper, String modAddr, List<Signal> didList,
            List<TriggerConfig> trigList) {
        ArrayNode dataValues = mapper.createArrayNode();
        List<ObjectNode> dataPointList = new ArrayList<>();

        // If it is data point is a trigger then push it to top of str
        for (TriggerConfig trig : trigList) {
            // For each trigger, in list order, only the first signal whose ID matches the
            // trigger's DID name is added, and only when the trigger belongs to this module, so
            // trigger data points lead the array.
            for (Signal sig : didList) {
                LOG.info("Signal ID: " + sig.getSignalId() + " trigger " + trig.getDidName());

                if (modAddr.equals(trig.getModuleAddress()) && sig.getSignalId().equals(trig.getDidName())) {
                    addConfigData(mapper, dataPointList, sig);
                    LOG.info("PY added to dataPoint trig: " + sig.getSignalId());
                    break;
                }
            }
        }
        // dps added after trigs
        for (Signal sig : didList) {
            // The node address is formatted for comparison, e.g. 2016 becomes "0x7E0"; a signal is
            // skipped when its ID is the DID name of any trigger, on any module.
            if ((modAddr.equals("0x" + Integer.toHexString(sig.getNodeAddress()).toUpperCase(Locale.US)))
                    && !addedTrigAlready(sig.getSignalId(), trigList)) {
                addConfigData(mapper, dataPointList, sig);
                LOG.info("PY added to dataPoint last: " + sig.getSignalId());
            }
        }

        dataValues.addAll(dataPointList);
        return dataValues;
    }

    /**
     * This writes the DIDs/modules info into JSON.
     * 
     * @param json
     */
    public void writeJsonFile(String json) {
        BufferedWriter bufWriteOut = null;
        LOG.info("PY: from writeJsonFile " + this.dirloc);
        // The name is dirloc + "\" + VIN + "_cfr_config.json".
        File file = new File(this.dirloc + "\\" + vin + "_cfr_config" + ".json");

        try {
            // The result of createNewFile is only logged; FileOutputStream replaces the content
            // either way.
            boolean newFile = file.createNewFile();
            LOG.info("New file created: " + newFile);

            bufWriteOut = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(file.getPath()), StandardCharsets.UTF_8));

            bufWriteOut.write(json);
            bufWriteOut.close();
        } catch (IOException exception) {
            // Write errors are logged, not thrown.
            LOG.error("Exception error: " + exception);
        } finally {
            if (bufWriteOut != null) {
                try {
                    bufWriteOut.close();
                } catch (IOException e) {
                    LOG.error("Closing of Buffered Writer failed!" + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * This method writes the config.lua file out.
     * 
     * @param json
     */
    public void writeConfigLua(String json) {
        // Written under configLoc, while the JSON and CSV go under dirloc.
        File fileConfig = new File(this.configLoc + "\\config.lua");

        try (Writer writer = new OutputStreamWriter(new FileOutputStream(fileConfig), StandardCharsets.UTF_8);
                BufferedWriter bw = new BufferedWriter(writer);) {
            // The "local config =" and "return config" lines wrap the table, so loading the file
            // in Lua yields the configuration table.
            bw.write("local config =");
            bw.write("\n");
            bw.write(json);
            bw.write("\n");
            bw.write("return config");

        } catch (IOException e) {
            LOG.info("Failure write config LUA file", e);
        }
    }

    /**
     * This sets configLoc.
     * 
     * @param config
     */
    public void setConfigLoc(String config) {
        this.configLoc = config;
    }

    /**
     * This returns boolean if trigger is already added. Prevent from duplicating
     * trigger (not interesting in data for trigger).
     * 
     * @param didName
     * @param trigList
     * @return boolean
     */
    public boolean addedTrigAlready(String didName, List<TriggerConfig> trigList) {
        for (TriggerConfig trig : trigList) {
            // Matches on DID name alone, regardless of module address.
            if (trig.getDidName().equals(didName)) {
                LOG.info("PY Trig already added");
                return true;
            }
        }
        return false;
    }

    /**
     * This method converts the DID LSB and MSB values to the CFR configured
     * equivalent.
     * 
     * @param mapper
     * @param dataPointList
     * @param sig
     */
    public void addConfigData(ObjectMapper mapper, List<ObjectNode> dataPointList, Signal sig) {
        // Reset so that every data point starts as unique.
        this.unique = true;
        ConfigureDidLsbMsb lsbmsb = new ConfigureDidLsbMsb(sig.getLsb(), sig.getMsb());
        // Pads with one zero when there are fewer than four hex digits, e.g. 0x123 becomes
        // "0x0123".
        String didAddress = Integer.toHexString(sig.getName()).length() < 4
                ? "0x0" + Integer.toHexString(sig.getName()).toUpperCase(Locale.US)
                : "0x" + Integer.toHexString(sig.getName()).toUpperCase(Locale.US);

        // A repeat is the same DID address with the same configured range already recorded on a
        // rapid-rate module; e.g. raw bits 13..21 configure to 24_8 both times.
        boolean checkDidAddressWithLSBMSB = this.rapidRate && uniqueDIDList.containsKey(didAddress) && uniqueDIDList.get(didAddress).contains(lsbmsb.getMsb() + "_" + lsbmsb.getLsb() + ",");
        if (checkDidAddressWithLSBMSB) {
            this.unique = false;
            addDIDsToduplicateDIDs(didAddress, lsbmsb);
        } else if (this.rapidRate && uniqueDIDList.containsKey(didAddress)) {
            this.uniqueDIDList.put(didAddress,
                    this.uniqueDIDList.get(didAddress) + lsbmsb.getMsb() + "_" + lsbmsb.getLsb() + ",");
        } else if (this.rapidRate && !uniqueDIDList.containsKey(didAddress)) {
            this.uniqueDIDList.put(didAddress, lsbmsb.getMsb() + "_" + lsbmsb.getLsb() + ",");
        }

        createDataPointMaskShift(mapper, dataPointList, sig, lsbmsb);

        LOG.info("PY added to dataPoint trig: " + sig.getSignalId());
    }

    private void addDIDsToduplicateDIDs(String didAddress, ConfigureDidLsbMsb lsbmsb) {
        // Each address and range pair enters duplicateDIDs only once.
        if (!this.duplicateDIDs
                .contains(didAddress + "==" + lsbmsb.getMsb() + "_" + lsbmsb.getLsb())) {
            this.duplicateDIDs += didAddress + "==" + lsbmsb.getMsb() + "_" + lsbmsb.getLsb() + ",";
        }
    }

    private void createDataPointMaskShift(ObjectMapper mapper, List<ObjectNode> dataPointList, Signal sig,
            ConfigureDidLsbMsb lsbmsb) {
        ObjectNode dataPoint = mapper.createObjectNode();

        // The "**" prefix marks a repeated data point in the output name.
        String asterick = this.unique ? "" : "**";

        dataPoint.put("name", asterick + sig.getSignalId());
        String hexVal = Integer.toHexString(sig.getName()).toUpperCase(Locale.US);
        // Pads only a three-digit hex value, unlike addConfigData.
        String hexValue = hexVal.length() == 3 ? "0x0" + hexVal : "0x" + hexVal;
        dataPoint.put("address", hexValue);
        dataPoint.put("size", Common.getSignalMdxDidSize(sig, cfrImpl.getApplication()));
        // For raw bits 13..21 the JSON gets startBit 8 and endBit 24, while the mask config keeps
        // the raw 13..21 together with start 8, giving shift 5.
        dataPoint.put("startBit", lsbmsb.getLsb());
        dataPoint.put("endBit", lsbmsb.getMsb());
        dataPointList.add(dataPoint);

        ConfigTrigMaskShift config = new ConfigTrigMaskShift();
        config.setName(sig.getSignalId());
        config.setSize((int) Common.getSignalMdxDidSize(sig, cfrImpl.getApplication()));
        config.setStartBit(sig.getLsb());
        config.setEndBit(sig.getMsb());
        config.setConfigStartBit(lsbmsb.getLsb());
        config.setConfigEndBit(lsbmsb.getMsb());
        this.maskshift.getConfigProp().add(config);

    }

    /**
     * write config.csv file. Writing the json to a csv file format.
     * 
     * @param modulesArray
     */
    public void writeConfigCSVFile(ArrayNode modulesArray) {
        // Written under dirloc, replacing any existing config.csv.
        File fileConfig = new File(this.dirloc + "\\config.csv");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(fileConfig), StandardCharsets.UTF_8);
                BufferedWriter bw = new BufferedWriter(writer)) {
            writeValues(bw);
            // print out key/value of modules
            this.passedDtCFlag = false;
            // Only the first module in modulesArray reaches the CSV.
            List<String> fieldNames = addFieldNames(modulesArray);
            writeIndividualEvents(modulesArray, bw, fieldNames);

            bw.close();

        } catch (IOException e) {
            LOG.info("Failure write config LUA file", e);
        }
    }

    private void writeIndividualEvents(ArrayNode modulesArray, BufferedWriter bw, List<String> fieldNames)
            throws IOException {
        int counter = 0;
        StringBuilder st = new StringBuilder();
        // Iterating an ObjectNode yields field values in insertion order, the same order as
        // fieldNames(), so counter pairs each value with its name.
        for (JsonNode indivEvents : modulesArray.get(0)) {
            if (fieldNames.get(counter).equals("triggers")) {
                // Counts occurrences of "did" in the triggers text: two trigger objects split into
                // three pieces, so triggerpts=2, and the count line comes before the field's own
                // line.
                String[] spltTrigger = indivEvents.toString().split("did");
                bw.write("triggerpts=" + (spltTrigger.length - 1));
                bw.write("\n");
            }
            if (fieldNames.get(counter).equals("data")) {
                String[] spltDids = indivEvents.toString().split("name");
                bw.write("datapts=" + (spltDids.length - 1));
                bw.write("\n");
            }
            // Fields up to dtcMask are joined into one comma-separated line, and each later field
            // gets its own line.
            if (!this.passedDtCFlag) {
                st.append(fieldNames.get(counter) + "=" + indivEvents + ",");
            } else {
                bw.write(fieldNames.get(counter) + "=" + indivEvents);
                bw.write("\n");
            }
            if (fieldNames.get(counter).equals("dtcMask")) {
                String fullModule = st.toString();
                // Removes the trailing comma left by the last buffered field.
                bw.write(fullModule.substring(0, fullModule.length() - 1));
                bw.write("\n");
                this.passedDtCFlag = true;
            }
            counter++;
        }
    }

    private List<String> addFieldNames(ArrayNode modulesArray) {
        List<String> fieldNames = new ArrayList<>();

        Iterator<String> iterate = modulesArray.get(0).fieldNames();
        while (iterate.hasNext()) {
            String val = iterate.next();
            fieldNames.add(val);
        }
        return fieldNames;
    }

    private void writeValues(BufferedWriter bw) throws IOException {
        // The first CSV line repeats the header values of jsonInit, with the trigger times written
        // after "times:".
        bw.write("vin=" + this.vin + ",");
        bw.write("configId=" + this.configId + ",");
        bw.write("timedelay=" + this.timeDelay + ",");
        bw.write("mandiag=" + this.manDiag + ",");
        bw.write("coroutine=" + this.coRoutine + ",");
        bw.write("ecg=" + (this.ecgCheck.isECG2() ? "ECG2" : "ECG1") + ",");
        bw.write("times:pretrigger=" + this.preTrigger + ",posttrigger=" + this.postTrigger);
        bw.write("\n");
    }
}
