/*
 * Labels the x axis of the misfire plots with cylinder numbers. Each axis value is taken as a
 * position in the cylinder number list from the screen configuration, and the number stored at
 * that position is shown. The other methods return fixed values: the legend text "Cylinder
 * Number", no series tag, empty units, acronym, translated text and formatter, floating point
 * values and no native units.
 */
package com.melbevan.fdt.hmi.misfiremonitor.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.misfiremonitor.MMScreenConfiguration;

public class XAxisInformationProvider implements XyPlotAxisInformationProvider{


	/**
	 * Looked up on every label request, so changes to the configured cylinder list show up in
	 * labels drawn after the change.
	 */
	private MMScreenConfiguration mmScreenConfiguration;
   
    /**
	 *Constructor with mmScreenConfiguration as argument
	 */
	public XAxisInformationProvider(MMScreenConfiguration mmScreenConfiguration) {
		super();
		this.mmScreenConfiguration = mmScreenConfiguration;
	}

	/**
	 * (non-Javadoc)
	 * @see com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider#valueToString(com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries, double)
	 */
	@Override
	public String valueToString(XyPlotSeries xyPlotSeries, double value) {
		// The axis value is an index into the configured cylinder numbers
		int cylNum = mmScreenConfiguration.getCylinderNumbers().get((int)value);		
		// Example: with cylinder numbers [1, 3, 4, 2], a value of 2.0 is index 2 and shows "4".
		// The cast truncates toward zero, so 2.7 also gives index 2. The value must fall inside
		// the list's range.
		return Integer.toString(cylNum);
	}

    /**
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider#getLegendString(com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries)
     */
	@Override
	public String getLegendString(XyPlotSeries xyPlotSeries) {
		return "Cylinder Number";
	}

    /**
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider#getSeriesTag(com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries)
     */
	@Override
	public String getSeriesTag(XyPlotSeries xyPlotSeries) {
		return null;
	}

    /**
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider#getUnitsLiteral()
     */
	@Override
	public String getUnitsLiteral() {
		 return "";
	}

    /**
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider#getModuleAcronym()
     */
	@Override
	public String getModuleAcronym() {
		return "";
	}

    /**
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider#valuetoTranslatedTextString(com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries, double, boolean)
     */
	@Override
	public String valuetoTranslatedTextString(XyPlotSeries xyPlotSeries, double value, boolean useTranslatedText) {
		return "";
	}

    /**
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider#isFloat()
     */
	@Override
	public boolean isFloat() {
		return true;
	}

    /**
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider#getDecimalFormatter()
     */
	@Override
	public String getDecimalFormatter() {
		return "";
	}

    /**
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider#useNativeUnits()
     */
	@Override
	public boolean useNativeUnits() {
		return false;
	}

}
