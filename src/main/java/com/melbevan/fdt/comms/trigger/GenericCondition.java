/*
 * Base trigger condition that checks whether an incoming data-acquisition event carries the signal
 * its converter is bound to. It decodes the value through that converter and turns the subclass's
 * isHit verdict into FIRE or NO_FIRE. Comms samples and measurement samples are matched by
 * different rules. An event that matches neither, or whose decode fails with a caught exception,
 * yields IGNORED. Subclasses supply only isHit and may keep state across calls, since evaluate
 * calls it once for each matched and decoded event.
 */
package com.melbevan.fdt.comms.trigger;

import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.fdt.comms.GenericSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GenericCondition<T extends Number> implements Condition {

    private static final Logger LOG = LoggerFactory.getLogger(GenericCondition.class);
    protected Converter<T> converter;

    public GenericCondition(Converter<T> converter) {
        this.converter = converter;

    }

    /**
     * For comms samples, signals wrapped in a PacketSignal are unwrapped to their source signal,
     * so the converter's signal can be found in either form. signalsMap is keyed by DID number but
     * stores each signal as received; if two signals share a DID number, the later one replaces
     * the earlier.
     */
    public Result evaluate(DaqEvent event) {
        if (event.getType() == EventType.COMMS_SAMPLE) {
            final VehicleCommsSample sample = (VehicleCommsSample) event;
            final List<CommsSignal> signals = sample.getSignals();

            List<CommsSignal> commSignals = new ArrayList<CommsSignal>();
            Map<Integer, CommsSignal> signalsMap = new HashMap<Integer, CommsSignal>();
            for (CommsSignal signal : signals) {
                if (signal instanceof PacketSignal) {
                    commSignals.add(((PacketSignal) signal).getSourceSignal());
                    signalsMap.put(((PacketSignal) signal).getSourceSignal().getDid().getNumber(), signal);
                } else {
                    commSignals.add(signal);
                    signalsMap.put(signal.getDid().getNumber(), signal);
                }
            }
            // Any one of three matches is enough: the converter's signal is in the sample
            // directly, or it is a PacketSignal whose source signal is present, or it is a
            // GenericSignal whose DID id is a key of signalsMap.
            if (commSignals.contains(converter.getSignal()) ||
                    isPacketSignalAndIsPresentInSample(commSignals) 
                    || isGenericSignalAndIsCommsSignalValid(signalsMap)) {
            	// The whole sample is passed to decode. Any exception is logged, and the method
            	// then falls through to IGNORED rather than returning NO_FIRE.
            	try {
                    T value = converter.decode(sample);
        			return checkIfHit(value);
                 } catch (Exception e) {
                    LOG.error("DiagnosticServerException: ", e);
                }
            }
        } else if (event.getType() == EventType.MEASUREMENT_SAMPLE) {
            if (event instanceof MeasurementSample) {
                MeasurementSample measurementSample = (MeasurementSample) event;
                if (isSignalMatching(measurementSample)) {
                    // Unlike the comms path, only DiagnosticServerException is caught here; other
                    // exceptions from decode or isHit propagate to the caller.
                    try {
                        T value = converter.decode(measurementSample);
                        boolean isHit = isHit(value);
                        if (LOG.isTraceEnabled()) {
                            LOG.trace(String.format(this.toString() + ":: signal=[%1s], value=%2s, hit=%3s", converter.getSignal(), value, isHit));
                        }

                            if (isHit) {
                                return Result.FIRE;
                            } else {
                                return Result.NO_FIRE;
                            }
                        } catch (DiagnosticServerException e) {
                            LOG.error("DiagnosticServerException: ", e);
                        }
                    }
                }
            }

        LOG.trace("Signal is ignored");
        return Result.IGNORED;
    }

	/**
	 * Turns the subclass's isHit verdict into FIRE or NO_FIRE. It calls isHit exactly once for
	 * each value, which matters for subclasses that remember the previous value.
	 */
	public Result checkIfHit(T value) {
		Result conditionValue;
		if (isHit(value)) {
			LOG.trace("Condition is  met ::Trigger is Fired");
			conditionValue = Result.FIRE;
		} else {
			LOG.trace("Condition is not met ::Trigger is not Fired");
			conditionValue = Result.NO_FIRE;
		}
		return conditionValue;
	}

    protected abstract boolean isHit(T value);

    // Only the first signal of the sample is compared
    private boolean isSignalMatching(final MeasurementSample measurementSample) {
        // Returns false when the converter's signal is not a MeasurementSignal or when the sample
        // has no signals. Otherwise both the id and the channel id must match.
        boolean matched = false;
        Object deviceSignal = converter.getSignal();
        if (deviceSignal instanceof MeasurementSignal) {
            MeasurementSignal gaugeSignal = (MeasurementSignal) deviceSignal;
            for (final Object value : measurementSample.getSignals()) {
                MeasurementSignal signal = (MeasurementSignal) value;
                matched = signal.getId() == gaugeSignal.getId()
                        && signal.getChannelConfig().getChannelID().equals(gaugeSignal.getChannelConfig().getChannelID());
                break;
            }
        }
        return matched;
    }

    public boolean isPacketSignalAndIsPresentInSample(List<CommsSignal> commSignals) {
        boolean isPacketSignal = converter.getSignal() instanceof PacketSignal;
        return isPacketSignal && commSignals.contains(((PacketSignal) converter.getSignal()).getSourceSignal());
    }

    public boolean isGenericSignalAndIsCommsSignalValid(Map<Integer, CommsSignal> signalsMap) {
        boolean isGenericSignal = converter.getSignal() instanceof GenericSignal;
        if(isGenericSignal){
            return signalsMap.get(((GenericSignal) converter.getSignal()).getDidID()) !=null;
        }
        return false;
    }

}
