/*
 * Parses a little-endian CFR .dat recording on its own thread and produces three outputs: a
 * recording built through CFRRecordingConverter, a .cdtc JSON file of DTCs, and a .csav/.cinfo
 * copy of the configuration. Every extract call shares one read cursor, bufferIndex, bounded by
 * currentRecByteSize, with charArray holding the same bytes for text reads. Because of that shared
 * cursor, the header, module preambles, trigger codes and parameter records must be read in the
 * file's exact order. While parsing, trigger codes are collected per module in mCFRDTCInfo,
 * signals sharing a DID are counted in mGroupSignals, and signals whose DID never got a group go
 * to mNotRespondPIDs; convertDTC later reads these maps. A readable .txt dump is also written when
 * the cfr.file.write system property is true.
 */
package com.melbevan.fdt.application.cfr.upload;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.fdt.application.cfr.upload.playback.CFRRecordingConverter;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.commands.DtcDescriptionMMLCommand;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfoList;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.RecordingStoppedException;
import com.melbevan.otx.osgi.utils.json.OsgiJsonSerializerDeserializer;
import com.melbevan.otx.services.user.config.SignalId;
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
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CFRUploadConvertHelper - converts an uploaded CFR .dat file into a recording, a DTC file and a config copy.
 */
public class CFRUploadConvertHelper implements Runnable {

	/**
	 * Trigger code type flags. After condenseDTCTypes each stored type becomes 1 << original type,
	 * so original types 0, 1, 2 and 3 become the masks 0x1, 0x2, 0x4 and 0x8 named here.
	 */
	private static final int DTC_CATEGORY_PREPENDING = 0x1;
	private static final int DTC_CATEGORY_POSTPENDING = 0x4;
	private static final int DTC_CATEGORY_PREALL = 0x2;
	private static final int DTC_CATEGORY_POSTALL = 0x8;
	/**
	 * Test status values that formatDtc and formatDTCBasedOnCodeType set on DtcList entries.
	 */
	public static final String NO_RESPONSE = "NoResponse";
	public static final String COMPLETED = "Completed";
	private static final Logger LOG = LoggerFactory.getLogger(CFRUploadConvertHelper.class);
	private File recordDatFile = null;
	private Thread thread = null;
	/**
	 * When true, the .dat file is kept after conversion instead of being deleted.
	 */
	private boolean junitFlag = false;
	private String cfrDataDirectory = "";
	private String strCsavFileNameWithExt = "";
	/**
	 * Length of the loaded .dat buffer; every extract call checks its read against it.
	 */
	private int currentRecByteSize;
	/**
	 * Absolute read cursor into the .dat bytes, shared by all extract calls and reset to 0 by
	 * getRecordingFile; the ByteBuffer's own position is not used.
	 */
	private int bufferIndex = 0;
	/**
	 * One char per .dat byte, filled alongside the byte array so extractString can copy text at
	 * the same offsets as bufferIndex.
	 */
	private char[] charArray;
	/**
	 * Maps a DID number to the group of signals that share it. Counts are built by
	 * findAndGroupDuplicateDID before a module's samples are read, and the map persists across
	 * modules.
	 */
	private final Map<Integer, GroupSameDidSignal> mGroupSignals = new HashMap<>();
	/**
	 * Maps a module name to its pre- and post-trigger codes in read order; processDtcData and
	 * convertDTC reorder and condense these lists in place.
	 */
	private final Map<String, List<CFRDTCData>> mCFRDTCInfo = new HashMap<>();
	/**
	 * Maps a module name to the signal names whose DID never entered mGroupSignals; the map is
	 * written into the .cdtc file.
	 */
	private final Map<String, List<String>> mNotRespondPIDs = new HashMap<>();
	private final CFRUploadImpl cfr;
	private String strDeviceCSavFileName = "";

	/**
	 * Protocol labels that convertDTC picks from the module spec.
	 */
	private static final String GGDS_PROTOCOL = "GGDS-14229";
	private static final String GDS_PROTOCOL = "GDS-CAN";
	/**
	 * Query key sent together with the node address to look up a module's DTC format.
	 */
	private static final String SELF_TEST_FORD_SAE_DTC_FORMAT = "SELF_TEST_FORD_SAE_DTC_FORMAT";

	/**
	 * Only stores the paths and the owning CFRUploadImpl; nothing is read until
	 * processCFRFileConvert runs.
	 */
	public CFRUploadConvertHelper(File recordDatFile, String cfrDataDirectory, String strCsavFileNameWithExt,
			String deviceCSavFileName, CFRUploadImpl cfr) {
		this.recordDatFile = recordDatFile;
		this.cfrDataDirectory = cfrDataDirectory;
		this.strCsavFileNameWithExt = strCsavFileNameWithExt;
		this.strDeviceCSavFileName = deviceCSavFileName;
		this.cfr = cfr;
	}

	/**
	 * @brief start is used to start thread
	 */
	public void start() {
		// A finished thread is dropped so a new one can be started. While the old thread is still
		// alive, start does nothing.
		if (thread != null && !thread.isAlive()) {
			thread = null;
		}
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public Thread getThread() {
		return thread;
	}

	@Override
	public void run() {
		LOG.trace(" cfrUploadConverttHelper thread started...");
		// Any failure ends the thread after an info log; nothing is rethrown to the caller.
		try {
			processCFRFileConvert();
		} catch (Exception e) {
			LOG.info(e + "");
		}
		LOG.info(" cfrUploadConverttHelper thread ended.");
	}

	/**
	 * @brief processCFRFileConvert is used to process the CFR file conversion
	 */
	public void processCFRFileConvert() {
		byte[] cfrData = null;
		// The recording base name is taken from the .dat name and names the .txt, .csav, .cinfo
		// and .cdtc outputs.
		String recordingName = recordDatFile.getName().replace(".dat", "");
		String strCsavFileName = strCsavFileNameWithExt.replace(".csav", "");
		// This call also sets currentRecByteSize, resets bufferIndex to 0 and fills charArray. On
		// null the method returns before the try block, so the .dat file is not deleted.
		cfrData = getRecordingFile(this.cfrDataDirectory + File.separator + recordDatFile.getName());
		if (cfrData == null) {
			LOG.error("Unable to read .dat file : " + recordDatFile.getName());
			return;
		}
		ByteBuffer cfrDataBuffer = ByteBuffer.wrap(cfrData);
		// All multi-byte fields in the .dat are little-endian; extractNumber's absolute getShort
		// and getInt reads rely on this order.
		cfrDataBuffer.order(ByteOrder.LITTLE_ENDIAN);

		CFRRecordingConverter cfrRecordingManager = new CFRRecordingConverter(new File(cfrDataDirectory));
		cfrRecordingManager.initilizeRecordingConverter(strCsavFileName, strDeviceCSavFileName, recordingName);

		try {
			// Parsing must come first: it feeds samples and timestamps to the converter and fills
			// the DTC and signal maps that the following steps read.
			writeTextFile(cfrDataBuffer, cfrRecordingManager, recordingName);
			cfrRecordingManager.createRecording(recordingName);
			cfrRecordingManager.updateMetadataFile(recordingName);
			convertDTC(cfrRecordingManager);

			try {
				// A config copy failure is only logged, so the recording and .cdtc already written
				// stay in place.
				createCsavFile(recordingName, cfrDataDirectory, strCsavFileNameWithExt);
			} catch (IOException e) {
				LOG.error("Error writing file {}", e.getMessage(), e);
			}
		} catch (IOException | RecordingStoppedException e) {
			LOG.error("writing to file failed!" + e.getMessage(), e);
		} finally {
			// The .dat is deleted on success and on failure alike, unless setJunitTest(true) was
			// called.
			if (!junitFlag) {
				if (!recordDatFile.delete()) {
					LOG.info("Unable to delete .dat file : " + recordDatFile.getName());
				}
			}
		}
	}

	/**
	 * Copies the config file byte for byte to <recording>.csav in the same folder, then writes the
	 * matching .cinfo. A failure closing the output stream is logged, while a failure closing the
	 * input stream propagates to the caller.
	 */
	public void createCsavFile(String recordingFilename, String recordingFolder, String configFileName)
			throws IOException {
		String inputConfigFile = recordingFolder + "/" + configFileName;
		String outConfigFile = recordingFolder + "/" + recordingFilename + ".csav";
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = new FileInputStream(new File(inputConfigFile));
			outputStream = new FileOutputStream(new File(outConfigFile));
			byte[] buffer = new byte[1024];
			int length = 0;
			// read returns -1 at end of file, which ends the loop; the 1024-byte buffer keeps
			// memory fixed whatever the config size.
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
			createCinfoFile(outConfigFile);
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException ex) {
				LOG.error("output stream", ex);
			}
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * @brief creates .cinfo file which is having description of the recording.
	 */
	private void createCinfoFile(String outConfigFile) {
		// The path is the .csav path with the extension swapped, so rec1.csav becomes rec1.cinfo.
		// Write errors are logged, not thrown.
		File file = new File(outConfigFile.replace(".csav", ".cinfo"));
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new PrintWriter(file, "UTF-8"));
			out.write("{\"description\":null}");
		} catch (IOException e) {
			LOG.error("writing to file failed!" + e.getMessage(), e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LOG.error("Closing of Buffered Writer failed!" + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * @brief writeCFRRecordHeader is used to write CFR Header
	 */
	public long writeCFRRecordHeader(ByteBuffer cfrDataBuffer, BufferedWriter out,
			CFRRecordingConverter cfrRecordingManager) throws IOException {

		// The preamble is a fixed 128-byte block read in this order: module count (1 byte), date
		// (10), time (8), trigger module (50), trigger parameter (50), link-lost flag (1),
		// reserved (4), trigger timestamp (4). Every read advances bufferIndex even when out is
		// null, so turning the dump off never changes parsing.
		writeStringToTextFile(out,
				"******************************************************************************************\r\n");

		writeStringToTextFile(out, "FILE PREAMBLE\r\n");

		// Get the number of Modules
		long nVDRModuleCount = extractNumber(cfrDataBuffer, 1);
		writeStringwithLongToTextFile(out, "\r\nNumber of Modules=", nVDRModuleCount);

		// Get the date of VDR file
		String mszVDRFileDate = extractString(10);
		writeStringwithStringToTextFile(out, "\r\nFile Date        =", mszVDRFileDate);

		// Get the time of VDR file
		String mszVDRFileTime = extractString(8);
		writeStringwithStringToTextFile(out, "\r\nFile Time        =", mszVDRFileTime);

		// Get the Trigger module
		String szVDRTriggerModule = extractString(50);
		writeStringwithStringToTextFile(out, "\r\nTrigger Module   =", szVDRTriggerModule);

		// Get the Trigger Parameter
		String szVDRTriggerParam = extractString(50);
		writeStringwithStringToTextFile(out, "\r\nTrigger Parameter=", szVDRTriggerParam);

		// Get the Link Lost Flag
		long nLinkLostFlag = extractNumber(cfrDataBuffer, 1);
		writeStringwithLongToTextFile(out, "\r\nLink Lost Flag   =", nLinkLostFlag);

		// Get the Reserved field
		long nReserved = extractNumber(cfrDataBuffer, 4);
		writeStringwithLongToTextFile(out, "\r\nReserved Field   =", nReserved);

		// Get the Trigger Timestamp
		long mnVDRTriggerTimestamp = extractNumber(cfrDataBuffer, 4);
		// The raw value goes to the dump, while the converter receives it multiplied by 1000, the
		// same factor writeparameterdata applies to each sample timestamp.
		writeStringwithLongToTextFile(out, "\r\nTrigger Timestamp=", mnVDRTriggerTimestamp);
		// Update the trigger timestamp
		cfrRecordingManager
				.updateTriggerTimeStamp(mnVDRTriggerTimestamp * 1000);
		// The module count drives the module loop in writeCFRRecordData.
		return nVDRModuleCount;
	}

	/**
	 * The number is read at the absolute bufferIndex; the ByteBuffer's own position is never
	 * moved. If the range check fails, the method returns 0 and does not advance. One-, two- and
	 * three-byte values are read unsigned, so a 1-byte 0xFF reads as 255.
	 */
	private long extractNumber(ByteBuffer buffer, int dataSize) {

		long retValue = 0;

		// Range check example: with currentRecByteSize 100 and bufferIndex 98, a 2-byte read is
		// allowed (98 + 2 = 100) but a 4-byte read is rejected.
		if(dataSize >= 0 && bufferIndex >= 0 && (bufferIndex + dataSize) <= currentRecByteSize)
		{
			if(dataSize == 2)
			{
				retValue = buffer.getShort(bufferIndex) & 0xFFFF;
			}
			else if(dataSize == 4)
			{
				// A 4-byte value is read with getInt and is therefore signed: the bytes FF FF FF
				// FF give -1.
				retValue = buffer.getInt(bufferIndex);
			}
			else if(dataSize == 3)
			{
				// Three bytes are assembled by hand, least significant first: the bytes 01 02 03
				// become 0x030201.
				retValue = (buffer.get(bufferIndex) & 0xFF) | ((buffer.get(bufferIndex + 1) & 0xFF) << 8)
						| ((buffer.get(bufferIndex + 2) & 0xFF) << 16);
			}
			else if(dataSize == 1)
			{
				retValue = buffer.get(bufferIndex) & 0xFF;
			}
		}
		else
		{
			LOG.info("Extract Number"+" Rejecting VDR_GetData as reading past end of buffer");
			return 0;
		}
		// Sizes other than 1 to 4 leave the value at 0 but still move the cursor by dataSize.
		bufferIndex += dataSize;
		return retValue;
	}

	private String extractString(int nSize)
	{
		int maxStringSize = 0x100;	// we define the max string size as 256 bytes
		String retString = "";

		// Past-end and oversized requests are only logged; the read goes on with whatever fits.
		if(bufferIndex > currentRecByteSize)
		{
			LOG.info("Extract String"+" Rejecting VDR_GetData as reading past end of buffer");
		}
		if(nSize > maxStringSize)
		{
			LOG.info("DATALOGGER: Rejecting VDR_GetData as extracting a string bigger than %d chars:{}",
				maxStringSize);
		}
		if(nSize < 0)
		{
			LOG.info("Extract String"+" Rejecting VDR_GetData as string size is negative");
			return retString;
		}

		// Only bytes inside the buffer are copied. With currentRecByteSize 100, bufferIndex 90 and
		// nSize 50, ten chars come back.
		int available = 0;
		if(bufferIndex >= 0 && bufferIndex < currentRecByteSize)
		{
			available = Math.min(nSize, currentRecByteSize - bufferIndex);
		}

		char[] strByteArray = new char[available];

		for(int i = 0; i < available; i++)
		{
			strByteArray[i] = charArray[bufferIndex+i];
		}
		retString = new String(strByteArray);

		// The cursor moves by the full requested size even when fewer chars were copied. In the
		// example above bufferIndex becomes 140, and every later extract call then returns 0 or an
		// empty string.
		bufferIndex += nSize;
		return retString;
	}

	/*
	 * Below is data writing process
	 */
	private void writeCFRRecordData(ByteBuffer cfrDataBuffer, BufferedWriter out,
			CFRRecordingConverter cfrRecordingManager, long nVDRModuleCount) throws IOException {
		long nMod = 0;
		boolean bValid = true;
		// Each pass reads one module preamble: a 50-byte name, then four 2-byte sizes (parameter
		// count, pre-code bytes, post-code bytes, freeze-frame bytes), then the trigger codes and
		// every parameter block. The loop stops early once a parameter read reaches the end of the
		// buffer.
		while((nMod < nVDRModuleCount) && (bValid))
		{
			writeStringToTextFile(out, "\r\n******************************************************************************************");
			writeStringToTextFile(out, "\r\nMODULE PREAMBLE\r\n");

			String temp = "\r\nModule " + (nMod + 1) + " of " + nVDRModuleCount;
			writeStringToTextFile(out, temp);

			String szModuleName = trimSpaces(extractString(50));
			LOG.info("Reading Module info for Module " + szModuleName + " of " + nVDRModuleCount);
			AuthorLogUtil.createAuthorLogInfo(this.cfr.getApplication(),
					"Reading Module info for Module " + szModuleName + " of " + nVDRModuleCount);
			writeStringwithStringToTextFile(out, "\r\nModule Name         =", szModuleName);

			// Set before any signal lookup for this module's parameters.
			cfrRecordingManager.setCurrentModule(szModuleName);

			long nNumParams = extractNumber(cfrDataBuffer, 2);
			writeStringwithConvertValue(out, "\r\nNumber of Parameters=", nNumParams);

			long nPreCodeSize = extractNumber(cfrDataBuffer, 2);
			writeStringwithConvertValue(out, "\r\nPreCodeSize         =", nPreCodeSize);

			long nPostCodeSize = extractNumber(cfrDataBuffer, 2);
			writeStringwithConvertValue(out, "\r\nPostCodeSize        =", nPostCodeSize);

			// The freeze-frame size is only written to the dump; no bytes are read for it here.
			long nFreezeFrameCodeSize = extractNumber(cfrDataBuffer, 2);
			writeStringwithConvertValue(out, "\r\nFreezeFrameCodeSize =", nFreezeFrameCodeSize);

			boolean bModuleUnsupported = false;

			writeCFRRecordingPreTriggerCond(szModuleName, cfrDataBuffer, out, bValid, nPreCodeSize);

			LOG.info("Reading post trigger codes...");

			writeCFRRecordingPostTriggerCond(szModuleName, cfrDataBuffer, out, bValid, nPostCodeSize);

			LOG.info("Reading Parameter data...");
			// Scans ahead over this module's parameters without consuming them, so each DID's
			// signal count is known before any sample is added.
			findAndGroupDuplicateDID(cfrDataBuffer, cfrRecordingManager, nNumParams);
			bValid = writeCFRRecordAllSampleData(szModuleName, cfrDataBuffer, out, cfrRecordingManager, bValid,
					nNumParams);
			nMod++;
		}
	}

	private void writeCFRRecordSampleDataLessThanFourBytesData(GroupSameDidSignal groupDID, int nLSB, int nMSB,
			CFRRecordingConverter cfrRecordingManager, String szSigName, long nData, long nTimeStamp) {
		// Records with a timestamp of 0 are dropped.
		if (nTimeStamp != 0) {
			// For a grouped DID, each value is merged into the group's data for this timestamp at
			// its LSB to MSB bits. Only when the last signal of the DID is being processed (count
			// back to 0) is the merged buffer reversed and added as one sample, under that
			// signal's name.
			if (groupDID != null && groupDID.isMultipleSignalFound()) {
				groupDID.addData(nTimeStamp, nData, nLSB, nMSB);
				if (groupDID.getSignalCount() == 0) {
					byte[] bufData = groupDID.getData(nTimeStamp).array();
					CFRUploadImplHelper.reverse(bufData);
					cfrRecordingManager.addCommsSample(nTimeStamp, szSigName, ByteBuffer.wrap(bufData));
				}
			} else {
				// Otherwise the value is added directly as a numeric sample.
				cfrRecordingManager.addCommsSample(nTimeStamp, szSigName, nData);
			}
		} else {
			LOG.debug("Sampel timestamp is zero");
		}
	}

	private void findAndGroupDuplicateDID(ByteBuffer cfrDataBuffer, CFRRecordingConverter cfrRecordingManager,
			long nNumParams) {
		// The cursor is saved here and restored at the end, so the caller reads these same
		// parameter blocks again.
		int bCurrentBufferPos = bufferIndex;
		for (long nParam = 0; nParam < nNumParams; nParam++) {
			String szSigName = trimSpaces(extractString(50));
			long nDataSize = extractNumber(cfrDataBuffer, 2);
			long nNumRecs = extractNumber(cfrDataBuffer, 4);
			// Parameters with no records are not counted, so their DID may never enter
			// mGroupSignals.
			if (nNumRecs > 0) {
				// Each record is a 4-byte timestamp plus nDataSize data bytes, so the whole block
				// is skipped at once: nDataSize 2 and nNumRecs 10 skip 60 bytes. The jump is
				// capped at the buffer end.
				long skip = Math.max(0L, (4L + nDataSize) * nNumRecs);
				bufferIndex = (int) Math.min((long) currentRecByteSize, bufferIndex + skip);
				CommsSignal sigObj = cfrRecordingManager.getSignalObject(szSigName);
				if (sigObj != null) {
					int didNum = sigObj.getDid().getNumber();
					if (!mGroupSignals.containsKey(didNum)) {
						mGroupSignals.put(didNum, new GroupSameDidSignal(sigObj.getDid()));
					}
					// Counted once per parameter. writeparameterdata decrements once per
					// parameter, so the count reaches 0 at the DID's last parameter in this
					// module.
					mGroupSignals.get(didNum).increaseSignalCount();
				}
			}
		}
		bufferIndex = bCurrentBufferPos;
	}

	private void writeCFRRecordingPostTriggerCond(String szModuleName, ByteBuffer cfrDataBuffer, BufferedWriter out,
			boolean bValid, long nPostCodeSize) throws IOException {
		// A size of 0xFFFF means there are no codes and nothing is read. Otherwise each code takes
		// 5 bytes, a 1-byte type then a 4-byte code, so a size of 10 reads two codes.
		if (nPostCodeSize != 0xFFFF) {
			outNewLine(out);
			outNewLine(out);
			writeStringToTextFile(out, String.format("%-20s %-20s", "PostTrigContCodeType", "PostTrigContCode"));
			for (long nPostCode = 0; nPostCode < (nPostCodeSize / 5) && bValid; nPostCode++) {
				long nPostTrigContCodeType = extractNumber(cfrDataBuffer, 1);
				long nPostTrigContCode = extractNumber(cfrDataBuffer, 4);
				outNewLine(out);
				if (out != null) {
					writeStringToTextFile(out, String.format("%-20s %-20s", nPostTrigContCodeType,
							convertLongtoHexa(nPostTrigContCode)));
				}

				// Codes are stored per module with their raw type; pre-trigger codes are added
				// before post-trigger codes.
				if (!mCFRDTCInfo.containsKey(szModuleName)) {
					mCFRDTCInfo.put(szModuleName, new ArrayList<CFRDTCData>());
				}
				mCFRDTCInfo.get(szModuleName)
						.add(new CFRDTCData((int) nPostTrigContCode, (int) nPostTrigContCodeType));
			}
		}
	}

	private void writeCFRRecordingPreTriggerCond(String szModuleName, ByteBuffer cfrDataBuffer, BufferedWriter out,
			boolean bValid, long nPreCodeSize) throws IOException {
		// Uses the same 0xFFFF marker and 5-byte layout as the post-trigger section.
		if (nPreCodeSize != 0xFFFF) {

			outNewLine(out);
			outNewLine(out);
			writeStringToTextFile(out, String.format("%-20s %-20s", "PreTrigContCodeType", "PreTrigContCode"));
			for (long nPreCode = 0; nPreCode < (nPreCodeSize / 5) && bValid; nPreCode++) {
				long nPreTrigContCodeType = extractNumber(cfrDataBuffer, 1);
				long nPreTrigContCode = extractNumber(cfrDataBuffer, 4);
				outNewLine(out);

				if (out != null) {
					writeStringToTextFile(out, String.format("%-20s %-20s", nPreTrigContCodeType,
							convertLongtoHexa(nPreTrigContCode)));
				}
				// A module's list is created on its first code, so a module with no codes gets no
				// entry and no .cdtc section.
				if (!mCFRDTCInfo.containsKey(szModuleName)) {
					mCFRDTCInfo.put(szModuleName, new ArrayList<CFRDTCData>());
				}
				mCFRDTCInfo.get(szModuleName).add(new CFRDTCData((int) nPreTrigContCode, (int) nPreTrigContCodeType));
			}
		}
	}

	private boolean writeCFRRecordAllSampleData(String strModuleName, ByteBuffer cfrDataBuffer, BufferedWriter out,
			CFRRecordingConverter cfrRecordingManager, boolean bValid, long nNumParams) throws IOException {
		boolean retValid = bValid;

		// Each parameter block is a 50-byte name, a 2-byte data size, a 4-byte record count, then
		// the records. The loop ends early when writeparameterdata reports the buffer end.
		for (long nParam = 0; nParam < nNumParams && retValid; nParam++) {

			writeStringToTextFile(out,
					"\r\n******************************************************************************************");
			writeStringToTextFile(out, "\r\nPARAMETER PREAMBLE\r\n");

			String szSigName = trimSpaces(extractString(50));
			writeStringwithStringToTextFile(out, "\r\nParameter Name =", szSigName);

			long nDataSize = extractNumber(cfrDataBuffer, 2);
			writeStringwithConvertValue(out, "\r\nData Size      =", nDataSize);
			long nNumRecs = extractNumber(cfrDataBuffer, 4);
			writeStringwithConvertValue(out, "\r\nNumber of Recs =", nNumRecs);
			retValid = writeparameterdata(cfrDataBuffer, out, cfrRecordingManager, retValid, szSigName, nDataSize,
					nNumRecs);
			CommsSignal sigObj = cfrRecordingManager.getSignalObject(szSigName);
			// A configured signal whose DID is missing from mGroupSignals had no parameter with
			// records for that DID in this or an earlier module, so it is listed as not responding
			// for this module.
			if (sigObj != null) {
				int didNum = sigObj.getDid().getNumber();
				if (!mGroupSignals.containsKey(didNum)) {
					if (!mNotRespondPIDs.containsKey(strModuleName)) {
						mNotRespondPIDs.put(strModuleName, new ArrayList<String>());
					}
					mNotRespondPIDs.get(strModuleName).add(szSigName);
				}
			}
		}
		return retValid;
	}

	private boolean writeparameterdata(ByteBuffer cfrDataBuffer, BufferedWriter out,
			CFRRecordingConverter cfrRecordingManager, boolean bValid, String szSigName, long nDataSize, long nNumRecs)
			throws IOException {
		// Returning before the group lookup matters: a parameter with zero records was not
		// counted, so its DID may have no entry in mGroupSignals.
		if (nNumRecs <= 0) {
			return bValid;
		}
		boolean retValid = bValid;
		long nTimeStamp;
		int nLSB = 0;
		int nMSB = 0;
		GroupSameDidSignal groupDID = null;
		CommsSignal sigObj = cfrRecordingManager.getSignalObject(szSigName);
		if (sigObj != null) {
			int didNum = sigObj.getDid().getNumber();
			// The group exists here because findAndGroupDuplicateDID counted this same parameter,
			// which has records.
			groupDID = mGroupSignals.get(didNum);
			// Decrementing before the records are read lets the DID's last parameter see a count
			// of 0 and emit the merged samples.
			groupDID.decreaseSignalCount();
			nLSB = (int)sigObj.getSubField().getLeastSigBit();
			nMSB = (int)sigObj.getSubField().getMostSigBit();
		}

		outNewLine(out);
		outNewLine(out);
		writeStringToTextFile(out,
				String.format("%-20s %-20s %-20s", "TimeStamp", "CFR Raw Data from .dat", "Converted Value"));
		outNewLine(out);
		for (long nParamData = 0; nParamData < nNumRecs && retValid; nParamData++) {
			// timestamps are scaled by 1000
			nTimeStamp = extractNumber(cfrDataBuffer, 4) * 1000;

			String szSigValue = "";
			// Values of up to 4 bytes become numeric samples; larger values are read as text for
			// the dump only and are not added to the recording.
			if (nDataSize <= 4) {

				long nData = extractNumber(cfrDataBuffer, (int) nDataSize);

				Signal signal = cfrRecordingManager.getSignalObjectForGetConverterValue(szSigName);
				if (out != null) {
					writeStringToTextFile(out, String.format("%-20s %-20s %-20s", nTimeStamp,
							convertLongtoHexa(nData), getConvertedData(signal, nData)));
				}
				// On the third record the converter's first timestamp is set to 10000, then
				// replaced by this record's timestamp when that is positive.
				if (nParamData == 2) {
					cfrRecordingManager.updateRecordingFirstTimeStamp(10000L);
					if (nTimeStamp > 0){
						cfrRecordingManager.updateRecordingFirstTimeStamp(nTimeStamp);
						}
				}
				outNewLine(out);
				writeCFRRecordSampleDataLessThanFourBytesData(groupDID, nLSB, nMSB, cfrRecordingManager, szSigName,
						nData, nTimeStamp);

			} else {
				szSigValue = extractString((int) nDataSize);
				writeStringwithStringToTextFile(out, "\r\nSigValue:", szSigValue);
			}
			// Validity drops once the cursor reaches the buffer end, for example right after the
			// final byte is read. That stops this loop and also the parameter and module loops
			// above it.
			retValid = bufferIndex < currentRecByteSize;
			// The last record's timestamp becomes the recording's last timestamp.
			if (nParamData == nNumRecs - 1) {
				cfrRecordingManager.updateRecordingLastTimeStamp(nTimeStamp);
			}
		}
		return retValid;
	}

	/**
	 * Read file from .dat path and store it in a byte array
	 *
	 * @param filePath
	 *            : .dat file path.
	 */
	private byte[] readBytesFromFile(String filePath) {

		File file;
		FileInputStream fileInputStream = null;
		byte[] bytesArray = null;

		try {
			file = new File(filePath);
			// The array is sized before the file is opened; a file that cannot be opened or read
			// yields null. A single read call fills it.
			bytesArray = new byte[(int) file.length()];
			LOG.info("# Bytes from recording: {}", bytesArray.length);
			fileInputStream = new FileInputStream(file);
			int readBytes = fileInputStream.read(bytesArray);
			LOG.info("# of Read Bytes from recording in file path - " + filePath + " :" + readBytes);
			// charArray mirrors each byte one for one, so extractString can index it with
			// bufferIndex.
			charArray = new char[bytesArray.length];
			for (int i = 0; i < bytesArray.length; i++) {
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
	 * Get the recording file
	 *
	 * @param recordingName
	 *            : recording dat file name with full path.
	 */
	private byte[] getRecordingFile(String recordingName) {
		byte[] cfrData = null;
		cfrData = readBytesFromFile(recordingName);
		if (cfrData == null) {
			return null;
		}
		// Resetting the cursor here makes each conversion start at the first byte.
		currentRecByteSize = cfrData.length;
		bufferIndex = 0;
		return cfrData;
	}

	/**
	 * Fixed-width name fields are padded. trim strips leading and trailing chars at or below
	 * U+0020, so NUL padding is removed as well as spaces.
	 */
	private String trimSpaces(String str) {
		return str.trim();
	}

	public void setJunitTest(boolean testingFlag) {
		this.junitFlag = testingFlag;
	}

	/**
	 * Jackson mix-in: mapping a class to this type in writeDtcFormatData makes the serializer skip
	 * that class's dtc property.
	 */
	public abstract static class IgnoreProxyMdxObject {
		@JsonIgnore
		protected Dtc dtc;
	}

	/**
	 * Mix-in used the same way for Dtc and DTCInfo, hiding their dtc property from the JSON
	 * output.
	 */
	public abstract static class IgnoreDtc {
		@JsonIgnore
		protected Dtc dtc;
	}

	private void formatDtc(List<DtcList> moduleDtcList, int nCode, int codeCategory, int nodeAddress) {
		int nDtcNum;
		int statusByte = 0;
		int iFailureType = 0;
		// Each code becomes its own DtcList holding one DTCInfo, with test id CONT and status
		// Completed.
		List<DTCInfo> dtcInfoList = new ArrayList<DTCInfo>();
		DtcList dTCList = new DtcList();
		DTCInfo dtcInfo = new DTCInfo();
		// When neither the PREALL nor the POSTALL bit is set, the DTC number is the low 14 bits
		// and failure type and status stay 0: 0x0420 gives 0x420, later shown as P0420.
		if ((codeCategory & DTC_CATEGORY_PREALL) == 0 && (codeCategory & DTC_CATEGORY_POSTALL) == 0) {
			nDtcNum = nCode & 0x3FFF;
		} else {

			// Otherwise the top 16 bits are the DTC number, taken from the hex text of the four
			// big-endian bytes: 0x12345678 becomes "12 34 56 78 ", then 0x1234. Bits 8 to 15 give
			// failure type 0x56 and bits 0 to 7 give status 0x78.
			byte nCodeAsByte[] = ByteBuffer.allocate(4).putInt(nCode).array();
			StringBuilder stringBuilder = new StringBuilder();
			for (byte b : nCodeAsByte) {
				stringBuilder.append(String.format("%02x ", b & 0xff));
			}
			String num = stringBuilder.toString();
			nDtcNum = Integer.parseInt(num.replace(" ", "").substring(0, 4), 16);

			iFailureType = (nCode & 0xff00) >> 8;
			statusByte = nCode & 0xff;

		}
		dtcInfo.setDtcNum(nDtcNum);
		dTCList.setTestId("CONT");
		dtcInfo.setFailureTypeCode(iFailureType);
		dtcInfo.setStatusByteDesc(statusByte);
		dtcInfo.setDtcFormat(getDtcFormat(nodeAddress));
		// The SAE code is the letter and digit from the top nibble plus the last three hex digits:
		// 0x1234 gives P1 + 234 = P1234, and 0x4123 gives C0123.
		String num = String.format("%03x", nDtcNum);
		String strDtcNum = vrFormatDtc(nDtcNum) + ((num.length() > 3) ? num.substring(1) : num);
		dtcInfo.setSaeCode(strDtcNum);
		dtcInfoList.add(dtcInfo);
		dTCList.setDtcInfoList(dtcInfoList);
		dTCList.setTestStatus(COMPLETED);
		moduleDtcList.add(dTCList);
	}

	private String getDtcFormat(int nodeAddressInt) {
		// Falls back to "00" when the command invocation throws; the node address is passed as
		// decimal text.
		String dtcFormat = "00";
		String nodeAddress = nodeAddressInt+"";
		try {
			dtcFormat = CommandHelper.getCommandInvoker()
					.invoke(new DtcDescriptionMMLCommand(nodeAddress,SELF_TEST_FORD_SAE_DTC_FORMAT));

		} catch (Exception e1) {
			LOG.error("Exception while reading data from mml", e1);
		}

		return dtcFormat;
	}

    /**
     * @brief vrFormatDtc will convert the DTC in to SAE format
     *
     */
	private String vrFormatDtc(int dtc) {

		// Numbers above 0xFFFF give an empty prefix. The top nibble of the 16-bit value picks the
		// letter, and the digit is its offset within that group of four: nibble 0x9 gives B1 and
		// nibble 0xE gives U2.
		if (dtc <= 0xFFFF) {
			int nibble = ((dtc >> 12) & 0x000F);

			switch (nibble) {

			case 0:
			case 1:
			case 2:
			case 3:
				return "P" + nibble;
			case 4:
			case 5:
			case 6:
			case 7:
				return "C" + (nibble - 4);
			case 8:
			case 9:
			case 10:
			case 11:
				return "B" + (nibble - 8);
			case 12:
			case 13:
			case 14:
			case 15:
				return "U" + (nibble - 12);
			default:
				return vrFormatHexNumber(dtc);
			}
		}
		return "";
	}

	/**
	 * @param num
	 * @return
	 */
	private String vrFormatHexNumber(int num) {
		int mask;
		int shift;
		int temp;
		int digits = 4;
		StringBuilder str = new StringBuilder("");
		int tempNum;

		if (digits == 0) {
			tempNum = num;
			while (tempNum != 0) {
				tempNum >>= 8;
				digits++;
			}
		}

		// With digits at 4, the loop walks the low 16 bits one nibble at a time, most significant
		// first, using shifts of 12, 8, 4 and 0.
		for (int i = 0; i < digits; i++) {
			shift = 4 * (digits - i - 1);
			mask = 0x0000000F << shift;
			temp = (num & mask) >> shift;
			if (temp < 10) {
				str.append('0' + temp);
			} else if (temp <= 16) {
				str.append('A' + temp - 10);
			}
		}
		return str.toString();
	}

	private void writeDtcFormatData(List<ModuleDTCInfo> lstModuleDTCInfo) {
		String recordingDTCName = recordDatFile.getName().replace(".dat", "");
		// The output is <recording>.cdtc in the same folder as the .dat.
		File file = new File(cfrDataDirectory, recordingDTCName + ".cdtc");
		// The JSON serializer is built from the context of the bundle that loaded Activator.
		BundleContext context = FrameworkUtil.getBundle(Activator.class).getBundleContext();
		SerializerDeserializer readerWriter = new OsgiJsonSerializerDeserializer(context);
		// The mix-ins make the serializer skip the dtc property on Dtc, ProxyMdxObject and
		// DTCInfo.
		Map<Class<?>, Class<?>> mixInsMap = new HashMap<>();
		mixInsMap.put(Dtc.class, IgnoreDtc.class);
		mixInsMap.put(ProxyMdxObject.class, IgnoreProxyMdxObject.class);
		mixInsMap.put(DTCInfo.class, IgnoreDtc.class);
		readerWriter.setMixIns(mixInsMap);
		FileOutputStream outputStream = null;
		// The file holds both the per-module DTC lists and the not-responding signal names
		// gathered while parsing.
		ModuleDTCInfoList mod = new ModuleDTCInfoList(lstModuleDTCInfo, mNotRespondPIDs);
		try {
			String output = readerWriter.writeValueAsString(mod);
			outputStream = new FileOutputStream(file);
			outputStream.write(output.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// Write errors are only logged; the conversion goes on without a .cdtc.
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

	private void convertDTC(CFRRecordingConverter cfrRecordingManager) {
		// Pending codes that also appear with their matching type are removed first, before
		// sorting and condensing.
		processDtcData();
		List<ModuleDTCInfo> lstModuleDTCInfo = new ArrayList<ModuleDTCInfo>();
		for (Map.Entry<String, List<CFRDTCData>> entry : mCFRDTCInfo.entrySet()) {
			List<CFRDTCData> lstData = entry.getValue();
			// Sorting by code puts equal codes next to each other, which condenseDTCTypes relies
			// on to merge them.
			sortDTCs(lstData);
			int numberOfCodes = condenseDTCTypes(lstData);
			ModuleDTCInfo modDTCInfo = new ModuleDTCInfo();
			lstModuleDTCInfo.add(modDTCInfo);
			List<DtcList> moduleDtcList = new ArrayList<DtcList>();
			modDTCInfo.setModuleName(entry.getKey());
			// Without a matching module, the entry keeps the raw module name and node address 0.
			Module modObj = cfrRecordingManager.findModuleFromSignal(entry.getKey());
			modDTCInfo.setModule(entry.getKey());
			int nodeAddress = 0;
			if (modObj != null) {
				Module module = cfr.readCFRUploadModule(modObj);
				cfr.getModuleList().add(module);
				nodeAddress = modObj.getNodeAddress();
				modDTCInfo.setNetworkType(Common.getModuleNetworkType(module.getNodeAddress()));
				modDTCInfo.setPhysicalNetworkName(Common.getModulePhysicalNetworkName(module.getNodeAddress()));
				modDTCInfo.setSpecification(module.getSpec());
				modDTCInfo.setModuleName(module.getTitle());
				modDTCInfo.setModule(module.getAcronym());
				// A GGDS spec selects the GGDS protocol label; any other spec gets GDS-CAN.
				if (module.getSpec().equals("GGDS")) {
					modDTCInfo.setProtocol(GGDS_PROTOCOL);
				} else {
					modDTCInfo.setProtocol(GDS_PROTOCOL);
				}
			}
			modDTCInfo.setModuleDtcList(moduleDtcList);
			formatDTCBasedOnCodeType(lstData, numberOfCodes, moduleDtcList, nodeAddress);
		}
		writeDtcFormatData(lstModuleDTCInfo);
	}

	private void formatDTCBasedOnCodeType(List<CFRDTCData> lstData, int numberOfCodes, List<DtcList> moduleDtcList,
			int nodeAddress) {
		int code;
		int codeType;
		// Only the first numberOfCodes entries are read; later slots hold leftovers from
		// condensing.
		for (int codeNumber = 0; codeNumber < numberOfCodes; codeNumber++) {
			code = lstData.get(codeNumber).getDTCCode();
			codeType = lstData.get(codeNumber).getDTCCodeType();
			// Code 0 is skipped, and -3 yields a DtcList marked NoResponse with no DTC info.
			if (code != 0) {
				if (code == -3) {
					LOG.debug("Module Not Respond");
					DtcList dTCList = new DtcList();
					dTCList.setTestStatus(NO_RESPONSE);
					moduleDtcList.add(dTCList);
				} else if (codeType == DTC_CATEGORY_PREPENDING || codeType == DTC_CATEGORY_POSTPENDING
						|| codeType == DTC_CATEGORY_PREALL || codeType == DTC_CATEGORY_POSTALL) {
					// A type mask equal to exactly one flag is formatted directly; combined masks,
					// such as 0x5 from types 0 and 2, go through formatDTCDefault.
					formatDtc(moduleDtcList, code, codeType, nodeAddress);
				} else {
					formatDTCDefault(moduleDtcList, code, codeType, nodeAddress);
				}
			}
		}
	}

	private void formatDTCDefault(List<DtcList> moduleDtcList, int code, int codeType, int nodeAddress) {
		// Emits one DTC if any of the four low flag bits is set, and none otherwise. A mask of 0x5
		// emits once with 0x5 passed on, so formatDtc takes its 14-bit path; a mask of 0x10 emits
		// nothing.
		for (int i = 0; i < 4; i++) {
			if ((1 << i & codeType) != 0) {
				formatDtc(moduleDtcList, code, codeType, nodeAddress);
				break;
			}
		}
	}

	/**
	 * @brief sortDTCs sorts the DTCs by their code.
	 */
	private static void sortDTCs(List<CFRDTCData> lstData) {

		// Sort the DTC numbers
		Collections.sort(lstData, new Comparator<CFRDTCData>() {
			@Override
			public int compare(CFRDTCData dtc1, CFRDTCData dtc2) {
				// Integer.compare puts negative codes such as -3 ahead of positive ones.
				return Integer.compare(dtc1.getDTCCode(), dtc2.getDTCCode());
			}
		});

	}

	/**
	 * Searches the first numDTCCodes entries for the first one with the same code and type
	 * codeTypeValue. Once it is found, every later entry's code and type are copied one slot to
	 * the left, overwriting the match and leaving a stale copy in the last slot for
	 * removeDTCFromList to drop. Returns the match index, or foundIndVal unchanged when there is
	 * no match.
	 */
	private int processPendingLoop(List<CFRDTCData> lstData, int code, int numDTCCodes, int codeTypeValue,
			int foundIndVal, AtomicBoolean found) {
		int foundIndex = foundIndVal;
		for (int loop = 0; loop < numDTCCodes; loop++) {
			if (!(found.get())) {
				if ((code == lstData.get(loop).getDTCCode()) && (lstData.get(loop).getDTCCodeType() == codeTypeValue)) {

					found.set(true);
					foundIndex = loop;
				}
			} else {
				lstData.get(loop - 1).setDTCCodeType(lstData.get(loop).getDTCCodeType());
				lstData.get(loop - 1).setDTCCode(lstData.get(loop).getDTCCode());
			}
		}
		return foundIndex;
	}

	/**
	 * A type-0 code removes a type-1 entry with the same code, and a type-2 code removes a type-3
	 * entry, by shifting the list; -3 entries are left alone. Example: [(A,0),(B,2),(A,1)] drops
	 * (A,1), the count goes from 3 to 2, and the final slot is removed, leaving [(A,0),(B,2)].
	 */
	private void processDtcModuleData(Map.Entry<String, List<CFRDTCData>> entry) {
		int codeType = 0;
		int code = 0;
		int foundIndex = 0;
		List<CFRDTCData> lstData = entry.getValue();
		int numDTCCodes = lstData.size();
		int nTotalDTCCodes = numDTCCodes;
		AtomicBoolean found;
		for (int loopCodes = 0; loopCodes < numDTCCodes; loopCodes++) {
			codeType = lstData.get(loopCodes).getDTCCodeType();
			code = lstData.get(loopCodes).getDTCCode();
			found = new AtomicBoolean(false);
			if (code != -3) {
				if (codeType == 0) {
					foundIndex = processPendingLoop(lstData, code, numDTCCodes, 1, foundIndex, found);

				} else if (codeType == 2) {
					foundIndex = processPendingLoop(lstData, code, numDTCCodes, 3, foundIndex, found);
				}
				if (found.get()) {
					numDTCCodes--;
					// If the removed entry came before the current one, the current entry moved
					// back one slot, so the index steps back to land on the next unvisited entry
					// instead of skipping it.
					if (foundIndex < loopCodes) {
						loopCodes--;
					}
				}
			}
		}
		removeDTCFromList(lstData, numDTCCodes, nTotalDTCCodes);
	}

	private void processDtcData() {
		// Each module's list is trimmed on its own.
		for (Map.Entry<String, List<CFRDTCData>> entry : mCFRDTCInfo.entrySet()) {
			processDtcModuleData(entry);
		}
	}

	private void removeDTCFromList(List<CFRDTCData> lstData, int numDTCCodes, int nTotalDTCCodes) {
		// remove from the end so the remaining indexes stay valid
		for (int nIndex = nTotalDTCCodes - 1; nIndex >= numDTCCodes; nIndex--) {
			lstData.remove(nIndex);
		}
	}

	/**
	 * @brief condenseDTCTypes to find different types of code.
	 */
	private int condenseDTCTypes(List<CFRDTCData> lstData) {
		// Reads index 0 first, so the list needs at least one entry, and it must be sorted by
		// code.
		int last = 0;
		int res;

		// Merge entries with the same DTC number, combining their type flags
		lstData.get(last).setDTCCodeType(1 << lstData.get(last).getDTCCodeType());

		// Runs of equal codes collapse into the slot at last, OR-ing in 1 << type for each entry:
		// [(X,0),(X,2),(Y,1)] becomes (X,0x5),(Y,0x2) in the first two slots and returns 2. Slots
		// from the returned count onward keep stale data.
		for (int codeNum = 1; codeNum < lstData.size(); codeNum++) {
			if (lstData.get(last).getDTCCode() == lstData.get(codeNum).getDTCCode()) {
				res = lstData.get(last).getDTCCodeType();
				res |= 1 << lstData.get(codeNum).getDTCCodeType();
				lstData.get(last).setDTCCodeType(res);
			} else {
				last++;
				lstData.get(last).setDTCCode(lstData.get(codeNum).getDTCCode());
				res = 0;
				res |= 1 << lstData.get(codeNum).getDTCCodeType();
				lstData.get(last).setDTCCodeType(res);
			}
		}

		return last + 1;
	}

	/**
	 * Returns a Double when the formatted text parses as a number in the default locale, the text
	 * itself when it does not, and 0.0 when signal is null or no text is produced.
	 */
	private Object getConvertedData(Signal signal, Long nData) {
		double convertedData = 0;
		if (signal != null) {
			// The provider's spec is set to the signal's spec while the subfield is looked up and
			// filled, then reset to null.
			VirtualNetworkHelper.getDidProviderObject().setSpec(signal.getSpec());
			Subfield vehicleDomainSubfieldForSignal = getVehicleDomainSubfieldForSignal(signal);

			// The value is passed as 8 big-endian bytes, as built by longToBytes.
			vehicleDomainSubfieldForSignal.setDidData(longToBytes(nData));

			VirtualNetworkHelper.getDidProviderObject().setSpec(null);

			String originalValueStr = vehicleDomainSubfieldForSignal.getDataFormatted();

			if (originalValueStr != null) {
				try {
					NumberFormat nf = NumberFormat.getInstance();
					convertedData = nf.parse(originalValueStr).doubleValue();
				} catch (ParseException ex) {
					LOG.debug("CFR : unit conversion failed - using original value instead..");
					return originalValueStr;
				}
			}
		}

		return convertedData;
	}

	private Subfield getVehicleDomainSubfieldForSignal(Signal signal)
	{
		// The subfield is looked up through the ServiceProcessor service by node address, name,
		// signal id and bit range.
		SignalId signalId = new SignalId(signal.getNodeAddress(), signal.getName(), signal.getSignalId(),
				signal.getLsb(), signal.getMsb());

		ServiceProcessor service = ServiceHelper.getService(ServiceProcessor.class);

		return service.getSignalSubfield(signalId);
	}

	public byte[] longToBytes(Long x) {
		// Big-endian, eight bytes: 0x1234 becomes 00 00 00 00 00 00 12 34.
		return ByteBuffer.allocate(Long.BYTES).putLong(x).array();
	}

	private String convertLongtoHexa(Long hexValue) {
		// Uppercase hex padded to an even number of digits: 0xABC gives 0ABC and 0x1F gives 1F; a
		// negative value such as -1 gives sixteen F digits.
		String conHexValue = Long.toHexString(hexValue).toUpperCase(Locale.US);
		int length = conHexValue.length();
		if (length % 2 != 0) {
			conHexValue = 0 + conHexValue;
		}
		return conHexValue;
	}

	private void writeStringToTextFile(BufferedWriter out, String text) throws IOException {
		// Every write helper does nothing when out is null, which is how parsing runs with the
		// dump turned off.
		if (out != null) {
			out.write(text);
		}

	}

	private void writeStringwithLongToTextFile(BufferedWriter out, String text, long value) throws IOException {
		if (out != null) {
			out.write(text + value);
		}

	}

	private void writeStringwithStringToTextFile(BufferedWriter out, String text, String value) throws IOException {
		if (out != null) {
			out.write(text + value);
		}

	}

	private void writeStringwithConvertValue(BufferedWriter out, String text, long value) throws IOException {
		if (out != null) {
			writeStringwithStringToTextFile(out, text, convertLongtoHexa(value));
		}

	}

	private void outNewLine(BufferedWriter out) throws IOException {
		if (out != null) {
			out.newLine();
		}

	}

	private void writeTextFile(ByteBuffer cfrDataBuffer, CFRRecordingConverter cfrRecordingManager, String recordingName) {
		BufferedWriter out = null;
		try {
			// The .txt dump is opened only when the cfr.file.write property is true, in any letter
			// case. Otherwise out stays null, but the header and data are still parsed, because
			// parsing is what fills the recording and the DTC maps.
			if (Boolean.parseBoolean(System.getProperty("cfr.file.write", "false"))) {
				File file = new File(cfrDataDirectory, recordingName + ".txt");
				out = new BufferedWriter(new PrintWriter(file, "UTF-8"));
			}
			long nVDRModuleCount = writeCFRRecordHeader(cfrDataBuffer, out, cfrRecordingManager);
			writeCFRRecordData(cfrDataBuffer, out, cfrRecordingManager, nVDRModuleCount);
		} catch (IOException e) {
			// Parse and write errors are logged here and not rethrown, so processCFRFileConvert
			// goes on to create the recording from whatever was read.
			LOG.error("Closing of Buffered Writer failed!" + e.getMessage(), e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LOG.error("Closing of Buffered Writer failed!" + e.getMessage(), e);
				}
			}
		}
	}

}
