/*
 * Holds the header data of one recording: vehicle identity, start time, the recorded modules and
 * DIDs, the trigger, the DTCs around it, and per-module details. It is filled field by field
 * through setters, and each collection getter returns the stored object itself, so callers can
 * also fill it in place. The trigger, DTC, epoch-setter and frame-count accessors are protected,
 * so only same-package code or subclasses reach them. writeCFRRecordHeader in
 * RemoteCFRUploadConvertHelperSupport2 reads the module count, epoch time and trigger values from
 * it to print the text header.
 */
package com.melbevan.fdt.application.cfr.upload.remote;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 *	File preamble structure, holds the first few lines of the recording file.
 *
 */
public class RemoteCFRFilePreamble {

    /* 1.Vehicle idetification number */
    private String vin;
    /* 2.Time stamp for the recording at its starting */
    private String epochTime;
    /* 3.Modules that support CFR recording */
    private List<String> moduleMapping = new ArrayList<String>();
    /* 4. Trigged module */
    private String trigModule;
    /* 5. Trigged parameter */
    private String trigParameter;
    /* 6. trigged time stamp */
    private long trigTimeStamp;
    /* 7. Pretriggered DTCs */
    private LinkedHashMap<Integer, String> preTriggerDtc = new LinkedHashMap<Integer, String>();
    /* 8. Posttriggerred DTCS. */
    private LinkedHashMap<Integer, String> postTriggerDtc  = new LinkedHashMap<Integer, String>();
    /* 9. Unsupported DIDs. for network nodes Modules */
    private LinkedHashMap<Integer, String> unsupportedModuleDids = new LinkedHashMap<Integer, String>();
    /* 10. Dids supported during the recording */
    private LinkedHashMap<Integer, String> didMapping = new LinkedHashMap<Integer, String>();
    /* 11. Detailed data of each DID supported by the DUT during the recording*/
    private List<RemoteCFRModule> supportModules = new ArrayList<RemoteCFRModule>();
    /* count of RR Frames during recording. This need to be updated when adding a new RRframe to this log file. */
    private Integer numRRFrames = 0;

    /**
     * Returns the stored list itself; writeCFRRecordHeader prints its size as "Number of Modules"
     * and also returns that size.
     */
    public List<String> getModuleMapping() {
        return moduleMapping;
    }

    public void setModuleMapping(List<String> moduleMapping) {
        this.moduleMapping = moduleMapping;
    }

    public LinkedHashMap<Integer, String> getDidMapping() {
        return didMapping;
    }

    public void setDidMapping(LinkedHashMap<Integer, String> didMapping) {
        this.didMapping = didMapping;
    }

    public LinkedHashMap<Integer, String> getUnsupportedModuleDids() {
        return unsupportedModuleDids;
    }

    public void setUnsupportedModuleDids(LinkedHashMap<Integer, String> unsupportedModuleDids) {
        this.unsupportedModuleDids = unsupportedModuleDids;
    }

    public List<RemoteCFRModule> getSupportedModule() {
        return supportModules;
    }

    public void setSupportedModule(List<RemoteCFRModule> supportedModule) {
        this.supportModules = supportedModule;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getEpochTime() {
        return epochTime;
    }

    /**
     * The header writer parses this with Long.parseLong and multiplies it by 1000, so it must be
     * whole seconds as decimal text: "90" becomes 90000 ms. Null or non-numeric text throws when
     * the header is written.
     */
    protected void setEpochTime(String epochTime) {
        this.epochTime = epochTime;
    }

    protected String getTrigModule() {
        return trigModule;
    }

    protected void setTrigModule(String trigModule) {
        this.trigModule = trigModule;
    }

    protected String getTrigParameter() {
        return trigParameter;
    }

    protected void setTrigParameter(String trigParameter) {
        this.trigParameter = trigParameter;
    }

    protected long getTrigTimeStamp() {
        return trigTimeStamp;
    }

    /**
     * The header prints this value as it is, but passes it multiplied by 1000 to
     * updateTriggerTimeStamp, so 5 arrives there as 5000.
     */
    protected void setTrigTimeStamp(long trigTimeStamp) {
        this.trigTimeStamp = trigTimeStamp;
    }

    protected LinkedHashMap<Integer, String> getPreTriggerDtc() {
        return preTriggerDtc;
    }

    protected void setPreTriggerDtc(LinkedHashMap<Integer, String> preTriggerDtc) {
        this.preTriggerDtc = preTriggerDtc;
    }

    protected LinkedHashMap<Integer, String> getPostTriggerDtc() {
        return postTriggerDtc;
    }

    protected void setPostTriggerDtc(LinkedHashMap<Integer, String> postTriggerDtc) {
        this.postTriggerDtc = postTriggerDtc;
    }

    /**
     * Joins the module names in list order, each followed by one space, so ["A","B"] gives "A B "
     * with a trailing space; an empty list gives "".
     */
    protected String printModules()
    {
        StringBuilder printout = new StringBuilder();
        for (int i = 0; i < moduleMapping.size(); i++)
        {
            printout.append(moduleMapping.get(i) + " ");
        }
        return printout.toString();
    }

    /**
     * Looks up entries by Integer key 0 through size-1 instead of walking the map, so
     * {0:"X",1:"Y"} gives "X Y ". A key outside that range is not printed, and its slot prints as
     * "null ".
     */
    protected String printDidMapping()
    {
        StringBuilder printout = new StringBuilder();
        for (int i = 0; i < didMapping.size(); i++)
        {
            printout.append(didMapping.get(i) + " ");
        }
        return printout.toString();
    }

    protected Integer getNumRRFrames() {
        return numRRFrames;
    }

    /**
     * No method in this class increments the count, so the frame total changes only through this
     * setter.
     */
    protected void setNumRRFrames(Integer numRRFrames) {
        this.numRRFrames = numRRFrames;
    }
}
