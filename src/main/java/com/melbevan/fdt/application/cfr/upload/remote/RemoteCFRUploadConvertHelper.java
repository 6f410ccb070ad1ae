/*
 * Converts one remote CFR recording, given as a RemoteCFRFilePreamble of per-module DIDs with
 * sampled points and pre- and post-trigger DTC hex strings, into recording data through a
 * CFRRecordingConverter, on a worker thread from start(). The record pass walks each module,
 * feeding samples to the converter and optionally writing everything to a text file. Afterwards
 * the recording and metadata are created, DTCs are converted and the csav file is made. That pass
 * fills three instance maps: DID groups, DTC codes keyed by "pre_" or "pos_" plus module name, and
 * non-responding parameters; the last two end up in a JSON .cdtc file.
 */
package com.melbevan.fdt.application.cfr.upload.remote;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.fdt.application.cfr.upload.Activator;
import com.melbevan.fdt.application.cfr.upload.CFRDTCData;
import com.melbevan.fdt.application.cfr.upload.CFRRdUploadImpl;
import com.melbevan.fdt.application.cfr.upload.GroupSameDidSignal;
import com.melbevan.fdt.application.cfr.upload.playback.CFRRecordingConverter;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfoList;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.RecordingStoppedException;
import com.melbevan.otx.osgi.utils.json.OsgiJsonSerializerDeserializer;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.utils.io.SerializerDeserializer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteCFRUploadConvertHelper implements Runnable {
    /**
     * Code-type values for CFRDTCData. formatDTCBasedOnCodeType sends these four to formatDtc and
     * any other type to formatDTCDefault. Of the four, only DTC_CATEGORY_PREPENDING is assigned in
     * this class, to pre-trigger codes.
     */
    private static final int DTC_CATEGORY_PREPENDING = 1;
    private static final int DTC_CATEGORY_POSTPENDING = 4;
    private static final int DTC_CATEGORY_PREALL = 2;
    private static final int DTC_CATEGORY_POSTALL = 8;

    /**
     * Test status given to a DtcList entry when a code equals -3.
     */
    public static final String NO_RESPONSE = "NoResponse";
    public static final String COMPLETED = "Completed";

    private static final Logger LOG = LoggerFactory.getLogger(RemoteCFRUploadConvertHelper.class);
    /**
     * Source csv. Its name minus ".csv" is the recording name, and it is deleted after conversion
     * unless the test flag is set.
     */
    private File recordCSVFile = null;
    private Thread thread = null;
    /**
     * When true, processCFRFileConvert writes the header and data with no text writer and keeps
     * the source csv.
     */
    private boolean junitFlag = false;
    private String cfrDataDirectory = "";
    private String strCsavFileNameWithExt = "";

    /**
     * Per DID number, a group counting how many signals share that DID. It is filled by
     * findAndGroupDuplicateDID and counted down by writeparameterdata. It is never cleared, so
     * counts accumulate across modules and across repeated runs.
     */
    private Map<Integer, GroupSameDidSignal> mGroupSignals = new HashMap<Integer, GroupSameDidSignal>();
    /**
     * DTC codes per key "pre_<module>" or "pos_<module>". Both prefixes are four characters long,
     * which convertDTC relies on when it strips them with substring(4).
     */
    private Map<String, List<CFRDTCData>> mCFRDTCInfo = new HashMap<String, List<CFRDTCData>>();
    /**
     * Parameter names per module name that go into the .cdtc file as non-responding.
     * writeDtcFormatData also adds a "TRIG" entry here holding the trigger parameter.
     */
    private Map<String, List<String>> mNotRespondPIDs = new HashMap<String, List<String>>();

    private CFRRdUploadImpl cfr;

    private String strDeviceCSavFileName = "";

    /**
     * Protocol strings chosen in convertDTC: GGDS_PROTOCOL when the module spec equals "GGDS", and
     * GDS_PROTOCOL for any other spec.
     */
    private static final String GGDS_PROTOCOL = "GGDS-14229";
    private static final String GDS_PROTOCOL = "GDS-CAN";

    private RemoteCFRFilePreamble filePreamble;

    /**
     * DTC numbers seen by newPostTrigDTC, kept with repeats.
     */
    private List<Integer> storedDTCs = new ArrayList<Integer>();

    private final RemoteCFRUploadConvertHelperSupport cfrHelper = new RemoteCFRUploadConvertHelperSupport();
    private final RemoteCFRUploadConvertHelperSupport2 cfrHelper2 = new RemoteCFRUploadConvertHelperSupport2();

    /**
     * Only stores the arguments; recordCSVFile is wrapped in a File, and nothing is read or
     * written until run or processCFRFileConvert.
     */
    public RemoteCFRUploadConvertHelper(RemoteCFRFilePreamble filePreamble,
            String recordCSVFile, String cfrDataDirectory, String strCsavFileNameWithExt,
            String strDeviceCSavFileName, CFRRdUploadImpl cfr) {
        this.filePreamble = filePreamble;
        this.recordCSVFile = new File(recordCSVFile);
        this.cfrDataDirectory = cfrDataDirectory;
        this.strCsavFileNameWithExt = strCsavFileNameWithExt;
        this.strDeviceCSavFileName = strDeviceCSavFileName;
        this.cfr = cfr;
    }

    /**
     * Starts a worker thread running run(). While a thread is still alive, no second one starts. A
     * finished thread is dropped and replaced, so the conversion can run again on the same
     * instance, with the maps still holding earlier data.
     */
    public void start() {
        if (thread != null) {
            if (!thread.isAlive()) thread = null;
        }
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * Worker-thread entry point. Any exception from the conversion is logged at info level and not
     * rethrown, so the "ended" log line is always reached.
     */
    @Override
    public void run() {
        LOG.info("RemotecfrUploadConverttHelper thread started...");
        try {
            processCFRFileConvert();
        } catch (Exception ex) {
            LOG.info("Exception: ", ex);
        }
        LOG.info("RemotecfrUploadConverttHelper thread ended.");
    }

    /**
     * Records are written first, through the text-file path or the null-writer test path. Then
     * createRecording, updateMetadataFile and convertDTC consume that data, and the csav file
     * comes last. Example: a source named "rec3.csv" gives recording name "rec3", record number 3
     * and status key "3".
     */
    public void processCFRFileConvert() {
        String recordingName = recordCSVFile.getName().replace(".csv", "");
        String strCsavFileName = strCsavFileNameWithExt.replace(".csav", "");
        CFRRecordingConverter cfrRecordingManager = new CFRRecordingConverter(new File(
                cfrDataDirectory));
        cfrRecordingManager.initilizeRecordingConverter(strCsavFileName,
                strDeviceCSavFileName, recordingName);
        try {
            // In test mode the header and data go to a null writer, so no text file is opened and
            // no user or system property is looked up.
            if (!junitFlag) {
                writeTextFileAndInitRecData(cfrRecordingManager, recordingName);
            } else {
                long nVDRModuleCount = cfrHelper2.writeCFRRecordHeader(null,
                        cfrRecordingManager, filePreamble);
                writeCFRRecordData(null, cfrRecordingManager, nVDRModuleCount);
            }

            LOG.info("PY Create Recording & CJSON:  " + recordingName);
            cfrRecordingManager.createRecording(recordingName);
            cfrRecordingManager.updateMetadataFile(recordingName);
            convertDTC(cfrRecordingManager);
            // A csav failure is logged here, so the deletion and the status update below still
            // run.
            try {
                cfrHelper.createCsavFile(recordingName, cfrDataDirectory,
                        strCsavFileNameWithExt);
            } catch (IOException ex1) {
                LOG.error("Error writing file {}", ex1.getMessage(), ex1);
            }
        } catch (IOException | RecordingStoppedException ex2) {
            LOG.error("writing to file failed!" + ex2.getMessage(), ex2);
        } finally {
            // The delete sits in finally, so the source csv is removed even when writing failed; a
            // failed delete is only logged.
            if (!junitFlag) {
                if (!recordCSVFile.delete()) {
                    LOG.info("Unable to delete .dat file : "
                            + recordCSVFile.getName());
                }
            }
        }
        // Mark the recording, keyed by the last character of its name, as complete
        int nRecNum = Integer.parseInt(recordingName.substring(recordingName
                .length() - 1));

        // The status key is the same last character that gave nRecNum. A last character that is
        // not a digit makes the parseInt above throw, so no status is set and run logs the
        // exception.
        cfr.getRecStatus().put(
                recordingName.substring((recordingName.length() - 1),
                        recordingName.length()), true);
        LOG.info("Thread Recording " + nRecNum + " complete");
    }

    /**
     * Writes one module preamble per index from 0 to nVDRModuleCount - 1. The name comes from the
     * preamble's module mapping, and the DIDs and DTC lists come from the supported module at the
     * same index. The loop stops after any module whose sample step returns false.
     */
    private void writeCFRRecordData(BufferedWriter out,
            CFRRecordingConverter cfrRecordingManager, long nVDRModuleCount) throws IOException {
        long nMod = 0;
        String szModuleNameData = null;
        long nNumParams = 0;

        boolean bValid = true;

        while ((nMod < nVDRModuleCount) && (bValid)) {
            cfrHelper2.writeStringToTextFile(
                    out,
                    "\r\n******************************************************************************************");
            cfrHelper2.writeStringToTextFile(out, "\r\nMODULE PREAMBLE\r\n");
            String temp = "\r\nModule " + (nMod + 1) + " of " + nVDRModuleCount;
            cfrHelper2.writeStringToTextFile(out, temp);

            // Module Name
            szModuleNameData = filePreamble.getModuleMapping().get(
                    (int) nMod);
            cfrHelper2.writeStringwithStringToTextFile(out,
                    "\r\nModule Name         =", szModuleNameData);
            // The current module is set before the grouping and sample steps below, which look up
            // signals by name through the converter.
            cfrRecordingManager.setCurrentModule(szModuleNameData);

            // Number of Parameters
            nNumParams = filePreamble.getSupportedModule().get((int) nMod)
                    .getDids().size();
            cfrHelper2.writeStringwithConvertValue(out,
                    "\r\nNumber of Parameters=", nNumParams);

            // Pre Trigger Condition Code Size
            long nPreCodeSizeData = (long) filePreamble.getSupportedModule()
                    .get((int) nMod).getPreDtcs().size();
            cfrHelper2.writeStringwithConvertValue(out,
                    "\r\nPreCodeSize         =", nPreCodeSizeData);

            // Post Trigger Condition Code Size
            long nPostCodeSizeData = (long) filePreamble.getSupportedModule()
                    .get((int) nMod).getPostDtcs().size();
            cfrHelper2.writeStringwithConvertValue(out,
                    "\r\nPostCodeSize        =", nPostCodeSizeData);

            // Write Pre Trigger Condition Record
            writeCFRRecordingPreTriggerCond(szModuleNameData, out, bValid,
                    nPreCodeSizeData, (filePreamble.getSupportedModule()
                            .get((int) nMod).getPreDtcs()));

            // Write Post Trigger Condition Record
            writeCFRRecordingPostTriggerCond(szModuleNameData, out, bValid,
                    nPostCodeSizeData, (filePreamble.getSupportedModule()
                            .get((int) nMod).getPostDtcs()));

            // Grouping must run before writeCFRRecordAllSampleData. writeparameterdata fetches the
            // group for each found signal's DID and decrements it, and it would get null without
            // the entry made here.
            findAndGroupDuplicateDID(cfrRecordingManager, nNumParams,
                    (filePreamble.getSupportedModule().get((int) nMod)
                            .getDids()));

            bValid = writeCFRRecordAllSampleData(szModuleNameData, out,
                    cfrRecordingManager, bValid, nNumParams,
                    (filePreamble.getSupportedModule().get((int) nMod)
                            .getDids()),
                    (filePreamble.getSupportedModule().get((int) nMod)
                            .getUnsupportDids()));
            nMod++;
        }
    }

    /**
     * Counts, per DID number, the names in didList that the converter resolves to a signal;
     * unresolved names are skipped. Example: two names resolving to signals of the same DID add 2
     * to that DID's group, on top of any count from earlier modules.
     */
    private void findAndGroupDuplicateDID(CFRRecordingConverter cfrRecordingManager,
            long nNumParams,
            List<RemoteCFRDid> didList) {
        for (long nParam = 0; nParam < nNumParams; nParam++) {
            String szSigName = didList.get((int) nParam).getDidName();
            CommsSignal sigObj = cfrRecordingManager.getSignalObject(szSigName);
            if (null != sigObj) {
                int didNum = sigObj.getDid().getNumber();
                if (!mGroupSignals.containsKey(didNum)) {
                    mGroupSignals.put(didNum,
                            new GroupSameDidSignal(sigObj.getDid()));
                }
                mGroupSignals.get(didNum).increaseSignalCount();
            }
        }
    }

    /**
     * Parses each post-trigger string as hex, optionally writes type 3 and the code to the text
     * file, and stores it under "pos_<module>" with code type 3. The parsed long is narrowed to
     * int, so "FFFFFFFF" is stored as -1. Nothing is written or stored when the size argument
     * equals 0xFFFF.
     */
    private void writeCFRRecordingPostTriggerCond(String szModuleName,
            BufferedWriter out, boolean bValid, long nPostCodeSizeData, List<String> postDTC)
            throws IOException {
        long nPostCode;
        int nPostTrigContCodeType;
        long nPostTrigContCode;
        if (nPostCodeSizeData != 0XFFFF) {
            cfrHelper.outNewLine(out);
            cfrHelper.outNewLine(out);
            cfrHelper2.writeStringToTextFile(out, String.format("%-20s %-20s",
                    "PostTrigContCodeType", "PostTrigContCode"));
            // This loop is bounded by postDTC.size(), not by the size argument. bValid is the
            // caller's value and is never changed here.
            for (nPostCode = 0; nPostCode < postDTC.size() && bValid
                    && postDTC.size() > 0; nPostCode++) {
                nPostTrigContCodeType = 0x03;
                nPostTrigContCode = Long.valueOf(postDTC.get((int) nPostCode),
                        16);
                cfrHelper.outNewLine(out);
                if (out != null) {
                    cfrHelper2.writeStringToTextFile(
                            out,
                            String.format("%-20s %-20s", nPostTrigContCodeType,
                                    cfrHelper2
                                            .convertLongtoHexa((nPostTrigContCode))));
                }
                if (!mCFRDTCInfo.containsKey("pos_"
                        + szModuleName)) {
                    mCFRDTCInfo.put("pos_"
                            + szModuleName, new ArrayList<CFRDTCData>());
                }
                mCFRDTCInfo.get(
                        "pos_"
                        + szModuleName).add(
                        new CFRDTCData((int) nPostTrigContCode,
                                nPostTrigContCodeType));
            }
        }
    }

    /**
     * Mirrors the post-trigger method. It writes type 1 to the text file and stores each code
     * under "pre_<module>" with DTC_CATEGORY_PREPENDING.
     */
    private void writeCFRRecordingPreTriggerCond(String szModuleName,
            BufferedWriter out, boolean bValid, long nPreCodeSize, List<String> preDTCs)
            throws IOException {
        long nPreCode;
        int nPreTrigContCodeType;
        long nPreTrigContCode;
        if (nPreCodeSize != 0XFFFF) {
            cfrHelper.outNewLine(out);
            cfrHelper.outNewLine(out);
            cfrHelper2.writeStringToTextFile(out, String.format("%-20s %-20s",
                    "PreTrigContCodeType", "PreTrigContCode"));
            // The bound here is nPreCodeSize, which must not exceed preDTCs.size(); the caller
            // passes exactly that size.
            for (nPreCode = 0; nPreCode < nPreCodeSize && bValid
                    && preDTCs.size() > 0; nPreCode++) {
                nPreTrigContCodeType = 0x01;
                // The string is read as hex, so "0100" becomes 256. A non-hex string throws
                // NumberFormatException, which is not caught in this class and ends up logged by
                // run.
                nPreTrigContCode = Long
                        .valueOf(preDTCs.get((int) nPreCode), 16);
                cfrHelper.outNewLine(out);
                if (out != null) {
                    cfrHelper2.writeStringToTextFile(
                            out,
                            String.format("%-20s %-20s", nPreTrigContCodeType,
                                    cfrHelper2
                                            .convertLongtoHexa((nPreTrigContCode))));
                }
                if (!mCFRDTCInfo.containsKey("pre_"
                        + szModuleName)) {
                    mCFRDTCInfo.put("pre_"
                            + szModuleName, new ArrayList<CFRDTCData>());
                }
                mCFRDTCInfo
                        .get("pre_"
                                + szModuleName)
                        .add(new CFRDTCData((int) nPreTrigContCode,
                                DTC_CATEGORY_PREPENDING));
            }
        }
    }

    /**
     * Writes each parameter's preamble and points for one module until a parameter returns false.
     * It then adds every unsupported DID name to the module's non-responding list, even if the
     * loop stopped early.
     */
    private boolean writeCFRRecordAllSampleData(String strModuleName,
            BufferedWriter out, CFRRecordingConverter cfrRecordingManager, boolean bValid,
            long nNumParams, List<RemoteCFRDid> didList, List<String> unsupportDids)
            throws IOException {
        boolean bValidCopy = bValid;
        String szSigNameAllData;
        long nDataSizeAllData;
        long nNumRecsAllData;
        for (long nParam = 0; nParam < nNumParams && bValidCopy; nParam++) {
            cfrHelper2.writeStringToTextFile(
                    out,
                    "\r\n******************************************************************************************");
            cfrHelper2.writeStringToTextFile(out,
                    "\r\nPARAMETER PREAMBLE " + strModuleName + " \r\n");

            szSigNameAllData = didList.get((int) nParam).getDidName();
            cfrHelper2.writeStringwithStringToTextFile(out,
                    "\r\nParameter Name szSigName =", szSigNameAllData);
            // A DID with no points gets only its name written. It is logged when the converter
            // knows the signal, and no sample data is recorded for it.
            if (didList.get((int) nParam).getDidPoints().isEmpty()
                    || didList.get((int) nParam).getDidPoints().size() == 0) {
                CommsSignal sigObj = cfrRecordingManager
                        .getSignalObject(szSigNameAllData);
                if (null != sigObj) {
                    LOG.info("PY unsupported: " + szSigNameAllData);
                }
            } else {
                // The byte size comes from the third point's hex string, or the last point when
                // there are fewer than three. Example: "0A1B" has 4 characters, which is 2
                // bytes.
                nDataSizeAllData = (long) (didList.get((int) nParam)
                        .getDidPoints().get(Math.min(2, didList.get((int) nParam)
                                .getDidPoints().size() - 1)).getnData().length() / 2);
                cfrHelper2.writeStringwithConvertValue(out,
                        "\r\nData Size      =", nDataSizeAllData);

                nNumRecsAllData = didList.get((int) nParam).getDidPoints()
                        .size();
                cfrHelper2.writeStringwithConvertValue(out,
                        "\r\nNumber of Recs =0x", nNumRecsAllData);
                CommsSignal sigObj = cfrRecordingManager
                        .getSignalObject(szSigNameAllData);
                // A found signal whose DID number has no group entry is listed as non-responding
                // for this module. The groups come from findAndGroupDuplicateDID, which ran just
                // before on the same list.
                if (null != sigObj) {
                    int didNum = sigObj.getDid().getNumber();
                    if (!mGroupSignals.containsKey(didNum)) {
                        if (!mNotRespondPIDs.containsKey(strModuleName)) {
                            mNotRespondPIDs.put(strModuleName,
                                    new ArrayList<String>());
                        }
                        mNotRespondPIDs.get(strModuleName).add(szSigNameAllData);
                    }
                }
                // The returned flag becomes this loop's condition. A false result skips the rest
                // of the module and makes writeCFRRecordData stop after it.
                bValidCopy = writeparameterdata(out, cfrRecordingManager,
                        bValidCopy, szSigNameAllData, nDataSizeAllData,
                        nNumRecsAllData, (didList.get((int) nParam)));
            }
        }
        for (String unSupport : unsupportDids) {
            if (!mNotRespondPIDs.containsKey(strModuleName)) {
                mNotRespondPIDs.put(strModuleName, new ArrayList<String>());
            }
            mNotRespondPIDs.get(strModuleName).add(unSupport);
        }

        return bValidCopy;
    }

    /**
     * Writes the column header and then each point of one DID in order, passing values of up to
     * four bytes to the converter. It returns bValid unchanged, returning at once when there are
     * no records. When the converter knows the signal, this decrements its DID group and reads the
     * bit range. Otherwise groupDID stays null and both bit bounds stay 0.
     */
    private boolean writeparameterdata(BufferedWriter out,
            CFRRecordingConverter cfrRecordingManager, boolean bValid,
            String szSigName, long nDataSize,
            long nNumRecs, RemoteCFRDid remoteCFRDid) throws IOException {
        if(nNumRecs <= 0){
            return bValid;
        }
        boolean bValidCopy = bValid;
        int nLSB = 0;
        int nMSB = 0;
        GroupSameDidSignal groupDID = null;
        CommsSignal sigObj = cfrRecordingManager.getSignalObject(szSigName);
        if (null != sigObj) {
            int didNum = sigObj.getDid().getNumber();
            groupDID = mGroupSignals.get(didNum);
            // Decrementing assumes findAndGroupDuplicateDID already created the group for this
            // DID.
            groupDID.decreaseSignalCount();
            nLSB = (int) sigObj.getSubField().getLeastSigBit();
            nMSB = (int) sigObj.getSubField().getMostSigBit();
        }

        cfrHelper.outNewLine(out);
        cfrHelper.outNewLine(out);
        cfrHelper2.writeStringToTextFile(out, String.format(
                "%-20s %-20s %-20s", "TimeStamp", "Long Data",
                "Converted Value"));
        cfrHelper.outNewLine(out);
        long nParamData;
        nParamData = 0;
        long nData;
        long nTimeStamp;
        Signal signal;
        while (nParamData < nNumRecs && bValidCopy) {

            // Timestamps are multiplied by 1000, so a point timestamp of 12 becomes 12000. That
            // scaled value is what the text file and converter receive.
            nTimeStamp = (remoteCFRDid.getDidPoints().get(
                    (int) nParamData).getTimestamp())
                    * 1000L;

            // if data size of the parameter is four or less than four bytes
            if (nDataSize <= 4) {
                // The point's hex string is parsed into a long, so "0A1B" gives 2587. Eight hex
                // digits (four bytes) fit without reaching the sign bit.
                nData = Long.valueOf(remoteCFRDid.getDidPoints()
                        .get((int) nParamData).getnData(), 16);

                signal = cfrRecordingManager
                        .getSignalObjectForGetConverterValue(szSigName);
                if (out != null) {
                    cfrHelper2.writeStringToTextFile(
                            out,
                            String.format("%-20s %-20s %-20s", nTimeStamp,
                                    nData, cfrHelper.getConvertedData(signal,
                                            nData)));
                    cfrHelper.outNewLine(out);
                }
                // paramDataTwo and the sample call receive the same point index and scaled
                // timestamp. groupDID and the bit bounds come from above and may be null and 0.
                cfrHelper.paramDataTwo(cfrRecordingManager, nParamData,
                        nTimeStamp);
                cfrHelper.outNewLine(out);
                cfrHelper.writeCFRRecordSampleDataLessThanFourBytesData(
                        groupDID, nLSB, nMSB, cfrRecordingManager, szSigName,
                        nData, nTimeStamp);
            }
            // Only the last point sets the recording's last timestamp, and it does so even when
            // the data size is above four bytes.
            if (nParamData == (nNumRecs - 1)) {
                cfrRecordingManager.updateRecordingLastTimeStamp(nTimeStamp);
            }
            nParamData++;
        }
        return bValidCopy;
    }

    /**
     * Sets the test mode read by processCFRFileConvert; call it before start() or before a direct
     * call.
     */
    public void setJunitTest(boolean testingFlag) {
        this.junitFlag = testingFlag;
    }

    /**
     * Mix-in class which ignores the dtc field during JSON serialization.
     */
    public static abstract class IgnoreProxyMdxObject {
        /**
         * Jackson applies a mix-in's annotations to the target member with the same name, so this
         * marks a field named dtc in ProxyMdxObject as ignored.
         */
        @JsonIgnore
        protected Dtc dtc;
    }

    /**
     * Mix-in class which overrides the JsonIgnore annotation for the fields in Dtc.
     */
    public static abstract class IgnoreDtc {
        /**
         * writeDtcFormatData registers this class for both Dtc and DTCInfo, so a field named dtc
         * in either class is marked ignored.
         */
        @JsonIgnore
        protected Dtc dtc;
    }

    /**
     * Writes lstModuleDTCInfo together with the non-responding map as UTF-8 JSON to
     * "<recording>.cdtc" in the data directory. Failures are logged and not rethrown, so the
     * caller goes on to the csav step.
     */
    private void writeDtcFormatData(List<ModuleDTCInfo> lstModuleDTCInfo) {
        final String fileFormat = ".csv";
        String recordingDTCName = recordCSVFile.getName().replace(fileFormat,
                "");
        File file = new File(cfrDataDirectory, recordingDTCName + ".cdtc");

        BundleContext context = FrameworkUtil.getBundle(Activator.class)
                .getBundleContext();
        SerializerDeserializer readerWriter = new OsgiJsonSerializerDeserializer(
                context);

        // Ignore the dtc members during serialization
        Map<Class<?>, Class<?>> mixInsMap = new HashMap<Class<?>, Class<?>>();
        mixInsMap.put(Dtc.class, IgnoreDtc.class);
        mixInsMap.put(ProxyMdxObject.class, IgnoreProxyMdxObject.class);
        mixInsMap.put(DTCInfo.class, IgnoreDtc.class);
        readerWriter.setMixIns(mixInsMap);

        String output;
        FileOutputStream outputStream = null;
        // adding Not Respond module into main object
        List<String> trigReason = new ArrayList<String>();
        trigReason.add(filePreamble.getTrigParameter());

        // The trigger parameter goes under key "TRIG", replacing any module entry of that name.
        // This is the same map filled during the record pass.
        mNotRespondPIDs.put("TRIG", trigReason);
        ModuleDTCInfoList mod = new ModuleDTCInfoList(lstModuleDTCInfo,
                mNotRespondPIDs);

        try {
            output = readerWriter.writeValueAsString(mod);
            outputStream = new FileOutputStream(file);
            outputStream.write(output.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            LOG.error("IOException", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LOG.error("outputStream :", e);
                }
            }
        }
    }

    /**
     * Runs processDtcModuleData on every entry, then builds one ModuleDTCInfo per "pre_" or "pos_"
     * key after condenseDTCTypes, and writes them all to the .cdtc file. HashMap iteration order
     * is unspecified, so module order in the output is not fixed.
     */
    private void convertDTC(CFRRecordingConverter cfrRecordingManager) {
        List<ModuleDTCInfo> lstModuleDTCInfo;
        processDtcData();
        lstModuleDTCInfo = new ArrayList<ModuleDTCInfo>();
        for (Map.Entry<String, List<CFRDTCData>> entry : mCFRDTCInfo
                .entrySet()) { // loop with module name after processed
            List<CFRDTCData> lstData = entry.getValue();
            cfrHelper.condenseDTCTypes(lstData);

            int numberOfCodes = lstData.size();
            LOG.info("PY number of codes: " + numberOfCodes);
            ModuleDTCInfo modDTCInfo = new ModuleDTCInfo();
            lstModuleDTCInfo.add(modDTCInfo);

            List<DtcList> moduleDtcList = new ArrayList<DtcList>();
            // Example: key "pre_ABS" gives module name "ABS", which is also used to look up the
            // Module. When a Module is found, its title and acronym replace these names.
            modDTCInfo.setModuleName(entry.getKey().substring(4,
                    entry.getKey().length()));

            Module modObj = cfrRecordingManager.findModuleFromSignal(entry
                    .getKey().substring(4, entry.getKey().length()));
            boolean preTrigDTCs = false;

            modDTCInfo.setModule(entry.getKey().substring(4,
                    entry.getKey().length()));
            // Network, spec, trigger labels and protocol are filled only when a Module is found.
            // Otherwise preTrigDTCs stays false and the codes are formatted as post-trigger.
            if (modObj != null) {
                modDTCInfo.setNetworkType(Common.getModuleNetworkType(modObj
                        .getNodeAddress()));
                modDTCInfo
                        .setPhysicalNetworkName(Common
                                .getModulePhysicalNetworkName(modObj
                                        .getNodeAddress()));
                modDTCInfo.setSpecification(modObj.getSpec());
                modDTCInfo.setModuleName(modObj.getTitle());
                modDTCInfo.setModule(modObj.getAcronym());

                // The key prefix picks the pretrig or posttrig labels and the preTrig flag passed
                // to formatting.
                if (entry.getKey().contains("pre_")) {
                    modDTCInfo.setCurrentDD00Unit("DD00Unit_pretrig");
                    modDTCInfo.setCurrentDD00Value("DD00Value_pretrig");
                    modDTCInfo.setSelectedTestId("TestID_pretrig");
                    preTrigDTCs = true;
                    LOG.info("5/3 preTrigDTCs  set to true");
                } else {
                    modDTCInfo.setCurrentDD00Unit("DD00Unit_posttrig");
                    modDTCInfo.setCurrentDD00Value("DD00Value_posttrig");
                    modDTCInfo.setSelectedTestId("TestID_posttrig");
                }
                if (modObj.getSpec().equals("GGDS")) {
                    modDTCInfo.setProtocol(GGDS_PROTOCOL);
                } else {
                    modDTCInfo.setProtocol(GDS_PROTOCOL);
                }
            }
            modDTCInfo.setModuleDtcList(moduleDtcList);
            formatDTCBasedOnCodeType(lstData, numberOfCodes, moduleDtcList,
                    preTrigDTCs);
        }
        writeDtcFormatData(lstModuleDTCInfo);
    }

    /**
     * Turns each code into DtcList entries. Code 0 is skipped, and -3 adds an entry with status
     * NO_RESPONSE. The four category types go to formatDtc and any other type to formatDTCDefault.
     * numberOfCodes must not exceed lstData.size(); convertDTC passes the size taken after
     * condensing.
     */
    private void formatDTCBasedOnCodeType(List<CFRDTCData> lstData,
            int numberOfCodes, List<DtcList> moduleDtcList, boolean preTrig) {
        DtcList dTCList;
        for (int codeNumber = 0; codeNumber < numberOfCodes; codeNumber++) {
            int code = lstData.get(codeNumber).getDTCCode();
            int codeType = lstData.get(codeNumber).getDTCCodeType();
            if (code == 0) {
                continue;
            }
            if (code == -3) {
                LOG.debug("Module Not Respond");
                dTCList = new DtcList();
                dTCList.setTestStatus(NO_RESPONSE);

                moduleDtcList.add(dTCList);
            } else {
                switch (codeType) {
                case DTC_CATEGORY_PREPENDING:
                case DTC_CATEGORY_POSTPENDING:
                case DTC_CATEGORY_PREALL:
                case DTC_CATEGORY_POSTALL:
                    cfrHelper.formatDtc(moduleDtcList, code, codeType,
                            preTrig);
                    break;
                default:
                    cfrHelper.formatDTCDefault(moduleDtcList, code, codeType,
                            preTrig);
                    break;
                }
            }
        }
    }

    /**
     * Hands each whole map entry, key and list, to processDtcModuleData; convertDTC calls this
     * before condensing and formatting.
     */
    private void processDtcData() {
        for (Map.Entry<String, List<CFRDTCData>> entry : mCFRDTCInfo
                .entrySet()) {
            cfrHelper.processDtcModuleData(entry);
        }
    }

    /**
     * Opens the optional text writer, then writes the header and every module's data, closing the
     * writer in finally. When "cfr.file.write" is not "true", or the file cannot be opened, out
     * stays null and only the converter receives data.
     */
    private void writeTextFileAndInitRecData(CFRRecordingConverter cfrRecordingManager,
            String recordingName) {
        BufferedWriter out = null;
        try {
            if (Boolean.parseBoolean(System.getProperty("cfr.file.write", "false"))) {
                // Writes a text copy of the recording data to the user's directory
                String user =
                        CommandHelper.getCommandInvoker().invoke(new GetUser()).getId();
                String fileLoc = System
                        .getProperty("installation.directory")
                        .replace("/", "\\")
                        + "data\\users\\" + user + "\\" + recordingName + ".txt";
                LOG.info("PY txt loc: " + fileLoc);
                File file = new File(fileLoc);
                try {
                    out = new BufferedWriter(new PrintWriter(file, "UTF-8"));
                } catch (IOException exFile) {
                    LOG.error("Unable to create text file " + fileLoc, exFile);
                }
            }
            long nVDRModuleCount = cfrHelper2.writeCFRRecordHeader(out,
                    cfrRecordingManager, filePreamble);
            writeCFRRecordData(out, cfrRecordingManager, nVDRModuleCount);
            LOG.info("PY finish writeCFRRecordData: " + recordingName);
        } catch (IOException ex1) {
            LOG.error("Closing of Buffered Writer failed!" + ex1.getMessage(),
                    ex1);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex2) {
                LOG.error("Closing of Buffered Writer failed!"
                        + ex2.getMessage(), ex2);
            }
        }
    }

    /**
     * Returns true the first time a number is seen and false after that, adding it to storedDTCs
     * either way. Calling with 5 twice returns true then false and leaves [5, 5] in the list.
     */
    public boolean newPostTrigDTC(Integer dtcNum) {
        if (!storedDTCs.contains(dtcNum)) {
            storedDTCs.add(dtcNum);
            return true;
        } else {
            storedDTCs.add(dtcNum);
            return false;
        }
    }

}
