/*
 * Holds the file names of the data logger's PNG images and opens them as streams through
 * getResourceAsStream, which callers pass one of these constants.
 */
package com.melbevan.fdt.hmi.datalogger;

import java.io.InputStream;

public class DataLoggerImageResource {

	public static final String COMMANDED_MODE = "commandedmode.png";
	public static final String INC_VALUE = "inc.png";
	public static final String DEC_VALUE = "dec.png";
	public static final String SETTINGS = "settings.png";
	public static final String XY_PLOT = "xyplot.png";
	public static final String BARGRAPH_PLOT = "bargraph.png";
	public static final String HISTOGRAM_PLOT = "histogram.png";

	/**
	 * The name is resolved relative to this class's package, and a missing resource gives null
	 * rather than an exception.
	 */
	public static InputStream getResourceAsStream(String name) {

		// Load the image resource relative to this class.
		return DataLoggerImageResource.class.getResourceAsStream(name);
	}
}
