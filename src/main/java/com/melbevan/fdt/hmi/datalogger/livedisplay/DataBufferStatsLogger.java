package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.xyplot.DataBuffer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * DataBufferStatsLogger logs (at INFO level) a line about every second to show the
 * length of DataBuffer that holds data points of each signal
 * </p>
 */
public class DataBufferStatsLogger {

	private static final Logger LOG = LoggerFactory.getLogger(DataBufferStatsLogger.class);
	
	private Thread thread;
	/**
	 * Cleared by stop(); the loop checks it once per pass.
	 */
	private volatile boolean doLogging;
	
	private List<CommonWidgetContainer> containers; 
	
	public DataBufferStatsLogger(CommonWidgetContainer[] containers) {
		
		// Fixed-size list backed by the given array.
		this.containers = Arrays.asList(containers);
	}

	/**
	 * Disabled unless the property is set to a non-zero value; the default is 0.
	 */
	public static boolean isEnabled() {
		int value = PropertyManager.getIntProperty("DataBufferStatsLogger.enabled", 0);
		return value != 0;
	}
	
	public void start() {
		
		// Only one logger thread per instance; after stop() the next start() creates a new one.
		if (thread == null) {
			// Start logger thread only once
			doLogging = true;
			thread = new HmiThread(new Runnable() {
				@Override
				public void run() {
					DataBufferStatsLogger.this.loggerThreadProc();
				}
			}, "HMI Data Buffer Stats Logger");
			thread.start();
		}
	}
	
	public void stop() {
		
		if (thread != null) {
			// Logger to check doLogging and stop
			doLogging = false;
			// No join: the old thread is interrupted and exits at its next sleep.
			thread.interrupt();
			thread = null;
		}
	}

	private void loggerThreadProc() {
		
		LOG.info("HMI Data Buffer Stats Logger - Started...");
		while(doLogging) {
			try {
				StringBuilder lineSb = new StringBuilder();
				for (CommonWidgetContainer container : containers) {
					appendContainerEntry(lineSb, container);
				}
				LOG.info(lineSb.toString());
				// The interval is one second plus the time taken to build and log the line.
				Thread.sleep(1000L); // every one second
			} catch (InterruptedException e) {
				// Reinterrupt...
				Thread.currentThread().interrupt();
				break;
			}
		}
		LOG.info("HMI Data Buffer Stats Logger - Stopped.");
	}

	private void appendContainerEntry(StringBuilder lineSb, CommonWidgetContainer container) {

		for (XyPlotSeries series : container.getXyPlotSeriesList()) {
			String tag = series.getTag();
			DataBuffer db = series.getPreferredDataBuffer();
			int bufferLength = db.getBufferLength();
			// Each entry looks like "RPM:512  " with two trailing spaces, all containers on one
			// line.
			lineSb.append(String.format("%s:%d  ", tag, bufferLength));
		}
	}
	
}
