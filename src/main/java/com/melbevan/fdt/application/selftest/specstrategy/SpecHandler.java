/*
 * Maps a specification name to a freshly built SpecExecStrategy and hands it the shared
 * SelfTestImpl, so that the strategy can reach network-test results, helpers and session flags.
 */
package com.melbevan.fdt.application.selftest.specstrategy;

import com.melbevan.fdt.application.selftest.SelfTestImpl;

public class SpecHandler {

    /**
     * The one SelfTestImpl reference that is passed to every strategy this handler creates.
     */
    private SelfTestImpl selftestImpl;

    public SpecHandler(SelfTestImpl selftestImpl) {
        this.selftestImpl = selftestImpl;
    }

    /**
     * Builds a new instance on each call and matches names exactly, including case. An unknown
     * name throws IllegalArgumentException, and a null name throws NullPointerException from the
     * String switch.
     */
    public SpecExecStrategy getSpecFunctionality(String specificationName) {
        switch (specificationName) {
            case "GGDS":
                return new GGDSSpec(selftestImpl);
            case "GDS":
                return new GDSSpec(selftestImpl);
            case "JMC_GGDS":
                return new JMCGGDSSpec(selftestImpl);
            case "VW_GGDS_2":
                return new VWGGDS2Spec(selftestImpl);
            case "JMC_GGDS_4":
                return new JMCGGDS4Spec(selftestImpl);
            case "VW_GGDS":
                return new VWGGDSSpec(selftestImpl);
            case "JMC_GGDS_2":
                return new JMCGGDS2Spec(selftestImpl);
            case "JMC_GGDS_3":
                return new JMCGGDS3Spec(selftestImpl);
            default:
                throw new IllegalArgumentException("No SpecExecStrategy implemented for spec: " + specificationName);
        }
    }
}
