package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;

/**
 * The Class SettingsProperties.
 */
public class SettingsProperties {

    private double highValue;
    private double lowValue;
    private double defaultDisplayRangeHigh;
    private double defaultDisplayRangeLow;
    private double maxHighRange;
    private double minLowRange;
    private TriggerSettings triggerSettings;
    private CaptureSettings captureSettings;
    private InstrumentationSettings instrumentationSettings;
    private String unitString;

    /**
     * Constructor
     *
     * @param highValue Value for high signal
     * @param lowValue Value for low signal
     * @param defaultDisplayRangeHigh Default Value for display range high signal
     * @param defaultDisplayRangeLow Default Value for display range low signal
     * @param maxHighRange The maximum high range
     * @param minLowRange The minimum low range
     * @param triggerSettings the trigger settings
     * @param captureSettings the capture settings
     * @param unitString The unit display string
     */
    public SettingsProperties(double highValue, double lowValue, double defaultDisplayRangeHigh, double defaultDisplayRangeLow,
                              double maxHighRange, double minLowRange, TriggerSettings triggerSettings,
                              CaptureSettings captureSettings, String unitString) {

        // This constructor leaves instrumentationSettings null.
        this.highValue = highValue;
        this.lowValue = lowValue;
        this.defaultDisplayRangeHigh = defaultDisplayRangeHigh;
        this.defaultDisplayRangeLow = defaultDisplayRangeLow;
        this.maxHighRange = maxHighRange;
        this.minLowRange = minLowRange;
        this.triggerSettings = triggerSettings;
        this.captureSettings = captureSettings;
        this.unitString = unitString;
    }

    /**
     * Constructor
     *
     * @param highValue Value for high signal
     * @param lowValue Value for low signal
     * @param defaultDisplayRangeHigh Default Value for display range high signal
     * @param defaultDisplayRangeLow Default Value for display range low signal
     * @param maxHighRange The maximum high range
     * @param minLowRange The minimum low range
     * @param triggerSettings the trigger settings
     * @param captureSettings the capture settings
     * @param instrumentationSettings The Instrumentation Settings
     * @param unitString The unit display string
     */
    public SettingsProperties(double highValue, double lowValue, double defaultDisplayRangeHigh, double defaultDisplayRangeLow,
                              double maxHighRange, double minLowRange, TriggerSettings triggerSettings,
                              CaptureSettings captureSettings, InstrumentationSettings instrumentationSettings,
                              String unitString) {

        this.highValue = highValue;
        this.lowValue = lowValue;
        this.defaultDisplayRangeHigh = defaultDisplayRangeHigh;
        this.defaultDisplayRangeLow = defaultDisplayRangeLow;
        this.maxHighRange = maxHighRange;
        this.minLowRange = minLowRange;
        this.triggerSettings = triggerSettings;
        this.captureSettings = captureSettings;
        this.instrumentationSettings = instrumentationSettings;
        this.unitString = unitString;
    }

    /**
     * Copy Constructor
     *
     * @param obj The Settingsproperties object to copy from.
     */
    public SettingsProperties(final SettingsProperties obj) {
        // The copy takes the six range values and the unit string only. Trigger, capture and
        // instrumentation settings stay null on the copy and must be set again before use.
        this.highValue = obj.highValue;
        this.lowValue = obj.lowValue;
        this.defaultDisplayRangeHigh = obj.defaultDisplayRangeHigh;
        this.defaultDisplayRangeLow = obj.defaultDisplayRangeLow;
        this.maxHighRange = obj.maxHighRange;
        this.minLowRange = obj.minLowRange;
        // Nulled on purpose rather than shared with the source object.
        this.triggerSettings = null;
        this.captureSettings = null;
        this.unitString = obj.unitString;
    }

    /**
     * Get's the maximum range value of the signal.
     *
     * @return the maximum range value of the signal.
     */
    public final double getHighValue() {
        // No ordering between high and low values is enforced, so high may end up below low.
        return highValue;
    }

    /**
     * Set's the maximum range value of the signal.
     *
     * @param highValue - The maximum range value of the signal.
     */
    public final void setHighValue(double highValue) {
        // Not checked against maxHighRange or lowValue.
        this.highValue = highValue;
    }

    /**
     * Gets the minimum range value of the signal.
     *
     * @return the minimum range value of the signal.
     */
    public final double getLowValue() {
        return lowValue;
    }

    /**
     * Sets the minimum range value of the signal.
     *
     * @param lowValue - The minimum range value of the signal.
     */
    public final void setLowValue(double lowValue) {
        // Not checked against minLowRange or highValue.
        this.lowValue = lowValue;
    }

    /**
     * Gets the Default value for display range high signal
     *
     * @return the defaultDisplayRangeHigh
     */
    public double getDefaultDisplayRangeHigh() {
        return defaultDisplayRangeHigh;
    }

    /**
     * Sets the Default value for display range high signal
     *
     * @param defaultDisplayRangeHigh the defaultDisplayRangeHigh to set
     */
    public void setDefaultDisplayRangeHigh(final double defaultDisplayRangeHigh) {
        // Not kept within the min/max ranges or relative to the default low value.
        this.defaultDisplayRangeHigh = defaultDisplayRangeHigh;
    }

    /**
     * Gets the Default value for display range low signal
     *
     * @return the defaultDisplayRangeLow
     */
    public double getDefaultDisplayRangeLow() {
        return defaultDisplayRangeLow;
    }

    /**
     * Sets the Default value for display range low signal
     *
     * @param defaultDisplayRangeLow the defaultDisplayRangeLow to set
     */
    public void setDefaultDisplayRangeLow(final double defaultDisplayRangeLow) {
        // Not kept within the min/max ranges or relative to the default high value.
        this.defaultDisplayRangeLow = defaultDisplayRangeLow;
    }

    /**
     * Gets the maximum high range
     *
     * @return the maximum high range
     */
    public final double getMaxHighRange() {
        return maxHighRange;
    }

    /**
     * Sets the maximum high range
     *
     * @param maxHighRange the new maximum high range
     */
    public final void setMaxHighRange(final double maxHighRange) {
        // Not checked against minLowRange; callers keep the two in order.
        this.maxHighRange = maxHighRange;
    }

    /**
     * Gets the value of minimum low range
     *
     * @return the value of minimum low range
     */
    public final double getMinLowRange() {
        return minLowRange;
    }

    /**
     * Sets the value of minimum low range
     *
     * @param minLowRange the minimum value of low range
     */
    public final void setMinLowRange(final double minLowRange) {
        this.minLowRange = minLowRange;
    }


    /**
     * Gets the trigger settings
     *
     * @return the trigger settings
     */
    public final TriggerSettings getTriggerSettings() {
        // Null after a copy, or when the constructor was given null.
        return triggerSettings;
    }

    /**
     * Sets the trigger settings
     *
     * @param triggerSettings the new trigger settings
     */
    public final void setTriggerSettings(final TriggerSettings triggerSettings) {
        this.triggerSettings = triggerSettings;
    }

    /**
     * Gets the capture settings
     *
     * @return the capture settings
     */
    public final CaptureSettings getCaptureSettings() {
        // Null after a copy, or when the constructor was given null.
        return captureSettings;
    }

    /**
     * Sets the capture settings
     *
     * @param captureSettings the new capture settings
     */
    public final void setCaptureSettings(final CaptureSettings captureSettings) {
        this.captureSettings = captureSettings;
    }

    /**
     * Gets the instrumentation settings
     *
     * @return the Instrumentation Settings
     */
    public InstrumentationSettings getInstrumentationSettings() {
        // Null when built with the constructor without instrumentation settings, or after a copy.
        return instrumentationSettings;
    }

    /**
     * Sets the Instrumentation Settings
     *
     * @param instrumentationSettings the new Instrumentation Settings
     */
    public void setInstrumentationSettings(InstrumentationSettings instrumentationSettings) {
        this.instrumentationSettings = instrumentationSettings;
    }

    /**
     * Gets the unitString.
     *
     * @return the unitString
     */
    public String getUnitString() {
        // Null if none was given. Copies share the same string.
        return unitString;
    }

    /**
     * Sets the unitString.
     *
     * @param unitString the unitString to set
     */
    public void setUnitString(final String unitString) {
        this.unitString = unitString;
    }
}
