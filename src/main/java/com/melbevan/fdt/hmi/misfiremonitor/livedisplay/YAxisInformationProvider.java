/*
 * Formats y axis values for the misfire plots. Values are shown with one decimal place, and the
 * legend shows the series tick interval per tick. The units text comes from the constructor and
 * the tag from the series; the other members return fixed values.
 */
package com.melbevan.fdt.hmi.misfiremonitor.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.text.DecimalFormat;

public class YAxisInformationProvider  implements XyPlotAxisInformationProvider {

		private String unit;

		
		/**
		 * Constructor for Y Axis
		 * @param unit units literal for the axis
		 */
		public YAxisInformationProvider(String unit) {
			// Returned unchanged by getUnitsLiteral.
			this.unit = unit;
		}

		@Override
		public String valueToString(XyPlotSeries xyPlotSeries, double value) {
			// Round the axis to 1 dp
			return String.format("%.1f", value);
		}

		@Override
		public String getLegendString(XyPlotSeries xyPlotSeries) {
			// Example: an interval of 2.5 gives "2.5 / Tick"; 1.0 gives "1 / Tick" because "#.##"
			// drops trailing zeros and keeps at most two decimals.
			double yTickInterval = xyPlotSeries.getYTickInterval();
			DecimalFormat df = new DecimalFormat("#.##");
			String yTickIntervalString = df.format(yTickInterval);
			return String.format("%s / Tick", yTickIntervalString);
		}

		@Override
		public String getSeriesTag(XyPlotSeries xyPlotSeries) {
			return xyPlotSeries.getTag();
		}

		@Override
		public String getUnitsLiteral() {
			return this.unit;
		}
		
		@Override
		public boolean isFloat() {
			return true;
		}

		@Override
		public String valuetoTranslatedTextString(XyPlotSeries xyPlotSeries, double value, boolean useTranslatedText) {
			return "";
		}

		@Override
		public String getModuleAcronym() {
			// Returns a single space, not an empty string as the other fixed text methods do.
			return " ";
		}

		@Override
		public String getDecimalFormatter() {
			return "";
		}
		
		@Override
		public boolean useNativeUnits() {
			return false;
		}

	}
