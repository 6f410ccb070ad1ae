package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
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
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * Parent class for the Widget Containers. It has common methods used by all widget containers
 * classes.
 */
public abstract class CommonWidgetContainer extends Composite {
	/**
	 * Width of the visible time window: 15.0E6 microseconds is 15 seconds, so series span
	 * -15,000,000 to 0.
	 */
	protected static final double TIME_AXIS_RANGE_MICRO_SECONDS = 15.0E6; // 15 seconds
	
	/**
	 * Null means not loaded yet; getConfig then loads the map from the current live display
	 * configuration.
	 */
	private Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations = null;
	
	public CommonWidgetContainer(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Sets the signal configurations for this widget container
	 *
	 * @param signalConfigurations the signalConfigurations to set
	 */
	public void setSignalConfigurations(Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations) {
	    // Passing null makes the next getConfig load the map again from LiveDisplaySignalConfig.
	    this.signalConfigurations = signalConfigurations;
	}

	/**
	 * Find the live display configuration for a given signal.
	 *
	 * @param hmiSignal
	 * @return the live display configuration for the given signal
	 */
	protected SignalLiveDisplayConfiguration getConfig(HmiSignal hmiSignal) {
	    SignalLiveDisplayConfiguration signalLiveDisplayConfiguration = null;

	    // If there is no current live display configuration, the map stays null and the method
	    // returns null. The load is tried again on the next call.
	    if (signalConfigurations == null) {
	        LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
	        if (ldConfig != null) {
	            signalConfigurations = new HashMap<Signal, SignalLiveDisplayConfiguration>();
	            signalConfigurations = ldConfig.getSignalLiveDisplayConfigurations();
	        }
	    }

	    if (signalConfigurations != null) {
            MDLItem hmiMdlItem = hmiSignal.getMDLItem();
            // Requires hmiSignal to have a non-null MDL item.
            int hmiNodeAddress = hmiMdlItem.getNodeAddress();

	        for (Map.Entry<Signal, SignalLiveDisplayConfiguration> e : signalConfigurations.entrySet()) {
                Signal signalKey = e.getKey();

                // Only VCMM entries (case-insensitive) with the same MDL id as the signal are
                // matched by node address.
                if ("VCMM".equalsIgnoreCase(signalKey.getSpec()) && (hmiMdlItem.getMdlId() == signalKey.getMdlId())) {
                    final int signalKeyNodeAddress = signalKey.getNodeAddress();

                    // A match on the same probe channel returns immediately. A same-node-address
                    // match is only remembered: a later channel match still overrides it, and
                    // among several node matches the last one seen is kept.
                    if (MeasurementHelper.getChannelFromProbeNodeAddress(hmiNodeAddress)
                            == MeasurementHelper.getChannelFromProbeNodeAddress(signalKeyNodeAddress)) {
                        signalLiveDisplayConfiguration = e.getValue();
                        return signalLiveDisplayConfiguration;
                    } else if (MeasurementHelper.sameNodeAddress(hmiNodeAddress, signalKeyNodeAddress)) {
                        signalLiveDisplayConfiguration = e.getValue();
                    }
                }
            }

            if (signalLiveDisplayConfiguration == null) {
                signalLiveDisplayConfiguration = signalConfigurations.get(hmiSignal.getDiagnosticSignal());
            }

	        // Look for diagnostic signal
	        if (signalLiveDisplayConfiguration == null) {
	            // Falls back to a direct key lookup, which relies on Signal's equals and hashCode.
	            signalLiveDisplayConfiguration = signalConfigurations.get(hmiSignal.getDiagnosticSignal());
	        }

	        // If we don't have a match on diagnostic signal try compare by spec, mdlId, and signalId
	        if (signalLiveDisplayConfiguration == null) {
	            // Last resort: spec and signal id compared case-insensitively and MDL id exactly.
	            // Returns the first match in map iteration order, or null if none matches.
	            signalLiveDisplayConfiguration = getsignalLiveDisplayConfiguration(signalConfigurations,
	                    hmiSignal.getDiagnosticSignal());
	        }
	    }
	    return signalLiveDisplayConfiguration;
	}

	/**
	 * The given signal's spec and signal id must be non-null. A key whose spec or signal id is
	 * null never matches, because equalsIgnoreCase(null) returns false.
	 */
	private SignalLiveDisplayConfiguration getsignalLiveDisplayConfiguration(Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations,
	        Signal signal) {
	    for (Map.Entry<Signal, SignalLiveDisplayConfiguration> signalConfiguration : signalConfigurations.entrySet()) {
	        Signal signalKey = signalConfiguration.getKey();

	        if (signal.getSpec().equalsIgnoreCase(signalKey.getSpec())
	                && (signal.getMdlId() == signalKey.getMdlId())
	                && signal.getSignalId().equalsIgnoreCase(signalKey.getSignalId())) {
	            return signalConfiguration.getValue();
	        }
	    }

	    return null;
	}

	/**
	 * Creates and returns an XY plot series for a given signal.
	 *
	 * @param hmiSignal
	 * @return The series.
	 */
	public XyPlotSeries createSeries(HmiSignal hmiSignal) {
        // The X axis covers the last 15 seconds: -15,000,000 µs up to 0.
        double xMax = 0.0;
        double xMin = -TIME_AXIS_RANGE_MICRO_SECONDS;

        // The configuration is looked up here but applied only after the series has been built.
        SignalLiveDisplayConfiguration config = getConfig(hmiSignal);

        // Default range limits are stored in MDX units and converted to user units for the Y axis.
        // A configured range below is set on the signal after the series has already received
        // these values.
        double yMin = hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeLow());
        double yMax = hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeHigh());


        String title = hmiSignal.getAcronym();
        String description = hmiSignal.getDescription();

        final XyPlotSeries xyPlotSeries = new XyPlotSeries(title, description, title, xMin, xMax, yMin, yMax, true);
        xyPlotSeries.setXAxisInformationProvider(new XAxisInformationProvider());
        xyPlotSeries.setYAxisInformationProvider(new YAxisInformationProvider(hmiSignal));
        xyPlotSeries.bind(hmiSignal.getAppVariable());
        xyPlotSeries.setCustomData(HmiSignal.class.getName(), hmiSignal);
        // The same signal object is stored under both the HmiSignal and the UnitConverter key.
        xyPlotSeries.setCustomData(UnitConverter.class.getName(), hmiSignal);

		// Static signals are drawn in the default theme's orange and tagged with their signal id
		// and static type.
		if (hmiSignal instanceof HmiStaticSignal) {
			final Theme theme = ThemeFactory.getDefaultTheme();
			xyPlotSeries.setPreferredColor(theme.getColor(ThemeItem.ORANGE_COLOR));
			xyPlotSeries.setstaticSignalData(hmiSignal.getSignalID(), ((HmiStaticSignal) hmiSignal).getType());
		}

        if (config != null) {
            // Set our RangeHigh and RangeLow from the configuration
            hmiSignal.setDisplayRangeLow(config.getMinRange());
            hmiSignal.setDisplayRangeHigh(config.getMaxRange());
            // Set our TriggerConditions from the configuration
            final double upperLimit = config.getUpperLimit();
            final double lowererLimit = config.getLowerLimit();

            hmiSignal.setTriggerSettings(upperLimit, lowererLimit, config.getTriggerType(), config.isAutoCapture(), config.isBeepFlag(),
            		config.isTransition(), config.getSelectedState(), config.isStateNotEqualTo());
            // Series and signal receive the same plot type: FILL when the configuration is filled,
            // otherwise LINE.
            xyPlotSeries.setPlotType(config.isFilled() ? XyPlotSeries.PlotType.FILL : XyPlotSeries.PlotType.LINE);
            hmiSignal.setPlotType(config.isFilled() ? XyPlotSeries.PlotType.FILL : XyPlotSeries.PlotType.LINE);
        }

        return xyPlotSeries;
	}


	/**
	 * Creates a (X-Time) data point for a given XY series (the Y value is based on the signal value).
	 *
	 * @param xyPlotSeries
	 * @param signal
	 *                	The signal from which the y-value will be obtained.
	 */
	public void createExtendedCommandedPlotDataPoint(XyPlotSeries xyPlotSeries, HmiSignal signal) {
        double value = getSignalValue(xyPlotSeries, signal);
        // Timestamp in microseconds, the same unit as the time axis range.
        long timestampMicroSeconds = signal.getTimestampMicroSeconds();
        ExtendedCommandPlotDataPoint extendedCommandPlotDataPoint = new ExtendedCommandPlotDataPoint(timestampMicroSeconds, value);
        extendedCommandPlotDataPoint.setCommanded(signal.isIoControlled());
        extendedCommandPlotDataPoint.setSignalId(signal.getSignalID());
        xyPlotSeries.refreshSeries(extendedCommandPlotDataPoint);
	}

    /**
     * Helper method to obtain the signal value.
     *
     * @param xyPlotSeries
     * @param signal
     * @return The value of the signal.
     */
    private double getSignalValue(XyPlotSeries xyPlotSeries, HmiSignal signal) {
        Variable variable = signal.getAppVariable();

        // Stays 0 when the series variable is neither a FloatVariable nor a StateVariable.
        double value = 0;
        if (xyPlotSeries.getVariable() instanceof FloatVariable) {
            FloatVariable floatVariable = (FloatVariable) variable;
            value = floatVariable.getValue();
        } else if (xyPlotSeries.getVariable() instanceof StateVariable) {
            StateVariable stateVar = (StateVariable) variable;
            value = stateVar.getValue();
        }
        return value;
    }

	/**
	 * Updates the widget data based on the signal.
	 *
	 * @param hmiSignal
	 */
	public abstract void updateWidgetData(HmiSignal hmiSignal);

	/**
	 * Notifies the widget view that the data has been updated and and is ready for a view refresh (repaint).
	 */
	public abstract void updateWidgetsView();


	/**
     * Called when the TriggerUpdateEvent is inserted into the buffer.
     *
     * @param hmiSignal : Implemented by each widget container for individual processing.
     * @param timestampMicroSeconds
     */
	public abstract void updateWidgetDataMetaDataEvent(HmiSignal hmiSignal, long timestampMicroSeconds);

	 /**
     * Getter method which returns the list of XY plot series for all the signals added to containers.
     */
    public abstract List<XyPlotSeries> getXyPlotSeriesList();
}
