/*
 * Collects live rapid-rate values for three DIDs from one module into maps keyed by device
 * timestamp, and also reads single DIDs on demand. createSession picks the module at node address
 * 2016, packs all signals into periodic frames, creates, configures and starts the comms session,
 * and enters the extended diagnostic session. It then sets up one stream for the application
 * signals and another for the live display, and starts the buffer reader worker. The worker calls
 * back processCommsSample, which fills the maps. Error and rapid-data-stop events stop the
 * session, flag the application to stop and set deviceError.
 */
package com.melbevan.fdt.application.turboelectronic.wastegate;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.tools.common.CommsTimeStampConverterFactory;
import com.melbevan.fdt.hmi.tools.common.CommsTimestampConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TurboElectronicWasteGateDataBufferImpl extends AppDataBufferProcessor
{

    private static final Logger LOG = LoggerFactory.getLogger(TurboElectronicWasteGateDataBufferImpl.class);

    /**
     * DID numbers compared with ApplicationSignal.getName() in processCommsSample; each one
     * decides which of the three maps a decoded value goes into.
     */
    private static final int DID_WGATE_A_POS = 1630; // this is 0x065E @1630
    private static final int DID_WGATE_B_POS = 1656; // this is 0x0678 @1656
    private static final int DID_APP = 811; // this is 0x032B @811

    /**
     * The one node address used for the module lookup, the session configuration, the diagnostic
     * session and every DID read; it equals PCM_NODE (0x07E0) in TurboWasteGateSignalImpl.
     */
    private static final int PCM_NODE_ADDR  = 2016;
    /**
     * Turns sample stream timestamps into the device timestamps that serve as keys in all three
     * maps.
     */
    private final CommsTimestampConverter timestampConverter = CommsTimeStampConverterFactory.getTimestampConverter(false);

    /**
     * LinkedHashMap keeps arrival order; a second value with the same converted timestamp replaces
     * the first but keeps its place.
     */
    private final Map<Long, Double> aPosValues = new LinkedHashMap<>();

    /**
     * Returns the live map itself, not a copy, so callers see later writes from
     * processCommsSample.
     */
    public Map<Long, Double> getaPosValues() {
        return aPosValues;
    }

    public Map<Long, Double> getbPosValues() {
        return bPosValues;
    }

    private final Map<Long, Double> bPosValues = new LinkedHashMap<>();
    private final Map<Long, Double> appValues = new LinkedHashMap<>();

    private final TurboWasteGateSignalImpl turboWasteGateSignal;

    /**
     * Created lazily by startDatabuffer and reused by later start, pause and resume calls.
     */
    protected DataBufferReaderWorker dataBufferReaderWorker;

    protected TurboElectronicWasteGateTrackingImpl turboElectronicWasteGateTracking;

    private List<Signal> allSignals;


    /**
     * Set to true by processError and processRapidDataStopEvent; it can also be set from outside
     * through the setter.
     */
    private boolean deviceError;

    public void setDeviceError(boolean deviceError) {
        this.deviceError = deviceError;
    }

    public TurboElectronicWasteGateDataBufferImpl(TurboElectronicWasteGateTrackingImpl turboElectronicWasteGateTracking,
                                                  List<Signal> allSignals,TurboWasteGateSignalImpl turboWasteGateSignal)
    {
        this.turboElectronicWasteGateTracking = turboElectronicWasteGateTracking;
        this.allSignals = allSignals ;
        this.turboWasteGateSignal = turboWasteGateSignal;

    }

    /**
     * Measurement samples are ignored; only comms samples feed the maps.
     */
    @Override
    public void processMeasurementSample(MeasurementSample measurementSample)
    {

    }

    @Override
    public void processCommsSample(VehicleCommsSample vehicleCommsSample)
    {

        List<? extends com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal> raRespondedSignalList =
                vehicleCommsSample.getSignals();

        // Each responded signal in the sample is offered to every application signal. For example,
        // a sample with three responded signals updates the APP signal three times, and appValues
        // keeps only the last decoded value under that timestamp.
        for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : raRespondedSignalList)
        {
            // Holds the appSignals monitor for the whole inner loop, so it does not overlap other
            // code that synchronizes on the same list.
            synchronized (appSignals) {
                for (ApplicationSignal signal : appSignals) {
                    try {
                        // The signal's name is its DID number; a signal that matches none of the
                        // three DIDs is skipped untouched.
                        if (signal.getName() == DID_APP) {
                            signal.updateSignal(vehicleCommsSample, dataAqSignal);
                            // A null raw value means there is nothing to decode yet, so no map
                            // entry is written for this signal.
                            if (signal.getRawValue() != null) {
                                double value = getDecodedValue((CommsConverter) signal.getConveter(), signal.getRawValue());
                                appValues.put(timestampConverter.streamToDeviceTimestamp(vehicleCommsSample.getTimestamp()), value);
                            }
                        } else if (signal.getName() == DID_WGATE_A_POS) {
                            signal.updateSignal(vehicleCommsSample, dataAqSignal);
                            if (signal.getRawValue() != null) {
                                double value = getDecodedValue((CommsConverter) signal.getConveter(), signal.getRawValue());
                                aPosValues.put(timestampConverter.streamToDeviceTimestamp(vehicleCommsSample.getTimestamp()), value);
                            }

                        } else if (signal.getName() == DID_WGATE_B_POS) {
                            signal.updateSignal(vehicleCommsSample, dataAqSignal);
                            if (signal.getRawValue() != null) {
                                double value = getDecodedValue((CommsConverter) signal.getConveter(), signal.getRawValue());
                                bPosValues.put(timestampConverter.streamToDeviceTimestamp(vehicleCommsSample.getTimestamp()), value);
                            }
                        }
                    } catch (DataDecodingException e) {
                        // A decoding failure leaves as an unchecked exception and ends the whole
                        // call, so the rest of the sample is not processed.
                        throw new RuntimeException(e);
                    }

                }

            }
        }

    }

    /**
     * Stops the session and marks the application and device as failed before throwing, so that
     * state holds even though the caller only sees the exception.
     */
    @Override
    public void processError(ErrorEvent errorEvent) throws VCIException {
        LOG.error("  ErrorEvent Received : {}",errorEvent);
        turboElectronicWasteGateTracking.stopCommsSession();
        turboElectronicWasteGateTracking.setAppStop(true);
        deviceError = true;
        throw new VCIException(" Device Disconnected !!!!!!!");

    }

    @Override
    public void processNegativeResponse(NegativeResponseEvent negativeResponseEvent) {

    }

    @Override
    public void processNoResponse(NoResponseEvent noResponseEvent) {

    }

    @Override
    public void processRecording(RecordingEvent recordingEvent) {

    }

    @Override
    public void processTrigger(TriggerEvent triggerEvent) {

    }

    /**
     * Same shutdown steps as processError, but instead of throwing it asks the tracking object to
     * check the device and cable connection.
     */
    @Override
    public void processRapidDataStopEvent(RapidDataStopEvent rapidDataStopEvent) {

        LOG.error("  RapidDataStopEvent Received : {}",rapidDataStopEvent);
        turboElectronicWasteGateTracking.stopCommsSession();
        turboElectronicWasteGateTracking.setAppStop(true);
        deviceError = true;
        turboElectronicWasteGateTracking.checkDeviceandCableConnection();

    }


    public void createSession() throws FdtCommsException {

        LOG.info("Create Session");
        // A one-element list, so getModules is asked only for the PCM node.
        List<Integer> nodeAddresses = new ArrayList<>();
        nodeAddresses.add(PCM_NODE_ADDR);

        List<Module> modules = turboElectronicWasteGateTracking.getModulesAndSystems().getModules(nodeAddresses);
        for (Module module : modules)
        {
            // Only the module whose address matches is selected and packaged; other modules are
            // ignored.
            if (module.getNodeAddress() == PCM_NODE_ADDR) {
                final long maxActivePeriodicIds = 16L;
                final long maxPeriodicIdSize = 7;
                turboElectronicWasteGateTracking.getSelectedModules().add(module);
                turboElectronicWasteGateTracking.getRapidRateNodeAdds().add(module.getNodeAddress());
                List<SignalDetails> signalDetailsList = new ArrayList<>();
                for(Signal signal : allSignals)
                {
                    SignalDetails signalDetails = new SignalDetails(signal);
                    signalDetailsList.add(signalDetails);
                }
                // Clearing first makes a repeated createSession replace the frame packets;
                // selectedModules and rapidRateNodeAdds are appended to, not cleared.
                turboElectronicWasteGateTracking.getRapidRatePackets().clear();
                turboElectronicWasteGateTracking.getRapidRatePackets()
                        .addAll(this.turboWasteGateSignal.doModuleFramePackaging(signalDetailsList, maxPeriodicIdSize, maxActivePeriodicIds));

            }

        }

        // Added whether or not a module was found, so the list holds 2016 twice when the loop
        // above matched and once when it did not.
        turboElectronicWasteGateTracking.getRapidRateNodeAdds().add(PCM_NODE_ADDR);

        turboElectronicWasteGateTracking.createCommsSession();
        // Set on the session's configuration for this node after the session is created and before
        // it is started.
        turboElectronicWasteGateTracking.getSession().getConfiguration().setMaxDid(PCM_NODE_ADDR,2);
        LOG.info("MaxDid is set: " + turboElectronicWasteGateTracking.getSession().getConfiguration().getMaxDid(Long.valueOf(PCM_NODE_ADDR)));
        boolean status = turboElectronicWasteGateTracking.startCommsSession();

        // On a failed start the author log gets an error entry and the exception ends
        // createSession, so no diagnostic session, stream or worker is set up.
        if(!status) {
            LOG.info("  Create Session Failed  -Handle  ");
            AuthorLogUtil.createAuthorLogInfo(turboElectronicWasteGateTracking.getApplication(), "Error; Create session failed");
            throw new FdtCommsException("Create session failed");
        }

        // The extended diagnostic session is entered only once the comms session has started.
        startExtendedSession();
        Stream stream = turboElectronicWasteGateTracking.getSession().createStream();

        StreamVariable streamVariable = new StreamVariable(new StreamWrapper(stream));

        // Registers allSignals against the first stream through the inherited
        // processApplicationSignal.
        processApplicationSignal(allSignals, streamVariable);

        // The live display reads a stream of its own: a stream is a queue, and two readers of one
        // would each get only part of the samples.
        turboElectronicWasteGateTracking.setStream(turboElectronicWasteGateTracking.getSession().createStream());
        // Every application signal gets its converter from the tracking object before the worker
        // starts delivering samples.
        for(ApplicationSignal signal :appSignals)
        {
            turboElectronicWasteGateTracking.setConverterForAppSignal(signal);
        }

        startDatabuffer();

    }

    /**
     * Builds the worker only once, on the inherited stream field, with this object as its
     * listener; later calls reuse it and call start again.
     */
    public void startDatabuffer()
    {
        LOG.info("Starting dataBuffer Thread from - U");
        if (null == dataBufferReaderWorker)
        {
            dataBufferReaderWorker = new DataBufferReaderWorker(stream);
            dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
        }
        dataBufferReaderWorker.start();
    }

    /**
     * Does nothing when the worker has not been created yet.
     */
    void pauseDataBuffer() {
        if(null != dataBufferReaderWorker) {
            dataBufferReaderWorker.pause();
        }
    }

    /**
     * Like pauseDataBuffer, a no-op until startDatabuffer has run.
     */
    void resumeDataBuffer() throws FdtCommsException{
        if(null != dataBufferReaderWorker) {
            dataBufferReaderWorker.resume();
        }
    }

    /**
     * Finds the first application signal whose ID equals the given signal's ID, ignoring case,
     * then reads that signal's DID once and decodes the bytes. It returns null for a null signal
     * or when no ID matches.
     */
    public Double readResponse(Signal signal) throws FdtCommsException {
        if (signal != null)
        {
            for(ApplicationSignal appSignal : appSignals){
                if (signal.getSignalId().equalsIgnoreCase(appSignal.getSignalID())){
                    try {
                        return getDecodedValue((CommsConverter) appSignal.getConveter(), readResponses(appSignal.getDidNumber()));
                    } catch (DataDecodingException e) {
                        throw new RuntimeException(e);
                    }
                    catch (FdtCommsException fce)
                    {
                        // Comms failures are passed on unchanged; only decoding failures are
                        // wrapped as unchecked.
                        throw fce;
                    }
                }
            }
        }
        return null;
    }

    private void startExtendedSession() throws FdtCommsException {
        turboElectronicWasteGateTracking.getModuleController(PCM_NODE_ADDR)
                .enterDiagnosticSession(SessionName.EXTENDED, false);
    }

    /**
     * Sends one read request for a single DID and returns the encoded bytes of the first data key
     * whose number equals it. A NoSuchDataException is logged and the next response is tried; null
     * comes back when no response carries that DID.
     */
    private ByteCollection readResponses(Integer didid) throws FdtCommsException {
        ByteCollection responseData = null;
        List<KeyedDataResponse<Did, DidValue>> responses = turboElectronicWasteGateTracking.getModuleController(PCM_NODE_ADDR)
                .readDidByIdentifier(new Integer[]{didid});

        if (responses != null && !responses.isEmpty()) {
            for (KeyedDataResponse<Did, DidValue> res : responses) {
                try {
                    if(res != null && res.getDataKeys() != null){
                        Iterator iterator = res.getDataKeys().iterator();
                        while (iterator.hasNext()) {
                            Did did = (Did) iterator.next();
                            if(did != null && did.getNumber() == didid.intValue()) {
                                DidValue data = res.getData(did);
                                byte[] encodedBytes = data.getEncodedValue().toArray();
                                // The encoded value is copied out to an array and wrapped into a
                                // new ByteCollection.
                                responseData = ByteCollection.createFrom(ByteBuffer.wrap(encodedBytes));
                                return responseData;
                            }
                        }
                    }
                } catch (NoSuchDataException e) {
                    LOG.error("catch; Reading response from {} failed ", didid, e);
                }
            }
        }
        return null;
    }



    public Map<Long, Double> getAppValues() {
        return appValues;
    }

    public boolean isDeviceError() {
        return deviceError;
    }
}
