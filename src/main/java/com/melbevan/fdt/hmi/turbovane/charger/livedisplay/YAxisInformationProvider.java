/*
 * Formats y-axis values, the legend and labels of an XY plot series for the one HmiSignal given at
 * construction. Value text depends on the signal's application variable: state variables map the
 * value to a state's text, float variables use their own formatting, and anything else shows
 * "---". The series tag gains a " =" or " #" suffix when the signal read from the series' custom
 * data has IO control enabled, the suffix following the series' "inCommandedMode" flag. Units,
 * module acronym and native-units answers come from the stored signal, with null guards falling
 * back to empty or false.
 */
package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;

import java.text.DecimalFormat;

class YAxisInformationProvider  implements XyPlotAxisInformationProvider  {
    private HmiSignal hmiSignal;

    /**
     * constructor for YAxisInformationProvider object
     *
     * @param hmiSignal - HMI signal
     */
    public YAxisInformationProvider(HmiSignal hmiSignal) {
        this.hmiSignal = hmiSignal;
    }


    @Override
    public String valueToString(XyPlotSeries xyPlotSeries, double value) {
        return valuetoTranslatedTextString(xyPlotSeries, value, false);
    }

    @Override
    public String valuetoTranslatedTextString(XyPlotSeries xyPlotSeries, double value, boolean useTranslatedText) {
        // Stays "---" when the variable is neither kind or no state matches the value.
        String valueString = "---";
        Variable appVariable = hmiSignal.getAppVariable();

        if (appVariable instanceof StateVariable) {
            // The double is cast to int, truncating toward zero, so 2.9 looks up state 2.
            ConverterState state = ((StateVariable) appVariable).getStates().get((int) value);
            if (state != null) {
                // Plain value text uses the abbreviated translation, translated text the full one.
                if(!useTranslatedText){
                    valueString = state.getAbbreviatedTranslation();
                }else{
                    valueString = state.getTranslatedText();
                }
                
            }
        } else if (appVariable instanceof FloatVariable) {
            valueString = ((FloatVariable)appVariable).toString(false, value);
        }
        return valueString;
    }


    @Override
    public boolean isFloat() {
        Variable appVariable = hmiSignal.getAppVariable();
        boolean isFloat = false;
        if (appVariable instanceof FloatVariable) {
            isFloat = true;
        }
        return isFloat;
    }
    

    @Override
    public String getLegendString(XyPlotSeries xyPlotSeries) {
        double yTickInterval = xyPlotSeries.getYTickInterval();
        // only two decimal places
        DecimalFormat df = new DecimalFormat("#.##");
        // Trailing zeros are dropped, so 2.5 gives "2.5" and 3.0 gives "3".
        String yTickIntervalString = df.format(yTickInterval);

        return String.format("%s %s / Tick", yTickIntervalString,
                hmiSignal.getUnits(hmiSignal.getApplication()));
    }

    @Override
    public String getSeriesTag(XyPlotSeries xyPlotSeries) {
        String tagString = xyPlotSeries.getTag();
        if(isCommandedEnable(xyPlotSeries)) {
            // append the '=' or '#' to the series tag
            Boolean inCommandedMode = (Boolean)xyPlotSeries.getCustomData("inCommandedMode");
            // A missing or false flag both give the " #" suffix.
            if((inCommandedMode != null) && (inCommandedMode == true)) {
                tagString += " =";
            }
            else {
            tagString += " #";
        }
        }
        return tagString;
    }

    public boolean isCommandedEnable(XyPlotSeries xyPlotSeries) {
        boolean ans = false;
        // The signal comes from the series' custom data, not the stored field, and a series
        // without one counts as not enabled.
        HmiSignal hmiSignal = (HmiSignal) xyPlotSeries.getCustomData(HmiSignal.class.getName());
        if(hmiSignal != null) {
            ans = hmiSignal.getIOControlEnabled();
        }
        return ans;
    }
    
    @Override
    public String getUnitsLiteral() {
        String literal = "";
        if(this.hmiSignal != null) {
            literal = this.hmiSignal.getLiteralFormatUnits();
        }
        return literal;
    }
    
    @Override
    public String getModuleAcronym() {
        String moduleacronym = "";
        // The static-signal check runs first; a null signal fails both tests and leaves the empty
        // acronym.
        if(this.hmiSignal instanceof HmiStaticSignal) {
            moduleacronym = ((HmiStaticSignal)this.hmiSignal).getType();
        }
        else if(this.hmiSignal != null) {
            moduleacronym = this.hmiSignal.getModuleAcronym();
        }
        return moduleacronym;
    }

    @Override
    public String getDecimalFormatter() {
        return "";
    }
    
    @Override
    public boolean useNativeUnits() {
        boolean useNativeUnits = false;
        if(this.hmiSignal != null) {
            useNativeUnits = this.hmiSignal.useNativeUnits();
        }
        return useNativeUnits;
    }
}
