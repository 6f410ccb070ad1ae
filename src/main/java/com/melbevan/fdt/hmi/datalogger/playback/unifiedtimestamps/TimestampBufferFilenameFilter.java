package com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter that accepts files that follow this class's filename convention.
 * 
 *
 */
public class TimestampBufferFilenameFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {
		// Matches names from createTempCacheFile, which places a generated part between prefix and
		// suffix.
		return name.startsWith(InFileTimestampBuffer.FILENAME_PREFIX)
				&& name.endsWith(InFileTimestampBuffer.FILENAME_SUFFIX);
	}
}
