package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

import com.melbevan.fdt.hmi.turbovane.charger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.units.service.UnitConverter;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.xyplot.ExtendedCommandPlotDataPoint;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * Base for containers that build and feed plot series for HMI signals, using per-signal live
 * display configurations.
 */
public abstract class CommonWidgetContainer extends Composite {

    /**
     * Width of the plot time axis. 30,000,000 microseconds is 30 seconds, so series span -30 s to
     * 0.
     */
    protected static final double TIME_AXIS_RANGE_MICRO_SECONDS = 30000000;
    /**
     * Theme engine used.
     */
    private final ThemeEngine themeEngine;
    /**
     * Null until it is set, or until getConfig fills it from the current live display
     * configuration.
     */
    private Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations = null;

    public CommonWidgetContainer(Composite parent, int style) {
        super(parent, style);
        themeEngine = ThemeEngine.getInstance();
    }

    /**
     * Set the Signal Configurations.
     * 
     * @param signalConfigurations the Signal Configurations.
     */
    public void setSignalConfigurations(Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations) {
        this.signalConfigurations = signalConfigurations;
    }

    /**
     * Look up the live display configuration for a signal.
     * 
     * Once the mdlid has been found, the address information must match that in the measurement signal. If
     * it does not match, then the search must continue until the mdlid and address match.
     * 
     * @param hmiSignal the Signal
     * @return the Signal Configuration.
     */
    protected SignalLiveDisplayConfiguration getConfig(HmiSignal hmiSignal) {
        // First see if we have a signal configuration.
        SignalLiveDisplayConfiguration signalLiveDisplayConfiguration = null;
        // With no configurations set, the current live display configuration is used and kept in
        // the field, so later calls skip this lookup.
        if (signalConfigurations == null) {

            // Fall back to the current live display configuration.
            LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
            if (ldConfig != null) {
                signalConfigurations = new HashMap<Signal, SignalLiveDisplayConfiguration>();
                // The map returned here replaces the one created above. It may be null, in which
                // case the search below is skipped and null is returned.
                signalConfigurations = ldConfig.getSignalLiveDisplayConfigurations();
            }
        }
        if (signalConfigurations != null) {
            // Get the MDL Item.
            MDLItem hmiMdlItem = hmiSignal.getMDLItem();

            // Get the Signal node address.
            int hmiNodeAddress = hmiMdlItem.getNodeAddress();

            // Only VCMM keys with the same MDL id count. A key on the same probe channel is
            // returned at once. A key at the same node address is remembered and the search goes
            // on, with the last such key winning.
            for (Map.Entry<Signal, SignalLiveDisplayConfiguration> e : signalConfigurations.entrySet()) {
                Signal signalKey = e.getKey();
                if ("VCMM".equalsIgnoreCase(signalKey.getSpec())
                        && hmiMdlItem.getMdlId() == signalKey.getMdlId()) {

                    // we found the spec and mdl id
                    int signalKeyNodeAddress = signalKey.getNodeAddress();

                    // if the nodeaddress is exactly what we want (unlikely but possible)
                    if (MeasurementHelper.getChannelFromProbeNodeAddress(hmiNodeAddress) == MeasurementHelper
                            .getChannelFromProbeNodeAddress(signalKeyNodeAddress)) {
                        // we found the exact signal
                        signalLiveDisplayConfiguration = e.getValue();
                        return signalLiveDisplayConfiguration;

                    } else if (MeasurementHelper.sameNodeAddress(hmiNodeAddress, signalKeyNodeAddress)) {
                        // signal is at least in the right location
                        // keep looking for the right signal
                        signalLiveDisplayConfiguration = e.getValue();

                    }
                } else {
                    continue;
                }
            }
            // Without a remembered same-node match, the entry stored for the diagnostic signal
            // itself is tried, which may be null.
            if (signalLiveDisplayConfiguration == null) {    
                // use the default config from the Vcmm (set externally). this is only for VCMM as nodeaddress (ECU)
                // is important
                signalLiveDisplayConfiguration = signalConfigurations.get(hmiSignal.getDiagnosticSignal());
            }
            if (signalLiveDisplayConfiguration == null) {
                // try using the diagnostic signal without the node address
                signalLiveDisplayConfiguration = signalConfigurations.get(hmiSignal.getDiagnosticSignal());
            }
            // Last resort: match on spec, MDL id and signal id, ignoring the node address.
            if (signalLiveDisplayConfiguration == null) {
                // Try to find the signal configuration that matches all parts of the diagnostic signal except
                // for any potential nodeaddress mismatch (VCMM=CDHD).
                signalLiveDisplayConfiguration = getsignalLiveDisplayConfiguration(signalConfigurations,
                        hmiSignal.getDiagnosticSignal());
            }

            // May be null
        }
        return signalLiveDisplayConfiguration;
    }

    /**
     * Get the Signal Live Display Configuration for a Signal.
     * 
     * Try to find the signal configuration that matches all parts of the diagnosticSignal except for any
     * potential nodeaddress mismatch (VCMM=CDHD).
     * 
     * @param signalConfigurations the Signal Configurations to search.
     * @param signal the Signal.
     * @return the Live Display Configuration for the Signal or null when it is not found.
     */
    private SignalLiveDisplayConfiguration getsignalLiveDisplayConfiguration(
            Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations, Signal signal) {
        for (Map.Entry<Signal, SignalLiveDisplayConfiguration> signalConfiguration : signalConfigurations
                .entrySet()) {
            Signal signalKey = signalConfiguration.getKey();
            // Spec and signal id compare case-insensitively, and the first match in map iteration
            // order wins. The signal's spec and signal id must not be null.
            if (signal.getSpec().equalsIgnoreCase(signalKey.getSpec())
                    && signal.getMdlId() == (signalKey.getMdlId())
                    && signal.getSignalId().equalsIgnoreCase(signalKey.getSignalId())) {
                return signalConfiguration.getValue();
            }
        }
        return null;
    }

    /**
     * @param hmiSignal the Signal.
     * @return the XyPlotSeries for a Signal.
     */
    public XyPlotSeries createSeries(HmiSignal hmiSignal) {
        // config may be null, and the series is then built from the signal's defaults only.
        SignalLiveDisplayConfiguration config = getConfig(hmiSignal);

        double xMax = 0.0;
        // The x axis runs from 30 s ago to now, in microseconds.
        double xMin = -TIME_AXIS_RANGE_MICRO_SECONDS;
        // The y bounds are the signal's default display range, converted from MDX to user units.
        double yMin = hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeLow());
        double yMax = hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeHigh());

        String title = hmiSignal.getAcronym();
        String description = hmiSignal.getDescription();
        XyPlotSeries xyPlotSeries = new XyPlotSeries(title, description, title, xMin, xMax, yMin, yMax, true);

        // Set the axis converters.
        xyPlotSeries.setXAxisInformationProvider(new XAxisInformationProvider());
        xyPlotSeries.setYAxisInformationProvider(new YAxisInformationProvider(hmiSignal));

        xyPlotSeries.bind(hmiSignal.getAppVariable());

        // Drop handling reads the signal back under the HmiSignal class name. The same object is
        // also stored under the UnitConverter class name.
        xyPlotSeries.setCustomData(HmiSignal.class.getName(), hmiSignal);

        xyPlotSeries.setCustomData(UnitConverter.class.getName(), hmiSignal);

        // Is it a static signal?
        if (hmiSignal instanceof HmiStaticSignal) {
            // Static signals are drawn orange and carry their signal id and static type.
            xyPlotSeries.setPreferredColor(themeEngine.getColor(ThemeColor.ORANGE));
            xyPlotSeries.setstaticSignalData(hmiSignal.getSignalID(),
                    ((HmiStaticSignal) hmiSignal).getType());
        }

        // A found configuration writes its display range, trigger settings and fill or line plot
        // type onto the signal, and sets the plot type on the series too.
        if (config != null) {
            hmiSignal.setDisplayRangeLow(config.getMinRange());
            hmiSignal.setDisplayRangeHigh(config.getMaxRange());

            double upperLimit = config.getUpperLimit();
            double lowererLimit = config.getLowerLimit();

            hmiSignal.setTriggerSettings(upperLimit, lowererLimit, config.getTriggerType(), config.isAutoCapture(), config.isBeepFlag(), config.isTransition(),
                    config.getSelectedState(), config.isStateNotEqualTo());
            xyPlotSeries.setPlotType(config.isFilled() ? XyPlotSeries.PlotType.FILL : XyPlotSeries.PlotType.LINE);
            hmiSignal.setPlotType(config.isFilled() ? XyPlotSeries.PlotType.FILL : XyPlotSeries.PlotType.LINE);
        }

        return xyPlotSeries;

    }

    /**
     * Create a data point for the signal's current value and add it to the series.
     */
    public void createExtendedCommandedPlotDataPoint(XyPlotSeries xyPlotSeries, HmiSignal signal) {

        // The point is time-stamped from the signal and flagged as commanded while the signal is
        // under IO control.
        double value = getSignalValue(xyPlotSeries, signal);
        long timestampMicroSeconds = signal.getTimestampMicroSeconds();

        ExtendedCommandPlotDataPoint extendedCommandPlotDataPoint = new ExtendedCommandPlotDataPoint(
                timestampMicroSeconds, value);
        extendedCommandPlotDataPoint.setCommanded(signal.isIoControlled());
        extendedCommandPlotDataPoint.setSignalId(signal.getSignalID());
        xyPlotSeries.refreshSeries(extendedCommandPlotDataPoint);

    }

    /**
     * Get the Value.
     * 
     * @param xyPlotSeries the XyPlotSeries
     * @param signal the HmiSignal.
     * @return the signal value, or 0 for unsupported variable types.
     */
    private double getSignalValue(XyPlotSeries xyPlotSeries, HmiSignal signal) {
        Variable variable = signal.getAppVariable();
        double value = 0.0;
        // The type is tested on the series' variable but the cast uses the signal's variable, so
        // both must be the same type or the cast fails. Any other type yields 0.
        if (xyPlotSeries.getVariable() instanceof FloatVariable) {
            FloatVariable floatVariable = (FloatVariable) variable;
            value = (floatVariable).getValue();

        } else if (xyPlotSeries.getVariable() instanceof StateVariable) {
            StateVariable stateVar = (StateVariable) variable;
            value = (stateVar).getValue();
        }
        return value;
    }

    public abstract void updateWidgetsView();

    public abstract void updateWidgetData(HmiSignal signal);
}
