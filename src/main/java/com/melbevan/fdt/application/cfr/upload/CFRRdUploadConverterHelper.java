/*
 * Decodes a little-endian binary recording read from a .dat file and feeds its module, parameter
 * and trigger-code data into a CFRRecordingConverter, then writes a .cdtc JSON file of trouble
 * codes and csav files, with a readable .txt dump when asked for. processCFRFileConvert drives the
 * work, called directly or on the thread made by start, in a fixed order: load the bytes, parse
 * the file preamble and each module block, create the recording and its metadata, convert the
 * codes, build the csav files. All parsing shares one byte cursor (bufferIndex) bounded by
 * currentRecByteSize, plus a char copy of the bytes for text fields, so getRecordingFile must run
 * before any extract call. Per-DID signal counts, per-module trigger codes and non-responding
 * parameter names are gathered in maps while parsing and consumed by the code conversion and JSON
 * steps.
 */
package com.melbevan.fdt.application.cfr.upload;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.fdt.application.cfr.upload.playback.CFRRecordingConverter;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfoList;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.RecordingStoppedException;
import com.melbevan.otx.osgi.utils.json.OsgiJsonSerializerDeserializer;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.utils.io.SerializerDeserializer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parse state lives in instance fields, and only the cursor and byte size are reset when a file is
 * loaded, so a second run on the same instance starts with the maps left by the first.
 */
public class CFRRdUploadConverterHelper implements  Runnable {

    /**
     * Trigger-code type values sent to formatDtc; each is a single bit (1, 2, 4, 8), so a combined
     * type such as 3 matches none of them and takes the default formatting path.
     */
    private static final int DTC_CATEGORY_PREPENDING = 1;
    private static final int DTC_CATEGORY_POSTPENDING = 4;
    private static final int DTC_CATEGORY_PREALL = 2;
    private static final int DTC_CATEGORY_POSTALL = 8;
    /**
     * Test status given to the DtcList entry made for the code value -3.
     */
    public static final String NO_RESPONSE = "NoResponse";
    public static final String COMPLETED = "Completed";

    private static final Logger LOG = LoggerFactory.getLogger(CFRUploadConvertHelper.class);

    private File recordDatFile = null;
    private Thread thread = null;
    private boolean junitFlag = false;

    /**
     * Continue flag shared by the sample-data methods; it turns false once the cursor reaches the
     * end of the buffer and then stops the remaining records, parameters and modules.
     */
    private boolean retValid = true;
    
    private String cfrDataDirectory = "";
    private String strCsavFileNameWithExt = "";
    /**
     * Length of the loaded file in bytes; every extract call checks the cursor against it.
     */
    private int currentRecByteSize;
    /**
     * Read cursor into the loaded bytes, moved by extractNumber and extractString, and saved and
     * restored around each module's pre-scan.
     */
    private int bufferIndex = 0;
    /**
     * Bit range of the most recently matched signal, set in writeparameterdata and passed with
     * each sample value of that parameter.
     */
    private int nLSB = 0;
    private int nMSB = 0;
    /**
     * One char per loaded byte, read by extractString.
     */
    private char[] charArray;

    /**
     * Per-DID count of signals that have records, filled by the pre-scan of each module and
     * counted down as each of those signals is written; it is kept across modules.
     */
    private final Map<Integer, GroupSameDidSignal> mGroupSignals = new HashMap<>();
    /**
     * Trigger codes per module name in file order, pre-trigger codes before post-trigger ones;
     * duplicates and zero codes are kept here.
     */
    private final Map<String, List<CFRDTCData>> mCFRDTCInfo = new HashMap<>();
    /**
     * Parameter names per module whose DID no pre-scan has entered, written into the .cdtc file.
     */
    private final Map<String, List<String>> mNotRespondPIDs = new HashMap<>();    
    private final CFRRdUploadImpl cfr;
    private String strDeviceCSavFileName = "";
    
    private final static String GGDS_PROTOCOL = "GGDS-14229";
    private final static String GDS_PROTOCOL = "GDS-CAN";
    private final static String SELF_TEST_FORD_SAE_DTC_FORMAT = "SELF_TEST_FORD_SAE_DTC_FORMAT";
    private final static String CSAV_FILE = ".csav";
    

    private final CFRRdUploadConverterHelperSupport cfrHelperSupport =
            new CFRRdUploadConverterHelperSupport();

    
 /**
  * Only stores its arguments; the .dat file is read when processCFRFileConvert runs.
  */
 public CFRRdUploadConverterHelper(File recordDatFile, String cfrDataDirectory, String strCsavFileNameWithExt,
            String deviceCSavFileName, CFRRdUploadImpl cfr ) {
        this.recordDatFile = recordDatFile;
        this.cfrDataDirectory = cfrDataDirectory;
        this.strCsavFileNameWithExt = strCsavFileNameWithExt;
        this.strDeviceCSavFileName = deviceCSavFileName;
        this.cfr = cfr;
    }
    
    /**
     * starts the thread.
     */
    public void start() {

        // A finished thread can't be restarted, so it is dropped and a new one made; while a
        // thread is still alive, start does nothing.
        if ((thread != null) && !thread.isAlive()) {
            thread = null;
        }
        
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * @return thread
     */
    public Thread getThread() {
        return thread;
    }

    @Override
    public void run() {
        LOG.trace(" cfrUploadConverttHelper thread started...");
        // Any exception from the conversion is logged at info level and not rethrown.
        try {
            processCFRFileConvert();
        } catch (Exception e) {
            LOG.info("Exception", e);
        }        
        LOG.info(" cfrUploadConverttHelper thread ended.");
    }
    
    /**
     * process the cfr file.
     */
    public void processCFRFileConvert() {

        // String.replace removes every occurrence, so a name like x.dat gives x; the csav base
        // name is got the same way.
        String recordingName = recordDatFile.getName().replace(".dat", "");
        String strCsavFileName = strCsavFileNameWithExt.replace(CSAV_FILE, "");
        // Loading also sets currentRecByteSize and resets the cursor to zero, which the parse
        // below needs.
        byte[] cfrData = getRecordingFile(cfrDataDirectory + "\\" + recordDatFile.getName());
        // If the bytes can't be read, nothing is written and the .dat file is not deleted, since
        // this return comes before the try block.
        if (cfrData == null) {
            LOG.error("Unable to read .dat file : " + recordDatFile.getName());
            return;
        }

        ByteBuffer cfrDataBuffer = ByteBuffer.wrap(cfrData);
        cfrDataBuffer.order(ByteOrder.LITTLE_ENDIAN);

        CFRRecordingConverter cfrRecordingManager = new CFRRecordingConverter(new File(cfrDataDirectory));

        cfrRecordingManager.initilizeRecordingConverter(strCsavFileName, strDeviceCSavFileName, recordingName);

        try {
            // writeTextFile catches its own IOException, so a failed parse still leads on to
            // createRecording and the later steps.
            writeTextFile(cfrDataBuffer, cfrRecordingManager, recordingName);
            cfrRecordingManager.createRecording(recordingName);
            cfrRecordingManager.updateMetadataFile(recordingName);
            // Runs after all modules are parsed because it consumes mCFRDTCInfo and
            // mNotRespondPIDs, which parsing fills.
            convertDTC(cfrRecordingManager);
            cfrHelperSupport.createCsavFiles(recordingName, cfrDataDirectory, strCsavFileNameWithExt, CSAV_FILE);
            
        } catch (IOException | RecordingStoppedException e) {
            LOG.error("writing to file failed!" + e.getMessage(), e);
        } finally {
            // The .dat file is deleted whether or not the steps above succeeded; setting junitFlag
            // keeps it.
            if (!junitFlag) {
                if (recordDatFile.delete() == false) {
                    LOG.info("Unable to delete .dat file : " + recordDatFile.getName());
                }
            }
        }
    }

    /**
     * Reads the 128-byte file preamble in fixed order: 1-byte module count, 10-char date, 8-char
     * time, 50-char trigger module, 50-char trigger parameter, 1-byte link-lost flag, 4-byte
     * reserved field and 4-byte trigger timestamp, and returns the module count that bounds
     * writeCFRRecordData's loop. out is null when no text dump is wanted.
     */
    public long writeCFRRecordHeader(ByteBuffer cfrDataBuffer, BufferedWriter out,
            CFRRecordingConverter cfrRecordingManager) throws IOException {
        
        cfrHelperSupport
        .writeStringToTextFile(out, "******************************************************************************************\r\n"); 
        cfrHelperSupport.writeStringToTextFile(out, "FILE PREAMBLE\r\n");
        
        // A one-byte count allows at most 255 modules.
        long nVDRModuleCount = extractNumber(cfrDataBuffer, 1);
        cfrHelperSupport.writeStringwithLongToTextFile(out, "\r\nNumber of Modules=", nVDRModuleCount);
        
        String mszVDRFileDate = extractString(10);
        cfrHelperSupport.writeStringwithStringToTextFile(out, "\r\nFile Date        =", mszVDRFileDate);
        
        String mszVDRFileTime = extractString(8);
        cfrHelperSupport.writeStringwithStringToTextFile(out, "\r\nFile Time        =", mszVDRFileTime);
        
        String szVDRTriggerModule = extractString(50);
        cfrHelperSupport.writeStringwithStringToTextFile(out, "\r\nTrigger Module   =", szVDRTriggerModule);
        
        String szVDRTriggerParam = extractString(50);
        cfrHelperSupport.writeStringwithStringToTextFile(out, "\r\nTrigger Parameter=", szVDRTriggerParam);
        
        long nLinkLostFlag = extractNumber(cfrDataBuffer, 1);
        cfrHelperSupport.writeStringwithLongToTextFile(out, "\r\nLink Lost Flag   =", nLinkLostFlag);
        
        long nReserved = extractNumber(cfrDataBuffer, 4);
        cfrHelperSupport.writeStringwithLongToTextFile(out, "\r\nReserved Field   =", nReserved);
        
        // The timestamp is multiplied by 1000 before it is passed on, e.g. 12 becomes 12000, the
        // same scaling applied to every sample timestamp.
        long mnVDRTriggerTimestamp = extractNumber(cfrDataBuffer, 4);
        cfrHelperSupport.writeStringwithLongToTextFile(out, "\r\nTrigger Timestamp=", mnVDRTriggerTimestamp);
        
        // converting to ms and updating trigger timeStamp.
        cfrRecordingManager.updateTriggerTimeStamp(mnVDRTriggerTimestamp * 1000L);
        
        return nVDRModuleCount;
    }

    /**
     * Reads a little-endian value of 1, 2, 3 or 4 bytes at the cursor and advances it by dataSize.
     * 1-, 2- and 3-byte values are unsigned, so 0xFF gives 255. Any other size returns 0 but still
     * moves the cursor.
     */
    private long extractNumber(final ByteBuffer buffer, final int dataSize) {
        long retValue = 0L;
        // A field must end within the buffer: with 100 bytes, a 4-byte read at index 97 is
        // refused. A refused read returns 0 and leaves the cursor where it was.
        if ((dataSize < 0) || (bufferIndex < 0) || ((bufferIndex + dataSize) > currentRecByteSize)) {
            LOG.info("Extract Number Rejecting VDR_GetData as reading past end of buffer");
            return 0;
        }
        
        // Reads use absolute positions, so the ByteBuffer's own position never moves; bufferIndex
        // alone is the cursor.
        if (dataSize == 2) {
            retValue = buffer.getShort(bufferIndex) & 0xFFFF;
        } else if (dataSize == 4) {
            // getInt is signed and widened to long, so bytes FF FF FF FF give -1 and FD FF FF FF
            // give -3.
            retValue = buffer.getInt(bufferIndex);
        } else if (dataSize == 3) {
            // The low two bytes come from the short and the third byte is shifted in above them:
            // bytes 01 02 03 give 0x030201, that is 197121.
            retValue = (buffer.getShort(bufferIndex) & 0xFFFF) | ((buffer.get(bufferIndex + 2) & 0xFFL) << 16);
        } else if (dataSize == 1) {
            retValue = buffer.get(bufferIndex) & 0xFF;
        }

        // Size 0 passes the bounds check, returns 0 and leaves the cursor in place.
        bufferIndex += dataSize;

        return retValue;
    }

    /**
     * Reads a fixed-width text field, one char per byte, and moves the cursor by nSize even when
     * fewer bytes remain; padding is kept here and removed later by trimSpaces.
     */
    private String extractString(final int nSize) {
        final int maxStringSize = 256;
        int i = 0;
        String retString = "";
        // This check and the size check below only log and do not stop the read.
        if (bufferIndex > currentRecByteSize) {
            LOG.info("Extract String Rejecting VDR_GetData as reading past end of buffer");
        }

        if (nSize > maxStringSize) {
            LOG.info("DATALOGGER: Rejecting VDR_GetData as extracting a string bigger than %d chars:{}", maxStringSize);
        }

        if (nSize < 0 || bufferIndex < 0) {
            LOG.info("Extract String Rejecting VDR_GetData as string size or position is negative");
            return retString;
        }

        // Chars are copied only up to the end of the buffer: with 10 bytes left a 50-byte field
        // gives 10 chars, yet the cursor still moves 50, past currentRecByteSize, after which
        // extractNumber returns 0.
        int available = Math.max(0, Math.min(nSize, currentRecByteSize - bufferIndex));
        char[] strByteArray = new char[available];
        for (i = 0; i < available; i++) {
            strByteArray[i] = charArray[bufferIndex + i];
        }

        retString = new String(strByteArray);
        bufferIndex += nSize;

        return retString;
    }

    /**
     * Walks the modules in file order. Each module block is a 50-char name, four 2-byte sizes
     * (parameter count, pre-code bytes, post-code bytes, freeze-frame code bytes), then the
     * pre-trigger codes, the post-trigger codes and the parameter blocks; the loop ends early once
     * the sample pass reports the end of the buffer.
     */
    private void writeCFRRecordData(ByteBuffer cfrDataBuffer, BufferedWriter out,
            CFRRecordingConverter cfrRecordingManager, long nVDRModuleCount) throws IOException {

        String szModuleName;

        boolean bValid = true;
        long nMod = 0;
        long nNumParams = 0;

        while (nMod < nVDRModuleCount && bValid) {
            cfrHelperSupport.writeStringToTextFile(out,
                    "\r\n******************************************************************************************");
            cfrHelperSupport.writeStringToTextFile(out, "\r\nMODULE PREAMBLE\r\n");
            String temp = new StringBuilder().append("\r\nModule ").append(nMod + 1).append(" of ")
                    .append(nVDRModuleCount).toString();

            cfrHelperSupport.writeStringToTextFile(out, temp);

            szModuleName = trimSpaces(extractString(50));
            LOG.info("Reading Module info for Module " + szModuleName + " of " + nVDRModuleCount);
            AuthorLogUtil.createAuthorLogInfo(cfr.getApplication(),
                    "Reading Module info for Module " + szModuleName + " of " + nVDRModuleCount);
            cfrHelperSupport.writeStringwithStringToTextFile(out, "\r\nModule Name         =", szModuleName);
            // Set before any of this module's parameters are looked up by name.
            cfrRecordingManager.setCurrentModule(szModuleName);

            nNumParams = extractNumber(cfrDataBuffer, 2);
            cfrHelperSupport.writeStringwithConvertValue(out, "\r\nNumber of Parameters=", nNumParams);

            long nPreCodeSize = extractNumber(cfrDataBuffer, 2);
            cfrHelperSupport.writeStringwithConvertValue(out, "\r\nPreCodeSize         =", nPreCodeSize);

            long nPostCodeSize = extractNumber(cfrDataBuffer, 2);
            cfrHelperSupport.writeStringwithConvertValue(out, "\r\nPostCodeSize        =", nPostCodeSize);

            // Only printed; no freeze-frame code bytes are read here.
            long nFreezeFrameCodeSize = extractNumber(cfrDataBuffer, 2);
            cfrHelperSupport.writeStringwithConvertValue(out, "\r\nFreezeFrameCodeSize =", nFreezeFrameCodeSize);

            boolean bModuleUnsupported = false;
            
            writeCFRRecordingPreTriggerCond(szModuleName, cfrDataBuffer, out, bValid, nPreCodeSize);

            LOG.info("Reading post trigger codes...");

            writeCFRRecordingPostTriggerCond(szModuleName, cfrDataBuffer, out, bValid, nPostCodeSize);

            LOG.info("Reading Parameter data...");

            
            // The pre-scan must run before the sample pass, since writeparameterdata expects the
            // DID of each signal with records to be in mGroupSignals already.
            findAndGroupDuplicateDID(cfrDataBuffer, cfrRecordingManager, nNumParams);
            
            bValid = writeCFRRecordAllSampleData(szModuleName, cfrDataBuffer, out, cfrRecordingManager, bValid,
                    nNumParams);

            nMod++;            
        }

    }
    
    
    /**
     * Scans this module's parameter blocks without decoding samples, counting per DID how many
     * signals have at least one record, then puts the cursor back so the sample pass reads the
     * same blocks again.
     */
    private void findAndGroupDuplicateDID(ByteBuffer cfrDataBuffer, 
            CFRRecordingConverter cfrRecordingManager, final long nNumParams) {
        long nParam;
        long nDataSize = 0L;
        long nNumRecs = 0;
        String szSigName;
        int bCurrentBufferPos = bufferIndex;
        CommsSignal sigObj;
        
        for (nParam = 0; nParam < nNumParams; nParam++) {
            szSigName = trimSpaces(extractString(50));
            nDataSize = extractNumber(cfrDataBuffer, 2);
            
            nNumRecs = extractNumber(cfrDataBuffer, 4);
            
            if (nNumRecs > 0) {
                // Each record is a 4-byte timestamp plus nDataSize value bytes, matching what
                // paramDataProcessing reads: data size 2 with 3 records skips 18 bytes. The long
                // arithmetic and the clamp keep the cursor within the file.
                long skip = (4L + Math.max(0L, nDataSize)) * nNumRecs;
                bufferIndex = (int) Math.min((long) currentRecByteSize, bufferIndex + skip);
                sigObj = cfrRecordingManager.getSignalObject(szSigName);

                if (sigObj != null) {
                    int didNum = sigObj.getDid().getNumber();
                    // Signals of the same DID, in this module or an earlier one, add to one shared
                    // counter.
                    if (!mGroupSignals.containsKey(didNum)) {
                        mGroupSignals.put(didNum, new GroupSameDidSignal(sigObj.getDid()));
                    }
                    mGroupSignals.get(didNum).increaseSignalCount();
                }                
            }
        }
        bufferIndex = bCurrentBufferPos;
    }


    /**
     * Reads nPostCodeSize/5 entries of a 1-byte code type followed by a 4-byte code, prints them
     * and adds them to mCFRDTCInfo under the module name. A size of 65535 means no code section;
     * size 12 reads two entries, 10 bytes.
     */
    private void writeCFRRecordingPostTriggerCond(String szModuleName, ByteBuffer cfrDataBuffer, BufferedWriter out,
            boolean bValid, long nPostCodeSize) throws IOException {

        long nPostCode;
        long nPostTrigContCodeType = 0;
        long nPostTrigContCode = 0;

        if (nPostCodeSize != 65535) {

            cfrHelperSupport.outNewLine(out);
            cfrHelperSupport.outNewLine(out);
            cfrHelperSupport.writeStringToTextFile(out,
                    String.format("%-20s %-20s", "PostTrigContCodeType", "PostTrigContCode"));

            // bValid is passed by value and not changed here, so once the loop starts it runs for
            // every entry.
            for (nPostCode = 0; ((nPostCode < (nPostCodeSize / 5)) && bValid); nPostCode++) {
                // codes + codetype

                nPostTrigContCodeType = extractNumber(cfrDataBuffer, 1);
                nPostTrigContCode = extractNumber(cfrDataBuffer, 4);

                cfrHelperSupport.outNewLine(out);
                if (null != out) {
                    cfrHelperSupport.writeStringToTextFile(out, String.format("%-20s %-20s", nPostTrigContCodeType,
                            cfrHelperSupport.convertLongtoHexa(nPostTrigContCode)));
                }
                if (!mCFRDTCInfo.containsKey(szModuleName)) {
                    mCFRDTCInfo.put(szModuleName, new ArrayList<CFRDTCData>());
                }
                // The (int) cast keeps the 32 bits of the signed value, so a code read as -3 stays
                // -3.
                mCFRDTCInfo.get(szModuleName).add(new CFRDTCData((int) nPostTrigContCode, (int) nPostTrigContCodeType));
            }
        }
    }

    /**
     * Same layout and handling as the post-trigger reader; it runs first, matching the file order,
     * so each module's pre-trigger codes come before its post-trigger codes in mCFRDTCInfo.
     */
    private void writeCFRRecordingPreTriggerCond(String szModuleName, ByteBuffer cfrDataBuffer, BufferedWriter out,
            boolean bValid, long nPreCodeSize) throws IOException {

        long nPreCode;
        long nPreTrigContCodeType = 0;
        long nPreTrigContCode = 0;

        if (nPreCodeSize != 65535) {

            cfrHelperSupport.outNewLine(out);
            cfrHelperSupport.outNewLine(out);
            cfrHelperSupport.writeStringToTextFile(out,
                    String.format("%-20s %-20s", "PreTrigContCodeType", "PreTrigContCode"));

            for (nPreCode = 0; ((nPreCode < (nPreCodeSize / 5)) && bValid); nPreCode++) {
                // codes + codetype

                nPreTrigContCodeType = extractNumber(cfrDataBuffer, 1);
                nPreTrigContCode = extractNumber(cfrDataBuffer, 4);

                cfrHelperSupport.outNewLine(out);

                if (null != out) {
                    cfrHelperSupport.writeStringToTextFile(out, String.format("%-20s %-20s", nPreTrigContCodeType,
                            cfrHelperSupport.convertLongtoHexa(nPreTrigContCode)));
                }

                if (!mCFRDTCInfo.containsKey(szModuleName)) {
                    mCFRDTCInfo.put(szModuleName, new ArrayList<CFRDTCData>());
                }
                mCFRDTCInfo.get(szModuleName).add(new CFRDTCData((int) nPreTrigContCode, (int) nPreTrigContCodeType));

            }
        }
    }

    /**
     * Reads each parameter header (50-char name, 2-byte data size, 4-byte record count) and its
     * samples, stopping once retValid turns false, and returns the flag so writeCFRRecordData can
     * end its module loop.
     */
    private boolean writeCFRRecordAllSampleData(final String strModuleName, ByteBuffer cfrDataBuffer, BufferedWriter out,
            CFRRecordingConverter cfrRecordingManager, boolean bValid, final long nNumParams) throws IOException {
        
        retValid = bValid;
        
        long nParam;
        long nNumRecs = 0;

        
        for (nParam = 0; ((nParam < nNumParams) && retValid); nParam++) {
            cfrHelperSupport.writeStringToTextFile(out,
                    "\r\n******************************************************************************************");
            cfrHelperSupport.writeStringToTextFile(out, "\r\nPARAMETER PREAMBLE\r\n");
           
            long nDataSize = 0L;
            String szSigName = trimSpaces(extractString(50));
            cfrHelperSupport.writeStringwithStringToTextFile(out, "\r\nParameter Name =", szSigName);
            
            nDataSize = extractNumber(cfrDataBuffer, 2);
            cfrHelperSupport.writeStringwithConvertValue(out, "\r\nData Size      =", nDataSize);
            
            nNumRecs = extractNumber(cfrDataBuffer, 4);
            cfrHelperSupport.writeStringwithConvertValue(out, "\r\nNumber of Recs =", nNumRecs);
            
            CommsSignal sigObj = cfrRecordingManager.getSignalObject(szSigName);
            if (sigObj != null) {
                int didNum = sigObj.getDid().getNumber();
                // A DID missing from mGroupSignals had no signal with records in any pre-scan so
                // far, so the parameter is listed as not responding for this module.
                if (!mGroupSignals.containsKey(didNum)) {
                    if (!mNotRespondPIDs.containsKey(strModuleName)) {
                        mNotRespondPIDs.put(strModuleName, new ArrayList<String>());
                    }
                    mNotRespondPIDs.get(strModuleName).add(szSigName);
                }
            }

            retValid = writeparameterdata(cfrDataBuffer, out, cfrRecordingManager, retValid, szSigName, nDataSize,
                    nNumRecs);

        }
        return retValid;
    }

    /**
     * Parameters with no records read no sample bytes and return retValid as it stands.
     */
    private boolean writeparameterdata(ByteBuffer cfrDataBuffer, final BufferedWriter out,
            final CFRRecordingConverter cfrRecordingManager, final boolean bValid, final String szSigName,
            final long nDataSize, final long nNumRecs) throws IOException {

        if (nNumRecs > 0) {
            retValid = bValid;
            
            CommsSignal sigObj;
            GroupSameDidSignal groupDID = null;
            
            sigObj = cfrRecordingManager.getSignalObject(szSigName);
            if (sigObj != null) {
                int didNum = sigObj.getDid().getNumber();
                // The pre-scan read the same name and record count from the same bytes and entered
                // this DID, so the lookup finds the group object.
                groupDID = mGroupSignals.get(didNum);
                // Counts this signal off its DID group before its samples are written.
                groupDID.decreaseSignalCount();
                // storing the values in number format.
                nLSB = (int) sigObj.getSubField().getLeastSigBit();
                nMSB = (int) sigObj.getSubField().getMostSigBit();
                
            }

            cfrHelperSupport.outNewLine(out);
            cfrHelperSupport.outNewLine(out);
            cfrHelperSupport.writeStringToTextFile(out, String.format("%-20s %-20s %-20s",
                    "TimeStamp", "CFR Raw Data from .dat", "Converted Value"));

            cfrHelperSupport.outNewLine(out);

            retValid = paramDataProcessing(cfrDataBuffer, out, cfrRecordingManager,
                    szSigName, nDataSize, nNumRecs, groupDID);

        }

        return retValid;
    }
    
    
    /**
     * Reads nNumRecs records of a 4-byte timestamp plus the value, writes each to the text dump
     * and, for values of up to four bytes, hands them to the helper support with the DID group,
     * bit range and timestamp.
     */
    private boolean paramDataProcessing(ByteBuffer cfrDataBuffer, final BufferedWriter out,
            final CFRRecordingConverter cfrRecordingManager, 
            final String szSigName, final long nDataSize, 
            final long nNumRecs, final GroupSameDidSignal groupDID) 
            throws IOException {
        
        String szSigValue = "";
        Signal signal;
        long nParamData;        
        long nData;
        long nTimeStamp;
        for (nParamData = 0; nParamData < nNumRecs && retValid; nParamData++) {
            // Timestamps get the same scaling as the trigger timestamp: 25 becomes 25000.
            nTimeStamp = extractNumber(cfrDataBuffer, 4);
            // converting to ms
            nTimeStamp *= 1000;

            if (nDataSize <= 4) {
                // A data size of 0 reads no bytes and yields the value 0.
                nData = extractNumber(cfrDataBuffer, (int) nDataSize);

                signal = cfrRecordingManager.getSignalObjectForGetConverterValue(szSigName);

                if (null != out) {
                    cfrHelperSupport.writeStringToTextFile(out,
                        String.format("%-20s %-20s %-20s",
                                nTimeStamp,
                                cfrHelperSupport.convertLongtoHexa(nData),
                                cfrHelperSupport.getConvertedData(signal,
                                        nData)));
                }
                // On the third record of a parameter the first timestamp is set to 10000 and then
                // replaced by that record's timestamp when positive: a raw timestamp of 7 gives
                // 7000. This runs for every parameter with at least three short-value records.
                if (nParamData == 2) {
                    cfrRecordingManager.updateRecordingFirstTimeStamp(2 * 5000);
                    if (nTimeStamp > 0) {
                        cfrRecordingManager.updateRecordingFirstTimeStamp(nTimeStamp);
                    }
                }

                cfrHelperSupport.outNewLine(out);
                cfrHelperSupport.writeCFRRecordSampleDataLessThanFourBytesData(groupDID,
                        nLSB, nMSB, cfrRecordingManager, szSigName, nData,
                        nTimeStamp);
            } else { // nDataSize > 4
                // values longer than four bytes are read as strings
                szSigValue = extractString((int) nDataSize);
                // Such values go only to the text dump; nothing for them reaches the recording
                // manager here.
                cfrHelperSupport.writeStringwithStringToTextFile(out, "\r\nSigValue:", szSigValue);
            }

            // The flag turns false once the cursor reaches currentRecByteSize, even right after
            // the file's last record, and that ends every loop above this one; the current record
            // is still finished below.
            retValid = (bufferIndex < currentRecByteSize);

            // The last record of each parameter updates the recording's last timestamp, even when
            // retValid has just turned false.
            if (nParamData == (nNumRecs - 1)) {
                cfrRecordingManager.updateRecordingLastTimeStamp(nTimeStamp);

            }
        }
        
        return retValid;
    }

    /**
     * Reads the whole file with a single read call into an array of the file's length and fills
     * charArray alongside. An IOException is logged and null is returned.
     */
    private byte[] readBytesFromFile(final String filePath) {
        FileInputStream fileInputStream = null;
        byte[] bytesArray = null;

        try {

            File file = new File(filePath);

            // A missing file has length 0, then the FileInputStream constructor throws
            // FileNotFoundException, an IOException, so null is returned.
            bytesArray = new byte[(int) file.length()];

            LOG.info("# Bytes from recording: {}", bytesArray.length);
            // read file into bytes[]
            fileInputStream = new FileInputStream(file);
            final int readBytes = fileInputStream.read(bytesArray);

            LOG.info("# of Read Bytes from recording in file path - " + filePath + " :" + readBytes);

            // The (char) cast sign-extends each byte, so 0x41 gives 'A' but a byte such as 0xC3
            // gives U+FFC3; text fields are built from these chars.
            charArray = new char[bytesArray.length];

            for (int i = 0; i < bytesArray.length; ++i) {
                charArray[i] = (char) bytesArray[i];
            }

        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            bytesArray = null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
        return bytesArray;

    }

    /**
     * Loads the file and resets the parse state: currentRecByteSize to its length and the cursor
     * to 0. On failure both keep their old values and null is returned.
     */
    private byte[] getRecordingFile(final String recordingName) {
        byte[] cfrData = null;

        cfrData = readBytesFromFile(recordingName);
        if (cfrData == null) {
            return null;
        }

        currentRecByteSize = cfrData.length;
        bufferIndex = 0;
        
        return cfrData;
    }
    
    /**
     * String.trim strips leading and trailing chars up to U+0020, which removes NUL padding as
     * well as spaces from fixed-width fields.
     */
    private String trimSpaces(final String str) {
        return str.trim();
    }
    
    /**
     * Set to true to keep the .dat file after conversion.
     */
    public void setJunitTest(final boolean testingFlag) {
        junitFlag = testingFlag;
    }
    
    /**
     * Mix-in that keeps the dtc field out of the JSON output.
     */
    public abstract static class IgnoreProxyMdxObject {

        @JsonIgnore
        protected Dtc dtc;
    }
     
    /**
     * Mix-in that keeps the dtc field out of the JSON output.
     */
    public abstract static class IgnoreDtc {

        @JsonIgnore
        protected Dtc dtc;
    }

    /**
     * Serializes the per-module code info together with mNotRespondPIDs as JSON into
     * <recording>.cdtc in the data directory, written as UTF-8 bytes and replacing any existing
     * file. An IOException is logged, and the file may then be missing or partly written.
     */
    private void writeDtcFormatData(List<ModuleDTCInfo> lstModuleDTCInfo) {

        String recordingDTCName = recordDatFile.getName().replace(".dat", "");

        File file = new File(cfrDataDirectory, recordingDTCName + ".cdtc");

        // The serializer gets the bundle context of the bundle that loaded Activator.
        BundleContext context = FrameworkUtil.getBundle(Activator.class).getBundleContext();

        SerializerDeserializer readerWriter = new OsgiJsonSerializerDeserializer(context);

        // As Jackson mix-ins, these entries give the dtc field of Dtc, ProxyMdxObject and DTCInfo
        // the @JsonIgnore annotation, so it is left out of the JSON.
        Map<Class<?>, Class<?>> mixInsMap = new HashMap<>();
        mixInsMap.put(Dtc.class, IgnoreDtc.class);
        mixInsMap.put(ProxyMdxObject.class, IgnoreProxyMdxObject.class);
        mixInsMap.put(DTCInfo.class, IgnoreDtc.class);

        readerWriter.setMixIns(mixInsMap);
        
        FileOutputStream outputStream = null;
        ModuleDTCInfoList mod = new ModuleDTCInfoList(lstModuleDTCInfo, mNotRespondPIDs);
        try {
            String output = readerWriter.writeValueAsString(mod);
            outputStream = new FileOutputStream(file);
            outputStream.write(output.getBytes(StandardCharsets.UTF_8));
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
     * Turns the collected trigger codes into one ModuleDTCInfo per module name, then writes them
     * all with writeDtcFormatData. Modules come out in HashMap order, not in file order.
     */
    private void convertDTC(CFRRecordingConverter cfrRecordingManager) {

        // Loop through all the modules detected
        processDtcData();

        List<ModuleDTCInfo> lstModuleDTCInfo = new ArrayList<>();
        int numberOfCodes = 0;
        
        for (Map.Entry<String, List<CFRDTCData>> entry : mCFRDTCInfo.entrySet()) {
            List<CFRDTCData> lstData = entry.getValue();

            // Sorting is in place and ascending, so equal codes sit together and -3 comes before
            // positive codes when condenseDTCTypes gets the list.
            sortDTCs(lstData);

            // Only the first numberOfCodes entries of the sorted list are formatted below.
            numberOfCodes = cfrHelperSupport.condenseDTCTypes(lstData);

            ModuleDTCInfo modDTCInfo = new ModuleDTCInfo();
            lstModuleDTCInfo.add(modDTCInfo);

            List<DtcList> moduleDtcList = new ArrayList<>();
            modDTCInfo.setModuleName(entry.getKey());
            
            // When no module is found, name and acronym stay as the key read from the file, the
            // node address stays 0 and no network, specification or protocol is set.
            Module modObj = cfrRecordingManager.findModuleFromSignal(entry.getKey());
            modDTCInfo.setModule(entry.getKey());
            
            int nodeAddress = 0;
            if (modObj != null) {
                Module module = cfr.readCFRUploadModule(modObj);
                // Each matched module is also added to the list held by cfr.
                cfr.getModuleList().add(module);
                
                nodeAddress = modObj.getNodeAddress();
                modDTCInfo.setNetworkType(Common.getModuleNetworkType(module.getNodeAddress()));
                modDTCInfo.setPhysicalNetworkName(Common.getModulePhysicalNetworkName(module.getNodeAddress()));
                modDTCInfo.setSpecification(module.getSpec());
                modDTCInfo.setModuleName(module.getTitle());
                modDTCInfo.setModule(module.getAcronym());

                // Any specification other than GGDS gets the GDS-CAN protocol.
                if (module.getSpec().equals("GGDS")) {
                    modDTCInfo.setProtocol(GGDS_PROTOCOL);
                } else {
                    modDTCInfo.setProtocol(GDS_PROTOCOL);
                }

            }
            // The list is attached before it is filled; formatDTCBasedOnCodeType adds to this same
            // list object, so its entries appear in modDTCInfo.
            modDTCInfo.setModuleDtcList(moduleDtcList);
            
            formatDTCBasedOnCodeType(lstData, numberOfCodes, moduleDtcList, nodeAddress);

        }
        writeDtcFormatData(lstModuleDTCInfo);

    }
    
    /**
     * Formats the first numberOfCodes entries: code 0 is skipped, code -3 (bytes FD FF FF FF)
     * becomes a NoResponse entry, codes of type 1, 2, 4 or 8 go to formatDtc and every other type
     * goes to formatDTCDefault, each with the module's node address.
     */
    private void formatDTCBasedOnCodeType(List<CFRDTCData> lstData, int numberOfCodes,
            List<DtcList> moduleDtcList, int nodeAddress) {
        int code;
        int codeType;

        for (int codeNumber = 0; codeNumber < numberOfCodes; codeNumber++) {

            code = lstData.get(codeNumber).getDTCCode();
            codeType = lstData.get(codeNumber).getDTCCodeType();

            if (code != 0) {
                if (code == -3) {
                    LOG.debug("Module Not Respond");
                    DtcList dTCList = new DtcList();
                    dTCList.setTestStatus(NO_RESPONSE);
                    moduleDtcList.add(dTCList);
                } else if ((codeType == DTC_CATEGORY_PREPENDING) ||
                        (codeType == DTC_CATEGORY_POSTPENDING) ||
                        (codeType == DTC_CATEGORY_PREALL) || 
                        (codeType == DTC_CATEGORY_POSTALL)) {

                    cfrHelperSupport.formatDtc(moduleDtcList, code, codeType, nodeAddress);
                } else {
                    cfrHelperSupport.formatDTCDefault(moduleDtcList, code, codeType, nodeAddress);
                }
            }
        }
    }
    
    // sort the DTC
    private static void sortDTCs(List<CFRDTCData> lstData) {
        // Collections.sort is stable, so entries with the same code keep their file order,
        // pre-trigger before post-trigger.
        Collections.sort(lstData, new Comparator<CFRDTCData>() {
            @Override
            public int compare(final CFRDTCData first, final CFRDTCData second) {
                return Integer.compare(first.getDTCCode(), second.getDTCCode());
            }
        });
    }
    
    
    /**
     * Hands each module's map entry to the helper support before conversion; the entry holds the
     * list object itself, so a change to that list is seen by convertDTC.
     */
    private void processDtcData() {
        for (Map.Entry<String, List<CFRDTCData>> entry : mCFRDTCInfo.entrySet()) {           
            cfrHelperSupport.processDtcModuleData(entry);            
        }
    }    
    
    /**
     * Parses the preamble and all module blocks. The text dump is written only when the system
     * property cfr.file.write parses as true (case-insensitive); otherwise out stays null and only
     * the recording manager gets the data. An IOException is logged and not rethrown.
     */
    private void writeTextFile(ByteBuffer cfrDataBuffer, final CFRRecordingConverter cfrRecordingManager, 
            String recordingName) {
        
        BufferedWriter out = null;

        try {
            if (Boolean.parseBoolean(System.getProperty("cfr.file.write", "false"))) {
                File file = new File(cfrDataDirectory, recordingName + ".txt");
                // PrintWriter creates the file or truncates an existing one.
                out = new BufferedWriter(new PrintWriter(file, "UTF-8"));
            }
            long nVDRModuleCount = writeCFRRecordHeader(cfrDataBuffer, out, cfrRecordingManager);

            writeCFRRecordData(cfrDataBuffer, out, cfrRecordingManager, nVDRModuleCount);
        } catch (IOException e) {
            LOG.error("Closing of Buffered Writer failed - While Writing CFR File!" + e.getMessage(), e);

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LOG.error("Closing of Buffered Writer failed -Writing CFR File!" + e.getMessage(), e);

                }
            }
        }
    }
}
