/*
 * Turns fuel system test data into pressure, time and RPM readings, and finds the points where
 * pressure falls to the flowmax and flowmin thresholds taken from TestParameters. The constructor
 * picks the signals, registers them as application signals and gives each one a converter. start()
 * then runs a DataBufferReaderWorker with this object as its listener. Comms samples go through
 * processSample by DID; it fills the pressure and time lists and records highindex, lowindex and
 * the max/min time values. Measurement samples record timestamps at flow max and flow min instead.
 * All of this state carries over from one sample to the next, and stop() ends the worker and
 * clears the stream.
 */
package com.melbevan.fdt.application.fuelsystemtest.select;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.application.fuelsystemtest.datareport.Reporter;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//@formatter:off
/* Signal Processor Class for the fuel system test.
 * This class is responsible for below stack:
 * 	Process responses received from the vehicle and measurement samples
 * 	Get raw value and convert it to the signal value.
 */
//@formatter:on
public class ProcessFSTSignals extends AppDataBufferProcessor {

	private static final Logger LOG = LoggerFactory.getLogger(ProcessFSTSignals.class);
	/**
	 * Guards processError so device-loss handling runs once at a time; an error arriving while it
	 * is set skips straight to the throw.
	 */
	private boolean isRetryInProgress = false;

	private FuelSystemTestImpl fuelSystemTestImpl;
	/**
	 * Multiplies kPa to give psi, e.g. 344 kPa * 0.145038 = 49.89, which the callers cast down to
	 * 49.
	 */
	private static final double KPA_TO_PSI_RATIO = 0.145038;

	/** Worker reading the data buffer. */
	private DataBufferReaderWorker dataBufferReaderWorker;
	/** Start Wait Time. */
	private long startWaitTime = 0;

	/* To store RPM value */
	private final ArrayList<Integer> convertedValuesRpm = new ArrayList<Integer>();
	/* To store pressure values */
	private ArrayList<Integer> convertedValuesPressure = new ArrayList<Integer>();
	/* To store pressure time values */
	private ArrayList<Integer> convertedValuesPressureTime = new ArrayList<Integer>();
	/* To get FRP Press value in KPA */
	private int frpressvalue;
	/* FRP time value when pressure hit flow max or flow min */
	private int frpTimevalue;
	/* FRP time value at flow max */
	private int frpMaxTimevalue = 0;
	/* FRP time value at flow min */
	private int frpMinTimevalue = 0;
	/* Variable to track Injector is started */
	private volatile boolean injectorStarted = false;
	/* Variable to track highIndex */
	private int highindex = 0;
	/* Variable to track lowIndex */
	private int lowindex = 0;
	/*Variable to track Time stamp*/
	private long prevTimestamp=0;
	/* To track previousPressureValue */
	private int previousPressureValue = -1;
	/* To track currentCylinder */
	private int currentCylinder = -1;
	/* To track time stamp at flow max */
	private long timestampAtFlowmax;
	/* To track time stamp at flow min */
	private long timestampAtFlowmin;

	/**
	 * Pressure thresholds in the same kPa scale as frpressvalue; a threshold counts as reached
	 * when pressure is at or below it, and both stay 0 under the no-argument constructor.
	 */
	private int flowmax = 0, flowmin = 0;

	public ProcessFSTSignals(FuelSystemTestImpl fuelSystemTestImpl, StreamVariable stream) {
		this.fuelSystemTestImpl = fuelSystemTestImpl;
		// getTestParameters() must return non-null here; the thresholds are copied once, so later
		// changes to that object are not seen.
		TestParameters testParameters = fuelSystemTestImpl.getTestParameters();
		flowmax = testParameters.getFlowmax();
		flowmin = testParameters.getFlowmin();
		setApplicationSignals(fuelSystemTestImpl, stream);
	}

	/**
	 * Converters are set only after processApplicationSignal has run, so they apply to every entry
	 * it leaves in appSignals.
	 */
	private void setApplicationSignals(FuelSystemTestImpl fuelSystemTestImpl, StreamVariable stream) {
		List<Signal> signals = prepareSignals(fuelSystemTestImpl.getSignalProvider());
		processApplicationSignal(signals, stream);
		for (ApplicationSignal appSignal : appSignals) {
			fuelSystemTestImpl.setConverterForAppSignal(appSignal);
		}
	}

	private List<Signal> prepareSignals(SignalProvider signalProvider) {
		List<Signal> signals = new ArrayList<Signal>();
		// PVT mode gives a one-signal list; otherwise four signals are added, but processSample
		// routes by DID and signal ID, not by list position.
		if (fuelSystemTestImpl.isPVTMode()) {
			signals.add(signalProvider.getPvtSignal());
		} else {
			signals.add(signalProvider.getFrpGaugeSignal());
			signals.add(signalProvider.getFrpPressSignal());
			signals.add(signalProvider.getFrpTimeSignal());
			signals.add(signalProvider.getRpmSignal());
		}
		return signals;
	}

	public void setInjectorStarted(boolean isStarted) {
		// The field is volatile, so a value set here is seen by other threads reading it while
		// samples are processed.
		this.injectorStarted = isStarted;
	}

	public void setCurrentCylinder(int currentCylinder) {
		// Sent as "#cyl" with every pressure report; it stays -1 until set.
		this.currentCylinder = currentCylinder;
	}

	public int getFrpressvalue() {
		return frpressvalue;
	}

	public long getTimestampAtFlowmax() {
		return timestampAtFlowmax;
	}

	public long getTimestampAtFlowmin() {
		return timestampAtFlowmin;
	}

	public void setFrpressvalue(int frpressvalue) {
		this.frpressvalue = frpressvalue;
	}

	public int getFrpMaxTimevalue() {
		return frpMaxTimevalue;
	}

	public void setFrpMaxTimevalue(int frpTimevalue) {
		this.frpMaxTimevalue = frpTimevalue;
	}

	public int getFrpMinTimevalue() {
		return frpMinTimevalue;
	}

	public void setFrpMinTimevalue(int frpTimevalue) {
		this.frpMinTimevalue = frpTimevalue;
	}

	public int getFrpTimeValue() {
		return frpTimevalue;
	}

	public int getHighindex() {
		return highindex;
	}

	public void setHighindex(int highindex) {
		this.highindex = highindex;
	}

	public int getLowindex() {
		return lowindex;
	}

	public void setLowindex(int lowindex) {
		this.lowindex = lowindex;
	}

	public ArrayList<Integer> getConvertedValuesPressure() {
		// Returns the live list rather than a copy, so a caller's edits change the same list
		// processSample appends to and trims.
		return convertedValuesPressure;
	}

	public ArrayList<Integer> getConvertedValuesPressureTime() {
		return convertedValuesPressureTime;
	}

	public ProcessFSTSignals() {

		// Leaves fuelSystemTestImpl null and the thresholds at 0, so methods that report or read
		// test data need the other constructor.
		LOG.trace("Signals constructor");
	}

	public void start() {
		LOG.info("Starting dataBuffer Thread from - ProcessFSTSignals");
		// The worker is created once and reused by later start() calls until stop() sets it back
		// to null.
		if (dataBufferReaderWorker == null) {
			dataBufferReaderWorker = new DataBufferReaderWorker(stream);
			dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
		}
		dataBufferReaderWorker.start();
	}
	
	/**
	 * for MRFS test processMeasurementSample method is used to process
	 * fuel rail pressure measurement samples
	 */
	public void processMeasurementSample(MeasurementSample measurementSample) {

		// Only a raw value that differs from the previous one is converted, reported and checked;
		// previousPressureValue starts at -1, so the first sample passes unless its raw value is
		// -1.
		int rawPressureValue = measurementSample.getRawValue(null);

		if (rawPressureValue != previousPressureValue) {
			previousPressureValue = rawPressureValue;

			long timestamp = measurementSample.getTimestamp();
			// Example: raw 50,000,000 gives 50.0 and then 344.74, stored as 344 kPa and reported
			// as 49 psi.
			this.frpressvalue = (int) convertRawPressureToKPA(rawPressureValue);

			reportFuelPressureData(this.frpressvalue, (int) (this.frpressvalue * KPA_TO_PSI_RATIO), timestamp);

			// Setting Flow min and Flow max time stamps
			if (injectorStarted) {
				// Each timestamp is captured only while it is still 0 and only after the injector
				// has started; one sample at or below both thresholds sets both to the same
				// timestamp.
				if ((timestampAtFlowmax == 0) && (this.frpressvalue <= flowmax)) {
					timestampAtFlowmax = timestamp;
					LOG.info("Got flow max {} and time is {}", this.frpressvalue, timestampAtFlowmax);
					AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(),
							"Got flow max " + this.frpressvalue + " and time is " + timestampAtFlowmax);
				}

				if ((timestampAtFlowmin == 0) && (this.frpressvalue <= flowmin)) {
					timestampAtFlowmin = timestamp;
					LOG.info("Got flow min {} and time is {}", this.frpressvalue, timestampAtFlowmin);
					AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(),
							"Got flow min " + this.frpressvalue + " and time is " + timestampAtFlowmin);
				}
			}
		}
	}

	/**
	 * For each test execution reset flow timestamps and set injectorstarted
	 * flag to false;
	 */
	public void resetMRFSData() {
		// Clears only the flow timestamps and the flag; the lists, indices and FRP max/min time
		// values keep their values.
		timestampAtFlowmax = 0;
		timestampAtFlowmin = 0;
		injectorStarted = false;
	}

	private void reportFuelPressureData(int frpKpa, int frpPsi, long timestamp) {
		// Writes four keyed entries per sample in a fixed order: cylinder, kPa, psi, timestamp.
		Reporter reporter = fuelSystemTestImpl.getReporter();
		reporter.report("#cyl", currentCylinder);
		reporter.report("FRP Kpa", frpKpa);
		reporter.report("FRP Psi", frpPsi);
		reporter.report("TimeStamp", timestamp);
	}

	public void setStartWaitTime(long timeStamp) {
		// Keeps the first non-zero value, e.g. calls with 0, 1500 and 2000 leave 1500; a 0
		// argument leaves the field free to be set later.
		startWaitTime = startWaitTime == 0 ? timeStamp : startWaitTime;
	}

	public long getStartWaitTime() {
		return startWaitTime;
	}

	public void stop() {
		LOG.info("Stopping dataBuffer Thread from - ProcessFSTSignals");
		if (dataBufferReaderWorker != null) {
			dataBufferReaderWorker.stop();
			// The stream is cleared only if a worker existed; nulling the worker below makes the
			// next start() build a new one.
			stream.clear();
		}

		dataBufferReaderWorker = null;

	}

	/*
	 * Method to process received FST signals. Updates the matching
	 * ApplicationSignal from the data acquisition signal and processes its
	 * value.
	 */
	public void processCommsSample(VehicleCommsSample vehicleCommsSample) {

		// Scaled down by 1000 only for the start wait time; processSample receives the unscaled
		// timestamp.
		long vehicleCommsSampleTS = vehicleCommsSample.getTimestamp() / 1000;

		setStartWaitTime(vehicleCommsSampleTS);

		LOG.trace(" In processCommsSample()");

		for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals()) {
			// Locks appSignals while it is scanned, so the list is not changed mid-loop; the first
			// app signal that accepts the data signal is processed, and the break stops the scan,
			// so each data signal drives at most one app signal.
			synchronized (appSignals) {
				for (ApplicationSignal fsSignal : appSignals) {
					if (!fsSignal.updateSignal(vehicleCommsSample, dataAqSignal)) {
						continue;
					}
					LOG.trace("    " + String.format(Locale.US, stringHexFormat, 0xFFFF & fsSignal.getNodeAddress())
							+ "    " + fsSignal.getDID() + "    " + fsSignal.getSignalID() + "    "
							+ fsSignal.getRawValue());
					LOG.trace(" Call signal value conversion");
					// Conversion failures are logged and swallowed; that sample is lost, but the
					// loop goes on with the remaining signals.
					try {
						processSample(fsSignal, vehicleCommsSample.getTimestamp());
					} catch (FordEtisRuntimeException | ComplexToolException | IllegalArgumentException
							| IllegalAccessException e) {
						LOG.error("" + e);
					}
					break;
				}
			}
		}
	}

	/*
	 * Method to process the converted value of a signal according to its DID.
	 * 
	 * @param applicationSignal -> ApplicationSignal object of
	 * com.melbevan.fdt.application.core.Signal
	 */
	void processSample(ApplicationSignal applicationSignal, long timestamp)
			throws FordEtisRuntimeException, ComplexToolException, IllegalArgumentException, IllegalAccessException {

		// Get the converted signal value
		int convertedValue = (int) getConverterValue(applicationSignal);

		switch (applicationSignal.getDidNumber()) {
		/* FRP_PRESS and FRP_TIME values */
		case 0x048E:
			// Under this DID, any signal ID other than FRP_PRESS is treated as the FRP time value.
			if (applicationSignal.getSignalID().equals("FRP_PRESS")) {
				LOG.debug("FRP_Press value: " + convertedValue);
				// Storing FRP_PRESS value
				setFrpressvalue(convertedValue);
				// Pressures are appended here and times in the other branch, so the two lists grow
				// in step when a press value arrives before its time value.
				convertedValuesPressure.add(convertedValue);

				/**
				 * Print the FRP Press value in both KPA and PSI as received FRP
				 * Press value is in KPA.
				 * 
				 */
				reportFuelPressureData(convertedValue, (int) (convertedValue * KPA_TO_PSI_RATIO), timestamp);
				
			} else {
				LOG.debug("FRP_Time value: " + convertedValue);
				// A newer time sample equal to frpTimevalue removes the last entry from both lists
				// before the new time is appended. frpTimevalue only changes when the flow max or
				// min point is recorded below, e.g. after 120 is recorded at flow max, a later 120
				// trims both lists.
				if (timestamp > prevTimestamp) {
					if (getFrpTimeValue() == convertedValue) {
						LOG.debug("Duplicate array size for pressure:" + convertedValuesPressure.size()
						        + " => Duplicate array size for time:" + convertedValuesPressureTime.size());
						if (!convertedValuesPressure.isEmpty()) {
							convertedValuesPressure.remove(convertedValuesPressure.size() - 1);
						}
						if (!convertedValuesPressureTime.isEmpty()) {
							convertedValuesPressureTime.remove(convertedValuesPressureTime.size() - 1);
						}
					}
				}
				LOG.debug("Array size for pressure:" + convertedValuesPressure.size() + " => Array size for time:"
				        + convertedValuesPressureTime.size());
				convertedValuesPressureTime.add(convertedValue);
				// prevTimestamp is updated for every time sample, so the next duplicate check
				// compares against this one.
				prevTimestamp = timestamp;
				LOG.debug("local frp time value : " + frpTimevalue + " Time stamp as :"+prevTimestamp );
				// Once pressure exceeds flowmax, injectorStarted latches true until flow min is
				// reached. Example with flowmax 300 and flowmin 100: pressure 350 starts it;
				// pressure 290 with time 40 sets frpMaxTimevalue 40; pressure 95 with time 75 sets
				// frpMinTimevalue 75 and clears the flag.
				if ((frpressvalue > flowmax) || injectorStarted) {

					injectorStarted = true;
					if ((frpMaxTimevalue == 0) && (frpressvalue <= flowmax)) {
						LOG.debug("Set FRP_Time value:" + convertedValue + " => with time array size:"
						        + convertedValuesPressureTime.size() + " => with pressure array size :"
						        + convertedValuesPressure.size());
						frpTimevalue = convertedValue;
						setFrpMaxTimevalue(frpTimevalue);
						LOG.info("set highindex : " + convertedValuesPressure.size());
						// Set to the count of pressures stored so far, which includes the reading
						// at or below flowmax.
						highindex = convertedValuesPressure.size();
					}
					if ((frpMinTimevalue == 0) && (frpressvalue <= flowmin)) {
						LOG.debug("Set FRP_Time value: " + convertedValue + " => with time array size:"
						        + convertedValuesPressureTime.size() + " => with  pressure array size:"
						        + convertedValuesPressure.size());
						frpTimevalue = convertedValue;
						setFrpMinTimevalue(frpTimevalue);
						// Clearing the flag stops these checks until pressure exceeds flowmax
						// again; even then the max/min values are not overwritten while they are
						// non-zero.
						injectorStarted = false;
						LOG.info("Set lowindex: " + convertedValuesPressure.size());
						lowindex = convertedValuesPressure.size();
					}
				}
			}
			break;

		case 0xF40C:
			LOG.debug("RPM value: " + convertedValue);
			// RPM samples are only appended; this class never trims or reads this list.
			convertedValuesRpm.add(convertedValue);
			break;

		default:
			break;
		}
	}

	/***
	 * Converts the raw PSI value to KPA.
	 * 
	 * @param rawPressureValue
	 *            - The raw PSI value.
	 * @return The pressure in KPA.
	 */
	public double convertRawPressureToKPA(int rawPressureValue) {
		// The raw value is scaled by 1e-6 and then multiplied by 6.8948, the psi-to-kPa factor.
		double frpValueInPSI = rawPressureValue * 1.00e-6;
		double frpValueInKPA = frpValueInPSI * 6.8948;
		return frpValueInKPA;
	}

	public void processNegativeResponse(NegativeResponseEvent negativeResponse) {
		// Negative responses are only logged at trace level and change no state.
		LOG.trace("NegativeResponseEvent : " + negativeResponse);
	}

	public void processError(ErrorEvent errorResponse) throws VCIException {
		// The error's class name becomes the exception message. If the device-loss handling
		// answers OK_RETRY, the ignition state sets the retest flag before final results are
		// shown; the worker is stopped either way, and the exception is thrown on every call.
		VCIException vciException = new VCIException(errorResponse.getClassName());
		if (!isRetryInProgress) {
			isRetryInProgress = true;
			if (fuelSystemTestImpl.handleDeviceLoss(vciException) == DeviceHandlingResponse.OK_RETRY) {
				boolean engineRunning = fuelSystemTestImpl.getkeyStateManager()
				        .ignitionStateRequest("ENGINE_RUNNING");
				fuelSystemTestImpl.getFtdisplay().setRetestRif(engineRunning);
				fuelSystemTestImpl.getFtdisplay().displayFinalResults();
			}
			stop();
			isRetryInProgress = false;
		}
		throw vciException;
	}

	public void processNoResponse(NoResponseEvent noResponse) {
		LOG.trace("NoResponseEvent : " + noResponse);
	}

	public void processRecording(RecordingEvent processRecording) {
		LOG.trace("RecordingEvent : " + processRecording);
	}

	public void processTrigger(TriggerEvent processTriggerEvent) {
		LOG.trace("TriggerEvent : " + processTriggerEvent);
	}

	public boolean startIOControl(int didNumber, int injectorNum) {
		// Returns false without acting, whatever the arguments.
		return false;
	}

	public boolean stopIOControl(int didNumber) {
		// Returns false without acting, whatever DID is given.
		return false;
	}

	public void processRapidDataStopEvent(RapidDataStopEvent rapidDataStopEvent) {
		LOG.trace("RapidDataStopEvent : " + rapidDataStopEvent);
	}

	@Override
	public void handleRuntimeException(Exception e) {
		// Any runtime exception raised during processing stops the whole application.
		fuelSystemTestImpl.stopApplication();		
	}
}
