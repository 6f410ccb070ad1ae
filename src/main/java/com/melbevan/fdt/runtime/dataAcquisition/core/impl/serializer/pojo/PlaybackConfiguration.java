/*
 * A bean that the Jackson mapper of ConfigurationSerializerImpl fills through the no-argument
 * constructors and the setters, so the input's property names are the bean names of the getter and
 * setter pairs. A property missing from the input keeps its default, 0 or the empty list, and the
 * mapper skips properties it does not know.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved configuration as written beside its recordings: the buffering and each comms signal as
 * module, DID and bit range.
 */
public class PlaybackConfiguration {

    private long bufferTimeMillis;
    private int streamBufferSize;
    /**
     * Starts empty, so input without signals still gives a list; setSignals keeps whatever list it
     * is handed.
     */
    private List<SignalEntry> signals = new ArrayList<>();

    public long getBufferTimeMillis() {
        return bufferTimeMillis;
    }

    public void setBufferTimeMillis(final long bufferTimeMillis) {
        this.bufferTimeMillis = bufferTimeMillis;
    }

    public int getStreamBufferSize() {
        return streamBufferSize;
    }

    public void setStreamBufferSize(final int streamBufferSize) {
        this.streamBufferSize = streamBufferSize;
    }

    public List<SignalEntry> getSignals() {
        return signals;
    }

    public void setSignals(final List<SignalEntry> signals) {
        this.signals = signals;
    }

    /** One comms signal of the configuration. */
    public static class SignalEntry {
        private long node;
        private int did;
        private long lsb;
        private long msb;

        /**
         * Lets the mapper create an entry before its setters run; the other constructor sets all
         * four values at once.
         */
        public SignalEntry() {
        }

        public SignalEntry(final long node, final int did, final long lsb, final long msb) {
            this.node = node;
            this.did = did;
            this.lsb = lsb;
            this.msb = msb;
        }

        public long getNode() {
            return node;
        }

        public void setNode(final long node) {
            this.node = node;
        }

        public int getDid() {
            return did;
        }

        public void setDid(final int did) {
            this.did = did;
        }

        public long getLsb() {
            return lsb;
        }

        public void setLsb(final long lsb) {
            this.lsb = lsb;
        }

        public long getMsb() {
            return msb;
        }

        public void setMsb(final long msb) {
            this.msb = msb;
        }
    }
}
