package com.melbevan.fdt.application.cfr.upload.playback;

import com.melbevan.etis.runtime.vci.j2534.api.service.enums.DoipErrFlags;
import com.melbevan.etis.runtime.vci.j2534.api.service.enums.MessageType;
import com.melbevan.etis.runtime.vci.j2534.api.service.enums.ProtocolID;
import com.melbevan.etis.runtime.vci.j2534.api.service.enums.RxStatus;
import com.melbevan.etis.runtime.vci.j2534.api.service.enums.TxFlags;
import com.melbevan.etis.runtime.vci.j2534.api.service.params.FlagSet;
import com.melbevan.etis.runtime.vci.j2534.api.service.params.Timestamp;
import com.melbevan.etis.runtime.vci.j2534.mux.msg.MuxMessage;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The private constructor means the outer class is never instantiated; it serves only to hold the
 * nested proxy.
 */
public class VehicleCommsSampleProxy {
    /**
     * constructor
     */
    private VehicleCommsSampleProxy() {
        // private
    }

    /**
     * Proxy token for saved mux passthru messages
     */
    public static class PassThrMsgProxy implements MuxMessage {
        private static final Logger LOG = LoggerFactory.getLogger(PassThrMsgProxy.class);
        
        /**
         * The buffer is allocated once at 25 bytes. getRawMessage and getDataBuffer both return
         * this same buffer object, so writes through either one change this message.
         */
        private final ByteBuffer rawBuffer;
        /**
         * The value is set only by the constructor. setTimestampLong and setTimestampLong64 do not
         * change it.
         */
        private final long timeStamp;
        private ProtocolID protocol;

        public PassThrMsgProxy(final long timestamp) {
            this.timeStamp = timestamp;
            this.rawBuffer = ByteBuffer.allocate(25);
        }

        public ByteBuffer getRawMessage() {
            return this.rawBuffer;
        }
        
        /**
         * The copy keeps the same timestamp and protocol reference. duplicate().clear() gives a
         * view over all 25 bytes without moving the source's own position or limit, so every byte
         * is copied. The limit is then set before the position so the position always stays within
         * range. Example: a source with position 4 and limit 10 yields a copy with identical
         * bytes, limit 10 and position 4.
         */
        public Object clone() {
            final PassThrMsgProxy copy = new PassThrMsgProxy(this.timeStamp);
            copy.protocol = this.protocol;
            copy.rawBuffer.put((ByteBuffer) this.rawBuffer.duplicate().clear());
            copy.rawBuffer.limit(this.rawBuffer.limit());
            copy.rawBuffer.position(this.rawBuffer.position());
            return copy;
        }

        public ProtocolID getProtocol() {
            return this.protocol;
        }


        public int getProtocolID() {
            // An unset protocol reports 0; otherwise the identifier is narrowed to int.
            return this.protocol != null ? (int) this.protocol.getIdentifier() : 0;
        }

        /**
         * @param protocol
         *            the protocol to set
         */
        public void setProtocol(final ProtocolID protocol) {
            this.protocol = protocol;
        }

        /**
         * @param rxStatus
         *            ignored
         */
        public void setRxStatus(final FlagSet<RxStatus> rxStatus) {
        }

     

        /**
         * @param txFlags
         *            ignored
         */
        public void setTxFlags(final FlagSet<TxFlags> txFlags) {
        }

 
        
        /**
         * @return the timestamp
         */
        public long getTimestampLong() {
            return this.timeStamp;
        }

        /**
         * @return the timestamp
         */
        public Timestamp getTimestamp() {
            // Each call wraps the stored long in a new Timestamp.
            return new Timestamp(this.timeStamp);
        }

        /**
         * @param dataSize
         *            ignored
         */
        public void setDataSize(final int dataSize) {
        }

        /**
         * @param extraDataIndex
         *            ignored
         */
        public void setExtraDataIndex(final int extraDataIndex) {
        }


        /**
         * @return always false
         */
        public boolean isLoopbackMessage() {
            // This and the four checks that follow all return false, so the proxy matches none of
            // the message kinds.
            return false;
        }

        /**
         * @return always false
         */
        public boolean isStartOfMessage() {
            return false;
        }

        /**
         * @return always false
         */
        public boolean isNormalMessage() {
            return false;
        }

        /**
         * @return always false
         */
        public boolean isErrorMessage() {
            return false;
        }

        /**
         * @return always false
         */
        public boolean isOtherMessage() {
            return false;
        }

        public ByteBuffer getDataBuffer() {
            return this.rawBuffer;
        }

        /**
         * The data readers ignore the buffer. The array forms always return a one-byte array
         * holding 0, whatever the arguments, and the overloads that fill a destination leave it
         * untouched.
         */
        public byte[] getData() {
            return new byte[] { 0 };
        }

        public byte getData(final int index) {
            return 0;
        }

        public byte[] getData(final int srcPos, final int length) {
            return new byte[] { 0};
        }

        public void getData(final byte[] dst) {
        }

        public void getData(final byte[] dst, final int length) {
        }

        public void getData(final byte[] dst, final int srcPos, final int length) {
        }

        public void getData(final byte[] dst, final int dstPos, final int srcPos, final int length) {
        }

        /**
         * Every setData overload discards its input; only the raw buffer can hold content.
         */
        public void setData(final byte[] src) {
        }

        public void setData(final byte[] src, final int length) {
        }

        public void setData(final byte[] src, final int srcPos, final int length) {
        }

        public void setData(final byte[] src, final int srcPos, final int dstPos, final int length) {
        }

        public void setData(final int index, final byte value) {
        }


        public String doRender() {
            return null;
        }

        public String doRender(final MessageType messageType) {
            return null;
        }

		@Override
		public long getTimestampLong64() {
			// Unlike getTimestampLong, this always returns 0 rather than the constructor value.
			return 0;
		}

		@Override
		public void setProtocolID(int protocolId) {
		}

		@Override
		public void setRxStatusId(int rxStatusId) {
		}

		@Override
		public void setTimestampLong(long timestamp) {
		}

		@Override
		public void setTimestampLong64(long timestamp) {
		}

		@Override
		public void setTxFlagsId(int txFlagsId) {
		}

		@Override
		public void setErrorFlags(FlagSet<DoipErrFlags> errorFlags) {
		}


		@Override
		public FlagSet<DoipErrFlags> getErrorFlags() {
			// The flag getters return null instead of an empty set, so callers must check for null
			// before using them.
			return null;
		}

		@Override
		public FlagSet<RxStatus> getRxStatus() {
			return null;
		}

		@Override
		public int getRxStatusId() {
			return 0;
		}

		@Override
		public FlagSet<TxFlags> getTxFlags() {
			return null;
		}

		@Override
		public int getDataSize() {
			// This reports 0 even though the raw buffer always has 25 bytes.
			return 0;
		}

		@Override
		public int getExtraDataIndex() {
			return 0;
		}

		
    }
}
