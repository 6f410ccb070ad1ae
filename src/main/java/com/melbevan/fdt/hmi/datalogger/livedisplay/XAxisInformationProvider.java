package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.time.TimeConverter;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.text.DecimalFormat;

/**
 * Formats the time axis. Values arrive in microseconds and are shown in seconds, with the decimal
 * places chosen from the zoom range.
 */
public class XAxisInformationProvider implements XyPlotAxisInformationProvider
{
	/** The decimal formatter */
	private String decimalFormatter;

	/**
	 * Class constructor
	 */
	XAxisInformationProvider()
	{
		// Starts with the one-decimal pattern until a positive zoom range is set.
		setZoomRange(-1.0);
	}

	/**
	 * Returns the decimal formatter
	 *
	 * @return the decimal formatter
	 */
	public String getDecimalFormatter()
	{
		return decimalFormatter;
	}

	/**
	 * Sets the zoom range
	 *
	 * @param zoomRange the zoom range
	 */
	public void setZoomRange(double zoomRange)
	{
		if (zoomRange > 0.0)
		{
			// Wider ranges get fewer decimals. For example, 15000000 gives log10 ≈ 7.18, which
			// rounds up to 8 and selects "#.##". 1000 gives 3 and selects "#.#####".
			double logZoomRange = Math.ceil(Math.log10(zoomRange));
			if (logZoomRange <= 2.0)
			{
				decimalFormatter = "#.######";
			}
			else if (logZoomRange <= 3.0)
			{
				decimalFormatter = "#.#####";
			}
			else if (logZoomRange <= 4.0)
			{
				decimalFormatter = "#.####";
			}
			else if (logZoomRange <= 6.0)
			{
				decimalFormatter = "#.###";
			}
			else if (logZoomRange <= 8.0)
			{
				decimalFormatter = "#.##";
			}
			else
			{
				decimalFormatter = "#.#";
			}
		}
		else
		{
			// A zero or negative range falls back to one decimal.
			decimalFormatter = "#.#";
		}
	}

	/**
	 * To String method
	 *
	 * @param xyPlotSeries
	 * @param value
	 * @return the string
	 */
	@Override
	public String valueToString(XyPlotSeries xyPlotSeries, double value)
	{
		DecimalFormat df = new DecimalFormat(decimalFormatter);
		// The value is converted from microseconds to seconds before formatting.
		return df.format(TimeConverter.microSecondsToSeconds(value));
	}

	/**
	 * Returns the legend string
	 *
	 * @param xyPlotSeries
	 * @return the legend string
	 */
	public String getLegendString(XyPlotSeries xyPlotSeries)
	{
		double xTickIntervalSeconds = TimeConverter.microSecondsToSeconds(xyPlotSeries.getXTickInterval());
		DecimalFormat df = new DecimalFormat(decimalFormatter);
		String xTickIntervalString = df.format(xTickIntervalSeconds);
		// The unit literal is fixed as "S" and does not follow the signal.
		return String.format("Time: %s %s / Tick", xTickIntervalString, "S");
	}

	/**
	 * Returns the series tag
	 *
	 * @param xyPlotSeries the plot series
	 * @return the tag
	 */
	public String getSeriesTag(XyPlotSeries xyPlotSeries)
	{
		// Callers receive null, so the x axis has no series tag.
		return null;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider#getUnitsLiteral()
	 */
	@Override
	public String getUnitsLiteral()
	{
		return null;
	}

	public String getModuleAcronym()
	{
		return "";
	}

	public String valuetoTranslatedTextString(XyPlotSeries xyPlotSeries,
			double value, boolean useTranslatedText)
	{
		return "";
	}

	public boolean isFloat()
	{
		return true;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider#useNativeUnits()
	 */
	@Override
	public boolean useNativeUnits()
	{
		return false;
	}
}
