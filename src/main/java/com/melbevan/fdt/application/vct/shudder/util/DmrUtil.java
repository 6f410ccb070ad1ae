/*
 * Maps VCT strategies and DMR addresses for a module whose parameters are read through
 * CommonParamUtils, keeping all results in static fields shared by every caller. initializeDmrUtil
 * must run first so that getParsedVCTStrategy and getDMRAddress have a module to query.
 * getParsedVCTStrategy turns a software part number into a five-character strategy suffix, and
 * getDMRAddress uses that suffix to fetch the strategy's address string. retreiveDmrAddresses
 * splits such a string, builds eight tooth-angle PIDs and keeps one separate EOT address, all of
 * which the getters then expose.
 */
package com.melbevan.fdt.application.vct.shudder.util;

import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.hmi.complextools.vct.shudder.VCTDmrPid;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmrUtil
{
    private static final Logger LOG = LoggerFactory.getLogger(DmrUtil.class);

    /**
     * Read by findStrategyValueMML on every lookup, and null until initializeDmrUtil is called.
     */
    private static Module pcmModule;

    private static final String VCT_STRATEGY_PFGR2 = "VCT_STRATEGY_PFGR2";
    private static final String VCT_STRATEGY_PGJN0 = "VCT_STRATEGY_PGJN0";
    private static final String VCT_STRATEGY_PMFR2 = "VCT_STRATEGY_PMFR2";
    private static final String VCT_STRATEGY_PMGR2 = "VCT_STRATEGY_PMGR2";
    private static final String VCT_STRATEGY_PMGRC = "VCT_STRATEGY_PMGRC";

    private static final String VCT_DMR_PFGR2 = "VCT_DMR_PFGR2";
    private static final String VCT_DMR_PGJN0 = "VCT_DMR_PGJN0";
    private static final String VCT_DMR_PMFR2 = "VCT_DMR_PMFR2";
    private static final String VCT_DMR_PMGR2 = "VCT_DMR_PMGR2";
    private static final String VCT_DMR_PMGRC = "VCT_DMR_PMGRC";
    /**
     * Replaced on each retreiveDmrAddresses call; after intializeDmrPids it no longer holds the
     * ninth entry.
     */
    private static List<String> dmrAddressList =  new ArrayList<String>();
    private static List<VCTDmrPid> vctDMRPids = new ArrayList<VCTDmrPid>();
    private static String eliolEotDmrAddress = "";

    /**
     *  This initializes the pcmmodule
     * @param partNumber
     * @param pcmModule
     */
    public static void initializeDmrUtil(String partNumber, Module pcmModule)
    {
        // Overwrites any earlier module, so later lookups use the latest one; the part number is
        // not stored.
        DmrUtil.pcmModule = pcmModule;
    }
    /**
     *  Splits the comma-separated DMR addresses and initializes the DMR PID's from them.
     * @param dmrAddressesString
     */
    public static void retreiveDmrAddresses(String dmrAddressesString)
    {
        // A limit of -1 keeps trailing empty fields, so "A,B," yields three entries. The copy into
        // an ArrayList is needed because the Arrays.asList view cannot shrink, and
        // intializeDmrPids removes an entry from this list.
        dmrAddressList = new ArrayList<String>(Arrays.asList(dmrAddressesString.split(",", -1)));
        intializeDmrPids();
    }

    /**
     *  Intialize the DMR PID's; the ninth address is kept as the EOT DMR address and removed from the list.
     */
    public static void intializeDmrPids()
    {
        // Each address must be at least two characters; substring(2) drops the first two, so
        // "AB1234" becomes "1234". Every call clears earlier PIDs and then adds eight new ones.
        vctDMRPids.clear();
        // The list needs at least nine entries; with fewer, get throws IndexOutOfBoundsException
        // before the EOT address is set.
        vctDMRPids.add(new VCTDmrPid("vcttooth_int_angle[0][0]",dmrAddressList.get(0).substring(2)));
        vctDMRPids.add(new VCTDmrPid("vcttooth_int_angle[1][0]",dmrAddressList.get(1).substring(2)));
        vctDMRPids.add(new VCTDmrPid("vcttooth_int_angle[2][0]",dmrAddressList.get(2).substring(2)));
        vctDMRPids.add(new VCTDmrPid("vcttooth_int_angle[3][0]",dmrAddressList.get(3).substring(2)));
        vctDMRPids.add(new VCTDmrPid("vcttooth_int_angle[0][1]",dmrAddressList.get(4).substring(2)));
        vctDMRPids.add(new VCTDmrPid("vcttooth_int_angle[1][1]",dmrAddressList.get(5).substring(2)));
        vctDMRPids.add(new VCTDmrPid("vcttooth_int_angle[2][1]",dmrAddressList.get(6).substring(2)));
        vctDMRPids.add(new VCTDmrPid("vcttooth_int_angle[3][1]",dmrAddressList.get(7).substring(2)));
        // Index 8 is kept apart from the tooth-angle PIDs and then removed, so the first eight
        // list entries line up in order with the PIDs built above.
        eliolEotDmrAddress = dmrAddressList.get(8).substring(2);
        dmrAddressList.remove(8);

    }

    /**
     * This method returns dmr address based on the identified VCT strategy.
     * @param identifiedVCTStrategy
     * @return
     */
    public static String getDMRAddress(String identifiedVCTStrategy) {
        ArrayList<String> dmrStrategy = new ArrayList<>();
        dmrStrategy.add(VCT_DMR_PFGR2);
        dmrStrategy.add(VCT_DMR_PGJN0);
        dmrStrategy.add(VCT_DMR_PMFR2);
        dmrStrategy.add(VCT_DMR_PMGR2);
        dmrStrategy.add(VCT_DMR_PMGRC);
        String dmrAddress = "";

        for (String strategy : dmrStrategy) {
            // Matching is by substring, so "PMGR2" selects VCT_DMR_PMGR2, while an empty strategy
            // matches nothing and the method returns "". If several keys contain the input, the
            // last one in list order wins: "PMGR" matches both PMGR2 and PMGRC and returns the
            // PMGRC value.
            if (!identifiedVCTStrategy.isEmpty() && strategy.contains(identifiedVCTStrategy))
            {
                if (strategy.equalsIgnoreCase(VCT_DMR_PFGR2) || strategy.equalsIgnoreCase(VCT_DMR_PGJN0)
                        || strategy.equalsIgnoreCase(VCT_DMR_PMFR2) || strategy.equalsIgnoreCase(VCT_DMR_PMGR2)
                        || strategy.equalsIgnoreCase(VCT_DMR_PMGRC)) {

                    dmrAddress = findStrategyValueMML(strategy);
                }
            }
        }
        return dmrAddress;
    }

    /**
     * This method returns parsed VCT strategy for the current softwarePN
     * @param softwarePartNumber
     * @return
     */
    public static String getParsedVCTStrategy(String softwarePartNumber ) {
        ArrayList<String> vCTStrategy = new ArrayList<>();
        vCTStrategy.add(VCT_STRATEGY_PFGR2);
        vCTStrategy.add(VCT_STRATEGY_PGJN0);
        vCTStrategy.add(VCT_STRATEGY_PMFR2);
        vCTStrategy.add(VCT_STRATEGY_PMGR2);
        vCTStrategy.add(VCT_STRATEGY_PMGRC);

        String parsedVCTStrategy = "";

        for (String vctStrategy : vCTStrategy) {
            String partNumbers = "";
            if (vctStrategy.equalsIgnoreCase(VCT_STRATEGY_PFGR2) || vctStrategy.equalsIgnoreCase(VCT_STRATEGY_PGJN0)
                    || vctStrategy.equalsIgnoreCase(VCT_STRATEGY_PMFR2) || vctStrategy.equalsIgnoreCase(VCT_STRATEGY_PMGR2)
                    || vctStrategy.equalsIgnoreCase(VCT_STRATEGY_PMGRC)) {

                partNumbers = findStrategyValueMML(vctStrategy);
            }

            // A software part number found in a strategy's parameter value selects that strategy;
            // when several match, the later one in list order wins.
            if (!partNumbers.isEmpty() && partNumbers.contains(softwarePartNumber)) {
                LOG.info("PartNumbers" + partNumbers);
                // Keeps the last five characters, so VCT_STRATEGY_PGJN0 becomes "PGJN0", the form
                // that getDMRAddress matches against its VCT_DMR_ keys.
                parsedVCTStrategy = vctStrategy.substring(vctStrategy.length() - 5);
            }

        }
        return parsedVCTStrategy;
    }

    /**
     * This method gives the DMR address or PN string for the strategy key passed
     * @param strategy
     * @return
     */
    private static String findStrategyValueMML(String strategy)
    {
        // Uses the module set by initializeDmrUtil, so the value returned depends only on the key
        // and that module.
        return CommonParamUtils.getModuleParameter(pcmModule, strategy);
    }

    /**
     * Returns the shared list itself, so changes made by a caller are seen by every other user of
     * this class.
     */
    public static List<String> getDmrAddressList()
    {
        return dmrAddressList;
    }

    public static List<VCTDmrPid> getVctDMRPids()
    {
        return vctDMRPids;
    }

    public static String getEotDmrAddress()
    {
        return eliolEotDmrAddress;
    }
}
