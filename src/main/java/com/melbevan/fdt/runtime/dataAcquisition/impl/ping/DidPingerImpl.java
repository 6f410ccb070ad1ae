/*
 * ping copies the list and returns a request that reads nothing until start, which runs on the
 * calling thread and takes one DID at a time. For each DID it looks up the ServiceFactory the core
 * holds for it, sends ReadDataByIdentifier, sorts the outcome into one of the four result types,
 * records it and hands it to each listener. cancel sets a flag that start checks before each DID.
 * Listeners and results are kept in copy-on-write lists, so other threads may add listeners or
 * copy the results while start runs.
 */
package com.melbevan.fdt.runtime.dataAcquisition.impl.ping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.ReadDataByIdentifier;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CoreImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.DidPingRequest;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.DidPinger;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.event.DidPingListener;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.result.DidPingResult;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.result.ErrorResult;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.result.NegativeResponseResult;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.result.PingResultType;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.result.PositiveResponseResult;

/**
 * Pings each DID with ReadDataByIdentifier on the services of its module, as the core that
 * handed the DID out opened them.
 */
public class DidPingerImpl implements DidPinger {

    private static final Logger LOG = LoggerFactory.getLogger(DidPingerImpl.class);

    @Override
    public DidPingRequest ping(final List<Did> dids) {
        // Copied, so later changes to the caller's list do not change what start reads.
        return new Request(new ArrayList<>(dids));
    }

    /** The ping of a list of DIDs. */
    private static final class Request implements DidPingRequest {

        private final List<Did> dids;
        private final List<DidPingListener> listeners = new CopyOnWriteArrayList<>();
        private final List<DidPingResult> results = new CopyOnWriteArrayList<>();
        /**
         * Volatile, so the loop in start sees a cancel made from another thread.
         */
        private volatile boolean cancelled;

        Request(final List<Did> dids) {
            this.dids = dids;
        }

        @Override
        public void addDidPingListener(final DidPingListener listener) {
            listeners.add(listener);
        }

        @Override
        public void start() {
            for (Did did : dids) {
                // Checked only between DIDs: a read under way when cancel is called still
                // finishes, and its result is recorded and reported.
                if (cancelled) {
                    return;
                }
                final DidPingResult result = ping(did);
                results.add(result);
                // A listener added during start hears the results from the next DID on; an
                // exception from a listener leaves start, and the remaining DIDs go unread.
                for (DidPingListener listener : listeners) {
                    listener.onPingResult(this, result);
                }
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public Collection<DidPingResult> getAllResults() {
            // A copy, so the caller's collection does not grow as start continues.
            return new ArrayList<>(results);
        }

        private DidPingResult ping(final Did did) {
            final ServiceFactory factory = CoreImpl.getServiceFactoryOf(did);
            // The address is looked up only when asked for, and is 0 when no core handed the DID
            // out.
            final DidPingResult.Node node = () -> factory == null ? 0 : factory.getTargetAddress();
            try {
                if (factory == null) {
                    // Thrown into the catch below, so an unknown DID becomes an ERROR result
                    // rather than ending start.
                    throw new IllegalArgumentException("DID " + did.getNumber() + " was not handed out by a core");
                }
                final TransactionResult<KeyedDataResponse<Did, DidValue>> read = factory.getService(ReadDataByIdentifier.class).request(did);
                final List<KeyedDataResponse<Did, DidValue>> positive = read.getPositiveResponses();
                // Only the first positive response counts, and only when it carries data for this
                // DID; otherwise the negative responses are checked.
                if (!positive.isEmpty() && positive.get(0).isDataAvailable(did)) {
                    final DidValue value = positive.get(0).getData(did);
                    return new Result(PingResultType.POSITIVE_RESPONSE, node, did, value, null, null);
                }
                if (read.hasNegativeResponse()) {
                    return new Result(PingResultType.NEGATIVE_RESPONSE, node, did, null, read.getUnfilteredNegativeResponses().get(0), null);
                }
                // Neither a usable positive response nor a negative one came back.
                return new Result(PingResultType.NO_RESPONSE, node, did, null, null, null);
            } catch (Exception e) {
                // Any failure of the lookup or the request ends up here and is logged only at
                // debug level.
                LOG.debug("Ping of DID {} failed", did.getNumber(), e);
                return new Result(PingResultType.ERROR, node, did, null, null, e);
            }
        }
    }

    /** One ping result, of whichever type. */
    private static final class Result implements PositiveResponseResult, NegativeResponseResult, ErrorResult {

        private final PingResultType type;
        private final Node node;
        private final Did did;
        /**
         * Of value, negativeResponse and exception, each result built in Request holds at most the
         * one that fits its type; the others are null.
         */
        private final DidValue value;
        private final NegativeResponse negativeResponse;
        private final Exception exception;

        Result(final PingResultType type, final Node node, final Did did, final DidValue value, final NegativeResponse negativeResponse,
               final Exception exception) {
            this.type = type;
            this.node = node;
            this.did = did;
            this.value = value;
            this.negativeResponse = negativeResponse;
            this.exception = exception;
        }

        @Override
        public PingResultType getType() {
            return type;
        }

        @Override
        public Node getNode() {
            return node;
        }

        @Override
        public Did getDid() {
            return did;
        }

        @Override
        public DidValue getDidValue() {
            return value;
        }

        @Override
        public NegativeResponse getNegativeResponse() {
            return negativeResponse;
        }

        @Override
        public Exception getException() {
            return exception;
        }
    }
}
