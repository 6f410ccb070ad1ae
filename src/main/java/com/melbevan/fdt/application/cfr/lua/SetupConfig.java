/*
 * Gathers the inputs for a Lua/JSON capture configuration and passes them to CreateConfigCFR.
 * setup stores the trigger strings and the CFRRdImpl, and derives pre- and post-trigger durations
 * from that object's capture settings. It then records each distinct node address among the
 * signals, parses the triggers into TriggerConfig objects and generates the config.
 * setLocationRemoteFiles and setConfigLuaLocation have to be called before setup, because setup
 * hands dirloc and configLoc straight to the generator.
 */
package com.melbevan.fdt.application.cfr.lua;

import com.melbevan.fdt.application.cfr.CFRRdImpl;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupConfig {
    private static final transient Logger LOG = LoggerFactory.getLogger(SetupConfig.class);
    private List<Integer> uniqueModules = new ArrayList<>();
    private List<String> trigList = new ArrayList<>();
    private List <TriggerConfig> trigConfig = new ArrayList<>();
    private String preTrig;
    private String postTrig;
    private CFRRdImpl cfrImpl;
    private Double preTrigTimingVal;
    private Double postTrigTimingVal;
    private String dirloc;
    private String configLoc;
    private String configId;

    public SetupConfig(String configId) {
        this.configId = configId;
    }
    
    public void setup(List<Signal> signalList, CFRRdImpl cfr, List<String> triggers) {
        trigList = triggers;
        cfrImpl = cfr;
        preTrigTimingVal = cfr.getCfrRdImplHelper2().getCaptureSetting().getPreTriggerDuration();
        // Post-trigger time is the total capture duration minus the pre-trigger time; a duration
        // of 10.0 with a pre-trigger of 3.0 gives 7.0.
        postTrigTimingVal = cfr.getCfrRdImplHelper2().getCaptureSetting().getDuration().getDuration()
                - preTrigTimingVal;
        preTrig = "preTrigger=" + preTrigTimingVal + " ";
        postTrig = "postTrigger=" + postTrigTimingVal + "\n";

        for (int i = 0; i < signalList.size(); i++) {
        	Signal sigEx = signalList.get(i);
    	
        	LOG.info("PY: SignalID: " + sigEx.getSignalId());
            // Keeps first-seen order and skips repeats, so addresses 16, 32, 16 give [16, 32]; the
            // list is not reset, so a second setup call adds to what is already there.
            if (!(uniqueModules.contains(signalList.get(i).getNodeAddress()))) {
                uniqueModules.add(signalList.get(i).getNodeAddress());

            }
        }

        // Order matters: trigConfig must be filled before getDataforLuaJson passes it to
        // CreateConfigCFR.
        setTrigConfig();
        getDataforLuaJson(signalList);

    }

    public void setTrigConfig() {
        // Each entry: module address, DID name, DID, trigger setting, param one, param two
        for (String triggers : trigList) {
            // Each entry needs at least six comma-separated fields, otherwise indexing throws
            // ArrayIndexOutOfBoundsException; extra fields are ignored. For "a,b,c,edge,1,2" the
            // setting is stored as "\"edge\"".
            String[] splt = triggers.split(",");
            TriggerConfig trig = new TriggerConfig();
            trig.setModuleAddress(splt[0]);
            trig.setDidName(splt[1]);
            trig.setDid(splt[2]);
            trig.setTriggerSetting("\"" + splt[3] + "\"");
            trig.setParamOne(splt[4]);
            trig.setParamTwo(splt[5]);
            trigConfig.add(trig);
        }

    }

    public List<TriggerConfig> getTrigInfo() {
        return trigConfig;
    }

    public void getDataforLuaJson(List<Signal> signalList) {
        // The expiration period is read from the property rcfr.expiration.days and falls back to
        // 28 days when the property is not set.
        int rcfrExpirationDays = PropertyManager.getIntProperty("rcfr.expiration.days", 28);
        CreateConfigCFR jsonCFR = new CreateConfigCFR(preTrigTimingVal, postTrigTimingVal, trigConfig, uniqueModules,
                signalList, cfrImpl.getLuaModules(), cfrImpl);
        jsonCFR.setDirLocAndConfidID(dirloc, configId);
        jsonCFR.setRcfrExpirationDays(rcfrExpirationDays);
        jsonCFR.setConfigLoc(configLoc);
        jsonCFR.createLuaJson();
    }

    public void setLocationRemoteFiles(String dirLoc) {
        dirloc = dirLoc;
    }
    
    public void setConfigLuaLocation(String configLuaLocation) {
        configLoc = configLuaLocation;
    }
    
    public List<Integer> getUniqueModules() {
        return uniqueModules;
    }
    public void setUniqueModules(List<Integer> uniqueModules) {
        this.uniqueModules = uniqueModules;
    }
}
