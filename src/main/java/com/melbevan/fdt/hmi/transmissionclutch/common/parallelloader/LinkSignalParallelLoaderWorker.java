/*
 * Picks, from each recorded comms sample, the signals that match one configured node, bit range
 * and DID, decodes them, and records in a time-range map when the decoded value sat at zero and
 * when it became non-zero. Queued DaqEvents are handled on the ParallelLoaderWorker thread, and
 * metadata events are passed straight to every listener. The map holds up to four keys:
 * preRampStartTime, preRampEndTime, appliedStartTime and appliedEndTime. getCommsTimeRange hands
 * out the map itself, so other code can filter samples by these windows.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.parallelloader;

import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingLoaderWorkerListener;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MetaDataEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketSignal;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkSignalParallelLoaderWorker extends ParallelLoaderWorker<DaqEvent> {

    private static final Logger LOG = LoggerFactory.getLogger(LinkSignalParallelLoaderWorker.class);
    private List<RecordingLoaderWorkerListener> listeners;
    private Signal signal;
    private Converter<?> converter;
    /**
     * Keyed by window-boundary name; a ConcurrentHashMap because it is written on the worker
     * thread and can be read elsewhere through getCommsTimeRange.
     */
    private ConcurrentHashMap<String,Long> commsTimeRange = new ConcurrentHashMap<String,Long>();

    public LinkSignalParallelLoaderWorker(List<RecordingLoaderWorkerListener> listeners, Signal signal, Converter<?> converter) {
        this.listeners = listeners;
        this.signal = signal;
        this.converter = converter;
    }

    @Override
    protected void processNextSampleEntry(DaqEvent sampleEntry) {
        if (sampleEntry.getType() == EventType.COMMS_SAMPLE) {
            processCommsSample(sampleEntry);
        } else if (sampleEntry.getType() == EventType.METADATA_EVENT) {
            notifyUpdateHmiDataMetaDataEvent((MetaDataEvent) sampleEntry);
        }
    }

    private void processCommsSample(DaqEvent sampleEntry) {
        VehicleCommsSample commsSample = (VehicleCommsSample) sampleEntry;
        // A sample can carry several signals, and each matching one is handled on its own, so one
        // sample may update the map more than once.
        for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : commsSample.getSignals()) {
            if (isMySignal(dataAqSignal)) {
                CommsSignal commsSignal = (CommsSignal) dataAqSignal;
                SignalType signalType = commsSignal.getType();
                if (signalType == SignalType.PACKET) {
                    PacketSignal packetSignal = (PacketSignal) commsSignal;
                    // Packet signals are unwrapped so the raw value is looked up under the source
                    // signal, the same one isMySignal matched against.
                    commsSignal = packetSignal.getSourceSignal();
                }
                ByteCollection rawValue = commsSample.getRawValue(commsSignal);
                // Decoding is skipped when there is no raw data or when its first array is empty.
                if (rawValue != null && rawValue.toArray() != null && rawValue.getSize() > 0) {
                    byte[] ba = rawValue.getArray(0);
                    if (ba.length > 0 && converter != null) {
                        try {
                            // The converter decodes the whole sample, not the bytes checked above;
                            // its result is cast to Double, and zero versus non-zero picks which
                            // window is updated.
                            Object convertedValue = converter.decode(commsSample);
                            Double convertedDoubleVal = (Double) convertedValue;
                            LOG.debug("Signal received ..:"+commsSignal.getDid().getName() +" and Converted value...:"+convertedDoubleVal);
                            // The first zero value opens the pre-ramp window, and each later one
                            // moves preRampEndTime forward. Example: zeros at 100 and 200 give
                            // preRampStartTime 100 and preRampEndTime 200.
                            if(convertedDoubleVal == 0.0){
                                Long preRampStartTime = commsTimeRange.get("preRampStartTime");
                                if( preRampStartTime != null){
                                    setCommsTimeRange("preRampEndTime",commsSample.getTimestamp());	
                                }else{
                                    commsTimeRange.put("preRampStartTime",commsSample.getTimestamp());
                                }
                            } else if(convertedDoubleVal != 0.0 ){
                                Long appliedStartTime =commsTimeRange.get("appliedStartTime");
                                if( appliedStartTime != null){
                                    // Samples earlier than the applied start, which occur when the
                                    // start was pushed forward by the DID 7763 offset, are
                                    // dropped; continue moves on to the next signal of this
                                    // sample.
                                    if(commsSample.getTimestamp()<appliedStartTime){
                                        continue;
                                    }else{
                                        setCommsTimeRange("appliedEndTime",commsSample.getTimestamp());
                                    }
                                }else{
                                    // DID 7763 starts its applied window with an offset of 2000000
                                    commsTimeRange.put("appliedStartTime",commsSignal.getDid().getNumber() == 7763 ? commsSample.getTimestamp()+2000000L: commsSample.getTimestamp());
                                    // The first non-zero value also closes the pre-ramp window at
                                    // its own timestamp, without any offset. Continuing the
                                    // example, a non-zero value at 300 sets preRampEndTime and
                                    // appliedStartTime to 300, and one at 400 then sets
                                    // appliedEndTime to 400.
                                    commsTimeRange.put("preRampEndTime",commsSample.getTimestamp());
                                    LOG.info("Signal received ..." + commsSignal.getDid().getName());
                                }
                            }
                        } catch (DiagnosticServerException e) {
                            LOG.error("Vehicle comms conversion failed",e);
                        }
                    }
                }
            }
        }
        LOG.debug("print comms time range:"+ commsTimeRange.toString());
    }

    /**
     * Overwrites whatever key it is given unconditionally.
     */
    public void setCommsTimeRange(String endTime,long timestamp){
        commsTimeRange.put(endTime,timestamp);
    }

    /**
     * Matches only when no fake connection is reported and the signal, after a packet is unwrapped
     * to its source, has a subfield, with node id, LSB, MSB and DID number equal to the configured
     * Signal's node address, LSB, MSB and getName() value. Non-comms signals and signals without a
     * subfield never match.
     */
    public boolean isMySignal(com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal) {
        boolean mySignal = false;
        if (!Common.checkFakeConnection()) {
            if (dataAqSignal instanceof CommsSignal) {
                CommsSignal commsSignal = (CommsSignal) dataAqSignal;
                CommsSignal actualCommsSignal = commsSignal;
                SignalType signalType = commsSignal.getType();
                if (signalType == SignalType.PACKET) {
                    if (commsSignal instanceof PacketSignal) {
                        PacketSignal packetSignal = (PacketSignal) commsSignal;
                        actualCommsSignal = packetSignal.getSourceSignal();
                    }
                }
                SubField subField = actualCommsSignal.getSubField();
                if (subField != null) {
                    int otherNodeId = (int) actualCommsSignal.getNodeId();
                    long otherLsb = subField.getLeastSigBit();
                    long otherMsb = subField.getMostSigBit();
                    int otherDidNumber = actualCommsSignal.getDid().getNumber();

                    int thisNodeId = this.signal.getNodeAddress();
                    int thisLsb = this.signal.getLsb();
                    int thisMsb = this.signal.getMsb();

                    if (otherNodeId == thisNodeId
                            && otherLsb == thisLsb
                            && otherMsb == thisMsb
                            && otherDidNumber == this.signal.getName()) {
                        mySignal = true;
                    }
                }
            }
        }
        return mySignal;
    }

    /**
     * Runs on the worker thread and forwards the event unchanged to listeners in list order.
     */
    private void notifyUpdateHmiDataMetaDataEvent(MetaDataEvent metaDataEvent) {
        for (RecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
            recordingLoaderWorkerListener.updateHmiMetaDataEvent(metaDataEvent);
        }
    }

    public  ConcurrentHashMap<String, Long> getCommsTimeRange() {
        return commsTimeRange;
    }
}
