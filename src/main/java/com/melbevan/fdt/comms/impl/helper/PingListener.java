/*
 * Collects the outcome of a DID ping. Only ERROR results are acted on, and the first one cancels
 * the request and keeps its exception. Callers then read getPingResultType and getPingException to
 * see whether the ping failed and why.
 */
package com.melbevan.fdt.comms.impl.helper;

import com.melbevan.fdt.runtime.dataAcquisition.core.ping.DidPingRequest;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.event.DidPingListener;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.result.DidPingResult;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.result.ErrorResult;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.result.PingResultType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PingListener implements DidPingListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCommsHelper.class);

    /**
     * Starts at POSITIVE_RESPONSE and can only change to ERROR, so it records whether any error
     * arrived.
     */
    private PingResultType errorType = PingResultType.POSITIVE_RESPONSE;
    private Exception pingException = null;

    @Override
    public void onPingResult(DidPingRequest request, DidPingResult result) {

        switch (result.getType()) {
            case ERROR:

                // This guard means only the first error is handled: later errors return before
                // cancelling again or replacing pingException.
                if (this.errorType == PingResultType.ERROR) {
                    LOGGER.info("Already cancelled the Ping result request");
                    return;
                }

                long endTime = System.currentTimeMillis();
                LOGGER.info("onPingResult (Error Exception) Execution  End Time: " + endTime);
                this.errorType = result.getType();
                request.cancel();
                final ErrorResult errorResult = (ErrorResult) result;
                // Wraps the error's exception in a RuntimeException, so getPingException always
                // hands back an unchecked one after an error.
                this.pingException = new RuntimeException(errorResult.getException());
                break;
            default:
                //Do Nothing
        }
    }

    public PingResultType getPingResultType() {
        return this.errorType;
    }

    public Exception getPingException() {
        return this.pingException;
    }

}
