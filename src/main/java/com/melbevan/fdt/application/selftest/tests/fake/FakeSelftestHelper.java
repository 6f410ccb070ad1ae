/*
 * Builds simulated self-test results: random and fixed DTCInfo entries per test, one ModuleDTCInfo
 * per vehicle module, fake test statuses, diagnostic procedure links and canned TSB article maps.
 * Each instance is bound to either SelfTestImpl or SelfTestRDImpl, and the methods choose between
 * them with null checks. generateDtcsForAllCMDTCsTest drives the main path through
 * generateModuleDtcInfo and getSTFakeDtcs into generateSelftestFakeDtcs. A static flag shared by
 * every instance lets the two fixed TSB DTCs appear only once per run until it is reset.
 */
package com.melbevan.fdt.application.selftest.tests.fake;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.remote.diag.SelfTestRDImpl;
import com.melbevan.fdt.application.selftest.utils.RDSelftestUtil;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.application.selftest.utils.dtc.DTCUtil;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DiagnosticProcedureData;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.otx.services.vehicle.Article;
import com.melbevan.otx.services.vehicle.model.Module;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FakeSelftestHelper {

    /**
     * One generator shared by all instances supplies every random count, number, failure type and
     * status.
     */
    private static final Random RANDOM = new Random();

    /**
     * Set only by the SelfTestImpl constructor and null otherwise; a non-null stImpl is how
     * methods pick the local implementation.
     */
    private SelfTestImpl stImpl;
    private SelftestUtil stUtil;

    /**
     * Static, so every instance sees it. generateFakeDtcsWithTsb sets it to true and
     * generateDtcsForAllCMDTCsTest clears it.
     */
    private static boolean fakeDtcsTsbAdded = false;
    
    /**
     * Set only by the SelfTestRDImpl constructor; used when stImpl is null.
     */
    private SelfTestRDImpl stRDImpl;
    private RDSelftestUtil stRDUtil;

    public FakeSelftestHelper(SelfTestImpl stImpl) {
    	
        this.stImpl = stImpl;
        this.stUtil = stImpl.getSelfTestUtil();
    }
    
    /**
     * Leaves stImpl and stUtil null, so later calls fall through to the remote implementation and
     * its util.
     */
    public FakeSelftestHelper(SelfTestRDImpl stRDImpl) {
    	
	    this.stRDImpl = stRDImpl;
	    this.stRDUtil = stRDImpl.getRDSelfTestUtil();
	}

    /**
     * Result order is the fixed TSB entries (first CONT call only), then 0 to 9 random entries
     * (exactly 1 for MODE2), then the VW entry. For example, a first CONT call drawing 3 gives
     * 2+3+1 = 6 entries. Even when 0 is drawn the list is never empty.
     */
    public List<DTCInfo> generateSelftestFakeDtcs(String moduleSpec, String testId) {
        List<DTCInfo> dtcInfoList = new ArrayList<>();
        
        // The flag is checked first and then set inside generateFakeDtcsWithTsb, so later CONT
        // calls skip these entries until it is cleared.
        if (testId.equals("CONT") && !isFakeDtcsTsbAdded()) {
            generateFakeDtcsWithTsb(dtcInfoList);
        }
        
        // nextInt(10) yields 0 to 9, so a count of 10 never occurs.
        int numberOfDtcs = RANDOM.nextInt(10);
        if (testId.equals("MODE2")) {
        	// MODE2 gets exactly one generated DTC
        	numberOfDtcs = 1;
        }
        // Each pass appends one entry. Random numbers can repeat, so the list may hold duplicate
        // DTC numbers.
        for (int i = 0; i < numberOfDtcs; i++) {
        	generateDTCinfoList(moduleSpec, testId, dtcInfoList);
        }
        // Added whatever the testId or moduleSpec.
        generateDTCinfoListforVW(dtcInfoList);
        return dtcInfoList;
    }

	/**
	 * Appends a single fixed entry with failure type 0x44 and a random status byte. Its id is the
	 * plain string "257" rather than the "dtc_XXXX" form used elsewhere.
	 */
	private void generateDTCinfoListforVW(List<DTCInfo> dtcInfoList) {

		// B2000
		// Hex = 0xA000
		// decimal = 40960
		Dtc dtc = ProxyMdxObject.createProxy(Dtc.class);
		DTCInfo dtcInfo = new DTCInfo();
		dtc.setId("257");
		dtc.setNumber(0xA000);
		dtc.setDescription("");
		dtcInfo.setDtc(dtc);
		dtcInfo.setDtcNum(0xA000);
		dtcInfo.setFailureType(getFailureTypeForVW());
		dtcInfo.setStatusByteDesc(generateStatusByteDesc());
		dtcInfo.setSaeCode("B2000");
		dtcInfo.setSpecificationCategory("VW_GGDS");
		dtcInfoList.add(dtcInfo);
	}

	/**
	 * Parses "44" as base 16, giving 68. The id becomes "ftb_44" and the number is 68 stored as a
	 * short.
	 */
	private DtcFailureType getFailureTypeForVW() {

		String failureTypeHex = "44";
		int failureTypeNum = new BigInteger(failureTypeHex, 16).intValue();
		DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
		failureType.setId("ftb_" + failureTypeHex);
		failureType.setNumber((short) failureTypeNum);
		failureType.setDescription("");
		return failureType;
	}

	/**
	 * GGDS delegates the failure type and status to the testId rules. GDS always gets an empty
	 * failure type plus a status byte. Any other spec leaves both unset. The SAE code is derived
	 * from the random number through DTCUtil.
	 */
	private void generateDTCinfoList(String moduleSpec, String testId, List<DTCInfo> dtcInfoList) {
		Dtc dtc = generateDtc();
		DTCInfo dtcInfo = new DTCInfo();
		dtcInfo.setDtc(dtc);
		dtcInfo.setDtcNum(dtc.getNumber());
		if ("GGDS".equals(moduleSpec)) {
			getFailureType(testId, dtcInfo);
		} else if ("GDS".equals(moduleSpec)) {
			DtcFailureType failureType = generateFailureType(false);
			dtcInfo.setFailureType(failureType);
			dtcInfo.setStatusByteDesc(generateStatusByteDesc());
		}
		dtcInfo.setSpecificationCategory(moduleSpec);
		dtcInfo.setSaeCode(DTCUtil.convertToPcode(dtc.getNumber()));
		// A null snapshot means generateFakeDiagnosticLinkProcedures only links this entry if a
		// TSB DID is set on it later.
		dtcInfo.setDtcSnapshot(null);
		dtcInfoList.add(dtcInfo);
	}

	/**
	 * Returns nothing and writes into dtcInfo. OnDemand, CONT and HISTORICAL get a numbered
	 * failure type from 1 to 8; every other testId gets a proxy with nothing set.
	 */
	private void getFailureType(String testId, DTCInfo dtcInfo) {

		switch (testId) {

		case "OnDemand":
		case "CONT":
		case "HISTORICAL":
			DtcFailureType onDemandFailureType = generateFailureType(true);
			dtcInfo.setFailureType(onDemandFailureType);
			break;
		default:
			DtcFailureType failureType = generateFailureType(false);
			dtcInfo.setFailureType(failureType);
		}
       // Only CONT and HISTORICAL get a status byte, so OnDemand GGDS entries are left without
       // one.
       if("CONT".equals(testId) || "HISTORICAL".equals(testId)) {
           dtcInfo.setStatusByteDesc(generateStatusByteDesc());
       }
	}

    /**
     * Adds DTC numbers 0x300 and 0xC100. Each gets a failure type from 1 to 8, a status byte, and
     * an SAE code converted from its number.
     */
    private void generateFakeDtcsWithTsb(List<DTCInfo> dtcInfoList) {
        
        List<Integer> dtcNumberList = new ArrayList<>();
        dtcNumberList.add(0x300);
        dtcNumberList.add(0xC100); //C100
        
        // Marks the fixed entries as added for all instances, so only the first CONT list after a
        // reset carries them.
        setFakeDtcsTsbAdded(true);

        for(Integer dtcNumber: dtcNumberList) { 
            Dtc dtc = ProxyMdxObject.createProxy(Dtc.class);

            dtc.setNumber(dtcNumber);
            // %04X zero-pads to four uppercase hex digits, so 0x300 becomes "dtc_0300" and 0xC100
            // becomes "dtc_C100".
            dtc.setId("dtc_" + String.format("%04X", dtcNumber));
            dtc.setDescription("");

            DTCInfo dtcInfo = new DTCInfo();
            dtcInfo.setDtc(dtc);
            
            DtcFailureType failureType = generateFailureType(true);
            dtcInfo.setFailureType(failureType);
            dtcInfo.setStatusByteDesc(generateStatusByteDesc());

            dtcInfo.setDtcNum(dtcNumber);

            dtcInfo.setSaeCode(DTCUtil.convertToPcode(dtcInfo.getDtcNum()));

            dtcInfoList.add(dtcInfo);
           
        }
    }

    public static boolean isFakeDtcsTsbAdded() {
        return fakeDtcsTsbAdded;
    }

    public static void setFakeDtcsTsbAdded(boolean fakeDtcsTsbAdded) {
        FakeSelftestHelper.fakeDtcsTsbAdded = fakeDtcsTsbAdded;
    }
    
    /**
     * When false, returns a proxy with no number, id or description set. When true, nextInt(9 - 1)
     * gives 0 to 7, and adding 1 makes 1 to 8, so 9 never occurs. For example, 8 gives the id
     * "ftb_08".
     */
    private DtcFailureType generateFailureType(boolean failureTypeRequired) {
        DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);

        if (failureTypeRequired) {
            int failureTypeMaxRange = 9;
            int failureTypeMinRange = 1;
            int failureNum = RANDOM.nextInt(failureTypeMaxRange - failureTypeMinRange) + failureTypeMinRange;
            failureType.setNumber((short) failureNum);
            failureType.setId("ftb_" + String.format("%02X", failureNum));
            failureType.setDescription("");
        }

        return failureType;
    }

    /**
     * nextInt(10) + 1 gives a value from 1 to 10.
     */
    private int generateStatusByteDesc() {

        return RANDOM.nextInt(11 - 1) + 1;
    }

    /**
     * nextInt(252) gives 0 to 251. For example, 251 becomes the id "dtc_00FB".
     */
    private Dtc generateDtc() {
        Dtc dtc = ProxyMdxObject.createProxy(Dtc.class);

        int dtcMaxRange = 255 - 3;
        int dtcMinRange = 0;
        int dtcNum = RANDOM.nextInt(dtcMaxRange - dtcMinRange) + dtcMinRange;
        dtc.setNumber(dtcNum);
        dtc.setId("dtc_" + String.format("%04X", dtcNum));
        dtc.setDescription("");

        return dtc;
    }

    /**
     * Clears the TSB flag first, so the first module's CONT list gets the two fixed DTCs and later
     * modules do not. Appends to the caller's list and returns that same list.
     */
    public List<ModuleDTCInfo> generateDtcsForAllCMDTCsTest(List<ModuleDTCInfo> modDtcList) {
        setFakeDtcsTsbAdded(false);
        ListWrapper<Module> modules;
        if(stImpl !=null) {
        	modules = stImpl.getAllModules();
        } else {
        	 modules = stRDImpl.getAllModules();
        	
        }
        // Yields one ModuleDTCInfo per module, in the order getAllModules returns them.
        for (Module module : modules) {
            modDtcList.add(generateModuleDtcInfo(module));
        }
        return modDtcList;
    }

    /**
     * The owning implementation's checkCMDTCSupported fills support data into modDtcInfo. The
     * protocol comes from stUtil when present, otherwise from stRDUtil.
     */
    private ModuleDTCInfo generateModuleDtcInfo(Module module) {
        ModuleDTCInfo modDtcInfo = new ModuleDTCInfo();
        modDtcInfo.setModule(module.getAcronym());
        // Integer.toHexString gives lowercase hex with no prefix, for example 0x7E0 becomes "7e0".
        modDtcInfo.setModuleNodeAddress(Integer.toHexString(module.getNodeAddress()));
        if(stImpl !=null) {
        	stImpl.checkCMDTCSupported(module, modDtcInfo);
        } else {
        	stRDImpl.checkCMDTCSupported(module, modDtcInfo);
        }
        modDtcInfo.setModuleName(module.getTitle());
        modDtcInfo.setSpecification(module.getSpec());
        modDtcInfo.setProtocol(stUtil!=null?stUtil.getModuleProtocol(module.getNodeAddress()):stRDUtil.getModuleProtocol(module.getNodeAddress()));
        modDtcInfo.setNetworkType(module.getNetworkType());
        modDtcInfo.setPhysicalNetworkName(module.getNetworkType().toString());
        modDtcInfo.setModuleDtcList(getSTFakeDtcs(module));
        return modDtcInfo;
    }

    /**
     * Always generates the CONT test for the module's spec and wraps the result in one DtcList
     * marked "Completed".
     */
    private List<DtcList> getSTFakeDtcs(Module module) {
        List<DTCInfo> dtcInfoList = generateSelftestFakeDtcs(module.getSpec(), "CONT");

        DtcList dtcList = new DtcList();
        List<DtcList> dtcs = new ArrayList<>();
        dtcList.setDtcInfoList(dtcInfoList);
        dtcList.setTestId("CONT");
        dtcList.setTestStatus("Completed");
        dtcs.add(dtcList);
        return dtcs;
    }
    
    /**
     * For each stImpl module found in modDtcList through stUtil, attaches a procedure link to
     * every DTCInfo with a non-empty TSB DID or snapshot. Modules with no match are skipped.
     * Entries are changed in place, and the same list is returned.
     */
    public List<ModuleDTCInfo> generateFakeDiagnosticLinkProcedures(List<ModuleDTCInfo> modDtcList) {

		for (Module module : stImpl.getAllModules()) {

			ModuleDTCInfo moduleDtcInfo = stUtil.getModuleDtcInfo(modDtcList, module);
			if (moduleDtcInfo != null) {
				List<DtcList> dtcList = moduleDtcInfo.getModuleDtcList();
				for (DtcList dtc : dtcList) {
					List<DTCInfo> dtcInfoList = dtc.getDtcInfoList();
					for (DTCInfo dtcInfo : dtcInfoList) {
						// Null entries are skipped. Either a non-empty TSB DID or a non-empty
						// snapshot is enough to qualify.
						if (dtcInfo != null && ((dtcInfo.getTsbDid() != null && !dtcInfo.getTsbDid().isEmpty())
								|| (dtcInfo.getDtcSnapshot() != null && !dtcInfo.getDtcSnapshot().isEmpty()))) {
							DiagnosticProcedureData data = new DiagnosticProcedureData();
							data.setDiagnosticProcedureLink("Diagnostic Procedure Link");
							// A fresh list per entry keeps entries from sharing one link list.
							List<DiagnosticProcedureData> diagProcedure = new ArrayList<DiagnosticProcedureData>();
							diagProcedure.add(data);
							dtcInfo.setDiagnosticProcedureLink(diagProcedure);
						}
					}

				}
			}
		}
		return modDtcList;

	}

    public boolean getRandomBoolean() {
        return RANDOM.nextBoolean();
    }

    /**
     * Only "OnDemand", matched without regard to case, draws from four outcomes: 0 is Failed, 1 is
     * Completed, 2 is Running and 3 is Aborted. Every other testId draws nextInt(1), which is
     * always 0, giving "Failed".
     */
    public String getFakeTestStatus(String testId,List<DTCInfo> dtcInfoList) {
        String testStatus;

        int numCases = 1;
        if (testId.equalsIgnoreCase("OnDemand")) {
            numCases = 4;
        }

        int numStatus = RANDOM.nextInt(numCases);
        switch (numStatus) {
            case 0:
                testStatus = "Failed";
                break;
            case 2:
                testStatus = "Running";
                break;
            case 3:
                testStatus = "Aborted";
                break;
            default:
                testStatus = "Completed";
        }
        // Any non-empty DTC list overrides the draw, so for example CONT with an empty list is
        // "Failed" but with one entry is "Completed".
        if(!dtcInfoList.isEmpty()) {
        	testStatus = "Completed";
        }
        return testStatus;
    }

    /**
     * Acts only when the SAE code is in the listed set. It builds a DTC key from the SAE code,
     * node address, DTC id and a two-digit hex failure type, then maps that key to two articles.
     * The passed map is mutated and returned. A matching entry must have a DTC.
     */
    public static Map<DTC,List<Article>> fakeTsbEventsInSimulationMode(Map<DTC,List<Article>> articles,DTCInfo dtcInfo,String nodeAddress){
    	String[] dtcsList = {"P0078","P004E","P0012","P0014","P0015","P0016","P0017","P0018","P0019" ,"P0021" ,"P0022" ,"P0024" ,"P0025" ,"P0020","P0030","P0003","P001F" ,"P0072","P00D5","P00CB","P008A","P0022","P0021","P0300"};
    	List<String> dtcsNumList = Arrays.asList(dtcsList);
    		if ((dtcInfo.getSaeCode() !=null) && dtcsNumList.contains(dtcInfo.getSaeCode())){
    			List<Article> articleList =new ArrayList<>();
    			DTC dtc1 = new DTC();
    			dtc1.setDTCTransform(dtcInfo.getSaeCode());
    			dtc1.setNodeAddress(nodeAddress);
    			dtc1.setDTCId(dtcInfo.getDtc().getId());
    			if(dtcInfo.getFailureType() != null ){
    				// %02X pads the failure number, for example 5 becomes "05".
    				dtc1.setDTCFailureType(String.format("%02X", dtcInfo.getFailureType().getNumber()));
    			}
    		    String[] dtcs1 = {"0","P0011","P0012","P0014","P0015","P0016","P0017","P0018","P0019","P0021","P0022","P0024","P0025","2","227","227Q","5","550","550A","551","5519"};
    			List<String> dtcs1List = Arrays.asList(dtcs1);
    				
    			Article article = new Article("48423","2015-2020 Various Vehicles - Illuminated Malfunction Indicator Lamp (MIL) With Variable Cam Timing (VCT) DTCs - Diagnostic Information",dtcs1List,"SSM");
    			articleList.add(article);
    			articles.put(dtc1,articleList);
    			String[] dtcs2 = {"0","P0300","P0301","P0302","P0303","P0304","P0305","P0306","P0316","P2300","P2301","P2303","P2304","P2306","P2307","P2309","P2310","P2312","P2313","P2315","P2316","P3051","P3052","P3053","P3054","P3055","P3056","4","440","4407","441","4411","5","550","5502","5503","5504","550A","551","5519","554","5542","555","5552","5553","557","5572","5573"};
    		    List<String> dtcs2List = Arrays.asList(dtcs2);
    			Article article2 = new Article("20-7046","Various Vehicles - Ignition Coil Driver Tests - 2 And 3 Wire Coils",dtcs2List,"GSB");
    			// The second put reuses the same key and list object, so the entry ends up holding
    			// both articles.
    			articleList.add(article2);
    			articles.put(dtc1,articleList);
    			}
    		return articles;
    }

	/**
	 * Collects entries only from CONT lists of a module whose acronym is "PCM"; any other module
	 * yields an empty list.
	 */
	public List<DTCInfo> generateMode2Dtcs(ModuleDTCInfo modDtcs, List<DTCInfo> dtcInfoList) {
		List<DTCInfo> mode2DtcInfoList = new ArrayList<>();
		List<DtcList> moduleDtcList = modDtcs.getModuleDtcList();
		for ( DtcList dtcLst : moduleDtcList) {
			if ("CONT".equals(dtcLst.getTestId()) && modDtcs.getModule().equals("PCM")) {
				List<DTCInfo> dtcInfoLst = dtcLst.getDtcInfoList();
				createMode2DTC(dtcInfoList, mode2DtcInfoList, dtcInfoLst);
			}
		}
		return mode2DtcInfoList;
	}

	/**
	 * Copies the SAE code from the first entry of dtcInfoLst onto the first entry of dtcInfoList,
	 * adds that entry, and returns at once. When dtcInfoList is empty it adds nothing. Several
	 * CONT lists re-add the same entry, and each pass overwrites its code.
	 */
	private void createMode2DTC(List<DTCInfo> dtcInfoList, List<DTCInfo> mode2DtcInfoList, List<DTCInfo> dtcInfoLst) {
		for ( DTCInfo dtcInfo : dtcInfoLst) {
		    for ( DTCInfo dtcInf : dtcInfoList) {
		    	if (!(dtcInfoList.isEmpty())) {
		    		dtcInf.setSaeCode(dtcInfo.getSaeCode());
		    		mode2DtcInfoList.add(dtcInf);
		    		return;
		    	}
		    }
	    }
	}

    /**
     * A match on either P0018 or P0300, ignoring case, fills both keys. The two keys share one
     * list, so each maps to both articles. dtcNumber must not be null.
     */
    public static Map<String,List<Article>> fakeTsbEventsInSimulationMode(Map<String,List<Article>> articles,String dtcNumber){
    	if (dtcNumber.equalsIgnoreCase("P0018") ||dtcNumber.equalsIgnoreCase("P0300")){
    			List<Article> articleList =new ArrayList<>();
    		    String[] dtcs1 = {"0","P0011","P0012","P0014","P0015","P0016","P0017","P0018","P0019","P0021","P0022","P0024","P0025","2","227","227Q","5","550","550A","551","5519"};
    			List<String> dtcs1List = Arrays.asList(dtcs1);
    			Article article = new Article("48423","2015-2020 Various Vehicles - Illuminated Malfunction Indicator Lamp (MIL) With Variable Cam Timing (VCT) DTCs - Diagnostic Information",dtcs1List,"SSM");
    			articleList.add(article);
    			articles.put("P0018",articleList);
    			String[] dtcs2 = {"0","P0300","P0301","P0302","P0303","P0304","P0305","P0306","P0316","P2300","P2301","P2303","P2304","P2306","P2307","P2309","P2310","P2312","P2313","P2315","P2316","P3051","P3052","P3053","P3054","P3055","P3056","4","440","4407","441","4411","5","550","5502","5503","5504","550A","551","5519","554","5542","555","5552","5553","557","5572","5573"};
    		    List<String> dtcs2List = Arrays.asList(dtcs2);
    			Article article2 = new Article("20-7046","Various Vehicles - Ignition Coil Driver Tests - 2 And 3 Wire Coils",dtcs2List,"GSB");
    			articleList.add(article2);
    			articles.put("P0300",articleList);
    			}
    		return articles;
    }

}
