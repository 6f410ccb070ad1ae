/*
 * Decodes a memory-mapped MX measurement file into ChannelRecord objects that give the byte
 * offsets of each channel's trigger samples and data samples, and then reads sample values from
 * those offsets. parseHeaderInformation reads the file header first, because its format byte
 * decides the layout. Format 2 lists up to five scope-record offsets, with one data channel each.
 * Format 1 has a single scope record right after the file header, whose data channels share one
 * sample block. The value readers take a ChannelRecord from getChannelRecords and depend on the
 * parsed file header to know which layout applies.
 */
package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

import com.bosch.vcmm.measurement.vo.MmChannelHeader;
import com.bosch.vcmm.measurement.vo.MmFileHeader_2;
import com.bosch.vcmm.measurement.vo.MmScopeHeader_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class process the MX file and provide all the channel data positions in the file for samples processor.
 */
public class MeasurementBufferFileDecoder extends FileMappedMeasurementBuffer {

    private static final Logger LOG = LoggerFactory.getLogger(MeasurementBufferFileDecoder.class);

    // Constants list for File Header information
    private static final int FILE_HEADER_FORMAT_BYTE_POS = 0;
    private static final int FILE_HEADER_RESERVED_1_POS = 1;
    /**
     * The length field is two bytes wide at offset 2. In format 1 it also gives the offset where
     * the single scope header begins.
     */
    private static final int FILE_HEADER_LENGTH_POS = 2;
    private static final int FILE_HEADER_YEAR_POS = 4;
    private static final int FILE_HEADER_MONTH_POS = 6;
    private static final int FILE_HEADER_DAY_POS = 7;
    private static final int FILE_HEADER_HOUR_POS = 8;
    private static final int FILE_HEADER_MINUTE_POS = 9;
    private static final int FILE_HEADER_SECOND_POS = 10;
    private static final int FILE_HEADER_RESERVED_2_POS = 11;
    /**
     * Fields from offset 12 on are read only for format 2 file headers: a 4-byte channel count,
     * then five 4-byte record offsets at 16, 20, 24, 28 and 32. The header therefore spans at
     * least 36 bytes.
     */
    private static final int FILE_HEADER_NUM_CHANNELS_POS = 12;
    private static final int FILE_HEADER_INDEX_0_POS = 16;
    private static final int FILE_HEADER_INDEX_1_POS = 20;
    private static final int FILE_HEADER_INDEX_2_POS = 24;
    private static final int FILE_HEADER_INDEX_3_POS = 28;
    private static final int FILE_HEADER_INDEX_4_POS = 32;

    /**
     * Equals the end of the last format-2 scope field: the trigger timestamp at offset 48 plus its
     * 4 bytes gives 52.
     */
    public static final int SCOPE_HDR_FORMAT_2_SIZEOF = 52; // Scope Header format2 size

    // Constants list for Scope Header Information Format 1
    private static final int SCOPE_HEADER_FORMAT_BYTE_POS = 0;
    /**
     * Scope header offsets are relative to the scope header start passed to parseScopeHeader, not
     * to the file start.
     */
    private static final int SCOPE_HEADER_RESERVED_1_POS = 1;
    private static final int SCOPE_HEADER_LENGTH_POS = 2;
    private static final int SCOPE_HEADER_TIMESTAMP_POS = 4;
    private static final int SCOPE_HEADER_TRIGGER_POSITION_POS = 8;
    private static final int SCOPE_HEADER_TRIGGER_SOURCE_POS = 12;
    private static final int SCOPE_HEADER_TRIGGER_TYPE_POS = 13;
    private static final int SCOPE_HEADER_RESERVED_2_POS = 14;
    private static final int SCOPE_HEADER_FLAGS_POS = 15;
    private static final int SCOPE_HEADER_TRIGGER_LEVEL_POS = 16;
    private static final int SCOPE_HEADER_TRIGGER_ID_POS = 24;
    /**
     * The sampling period occupies 8 bytes, from 28 up to the data block count at 36.
     */
    private static final int SCOPE_HEADER_SAMPLING_PERIOD_PS_POS = 28;
    private static final int SCOPE_HEADER_NUMBER_DATA_BLOCKS_POS = 36;
    private static final int SCOPE_HEADER_NUMBER_CHANNEL_BLOCKS_POS = 40;
    private static final int SCOPE_HEADER_DATA_BLOCK_LENGTH_POS = 41;
    // Constants list for Scope Header Information Format 2
    private static final int SCOPE_HEADER_TIMING_PERIOD_MS_POS = 42;
    /**
     * The format-2 part begins at 42, directly after the 1-byte data block length at 41, and is
     * read only when the scope header's own format byte is 2.
     */
    private static final int SCOPE_HEADER_NUMBER_CHANNEL_BLOCKS_TRIGGER_POS = 44;
    private static final int SCOPE_HEADER_DATA_BLOCKS_LENGTH_TRIGGER_POS = 45;
    private static final int SCOPE_HEADER_NUMBER_DATA_BLOCK_TRIGGER_POS = 46;
    private static final int SCOPE_HEADER_DATABLOCKTRIGGER_TIMESTAMP_POS = 48;

    /**
     * The trigger and data channel header tables are stepped through in units of this size, so
     * header i of a table sits at the table start plus 4 * i.
     */
    private static final int CHANNEL_HEADER_SIZEOF = 4; // Channel header byte size occupied

    // channel header - absolute position
    public static final int CHANNEL_HEADER_CHANNEL_A_TYPE_POS = 0;
    /**
     * Each of the four channel header fields is one unsigned byte, at these offsets from the
     * channel header start.
     */
    public static final int CHANNEL_HEADER_CHANNEL_B_TYPE_POS = 1;
    public static final int CHANNEL_HEADER_CHANNEL_DATA_FORMAT_POS = 2;
    public static final int CHANNEL_HEADER_CHANNEL_FLAGS_POS = 3;

    /**
     * Stays null until parseFileHeader runs. It serves both as the "already parsed" flag for
     * parseHeaderInformation and as the source of the format switch in isFileHdrFormat2Used.
     */
    private MmFileHeader_2 fileHeader; // File Header

    /**
     * Filled only by parsing and only appended to. Format 1 adds one record per data channel
     * block; format 2 adds one record per non-zero record offset.
     */
    private List<ChannelRecord> channelRecords = new ArrayList<ChannelRecord>();

    /**
     * Only hands the file to the superclass. No header is read here, so callers must run
     * parseHeaderInformation before using the records or the sample readers.
     */
    public MeasurementBufferFileDecoder(File fcMxDataFile) {
        super(fcMxDataFile);
    }

    public MmFileHeader_2 getFileHeader() {
        return fileHeader;
    }

    /**
     * Returns the internal list itself, which is empty until parseHeaderInformation has run.
     */
    public List<ChannelRecord> getChannelRecords() {
        return channelRecords;
    }

    /**
     * Parses once: a later call sees the non-null fileHeader and returns without touching
     * channelRecords, so records are not added twice. The file header must come first because
     * parseChannelRecords branches on its format byte.
     */
    public void parseHeaderInformation() {
        if (fileHeader == null) {
            LOG.info("Parsing header information.");
            parseFileHeader();
            parseChannelRecords();
        } else {
            LOG.info("Using cached header information.");
        }
    }

    protected void parseFileHeader() {
        LOG.info("Parsing file header.");
        fileHeader = new MmFileHeader_2();

        // Bytes 0 to 11 share one layout in both formats, so they are read before the format
        // check.
        fileHeader.setFormatByte(getMxDataUBYTEAsInt(FILE_HEADER_FORMAT_BYTE_POS));
        fileHeader.setReserved_1(getMxDataUBYTEAsInt(FILE_HEADER_RESERVED_1_POS));
        fileHeader.setLength(getMxDataUSHORTAsInt(FILE_HEADER_LENGTH_POS));
        fileHeader.setYear(getMxDataUSHORTAsInt(FILE_HEADER_YEAR_POS));
        fileHeader.setMonth(getMxDataUBYTEAsInt(FILE_HEADER_MONTH_POS));
        fileHeader.setDay(getMxDataUBYTEAsInt(FILE_HEADER_DAY_POS));
        fileHeader.setHour(getMxDataUBYTEAsInt(FILE_HEADER_HOUR_POS));
        fileHeader.setMin(getMxDataUBYTEAsInt(FILE_HEADER_MINUTE_POS));
        fileHeader.setSec(getMxDataUBYTEAsInt(FILE_HEADER_SECOND_POS));
        fileHeader.setReserved_2(getMxDataUBYTEAsInt(FILE_HEADER_RESERVED_2_POS));

        // The format byte at offset 0 was stored just above, and isFileHdrFormat2Used reads it
        // back from fileHeader.
        if (isFileHdrFormat2Used()) { // File header with number of channels is present in fileHdrFormat2
            LOG.info("FILE_HDR_FORMAT_2 found");
            fileHeader.setNumChannels(getMxDataUINTAsLong(FILE_HEADER_NUM_CHANNELS_POS));
            fileHeader.setIndex_0(getMxDataUINTAsLong(FILE_HEADER_INDEX_0_POS));
            fileHeader.setIndex_1(getMxDataUINTAsLong(FILE_HEADER_INDEX_1_POS));
            fileHeader.setIndex_2(getMxDataUINTAsLong(FILE_HEADER_INDEX_2_POS));
            fileHeader.setIndex_3(getMxDataUINTAsLong(FILE_HEADER_INDEX_3_POS));
            fileHeader.setIndex_4(getMxDataUINTAsLong(FILE_HEADER_INDEX_4_POS));
        } else {
            LOG.info("FILE_HDR_FORMAT_1 found");
        }
    }

    /**
     * Returns false while fileHeader is null. Any reader called before parsing therefore takes the
     * format 1 branches, for example adding the data channel offset in getSampleDataBlockPos.
     */
    public boolean isFileHdrFormat2Used() {
        return fileHeader != null && fileHeader.getFormatByte() == 2;
    }

    /**
     * Format 2 visits the five offset slots in order, so records appear in slot order with empty
     * slots left out. Format 1 has one scope record, located by the file header length.
     */
    private void parseChannelRecords() {
        LOG.info("Parsing channel records.");
        if (isFileHdrFormat2Used()) {
            // The unsigned 4-byte offsets are narrowed to int, because all buffer positions in
            // this class are int.
            parseChannelRecord((int) fileHeader.getIndex_0());
            parseChannelRecord((int) fileHeader.getIndex_1());
            parseChannelRecord((int) fileHeader.getIndex_2());
            parseChannelRecord((int) fileHeader.getIndex_3());
            parseChannelRecord((int) fileHeader.getIndex_4());
        } else {
            // For example, a file header length of 12 places the scope header at byte 12 of the
            // file.
            parseChannelRecordsForFileHdrFormat1((int) fileHeader.getLength());
        }
    }

    /**
     * Builds one ChannelRecord per data channel block of the single scope record. All records
     * share the scope header, the trigger header list, the trigger sample positions and the start
     * of the data samples. They differ only in their data channel header and in dataChannelOffset,
     * the byte offset of that channel inside each interleaved data block.
     */
    private void parseChannelRecordsForFileHdrFormat1(int scopeHdrPosition) {

        MmScopeHeader_2 scopeHeader = parseScopeHeader(scopeHdrPosition); // Parse the scope header information.

        // Trigger headers, trigger sample positions and the data sample start depend only on the
        // scope record, so they are computed once, outside the loop.
        List<MmChannelHeader> triggerChannelHeaders = parseTriggerChannelHeaders(scopeHdrPosition, scopeHeader);
        List<Integer> triggerSamplePositions = getTriggerSamplePositions(scopeHdrPosition, scopeHeader, triggerChannelHeaders);
        int dataSamplesPosition =
                getDataSamplesPosition(scopeHdrPosition, scopeHeader, triggerChannelHeaders);

        // Running sum of the sample sizes of the channels already visited; it locates this
        // channel's sample inside each data block.
        int dataChannelOffset = 0;
        long numChannelBlocks = scopeHeader.getNumberChannelBlocks();
        // Starts at the first data channel header, after the scope header and the trigger channel
        // headers, and moves by 4 bytes per loop pass.
        int dataChannelHeaderPosition = getDataChannelHeaderPosition(scopeHdrPosition, scopeHeader);

        // Runs numberChannelBlocks times; a count of 0 adds no records.
        for (int channelIndex = 0; channelIndex < numChannelBlocks; channelIndex++) {

            MmChannelHeader channelHeader = new MmChannelHeader();

            channelHeader.setChannelAType(getChannelHeaderChannelAType(dataChannelHeaderPosition));
            channelHeader.setChannelBType(getChannelHeaderChannelBType(dataChannelHeaderPosition));
            channelHeader.setChannelDataFormat(getChannelHeaderChannelDataFormat(dataChannelHeaderPosition));
            channelHeader.setChannelFlags(getChannelHeaderChannelFlags(dataChannelHeaderPosition));

            LOG.info("Channel {} - DataFormat used is : {} [1-AVG, 2/3-MINMAX, 4-RAW] ",
                    channelHeader.getChannelAType(), channelHeader.getChannelDataFormat());

            // Every record here is built with the same scope header position.
            ChannelRecord channelRecord = new ChannelRecord(scopeHdrPosition);

            channelRecord.setScopeHeader(scopeHeader);
            channelRecord.setTriggerChannelHeaders(triggerChannelHeaders);
            channelRecord.setDataChannelHeader(channelHeader);
            channelRecord.setTriggerSamplePositions(triggerSamplePositions);
            channelRecord.setDataSamplesPosition(dataSamplesPosition);
            channelRecord.setDataChannelOffset(dataChannelOffset);

            channelRecords.add(channelRecord);

            // The offset grows by this channel's sample size. For example, data formats 1, 3 and 2
            // give offsets 0, 4 and 20. An unknown format throws IllegalStateException after the
            // record has already been added.
            dataChannelOffset +=
                    getDataSizeForChannelDataFormat((int) channelHeader.getChannelDataFormat());
            dataChannelHeaderPosition += CHANNEL_HEADER_SIZEOF;
        }

    }

    /**
     * Builds the record for one format 2 scope record, whose offset comes from the file header.
     * The trigger layout is decoded exactly as in format 1, but the record holds a single data
     * channel and no data channel offset.
     */
    private void parseChannelRecord(int channelRecordPosition) {
        // A channel index of 0 means that we found an entry that has not been supplied,
        // so it is skipped.
        if (channelRecordPosition != 0) {

            MmScopeHeader_2 scopeHeader = parseScopeHeader(channelRecordPosition);

            List<MmChannelHeader> triggerChannelHeaders =
                    parseTriggerChannelHeaders(channelRecordPosition, scopeHeader);

            // This call throws IllegalStateException when the record declares more or fewer than
            // one data channel block, so one bad record stops parsing of the remaining slots.
            MmChannelHeader dataChannelHeader =
                    parseDataChannelHeader(channelRecordPosition, scopeHeader);

            List<Integer> triggerSamplePositions =
                    getTriggerSamplePositions(channelRecordPosition, scopeHeader, triggerChannelHeaders);

            int dataSamplesPosition =
                    getDataSamplesPosition(channelRecordPosition, scopeHeader, triggerChannelHeaders);

            // The record keeps its own scope header offset, which differs for each slot.
            ChannelRecord channelRecord = new ChannelRecord(channelRecordPosition);

            channelRecord.setScopeHeader(scopeHeader);
            channelRecord.setTriggerChannelHeaders(triggerChannelHeaders);
            channelRecord.setDataChannelHeader(dataChannelHeader);
            channelRecord.setTriggerSamplePositions(triggerSamplePositions);
            channelRecord.setDataSamplesPosition(dataSamplesPosition);

            channelRecords.add(channelRecord);
        }
    }

    /**
     * Reads a scope header whose first byte is at channelRecordPosition. Its length field, not a
     * fixed size, tells the later position helpers where the channel header tables begin.
     */
    private MmScopeHeader_2 parseScopeHeader(int channelRecordPosition) {

        MmScopeHeader_2 scopeHeader = new MmScopeHeader_2();

        scopeHeader.setFormatByte(getMxDataUBYTEAsInt(channelRecordPosition + SCOPE_HEADER_FORMAT_BYTE_POS));
        scopeHeader.setReserved_1(getMxDataUBYTEAsInt(channelRecordPosition + SCOPE_HEADER_RESERVED_1_POS));
        scopeHeader.setLength(getMxDataUSHORTAsInt(channelRecordPosition + SCOPE_HEADER_LENGTH_POS));
        scopeHeader.setTimestamp(getMxDataUINTAsLong(channelRecordPosition + SCOPE_HEADER_TIMESTAMP_POS));
        scopeHeader.setTriggerPosition(getMxDataUINTAsLong(channelRecordPosition + SCOPE_HEADER_TRIGGER_POSITION_POS));
        scopeHeader.setTriggerSource(getMxDataUBYTEAsInt(channelRecordPosition + SCOPE_HEADER_TRIGGER_SOURCE_POS));
        scopeHeader.setTriggerType(getMxDataUBYTEAsInt(channelRecordPosition + SCOPE_HEADER_TRIGGER_TYPE_POS));
        scopeHeader.setReserved_2(getMxDataUBYTEAsInt(channelRecordPosition + SCOPE_HEADER_RESERVED_2_POS));
        scopeHeader.setFlags(getMxDataUBYTEAsInt(channelRecordPosition + SCOPE_HEADER_FLAGS_POS));
        // The trigger level is the one signed field here; it is read as an 8-byte value spanning
        // offsets 16 to 23.
        scopeHeader.setTriggerLevel(getMxDataSLONGAsLong(channelRecordPosition + SCOPE_HEADER_TRIGGER_LEVEL_POS));
        scopeHeader.setTriggerId(getMxDataUINTAsLong(channelRecordPosition + SCOPE_HEADER_TRIGGER_ID_POS));
        scopeHeader.setSamplingPeriod_pS(getMxDataULONGAsBigInt(channelRecordPosition + SCOPE_HEADER_SAMPLING_PERIOD_PS_POS));
        scopeHeader.setNumberDataBlocks(getMxDataUINTAsLong(channelRecordPosition + SCOPE_HEADER_NUMBER_DATA_BLOCKS_POS));
        scopeHeader.setNumberChannelBlocks(getMxDataUBYTEAsInt(channelRecordPosition + SCOPE_HEADER_NUMBER_CHANNEL_BLOCKS_POS));
        scopeHeader.setDataBlockLength(getMxDataUBYTEAsInt(channelRecordPosition + SCOPE_HEADER_DATA_BLOCK_LENGTH_POS));

        // If Scope hdr format == 2, then populate the values with this information
        if (2L == scopeHeader.getFormatByte()) {
            // These fields, including the trigger channel block count that drives trigger parsing,
            // are read from the file only for scope format 2.
            scopeHeader.setTimingPeriod_mS(getMxDataUSHORTAsInt(channelRecordPosition + SCOPE_HEADER_TIMING_PERIOD_MS_POS));
            scopeHeader.setNumberChannelBlocks_Trigger(
                    getMxDataUBYTEAsInt(channelRecordPosition + SCOPE_HEADER_NUMBER_CHANNEL_BLOCKS_TRIGGER_POS));
            scopeHeader.setNumberDataBlocks_Trigger(
                    getMxDataUSHORTAsInt(channelRecordPosition + SCOPE_HEADER_NUMBER_DATA_BLOCK_TRIGGER_POS));
            scopeHeader.setDataBlockLength_Trigger(getMxDataUBYTEAsInt(channelRecordPosition + SCOPE_HEADER_DATA_BLOCKS_LENGTH_TRIGGER_POS));
            scopeHeader.setTriggerTimestamp(
                    getMxDataUINTAsLong(channelRecordPosition + SCOPE_HEADER_DATABLOCKTRIGGER_TIMESTAMP_POS));
        }

        LOG.debug("SCOPE_HEADER_FORMAT : {}", scopeHeader.getFormatByte());
        return scopeHeader;
    }


    /***
     * Parse the trigger channel header information.
     */
    private List<MmChannelHeader> parseTriggerChannelHeaders(
            int channelRecordPosition,
            MmScopeHeader_2 scopeHeader) {

        // Returns a new list with one header per trigger channel block, in file order. A count of
        // 0 gives an empty list.
        List<MmChannelHeader> triggerChanelHeaders = new ArrayList<MmChannelHeader>();

        // The count is a single unsigned byte, so at most 255 trigger headers are read.
        int numTriggerChannelHeaders = (int) scopeHeader.getNumberChannelBlocks_Trigger(); // Get the number of trigger channel headers

        for (int i = 0; i < numTriggerChannelHeaders; i++) {

            triggerChanelHeaders.add(parseTriggerChannelHeader(channelRecordPosition, scopeHeader, i));

        }

        return triggerChanelHeaders;
    }


    /***
     * Parse the trigger channel header data.
     */
    private MmChannelHeader parseTriggerChannelHeader(
            int channelRecordPosition,
            MmScopeHeader_2 scopeHeader,
            int channelIndex) {

        // Trigger headers come first after the scope header, so header i starts at record start +
        // scope length + 4 * i.
        int triggerChannelHeaderPosition =
                getTriggerChannelHeaderPosition(channelRecordPosition, scopeHeader, channelIndex);

        MmChannelHeader channelHeader = new MmChannelHeader();

        channelHeader.setChannelAType(getChannelHeaderChannelAType(triggerChannelHeaderPosition));
        channelHeader.setChannelBType(getChannelHeaderChannelBType(triggerChannelHeaderPosition));
        channelHeader.setChannelDataFormat(getChannelHeaderChannelDataFormat(triggerChannelHeaderPosition));
        channelHeader.setChannelFlags(getChannelHeaderChannelFlags(triggerChannelHeaderPosition));

        return channelHeader;
    }


    /**
     * Computes where each trigger channel's sample starts. The samples lie back to back right
     * after the data channel header table, one per trigger header, in the same order as the
     * headers.
     */
    private List<Integer> getTriggerSamplePositions(
            int channelRecordPosition,
            MmScopeHeader_2 scopeHeader,
            List<MmChannelHeader> triggerChannelHeaders) {

        List<Integer> positions = new ArrayList<Integer>();

        // For example, a scope record at 100 with length 52, two trigger headers and one data
        // header puts the data headers at 160 and the first trigger sample at 164. Trigger formats
        // 1 and 3 then give positions 164 and 168.
        int position = getDataChannelHeaderPosition(channelRecordPosition, scopeHeader)// start at the data channel headers
                + ((int) scopeHeader.getNumberChannelBlocks()) * CHANNEL_HEADER_SIZEOF;   // and skip over the data channel headers
        // because we are going to process the trigger channel headers!
        for (int i = 0; i < triggerChannelHeaders.size(); i++) {

            positions.add(position);
            position += getDataSizeForChannelDataFormat(
                    (int) triggerChannelHeaders.get(i).getChannelDataFormat());
        }

        return positions;
    }


    /**
     * Uses the same walk as getTriggerSamplePositions but returns the end of the last trigger
     * sample. Continuing that example, 168 + 16 gives data samples starting at 184.
     */
    private int getDataSamplesPosition(
            int channelRecordPosition,
            MmScopeHeader_2 scopeHeader,
            List<MmChannelHeader> triggerChannelHeaders) {

        int position = getDataChannelHeaderPosition(channelRecordPosition, scopeHeader)
                + ((int) scopeHeader.getNumberChannelBlocks()) * CHANNEL_HEADER_SIZEOF;


        // Each trigger sample adds the size of its own data format. An unknown format throws
        // IllegalStateException.
        for (int i = 0; i < triggerChannelHeaders.size(); i++) {
            position += getDataSizeForChannelDataFormat(
                    (int) triggerChannelHeaders.get(i).getChannelDataFormat());
        }


        return position;
    }

    private int getTriggerChannelHeaderPosition(
            int channelRecordPosition,
            MmScopeHeader_2 scopeHeader,
            int channelIndex) {

        // The header table starts scope length bytes after the record start. For example, a record
        // at 100 with length 52 puts trigger header 1 at 156.
        return channelRecordPosition + (int) scopeHeader.getLength() + (CHANNEL_HEADER_SIZEOF * channelIndex);
    }


    /**
     * Reads the single data channel header of a format 2 record.
     */
    private MmChannelHeader parseDataChannelHeader(int channelRecordPosition, MmScopeHeader_2 scopeHeader) {

        long numChannelBlocks = scopeHeader.getNumberChannelBlocks();
        // The one-block rule is enforced only while the file header is format 2. With a format 1
        // file header, only the first data channel header is read.
        if (numChannelBlocks != 1 && isFileHdrFormat2Used()) {
            String msg = String.format(
                    "Expected only 1 channel block for data per scope header, found: %d",
                    numChannelBlocks);

            throw new IllegalStateException(msg);
        }

        int dataChannelHeaderPosition = getDataChannelHeaderPosition(channelRecordPosition, scopeHeader);

        MmChannelHeader channelHeader = new MmChannelHeader();

        channelHeader.setChannelAType(getChannelHeaderChannelAType(dataChannelHeaderPosition));
        channelHeader.setChannelBType(getChannelHeaderChannelBType(dataChannelHeaderPosition));
        channelHeader.setChannelDataFormat(getChannelHeaderChannelDataFormat(dataChannelHeaderPosition));
        channelHeader.setChannelFlags(getChannelHeaderChannelFlags(dataChannelHeaderPosition));

        LOG.info("Channel {} - DataFormat used is : {} [1-AVG, 2/3-MINMAX, 4-RAW] ",
                channelHeader.getChannelAType(), channelHeader.getChannelDataFormat());

        return channelHeader;
    }


    /**
     * Returns the byte offset that the data channel headers starts at.
     *
     * @return zero based byte offset.
     */
    private int getDataChannelHeaderPosition(int channelRecordPosition, MmScopeHeader_2 scopeHeader) {

        // Data headers follow all trigger headers. For example, two trigger blocks add 8 bytes
        // after the scope header.
        int triggerChannelsHeaderSize = (int) scopeHeader.getNumberChannelBlocks_Trigger() * CHANNEL_HEADER_SIZEOF;

        return channelRecordPosition + (int) scopeHeader.getLength() + triggerChannelsHeaderSize;
    }


    /**
     * Returns the data for the Channel A Type from the MX file.
     *
     * @param channelHeaderPosition the offset into the MX data for the channel header
     *                              from which to grab the data value.
     * @return the data value for the Channel A Type
     */
    private int getChannelHeaderChannelAType(int channelHeaderPosition) {
        return getMxDataUBYTEAsInt(channelHeaderPosition + CHANNEL_HEADER_CHANNEL_A_TYPE_POS);
    }

    /**
     * Returns the data for the Channel B Type from the MX file.
     *
     * @param channelHeaderPosition the offset into the MX data for the channel header
     *                              from which to grab the data value.
     * @return the data value for the Channel B Type
     */
    private int getChannelHeaderChannelBType(int channelHeaderPosition) {
        return getMxDataUBYTEAsInt(channelHeaderPosition + CHANNEL_HEADER_CHANNEL_B_TYPE_POS);
    }

    /**
     * Returns the data for the Channel Data Format from the MX file.
     *
     * @param channelHeaderPosition the offset into the MX data for the channel header
     *                              from which to grab the data value.
     * @return the data value for the Channel Data Format
     */
    private int getChannelHeaderChannelDataFormat(int channelHeaderPosition) {
        return getMxDataUBYTEAsInt(channelHeaderPosition + CHANNEL_HEADER_CHANNEL_DATA_FORMAT_POS);
    }

    /**
     * Returns the data for the Channel Flags from the MX file.
     *
     * @param channelHeaderPosition the offset into the MX data for the channel header
     *                              from which to grab the data value.
     * @return the data value for the Channel Flags
     */
    private int getChannelHeaderChannelFlags(int channelHeaderPosition) {
        return getMxDataUBYTEAsInt(channelHeaderPosition + CHANNEL_HEADER_CHANNEL_FLAGS_POS);
    }

    /**
     * Maps a channel data format to the bytes one sample takes: 1 and 4 take 4 bytes, 2 takes 8
     * and 3 takes 16. Any other value throws IllegalStateException, and both trigger and data
     * layout calculations pass through here.
     */
    public int getDataSizeForChannelDataFormat(int channelDataFormat) {
        switch (channelDataFormat) {
            case 1: // average, 32 bit
                return 4;
            case 2: // min/max, 64 bit
                return 8;
            case 3: // min/max with timestamps, 128 bit
                return 16;
            case 4: // raw, 32 bit
                return 4;
            default:
                throw new IllegalStateException("Read MX Data Channel Header Data Format is unknown!");
        }
    }

    /**
     * Locates sample dataIndex by stepping whole data blocks of dataBlockLength bytes from the
     * data sample start. For example, a start of 184, block length 16 and index 3 give 232. In
     * format 1 the channel's offset inside the block is added, so 232 + 20 gives 252.
     */
    public int getSampleDataBlockPos(ChannelRecord channelRecord, int dataIndex) {
        int sampleDataBlockPos = channelRecord.getDataSamplesPosition()
                + (dataIndex * (int) channelRecord.getScopeHeader().getDataBlockLength());

        // Format 1 data blocks interleave every channel, while each format 2 record holds one
        // channel, so only format 1 needs the offset. This test depends on the header already
        // being parsed.
        if (!isFileHdrFormat2Used()) {// If fileHdrFormat1 is used, then channel data offset is added to the sample data block pos
            sampleDataBlockPos += channelRecord.getDataChannelOffset();
        }

        return sampleDataBlockPos;
    }

    /**
     * Returns the main 32-bit value of a data sample. For formats 1 and 4 this is the only word.
     * For the min/max formats 2 and 3 it is the second word at +4, since the first word is read by
     * getSampleDataMinValue.
     */
    public int getSampleData(ChannelRecord channelRecord, int dataIndex) {

        int dataPosition = getSampleDataBlockPos(channelRecord, dataIndex);

        switch ((int) channelRecord.getDataChannelHeader().getChannelDataFormat()) {
            case 1:
                return getIntFromMappedMxDataBuffer(dataPosition);
            case 4:
                return getIntFromMappedMxDataBuffer(dataPosition);
            case 2:
                return getIntFromMappedMxDataBuffer(dataPosition + 4);
            case 3:
                return getIntFromMappedMxDataBuffer(dataPosition + 4);
            default:
                throw new RuntimeException("Unable to decode data format for MX data");
        }
    }

    /**
     * Only the min/max formats 2 and 3 carry a min value, as the first 32-bit word of the sample.
     * Formats 1 and 4 throw here instead of returning a value.
     */
    public int getSampleDataMinValue(ChannelRecord channelRecord, int dataIndex) {

        int dataPosition = getSampleDataBlockPos(channelRecord, dataIndex);

        switch ((int) channelRecord.getDataChannelHeader().getChannelDataFormat()) {
            case 1:
                //fall through
            case 4:
                throw new RuntimeException(
                        "Min value is not available when channel header data format is " +
                                "CHANNEL_HDR_DATA_FORMAT_AVE_32/CHANNEL_HDR_DATA_FORMAT_RAW_32");
            case 2:
                return getIntFromMappedMxDataBuffer(dataPosition);
            case 3:
                return getIntFromMappedMxDataBuffer(dataPosition);
            default:
                throw new RuntimeException("Unable to decode data format for MX data");
        }
    }


    /**
     * Only format 3 samples hold timestamps: the min timestamp at byte 8 and the max timestamp at
     * byte 12 of the 16-byte sample. Every other format returns 0 rather than throwing.
     */
    public long getSampleDataTimeStamp(ChannelRecord channelRecord, int dataIndex, boolean isMax) {

        final long timeStamp;
        if ((int) channelRecord.getDataChannelHeader().getChannelDataFormat() == 3) {
            int dataPosition = getSampleDataBlockPos(channelRecord, dataIndex);
            // isMax selects the second timestamp. For example, a sample at 252 reads its max
            // timestamp at 264.
            int timeStampPos = isMax ? 12 : 8;
            timeStamp = getMxDataUINTAsLong(dataPosition + timeStampPos);
        } else {
            timeStamp = 0;
        }
        return timeStamp;
    }

    /**
     * Looks up the trigger header by its list index and reads the timestamp like
     * getSampleDataTimeStamp. The start comes from the record's trigger sample position for that
     * header, not from the data block arithmetic. An index outside the list throws from List.get.
     */
    public long getTriggerTimeStamp(ChannelRecord channelRecord, int triggerDataIndex, boolean isMax) {

        final long timeStamp;

        List<MmChannelHeader> triggerChannelHeaders = channelRecord.getTriggerChannelHeaders();
        MmChannelHeader triggerChannelHeader = triggerChannelHeaders.get(triggerDataIndex);

        if ((int) triggerChannelHeader.getChannelDataFormat() == 3) {
            int startingIndex = channelRecord.getTriggerSamplePosition(triggerChannelHeader);
            int timeStampPos = isMax ? 12 : 8;
            timeStamp = getMxDataUINTAsLong(startingIndex + timeStampPos);
        } else {
            timeStamp = 0;
        }

        return timeStamp;
    }

    /**
     * Uses the same word layout as getSampleData, applied to the trigger sample of the chosen
     * trigger channel: formats 1 and 4 read at the start, formats 2 and 3 at +4. An unknown format
     * throws with the record in the message.
     */
    public int getTriggerValue(ChannelRecord channelRecord, int triggerDataIndex) {

        List<MmChannelHeader> triggerChannelHeaders = channelRecord.getTriggerChannelHeaders();
        MmChannelHeader triggerChannelHeader = triggerChannelHeaders.get(triggerDataIndex);

        int startingIndex = channelRecord.getTriggerSamplePosition(triggerChannelHeader);

        switch ((int) triggerChannelHeader.getChannelDataFormat()) {
            case 1:
                return getIntFromMappedMxDataBuffer(startingIndex);
            case 4:
                return getIntFromMappedMxDataBuffer(startingIndex);
            case 2:
                return getIntFromMappedMxDataBuffer(startingIndex + 4);
            case 3:
                return getIntFromMappedMxDataBuffer(startingIndex + 4);
            default:
                throw new RuntimeException("Illegal channel data format encountered for channel " + channelRecord);
        }
    }


    /**
     * Mirrors getSampleDataMinValue for trigger samples. The min word is at the trigger sample
     * start for formats 2 and 3, and formats 1 and 4 throw.
     */
    public int getTriggerMinValue(ChannelRecord channelRecord, int triggerDataIndex) {

        List<MmChannelHeader> triggerChannelHeaders = channelRecord.getTriggerChannelHeaders();
        MmChannelHeader triggerChannelHeader = triggerChannelHeaders.get(triggerDataIndex);

        int startingIndex = channelRecord.getTriggerSamplePosition(triggerChannelHeader);

        switch ((int) triggerChannelHeader.getChannelDataFormat()) {
            case 1:
                //fall through
            case 4:
                throw new RuntimeException(
                        "Min value is not available when channel header data format is " +
                                "CHANNEL_HDR_DATA_FORMAT_AVE_32/CHANNEL_HDR_DATA_FORMAT_RAW_32");
            case 2:
                return getIntFromMappedMxDataBuffer(startingIndex);
            case 3:
                return getIntFromMappedMxDataBuffer(startingIndex);
            default:
                throw new RuntimeException("Unable to decode data format for MX data");
        }
    }
}
