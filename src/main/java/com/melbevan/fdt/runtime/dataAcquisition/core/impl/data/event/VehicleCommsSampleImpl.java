package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicDid;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.response.PeriodicDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.vci.j2534.mux.msg.MuxMessage;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DID records received together from one ECU, with the signals they carry.
 */
public class VehicleCommsSampleImpl extends BaseDaqEvent implements VehicleCommsSample {

    private final long requestAddress;
    private final Map<Did, ByteCollection> data;
    private final List<CommsSignal> signals;

    private VehicleCommsSampleImpl(final long timestamp, final long requestAddress, final Map<Did, ByteCollection> data,
                           final List<CommsSignal> signals) {
        super(EventType.COMMS_SAMPLE, timestamp);
        this.requestAddress = requestAddress;
        this.data = data;
        this.signals = signals;
    }

    /**
     * A sample of records received in the message, time-stamped by it; the CFR upload builds its
     * samples through this one (by reflection), so it is the only non-private four-argument one.
     */
    VehicleCommsSampleImpl(final MuxMessage message, final long requestAddress, final Map<Did, ByteCollection> data,
                           final List<CommsSignal> signals) {
        this(message.getTimestampLong(), requestAddress, data, signals);
    }

    /**
     * A sample of one periodic message: its packet's record, split also into the records of the packet's
     * source DIDs (each portion at its place in its DID's record, so that several portions of one DID
     * make up one record), with the signals the packet carries.
     */
    public static VehicleCommsSampleImpl createFromPeriodicResponse(final long requestAddress, final PeriodicDataResponse response,
                                                                    final Map<Integer, List<CommsSignal>> signalsByPacketId) {
        List<CommsSignal> signals = signalsByPacketId.get(response.getDid().getNumber());
        Map<Did, ByteCollection> records = Collections.singletonMap(response.getDid(), response.getData());
        if (response.getDid() instanceof DynamicDid) {
            records = new LinkedHashMap<>(records);
            int offset = 0;
            final Map<Integer, Did> sourceDids = new LinkedHashMap<>();
            final Map<Integer, byte[]> sources = new LinkedHashMap<>();
            for (DidPortion portion : ((DynamicDid) response.getDid()).getPortions()) {
                final int number = portion.getDid().getNumber();
                sourceDids.putIfAbsent(number, portion.getDid());
                final int end = portion.getPosition() - 1 + portion.getSize();
                byte[] record = sources.getOrDefault(number, new byte[0]);
                if (record.length < Math.max(end, portion.getDid().getByteSize())) {
                    record = Arrays.copyOf(record, (int) Math.max(end, portion.getDid().getByteSize()));
                }
                System.arraycopy(response.getData().extract(offset, portion.getSize()).toArray(), 0, record,
                    portion.getPosition() - 1, portion.getSize());
                sources.put(number, record);
                offset += portion.getSize();
            }
            for (Map.Entry<Integer, byte[]> source : sources.entrySet()) {
                records.put(sourceDids.get(source.getKey()), ByteCollection.createWrap(source.getValue()));
            }
        }
        return new VehicleCommsSampleImpl(response.getTimestamp(), requestAddress, records,
            signals == null ? Collections.<CommsSignal>emptyList() : Collections.unmodifiableList(signals));
    }

    /**
     * A sample of one read of DIDs: their records, with the signals they carry.
     */
    public static VehicleCommsSampleImpl createFromRecords(final long timestamp, final long requestAddress,
                                                           final Map<Did, ByteCollection> records, final List<CommsSignal> signals) {
        return new VehicleCommsSampleImpl(timestamp, requestAddress, records, Collections.unmodifiableList(signals));
    }

    @Override
    public long getAddress() {
        return requestAddress;
    }

    /** The records were decoded from service responses, not kept as received messages. */
    @Override
    public MuxMessage getRawMessage() {
        return null;
    }

    /**
     * @return the request address of the ECU that sent the records
     */
    public long getRequestAddress() {
        return requestAddress;
    }

    @Override
    public List<CommsSignal> getSignals() {
        return signals;
    }

    @Override
    public ByteCollection getRawValue(final CommsSignal signal) {
        for (Map.Entry<Did, ByteCollection> record : data.entrySet()) {
            if (record.getKey().getNumber() == signal.getDid().getNumber()) {
                return record.getValue();
            }
        }
        return null;
    }
}
