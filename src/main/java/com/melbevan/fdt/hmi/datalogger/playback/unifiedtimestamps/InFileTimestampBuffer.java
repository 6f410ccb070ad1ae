package com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link TimestampBuffer} based on a file for memory
 * savings. The file based implementation avoids the System Out of Memory issue
 * occurring for files with larger amount of timestamps.
 * 
 * Implemented by maintaining a buffer of recently accessed timestamp entries
 * based on {@link MappedByteBuffer}.
 * 
 *
 */
public class InFileTimestampBuffer implements TimestampBuffer {
	private static final Logger LOG = LoggerFactory.getLogger(InFileTimestampBuffer.class);
	public static final String FILENAME_PREFIX = "fdrs-timestamp-buffer-";
	public static final String FILENAME_SUFFIX = ".cache";
	/**
	 * With 8-byte entries, a 2 MB window holds 262144 timestamps.
	 */
	private static final long DEFAULT_MAPPING_BUFFER_SIZE = 2 * 1024 * 1024; // 2
																				// MB
																				// mapping
																				// region

	private MappedByteBuffer mappedByteBuffer = null;
	private FileChannel fileChannel = null;
	private RandomAccessFile randomAccessFile = null;
	private int numberEntries = 0;
	/**
	 * One double per entry, 8 bytes.
	 */
	private int byteSizeOfEntry = Double.SIZE / Byte.SIZE;
	private long mappingRegionBytesSize = 0;
	private long mappingPosition;
	private double lastAddedTimestamp;
	private File tempTimestampBufferFile;
	private double samplePeriodSum = 0;

	public InFileTimestampBuffer() {
		this(DEFAULT_MAPPING_BUFFER_SIZE);
	}

	public InFileTimestampBuffer(long mappingRegionBytesSize) {
		this.mappingRegionBytesSize = mappingRegionBytesSize;
	}

	/**
	 * Must be called before add or getAtIndex, which map regions of this channel. A second call is
	 * ignored while a file is open, and a failure is only logged.
	 */
	public void openFile() {
		if (fileChannel == null) {
			try {
				tempTimestampBufferFile = createTempCacheFile();
				randomAccessFile = new RandomAccessFile(tempTimestampBufferFile, "rw");
				fileChannel = randomAccessFile.getChannel();

			} catch (IOException e) {
				LOG.error("Failed to open file!", e);
			}
		}
	}

	@SuppressFBWarnings("DM_GC")
	public void closeFileAndDelete() {
		if (fileChannel != null) {
			try {

				// need to explicitly set the mapped byte buffer to null and
				// call garbage collection to garantee file handle release on
				// all platforms
				mappedByteBuffer = null;
				System.gc();

				fileChannel.close();
				randomAccessFile.close();
				randomAccessFile = null;
				fileChannel = null;

				if (!tempTimestampBufferFile.delete()) {
					LOG.error("Failed to delete temp file!");
				}
			} catch (IOException e) {
				LOG.error("Failed to close file!", e);
			}
		}
	}

	/**
	 * Ensure we have a memory mapped region containing our data at the
	 * requested position. (Otherwise, create a new region)
	 * 
	 * @param absolutePosition
	 * @param numBytes
	 */
	private void syncFileMapping(long absolutePosition, long numBytes) {
		// Remaps when no window exists yet, or when the entry would not lie wholly inside the
		// current one.
		boolean needToCreateNewMapping = false;
		if (mappedByteBuffer == null) {
			needToCreateNewMapping = true;
		} else if (isBelowMappedRegion(absolutePosition) || isAboveMappedRegion(absolutePosition, numBytes)) {
			needToCreateNewMapping = true;
		}

		if (needToCreateNewMapping) {
			// Centres the window on the request so that nearby reads on either side stay mapped.
			mappingPosition = calculateOptimalMappingPosition(absolutePosition);

			try {
				// A READ_WRITE map beyond the end of the file grows the file to cover the window.
				mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, mappingPosition,
						mappingRegionBytesSize);
			} catch (IOException e) {
				LOG.error("Failed to create mapping to cache file!", e);
				mappedByteBuffer = null;
				throw new IllegalStateException("Failed to create mapping to cache file!", e);
			}
		}
	}

	/**
	 * Determine position from the specified absolutePosition.
	 * 
	 * @param absolutePosition
	 * @return
	 */
	private long calculateOptimalMappingPosition(long absolutePosition) {
		// Example with a 2 MB window: position 3 MB maps from 1 MB, and position 0.5 MB would
		// start below 0, so it is clamped to 0.
		long optimalMappingPosition = absolutePosition - (mappingRegionBytesSize / 2);

		optimalMappingPosition = Math.max(optimalMappingPosition, 0);

		return optimalMappingPosition;
	}

	private boolean isBelowMappedRegion(long absolutePosition) {
		return absolutePosition < mappingPosition;
	}

	private boolean isAboveMappedRegion(long absolutePosition, long numBytes) {
		// The last fitting start is the window end minus numBytes. With a 2 MB window at 0 and
		// 8-byte entries, 2097144 fits and 2097152 remaps.
		return absolutePosition > (mappingPosition + mappingRegionBytesSize - numBytes);
	}

	@Override
	public void add(double timestamp) {
		// Entries must arrive in non-decreasing order. An equal value is skipped silently and a
		// smaller one is logged and skipped, so numberEntries counts stored values only.
		boolean isFirstEntry = false;
		boolean isSequential = false;
		boolean isDuplicateEntry = false;

		// lastAddedTimestamp should always be the appended timestamp
		if (numberEntries > 0) {
			isFirstEntry = false;
			int compareResult = Double.compare(timestamp, lastAddedTimestamp);
			isDuplicateEntry = (compareResult == 0) ? true : false;
			isSequential = (compareResult >= 0) ? true : false;

			if (!isSequential) {
				LOG.error(String.format(
						"Attempting to add an non-sequential lastAddedTimestamp = %.3f, new timestamp = %.3f",
						lastAddedTimestamp, timestamp));
			}
		} else {
			isFirstEntry = true;
			isSequential = true;
		}

		if (!isDuplicateEntry && isSequential) {
			if (!isFirstEntry) {
				// The deltas telescope to last minus first. Example: 0.0, 0.5, 2.0 gives 2.0 / 2 =
				// 1.0 average.
				double delta = timestamp - lastAddedTimestamp;
				samplePeriodSum += delta;
			}

			int absolutePosition = (numberEntries++) * byteSizeOfEntry;
			syncFileMapping(absolutePosition, byteSizeOfEntry);
			// The window always starts at or below the absolute position, so this gives an offset
			// inside it.
			int relativeBufferPosition = absolutePosition - (int) mappingPosition;
			mappedByteBuffer.putDouble(relativeBufferPosition, timestamp);

			lastAddedTimestamp = timestamp;
		}
	}

	@Override
	public double getAverageSamplingPeriod() {
		return (numberEntries > 1) ? (samplePeriodSum / (numberEntries - 1)) : 0;
	}

	@Override
	public double getAtIndex(int index) {
		int absolutePosition = index * byteSizeOfEntry;
		syncFileMapping(absolutePosition, byteSizeOfEntry);
		int relativeBufferPos = absolutePosition - (int) mappingPosition;
		return mappedByteBuffer.getDouble(relativeBufferPos);
	}

	@Override
	public int getNumberEntries() {
		return numberEntries;
	}

	@Override
	public boolean isEmpty() {
		return numberEntries == 0;
	}

	/**
	 * Create a temporary file used for saving the timestamps in the cache file.
	 * The file will be located in the common system's temp directory.
	 * 
	 * @return
	 * @throws IOException
	 */
	private File createTempCacheFile() throws IOException {
		File tmepCacheFile = File.createTempFile(FILENAME_PREFIX, FILENAME_SUFFIX);
		// Also removes the file on normal JVM exit if closeFileAndDelete is never reached.
		tmepCacheFile.deleteOnExit();
		return tmepCacheFile;
	}

	@Override
	public ListIterator<Double> iterator() {
		return new TimestampBufferIterator(this);
	}

	/**
	 * Cleanup any temporary timestamp buffer cache files saved to the system
	 * temp folder.
	 */
	public static void cleanupOldTimestampBufferCacheFiles() {
		// Matches by name only, so the backing file of any open buffer in this directory is
		// included.
		File tempDir = new File(System.getProperty("java.io.tmpdir"));
		File[] tempFiles = tempDir.listFiles(new TimestampBufferFilenameFilter());

		if (tempFiles != null) {
			for (File tempFile : tempFiles) {
				if (!tempFile.delete()) {
					LOG.error("Failed to delete file: " + tempFile.toString());
				}
			}
		}
	}

	/**
	 * Entries are only ever appended in ascending order.
	 */
	@Override
	public boolean isRandomInsertSupported() {
		return false;
	}

	/**
	 * NOT SUPPORTED OPERATION ON A FILE MAPPED TIMESTAMP BUFFER!
	 * 
	 * @throws UnsupportedOperationException on all invocations
	 */
	@Override
	public void applyOffset(double offset) {
		throw new UnsupportedOperationException("applyOffset is not supported on file mapped timestamp buffers!");
	}
}
