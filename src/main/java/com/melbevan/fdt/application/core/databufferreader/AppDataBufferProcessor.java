package com.melbevan.fdt.application.core.databufferreader;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.comms.GenericSignal;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the tools' processors of comms data: sorts each event of the stream by its type and
 * hands it to the matching method; keeps the application signals the tool shows.
 */
public abstract class AppDataBufferProcessor implements DataBufferReaderWorkerListener {

    private static final Logger LOG = LoggerFactory.getLogger(AppDataBufferProcessor.class);

    /** Format of a node address or DID in the logs. */
    protected static final String stringHexFormat = "%04X";

    protected final List<ApplicationSignal> appSignals = new ArrayList<>();
    protected Stream<?> stream;

    @Override
    public void updateData(final DaqEvent daqEvent) throws VCIException {
        switch (daqEvent.getType()) {
            case COMMS_SAMPLE:
                processCommsSample((VehicleCommsSample) daqEvent);
                break;
            case MEASUREMENT_SAMPLE:
                processMeasurementSample((MeasurementSample) daqEvent);
                break;
            case ERROR:
                processError((ErrorEvent) daqEvent);
                break;
            case NEGATIVE_RESPONSE:
                processNegativeResponse((NegativeResponseEvent) daqEvent);
                break;
            case NO_RESPONSE:
                processNoResponse((NoResponseEvent) daqEvent);
                break;
            case RECORDING:
                processRecording((RecordingEvent) daqEvent);
                break;
            case TRIGGER_STATUS:
                processTrigger((TriggerEvent) daqEvent);
                break;
            case RAPID_DATA_STOP:
                processRapidDataStopEvent((RapidDataStopEvent) daqEvent);
                break;
            default:
                LOG.trace("Event {} not handled", daqEvent.getType());
                break;
        }
    }

    @Override
    public void updateData(final DaqEvent[] daqEventsBuffer, final int numEvents) throws VCIException {
        for (int i = 0; i < numEvents; i++) {
            updateData(daqEventsBuffer[i]);
        }
    }

    @Override
    public void updateWriteOnlyData() {
        // nothing is written without a read
    }

    @Override
    public void onCommsDataBufferCleared() {
        // nothing is kept from the emptied data
    }

    @Override
    public void handleRuntimeException(final Exception e) {
        LOG.error("Comms data processing stopped", e);
    }

    /**
     * @return the signal's latest raw value decoded by its converter, or read as a plain number
     *         when it has none that decodes numbers
     */
    public double getConverterValue(final ApplicationSignal signal) {
        final ByteCollection raw = signal.getRawValue();
        if (raw == null || raw.getSize() == 0) {
            return 0;
        }
        if (signal.getConveter() instanceof GenericConverterWrapper || signal.getConveter() instanceof CommsConverter) {
            try {
                final Object value = (signal.getConveter() instanceof CommsConverter
                        ? ((CommsConverter<?>) signal.getConveter()).getCodec()
                        : ((GenericConverterWrapper<?>) signal.getConveter()).getCodec()).decode(raw);
                if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                }
            } catch (Exception e) {
                LOG.debug("Could not decode {}", signal.getSignalId(), e);
            }
        }
        return signal.basicConvert(raw.toArray());
    }

    /**
     * Finds among the converters the one that reads the application signal (same node, DID, LSB and
     * MSB), whether its signal is a tool's GenericSignal or a recording's CommsSignalImpl, and gives
     * the signal that converter and its comms signal.
     *
     * @return that converter, or null when none reads the signal
     */
    public static Converter<?> setConverterAppSignals(final Application application,
            final ApplicationSignal appSignal, final List<Converter<?>> converters) {
        final GenericSignal wanted = new GenericSignal(appSignal.getNodeAddress(), appSignal.getSignalID(),
                appSignal.getDidNumber(), appSignal.getLsb(), appSignal.getMsb(), null);
        for (final Converter<?> converter : converters) {
            if (converter != null && (wanted.equals(converter.getSignal())
                    || converter.getSignal() instanceof CommsSignalImpl && appSignal.sameBits(converter.getSignal()) != null)) {
                appSignal.setConverter((CommsSignal) converter.getSignal(), converter, new TreeMap<>());
                return converter;
            }
        }
        return null;
    }

    /** @return the raw value decoded as a number by the converter's codec */
    public double getDecodedValue(final CommsConverter<?> converter, final ByteCollection raw)
            throws DataDecodingException {
        return ((Number) converter.getCodec().decode(raw)).doubleValue();
    }

    /**
     * Makes an application signal of each signal the tool reads, in their order, each showing its
     * value in a number variable named by its DID, and keeps the stream their samples come on.
     */
    public void processApplicationSignal(final List<Signal> signals, final StreamVariable streamVariable) {
        synchronized (appSignals) {
            appSignals.clear();
            for (final Signal signal : signals) {
                final ApplicationSignal appSignal = new ApplicationSignal(signal);
                final FloatVariable variable = new FloatVariable();
                variable.setName(ApplicationSignal.convertIntToHex(signal.getName()));
                appSignal.setAppVariable(variable);
                appSignals.add(appSignal);
            }
        }
        stream = streamVariable.getValue();
    }

    /** Starts reading the tool's stream; tools that read one override it. */
    public void start() {
        // nothing to read here
    }

    /** Stops reading the tool's stream; tools that read one override it. */
    public void stop() {
        // nothing to stop here
    }

    public abstract void processCommsSample(VehicleCommsSample vehicleCommsSample);

    public abstract void processMeasurementSample(MeasurementSample measurementSample);

    public abstract void processError(ErrorEvent errorEvent) throws VCIException;

    public abstract void processNegativeResponse(NegativeResponseEvent negativeResponseEvent);

    public abstract void processNoResponse(NoResponseEvent noResponseEvent);

    public abstract void processRecording(RecordingEvent recordingEvent);

    public abstract void processTrigger(TriggerEvent triggerEvent);

    public abstract void processRapidDataStopEvent(RapidDataStopEvent rapidDataStopEvent);
}
