/*
 * Reads Mode 6 test results from the ECU at address 0x7E0 over UDS and turns them into per-monitor
 * test data plus logged result elements. execute runs fixed steps in order: load a DTC-to-test-ID
 * mapping JSON from the classpath, read misfire DIDs F502 and F504 for per-cylinder counts, ask
 * which child DTCs sit under parent 0x92, then read each of those DTCs and map its test results to
 * a monitor and test ID through the JSON. The steps share state only through instance fields,
 * chiefly mode6test, a map from monitor key to results. Results with no JSON entry go under the
 * key "XX". setcombinedData then sorts the monitors and builds both the combined data and the
 * logging elements, which organizeData hands to mode6Impl once execute has finished.
 */
package com.melbevan.fdt.application.mode6.configure;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.fdt.application.mode6.Mode6Impl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.mode6.CombinedMode6TestData;
import com.melbevan.fdt.hmi.mode6.Mode6OBDMID;
import com.melbevan.fdt.hmi.mode6.Mode6TestData;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Mode6CANDataType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Mode6ParameterType;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * No list or map here is ever cleared, so each instance holds the results of a single run; calling
 * execute twice would append a second set of results.
 */
public class ConfigureMode6UDS {
    private static final transient Logger LOG = LoggerFactory.getLogger(ConfigureMode6UDS.class);

    /**
     * When true, supportedChildDTCs replaces the vehicle's 0x92 answer with a fixed payload.
     * Nothing in this class sets it to true.
     */
    private boolean fakemode = false;
    /**
     * Filled in step 2 with comma-joined hex triples such as "01,4C,00", one per supported child
     * DTC, and read back in step 3.
     */
    private final List<String> supportNinetyTwo = new ArrayList<>();
    private Mode6Impl mode6Impl;
    /**
     * Running total of test results across all child DTCs; it is used only in log messages.
     */
    private int numofTestIds = 0;
    private CombinedMode6TestData combinedData = new CombinedMode6TestData();
    private List<Mode6TestData> mode6TestDataList = new ArrayList<>();
    /**
     * Results grouped by monitor key: the raw "mid" text from the JSON, "A2", "A3" and so on for
     * misfire cylinders, or "XX" for DTCs with no mapping.
     */
    private Map<String, List<Mode6OBDMID>> mode6test = new HashMap<>();
    /**
     * Keyed by the JSON entry's "dtc" plus "_" plus its "order"; an example key is "014C00_1".
     */
    private Map<String, JsonNode> dtcOrderMap = new HashMap<>();
    /**
     * Display name for each key of mode6test. setcombinedData reads it when building the monitor
     * labels.
     */
    private Map<String, String> monitorIdName = new HashMap<>();
    /**
     * Filled by writeM6Logging from vehicleHistoryData, and passed on in organizeData.
     */
    private final List<JAXBElement<? extends JAXBSerialisable>> m6ResultsData = new ArrayList<>();
    /**
     * The same list object is stored in mode6test under "XX", so adding to either one adds to
     * both.
     */
    private final List<Mode6OBDMID> unknownMonitorList = new ArrayList<>();
    /**
     * Each DTC text that had no mapping, stored once. A non-empty list makes execute record an
     * application error.
     */
    private final List<String> missingDTCList = new ArrayList<>();
    /**
     * Counts every result visited by vehicleHistoryData, whether or not writeM6Logging stores it;
     * updateParamValue tags only while it is still zero.
     */
    private int count = 0;

    public ConfigureMode6UDS(Mode6Impl mode6Impl) {
        this.mode6Impl = mode6Impl;
        LOG.info("UDS New Mode 6 Impl Logic");
    }

    /**
     * The order matters. The JSON must be loaded before step 3 looks up mappings, step 2 fills
     * supportNinetyTwo for step 3, and setcombinedData can only run once every result is in
     * mode6test.
     */
    public void execute() {
        parseDTCtoTIDMappingJson();
        readMisfireDids();
        determineSupportedChildDTCs();
        readChildDTCsforTestIDs();
        setcombinedData();
        // Checked only after combining, because missingDTCList is filled while child DTC results
        // are decoded in step 3.
        if (!missingDTCList.isEmpty()) {
            Exception e = new Exception("Data Missing from the Json File for the DTCS");
            AuthorLogUtil.createAuthorErrorLogSnapshot(mode6Impl.getApplication(), "Data Missing from the Json File for the DTCS", e);
            AuthorLogUtil.storeApplicationError(mode6Impl.getApplication(), new Exception("Data Missing from the Json File for the DTCS"), ApplicationState.APP_ERROR, Severity.MEDIUM, ApplicationStateSubtype.JSON);
        }
    }

    /**
     * Read the partial misfire DIDs F502 and F504
     */
    private void readMisfireDids() {
        LOG.info("Step 1:Read Partial Misfire DIDs:  F502/F504.  Returns each CYL TestID?");
        try {
            // Both reads share one try block, so a comms exception on F502 means F504 is never
            // requested.
            misfireTestIDs(0x02);
            misfireTestIDs(0x04);
        } catch (VehicleCommsException e) {
            LOG.error("Failed to send Vehicle Comms.", e);
        }
    }

    /**
     * Determine which child DTCs are supported under parent DTC 0x92
     */
    private void determineSupportedChildDTCs() {
        LOG.info("Step 2:Determine what Child DTCs are supported in parent DTCs 0x92");
        try {
            supportedChildDTCs(0x92);
        }
        catch (VehicleCommsException e) {
            LOG.info("Unable to send Req", e);
        }
    }

    /**
     * Read the Child DTCs that are supported, then return the TestIDs for them.
     */
    private void readChildDTCsforTestIDs() {
        LOG.info("Step 3:Read the Child DTCs, Return the TestIDs");

        try {
            // When step 2 found no child DTCs, no requests are sent and only the misfire results
            // reach setcombinedData.
            if (supportNinetyTwo.size() > 0) {
                LOG.info("Number of 0x92 DTCs returned: " + supportNinetyTwo.size());
                childDTCArray(supportNinetyTwo, 0x92);
            }
        } catch (VehicleCommsException e) {
            LOG.info("Failed Reading DTCs", e);
        }
    }

    /**
     * Converts each triple to three ints and requests that DTC. For example, "01,4C,00" becomes
     * {0x01, 0x4C, 0x00}.
     */
    private void childDTCArray(List<String> supportNinety, int parentAddr) throws VehicleCommsException {
        // This array is reused for every DTC; each pass overwrites the indices it parses.
        int[] dtcInt = new int[3];

        for (int i = 0; i < supportNinety.size(); i++) {
            String[] dtcByte = supportNinety.get(i).split(",");
            // Convert the hex strings into byte values
            for (int z = 0; z < dtcByte.length; z++) {
                dtcInt[z] = Integer.valueOf(dtcByte[z], 16);
            }
            readChildDTC(parentAddr, dtcInt);
        }
    }

    /**
     * Sends ReadDataByIdentifier (0x22) for DID F5 followed by valueOne, then decodes each
     * response that has more than seven tokens.
     */
    private void misfireTestIDs(int valueOne) throws VehicleCommsException {
        List<VehicleMessage> messages = new ArrayList<VehicleMessage>();
        // 7 bytes: 4-byte ECU address, service 0x22 and the two DID bytes F5 xx
        ByteBuffer message = ByteBuffer.allocate(7);

        // putInt writes 00 00 07 E0 big-endian into bytes 0 to 3. The absolute put calls that
        // follow fill bytes 4 to 6 without relying on the buffer position.
        message.putInt(0x7E0);

        message.put(4, (byte) 0x22);
        message.put(5, (byte) 0xF5);
        message.put(6, (byte) valueOne);
        messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));

        List<VehicleMessage> vehicleResponses = mode6Impl.sendDSPDomainCommsRequest(messages, 1, false, 250);

        if (vehicleResponses.isEmpty()) {
            LOG.info("No Response Misfire DID Read,  logic TBD");
        } else {
            for(VehicleMessage vM:vehicleResponses) {
                // At least eight space-separated tokens are needed, because decodeMisfireDIDs
                // reads the DID byte at index 6 and the cylinder mask at index 7.
                if (vM.getDataAsString().split(" ").length > 7) {
                    String supportedMisfire = vM.getDataAsString().substring(0, vM.getDataAsString().length());
                    LOG.info("F50" + valueOne +" Misfire Return value: " + supportedMisfire);
                    decodeMisfireDIDs(supportedMisfire);
                }
            }
        }
    }

    /**
     * Token 7 is a bit mask of cylinders, and each set bit i (counting from 1) has a 16-bit count
     * at tokens 6+2i and 7+2i. For example, mask "05" sets cylinders 1 and 3, so the counts come
     * from tokens 8-9 and 12-13.
     */
    private void decodeMisfireDIDs(String supportedMisfire){
        String[] supportedMisfireArray = supportedMisfire.split(" ");
        // Reversing puts the least significant bit first, so character 0 stands for cylinder 1.
        // For example, "05" gives "00000101", which reversed is "10100000".
        String cylindersSupported = new StringBuilder(hexatoBinary(supportedMisfireArray[7])).reverse().toString();

        for (int i = 1; i <= cylindersSupported.length(); i++) {
            if (cylindersSupported.charAt(i - 1) == '1') {
                // Two hex tokens are joined and parsed, so "01" and "2C" give 0x012C, which is
                // 300.
                int misfireCount = Integer.valueOf(supportedMisfireArray[6+(2*i)] + supportedMisfireArray[7+(2*i)] , 16);
                Mode6OBDMID mode6OBDMID = new Mode6OBDMID();
                mode6OBDMID.setMax(65536.0);
                mode6OBDMID.setMin(0.0);
                mode6OBDMID.setValue((double) misfireCount);
                mode6OBDMID.setUnits("Count");

                // Token 6 echoes the DID's low byte: F502 results get test ID "0C" and F504
                // results get "0B". Any other value leaves the test ID and description unset.
                if(supportedMisfireArray[6].equals("02")) {
                    mode6OBDMID.setTestID("0C");
                    mode6OBDMID.setDescription(Translator.getMessage("mode6.obdmidA" + ((i + 1) + ".testidC")));
                }
                else if (supportedMisfireArray[6].equals("04")) {
                    mode6OBDMID.setTestID("0B");
                    mode6OBDMID.setDescription(Translator.getMessage("mode6.obdmidA" + ((i + 1) + ".testidB")));
                }

                // Cylinder i is stored under monitor key "A" + (i+1), so cylinder 1 lands under
                // "A2". F502 and F504 results for the same cylinder share one list.
                if(mode6test.containsKey("A" + (i + 1))) {
                    mode6test.get("A" + (i + 1)).add(mode6OBDMID);
                }
                else {
                    List<Mode6OBDMID> list = new ArrayList<>();
                    list.add(mode6OBDMID);
                    mode6test.put("A" + (i + 1), list);
                }
                monitorIdName.put("A" + (i + 1), Translator.getMessage("mode6.obdmidA" + (i + 1)));
            }
        }
    }

    /**
     * A missing resource is only logged; every later lookup then misses and its results fall into
     * the unknown "XX" monitor.
     */
    private void parseDTCtoTIDMappingJson() {
        ObjectMapper objectMapper = new ObjectMapper();
        ClassLoader classLoader = ConfigureMode6UDS.class.getClassLoader();
        InputStream inputStream = classLoader.getResourceAsStream("DTCtoTIDmapping.json");

        if (inputStream != null) {
            try {
                JsonNode rootNode = objectMapper.readTree(inputStream);
                // findValues gathers every field named DTCtoMode6 at any depth of the tree, and
                // each one is iterated as a collection of mapping entries.
                List<JsonNode> dtcMode6List = rootNode.findValues("DTCtoMode6");

                for (JsonNode dtcMode6 : dtcMode6List) {
                    for (JsonNode jsonNode : dtcMode6) {
                        String dtc = jsonNode.get("dtc").asText();
                        String order = jsonNode.get("order").asText();
                        // If two entries share a dtc and order, the later one replaces the
                        // earlier.
                        String key = dtc + "_" + order;
                        dtcOrderMap.put(key, jsonNode);
                    }
                }
            } catch (IOException e) {
                LOG.error("Exception ", e);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.error("Exception ", e);
                }
            }
        } else {
            LOG.info("File Not Found!");
        }
    }

    /**
     * Maps DTC to TID based on the order and DTC value
     */
    @SuppressFBWarnings (value = "DM_CONVERT_CASE")
    private void mapDTCtoTID(String targetDtc, int targetOrder, Mode6OBDMID objectOfMode6OBDMID) {

        // The JSON order is 1-based while the test index is 0-based. For example, the first test
        // of DTC "014C00" looks up "014C00_1".
        String lookupKey = targetDtc + "_" + (targetOrder + 1);
        JsonNode targetJsonNode = dtcOrderMap.get(lookupKey);

        if (targetJsonNode != null) {
            String tid = targetJsonNode.get("tid").asText();
            String mid = targetJsonNode.get("mid").asText();
            String formattedMid = null;
            String monitorName = null;

            if (!mid.equals("UDS")) {
                // Parsing and re-printing normalises the hex text: "0b" becomes "B" and "03D"
                // becomes "3D". The result forms the translation keys "mode6.obdmid" +
                // formattedMid or "mode6.udsmid" + formattedMid.
                int intValueMid = Integer.parseInt(mid, 16);
                String hexMID = Integer.toHexString(intValueMid);
                formattedMid = hexMID.toUpperCase();

                // legacyTID checks the raw JSON text rather than formattedMid, so its
                // case-sensitive list is matched against the exact JSON value.
                if (legacyTID(mid)) {
                    monitorName = Translator.getMessage("mode6.obdmid" + formattedMid);
                } else {
                    monitorName = Translator.getMessage("mode6.udsmid" + formattedMid);
                }
            } else {
                // When the mid is "UDS", the monitor name and test description come directly from
                // the entry's monitorName and testDescription fields instead of from translations.
                monitorName = targetJsonNode.get("monitorName").asText();
            }

            String testDescription = setTestDescription(mid, tid, targetJsonNode, formattedMid);
            // Keyed by the raw mid, the same key used in mode6test, so setcombinedData can join
            // the two. A later mapping to the same mid replaces the name.
            monitorIdName.put(mid, monitorName);
            objectOfMode6OBDMID.setDescription(testDescription);
            objectOfMode6OBDMID.setTestID(tid);

            // Within one monitor, the first result with a given test ID is kept and later results
            // with the same ID are dropped.
            boolean isDuplicate = false;
            if (mode6test.containsKey(mid)) {
                for (Mode6OBDMID mode6OBDMID : mode6test.get(mid)) {
                    if (mode6OBDMID.getTestID().equals(objectOfMode6OBDMID.getTestID())) {
                        isDuplicate = true;
                        break;
                    }
                }
                if (!isDuplicate) {
                    mode6test.get(mid).add(objectOfMode6OBDMID);
                }
            } else {
                List<Mode6OBDMID> list = new ArrayList<>();
                list.add(objectOfMode6OBDMID);
                mode6test.put(mid, list);
            }
        } else {
            dtcTidNoMapping(targetDtc, targetOrder, objectOfMode6OBDMID);
        }
    }

    /**
     * Records a result with no JSON mapping under the unknown monitor "XX", using the DTC text as
     * its description.
     */
    private void dtcTidNoMapping(String targetDtc, int targetOrder, Mode6OBDMID objectOfMode6OBDMID) {
        String dtcData = targetDtc;
        // The first test keeps the bare DTC text; later tests get their 0-based index appended.
        // For example, the second test of "014C00" becomes "014C00 - 1".
        if (targetOrder >= 1) {
            dtcData = targetDtc + " - " + targetOrder ;
        }
        // Each distinct DTC text is recorded and author-logged only once; repeats reach just the
        // info log.
        if (missingDTCList.isEmpty() || !missingDTCList.contains(dtcData)) {
            if (unknownMonitorList.isEmpty()) {
                monitorIdName.put("XX", "Unknown Monitor:");
                objectOfMode6OBDMID.setDescription("DTC 0x" + dtcData);
                objectOfMode6OBDMID.setTestID("XX");
                unknownMonitorList.add(objectOfMode6OBDMID);
                // The first unknown result creates the "XX" entry. Later ones are appended to the
                // same list through mode6test.
                mode6test.put("XX", unknownMonitorList);
                missingDTCList.add(dtcData);

            } else {
                objectOfMode6OBDMID.setTestID("XX");
                objectOfMode6OBDMID.setDescription("DTC 0x" + dtcData);
                mode6test.get("XX").add(objectOfMode6OBDMID);
                missingDTCList.add(dtcData);
            }
            AuthorLogUtil.createAuthorLogInfo(mode6Impl.getApplication(), "Data Missing from the Json File for the DTCS " + dtcData);
        }
        LOG.info("No matching data found for the given dtc {} and order {}.", dtcData, targetOrder + 1);
    }

    /**
     * Non-UDS descriptions come from the translation key "mode6.obdmid" or "mode6.udsmid", plus
     * formattedMid, ".testid" and the tid. For example, mid "3D" with tid "01" uses
     * "mode6.obdmid3D.testid01".
     */
    private String setTestDescription(String mid, String tid, JsonNode targetJsonNode, String formattedMid) {
        String testDescription;
        if (!mid.equals("UDS")) {
            if (legacyTID(mid)) {
                testDescription = Translator.getMessage("mode6.obdmid" + formattedMid + ".testid" + tid);
            } else {
                testDescription = Translator.getMessage("mode6.udsmid" + formattedMid + ".testid" + tid);
            }
        } else {
            testDescription = targetJsonNode.get("testDescription").asText();
        }
        return testDescription;
    }

    /**
     * Exact, case-sensitive string matches; for example, "3d" or "03D" do not count as legacy.
     */
    private boolean legacyTID(String mid) {
        return mid.equals("3D") || mid.equals("81") || mid.equals("21") || mid.equals("A1") || mid.equals("A2") || mid.equals("A3") ||
                mid.equals("A4") || mid.equals("A5");
    }

    /**
     * Turns mode6test into an ordered list of labelled monitor entries, builds the logging
     * elements from that list, and stores it in combinedData.
     */
    private void setcombinedData() {
        ArrayList<String> sortedKeys = new ArrayList<String>(mode6test.keySet());
        // The natural String order puts digits before capital letters. For example, "3D" sorts
        // before "A2", which sorts before "XX".
        Collections.sort(sortedKeys);

        for (String entry : sortedKeys) {
            Mode6TestData mode6TestData = new Mode6TestData();
            if (entry.isEmpty() || entry.equals("XX") ) {
                mode6TestData.setOBDMIDName("Unknown Monitor : 0xXX");
            }
            else {
                // Labels read as the monitor name plus ":0x" and the key. vehicleHistoryData later
                // recovers the key by splitting the label on "0x".
                mode6TestData.setOBDMIDName(monitorIdName.get(entry) + ":0x" + entry);
            }
            mode6TestData.setMode6OBDMID(mode6test.get(entry));
            mode6TestDataList.add(mode6TestData);
        }

         // Moves the unknown monitor to the end. The break leaves the for-each right after the
         // list is modified, which avoids a ConcurrentModificationException.
         if(!mode6TestDataList.isEmpty()) {
                // Move the unknown monitor entry to the end of the list
                for (Mode6TestData monitorName : mode6TestDataList) {
                    if (monitorName.getOBDMID().equals("Unknown Monitor : 0xXX")) {
                        int index = mode6TestDataList.indexOf(monitorName);
                        Mode6TestData mode6 = mode6TestDataList.get(index);
                        mode6TestDataList.remove(index);
                        mode6TestDataList.add(mode6);
                        break;
                    }
                }
         }
        // Runs on the final, reordered list, so the logging elements follow the same monitor order
        // as the combined data.
        vehicleHistoryData();
        combinedData.setCombinedTests(mode6TestDataList);
    }

    /**
     * Builds one logging element per result. For the unknown monitor it splits the label to pass
     * "XX" and splits the description to pass the DTC text, so "DTC 0x014C00" yields "014C00".
     */
    private void vehicleHistoryData() {
        for (Mode6TestData monitor : mode6TestDataList) {
            for (Mode6OBDMID info : monitor.getMode6OBDMID()) {
                if (monitor.getOBDMID().equals("Unknown Monitor : 0xXX")) {
                    this.writeM6Logging(monitor.getOBDMID().split("0x")[1], String.valueOf(info.getMax()), String.valueOf(info.getMin()), String.valueOf(info.getValue()), info.getTestID(), info.getUnits(), info.getDescription().split("0x")[1]);
                }
                else {
                    this.writeM6Logging(monitor.getOBDMID().split("0x")[1], String.valueOf(info.getMax()), String.valueOf(info.getMin()), String.valueOf(info.getValue()), info.getTestID(), info.getUnits(), null);
                }
                // Counted even when writeM6Logging returns early for a "UDS" or "N/A" entry.
                count ++;
            }
        }
    }

    /**
     * Always returns at least 8 binary digits. For example, "05" formats to "     101", which
     * becomes "00000101"; values above 0xFF give longer strings.
     */
    private String hexatoBinary(String hexaDecimalString) {
        int decimal = Integer.valueOf(hexaDecimalString, 16);
        String binaryValue = String.format("%8s", Integer.toBinaryString(decimal));
        binaryValue = binaryValue.replace(' ', '0');
        return binaryValue;

    }

    /**
     * Sends ReadDTCInformation (0x19) with sub-function 0x1A and the parent byte, and passes the
     * DTC bytes that follow the parent in the answer to parsePayload.
     */
    private void supportedChildDTCs(int parentDTC) throws VehicleCommsException {
        String supportedChildDTCs = "";
        List<VehicleMessage> messages = new ArrayList<VehicleMessage>();
        // 7 bytes: 4-byte ECU address, service 0x19, sub-function 0x1A and the parent DTC byte
        ByteBuffer message = ByteBuffer.allocate(7);

        message.putInt(0x7E0);

        message.put(4, (byte) 0x19);
        message.put(5, (byte) 0x1A);
        message.put(6, (byte) parentDTC);

        messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));
        List<VehicleMessage> vehicleResponses = mode6Impl.sendDSPDomainCommsRequest(messages, 1, false, 250);

        supportedChildDTCs = getVehicleResponses(parentDTC, vehicleResponses);

        // In fake mode the fixed payload is cut right after "92 ", which yields "01 4C 00 00 22 70
        // 00 8F".
        if (this.fakemode && parentDTC == 0x92) {
            LOG.info("Fake DTC 0x92:  00,00,07,E8,59,1A,FF,92,01,4C,00,00,22,70,00,8F");
            String supportDTCPayloadPad = "00 00 07 E8 59 1A FF 92 01 4C 00 00 22 70 00 8F";
            // Isolate the returned DTCs
            supportedChildDTCs = supportDTCPayloadPad.substring(supportDTCPayloadPad.indexOf(Integer.toHexString(parentDTC)) + 3, supportDTCPayloadPad.length());
        }
        // Only parse when the response contained DTC bytes
        if (!supportedChildDTCs.equals("") && parentDTC == 0x92) {
            // A shift of 0 and padding of 1 read the payload as groups of four tokens: three DTC
            // bytes followed by one skipped byte.
            this.parsePayload(parentDTC, supportedChildDTCs, 0, 1);
        }
    }

    /**
     * Returns the text after the first "92" in a response, skipping "92" and its trailing space
     * (hence +3). When several responses match, the last one wins; no response gives "".
     */
    private String getVehicleResponses(int parentDTC, List<VehicleMessage> vehicleResponses) {
        String supportedChildDTCs = "";
        if (vehicleResponses.isEmpty()) {
            LOG.info("No Response reading Parent DTC,  logic TBD");
        } else {
            for (VehicleMessage vM : vehicleResponses) {
                if (vM.getDataAsString().length() > 1 && vM.getDataAsString().indexOf(Integer.toHexString(parentDTC)) >= 0) {
                    supportedChildDTCs = vM.getDataAsString().substring(vM.getDataAsString().indexOf(Integer.toHexString(parentDTC)) + 3, vM.getDataAsString().length());
                    LOG.info("Return child DTCs supported: " + supportedChildDTCs);
                }
            }
        }
        return supportedChildDTCs;
    }

    /**
     * Requests the results of one child DTC with service 0x19, sub-function 0x06, the three DTC
     * bytes and the parent byte last. Each non-empty response goes to decodeTestID.
     */
    private void readChildDTC(int parentDTC, int[] childDTC) throws VehicleCommsException {

        List<VehicleMessage> messages = new ArrayList<VehicleMessage>();
        // 10 bytes: 4-byte ECU address, service 0x19, sub-function 0x06, three child DTC bytes and the parent DTC byte
        ByteBuffer message = ByteBuffer.allocate(10);

        message.putInt(0x7E0);

        message.put(4, (byte) 0x19);
        message.put(5, (byte) 0x06);
        message.put(6, (byte) childDTC[0]);
        message.put(7, (byte) childDTC[1]);
        message.put(8, (byte) childDTC[2]);

        message.put(9, (byte) parentDTC);


        messages.add(new VehicleMessage(VehicleNetwork.HS, message.array()));

        // This read uses a different send method and a 500 timeout rather than the 250 used by the
        // other requests.
        List<VehicleMessage> vehicleResponses = mode6Impl.sendDSPDomainCommsFilterPend(messages, 0x01, false, 500);

        if (vehicleResponses.isEmpty()) {
            LOG.info("Decode child DTC");
        } else {
            for (VehicleMessage vM : vehicleResponses) {
                if (vM.getDataAsString().length() > 1) {
                    String supportedTestIDs = vM.getDataAsString();
                    LOG.info("Return value: " + supportedTestIDs);
                    this.decodeTestID(vM.getDataAsString());
                }
            }
        }
    }

    /**
     * This method parses the payload depending on the specified parent address
     *
     */
    private void parsePayload(int parentDTC, String payload, int shift, int padding) {
        // For example, "01 4C 00 00 22 70 00 8F" with offset 4 gives two loops, which yield
        // "01,4C,00" and "22,70,00".
        String[] payloaded = payload.split(" ");
        int offset = 3 + padding;
        // Rounds up, so a trailing group shorter than four tokens still gets a pass.
        int loop = (int) Math.ceil(payloaded.length / (offset + 0.0));
        for (int i = 0; i < loop; i++) {
            String dtc = "";
            dtc = payloaded[0 + shift + (offset * i)] + ',' + payloaded[1 + shift + (offset * i)] + ',' + payloaded[2 + shift + (offset * i)];

            switch (parentDTC) {
                case 0x92:
                    LOG.info("0x92 dtc:" + dtc);
                    supportNinetyTwo.add(dtc);
                    break;
                default:
                    LOG.info("Invalid Addr");
            }
        }
    }

    /*
     * Decodes the test results of a child DTC response; each test ID is mapped to its monitor via the DTC to TID mapping
     */
    private void decodeTestID(String payload) {
        // Bytes 6-8 hold the DTC, byte 11 the number of tests; each test is 8 bytes from byte 12: unit, value, min, max (2 bytes each)
        String[] testIDs = payload.split(" ");
        // Twelve tokens are the minimum needed to read the test count at index 11. A response with
        // n tests has 12 + 8n tokens.
        if (testIDs.length < 12) {
            LOG.info("No test results in child DTC response");
            return;
        }
        // Each test occupies eight tokens starting at index 12 + 8i.
        int numTestIds = Integer.valueOf(testIDs[11], 16);
        Units unit = new Units();
        for (int i =0; i < numTestIds; i++) {
            ++numofTestIds;
            LOG.info("Test ID: " + numofTestIds);
            LOG.info("DTC:" + testIDs[6] + testIDs[7] + testIDs[8] + "  Loop:"+i);

            // The two unit tokens form the unit code, which Units.getUnits uses to convert each
            // raw two-byte field into a value.
            int unitVal = Integer.valueOf(testIDs[12+(i*8)] + testIDs[13+(i*8)], 16);
            String dtcId = testIDs[6] + testIDs[7] + testIDs[8];
            // The hex text of the code, without leading zeros, is uppercased to form the
            // translation key. For example, "00" "0A" gives 10 and the key "mode6.unitsA".
            String unitValue = Translator.getMessage("mode6.units" + Integer.toHexString(unitVal).toUpperCase(Locale.ENGLISH));
            double value = unit.getUnits(unitVal,testIDs[14+(i*8)] + testIDs[15+(i*8)]);
            double min = unit.getUnits(unitVal,testIDs[16+(i*8)] + testIDs[17+(i*8)]);
            double max = unit.getUnits(unitVal,testIDs[18+(i*8)] + testIDs[19+(i*8)]);

            LOG.info("Raw Unit:" + testIDs[12+(i*8)] + testIDs[13+(i*8)] + "   Unit:" + Translator.getMessage("mode6.units" + Integer.toHexString(unitVal).toUpperCase(Locale.ENGLISH)));
            LOG.info("Raw Val:" + testIDs[14+(i*8)] + testIDs[15+(i*8)] + "   Val:" + unit.getUnits(unitVal,testIDs[14+(i*8)] + testIDs[15+(i*8)]));
            LOG.info("Raw Min:"+ testIDs[16+(i*8)] + testIDs[17+(i*8)] + "   Min:" + unit.getUnits(unitVal,testIDs[16+(i*8)] + testIDs[17+(i*8)]));
            LOG.info("Raw Max:" + testIDs[18+(i*8)] + testIDs[19+(i*8)] + "   Max:" + unit.getUnits(unitVal,testIDs[18+(i*8)] + testIDs[19+(i*8)]));

            Mode6OBDMID objectOfMode6OBDMID = new Mode6OBDMID();
            objectOfMode6OBDMID.setMax(max);
            objectOfMode6OBDMID.setMin(min);
            objectOfMode6OBDMID.setUnits(unitValue);
            objectOfMode6OBDMID.setValue(value);
            // The loop index serves as the test order, which mapDTCtoTID converts to the JSON's
            // 1-based order.
            mapDTCtoTID(dtcId, i, objectOfMode6OBDMID);
        }
    }

    /**
     * Stores the collected Mode 6 results and passes the combined data to the HMI.
     */
    public void organizeData() {
        // Meant to run after execute, since both m6ResultsData and combinedData are filled only by
        // setcombinedData.
        mode6Impl.storeResultData(m6ResultsData);
        LOG.info("Passing Mode 6 UDS data to HMI.");
        mode6Impl.passResultstoHMI(combinedData);
    }

    /**
     * This method creates a Mode6 parameter element and adds it to the results
     */
    private void writeM6Logging(String monitorID, String max, String min, String val, String testID, String units, String description) {

        // Monitor "UDS" and test ID "N/A" return without adding anything; every other result adds
        // one element to m6ResultsData.
        Mode6ParameterType m6ParamType = new Mode6ParameterType();
        Mode6CANDataType m6ResultType = new Mode6CANDataType();
        // UDS monitor IDs are not logged
        if (monitorID.equals("UDS")) {
            return;
        }

        m6ResultType.setMonitorID(this.bytearrayMonitor(monitorID));
        // Only the first result visited gets the "_UDS" tag, because vehicleHistoryData increments
        // count after this call.
        m6ResultType.setParamValue(this.updateParamValue(m6ResultType,val, units));
        byte[] bytearrayTest = null;

        // Unknown DTCs have no proper test id: set it to 00 and append "_" + testID + description to the max string
        if (testID.isEmpty() || testID.equals("XX")) {
            bytearrayTest = new byte[] { (byte) Integer.parseInt("00", 16) };
            // Unknown results carry their test ID and DTC text in the max string. For example, max
            // "5.0" with units "%" becomes "5.0%_XX014C00".
            m6ResultType.setParamMax(max + units + "_" + testID + description);
            m6ResultType.setParamMin(min + units);
        }
        // Known test IDs are stored as a byte; N/A entries are skipped
        else if (!testID.equals("N/A")) {
            // The test ID is parsed as hex, so "0C" is stored as the single byte 0x0C.
            bytearrayTest = new byte[] { (byte) Integer.parseInt(testID, 16) };
            m6ResultType.setParamMax(max + units);
            m6ResultType.setParamMin(min + units);
        }
        else {
            return;
        }

        m6ResultType.setTestID(bytearrayTest);

        m6ParamType.setMode6CANData(m6ResultType);
        m6ResultsData.add(mode6Impl.getToolsFactoryInstance().createMode6(m6ParamType));
    }

    /**
     * An empty ID or "XX" maps to 0x00; any other ID is parsed as hex and cast to one byte, so
     * "A2" becomes 0xA2.
     */
    private byte[] bytearrayMonitor(String monitorID) {
        byte[] bytearrayMonitor = null;
        if (monitorID.isEmpty() || monitorID.equals("XX")) {
            bytearrayMonitor = new byte[] { (byte) Integer.parseInt("00", 16) };
        }
        else {
            bytearrayMonitor = new byte[] { (byte) Integer.parseInt(monitorID, 16) };
        }
        return bytearrayMonitor;
    }

    /**
     * Appends units to the value text, and on the first result only also appends "_UDS". For
     * example, "12.0" with units "Count" becomes "12.0Count_UDS".
     */
    private String updateParamValue(Mode6CANDataType m6ResultType, String val, String units) {
        // Only the first logged value is tagged with _UDS
        if (count == 0) {
            return val + units + "_UDS";
        }
        else {
            return val + units;
        }
    }
}
