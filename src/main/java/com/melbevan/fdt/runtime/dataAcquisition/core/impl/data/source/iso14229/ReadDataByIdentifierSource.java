/*
 * Polls one ECU with ISO 14229 ReadDataByIdentifier requests. The constructor groups the signals
 * by DID. Each poll from the base class is skipped until the period has passed; then the DIDs are
 * read in batches of at most didsPerRequest. Refusals and silences are published as events, and
 * each positive response becomes one comms sample holding the available records and their signals.
 * A failed batch ends the poll with an IOException, which stops the source.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.iso14229;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.ReadDataByIdentifier;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.DaqEventPublisher;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.VehicleCommsSampleImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.BaseDaqSource;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.DaqSourceOwner;

/**
 * Reads the DIDs of one ECU's signals with ReadDataByIdentifier, at most the given number of DIDs
 * a request, once every period; each answered read becomes a comms sample.
 */
public class ReadDataByIdentifierSource extends BaseDaqSource {

    private final ReadDataByIdentifier service;
    /**
     * Insertion order keeps the DIDs in the order their first signal appeared, which fixes how
     * they are batched.
     */
    private final Map<Did, List<CommsSignal>> signalsByDid = new LinkedHashMap<>();
    private final long periodMillis;
    private final int didsPerRequest;
    /**
     * Starts at zero, so the first poll after start reads at once.
     */
    private long nextReadMillis;

    public ReadDataByIdentifierSource(final ScheduledExecutorService executor, final DaqEventPublisher publisher, final DaqSourceOwner owner,
            final ReadDataByIdentifier service, final List<CommsSignal> signals, final long periodMillis, final int didsPerRequest) {
        super(executor, publisher, owner, service.getServiceFactory().getTargetAddress());
        this.service = service;
        this.periodMillis = periodMillis;
        // Clamped to at least one, so the batching loop always advances; a step of 0 would never
        // move past the first batch.
        this.didsPerRequest = Math.max(1, didsPerRequest);
        for (CommsSignal signal : signals) {
            signalsByDid.computeIfAbsent(signal.getDid(), d -> new ArrayList<>()).add(signal);
        }
    }

    @Override
    protected void doNextRequest() throws IOException {
        if (isCancelled() || System.currentTimeMillis() < nextReadMillis) {
            return;
        }
        // Set before the reads, so the period runs from the start of one round to the start of the
        // next, however long the reads take.
        nextReadMillis = System.currentTimeMillis() + periodMillis;
        final List<Did> dids = new ArrayList<>(signalsByDid.keySet());
        // With five DIDs and two a request, the batches hold indices 0-1, 2-3 and 4.
        for (int first = 0; first < dids.size(); first += didsPerRequest) {
            final Did[] group = dids.subList(first, Math.min(first + didsPerRequest, dids.size())).toArray(new Did[0]);
            doDaqAction(() -> {
                final TransactionResult<KeyedDataResponse<Did, DidValue>> result;
                try {
                    result = service.request(group);
                } catch (DiagnosticServerException | VciDeviceException e) {
                    throw e;
                } catch (FordEtisRuntimeException e) {
                    // Any other runtime failure of the service is wrapped, so doDaqAction turns it
                    // into an IOException like the rest.
                    throw new DiagnosticServerException(e);
                }
                final StringBuilder rawRequest = new StringBuilder("22");
                for (Did did : group) {
                    // The request is rebuilt as hex for the no-response event: service 22, then
                    // each DID's high and low byte, so DID 0x1234 adds 12 34.
                    rawRequest.append(String.format(" %02X %02X", did.getNumber() >> 8 & 0xFF, did.getNumber() & 0xFF));
                }
                publishBasicTransactionEvents(result, rawRequest.toString());
                final List<KeyedDataResponse<Did, DidValue>> responses = result.getPositiveResponses();
                for (KeyedDataResponse<Did, DidValue> response : responses) {
                    final Map<Did, ByteCollection> records = new LinkedHashMap<>();
                    final List<CommsSignal> signals = new ArrayList<>();
                    for (Did did : group) {
                        if (response.isDataAvailable(did)) {
                            records.put(did, response.getData(did).getEncodedValue());
                            // Only DIDs the response answered contribute records and signals.
                            signals.addAll(signalsByDid.get(did));
                        }
                    }
                    // Timestamps are monotonic microseconds from System.nanoTime, not wall-clock
                    // time.
                    publishEvent(VehicleCommsSampleImpl.createFromRecords(System.nanoTime() / 1000L, requestAddress, records, signals));
                }
            });
        }
    }
}
