/*
 * Reads little-endian numbers from a measurement data file by memory-mapping it in windows of up
 * to 1 MiB instead of mapping the whole file. openFile opens a read-only channel, records the file
 * size and maps the window at offset 0. Each typed getter first calls
 * syncMappedMxDataBufferLocation, which picks a cached window that covers the requested bytes or
 * maps a new one starting at the requested position, and then reads at the position relative to
 * that window. At most two windows are cached, and closeFile releases the channel and all window
 * state. The getMxData methods turn the raw signed reads into unsigned, checked or scaled values.
 */
package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A file mapped buffer representing all of the measurement data of an mx* file.
 */
public abstract class FileMappedMeasurementBuffer
{
    private static final Logger LOG = LoggerFactory.getLogger(FileMappedMeasurementBuffer.class);

    private File fcMxDataFile;
    private FileChannel fcMxDataFileChannel;

    /**
     * Size in bytes of each mapped window, which is 1 MiB; a window near the end of the file is
     * mapped shorter.
     */
    private long workingBufferSize = 1024 * 1024;
    /**
     * Mapped windows in mapping order; index i here matches index i of bufferOffsets, and both
     * lists are always added to and removed from together.
     */
    private List<MappedByteBuffer> mappedMxDataBuffers = new ArrayList<>();
    private List<Integer> bufferOffsets = new ArrayList<>();
    private MappedByteBuffer currentMappedMxDataBuffer = null;
    /**
     * Absolute file position of the selected window's first byte, or -1 when no window is
     * selected.
     */
    private int currentWorkingBufferOffset = -1;
    /**
     * Channel size captured in openFile, used to shorten a window mapped near the end of the file.
     */
    private long fileSize = 0;

    /**
     * Cap on cached windows; once it is reached, the newest window is dropped before another is
     * mapped.
     */
    private static final int MAX_NUMBER_OF_MAPPED_BUFFERS = 2;

    /**
     * Creates a file mapped buffer representing all of the measurement data of an mx* file.
     *
     * @param fcMxDataFile  the mx* file containing the measurement data to be buffered.
     */
    protected FileMappedMeasurementBuffer(File fcMxDataFile)
    {
        this.fcMxDataFile = fcMxDataFile;
    }

    protected byte getByteFromMappedMxDataBuffer(int pos)
    {
        syncMappedMxDataBufferLocation(pos, 1);
        // Turns the absolute position into an index within the window, e.g. pos 1,048,600 in a
        // window starting at 1,048,572 gives index 28.
        int relativeBufferPos = pos - currentWorkingBufferOffset;
        return currentMappedMxDataBuffer.get(relativeBufferPos);
    }

    protected short getShortFromMappedMxDataBuffer(int pos)
    {
        syncMappedMxDataBufferLocation(pos, 2);
        int relativeBufferPos = pos - currentWorkingBufferOffset;
        return currentMappedMxDataBuffer.getShort(relativeBufferPos);
    }

    protected int getIntFromMappedMxDataBuffer(int pos)
    {
        syncMappedMxDataBufferLocation(pos, 4);
        int relativeBufferPos = pos - currentWorkingBufferOffset;
        return currentMappedMxDataBuffer.getInt(relativeBufferPos);
    }

    protected long getLongFromMappedMxDataBuffer(int pos)
    {
        syncMappedMxDataBufferLocation(pos, 8);
        int relativeBufferPos = pos - currentWorkingBufferOffset;
        return currentMappedMxDataBuffer.getLong(relativeBufferPos);
    }

    /**
     * Opens the binary data file (mx* file) for reading and creates a memory mapped byte buffer for that file.  This
     * buffer is then ready to read the data from the file.
     */
    public void openFile() throws IOException
    {
        // A second call while the file is open does nothing, so one channel exists per open and
        // close cycle.
        if (fcMxDataFileChannel == null)
        {
            fcMxDataFileChannel = new RandomAccessFile(fcMxDataFile, "r").getChannel();
            fileSize = fcMxDataFileChannel.size();
            // Maps the first window at offset 0 so a window exists before any getter runs; getters
            // need openFile to have run first, because mapping uses this channel.
            syncMappedMxDataBufferLocation(0, 0);
        }
    }

    public void closeFile()
    {
        if (fcMxDataFileChannel != null)
        {
            try
            {
                fcMxDataFileChannel.close();
            }
            catch (IOException e)
            {
                LOG.error("Failed to close fcMxDataFileChannel!", e);
            }
            fcMxDataFileChannel = null;

            // Dropping the window lists makes the next openFile map from offset 0 again, rather
            // than reuse windows from the closed channel.
            mappedMxDataBuffers.clear();
            bufferOffsets.clear();
            currentMappedMxDataBuffer = null;
            currentWorkingBufferOffset = -1;
        }
    }

    /**
     * Selects a window holding numBytes starting at pos, mapping one if needed, and leaves it in
     * currentMappedMxDataBuffer and currentWorkingBufferOffset for the caller. I/O failures are
     * logged and rethrown as UncheckedIOException, so the getters declare no checked exceptions.
     */
    protected void syncMappedMxDataBufferLocation(int pos, int numBytes)
    {
        // Cleared first, so if mapping fails below, no stale window stays selected and the error
        // is logged and rethrown.
        currentMappedMxDataBuffer = null;
        currentWorkingBufferOffset = -1;

        try
        {
            if (!mappedMxDataBuffers.isEmpty())
            {
                for (int i = 0; i < mappedMxDataBuffers.size(); i++)
                {
                    MappedByteBuffer mappedMxDataBuffer = mappedMxDataBuffers.get(i);
                    int bufferOffset = bufferOffsets.get(i);

                    // A window matches only if pos is more than numBytes before its end; e.g. for
                    // the window at 0, an int read at 1,048,571 matches, but one at 1,048,572 does
                    // not (it is not below 1,048,576 − 4) and gets a new window starting there.
                    if (pos >= bufferOffset && pos < bufferOffset + workingBufferSize - numBytes)
                    {
                        currentMappedMxDataBuffer = mappedMxDataBuffer;
                        currentWorkingBufferOffset = bufferOffset;
                        break;
                    }
                }

                if (currentMappedMxDataBuffer == null && mappedMxDataBuffers.size() >= MAX_NUMBER_OF_MAPPED_BUFFERS)
                {
                    // Only the newest window is evicted, so the window at index 0, mapped by
                    // openFile at offset 0, stays cached while the second slot is reused.
                    int lastIndex = mappedMxDataBuffers.size() - 1;

                    // Drop the last mapped buffer to make room for a new mapping.
                    mappedMxDataBuffers.remove(lastIndex);
                    bufferOffsets.remove(lastIndex);
                }
            }

            if (currentMappedMxDataBuffer == null)
            {
                long mapSizeToRequest;

                // Near the end of the file the window is cut to the remaining bytes; e.g. fileSize
                // 1,500,000 and pos 1,048,572 give a 451,428-byte mapping.
                if (pos + workingBufferSize <= fileSize)
                {
                    mapSizeToRequest = workingBufferSize;
                }
                else
                {
                    mapSizeToRequest = fileSize - pos;
                }

                LOG.trace(String.format("Remapping memory mapped file to position pos = %d, mapSizeToRequest = %d...", pos, mapSizeToRequest));
                currentMappedMxDataBuffer = fcMxDataFileChannel.map(FileChannel.MapMode.READ_ONLY, pos, mapSizeToRequest);
                // Every window is little-endian, so all multi-byte getters read little-endian
                // values.
                currentMappedMxDataBuffer.order(ByteOrder.LITTLE_ENDIAN);
                currentWorkingBufferOffset = pos;
                // The offset and the buffer are appended together so both lists stay
                // index-aligned.
                bufferOffsets.add(currentWorkingBufferOffset);
                mappedMxDataBuffers.add(currentMappedMxDataBuffer);
            }
        }
        catch (FileNotFoundException e)
        {
            LOG.error("Memory mapped file not found!", e);
            throw new UncheckedIOException(e);
        }
        catch (IOException e)
        {
            LOG.error("Failed to read memory mapped file!", e);
            throw new UncheckedIOException(e);
        }
    }

    protected int getMxDataUBYTEAsInt(int pos)
    {
        // Each getMxData method forwards to the matching getByteBuffer method with the same
        // absolute file position.
        return this.getByteBufferUBYTEAsInt(pos);
    }

    protected int getMxDataUSHORTAsInt(int pos)
    {
        return this.getByteBufferUSHORTAsInt(pos);
    }

    protected int getMxDataUINTAsInt(int pos)
    {
        return this.getByteBufferUINTAsInt(pos);
    }

    protected long getMxDataUINTAsLong(int pos)
    {
        return this.getByteBufferUINTAsLong(pos);
    }

    protected long getMxDataSLONGAsLong(int pos)
    {
        return this.getByteBufferSLONGAsLong(pos);
    }

    protected long getMxDataULONGAsLong(int pos)
    {
        return this.getByteBufferULONGAsLong(pos);
    }

    protected long getMxDataULONGDiv1KAsLong(int pos)
    {
        return this.getByteBufferULONGDiv1KAsLong(pos);
    }

    protected BigInteger getMxDataULONGAsBigInt(int pos)
    {
        return this.getByteBufferULONGAsBigInt(pos);
    }

    protected int getByteBufferUBYTEAsInt(int pos)
    {
        // Masking removes the sign extension, e.g. byte 0xFF, read as -1, becomes 255.
        return (this.getByteFromMappedMxDataBuffer(pos) & 0xff);
    }

    protected int getByteBufferUSHORTAsInt(int pos)
    {
        // The mask keeps only 16 bits, so a short read as -1 becomes 65535.
        return (this.getShortFromMappedMxDataBuffer(pos) & 0xffff);
    }

    protected int getByteBufferUINTAsInt(int pos)
    {
        int value = this.getIntFromMappedMxDataBuffer(pos);

        // If a UINT is larger than where the sign bit is set in SINT then throw an error.
        if (0 > value)
        {
            throw new IllegalArgumentException("Value too large for conversion UINT -> SINT!");
        }

        // The value is never negative here, so the mask leaves it unchanged.
        return (value & 0x7fffffff);
    }

    protected long getByteBufferUINTAsLong(int pos)
    {
        // The long mask keeps all 32 bits, so an int read as -1 becomes 4,294,967,295 instead of
        // throwing.
        return (this.getIntFromMappedMxDataBuffer(pos) & 0xffffffffL);
    }

    protected long getByteBufferSLONGAsLong(int pos)
    {
        return (this.getLongFromMappedMxDataBuffer(pos));
    }

    protected long getByteBufferULONGAsLong(int pos)
    {
        long value = this.getLongFromMappedMxDataBuffer(pos);

        // If a ULONG is larger than where the sign bit is set in SLONG then throw an error.
        if (0 > value)
        {
            throw new IllegalArgumentException("Value too large for conversion ULONG -> SLONG!");
        }

        // Only non-negative values get here, so the mask does not change the result.
        return (value & 0x7fffffffffffffffL);
    }

    protected long getByteBufferULONGDiv1KAsLong(int pos)
    {
        // Java long division truncates toward zero, so a raw -999 gives 0, not a negative result,
        // and only raw values of -1000 or less become -666; e.g. a raw 1,234,567 gives 1234.
        long longValDiv1K = this.getLongFromMappedMxDataBuffer(pos) / 1000;

        // Negative results are replaced by the marker value -666.
        if (0 > longValDiv1K)
        {
            longValDiv1K = -666;
        }

        return (longValDiv1K);
    }

    protected BigInteger getByteBufferULONGAsBigInt(int pos)
    {
        // Convert to BigInteger...
        byte b0 = this.getByteFromMappedMxDataBuffer(pos);
        // Each byte goes through its own sync, so an eight-byte value that crosses a window edge
        // is still read, possibly mapping a new window.
        byte b1 = this.getByteFromMappedMxDataBuffer(pos+1);
        byte b2 = this.getByteFromMappedMxDataBuffer(pos+2);
        byte b3 = this.getByteFromMappedMxDataBuffer(pos+3);
        byte b4 = this.getByteFromMappedMxDataBuffer(pos+4);
        byte b5 = this.getByteFromMappedMxDataBuffer(pos+5);
        byte b6 = this.getByteFromMappedMxDataBuffer(pos+6);
        byte b7 = this.getByteFromMappedMxDataBuffer(pos+7);

        byte[] tmpBytes;

        // Windows are always set to little-endian when mapped, so the reversing branch runs;
        // BigInteger expects the most significant byte first, so eight 0xFF bytes give
        // 18,446,744,073,709,551,615.
        if (currentMappedMxDataBuffer.order() == ByteOrder.BIG_ENDIAN)
        {
            tmpBytes = new byte[] { b0, b1, b2, b3, b4, b5, b6, b7 };
        }
        else
        {
            tmpBytes = new byte[] { b7, b6, b5, b4, b3, b2, b1, b0 };
        }

        // The value is unsigned, so interpret the bytes as a positive magnitude.
        return (new BigInteger(1, tmpBytes));
    }
}
