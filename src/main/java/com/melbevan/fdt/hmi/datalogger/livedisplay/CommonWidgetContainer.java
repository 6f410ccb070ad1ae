package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.time.TimeConverter;
import com.melbevan.fdt.hmi.core.units.service.UnitConverter;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.MonitorUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.xyplot.DataBuffer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.ExtendedCommandPlotDataPoint;
import com.melbevan.fdt.hmi.core.widgets.xyplot.HighResolutionDataBuffer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.SignalsInCommandedMode;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.DownSamplingDataBuffer;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.LiveDisplayMeasurementModuleDataBuffer;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.services.deviceselection.vcmm.MmProbeItem;
import com.melbevan.fdt.services.deviceselection.vcmm.ProbeId;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.eclipse.swt.widgets.Composite;

/**
 * Parent container for the widget types.
 * Manages the various collections of widgets.
 */
public abstract class CommonWidgetContainer extends Composite {

	/**
	 * The time axis will display this range with initial zoom/pan of 0.0 for a
	 * stream that has just started
	 */
	protected static final double TIME_AXIS_RANGE_MICRO_SECONDS = 15000000.0;

	protected static final int MAX_HEADER_LENGTH = 10;
	protected static final String ELLIPSIS = "...";

	/**
	 * Null means not loaded yet. Setting it to null makes getConfig reload from the current live
	 * display configuration.
	 */
	private Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations = null;

	/**
	 * Just to flag of the current screen is showing playback data
	 */
	private boolean playback;

	/**
	 * Null until setZoomRanges is called.
	 */
	private ZoomRanges zoomRanges = null;
	protected int widestMonitorWidth;
	/**
	 * Stays 0 until a recording start is set.
	 */
	protected long recordingStartTimestamp = 0L;

	/**
	 * Whether the pvt filter is active
	 */
	private boolean pvtFilter = false;

	/**
	 * Construct the widget container
	 * 
	 * @param parent
	 *            the parent
	 * @param style
	 *            the style
	 * @param playback
	 *            whether displaying playback data
	 */
	public CommonWidgetContainer(final Composite parent, final int style, final boolean playback) {
		super(parent, style);
		this.playback = playback;
		// The width is captured once, at construction, and later buffers are sized with this
		// value.
		widestMonitorWidth = MonitorUtils.getWidestMonitorWidth();
	}

	public void setSignalConfigurations(final Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations) {
		this.signalConfigurations = signalConfigurations;
	}

	public boolean isPlayback() {
		return playback;
	}

	/**
	 * @return the zoomRanges
	 */
	public ZoomRanges getZoomRanges() {
		return zoomRanges;
	}

	/**
	 * @param zoomRanges
	 *            the zoomRanges to set
	 */
	public void setZoomRanges(final ZoomRanges zoomRanges) {
		this.zoomRanges = zoomRanges;
	}

	/**
	 * The configuration map is loaded lazily from the current live display configuration on the
	 * first call and cached. If none is available it stays null, this returns null, and the load
	 * is retried on the next call. When a map exists, the signal must have an MDL item.
	 */
	protected SignalLiveDisplayConfiguration getConfig(final HmiSignal hmiSignal) {
		SignalLiveDisplayConfiguration signalLiveDisplayConfiguration = null;
		if (signalConfigurations == null) {
			LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
			if (ldConfig != null) {
				signalConfigurations = new HashMap<>();
				signalConfigurations = ldConfig.getSignalLiveDisplayConfigurations();
			}
		}
		if (signalConfigurations != null) {
			final MDLItem hmiMdlItem = hmiSignal.getMDLItem();
			final int hmiNodeAddress = hmiMdlItem.getNodeAddress();
			// Only keys whose spec is VCMM (any case) and whose MDL id equals the signal's are
			// considered here. A key on the same channel is returned at once. A key that only
			// shares the node address is remembered, and a later such key overwrites an earlier
			// one.
			for (final Map.Entry<Signal, SignalLiveDisplayConfiguration> e : signalConfigurations.entrySet()) {
				final Signal signalKey = e.getKey();
				// Special rule for VMM so that the signal id that the producer
				// asks for can be matched to the one that the VMM produces
				if ("VCMM".equalsIgnoreCase(signalKey.getSpec())) {
					if (hmiMdlItem.getMdlId() == signalKey.getMdlId()) {
						final int signalKeyNodeAddress = signalKey.getNodeAddress();
						// First test if the channel matches
						if (MeasurementHelper.getChannelFromProbeNodeAddress(
								hmiNodeAddress) == MeasurementHelper.getChannelFromProbeNodeAddress(
										signalKeyNodeAddress)) {
							signalLiveDisplayConfiguration = e.getValue();
							return signalLiveDisplayConfiguration;
						}
						// if not, as a fallback, match as close as possible
						// the node address
						if (MeasurementHelper.sameNodeAddress(hmiNodeAddress, signalKeyNodeAddress)) {
							signalLiveDisplayConfiguration = e.getValue();
						}
					}
				}
			}
			// Without a node address match, the map's entry for the diagnostic signal is tried,
			// which may be null, and then the equals-based fallback below still runs.
			if (signalLiveDisplayConfiguration == null) {
				/*
				 * Without a node address match, use the configuration of the
				 * DiagnosticSignal of this VMM signal
				 */
				signalLiveDisplayConfiguration = signalConfigurations.get(hmiSignal.getDiagnosticSignal());
			}
			if (signalLiveDisplayConfiguration == null) {
				/*
				 * Recording has the diagnosticSignal instead of the VMM signal
				 */
				signalLiveDisplayConfiguration = signalConfigurations.get(hmiSignal.getDiagnosticSignal());
			}
			if (signalLiveDisplayConfiguration == null) {
				/*
				 * Fallback: match spec, MDL id and signal id using equals
				 * instead of the map lookup
				 */
				signalLiveDisplayConfiguration = this.getsignalLiveDisplayConfiguration(signalConfigurations,
						hmiSignal.getDiagnosticSignal());
			}
		}
		return signalLiveDisplayConfiguration;
	}

	/**
	 * Helper method to get the SignalLiveDisplayConfiguration from the configurations using equals
	 * @param signalConfigurations the map to search in
	 * @param signal  the signal to use in the search
	 * @return the configuration of the signal, or null if none matches
	 */
	private SignalLiveDisplayConfiguration getsignalLiveDisplayConfiguration(
			final Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations, final Signal signal) {
		SignalLiveDisplayConfiguration foundSignalConfPlot = null;
		for (final Map.Entry<Signal, SignalLiveDisplayConfiguration> signalConfiguration : signalConfigurations
				.entrySet()) {
			final Signal signalKey = signalConfiguration.getKey();
			// Spec and signal id are compared ignoring case, and the MDL id exactly. The first
			// matching entry wins, so with several matches the result depends on the map's
			// iteration order. The searched signal's spec and signal id must be non-null.
			if ((signal.getSpec().equalsIgnoreCase(signalKey.getSpec())) && (signal.getMdlId() == signalKey.getMdlId())
					&& signal.getSignalId().equalsIgnoreCase(signalKey.getSignalId())) {
				/*
				 * A configuration was found with the same Signal key
				 * values So return it
				 */
				foundSignalConfPlot = signalConfiguration.getValue();
				break;
			}
		}
		return foundSignalConfPlot;
	}

	/**
	 * Helper method to create the XyPlotSeries from the SignalLiveDisplayConfiguration
	 * 
	 * @param hmiSignal
	 * @param playbackDurationSec
	 *            when live, the value of the trigger window duration
	 * @param preTriggerTimeSec
	 *            the time before the trigger in seconds
	 * @return the created XyPlotSeries
	 */
	public XyPlotSeries createSeries(final HmiSignal hmiSignal, final int playbackDurationSec,
			final int preTriggerTimeSec) {
		final SignalLiveDisplayConfiguration config = getConfig(hmiSignal);

		double xMax;
		double xMin;
		if (this.playback) {
			// Playback spans from the pre-trigger time to the end of the window. For example, a 20
			// s window with 5 s pre-trigger gives xMin = -5,000,000 us and xMax = 15,000,000 us.
			xMax = TimeConverter.secondsToMicroSeconds(playbackDurationSec - preTriggerTimeSec);
			xMin = TimeConverter.secondsToMicroSeconds(-preTriggerTimeSec);
		} else {
			xMax = 0;
			// Live data shows the last 15 s ending at 0, the same span as
			// TIME_AXIS_RANGE_MICRO_SECONDS.
			xMin = -1.5e7d;
		}

		// Y range precedence, lowest to highest: the default display range, then the VMM display
		// range, then the stored configuration. Every source is converted from MDX to user units.
		double yMin = hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeLow());
		double yMax = hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDefaultDisplayRangeHigh());

		if (hmiSignal instanceof VMMSignal) {
			yMin = hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDisplayRangeLow());
			yMax = hmiSignal.convertValueMdxToUserUnits(hmiSignal.getDisplayRangeHigh());
		}
		if (config != null) {
			yMin = hmiSignal.convertValueMdxToUserUnits(config.getMinRange());
			yMax = hmiSignal.convertValueMdxToUserUnits(config.getMaxRange());
		}

		String title;
		if (hmiSignal instanceof VMMSignal) {
			final VMMSignal vmmSignal = (VMMSignal) hmiSignal;
			title = "Ch" + vmmSignal.getChannelNumber() + "- " + vmmSignal.getMDLItem().getSignalId();
		} else {
			title = hmiSignal.getAcronym();
		}

		String description;
		if (hmiSignal instanceof VMMSignal) {
			description = hmiSignal.getMeasurementSignalUserDescription();
		} else {
			description = hmiSignal.getDescription();
		}

		final XyPlotSeries xyPlotSeries;

		if (hmiSignal.getAppVariable() instanceof StateVariable) {
			final StateVariable stateVar = (StateVariable) hmiSignal.getAppVariable();
			// The casts truncate the range, and by default the increment is the whole span. When
			// the variable has states, the axis runs from the first to the last state key and the
			// increment is the number of states. For example, keys 0, 1 and 3 give 0..3 with
			// increment 3.
			int yFirst = (int) yMin;
			int yLast = (int) yMax;
			int yInc = yLast - yFirst;

			final TreeMap<Integer, ConverterState> map = stateVar.getStates();
			if (map != null && !map.isEmpty()) {
				yFirst = map.firstKey();
				yLast = map.lastKey();
				yInc = map.size();
			}
			xyPlotSeries = new XyPlotSeries(title, description, title, xMin, xMax, yFirst, yLast, yInc);

		} else {
			xyPlotSeries = new XyPlotSeries(title, description, title, xMin, xMax, yMin, yMax, true);
		}

		xyPlotSeries.setXAxisInformationProvider(new XAxisInformationProvider());
		xyPlotSeries.setYAxisInformationProvider(new YAxisInformationProvider(hmiSignal));
		xyPlotSeries.bind(hmiSignal.getAppVariable());

		// Keep the signal with the series, keyed by class name
		xyPlotSeries.setCustomData(HmiSignal.class.getName(), hmiSignal);
		xyPlotSeries.setCustomData(UnitConverter.class.getName(), hmiSignal);

		// Measurement Hw
		if (hmiSignal instanceof VMMSignal) {
			final VMMSignal vmmSignal = (VMMSignal) hmiSignal;
			// Line 284 needs a probe id, either from the signal or looked up from the MDL item
			// name.
			ProbeId probeId = vmmSignal.getProbeId();
			if (probeId == null) {
				final int probeIdValue = vmmSignal.getMDLItem().getName();
				probeId = MmProbeItem.getProbeValue(probeIdValue);
			}
			xyPlotSeries.setPreferredColor(probeId.getColor());
		}
		// Static signals are shown in orange and carry their static data
		if (hmiSignal instanceof HmiStaticSignal) {
			final Theme theme = ThemeFactory.getDefaultTheme();
			xyPlotSeries.setPreferredColor(theme.getColor(ThemeItem.ORANGE_COLOR));
			xyPlotSeries.setstaticSignalData(hmiSignal.getSignalID(), ((HmiStaticSignal) hmiSignal).getType());
		}

		// During playback with a loaded recording, the settings saved in the recording replace the
		// stored configuration. Otherwise the configuration found above is applied.
		if ((DlPlaybackScreenImpl.getRecordingData() != null) && playback) {
			/*
			 * Apply the original signals properties from the recording
			 */
			final RecordingMetadata recordingData = DlPlaybackScreenImpl.getRecordingData().getMetaData();
			if (recordingData != null) {
				final Map<Signal, SignalLiveDisplayConfiguration> signalconfig = recordingData
						.getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations();
				for (final Map.Entry<Signal, SignalLiveDisplayConfiguration> sig : signalconfig.entrySet()) {
					final SignalLiveDisplayConfiguration recordingconfig = sig.getValue();
					if (Objects.equals(hmiSignal.getName(), sig.getKey().getName())) {
						// Ranges
						hmiSignal.setDisplayRangeLow(recordingconfig.getMinRange());
						hmiSignal.setDisplayRangeHigh(recordingconfig.getMaxRange());
						// Trigger settings
						final double lowererLimit = recordingconfig.getLowerLimit();
						final double upperLimit = recordingconfig.getUpperLimit();

						// setTriggerSettings takes the upper limit before the lower one.
						hmiSignal.setTriggerSettings(upperLimit, lowererLimit, recordingconfig.getTriggerType(),
								recordingconfig.isAutoCapture(), recordingconfig.isBeepFlag(),
								recordingconfig.isTransition(), recordingconfig.getSelectedState(),
								recordingconfig.isStateNotEqualTo());

						// fill
						xyPlotSeries.setPlotType(
								(recordingconfig.isFilled()) ? XyPlotSeries.PlotType.FILL : XyPlotSeries.PlotType.LINE);
						// Set property hmisignal
						hmiSignal.setPlotType(
								(recordingconfig.isFilled()) ? XyPlotSeries.PlotType.FILL : XyPlotSeries.PlotType.LINE);
					}
				}
			}
		} else {
			if (config != null) {
				// set ranges
				hmiSignal.setDisplayRangeLow(config.getMinRange());
				hmiSignal.setDisplayRangeHigh(config.getMaxRange());
				// Trigger settings
				final double upperLimit = config.getUpperLimit();
				final double lowererLimit = config.getLowerLimit();

				hmiSignal.setTriggerSettings(upperLimit, lowererLimit, config.getTriggerType(), config.isAutoCapture(),
						config.isBeepFlag(), config.isTransition(), config.getSelectedState(), config.isStateNotEqualTo());
				xyPlotSeries.setPlotType((config.isFilled()) ? XyPlotSeries.PlotType.FILL : XyPlotSeries.PlotType.LINE);
				// Set property in hmisignal
				hmiSignal.setPlotType((config.isFilled()) ? XyPlotSeries.PlotType.FILL : XyPlotSeries.PlotType.LINE);
			}
		}

		// Live measurement signals get a down sampling buffer sized to the
		// widest monitor
		if (!isPlayback() && hmiSignal instanceof VMMSignal && isLiveDisplayMeasurementDownSamplingEnabled()) {
			final LiveDisplayMeasurementModuleDataBuffer liveDisplayMeasurementModuleDataBuffer = new LiveDisplayMeasurementModuleDataBuffer(
					TimeConverter.secondsToMicroSeconds(playbackDurationSec), widestMonitorWidth);
			xyPlotSeries.setDataBuffer(liveDisplayMeasurementModuleDataBuffer);
		}

		return xyPlotSeries;
	}

	/**
	 * @return whether down sampling of live measurement signals is enabled
	 */
	private boolean isLiveDisplayMeasurementDownSamplingEnabled() {
		// The property is read on every call. Any non-zero value enables down sampling, and the
		// default of 0 disables it.
		return PropertyManager.getIntProperty("DataLoggerLiveDisplay.measurementDownSamplingEnabled", 0) != 0;
	}

	/**
	 * Create ExtendedCommandPlotDataPoint
	 * 
	 * @param xyPlotSeries
	 * @param hmiSignal
	 */
	public void createExtendedCommandedPlotDataPoint(final XyPlotSeries xyPlotSeries, final HmiSignal hmiSignal) {

		final double value = getSignalValue(xyPlotSeries, hmiSignal);
		long commsTimestamp = hmiSignal.getTimestampMicroSeconds();
		// Points are plotted on the device time base, not the raw stream timestamp.
		commsTimestamp = LiveDisplayHelper.getCommsTimestampConverter().streamToDeviceTimestamp(commsTimestamp);
		final ExtendedCommandPlotDataPoint extendedCommandPlotDataPoint = new ExtendedCommandPlotDataPoint(
				commsTimestamp, value);
		extendedCommandPlotDataPoint.setCommanded(hmiSignal.isIoControlled());
		extendedCommandPlotDataPoint.setSignalId(hmiSignal.getSignalID());
		xyPlotSeries.refreshSeries(extendedCommandPlotDataPoint);
	}

	/**
	 * Method for getting double value from XyPlotSeries
	 * 
	 * @param xyPlotSeries
	 * @param hmiSignal
	 * @return the signal value, or 0 for other variable types
	 */
	private double getSignalValue(final XyPlotSeries xyPlotSeries, final HmiSignal hmiSignal) {

		final Variable variable = hmiSignal.getAppVariable();

		double value = 0;

		// The type is taken from the series' bound variable, but the value is read from the
		// signal's app variable. These agree when the series was built by createSeries, which
		// binds that variable. Any other variable type plots 0.
		if (xyPlotSeries.getVariable() instanceof FloatVariable) {
			final FloatVariable floatVariable = (FloatVariable) variable;
			value = floatVariable.getValue();
		} else if (xyPlotSeries.getVariable() instanceof StateVariable) {
			final StateVariable stateVar = (StateVariable) variable;
			value = stateVar.getValue();
		}

		return value;
	}

	/**
	 * Update data in the widgets.
	 *
	 * @param hmiSignal
	 */
	public abstract void updateWidgetData(final HmiSignal hmiSignal);

	/**
	 * Update the display of the widgets.
	 *
	 */
	public abstract void updateWidgetsView();

	/**
	 * Method added to update PlotTrigger status in different screens
	 * 
	 * @param hmiSignal
	 *            current HMI Signal for which trigger status is updated
	 * @param signalsInCommandedMode
	 *            the signals in commanded mode
	 * @param triggerTimeStamp
	 *            time at which trigger has been generated.
	 */
	public abstract void updateWidgetDataMetaDataEvent(HmiSignal hmiSignal, SignalsInCommandedMode signalsInCommandedMode,
			long triggerTimeStamp);

	/**
	 * Force view update
	 */
	public void forceViewUpdate() {

	}

	/**
	 * To get plot series lists
	 * 
	 * @return List of XyPlotSeries
	 */
	public abstract List<XyPlotSeries> getXyPlotSeriesList();

	/**
	 * Apply zoom range to the data series with down sampling.
	 *
	 * @param zoomRange
	 *            the zoom range
	 */
	public void applyZoomRangeToDownSamplingSeries(final double zoomRange) {
		// Check if need to apply zoom range
		final boolean doDownSampling = isLiveDisplayMeasurementDownSamplingEnabled() || this.playback;
		// During playback the zoom range is always applied. During live display it is applied only
		// when measurement down sampling is enabled.
		if (doDownSampling) {
			// Get series
			final List<XyPlotSeries> xyPlotSeriesList = getXyPlotSeriesList();
			// Apply zoom range to all series
			for (final XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
				final DataBuffer db = xyPlotSeries.getDataBuffer();
				if (db instanceof DownSamplingDataBuffer) {
					((DownSamplingDataBuffer) db).setDownSamplingZoomRange(zoomRange);
				}
				final HighResolutionDataBuffer highResolutionDataBuffer = xyPlotSeries.getHighResolutionDataBuffer();
				// Only apply the zoom level to the highResolution buffer when not configured in the pvt
				if (!isPvtFilter() && (null != highResolutionDataBuffer) && highResolutionDataBuffer instanceof DownSamplingDataBuffer) {
					((DownSamplingDataBuffer) highResolutionDataBuffer).setDownSamplingZoomRange(zoomRange);
				}
				final XyPlotAxisInformationProvider xAxisInformationProvider = xyPlotSeries
						.getXAxisInformationProvider();
				// Set zoom range used to get the correct step size in
				// X axis
				if (xAxisInformationProvider instanceof XAxisInformationProvider) {
					((XAxisInformationProvider) xAxisInformationProvider).setZoomRange(zoomRange);
				}
			}
		}
	}

	/**
	 * Invalidate the widgets
	 */
	public abstract void invalidateWidgets();

	/**
	 * Method called to refresh the Instrumentation Widgets
	 */
	public abstract void invalidateInstrumentationWidgets();

	/**
	 * Verify if input XyPlotSeries is a measurement series
	 * 
	 * @param series
	 * @return boolean value
	 */
	public boolean isInstrumentationSeries(final XyPlotSeries series) {
		final HmiSignal signal = (HmiSignal) series.getCustomData(HmiSignal.class.getName());
		// Returns false for a series that carries no HmiSignal custom data.
		return (signal != null) && (signal instanceof VMMSignal);
	}

	/**
	 * @return the recordingStartTimestamp
	 */
	public long getRecordingStartTimestamp() {
		return recordingStartTimestamp;
	}

	/**
	 * @param recordingStartTimestamp
	 *            the recordingStartTimestamp to set
	 */
	public void setRecordingStartTimestamp(final long recordingStartTimestamp) {
		this.recordingStartTimestamp = recordingStartTimestamp;
	}

	/**
	 * The number of low resolution zoom levels for which high-res data should be provided (if it
	 * exists)
	 *
	 * @return the configured number of zoom levels, 1 by default
	 */
	protected int getAllowedLowResZoomLevelsWithHighRes() {
		// Defaults to 1 when the property is not set.
		return PropertyManager.getIntProperty("datalogger.allowedLowResZoomLevelsWithHighRes", 1);
	}

	public void setPvtFilter(final boolean pvtFilter) {
		this.pvtFilter = pvtFilter;
	}

	public boolean isPvtFilter() {
		return this.pvtFilter;
	}
}
