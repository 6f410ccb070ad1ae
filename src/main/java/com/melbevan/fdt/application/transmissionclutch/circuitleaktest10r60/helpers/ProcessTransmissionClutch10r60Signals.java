/*
 * Receives data-acquisition callbacks for a clutch-circuit leak test and sends each kind of event
 * to the right test logic. A DataBufferReaderWorker reads the Stream held in the stream variable
 * and calls back into this processor. Comms samples are matched to the configured signals, cached
 * by signal id and decoded. Measurement samples update the helper's PVT pressure, error events
 * either restart the process or show an exit popup, and recording events go to the helper's
 * recording orchestrator. Expected order of calls: construct, startDataBufferReaderWorker, stop,
 * then clearObjects.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdt.application.core.Signal.ApplicationSignalValueCache;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractHelper;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.services.vci.exception.VCIException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessTransmissionClutch10r60Signals extends AppDataBufferProcessor {

	private static final Logger LOG = LoggerFactory.getLogger(ProcessTransmissionClutch10r60Signals.class);

	/**
	 * Created lazily by startDataBufferReaderWorker and reset to null by stop, so a restart after
	 * stop builds a new worker.
	 */
	private DataBufferReaderWorker dataBufferReaderWorker = null;
	private ITransmissionClutchLeakTestAbstractImpl transmissionClutchLeakTestImpl = null;
	private StreamVariable streamVariable = null;
	private List<SignalDetails> signalDetails = null;
	/**
	 * Static, so every instance shares it; maps a signal id to the last whole comms sample that
	 * contained a matching signal.
	 */
	private static Map<String, VehicleCommsSample> sigCurrentValue = new HashMap<>();
	private ApplicationSignalValueCache valueCache;
	private ITransmissionClutchLeakTestAbstractHelper helper = null;
	/**
	 * Only stores references; no worker exists until startDataBufferReaderWorker is called.
	 */
	public ProcessTransmissionClutch10r60Signals(StreamVariable streamVariable, List<SignalDetails> signalDetails,
			ITransmissionClutchLeakTestAbstractImpl transmissionClutchLeakTestImpl, ITransmissionClutchLeakTestAbstractHelper helper) {
		super();
		this.streamVariable = streamVariable;
		this.signalDetails = signalDetails;
		this.transmissionClutchLeakTestImpl = transmissionClutchLeakTestImpl;
		this.helper = helper;
	}

	/**
	 * An existing worker is reused, so the listener is registered only once; the stream variable's
	 * value must be a Stream.
	 */
	public void startDataBufferReaderWorker() {
		if (dataBufferReaderWorker == null) {
			dataBufferReaderWorker = new DataBufferReaderWorker((Stream) streamVariable.getValue());
			dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
		}
		dataBufferReaderWorker.start();
	}

	/**
	 * The worker is stopped and unregistered before the stream buffer is cleared, and that buffer
	 * must be a StreamWrapper.
	 */
	public void stop() {
		if (dataBufferReaderWorker != null) {
			dataBufferReaderWorker.stop();
			dataBufferReaderWorker.removeDataBufferReaderWorkerListener(this);
			((StreamWrapper) streamVariable.getValue()).clear();
		}
		dataBufferReaderWorker = null;
	}

	@Override
	public void processCommsSample(VehicleCommsSample vehicleCommsSample) {
		// Serializes calls to this method on the same instance, so map updates and decoding do not
		// interleave.
		synchronized (this) {
			for (Signal dataAqSignal : vehicleCommsSample.getSignals()) {
				for (SignalDetails signal : signalDetails) {
					final CommsSignal commsSignal = (CommsSignal) dataAqSignal;
					final boolean mySignal = isMySignal(commsSignal, signal.getSignal());
					if (mySignal) {
						sigCurrentValue.put(signal.getSignal().getSignalId(), vehicleCommsSample);
						@SuppressWarnings("rawtypes")
						Converter converter = transmissionClutchLeakTestImpl
								.getConverter(signal.getSignal().getSignalId());
						try {
							converter.decode(vehicleCommsSample);
						} catch (DiagnosticServerException e) {
							LOG.error("Diagnostic Server Exception", e);
							AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(),
									"Diagnostic Server Exception", e);
						}
					}
				}
			}
		}
	}

	/**
	 * Call after stop, because the callbacks dereference helper and
	 * transmissionClutchLeakTestImpl. signalDetails is the list given to the constructor, so the
	 * caller's list is emptied too.
	 */
	public void clearObjects() {
		helper = null;
		dataBufferReaderWorker = null;
		transmissionClutchLeakTestImpl = null;
		if (!signalDetails.isEmpty()) {
			signalDetails.clear();
		}

		if (!appSignals.isEmpty()) {
			appSignals.clear();
		}
	}

	/**
	 * Returns the live shared map rather than a copy, so the caller sees later updates.
	 */
	public Map<String, VehicleCommsSample> getSignalCurrentValue() {
		String logMsg = "sigCurrentValue " + sigCurrentValue.size();
		LOG.info(logMsg);
		AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);
		return sigCurrentValue;
	}

	/**
	 * A match needs a subfield plus equal node, bit range and DID number; with no subfield the
	 * result is false. Example: node 24, bits 0 to 15, DID 100 matches a signal with node address
	 * 24, lsb 0, msb 15 and name 100, while msb 7 would not match.
	 */
	public boolean isMySignal(final CommsSignal commsSignal, final com.melbevan.otx.services.vehicle.model.Signal signal) {
		boolean mySignal = false;
		CommsSignal actualCommsSignal = commsSignal;
		final SignalType signalType = commsSignal.getType();
		// Packet signals are matched by their underlying source signal
		if (signalType == SignalType.PACKET && commsSignal instanceof PacketSignal) {
			final PacketSignal packetSignal = (PacketSignal) commsSignal;
			actualCommsSignal = packetSignal.getSourceSignal();
		}

		final SubField subField = actualCommsSignal.getSubField();
		if (subField != null) {
			// The node id is narrowed to int before it is compared with the node address.
			final int otherNodeId = (int) actualCommsSignal.getNodeId();
			final long otherLsb = subField.getLeastSigBit();
			final long otherMsb = subField.getMostSigBit();
			final int otherDidNumber = actualCommsSignal.getDid().getNumber();

			final int thisNodeId = signal.getNodeAddress();
			final int thisLsb = signal.getLsb();
			final int thisMsb = signal.getMsb();

			if ((otherNodeId == thisNodeId) && (otherLsb == thisLsb) && (otherMsb == thisMsb)
					&& (otherDidNumber == signal.getName())) {
				mySignal = true;
			}
		}

		return mySignal;
	}

	@Override
	public void processError(ErrorEvent errorEvent) throws VCIException {
		LOG.info("TransmissionClutch : ErrorEvent occured for DAQ events . ErrorEvent : {} : ErrorEvent Type: {} ", errorEvent, errorEvent.getType());
		// Previous data is cleared for every error type before the error is classified.
		helper.clearPrevData();
		// VCI-level failures are recognised by type or by a message or class name ending in
		// J2534Exception or MeasurementException.
		if (errorEvent instanceof J2534Exception || errorEvent instanceof VCIException
				|| errorEvent.getMessage().endsWith("J2534Exception")
				|| errorEvent.getMessage().endsWith("MeasurementException")
				|| errorEvent.getClassName().endsWith("J2534Exception")
				|| errorEvent.getClassName().endsWith("MeasurementException")) {
			// The exception is saved before it is rethrown so the application can report it later.
			transmissionClutchLeakTestImpl.getComplexToolApplication().saveLastException(
					new VCIException(errorEvent.getClassName()));
			transmissionClutchLeakTestImpl.showBusyScreen(false, null, null);
			// The process is restarted only when the helper reports no PVT error.
			if (!helper.getPVTError()) {
				helper.commandRestartProcess(false);
			}
			throw new VCIException(errorEvent.getClassName());
		} else {
			// Any other error hides the busy screen and shows its message in the exit popup.
			transmissionClutchLeakTestImpl.showBusyScreen(false, null, null);
			String[] messages = {errorEvent.getMessage()};
			transmissionClutchLeakTestImpl.showExitPopup(messages);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void processMeasurementSample(MeasurementSample measurementSample) {
		// Sampling continues until a pressure has been received and is at least 1000.0. Example: a
		// stored 850 keeps updating, while a stored 1200 makes later samples be ignored.
		if (!helper.isPvtPressureReceived() || helper.getPvtPressure() < 1000.0) {
			VMMSignal vmmSignal = new VMMSignal(transmissionClutchLeakTestImpl.getSignalProvider().getPvtSignal(), transmissionClutchLeakTestImpl.getApplication());
			synchronized (vmmSignal) {
				// The first signal of the measurement sample is taken as the PVT signal.
				MeasurementSignal daqMeasurementSignal = (MeasurementSignal) measurementSample.getSignals().get(0);
				if (daqMeasurementSignal != null) {
					@SuppressWarnings("rawtypes")
					Converter converter = transmissionClutchLeakTestImpl.getConverter(vmmSignal.getMmSignal().getSignalId());
					// The converter is attached only when the VMM signal has none.
					if (converter != null && vmmSignal.getConveter() == null) {
						vmmSignal.setConverter(converter);
					}
					// The pressure and the received flag are set only when updateSignal reports a
					// new value; the app variable must be a FloatVariable.
					if (vmmSignal.updateSignal(measurementSample, daqMeasurementSignal)) {
						FloatVariable floatVar = (FloatVariable) (Object) vmmSignal.getAppVariable();
						helper.setPvtPressure(floatVar.getValue());
						helper.setPvtPressureReceived(true);
					}
				}
			}
		}
	}

	/**
	 * Negative responses are not acted on by this processor.
	 */
	@Override
	public void processNegativeResponse(NegativeResponseEvent negativeResponseEvent) {

	}

	/**
	 * No-response events are not acted on.
	 */
	@Override
	public void processNoResponse(NoResponseEvent noResponseEvent) {

	}

	/**
	 * Rapid-data stop events are not acted on.
	 */
	@Override
	public void processRapidDataStopEvent(RapidDataStopEvent rapidDataStopEvent) {

	}

	@Override
	public void processRecording(RecordingEvent recordingEvent) {
		// The recording event is logged to both logs before it is forwarded.
		LOG.info("RECORDING EVENT RECEIVED......");
		AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),
				"RECORDING EVENT RECEIVED......");
		helper.getRecordingOrchestrator().processRecordingDaqEvent(recordingEvent);
	}

	/**
	 * Trigger events are not acted on.
	 */
	@Override
	public void processTrigger(TriggerEvent triggerEvent) {
	}
}
