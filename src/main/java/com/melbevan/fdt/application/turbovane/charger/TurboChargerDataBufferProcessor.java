package com.melbevan.fdt.application.turbovane.charger;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.StringVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.tools.common.CommsTimeStampConverterFactory;
import com.melbevan.fdt.hmi.tools.common.CommsTimestampConverter;
import com.melbevan.fdt.hmi.turbovane.charger.util.TurbovaneCsvExporter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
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
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class processes data relevant to the Turbocharger Variable Vane Test.
 * Extends AppDataBufferProcessor.
 *
 */
public class TurboChargerDataBufferProcessor extends AppDataBufferProcessor {

    /**
     * Logger object used to log messages.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TurboChargerDataBufferProcessor.class);

    /**
     * The timestamp converter.
     */
    private CommsTimestampConverter timestampConverter
        = CommsTimeStampConverterFactory.getTimestampConverter(false);

    /**
     * The Data Stream Worker.
     */
    private DataBufferReaderWorker dataBufferReaderWorker;

    /**
     * TurboChargerVariableVaneTestImpl class.
     */
    private TurboChargerVariableVaneTestImpl turboChargerVariableVaneImpl = null;

    /**
     * Signal vs value map.
     */
    private Map<String, VehicleCommsSample> sigCurrentValue = new HashMap<>();

    /**
     * StreamVariable object.
     */
    private StreamVariable streamVariable = null;

    /**
     * List of SignalDetails.
     */
    private List<SignalDetails> signalDetails = null;

    /**
     * Raw value of the last processed signal.
     */
    protected ByteCollection rawValue;

    /**
     * The Did.
     */
    private Object didId = null;

    /**
     * Map of Variables.
     */
    protected Map<String, Variable> signalAppVariable = new HashMap<>();

    /**
     * Map of MDLtems.
     */
    protected Map<String, MDLItem> mdlItemMap = new HashMap<>();

    /**
     * peakPosTimestamp at which POS Dig reached peak.
     */
    private long peakPosTimestamp = 0;

    /**
     * Minimum threshold value of POS Dig.
     */
    private int minDecrementThreshold = 8;

    /**
     * Maximum threshold value of POS Dig.
     */
    private int maxDecrementThreshold = 12;

    /**
     * decrementTimestamp at which POS Dig decremented to 8 to 12 percentage.
     */
    private long decrementTimestamp = 0;

    /**
     * Number format used to parse fake values.
     */
    private NumberFormat nf = NumberFormat.getInstance();

    /**
     * Last parsed fake value.
     */
    private double valueDouble = 0;

    /**
     * Largest absolute gap seen between the VGTDC_CMD and VGT_A_POS variables. It only grows, and
     * nothing in this class resets it.
     */
    private double peakDidDifference = 0.0;

    public double getPeakDidDifference() {
        return peakDidDifference;
    }

    /**
     * Constructor.
     *
     * @param streamVariable streamVariable.
     * @param signalDetails signalDetails
     * @param turboChargerVariableVaneImpl turboChargerVariableVaneImpl
     */
    public TurboChargerDataBufferProcessor(StreamVariable streamVariable, List<SignalDetails> signalDetails,
    	TurboChargerVariableVaneTestImpl turboChargerVariableVaneImpl) {

        this.streamVariable = streamVariable;
        this.signalDetails = signalDetails;
        this.turboChargerVariableVaneImpl = turboChargerVariableVaneImpl;
        Collection<Signal> mapValues = turboChargerVariableVaneImpl.getSelectedSignals();
        List<Signal> signals = new ArrayList<>(mapValues);
        // This must run before the loop below, which reads appSignals to fill both lookup maps.
        processApplicationSignal(signals, streamVariable);

        // update the maps
        for (ApplicationSignal appSignal : appSignals) {
            // Both maps are keyed by signal ID, so a duplicate ID keeps the last application
            // signal.
            mdlItemMap.put(appSignal.getSignalID(), appSignal.getMDLItem());
            signalAppVariable.put(appSignal.getSignalID(), appSignal.getAppVariable());
        }

    }

    /**
     * Returns MDLItem.
     *
     * @param signalId signalId
     * @return MDLItem
     */
    public MDLItem getMdlItem(String signalId) {
        return mdlItemMap.get(signalId);
    }

    /**
     * Returns Variable.
     *
     * @param signalId signalId
     * @return Variable
     */
    public Variable getAppVariable(String signalId) {
        return signalAppVariable.get(signalId);
    }

    /**
     * Method to start reading the signal values.
     */
    public void startDataBufferReaderWorker() {
        // The worker is created and subscribed only once. Later calls restart the same worker
        // without adding the listener again.
        if (dataBufferReaderWorker == null) {
            dataBufferReaderWorker = new DataBufferReaderWorker((Stream<?>) streamVariable.getValue());
            dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
        }
        dataBufferReaderWorker.start();
    }

    /**
     * Stops the data buffer reader worker and clears the stream.
     */
    @Override
    public void stop() {

        // With no worker this only resets the field, so a second stop does nothing. The stream is
        // cleared only while a worker exists.
        if (dataBufferReaderWorker != null) {
            dataBufferReaderWorker.stop();
            dataBufferReaderWorker.removeDataBufferReaderWorkerListener(this);
            ((StreamWrapper<?>) streamVariable.getValue()).clear();
        }
        dataBufferReaderWorker = null;
    }

    /**
     * Method to check if the signal is Mysignal.
     *
     * @param commsSignal commsSignal
     * @param signal signal
     * @return true or false.
     */
    public boolean isMySignal(CommsSignal commsSignal, Signal signal) {
        // A packet signal is unwrapped to its source signal before comparing. A match needs node,
        // LSB, MSB and DID number all equal to the Signal's node address, lsb, msb and getName. A
        // signal without a subfield never matches.
        boolean mySignal = false;
        CommsSignal actualCommsSignal = commsSignal;

        SignalType signalType = commsSignal.getType();
        if (signalType == SignalType.PACKET && commsSignal instanceof PacketSignal) {
        	PacketSignal packetSignal = (PacketSignal) commsSignal;
        	actualCommsSignal = packetSignal.getSourceSignal();
        }
        SubField subField = actualCommsSignal.getSubField();
        if (subField != null) {
            int otherNodeId = (int) actualCommsSignal.getNodeId();
            long otherLsb = subField.getLeastSigBit();
            long otherMsb = subField.getMostSigBit();
            int otherDidNumber = actualCommsSignal.getDid().getNumber();
            // actual signal data coz the signalDetails is not the actual signal.
            int thisNodeId = signal.getNodeAddress();
            int thisLsb = signal.getLsb();
            int thisMsb = signal.getMsb();
            if ((otherNodeId == thisNodeId) && (otherLsb == thisLsb) && (otherMsb == thisMsb)
            	&& (otherDidNumber == signal.getName())) {
            	mySignal = true;
            }
        }
        return mySignal;
    }

    /**
     * This method will be invoked when the DAQ engine sends a CommsSample.
     *
     * @param vehicleCommsSample VehicleCommsSample object.
     */
    @Override
    public void processCommsSample(VehicleCommsSample vehicleCommsSample) {
        // Every signal of the sample is tested against every configured detail, so the work grows
        // as signals times details. The lock serialises samples handled by this instance.
        synchronized (this) {
            for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals()) {
                for (SignalDetails signal : signalDetails) {
                    processCommsSampleToRawValue(vehicleCommsSample, dataAqSignal, signal);
                }
            }
        }
    }

    /**
     * This method will be updating the sample.
     *
     * @param vehicleCommsSample VehicleCommsSample object.
     * @param dataAqSignal dataAqSignal.
     * @param signal SignalDetails object.
     */
    private void processCommsSampleToRawValue(VehicleCommsSample vehicleCommsSample,
        com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal, SignalDetails signal) {
        CommsSignal commsSignal = (CommsSignal) dataAqSignal;

        // On a real connection only matching signals update. On a fake connection every detail
        // takes the sample with no match check.
        if (!Common.checkFakeConnection()) {
            boolean mySignal = isMySignal(commsSignal, signal.getSignal());
            if (mySignal) {
                Variable appVariable = signalAppVariable.get(signal.getSignal().getSignalId());
                // update the signal current value map
                sigCurrentValue.put(signal.getSignal().getSignalId(), vehicleCommsSample);
                Converter<?> converter = turboChargerVariableVaneImpl.getConverter(signal.getSignal().getSignalId());
                updateSignalRawValue(vehicleCommsSample, dataAqSignal, converter, appVariable);
            }
        } else {
            Variable appVariable = signalAppVariable.get(signal.getSignal().getSignalId());
            sigCurrentValue.put(signal.getSignal().getSignalId(), vehicleCommsSample);
            updateSignalFakeValue(vehicleCommsSample, dataAqSignal, appVariable);
        }
    }

    /**
     * This method will invoke updating the values from the converter.
     *
     * @param commsSample the sample to decode.
     * @param converter converter
     * @param appVariable appVariable
     * @return convertedValue returns the value of message
     */
    private Object updateValueFromConverter(DaqEvent commsSample, Converter converter, Variable appVariable) {
        Object convertedValue = null;

        // The variable is written only when the decoded type fits it: Double to FloatVariable,
        // String to StringVariable, Integer to StateVariable. Other pairings return the value
        // unwritten. The listed exceptions are logged and null is returned.
        try {
			convertedValue = converter.decode(commsSample);
			if (convertedValue instanceof Double) {
				if (appVariable instanceof FloatVariable) {
				    FloatVariable floatVar = (FloatVariable) appVariable;
				    floatVar.setValue((Double) convertedValue);
				}
			} else if (convertedValue instanceof String) {
				if (appVariable instanceof StringVariable) {
				StringVariable stringVar = (StringVariable) appVariable;
				stringVar.setValue((String) convertedValue);
				}
			} else if (convertedValue instanceof Integer) {
				if (appVariable instanceof StateVariable) {
				StateVariable stateVar = (StateVariable) appVariable;
				stateVar.setValue((Integer) convertedValue);
				}
			}
		} catch (DiagnosticServerException | IndexOutOfBoundsException | NullPointerException e) {
			LOG.error("updateSignalInternalFromRaw failed", e);
		}
        return convertedValue;
    }

    /**
     * Converts an integer to a four digit hex string.
     *
     * @param decimal decimal
     * @return Hex
     */
    protected String convertIntToHex(int decimal) {
        // Pads to at least four digits. For example, 255 gives "00FF" and 70000 gives "11170"
        // without truncation. A negative value gives eight digits, so -1 gives "FFFFFFFF".
        return String.format("%04X", decimal);
    }

    /**
     * This method is for updating request values.
     *
     * @param vehicleCommsSample VehicleCommsSample
     * @param dataAqSignal dataAqSignal
     * @param converter converter
     * @param appVariable appVariable
     */
    private void updateSignalRawValue(VehicleCommsSample vehicleCommsSample,
        com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal, Converter<?> converter,
        Variable appVariable) {
    	// A missing or unparsable property reads as false, which lets processing continue.
    	boolean isFakeCommsSignal = Boolean.parseBoolean(SystemProperties
    			.getProperty(SystemPropertyType.FAKE_CONNECTION));

    	if (!isFakeCommsSignal) {
    		CommsSignal commsSignal = (CommsSignal) dataAqSignal;
    		SignalType signalType = commsSignal.getType();
    		// The raw value is looked up by the unwrapped source signal.
    		if (signalType == SignalType.PACKET) {
    			PacketSignal packetSignal = (PacketSignal) commsSignal;
    			commsSignal = packetSignal.getSourceSignal();
    		}

    		rawValue = vehicleCommsSample.getRawValue(commsSignal);
    		if (rawValue != null) {
    			// Decoding, timestamp tracking and the CSV row all need a non-empty first array
    			// and a converter. Otherwise the sample is dropped silently.
    			if (rawValue.toArray() != null && rawValue.getSize() > 0) {
    				byte[] ba = rawValue.getArray(0);
    				if (ba.length > 0 && converter != null) {

    					Object convertedValue = updateValueFromConverter(vehicleCommsSample, converter,
    							appVariable);
    					if (convertedValue instanceof Double) {
    						updateTimestamp(vehicleCommsSample, commsSignal, (Double) convertedValue);
    					}
    					// One CSV row is written per decoded matching sample, whichever of the
    					// signals it was.
    					writeToCSV(vehicleCommsSample.getTimestamp());
    				}
    			}
    		}
    	}
    }

    /**
     * The row pairs the current values of both variables, not just the signal that arrived. For
     * example, cmd 60.0 and pos 52.5 give a difference of 7.5. It becomes the new peak only if cmd
     * is at most 100, downtime IO control has not started (start time 0) and 7.5 exceeds the
     * previous peak.
     */
    private void writeToCSV(long timestamp) {
    	TurbovaneCsvExporter csvExporter = turboChargerVariableVaneImpl.getCsvExporter();
    	FloatVariable cmdVariable = (FloatVariable)getAppVariable("VGTDC_CMD");
    	FloatVariable posVariable = (FloatVariable)getAppVariable("VGT_A_POS");
    	
    	double didValueDifference = Math.abs(cmdVariable.getValue() - posVariable.getValue());
    	
    	if(cmdVariable.getValue() <= 100.0 && turboChargerVariableVaneImpl.getTurboVaneChargerIOControl().getDowntimeIoControlStartTime() == 0) {
    		if(didValueDifference > peakDidDifference){
    			peakDidDifference = didValueDifference;
    			LOG.info("peakDidDifference value >>>> " + peakDidDifference);
    		}
    	}
    	
	    // Convert to Device Timestamp!
	    long convertedTimestamp = timestampConverter.streamToDeviceTimestamp(timestamp);

    	csvExporter.write(convertedTimestamp, cmdVariable, posVariable);
    }

    /**
     * This is method is where we need bit fake the value for demo test bed.
     *
     * @param vehicleCommsSample VehicleCommsSample
     * @param dataAqSignal dataAqSignal
     * @param appVariable appVariable
     */
    private void updateSignalFakeValue(VehicleCommsSample vehicleCommsSample,
        com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal, Variable appVariable) {
        CommsSignal commsSignal = (CommsSignal) dataAqSignal;
        SignalType signalType = commsSignal.getType();
        if (signalType == SignalType.PACKET) {
        	PacketSignal packetSignal = (PacketSignal) commsSignal;
        	commsSignal = packetSignal.getSourceSignal();
        }

        // The raw value is fetched with the signal as delivered, not the unwrapped one. The
        // unwrapped signal is used only for the timestamp check.
        rawValue = vehicleCommsSample.getRawValue((CommsSignal) dataAqSignal);
        fakeRawValue(vehicleCommsSample, appVariable, commsSignal);
    }

    /**
     * Create fake data.
     *
     * @param vehicleCommsSample VehicleCommsSample
     * @param appVariable appVariable
     * @param commsSignal commsSignal
     */
    private void fakeRawValue(VehicleCommsSample vehicleCommsSample, Variable appVariable,
        CommsSignal commsSignal) {
        // Only a non-empty first array produces a fake value.
        if (rawValue.getSize() > 0) {
            byte[] ba = rawValue.getArray(0);
            if (ba.length > 0) {
                if (appVariable instanceof FloatVariable) {
                    fakeRawValueFloat((FloatVariable) appVariable);
                } else if (appVariable instanceof StateVariable) {
                    fakeRawValueStateVariable((StateVariable) appVariable);
                }
                // Update the position timestamps with the faked value
                updateTimestamp(vehicleCommsSample, commsSignal, valueDouble);
            }
        }
    }

    /**
     * Implementation to update the stateVariable appVariable.
     *
     * @param appVariable appVariable
     */
    private void fakeRawValueStateVariable(StateVariable appVariable) {
        // The raw bytes are read as UTF-8 text and parsed with the default-locale NumberFormat. On
        // a parse failure the error is logged and value stays 0.
        String valueString = new String(rawValue.getArray(0), StandardCharsets.UTF_8);

        int value = 0;
        try {
            value = (int) nf.parse(valueString).doubleValue();
        } catch (ParseException e) {
            LOG.error("Bad number in signal value StateVariable", e);
        }

        StateVariable stateVar = appVariable;

        Map<Integer, ConverterState> states = stateVar.getStates();
        Integer[] keyArray = states.keySet().toArray(new Integer[states.size()]);
        // The index wraps into range. With three states, 7 gives index 1 and -7 gives |-1| = 1.
        // Key order follows keySet iteration. An empty state map makes the modulo throw
        // ArithmeticException.
        int keyArrayIndex = Math.abs(value % states.size());
        stateVar.setValue(keyArray[keyArrayIndex]);
    }

    /**
     * Implementation to update the Float variable appVariable.
     *
     * @param appVariable appVariable
     */
    private void fakeRawValueFloat(FloatVariable appVariable) {
        FloatVariable floatVar = appVariable;
        String valueString = new String(rawValue.getArray(0), StandardCharsets.UTF_8);
        try {
            // NumberFormat parses a leading numeric prefix, so "12.5abc" gives 12.5. On failure
            // valueDouble keeps its previous value rather than resetting.
            valueDouble = nf.parse(valueString).doubleValue();
        } catch (ParseException e) {
            LOG.error("Bad number in signal value FloatVariable", e);
        }

        floatVar.setValue(valueDouble);
    }

    /**
     * returns peakPosTimestamp at which POS Dig reached peak.
     *
     * @return peakPosTimestamp
     */
    public long getPeakPosTimestamp() {
        return peakPosTimestamp;
    }

    /**
     * @param vehicleCommsSample - sample object.
     * @param commsSignal - signal object.
     * @param convertedValue - value after conversion of message.
     */
    public void updateTimestamp(VehicleCommsSample vehicleCommsSample, CommsSignal commsSignal, Double convertedValue) {
        if (!Common.checkFakeConnection()) {
            updateTimeStampReal(vehicleCommsSample, commsSignal, convertedValue);
    	} else {
            updateTimeStampFake(vehicleCommsSample, commsSignal, convertedValue);
        }
    }

    /**
     * This method is used for fake data while test on bed mock devices.
     *
     * @param vehicleCommsSample - sample object.
     * @param commsSignal - signal object.
     * @param convertedValue - value after conversion of message
     */
    private void updateTimeStampFake(VehicleCommsSample vehicleCommsSample, CommsSignal commsSignal,
        Double convertedValue) {
        // Fake signals are recognised by class simple name, and their DID is read reflectively. On
        // any reflection failure, didId keeps the value from an earlier call because it is a
        // field.
        if (commsSignal.getClass().getSimpleName().equals("FakeSignal")) {
            try {
                Method getDidID = commsSignal.getClass().getMethod("getDidID");
                didId = getDidID.invoke(commsSignal);
            } catch (Exception e) {
                LOG.error("Exception",e);
            }
            // This is the same number the real path matches by hex text.
            if ((didId instanceof Integer) && (Integer) didId == 0xF471) {
            	updateUpTimeDownTimeFake(vehicleCommsSample, convertedValue);
            }
        }
    }

    /**
     * Implementation of updating up time and down time for fake signals.
     * @param vehicleCommsSample - sample object.
     * @param convertedValue - value after conversion of message.
     */
    private void updateUpTimeDownTimeFake(VehicleCommsSample vehicleCommsSample, Double convertedValue) {
    	// There are three checks, in order. The failure check needs at least 1 s since uptime
    	// start: a start of 1000 ms and a now of 2500 ms give 1500 ms, which is 1 s. It also needs
    	// a value below the minimum, no peak yet and a non-zero uptime start. It records the
    	// failure and sets peakPosTimestamp to -1, which blocks both later checks.
    	long currentTimestamp = System.currentTimeMillis();
    	long uptimeIoControlStartTime = turboChargerVariableVaneImpl.getTurboVaneChargerIOControl().getUptimeIoControlStartTime();
    	long downtimeIoControlStartTime = turboChargerVariableVaneImpl.getTurboVaneChargerIOControl().getDowntimeIoControlStartTime();
    	long difference = (currentTimestamp - uptimeIoControlStartTime);
    	if ((TimeUnit.MILLISECONDS.toSeconds(difference) >= 1) && (convertedValue < turboChargerVariableVaneImpl.getTurboVaneChargerIOControl().getMinThresholdValue()) && (peakPosTimestamp == 0)
                && (uptimeIoControlStartTime != 0L)) {
    		LOG.info("Failure timestamp...and converted value is {}...{}", currentTimestamp, convertedValue);
    		LOG.info("Difference of Failure timestamp to ioControlStartTime in seocnds...{}",
                        TimeUnit.MILLISECONDS.toSeconds(difference));
    		turboChargerVariableVaneImpl.setFailureTimestamp(currentTimestamp);
    		peakPosTimestamp = -1;
    	}
    	// Peak is the first value in (min, max] while peakPosTimestamp is still 0. It runs after
    	// the failure check in the same call.
    	if ( convertedValue > turboChargerVariableVaneImpl.getTurboVaneChargerIOControl().getMinThresholdValue() && convertedValue <= turboChargerVariableVaneImpl.getTurboVaneChargerIOControl().getMaxThresholdValue()
        		 && peakPosTimestamp == 0) {
    		 peakPosTimestamp = System.currentTimeMillis();
    		 LOG.info("Peak POS timestamp ..... " + peakPosTimestamp + " for DID ::: VGT_A_POS" + " with Converted value is :::" + convertedValue);
    		 LOG.info("Uptime value ::: {}", (peakPosTimestamp - uptimeIoControlStartTime));
    		 LOG.info("Vehicle comms raw message : {}", vehicleCommsSample.getRawMessage());
    	 }
    	 // After a peak, the first value in [8, 12] inclusive is recorded once. It can fire in the
    	 // same call as the peak if the value lies in both ranges.
    	 if (peakPosTimestamp > 0 && decrementTimestamp == 0 && (convertedValue >= minDecrementThreshold && convertedValue <= maxDecrementThreshold)) {
    		 decrementTimestamp = System.currentTimeMillis();
    		 LOG.info("Timestamp at which POS did reached 8-12%  : {} with converted value  {} ", decrementTimestamp, convertedValue);
    		 LOG.info("Downtime value ::: {}", (decrementTimestamp - downtimeIoControlStartTime));
    		 LOG.info("Vehicle comms raw message : {}", vehicleCommsSample.getRawMessage());
    	 }
    }

      /**
     * This method would be used for real data coming from real vehicles.
     *
     * @param vehicleCommsSample - sample object.
     * @param commsSignal - signal object.
     * @param convertedValue - value after conversion of message
     */
    private void updateTimeStampReal(VehicleCommsSample vehicleCommsSample, CommsSignal commsSignal,
        Double convertedValue) {
        // toHexString gives eight digits for negatives, so only exactly 0xF471 matches. This path
        // has no failure check, so peakPosTimestamp stays 0 until a value falls in range.
        if (Integer.toHexString(commsSignal.getDid().getNumber()).equalsIgnoreCase("F471")) {
        	long currentTimestamp = System.currentTimeMillis();
        	long uptimeIoControlStartTime = turboChargerVariableVaneImpl.getTurboVaneChargerIOControl().getUptimeIoControlStartTime();
        	long downtimeIoControlStartTime = turboChargerVariableVaneImpl.getTurboVaneChargerIOControl().getDowntimeIoControlStartTime();
        	long difference = (currentTimestamp - uptimeIoControlStartTime);
        	if (convertedValue > turboChargerVariableVaneImpl.getTurboVaneChargerIOControl().getMinThresholdValue() && convertedValue <= turboChargerVariableVaneImpl.getTurboVaneChargerIOControl().getMaxThresholdValue()
        			&& peakPosTimestamp == 0) {
        		peakPosTimestamp = System.currentTimeMillis();
        		LOG.info("Peak POS timestamp ..... " + peakPosTimestamp + " for DID ::: " + Integer.toHexString(commsSignal.getDid().getNumber())
        						+ " with Converted value is :::" + convertedValue);
        		LOG.info("Uptime value ::: {}", (peakPosTimestamp - uptimeIoControlStartTime));
        		LOG.info("Vehicle comms raw message : {}", vehicleCommsSample.getRawMessage());
    		}
        	if (peakPosTimestamp > 0 && decrementTimestamp == 0 && (convertedValue >= minDecrementThreshold && convertedValue <= maxDecrementThreshold)) {
        		decrementTimestamp = System.currentTimeMillis();
        		LOG.info("Timestamp at which POS did reached 8-12%  : {} with converted value  {} ", decrementTimestamp, convertedValue);
        		LOG.info("Downtime value ::: {}", (decrementTimestamp - downtimeIoControlStartTime));
        		LOG.info("Vehicle comms raw message : {}", vehicleCommsSample.getRawMessage());
        	}
        }
    }

    /**
     * Gets decrementTimestamp at which POS Dig decremented to 8 to 12 percentage.
     * @return decrementTimestamp
     */
    public long getDecrementTimestamp() {
        return decrementTimestamp;
    }

    /**
     * Gets rawValue.
     * @return rawValue
     */
    public ByteCollection getRawValue() {
        return rawValue;
    }

    /**
     * Gets current value for the signals the map.
     * @return sigCurrentValue
     */
    public Map<String, VehicleCommsSample> getSignalCurrentValue() {
        // Returns the live map, not a copy, and logs its size to the author log on every
        // call.
        final String logMsg = "sigCurrentValue " + sigCurrentValue.size();
        LOG.info(logMsg);
        AuthorLogUtil.createAuthorLogInfo(turboChargerVariableVaneImpl.getApplication(), logMsg);
        return sigCurrentValue;
    }

    /**
     * The remaining DAQ events are ignored by this processor.
     */
    @Override
    public void processError(ErrorEvent errorEvent) throws VCIException {
    }

    @Override
    public void processMeasurementSample(MeasurementSample measurementSample) {
    }

    @Override
    public void processNegativeResponse(NegativeResponseEvent negativeResponseEvent) {
    }

    @Override
    public void processNoResponse(NoResponseEvent noResponseEvent) {
    }

    @Override
    public void processRapidDataStopEvent(RapidDataStopEvent rapidDataStopEvent) {
    }

    @Override
    public void processRecording(RecordingEvent recordingEvent) {
    }

    @Override
    public void processTrigger(TriggerEvent triggerEvent) {
    }

	/**
	 * Clears objects
	 */
	public void clearObjects() {
		// Both maps are left null, so this is only for a processor that will not be used again.
		sigCurrentValue.clear();
		sigCurrentValue = null;
		signalAppVariable.clear();
		signalAppVariable = null;
	}

	/**
	 * Clears objects before retest
	 */
	public void clearObjectsBeforeRetest() {
		// Keeps the maps for reuse. peakPosTimestamp, decrementTimestamp, peakDidDifference and
		// mdlItemMap are not reset here.
		sigCurrentValue.clear();
		signalAppVariable.clear();
	}

}
