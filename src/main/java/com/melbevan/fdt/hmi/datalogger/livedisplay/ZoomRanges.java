package com.melbevan.fdt.hmi.datalogger.livedisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds the list of zoom ranges and is responsible for keeping track of the current zoom level.
 *
 */
public class ZoomRanges
{
	/** The default ranges for link signals */
	private static final Double[] DEFAULT_RANGES_FOR_LINK_SIGNALS =
	{
		120000000d,
		 60000000d,
		 30000000d,
		 15000000d,
		 10000000d,
		  5000000d,
		  2000000d,
		  1000000d,
	};

	/** The initial live display link signal zoom index */
	private static final int INITIAL_LIVE_DISPLAY_LINK_SIGNAL_ZOOM_INDEX = 3; // 15 sec

	/** The default ranges for instrumentation signals */
	private static final Double[] DEFAULT_RANGES_FOR_INSTRUMENTATION_SIGNALS =
	{
		120000000d,
		 60000000d,
		 30000000d,
		 15000000d,
		 10000000d,
		  5000000d,
		  2000000d,
		  1000000d,
		   500000d,
	};
	/** The intial live display link instrumentation zoom index */
	private static final int INITIAL_LIVE_DISPLAY_LINK_INSTRUMENTATION_ZOOM_INDEX = 3; // 15 sec

	/** The initial zoom index */
	private static final int INITIAL_PLAYBACK_ZOOM_INDEX = 0;    // all the way zoomed out to max duration

	/** The zoom ranges */
	private List<Double> ranges;

	/** The currently selected zoom level */
	private int zoomLevel;

	/** Private prevents instantiation */
	private ZoomRanges(List<Double> ranges, int defaultZoomLevel)
	{
		this.ranges = ranges;
		// The level is not checked here. Live lists keep all default entries, so index 3 exists,
		// and playback lists are never empty, so index 0 exists.
		zoomLevel = defaultZoomLevel;
	}

	/**
	 * Creates start up Link zoom ranges list
	 *
	 * @return an {@link ZoomRanges} object
	 */
	public static ZoomRanges createLinkZoomRanges()
	{
		ZoomRanges ans;
		ans = new ZoomRanges(createLinkZoomLevelsList(-1.0),
				INITIAL_LIVE_DISPLAY_LINK_SIGNAL_ZOOM_INDEX);
		return ans;
	}

	/**
	 * Creates playback link zoom ranges object
	 *
	 * @param playbackDurationMicroSeconds the recording duration
	 * @return an {@link ZoomRanges} object
	 */
	public static ZoomRanges createLinkZoomRangesForPlayback(double playbackDurationMicroSeconds)
	{
		ZoomRanges ans;
		ans = new ZoomRanges(createLinkZoomLevelsList(playbackDurationMicroSeconds),
				INITIAL_PLAYBACK_ZOOM_INDEX);
		return ans;
	}

	/**
	 * Creates start up instrumentation zoom ranges list
	 *
	 * @return an {@link ZoomRanges} object
	 */
	public static ZoomRanges createInstrumentationZoomRanges()
	{
		ZoomRanges ans;
		ans = new ZoomRanges(createInstrumentationZoomLevelsList(-1.0, -1.0),
				INITIAL_LIVE_DISPLAY_LINK_INSTRUMENTATION_ZOOM_INDEX);
		return ans;
	}


	/**
	 * Creates playback instrumentation zoom ranges object
	 *
	 * @param playbackDurationMicroSeconds the recording duration
	 * @return an {@link ZoomRanges} object
	 */
	public static ZoomRanges createInstrumentationZoomRangesForPlayback(double playbackDurationMicroSeconds)
	{
		ZoomRanges ans;
		ans = new ZoomRanges(createInstrumentationZoomLevelsList(playbackDurationMicroSeconds, -1.0),
				INITIAL_PLAYBACK_ZOOM_INDEX);
		return ans;
	}


	/**
	 * Creates high resolution playback instrumentation zoom ranges list
	 *
	 * @param playbackDurationMicroSeconds the recording duration
	 * @param samplingPeriodMicroSeconds the sampling period
	 * @return an {@link ZoomRanges} object
	 */
	public static ZoomRanges createInstrumentationZoomRangesForHighResPlayback(
		double playbackDurationMicroSeconds, double samplingPeriodMicroSeconds)
	{
		ZoomRanges ans;
		ans = new ZoomRanges(
			createInstrumentationZoomLevelsList(playbackDurationMicroSeconds, samplingPeriodMicroSeconds),
			INITIAL_PLAYBACK_ZOOM_INDEX);
		return ans;
	}

	/**
	 * Returns the number of zoom levels
	 *
	 * @return the number of zoom levels
	 */
	public int getNumberOfZoomLevels()
	{
		return ranges.size();
	}

	/**
	 * Returns the current zoom level
	 *
	 * @return the current zoom level
	 */
	public int getZoomLevel()
	{
		return zoomLevel;
	}

	/**
	 * Returns the current zoom range
	 *
	 * @return the current zoom range
	 */
	public double getZoomRange()
	{
		// zoomLevel always indexes an existing entry, because the constructor and setZoomLevel
		// only store valid indexes.
		return ranges.get(zoomLevel).doubleValue();
	}

	/**
	 *
	 * @param targetZoomLevel the zoom level
	 * @return the Zoom Range
	 */
	public double getZoomRange(int targetZoomLevel)
	{
		return ranges.get(targetZoomLevel).doubleValue();
	}

	/**
	 * Sets the current zoom level
	 *
	 * @param zoomLevel the new zoom level
	 *
	 * @return true if the zoom level has changed
	 */
	public boolean setZoomLevel(int zoomLevel)
	{
		// Asking for the current level returns false without any bounds check. An out-of-range
		// request resets to 0, the widest range, and still reports a change.
		boolean changed = this.zoomLevel != zoomLevel;
		if(changed)
		{
			if (zoomLevel >= 0 && zoomLevel < ranges.size())
			{
				this.zoomLevel = zoomLevel;
			}
			else
			{
				this.zoomLevel = 0;
			}
		}
		return changed;
	}

	/**
	 * Return the smallest zoom range
	 *
	 * @return smallest zoom range
	 */
	public double getSmallestRange()
	{
		// The list always holds at least one entry.
		return ranges.get(ranges.size() - 1).doubleValue();
	}

	/**
	 * Return the biggest zoom range
	 *
	 * @return biggest zoom range
	 */
	public double getLargestRange()
	{
		return ranges.get(0).doubleValue();
	}

	/** create default list by the max duration */
	private static List<Double> createLinkZoomLevelsList(double maxDuration)
	{
		return limitAvailableZoomRangesToMaxDuration(DEFAULT_RANGES_FOR_LINK_SIGNALS, maxDuration);
	}

	private static List<Double> createInstrumentationZoomLevelsList(double maxDuration,
		double samplingPeriodMicroSeconds)
	{
		return limitAvailableZoomRangesToMaxDuration(DEFAULT_RANGES_FOR_INSTRUMENTATION_SIGNALS, maxDuration,
			samplingPeriodMicroSeconds);
	}

	/*
  	  { defaultRanges is an array of available zoom ranges. }
	  { This function builds a list of the zoom ranges that are no larger }
	  { than the maximum duration, with the maximum duration as the largest range. }
	  { A maximum duration of -1 keeps all the default ranges. }
	*/
	private static List<Double> limitAvailableZoomRangesToMaxDuration(Double[] defaultRanges, double maxDuration)
	{
		List<Double> ranges;
		// Only an exact -1 keeps every default. Any other value, including other negatives,
		// filters the list.
		if (Double.compare(maxDuration, -1.0) == 0)
		{
			ranges = new ArrayList<>(Arrays.asList(defaultRanges));
		}
		else
		{
			ranges = new ArrayList<>();
			for (Double range : defaultRanges)
			{
				if (range <= maxDuration)
				{
					ranges.add(range);
				}
			}
		}
		// With maxDuration 40000000, 30000000 and the smaller ranges are kept and 40000000 is put
		// in front. A maxDuration below every default leaves just [maxDuration]. A maxDuration
		// equal to a default is not added twice.
		if (ranges.isEmpty())
		{
			ranges.add(Double.valueOf(maxDuration));
		}
		else if (Double.compare(maxDuration, ranges.get(0).doubleValue()) > 0)
		{
			ranges.add(0, Double.valueOf(maxDuration));
		}
		return ranges;
	}

	private static List<Double> limitAvailableZoomRangesToMaxDuration(Double[] defaultRanges, double maxDuration,
		double samplingPeriodMicroSeconds)
	{
		List<Double> ranges = limitAvailableZoomRangesToMaxDuration(defaultRanges, maxDuration);
		// A sampling period of zero or below, including the -1 passed by the non-high-res
		// factories, adds no finer ranges.
		if (samplingPeriodMicroSeconds > 0)
		{
			List<Double> highResRanges = new ArrayList<>();
			double smallestRange = ranges.get(ranges.size() - 1).doubleValue();
			// The first added range is 10^(ceil(log10(period)) + 2), so it is at least 100
			// sampling periods wide. For example, with period 1000 and smallest range 500000, the
			// loop starts at 100000 and adds 100000 and 200000. 500000 is not added because it is
			// not strictly smaller. The loop stops at 1000000.
			double currentRangeLog = Math.ceil(Math.log10(samplingPeriodMicroSeconds)) + 2.0;
			for (double nextRangeUp;
				((nextRangeUp = Math.pow(10, currentRangeLog++)) < smallestRange);)
			{
				highResRanges.add(Double.valueOf(nextRangeUp));
				if((nextRangeUp * 2.0) < smallestRange)
				{
					highResRanges.add(Double.valueOf(nextRangeUp * 2.0));
				}
				if((nextRangeUp * 5.0) < smallestRange)
				{
					highResRanges.add(Double.valueOf(nextRangeUp * 5.0));
				}
			}

			// Values are generated smallest first and reversed so the whole list stays widest
			// first.
			Collections.reverse(highResRanges);
			ranges.addAll(highResRanges);
		}

		return ranges;
	}
}
