package com.melbevan.otx.services.vehicle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;

/**
 * How a signal is shown live and, for a measured signal, how its channel is set up.
 */
public class SignalLiveDisplayConfiguration {

    private InstrumentationSettingsConfiguration instrumentationConfiguration;

    private WidgetType widgetType;
    private int order;
    private int areaHeight;
    private double minRange;
    private double maxRange;
    private boolean filled;
    private RangeLimitsType triggerType;
    private double lowerLimit;
    private double upperLimit;
    private boolean autoCapture;
    private boolean beepFlag;
    private boolean transition;
    private int selectedState;
    private boolean stateNotEqualTo;
    private int triggerId;
    private Units mdxUnit;
    private transient Converter<?> converter;

    /** For the JSON reader. */
    public SignalLiveDisplayConfiguration() {
    }

    /**
     * A signal's widget, place and range, and its trigger: a range of {@code triggerType} between
     * the limits (in MDX units), or, for a state signal, {@code selectedState} (or any other state
     * when {@code stateNotEqualTo}); {@code transition} fires on entering the range only.
     */
    public SignalLiveDisplayConfiguration(WidgetType widgetType, int order, int areaHeight, double minRange,
            double maxRange, boolean filled, RangeLimitsType triggerType, double lowerLimit, double upperLimit,
            boolean transition, int selectedState, boolean stateNotEqualTo,
            InstrumentationSettingsConfiguration instrumentationConfiguration, Units mdxUnit, Converter<?> converter) {
        this.widgetType = widgetType;
        this.order = order;
        this.areaHeight = areaHeight;
        this.minRange = minRange;
        this.maxRange = maxRange;
        this.filled = filled;
        this.triggerType = triggerType;
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        this.transition = transition;
        this.selectedState = selectedState;
        this.stateNotEqualTo = stateNotEqualTo;
        this.instrumentationConfiguration = instrumentationConfiguration;
        this.mdxUnit = mdxUnit;
        this.converter = converter;
    }

    /**
     * The layout of a played-back recording laid over its recorded trigger and capture settings.
     * The file-manager flag and the number of configured signals only tell where the call came
     * from; they are not kept.
     */
    public SignalLiveDisplayConfiguration(WidgetType widgetType, int order, int areaHeight, double minRange,
            double maxRange, RangeLimitsType triggerType, double lowerLimit, double upperLimit, boolean autoCapture,
            boolean beepFlag, boolean transition, boolean useFileManager, int selectedState, boolean stateNotEqualTo,
            InstrumentationSettingsConfiguration instrumentationConfiguration, int signalCount, Units mdxUnit,
            Converter<?> converter) {
        this(widgetType, order, areaHeight, minRange, maxRange, false, triggerType, lowerLimit, upperLimit,
                transition, selectedState, stateNotEqualTo, instrumentationConfiguration, mdxUnit, converter);
        this.autoCapture = autoCapture;
        this.beepFlag = beepFlag;
    }

    public InstrumentationSettingsConfiguration getInstrumentationConfiguration() {
        return instrumentationConfiguration;
    }

    public void setInstrumentationConfiguration(InstrumentationSettingsConfiguration instrumentationConfiguration) {
        this.instrumentationConfiguration = instrumentationConfiguration;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public int getOrder() {
        return order;
    }

    public int getAreaHeight() {
        return areaHeight;
    }

    public double getMinRange() {
        return minRange;
    }

    public double getMaxRange() {
        return maxRange;
    }

    public boolean isFilled() {
        return filled;
    }

    public RangeLimitsType getTriggerType() {
        return triggerType;
    }

    public double getLowerLimit() {
        return lowerLimit;
    }

    public double getUpperLimit() {
        return upperLimit;
    }

    public boolean isAutoCapture() {
        return autoCapture;
    }

    public void setAutoCapture(boolean autoCapture) {
        this.autoCapture = autoCapture;
    }

    public boolean isBeepFlag() {
        return beepFlag;
    }

    public boolean isTransition() {
        return transition;
    }

    public int getSelectedState() {
        return selectedState;
    }

    public boolean isStateNotEqualTo() {
        return stateNotEqualTo;
    }

    public int getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(int triggerId) {
        this.triggerId = triggerId;
    }

    public Units getMdxUnit() {
        return mdxUnit;
    }

    /** The converter of the signal's raw values; not stored with the configuration. */
    @JsonIgnore
    public Converter<?> getConverter() {
        return converter;
    }

    public void setConverter(Converter<?> converter) {
        this.converter = converter;
    }
}
