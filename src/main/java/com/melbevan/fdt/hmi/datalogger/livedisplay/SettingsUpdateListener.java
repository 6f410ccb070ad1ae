package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.otx.services.vehicle.model.DlcSettingsConfig;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

/**
 * SettingsUpdateListener
 */
public interface SettingsUpdateListener {

    /**
     * To be invoked when the Y-Range buttons are used to alter the plot range
     * 
     * @param rangeHigh the Plot's YMax value
     * @param rangeLow the Plot's YMin value
     */
    void updateYRange(final double rangeHigh, final double rangeLow);

    /** To be invoked when either the trigger checkbox, the high/low trigger values
     * are altered, or the RangeLimits type buttons are used to alter the range type
     * 
     * @param trHigh the high trigger limit
     * @param trLow the low trigger limit
     * @param rangeType the range limits type
     * @param trEnable status of the key trigger with the selected key
     * @param inCycle in cycle status of the key trigger with the selected key
     * @param edgeTrigger is key-trigger in "edge" mode
     * @param preTriggerDuration the pre-trigger duration value
     * @param triggerChanged Change key trigger
     */
    void updateTriggers(final double trHigh, final double trLow, final RangeLimitsType rangeType, final boolean trEnable,
            final boolean inCycle, final boolean edgeTrigger, final int preTriggerDuration, final boolean triggerChanged);

    /**
     * To be invoked when either the base or multiple replay plot selection are altered
     * 
     * @param multiReplayEnabled is multiple replay plot selection enabled
     * @param plotSelectionType the plot selection type
     */
    void updatePlotType(final boolean multiReplayEnabled, final PlotSelectionType plotSelectionType);

    /**
     * To be invoked when either the capture sampling interval or capture duration values are altered
     * 
     * @param duration the capture duration
     * @param samplingInterval the capture sampling interval
     */
    void updateCaptureSettings(final int duration, final int samplingInterval);
    
    /**
     * To be invoked when previous duration text selection
     * 
     * @param preTriggerDuration the pre-trigger duration
     */
    void setPreviousDurationSelection(int preTriggerDuration);

    /**
     * To be invoked when either the Samping Interval or Event counter or Digital Signal name value is altered
     *
     * @param edgeTimeSampleInMilliSec the capture edge time in milliseconds
     * @param eventCounterWraparound Event counter maximum value
     * @param eventCounterMargin     Event counter margin
     * @param digitalSignalName      Digital Signal Name
     * @param bitOrder               Bit Order
     * @param dlcSettings            Dlc Settings
     */
    void updateInstrumentationSettings(final double edgeTimeSampleInMilliSec, final long eventCounterWraparound,
                                       final long eventCounterMargin, final String digitalSignalName,
                                       final int bitOrder, DlcSettingsConfig dlcSettings);

}
