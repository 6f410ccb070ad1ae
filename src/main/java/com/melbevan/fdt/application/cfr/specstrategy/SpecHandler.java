/*
 * Maps a specification name to the strategy that describes DTCs for it, and hands the shared
 * upload object to each strategy it creates.
 */
package com.melbevan.fdt.application.cfr.specstrategy;

import com.melbevan.fdt.application.cfr.upload.CFRUploadImpl;

public class SpecHandler {

    private CFRUploadImpl cfrUpload;

    public SpecHandler(CFRUploadImpl cfrUpload) {
        this.cfrUpload = cfrUpload;
    }

    public SpecExecStrategy getSpecFunctionality(String specificationName) {
        // Matching is exact and case-sensitive, and a null name throws NullPointerException from
        // the string switch. Every call creates a new strategy object.
        switch (specificationName) {
            case "GDS":
                return new GDSSpec(cfrUpload);
            case "GGDS":
                return new GGDSSpec(cfrUpload);
            case "JMC_GGDS_2":
                return new JMCGGDS2Spec(cfrUpload);
            case "JMC_GGDS_3":
                return new JMCGGDS3Spec(cfrUpload);
            case "JMC_GGDS_4":
                return new JMCGGDS4Spec(cfrUpload);
            case "JMC_GGDS":
                return new JMCGGDSSpec(cfrUpload);
            case "VW_GGDS":
                return new VWGGDSSpec(cfrUpload);
            case "VW_GGDS_2":
                return new VWGGDS2Spec(cfrUpload);
            // Any name not listed, such as "gds" in lower case, fails at once with
            // IllegalArgumentException.
            default:
                throw new IllegalArgumentException("No SpecExecStrategy implemented for spec: " + specificationName);
        }
    }
}
