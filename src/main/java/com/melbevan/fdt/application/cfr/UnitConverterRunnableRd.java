package com.melbevan.fdt.application.cfr;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>UnitConverterRunnableRd</code> is responsible for creating User Unit converters for signals
 *
 */
public class UnitConverterRunnableRd implements Runnable {

    /** Class level logger */
    private static final Logger LOG = LoggerFactory.getLogger(UnitConverterRunnableRd.class);

    /** CFR Application reference */
    private final CFRRdImpl cfr;

    // Command thread, created, then execute is called
    private Thread thread;

    /**
     * Creates command thread with CFR application reference
     *
     * @param cfrImpl CFR Application reference
     */
    public UnitConverterRunnableRd(final CFRRdImpl cfrImpl) {
        this.cfr = cfrImpl;
    }

    @Override
    public void run() {
        // The capacity is only a sizing hint. Signals whose converter cannot be built are skipped,
        // so the list can end up shorter than the selection.
        final ListWrapper<Converter<?>> converterList = new ListWrapper<Converter<?>>(
                new ArrayList<Converter<?>>(cfr.getSelectedSignals().size()));

        LOG.info("cfr.getSelectedSignals() :: {}", cfr.getSelectedSignals());

        for (final Signal signal : cfr.getSelectedSignals()) {
            // execute() interrupts a running thread before starting a new one. Returning here
            // skips setConvertersListWrapper, so a partly built list is never published.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            // A signal with a user unit gets a converter to that unit. Otherwise it gets the
            // default converter.
            final Unit cachedUnit = Common.getUserUnit(signal, cfr.getApplication());
            try {
                if (cachedUnit != null) {
                    converterList.add(cfr.getCommsService().createUnitConverter(signal, cachedUnit));
                } else {
                    converterList.add(cfr.getCommsService().createConverter(signal));
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }

            LOG.info("Signal ::: {}", signal);
        }

        LOG.info("converterList :: {}", converterList);
        // The list is published only after every selected signal has been handled.
        cfr.setConvertersListWrapper(converterList);
    }

    /**
     * Starts the Thread - If a previous Thread is still running it is interrupted and dropped first,
     * then waits for the new Thread to finish
     */
    public void execute() {
        if ((thread != null) && thread.isAlive()) {
            // The old thread is not joined. It stops at its next interruption check between
            // signals.
            thread.interrupt();
            thread = null;
        }

        // Start Thread
        thread = new Thread(this, "CFR-Param-Create-Converters");
        thread.start();

        // The caller blocks until run() finishes. If the thread has already ended, the join is
        // skipped.
        if (thread.isAlive()) {
            waitForThread();
        }
    }

    /**
     * Waits for the thread to complete, without a time out.
     */
    public void waitForThread() {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // If interrupted here, this returns before run() may have finished, so the
                // converters list may not be set yet.
                LOG.error("waitForThread was interrupted");
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * @return thread
     */
    public Thread getThread() {
        return thread;
    }
}
