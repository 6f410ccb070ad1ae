/*
 * Formats the value axis and the series tag of an XY plot for the one HmiSignal given at
 * construction. State variables show the text of the state picked by the integer part of the
 * value. Float variables use their own formatting, and anything else shows "---". The tag gets a
 * commanded marker when the series' own stored signal has IO control enabled. The units literal,
 * acronym and native-units flag fall back to "", "" and false when the signal is null.
 */
package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;

import java.text.DecimalFormat;

class YAxisInformationProvider implements XyPlotAxisInformationProvider
{
    private final HmiSignal hmiSignal;

    public YAxisInformationProvider(HmiSignal hmiSignal)
    {
        this.hmiSignal = hmiSignal;
    }

    @Override
    public String valueToString(XyPlotSeries xyPlotSeries, double value)
    {
        return valuetoTranslatedTextString(xyPlotSeries, value, false);
    }

    @Override
    public String valuetoTranslatedTextString(XyPlotSeries xyPlotSeries, double value, boolean useTranslatedText)
    {
        // Stays "---" when the variable is neither a state nor a float variable, or when no state
        // is found for the value.
        String valueString = "---";
        Variable var = hmiSignal.getAppVariable();

        if (var instanceof StateVariable)
        {
            // The cast truncates toward zero, so 2.9 looks up state 2 and -0.5 looks up state 0.
            ConverterState state = ((StateVariable) var).getStates().get((int) value);
            if (state != null)
            {
                // Axis labels use the short form, and the full translated text is used only when
                // it is asked for.
                if (!useTranslatedText)
                    valueString = state.getAbbreviatedTranslation();
                else
                    valueString = state.getTranslatedText();
            }
        }
        else if (var instanceof FloatVariable)
        {
            valueString = ((FloatVariable) var).toString(false, value);
        }

        return valueString;
    }

    @Override
    public boolean isFloat()
    {
        Variable var = hmiSignal.getAppVariable();

        if (var instanceof FloatVariable)
        {
            return true;
        }

        return false;
    }

    @Override
    public String getLegendString(XyPlotSeries xyPlotSeries)
    {
        // The tick size is shown with at most two decimals, followed by the signal's units for its
        // application, e.g. "0.5" and the units, then "/ Tick".
        double yTickInterval = xyPlotSeries.getYTickInterval();

        DecimalFormat df = new DecimalFormat("#.##");
        String yTickIntervalString = df.format(yTickInterval);

        return String.format("%s %s / Tick", yTickIntervalString, hmiSignal.getUnits(hmiSignal.getApplication()));
    }

    @Override
    public String getSeriesTag(XyPlotSeries xyPlotSeries)
    {
        String tagString = xyPlotSeries.getTag();
        // add the '=' or '#' to the end if the signal is commandable
        if (isCommandedEnable(xyPlotSeries)) 
        {
            // A missing inCommandedMode flag counts as not commanded and gets " #".
            Boolean inCommandedMode = (Boolean) xyPlotSeries.getCustomData("inCommandedMode");
            if ((inCommandedMode != null) && inCommandedMode)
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

    public boolean isCommandedEnable(XyPlotSeries xyPlotSeries)
    {
        boolean ans = false;
        // Reads the signal stored in the series, not the one held by this provider, so the marker
        // follows the signal the series carries. A series without one is not commandable.
        HmiSignal hmiSignal = (HmiSignal) xyPlotSeries.getCustomData(HmiSignal.class.getName());
        if (hmiSignal != null)
        {
            ans = hmiSignal.getIOControlEnabled();
        }
        return ans;
    }

    @Override
    public String getUnitsLiteral()
    {
        String literal = "";

        if (hmiSignal != null)
        {
            literal = hmiSignal.getLiteralFormatUnits();
        }
        return literal;
    }

    @Override
    public String getModuleAcronym()
    {
        String moduleacronym = "";
        // Static signals are checked first and report their type in place of a module acronym.
        if (hmiSignal instanceof HmiStaticSignal){
            moduleacronym = ((HmiStaticSignal)hmiSignal).getType();
        }
        else if(hmiSignal != null)
        {
            moduleacronym = hmiSignal.getModuleAcronym();
        }

        return moduleacronym;
    }

    @Override
    public boolean useNativeUnits()
    {
        boolean useNativeUnits = false;

        if (hmiSignal != null)
        {
            useNativeUnits = hmiSignal.useNativeUnits();
        }
        return useNativeUnits;
    }

    @Override
    public String getDecimalFormatter()
    {
        // Not applicable for Y axis
        return "";
    }
}
