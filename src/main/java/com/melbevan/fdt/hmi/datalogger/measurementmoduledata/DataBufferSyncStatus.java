package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.cache.MmDataFileCacheEntry;

/**
 * Provides info about the status from the DataFileBuffer. It's possible states:
 * <ul>
 * <li>{@link Status#DATA_BUFFER_IN_SYNC}:
 * DataFileParser is already created and buffer does contain the requested Data as per the new
 * x Rang [ see {@link #getXMin()}, {@link #getXMax()} ]
 * </li>
 * 
 * <li>{@link Status#INITIALISE_PARSER}:
 * DataFileParser is NOT created, but the file is in Data Logger Cache. Therefore, it always
 * get associated with a {@link #cacheEntry} for the corresponding DataBufferImpl. It's
 * job is to initialise the DataFileParser.
 * <p>
 * Such a case may occur if the file was cached even before the widget start creation process AND
 * provided there have been no filtering operation performed by the same DataBufferImpl
 * </p>
 * </li>
 * 
 * <li>{@link Status#CACHE_SELECTION_REQUIRED}:
 * DataFileParser is already created and buffer does contain the requested Data, AND has previously
 * created File Cache BUT the current content is NOT as per the new x Range [ see
 * {@link #getXMin()}, {@link #getXMax()} ]
 * </li>
 * 
 * <li>{@link Status#FULL_REPARSE_REQUIRED}:
 * DataFileParser is created, BUT the buffered data belongs to different x Range [ see
 * {@link #getXMin()}, {@link #getXMax()} ]
 * </li>
 * </ul>
 */
public class DataBufferSyncStatus
{
    /** Status of DataFileParser and {@link MmDataFileCacheEntry}. */
    public enum Status
    {
        /** Initialise Parser */
        INITIALISE_PARSER,
        /** Data Buffer in Sync. */
        DATA_BUFFER_IN_SYNC,
        /** Selection for Cached Data points is required. */
        CACHE_SELECTION_REQUIRED,
        /** Data Buffer require full re-parsing of data. */
        FULL_REPARSE_REQUIRED,
        /** Partial re-parsing of visible range data required only. */
        PARTIAL_REPARSE_VISIBLE_RANGE_ONLY
    }

    /** Current Data Buffer Status */
    private Status status;

    /** X Minimum Value */
    private Double xMin;

    /** X Maximum Value */
    private Double xMax;

    /** X Minimum Visible Value */
    private Double xVisibleMin;

    /** X Maximum Visible Value */
    private Double xVisibleMax;

    /** Buffered Data File Cache Entry */
    private MmDataFileCacheEntry cacheEntry = null;

    /**
     * The buffer that performs cache selection. It is null until set, and it takes part in equals
     * and hashCode.
     */
    private CacheableDataBuffer cacheableDataBuffer = null;

    /**
     * Constructor
     * 
     * @param status Current Data Buffer Status
     */
    public DataBufferSyncStatus(Status status)
    {
        // All range bounds start null, so the X getters return 0.0 and isXVisibleRangeDefined()
        // returns false.
        this(status, null, null, null, null);
    }

    /**
     * Constructor
     * 
     * @param status Buffer Status
     * @param xMin Minimum Buffered X Value
     * @param xMax Maximum Buffered X Value
     * @param xVisibleMin Minimum Visible X Value
     * @param xVisibleMax Maximum Visible X Value
     */
    public DataBufferSyncStatus(Status status, Double xMin, Double xMax, Double xVisibleMin, Double xVisibleMax)
    {
        this.status = status;
        this.xMin = xMin;
        this.xMax = xMax;
        this.xVisibleMin = xVisibleMin;
        this.xVisibleMax = xVisibleMax;
    }

    /**
     * Returns Data Buffer Status
     * 
     * @return Data Buffer Status
     */
    public Status getStatus()
    {
        return this.status;
    }

    /**
     * Returns Buffered Data's X Minimum Value
     * 
     * @return Buffered Data's X Minimum Value
     */
    public double getXMin()
    {
        // An unset bound reads as 0.0, which cannot be told apart from a real zero. Check nullness
        // through isXVisibleRangeDefined() where that matters.
        return (this.xMin != null) ? this.xMin : 0.0;
    }

    /**
     * Returns Maximum Value of Buffered Data's X Maximum Value
     * 
     * @return Maximum Value of Buffered Data's X Maximum Value
     */
    public double getXMax()
    {
        return (this.xMax != null) ? this.xMax : 0.0;
    }

    /**
     * Returns Visible Data's X Minimum Value
     * 
     * @return Visible Data's X Minimum Value
     */
    public double getXVisibleMin()
    {
        return (this.xVisibleMin != null) ? this.xVisibleMin : 0.0;
    }

    /**
     * Returns Visible Data's X Maximum Value
     * 
     * @return Visible Data's X Maximum Value
     */
    public double getXVisibleMax()
    {
        return (this.xVisibleMax != null) ? this.xVisibleMax : 0.0;
    }

    /**
     * Returns Visible X-Range defined or not.
     * 
     * @return True if xRange has been initialised, otherwise false
     */
    public boolean isXVisibleRangeDefined()
    {
        // Both visible bounds must be set. One set bound alone still counts as undefined.
        return (this.xVisibleMin != null) && (this.xVisibleMax != null);
    }

    /**
     * Returns Buffered Data File Cache Entry
     * 
     * @return Buffered Data File Cache Entry
     */
    public MmDataFileCacheEntry getCacheEntry()
    {
        return this.cacheEntry;
    }

    /**
     * Sets Data File Cache Entry
     * 
     * @param cacheEntry Data File Cache Entry
     */
    public void setCacheEntry(MmDataFileCacheEntry cacheEntry)
    {
        this.cacheEntry = cacheEntry;
    }

    /**
     * Gets cacheable data buffer associated.
     * @return Instance of {@link CacheableDataBuffer}
     */
    public CacheableDataBuffer getCacheableDataBuffer()
    {
        return this.cacheableDataBuffer;
    }

    /**
     * Sets cacheable data buffer associated.
     * @param cacheableDataBuffer  Instance of {@link CacheableDataBuffer} associated with
     * Data Buffer Sync Status.
     */
    public void setCacheableDataBuffer(CacheableDataBuffer cacheableDataBuffer)
    {
        this.cacheableDataBuffer = cacheableDataBuffer;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Covers the same seven fields that equals compares, so equal objects hash equally.
        result = (prime * result) + ((cacheEntry == null) ? 0 : cacheEntry.hashCode());
        result = (prime * result) + ((cacheableDataBuffer == null) ? 0 : cacheableDataBuffer.hashCode());
        result = (prime * result) + ((status == null) ? 0 : status.hashCode());
        result = (prime * result) + ((xMax == null) ? 0 : xMax.hashCode());
        result = (prime * result) + ((xMin == null) ? 0 : xMin.hashCode());
        result = (prime * result) + ((xVisibleMax == null) ? 0 : xVisibleMax.hashCode());
        result = (prime * result) + ((xVisibleMin == null) ? 0 : xVisibleMin.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // The exact class is compared, so a subclass instance never equals a DataBufferSyncStatus.
        if (this.getClass() != obj.getClass())
        {
            return false;
        }
        DataBufferSyncStatus other = (DataBufferSyncStatus) obj;
        if (this.cacheEntry == null)
        {
            if (other.cacheEntry != null)
            {
                return false;
            }
        }
        else if (!this.cacheEntry.equals(other.cacheEntry))
        {
            return false;
        }
        if (this.cacheableDataBuffer == null)
        {
            if (other.cacheableDataBuffer != null)
            {
                return false;
            }
        }
        else if (!this.cacheableDataBuffer.equals(other.cacheableDataBuffer))
        {
            return false;
        }
        // Enum constants are singletons, so an identity comparison is enough.
        if (this.status != other.status)
        {
            return false;
        }
        // The bounds are compared with Double.equals. Two NaN bounds count as equal, and 0.0 and
        // -0.0 count as different.
        if (this.xMax == null)
        {
            if (other.xMax != null)
            {
                return false;
            }
        }
        else if (!this.xMax.equals(other.xMax))
        {
            return false;
        }
        if (this.xMin == null)
        {
            if (other.xMin != null)
            {
                return false;
            }
        }
        else if (!this.xMin.equals(other.xMin))
        {
            return false;
        }
        if (this.xVisibleMax == null)
        {
            if (other.xVisibleMax != null)
            {
                return false;
            }
        }
        else if (!this.xVisibleMax.equals(other.xVisibleMax))
        {
            return false;
        }
        if (this.xVisibleMin == null)
        {
            if (other.xVisibleMin != null)
            {
                return false;
            }
        }
        else if (!this.xVisibleMin.equals(other.xVisibleMin))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "DataBufferSyncStatus [status=" + this.status + ", xMin=" + this.xMin + ", xMax=" + this.xMax
                        + ", xVisibleMin=" + this.xVisibleMin + ", xVisibleMax=" + this.xVisibleMax + "]";
    }

}
