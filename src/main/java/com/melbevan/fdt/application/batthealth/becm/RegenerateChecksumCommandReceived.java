/*
 * Adapts the regenerate-checksum command interface to BevMainProcedureImpl, forwarding each
 * request to its target-voltage checksum method and only logging reported exceptions.
 */
package com.melbevan.fdt.application.batthealth.becm;

import com.melbevan.fdt.hmi.complextools.healthbatt.commands.RegenerateChecksumCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes checksum regeneration requests to BevMainProcedureImpl.
 */
public class RegenerateChecksumCommandReceived implements RegenerateChecksumCommandReceiver {
    private static final transient Logger LOG = LoggerFactory.getLogger(RegenerateChecksumCommandReceived.class);
    /**
     * Set only by the constructor, and every regenerateChecksum call is delegated to it.
     */
    private BevMainProcedureImpl impl;

    public RegenerateChecksumCommandReceived(BevMainProcedureImpl bevImpl) {
        impl = bevImpl;
    }

    /**
     * Only logs the exception at error level, and nothing is kept for later retrieval.
     */
    @Override
    public void saveLastException(Exception exception) {
        LOG.error("saveLastException", exception);
    }

    @Override
    public void regenerateChecksum(String arrays) {
        // The arrays string is passed on unchanged.
        impl.regenerateChecksumForTargetVoltage(arrays);
    }
}
