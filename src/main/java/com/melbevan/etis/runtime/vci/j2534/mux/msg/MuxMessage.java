/*
 * Describes one received pass-thru message: its receive timestamps, protocol, data size and extra
 * data index. Receive status, transmit flags and DoIP error flags are reachable as flag sets, and
 * receive status and transmit flags can also be read or set as raw int identifiers.
 */
package com.melbevan.etis.runtime.vci.j2534.mux.msg;

import com.melbevan.etis.runtime.vci.j2534.api.service.enums.DoipErrFlags;
import com.melbevan.etis.runtime.vci.j2534.api.service.enums.RxStatus;
import com.melbevan.etis.runtime.vci.j2534.api.service.enums.TxFlags;
import com.melbevan.etis.runtime.vci.j2534.api.service.params.FlagSet;

/**
 * One message as the pass-thru device received it.
 */
public interface MuxMessage {

    /** @return the receive time, in microseconds */
    long getTimestampLong();

    long getTimestampLong64();

    void setTimestampLong(long timestamp);

    void setTimestampLong64(long timestamp);

    void setProtocolID(int protocolId);

    FlagSet<RxStatus> getRxStatus();

    int getRxStatusId();

    void setRxStatusId(int rxStatus);

    FlagSet<TxFlags> getTxFlags();

    void setTxFlagsId(int txFlags);

    FlagSet<DoipErrFlags> getErrorFlags();

    void setErrorFlags(FlagSet<DoipErrFlags> errorFlags);

    int getDataSize();

    int getExtraDataIndex();
}
