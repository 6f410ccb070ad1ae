package com.melbevan.fdt.hmi.core.widgets.xyplot;

/** Interface defining an axis information provider for the XyPlot widget */
public interface XyPlotAxisInformationProvider {
	/**
	 * Returns the string representation of the value
	 * 
	 * @param series the series being queried
	 * @param value the value to be put into string format
	 * @return the string representation of the value
	 */
	String valueToString(XyPlotSeries series, double value);

	/**
	 * @param series the series being queried
	 * @return a legend string
	 */
	String getLegendString(XyPlotSeries series);

	/**
	 * @param series the series being queried
	 * @return a simple string representation of the series
	 */
	String getSeriesTag(XyPlotSeries series);

	/**
	 * @return the units literal to display
	 */
	String getUnitsLiteral();

	/**
	 * @return the param acronym to display
	 */
	String getModuleAcronym();

	/**
	 * Returns a translated version of the value associated with the series
	 * 
	 * @param series the series being queried
	 * @param value the actual numeric value
	 * @param showUnits true if showing units
	 * @return a translated version of the value
	 */
	String valuetoTranslatedTextString(XyPlotSeries series, double value, boolean showUnits);

	/** @return true if this is a floating point value; otherwise false */
	boolean isFloat();

	/**
	 * The decimal format as a string
	 * 
	 * @return the decimal format as a string
	 */
	String getDecimalFormatter();

	/** @return true if native units are used */
	boolean useNativeUnits();
}
