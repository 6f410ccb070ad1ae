package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;

import java.text.DecimalFormat;

/**
 * Class definition
 *
 */
class YAxisInformationProvider implements XyPlotAxisInformationProvider
{
	/** The Hmi signal */
	private HmiSignal hmiSignal;

	/**
	 * Class constructor
	 *
	 * @param hmiSignal the Hmi signal
	 */
	public YAxisInformationProvider(HmiSignal hmiSignal)
	{
		this.hmiSignal = hmiSignal;
	}

	/**
	 * To String Method to map value to the string to be displayed
	 *
	 * @param xyPlotSeries
	 * @param value
	 * @return the value to string
	 */
	@Override
	public String valueToString(XyPlotSeries xyPlotSeries, double value)
	{
		return valuetoTranslatedTextString(xyPlotSeries, value, false);
	}

	/**
	 * To String Method to map value to the string to be displayed in translated string
	 *
	 * @param xyPlotSeries
	 * @param value value of the string
	 * @param useTranslatedText to use the translated text
	 * @return the value to string
	 */
	public String valuetoTranslatedTextString(XyPlotSeries xyPlotSeries, double value, boolean useTranslatedText)
	{
		// "---" is returned when the variable is neither a state nor a float variable, or when no
		// state matches the value.
		String valueString = "---";
		Variable var = hmiSignal.getAppVariable();

		if (var instanceof StateVariable)
		{
			// The cast truncates toward zero, so 2.9 looks up state 2.
			ConverterState state = ((StateVariable) var).getStates().get(((int)value));
			if (state != null)
			{
				if(!useTranslatedText)
				{
					// valueToString always passes false, so plotted values show the abbreviated
					// text.
					valueString = state.getAbbreviatedTranslation();
				}
				else
				{
					valueString = state.getTranslatedText();
				}
			}
		}
		else if (var instanceof FloatVariable)
		{
			valueString = ((FloatVariable) var).toString(false, value);			
		}

		return valueString;
	}

	/**
	 * Returns true for a float variable
	 *
	 */
	public boolean isFloat()
	{
		Variable var = hmiSignal.getAppVariable();
		boolean isFloat = false;
		if(var instanceof FloatVariable)
		{
			isFloat = true;
		}
		return isFloat;
	}

	/**
	 * Returns the legend string
	 *
	 * @param xyPlotSeries
	 * @return the legend string
	 */
	public String getLegendString(XyPlotSeries xyPlotSeries)
	{
		double yTickInterval = xyPlotSeries.getYTickInterval();
		// At most two decimals are shown. For example, 3.0 prints as "3" and 0.3333 prints as
		// "0.33".
		DecimalFormat df = new DecimalFormat("#.##");
		String yTickIntervalString = df.format(yTickInterval);
		return String.format("%s %s / Tick", yTickIntervalString,
				hmiSignal.getUnits(hmiSignal.getApplication()));
	}

	/**
	 * Returns the Series Tag
	 *
	 * @param xyPlotSeries
	 * @return the series tag
	 */
	public String getSeriesTag(XyPlotSeries xyPlotSeries)
	{
		String tagString = xyPlotSeries.getTag();
		if (isCommandedEnable(xyPlotSeries))
		{
			Boolean inCommandedMode = (Boolean) xyPlotSeries.getCustomData("inCommandedMode");
			// A null flag counts as not commanded, so the tag gets " #".
			if (inCommandedMode != null && inCommandedMode)
			{
				tagString += " =";
			}
			else
			{
				tagString += " #";
			}
		}
		return tagString;
	}

	/**
	 * Returns true if commanded mode
	 *
	 * @param xyPlotSeries
	 * @return true if commanded
	 */
	public boolean isCommandedEnable(XyPlotSeries xyPlotSeries)
	{
		boolean ans = false;
		// This reads the signal stored in the series custom data, not the field. The local name
		// shadows the field.
		HmiSignal hmiSignal = (HmiSignal)xyPlotSeries.getCustomData(HmiSignal.class.getName());

		if(hmiSignal != null)
		{
			ans = hmiSignal.getIOControlEnabled();
		}
		return ans;
	}

	/**
	 * Returns the default decimal formatted string!!
	 *
	 * @return the decimal formatter
	 */
	public String getDecimalFormatter()
	{
		// Return default decimal formatter!!
		return "";
	}

	/**
	 * Returns the units Literal
	 *
	 * @return units literal or ""
	 */
	@Override
	public String getUnitsLiteral()
	{
		String literal = "";
		// Returns "" when no signal was given.
		if(hmiSignal != null)
		{
			literal = hmiSignal.getLiteralFormatUnits();
		}
		return literal;
	}

	/**
	 * Returns the module Acronym
	 *
	 * @return moduleacronym or ""
	 */
	public String getModuleAcronym()
	{
		String moduleacronym = "";
		// A static signal reports its type in place of a module acronym. The instanceof test is
		// also false for null.
		if(hmiSignal instanceof HmiStaticSignal)
		{
			moduleacronym = ((HmiStaticSignal)hmiSignal).getType();
		}
		else if(hmiSignal != null)
		{
			moduleacronym = hmiSignal.getModuleAcronym();
		}
		return moduleacronym;
	}

	/**
	 * Returns the native Units
	 *
	 * @return the native unit
	 */
	@Override
	public boolean useNativeUnits()
	{
		boolean useNativeUnits = false;
		if(hmiSignal != null)
		{
			// Defaults to false when no signal was given.
			useNativeUnits = hmiSignal.useNativeUnits();
		}
		return useNativeUnits;
	}
}
