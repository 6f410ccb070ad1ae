package com.melbevan.fdt.hmi.datalogger.measurementmoduledata.cache;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a simple file based cache for the Measurement Module data. This
 * class provides for methods to lookup and add cache entries. This is
 * particularly useful for data operations to the streamed down Measurement
 * Module data such as down-sampling, interpolation, and various other type of
 * processing. It can be used for offline streaming as well live streaming.
 * 
 * An example of using this would be caching the operation of down-sampling the
 * raw data in an over view/zoomed out plot. The down sampled data when combined
 * with additional live data data points as the Measurement Module data is
 * streamed creates a complete set of data with minimum required data points.
 * 
 * In scenario where the HMI allows for the selection of various zoom level
 * filters on the live or offline data, this cache provides caching capability.
 * 
 */
public class MmDataFileCache {
    private static final Logger LOG = LoggerFactory.getLogger(MmDataFileCache.class);

    /** The prefix to the file names of the data to be cached. */
    public static final String FILE_PREFIX = "mmdata-";
    /** The cache file extension. */
    public static final String CACHE_FILE_SUFFIX = ".cache";
    /** The cache index file extension. */
    public static final String CACHE_INDEX_FILE_SUFFIX = ".cache-index";

    /** Map which maps cache meta data to a serialized cache file on disk. */
    private HashMap<MmDataFileCacheEntryId, File> cacheFileLookupMap = new HashMap<MmDataFileCacheEntryId, File>();
    /** The name of the cache. */
    private String cacheName;
    /** The cache index file. */
    private File cacheIndexFile;

    /**
     * Constructs and initializes the file cache.
     * 
     * @param cacheName A name which uniquely identifies a data file. This is the
     *            core file name of the data file.
     */
    public MmDataFileCache(String cacheName) {
        // Every character other than a letter, digit, dot or hyphen becomes '-', so "run 1/a.dat"
        // turns into "run-1-a.dat". The result is a legal file name that still starts with
        // FILE_PREFIX once prefixed. Names that differ only in replaced characters, such as "a b"
        // and "a_b", share one index file.
        this.cacheName = cacheName.replaceAll("[^a-zA-Z0-9\\.\\-]", "-");

        cacheIndexFile = new File(getTempFileDirectory(), FILE_PREFIX + this.cacheName
                + CACHE_INDEX_FILE_SUFFIX);

        // The index is loaded before it is pruned. If no index file exists yet, the map stays
        // empty.
        deserializeCacheFileLookupMap();
        // Cache files may have been removed by deleteOldCacheFiles since the index was written.
        // Their links are dropped here so lookups never point at missing files.
        removeInvalidFileLinksInCacheFileLookupMap();
    }

    /**
     * Used to remove/delete any old cache files.
     * 
     * @param daysOld All the cache files greater than this age in days will be
     *            deleted. A value of -1 deletes all cache files.
     */
    public static void deleteOldCacheFiles(long daysOld) {
        File tempDir = getTempFileDirectory();
        File[] tempFiles = tempDir.listFiles(new MmDataFileCacheFilenameFilter());
        if (tempFiles != null) {
            // daysOld is a long, so the product is computed in long arithmetic. For daysOld = 7
            // the limit is now minus 604,800,000 ms. For -1 the limit lies in the future, but the
            // explicit check below deletes everything anyway.
            long deleteLimitTime = System.currentTimeMillis() - (daysOld * 24 * 60 * 60 * 1000);
            for (File tempFile : tempFiles) {
                // Age is judged by last-modified time. Index files are rewritten on each add, so
                // an active cache keeps a fresh index even when its data files are old.
                if (daysOld == -1 || tempFile.lastModified() < deleteLimitTime) {
                    if (!tempFile.delete()) {
                        LOG.warn("Failed to delete {}", tempFile);
                    }
                }
            }
        }
    }

    /**
     * Deletes all cache files.
     */
    public static void deleteAllCacheFiles() {
        deleteOldCacheFiles(-1);
    }

    /**
     * Gets the name of the cache.
     * @return gets the cache name
     */
    public String getCacheName() {
        return cacheName;
    }

    /**
     * Adds the given list of data points to the cache.
     * 
     * @param downSamplingZoomRange The down sampling zoom range used to create
     *            its associated data points. This value should be 0 or a
     *            positive value
     * @param startTimeStampMicroSeconds The start time stamp the down sampled
     *            range in micro-seconds
     * @param endTimeStampMicroSeconds The end time stamp the down sampled range
     *            in micro-seconds
     * @param dataPoints The list of data points to cache.
     */
    public void add(double downSamplingZoomRange, double startTimeStampMicroSeconds,
            double endTimeStampMicroSeconds, List<XyPlotDataPoint> dataPoints) {

        if (downSamplingZoomRange < 0.0) {
            throw new IllegalArgumentException("Invalid down sampling zoom range!");
        }

        if (endTimeStampMicroSeconds < startTimeStampMicroSeconds) {
            throw new IllegalArgumentException("Invalid range specified!");
        }

        if (dataPoints == null) {
            throw new IllegalArgumentException("Data points cannot be null!");
        }

        // Create a cache entry
        MmDataFileCacheEntry entry = new MmDataFileCacheEntry(downSamplingZoomRange,
                startTimeStampMicroSeconds, endTimeStampMicroSeconds, dataPoints);

        try {
            // createTempFile adds a unique part to every name, so each add writes a new file.
            // Re-adding an existing id relinks the id, and the earlier file stays on disk until
            // deleteOldCacheFiles removes it.
            File cacheFile = createTempCacheFile();

            // Save the filled cache entry to disk
            try (FileOutputStream fileOut = new FileOutputStream(cacheFile);
                    ObjectOutputStream out = new ObjectOutputStream(fileOut)) {

                out.writeObject(entry);

                // Add the cache file link
                MmDataFileCacheEntryId id = new MmDataFileCacheEntryId(downSamplingZoomRange,
                        startTimeStampMicroSeconds, endTimeStampMicroSeconds);
                // The link is recorded only after writeObject returned. A serialization failure
                // throws before this line, so the map never points at a partly written entry.
                cacheFileLookupMap.put(id, cacheFile);

                // The index is rewritten on every add so that a later instance with the same cache
                // name finds this entry.
                serializeCacheFileLookupMap();
            }
        } catch (IOException e) {
            // Failures are only logged, so callers get no signal that the entry was not cached.
            LOG.error("Failed to create cache file!", e);
        }
    }

    /**
     * Gets the cache entry for the associated uniquely identifying
     * information provided as arguments. A cache entry contains a list of
     * XyPlotDataPoint.
     * 
     * @param downSamplingZoomRange The down sampling zoom range used to create
     *     the cache entry with.
     * @param startTimeStampMicroSeconds The start time stamp for the cache entry
     *     with specified down sampling zoom range
     * @param endTimeStampMicroSeconds The end time stamp for the cache entry
     *     with specified down sampling zoom range
     * @return A MmDataFileCacheEntry if a cache entry is consider present in the
     *     cache file lookup map (meaning a cache file is present on disk),
     *     otherwise null.
     */
    public MmDataFileCacheEntry getCacheEntry(double downSamplingZoomRange,
            double startTimeStampMicroSeconds, double endTimeStampMicroSeconds) {

        MmDataFileCacheEntry entry = null;

        MmDataFileCacheEntryId id = new MmDataFileCacheEntryId(downSamplingZoomRange,
                startTimeStampMicroSeconds, endTimeStampMicroSeconds);
        // Keys match only on bit-identical doubles. A lookup must pass exactly the values given to
        // add; 1.0000001 will not find 1.0.
        File cacheFile = cacheFileLookupMap.get(id);

        // If the cache lookup returned a valid result, load it
        if (cacheFile != null) {
            entry = deserializeCacheEntry(cacheFile);
        }

        return entry;
    }

    /**
     * Gets the cache entry for the associated down sampling zoom range
     * provided as argument. A cache entry contain a list of XyPlotDataPoint.
     * this lookup implemented is particularly useful in scenario where it is
     * known that the start and end time stamp values are not a reliable look
     * up because stored start and end time stamps for the cached data could have
     * different.
     * 
     * @param downSamplingZoomRange The value of the down sampling zoom range to
     *            find a matching cache entry for. The returned cache entry is
     *            not guaranteed to have the same start and end time stamps as
     *            your current zoomed out range on the XyPlot.
     * 
     * @return A MmDataFileCacheEntry if a cache entry is found for the given
     *         down sampling zoom range, otherwise null.
     */
    public MmDataFileCacheEntry getCacheEntry(double downSamplingZoomRange) {
        MmDataFileCacheEntry entry = null;

        // HashMap iteration order is unspecified. When several entries share the zoom range, which
        // one is returned is not fixed.
        for (Map.Entry<MmDataFileCacheEntryId, File> cacheFileLookup : cacheFileLookupMap.entrySet()) {

            if (Double.compare(cacheFileLookup.getKey().getDownSamplingZoomRange(),
                    downSamplingZoomRange) == 0) {

                File cacheFile = cacheFileLookup.getValue();
                // If the cache lookup returned a valid result, load it
                if (cacheFile != null) {
                    entry = deserializeCacheEntry(cacheFile);
                }
                // The search stops at the first match even if that file could not be read, so null
                // can be returned while other matching entries exist.
                break;
            }
        }

        return entry;
    }

    /**
     * A helper method to deserialized a cache entry. This method opens a file
     * and deserializes the cache entry.
     * 
     * @param cacheFile The File to read from to deserialize a cache entry.
     * @return The deserialized cache entry from a file.
     */
    private MmDataFileCacheEntry deserializeCacheEntry(File cacheFile) {
        // null stands for any read failure as well as a missing file. Callers must treat null as a
        // cache miss.
        MmDataFileCacheEntry entry = null;

        try (FileInputStream fileIn = new FileInputStream(cacheFile);
                ObjectInputStream in = new ObjectInputStream(fileIn)) {
            entry = (MmDataFileCacheEntry) in.readObject();
        } catch (FileNotFoundException e) {
            LOG.info("Could not find cache file!", e);
        } catch (IOException e) {
            LOG.error("Error reading cache file!", e);
        } catch (ClassNotFoundException e) {
            LOG.error("Class error reading cache file!", e);
        }

        return entry;
    }

    /**
     * Saves the current contents of cacheFileLookupMap to disk.
     */
    private void serializeCacheFileLookupMap() {
        try (FileOutputStream fileOut = new FileOutputStream(cacheIndexFile);
                ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(cacheFileLookupMap);
        } catch (IOException e) {
            LOG.error("Failed to create cache file!", e);
        }
    }

    /**
     * Loads the cacheFileLookupMap referenced by cacheIndexFile.
     */
    @SuppressWarnings("unchecked")
    private void deserializeCacheFileLookupMap() {
        // The map is reset before reading. A failed read leaves an empty map rather than the
        // previous contents, because the cast assignment is skipped when readObject throws.
        cacheFileLookupMap = new HashMap<>();

        if (!isOwnedByCurrentUser(cacheIndexFile)) {
            LOG.error("Ignoring cache index file not owned by the current user: {}", cacheIndexFile);
            return;
        }

        try (FileInputStream fileIn = new FileInputStream(cacheIndexFile);
                ObjectInputStream in = new ObjectInputStream(fileIn)) {
            cacheFileLookupMap = (HashMap<MmDataFileCacheEntryId, File>) in.readObject();
        } catch (FileNotFoundException e) {
            LOG.error("Could not find cache file!", e);
        } catch (IOException e) {
            LOG.error("Error reading cache file!", e);
        } catch (ClassNotFoundException e) {
            LOG.error("Class error reading cache file!", e);
        }
    }

    /**
     * Checks that the given file, not following links, belongs to the user
     * running this process.
     * 
     * @param file The file to check
     * @return true if the file exists and has the same owner as a newly created temp file
     */
    private static boolean isOwnedByCurrentUser(File file) {
        File probe = null;
        try {
            probe = File.createTempFile("owner-", ".tmp");
            return Files.getOwner(file.toPath(), LinkOption.NOFOLLOW_LINKS)
                    .equals(Files.getOwner(probe.toPath()));
        } catch (NoSuchFileException e) {
            LOG.error("Could not find cache file!", e);
        } catch (IOException e) {
            LOG.error("Error reading cache file!", e);
        } finally {
            if (probe != null && !probe.delete()) {
                LOG.warn("Failed to delete {}", probe);
            }
        }
        return false;
    }

    /**
     * Deletes any cache file links from the cacheFileLookupMap map
     * references whose cache files no longer exist on disk.
     */
    private void removeInvalidFileLinksInCacheFileLookupMap() {
        Set<MmDataFileCacheEntryId> entriesToRemove = new HashSet<MmDataFileCacheEntryId>();

        // Find all the invalid file links in the map
        for (Map.Entry<MmDataFileCacheEntryId, File> entry : cacheFileLookupMap.entrySet()) {
            File cacheFile = entry.getValue();

            // Values are only ever put by add, which never stores null, so no null check is made.
            if (!cacheFile.exists()) {
                entriesToRemove.add(entry.getKey());
            }
        }

        // The index file is rewritten only when something was removed.
        if (!entriesToRemove.isEmpty()) {
            LOG.info("Removing invalid file links in the cache index file...");

            // Remove the invalid cache index file file mapping
            for (MmDataFileCacheEntryId entry : entriesToRemove) {
                cacheFileLookupMap.remove(entry);
            }

            serializeCacheFileLookupMap();
        }
    }

    /**
     * Deletes all the data files in the cache.
     */
    public void invalidateCache() {
        // Delete all the cache files from disk
        for (File cacheFile : cacheFileLookupMap.values()) {
            // A file that fails to delete is still dropped from the map by the clear below, so it
            // is no longer tracked by this instance.
            if (!cacheFile.delete()) {
                LOG.warn("Failed to delete: {}", cacheFile.getAbsolutePath());
            }
        }

        // Clear the cache index file mapping map
        cacheFileLookupMap.clear();

        serializeCacheFileLookupMap();
    }

    /**
     * Gets the number of cached files.
     * @return The number of cached files
     */
    public int getFileCount() {
        return cacheFileLookupMap.size();
    }

    /**
     * Creates a new cache file in the temp directory. The file remains on disk
     * until it is deleted by invalidateCache or deleteOldCacheFiles.
     * 
     * @return The newly created cache file
     * @throws IOException If the file could not be created
     */
    private File createTempCacheFile() throws IOException {
        // createTempFile uses the default temp directory, which is java.io.tmpdir, the same
        // directory deleteOldCacheFiles scans. A name like "mmdata-run1-123.cache" matches
        // MmDataFileCacheFilenameFilter.
        return File.createTempFile(FILE_PREFIX + cacheName + "-", CACHE_FILE_SUFFIX);
    }

    /**
     * Gets the directory path of where temporary files.
     * @return The directory for holding temp files.
     */
    private static File getTempFileDirectory() {
        return new File(System.getProperty("java.io.tmpdir"));
    }
}
