package com.melbevan.fdt.hmi.core.application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton net traffic timer. Allows there to be a single location of timers for net traffic
 * Currently meant for a single application
 */
public class HmiApplicationStopWatch
{
	private static final HmiApplicationStopWatch INSTANCE = new HmiApplicationStopWatch();
	private Map<String, Long> timeMap;
	
    public static final String BEFORE_LINK_TRAFFIC = "before";
    public static final String AFTER_LINK_TRAFFIC = "after";
	
	private HmiApplicationStopWatch()
	{
		// ConcurrentHashMap lets timers be started and read from different threads. It rejects
		// null keys and null values.
		timeMap = new ConcurrentHashMap<String, Long>();
	}

	/**
	 * Gets the singleton instance
	 */
	public static synchronized HmiApplicationStopWatch getInstance() 
	{
		return INSTANCE;
	}
	
	/**
	 * Adds a start time, using the passed systemTime, to the timer map, overwriting any time keyed to the passed key
	 * @param systemTime
	 * @param key
	 */
	public void addStartTime(long systemTime, String key)
	{
		// A null key throws NullPointerException from the map.
		timeMap.put(key, systemTime);
	}

	/**
	 * Adds a start time to the timer map, overwriting any time keyed to the passed key
	 * @param key
	 */
	public void addStartTime(String key)
	{
		addStartTime(System.nanoTime(), key);
	}
	
	/**
	 * Given the passed systemTime, calculates the time elapsed since the init of the timer and removes the timer
	 * @param systemTime The time a traffic message completes
	 * @param key
	 * @return The elapsed time, in seconds, as a double, or -100 if there is no timer for the key
	 */
	public double getElapsedTimeAndRemove(long systemTime, String key)
	{
		if(key == null)
		{
			// remove on a ConcurrentHashMap throws on a null key, so a null key is reported like a
			// missing timer.
			return -100;
		}
		// Removing the timer makes it readable only once. A second call for the same key returns
		// -100.
		Long startTime = timeMap.remove(key);
		if(startTime == null )
		{
			return -100;
		}
		// Converts nanoseconds to seconds, e.g. 1,500,000,000 ns gives 1.5.
		return (systemTime - startTime) / 1000000000.0;
	}

	/**
	 * Gets the elapsed time, since init, and removes the timer
	 * @param key
	 * @return The elapsed time in seconds, as a double
	 */
	public double getElapsedTimeAndRemove(String key)
	{
		return getElapsedTimeAndRemove(System.nanoTime(), key);
	}
	
	/**
	 * 
	 * @return true if key exists in timerMap, false if not
	 */
	public boolean containsKey(String key)
	{
		return timeMap.containsKey(key);
	}
}
